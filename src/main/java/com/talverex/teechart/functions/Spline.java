/*
 * Builds a smooth curve from a list of control points and evaluates it as a uniform cubic B-spline
 * at a position between 0 and 1. Points and knuckle flags go into growable arrays. rebuild turns
 * them into a vertex list in which knuckled points are tripled, and it can solve a linear system
 * so the curve passes through the points. It then adds reflected end vertices. Every mutator
 * clears the build flag, so numberOfVertices and value rebuild lazily before they read the
 * vertices.
 */
package com.talverex.teechart.functions;

import com.talverex.teechart.drawing.Point;

public class Spline
{

	/**
	 * Allocated length of pointList and knuckleList; addPoint grows it in steps of 25.
	 */
	private int capacity;

	/**
	 * True while vertexList matches the current points, knuckles and interpolate flag.
	 */
	private boolean build;

	private int noPoints;

	private double[][] matrix;

	private boolean[] knuckleList;

	private Point.Double[] pointList;

	/**
	 * Indices 1..noVertices hold the curve vertices; slots 0 and noVertices+1 hold the reflected
	 * phantom ends.
	 */
	private Point.Double[] vertexList;

	private int noVertices;

	private int fragments;

	private boolean interpolate;

	/**
	 * Distance below which fillMatrix treats neighbouring vertices as one point.
	 */
	static final double MINLIMIT = 1E-5;

	private void clearVertexList()
	{
		vertexList = null;
	}

	private void doInterpolate()
	{
		int row, t;
		double m;
		// Runs only for 3 to 249 vertices; otherwise the vertices stay plain control points.
		if ((noVertices >= 250) || (noVertices <= 2))
		{
			return;
		}

		// Sized like vertexList so it can replace it, which leaves slots 0 and noVertices+1 for
		// phantomPoints.
		Point.Double[] nsi = new Point.Double[noVertices + 2];
		// Forward elimination over the matrix from fillMatrix, applying the same row steps to the
		// x and y right-hand sides.
		for (int stage = 1; stage <= noVertices; stage++)
		{
			t = stage + 1;
			for (row = t; row <= noVertices; row++)
			{
				m = matrix[row][stage] / matrix[stage][stage];
				for (int col = 1; col <= noVertices; col++)
				{
					matrix[row][col] -= matrix[stage][col] * m;
				}
				vertexList[row].x = (float) (vertexList[row].x - m * vertexList[row - 1].x);
				vertexList[row].y = (float) (vertexList[row].y - m * vertexList[row - 1].y);
			}
		}
		// Back substitution using only the diagonal and the entry to its right gives control
		// vertices whose curve passes through the original vertices.
		nsi[noVertices] = new Point.Double((float) (vertexList[noVertices].x / matrix[noVertices][noVertices]),
					(float) (vertexList[noVertices].y / matrix[noVertices][noVertices]));
		for (row = noVertices - 1; row >= 1; row--)
		{
			nsi[row] = new Point.Double((float) ((1.0 / matrix[row][row]) * (vertexList[row].x - matrix[row][row + 1]
						* nsi[row + 1].x)), (float) ((1.0 / matrix[row][row]) * (vertexList[row].y - matrix[row][row + 1]
						* nsi[row + 1].y)));
		}
		clearVertexList();
		vertexList = nsi;
	}

	private void fillMatrix()
	{
		int t, col, row;
		if ((noVertices <= 2) || (noVertices > 250))
		{
			return;
		}

		// Inner rows hold the cubic B-spline knot weights 1/6, 2/3, 1/6; the end rows are
		// identity, so the end vertices are fixed.
		for (row = 2; row < noVertices; row++)
		{
			matrix[row][row - 1] = 1.0f / 6.0f;
			matrix[row][row] = 2.0f / 3.0f;
			matrix[row][row + 1] = 1.0f / 6.0f;
		}
		matrix[1][1] = 1.0;
		matrix[noVertices][noVertices] = 1.0;
		row = 3;
		// A run of three coincident vertices, as rebuild makes for a knuckle, gets identity rows
		// so the curve keeps that point as a corner; the scan then skips past the run.
		while (row < noVertices - 1)
		{
			if ((Math.abs(vertexList[row].x - vertexList[row - 1].x) < MINLIMIT)
						&& (Math.abs(vertexList[row + 1].x - vertexList[row].x) < MINLIMIT)
						&& (Math.abs(vertexList[row].y - vertexList[row - 1].y) < MINLIMIT)
						&& (Math.abs(vertexList[row + 1].y - vertexList[row].y) < MINLIMIT))
			{
				t = row + 1;
				for (col = row - 1; col <= t; col++)
				{
					matrix[col][col - 1] = 0.0;
					matrix[col][col] = 1.0;
					matrix[col][col + 1] = 0.0;
				}
				row += 2;
			}
			else
			{
				row++;
			}
		}
	}

	private boolean getKnuckle(int index)
	//
	// Purpose : Get the Knuckle state of a given point.
	//
	// Inputs : index = index position of knuckle control point.
	//
	// Returns : Knuckle state (true = Knuckled; false = Normal) of control point
	// 'index'.
	//
	// Remarks : The last and first points are never knuckled.
	{
		if ((index == 0) || (index == noPoints - 1))
		{
			return false;
		}
		else
		{
			return knuckleList[index];
		}
	}

	private void phantomPoints()
	{
		// Reflects the second vertex through the first, and likewise at the far end, so the curve
		// reaches its end vertices; e.g. v1=(1,1) and v2=(2,3) give v0=(0,-1).
		if (numberOfVertices() > 1)
		{
			vertexList[0] = new Point.Double(vertexList[1].x * 2 - vertexList[2].x, vertexList[1].y
						* 2 - vertexList[2].y);
			vertexList[numberOfVertices() + 1] = new Point.Double(vertexList[numberOfVertices()].x
						* 2 - vertexList[numberOfVertices() - 1].x, vertexList[numberOfVertices()].y
						* 2 - vertexList[numberOfVertices() - 1].y);
		}
	}

	private void setCapacity(int value)
	{

		if (value != capacity)
		{
			Point.Double[] tempXValues = pointList;
			boolean[] tempKnuckles = knuckleList;

			pointList = null;
			knuckleList = null;

			// A value of zero, as clear passes, drops both arrays; otherwise the old entries are
			// copied into the larger ones.
			if (value > 0)
			{
				pointList = new Point.Double[value];
				knuckleList = new boolean[value];

				if (capacity != 0)
				{
					System.arraycopy(tempXValues, 0, pointList, 0, tempXValues.length);
					System.arraycopy(tempKnuckles, 0, knuckleList, 0, tempKnuckles.length);
				}
			}
			capacity = value;
		}
	}

	public void addPoint(double x, double y)
	{
		int newCapacity;
		if (noPoints == capacity)
		{
			newCapacity = capacity + 25;
			setCapacity(newCapacity);
		}
		setPoint(noPoints, new Point.Double(x, y));
		noPoints++;
		setBuild(false);
	}

	public void clear()
	{
		if (numberOfVertices() > 0)
		{
			clearVertexList();
		}
		// Besides emptying the spline, clear turns interpolation off and sets fragments to 100.
		noPoints = 0;
		noVertices = 0;
		setBuild(false);
		setCapacity(0);
		interpolate = false;
		fragments = 100;
	}

	public boolean getBuild()
	{
		return build;
	}

	public int getFragments()
	{
		return fragments;
	}

	public boolean getInterpolated()
	{
		return interpolate;
	}

	public Point.Double getPoint(int index)
	{
		return pointList[index];
	}

	/**
	 * Reading the count after any change forces a rebuild.
	 */
	public int numberOfVertices()
	{
		if (!build)
		{
			rebuild();
		}
		return noVertices;
	}

	public void rebuild()
	{
		int k, h;
		Point.Double tmpValue;
		if (noPoints > 1)
		{
			clearVertexList();
			noVertices = 0;
			// A knuckled point counts as three vertices; points A, B (knuckled), C give 5, with A
			// at 1, B at 2, 3 and 4, and C at 5.
			for (k = 0; k < noPoints; k++)
			{
				if (getKnuckle(k))
				{
					noVertices = noVertices + 3;
				}
				else
				{
					noVertices = noVertices + 1;
				}
			}

			vertexList = new Point.Double[noVertices + 2];

			// h is the last filled vertex index; index 0 stays free for the phantom point.
			h = 0;
			for (k = 0; k < noPoints; k++)
			{
				tmpValue = getPoint(k);

				if (getKnuckle(k))
				{
					vertexList[h + 1] = new Point.Double(tmpValue.x, tmpValue.y);
					h = h + 2;
					vertexList[h] = new Point.Double(tmpValue.x, tmpValue.y);
				}
				++h;

				vertexList[h] = new Point.Double(pointList[k].x, pointList[k].y);
			}
			if (interpolate)
			{
				// Row and column 0 are unused, so the matrix indexes like vertexList; it is
				// dropped after solving.
				matrix = new double[noVertices + 1][];
				for (int i = 1; i <= noVertices; i++)
				{
					matrix[i] = new double[noVertices + 1];
				}
				fillMatrix();
				doInterpolate();
				matrix = null;
			}
		}
		build = true;
		// Phantom ends are added after interpolation so they reflect the solved vertices.
		phantomPoints();
	}

	public void setBuild(boolean value)
	{
		// Only clearing the flag discards the vertices; setting it true keeps them.
		if (value)
		{
			build = value;
		}
		else
		{
			if (build)
			{
				clearVertexList();
			}
			noVertices = 0;
			build = value;
		}
	}

	public void setFragments(int value)
	{
		if (fragments != value)
		{
			// Capped at 600.
			fragments = Math.min(value, 600);
		}
	}

	public void setInterpolated(boolean value)
	{
		if (value != interpolate)
		{
			interpolate = value;
			setBuild(false);
		}
	}

	public void setKnuckle(int index, boolean value)
	{
		knuckleList[index] = value;
		setBuild(false);
	}

	public void setPoint(int index, Point.Double value)
	{
		pointList[index] = value;
		setBuild(false);
	}

	public Point.Double value(double pos)
	{
		int h, k;
		double dist, w;

		Point.Double tmpValue = new Point.Double(0.0d, 0.0d);
		// With fewer than two points the result is the origin.
		if (noPoints < 2)
		{
			return tmpValue;
		}
		if (!build)
		{
			rebuild();
		}
		// Maps pos from 0..1 onto vertex positions 1..noVertices; with 5 vertices, pos 0.5 gives
		// 3.0, so h=2 and the loop covers vertices 2 to 5.
		pos = pos * (numberOfVertices() - 1) + 1.0;
		h = Math.max(0, (int) pos - 1);
		k = h + 3;
		if (h > noVertices + 1)
		{
			h = noVertices + 1;
		}
		// Sums the cubic B-spline weights of the vertices near pos; at 3.0, vertex 3 gets 2/3,
		// vertices 2 and 4 get 1/6 each, and vertex 5 at distance 2 gets none.
		for (int t = h; t <= k; t++)
		{
			dist = Math.abs(t - pos);
			if (dist < 2.0)
			{
				if (dist < 1.0)
				{
					w = 2.0 / 3.0 - dist * dist + (dist * dist * dist) / 2.0;
				}
				else
				{
					w = (2.0 - dist) * (2.0 - dist) * (2.0 - dist) / 6.0;
				}
				tmpValue.x = tmpValue.x + (float) (w * vertexList[t].x);
				tmpValue.y = tmpValue.y + (float) (w * vertexList[t].y);
			}
		}
		return tmpValue;
	}

}
