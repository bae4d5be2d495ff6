package com.talverex.teechart.styles;

import com.talverex.teechart.IBaseChart;
import com.talverex.teechart.Point3D;
import com.talverex.teechart.Triangle3D;
import com.talverex.teechart.drawing.ChartPen;
import com.talverex.teechart.drawing.Color;
import com.talverex.teechart.drawing.IGraphics3D;
import com.talverex.teechart.drawing.Point;
import com.talverex.teechart.languages.Language;
import com.talverex.teechart.misc.Utils;

import java.util.Random;

/**
 * <p>This <i>Surface</i> series style does not use neighbouring points for the
 * calculation. The creation of the surface is made by drawing triangles between
 * every 3 points in the specified data positions.</p>
 * 
 */
public class TriSurface extends Custom3DPalette {
	private final class Triangle {
		public Point[] p = new Point[3];
		public Triangle next, prev;
		public double z;
		public Color color;
	}

	private ChartPen border = null;
	private static final transient double RATIO = 0.000001;
	private static final transient int NREP = 100;

	private boolean hide = true;

	private static final long serialVersionUID = 1L;

	private boolean cacheTriangles;

	private transient Color[] colors;
	private transient double closestPairDistSq; // distance squared between closestPointA & B
	private transient double pairDistSq;

	private transient double minPairDistSq;
	private transient double maxPairDistSq;

	private transient double baseX;
	private transient double baseY;
	private transient double minEdgeDx;
	private transient double minEdgeDy;
	private transient double maxEdgeDx;
	private transient double maxEdgeDy;

	private transient double toleranceMin;
	private transient double toleranceMax;

	private transient boolean iCreated;

	private transient int[] lineIndices;
	private transient int closestPointA; // index of one of the two closest points
	private transient int closestPointB;

	private transient int triangleOffset3;
	private transient int oppositePoint1;
	private transient int oppositePoint2;
	private transient int[] adjacentTriangles;

	private transient int[] flipEdges;
	private transient int[] sortedPoints; // indices of points sorted by their distances from the midpoint of the closest points
	private transient double[] pointDistances;// squared distances of each point from the midpoint
												// of the closest points

	protected transient boolean improvedTriangles = true;

	private transient int currentPoint1;
	private transient int currentPoint2;// index of the point currently being processed
	private transient double probeX;
	private transient double probeY;

	private transient int lineEnd1;
	private transient int lineEnd2;

	private transient int minLine;
	private transient int maxLine;
	private transient int flipEdgeCount;
	private transient int lastPointIndex;
	private transient int lastPointIndexMinusOne;
	private transient int flipQueueLength;
	private transient int lineCountNew;
	private transient int lineIndexCountNew;
	private transient int lineIndexCount;
	private transient int shiftCount;
	private transient int triangleIndexCount;

	private transient int numLines;
	public transient int numTriangles;

	private static final transient double TMPRANGE = 0.001;
	private static final transient int TMPRANDOM = 1000;

	private transient Triangle3D points;
	private transient int tmpCount;
	private transient boolean tmpForward;
	private transient Triangle triangles;
	private transient int[] triangleIndices;

	public TriSurface() {
		this(null);
	}

	public TriSurface(IBaseChart aOwner) {
		super(aOwner);
		initFields();
	}

	private void addByZ(Triangle tri) {
		Triangle pt2 = null;
		Triangle pt = triangles;

		while (pt != null) {
			// The list is kept sorted by maximum Z. With forward order, larger Z goes first, so
			// farther triangles are painted before nearer ones. Equal Z keeps insertion order.
			if ((tmpForward) && (tri.z > pt.z) || (!tmpForward) && (pt.z > tri.z)) {
				if (pt.prev != null) {
					tri.prev = pt.prev;
					pt.prev.next = tri;
				}
				else
					triangles = tri;

				pt.prev = tri;
				tri.next = pt;
				return;
			}
			pt2 = pt;
			pt = pt.next;
		}
		if (pt2 != null) {
			pt2.next = tri;
			tri.prev = pt2;
		}
		else
			triangles = tri;

	}

	private void addFirst() {
		currentPoint1 = closestPointA;
		currentPoint2 = closestPointB;
		int pt3 = sortedPoints[3];
		double sidexy = side(getXValues().value[currentPoint1], getZValues().value[currentPoint1], getXValues().value[currentPoint2], getZValues().value[currentPoint2], getXValues().value[pt3],
				getZValues().value[pt3]);
		// The first triangle is oriented so the third point lies on the positive side of
		// currentPoint1 to currentPoint2. Border edges are then traversed in one consistent
		// direction.
		if (sidexy < 0) {
			currentPoint1 = closestPointB;
			currentPoint2 = closestPointA;
		}

		// triangle-indices
		numTriangles = 1;
		triangleIndexCount = 3 * numTriangles;
		triangleIndices[1] = currentPoint1;
		triangleIndices[2] = currentPoint2;
		triangleIndices[3] = pt3;

		// Line-indices
		numLines = 3;
		lineIndexCount = 3 * numLines;
		lineIndices[1] = currentPoint1;
		lineIndices[2] = currentPoint2;
		lineIndices[3] = 1; // only one adjacent triangle so far
		lineIndices[4] = currentPoint2;
		lineIndices[5] = pt3;
		lineIndices[6] = 1;
		lineIndices[7] = pt3;
		lineIndices[8] = currentPoint1;
		lineIndices[9] = 1;
	}

	private void addTriangles() {
		// check for triangles to be flipped

		flipEdgeCount = 0;
		lineIndexCountNew = 0;

		// add new triangles and update line indices

		for (int line = maxLine; line <= numLines; line++) {
			int lineIndex = 3 * line;
			lineEnd1 = lineIndices[lineIndex - 2];
			lineEnd2 = lineIndices[lineIndex - 1];
			int adjTri = lineIndices[lineIndex];
			numTriangles++;
			triangleIndexCount += 3;
			triangleIndices[triangleIndexCount - 2] = lineEnd2;
			triangleIndices[triangleIndexCount - 1] = lineEnd1;
			triangleIndices[triangleIndexCount] = currentPoint1;

			// Line-indices
			if (line == maxLine) {
				lineIndices[lineIndex - 1] = currentPoint1;
				lineIndices[lineIndex] = numTriangles;
			}
			if (line == numLines) {
				// The visible edges shrink to two border edges through the new point. The border
				// then ends at maxLine+1, with the closing edge going back to the first border
				// point.
				lineCountNew = maxLine + 1;
				lineIndexCountNew = 3 * lineCountNew;
				lineIndices[lineIndexCountNew - 2] = currentPoint1;
				lineIndices[lineIndexCountNew - 1] = lineIndices[1];
				lineIndices[lineIndexCountNew] = numTriangles;
			}

			// triangle-indices
			triangleOffset3 = 3 * adjTri;
			int pt = triangleIndices[triangleOffset3 - 2];

			// search for point not on the edge
			if ((pt == lineEnd1) || (pt == lineEnd2)) {
				pt = triangleIndices[triangleOffset3 - 1];
				if ((pt == lineEnd1) || (pt == lineEnd2))
					pt = triangleIndices[triangleOffset3];
			} // search pt not on edge
			if (iDxchg(currentPoint1, pt, lineEnd1, lineEnd2) != 0) {
				triangleIndices[triangleOffset3 - 2] = pt;
				triangleIndices[triangleOffset3 - 1] = lineEnd1;
				triangleIndices[triangleOffset3] = currentPoint1;
				triangleIndices[triangleIndexCount - 1] = pt;

				// Line-indices

				if (line == maxLine)
					lineIndices[lineIndex] = adjTri;

				if (line == numLines) {
					if (lineIndices[3] == adjTri)
						lineIndices[3] = numTriangles;
				} // if line == numLines

				// Flip-Queue
				flipEdgeCount += 4;
				flipEdges[flipEdgeCount - 3] = lineEnd1;
				flipEdges[flipEdgeCount - 2] = pt;
				flipEdges[flipEdgeCount - 1] = pt;
				flipEdges[flipEdgeCount] = lineEnd2;
			}// flipedge
		} // for Line
	}

	private void calcBorder() {
		for (int Line = 1; Line <= (lineIndexCount / 3); Line++) { // check every border line
			int pos = 3 * Line;
			int p1 = lineIndices[pos - 2];
			int p2 = lineIndices[pos - 1];
			if (((p1 == lineEnd1) && (p2 == oppositePoint2)) || ((p2 == lineEnd1) && (p1 == oppositePoint2)))
				lineIndices[pos] = adjacentTriangles[1];
			if (((p1 == lineEnd2) && (p2 == oppositePoint1)) || ((p2 == lineEnd2) && (p1 == oppositePoint1)))
				lineIndices[pos] = adjacentTriangles[2];
		}
	}

	private Point3D calcPoint(int index, int valueIndex) {
		colors[index] = getValueColor(valueIndex);
		return new Point3D(calcXPos(valueIndex), calcYPos(valueIndex), calcZPos(valueIndex));
	}

	private void calcTriangle(int index) {
		currentPoint1 = sortedPoints[index]; // take next point in order of its distance
		baseX = getXValues().value[currentPoint1];
		baseY = getZValues().value[currentPoint1];
		currentPoint2 = lineIndices[1];
		minLine = 1;
		probeX = getXValues().value[currentPoint2];
		probeY = getZValues().value[currentPoint2];
		minEdgeDx = probeX - baseX;
		minEdgeDy = probeY - baseY;

		minPairDistSq = Utils.sqr(minEdgeDx) + Utils.sqr(minEdgeDy);
		toleranceMin = RATIO * minPairDistSq;

		maxLine = 1;
		maxEdgeDx = minEdgeDx;
		maxEdgeDy = minEdgeDy;
		maxPairDistSq = minPairDistSq;
		toleranceMax = toleranceMin;

		part1();

		// The visible border range wraps around the closed border, so maxLine is moved past
		// numLines to keep it above minLine.
		if (maxLine < minLine)
			maxLine += numLines;

		shiftCount = minLine - 1;

		// The border list is rotated so that the visible range starts at edge 1. addTriangles can
		// then walk from maxLine to numLines in order.
		if (shiftCount > 0)
			shiftIPLArray();

		addTriangles();

		// Adapt-to-new-Connectivity

		numLines = lineCountNew; // refill array
		lineIndexCount = lineIndexCountNew;

		// check Flip-Queue

		flipQueueLength = flipEdgeCount / 2;

		if ((flipQueueLength != 0) && (improvedTriangles))
			improveTriangles();
	}

	/**
	 * If epsilon is zero and the first candidate is collinear, the loop runs on. When every point
	 * is collinear, position 3 keeps the last point tested even though it is degenerate.
	 */
	private void checkColinear() {
		double epsilon = closestPairDistSq * RATIO;

		int pt = 0;
		double area = 0;
		int index = 3;
		baseX = getXValues().value[closestPointA];
		baseY = getZValues().value[closestPointA];
		double vx = getXValues().value[closestPointB] - baseX;
		double vy = getZValues().value[closestPointB] - baseY;

		while (index <= lastPointIndex) {
			if (area <= epsilon) {
				pt = sortedPoints[index];
				area = Math.abs(vx * (getZValues().value[pt] - baseY) - vy * (getXValues().value[pt] - baseX));
				index++;
			}
			else
				break;
		}

		index--;
		if (index != 3) {
			int point = 1 + index;
			// The found point is moved to slot 3 and slots 3..index-1 shift up one, so distance
			// order is kept for the rest.
			for (int i = 4; i <= index; i++) {
				point--;
				sortedPoints[point] = sortedPoints[point - 1];
			}
			sortedPoints[3] = pt;
		}
	}

	private void createTriangles() {
		tmpCount = getCount();
		lastPointIndex = tmpCount - 1;
		lastPointIndexMinusOne = lastPointIndex - 1;

		if (tmpCount <= 3) {
			numTriangles = 0;
			numLines = 0;
			return;
		}

		// A true result means a duplicate point was removed. Nothing is built on that pass,
		// iCreated stays false, and the next doBeforeDrawValues calls createTriangles again.
		if (!findClosestPair()) {
			// allocate Arrays
			triangleIndices = new int[6 * tmpCount - 15];
			lineIndices = new int[6 * tmpCount];
			flipEdges = new int[18 * tmpCount];
			sortedPoints = new int[tmpCount];
			pointDistances = new double[tmpCount];

			closestPairDistSq = minPairDistSq; // Save for "checkColinear"

			// sort all points, according to distance from mid of closest points

			sortRest();

			// move the first point not colinear with the closest points to position 3

			checkColinear();

			// build the first triangle from the closest points and that point

			addFirst();

			// --- main loop ---

			for (int index = 4; index <= lastPointIndex; index++) {
				calcTriangle(index);
			} // index

			iCreated = true;
		}
	}

	private boolean findClosestPair() {
		boolean reworkOptional = false;

		// MinPairDistSq

		minPairDistSq = Utils.sqr(getXValues().value[2] - getXValues().value[1]) + Utils.sqr(getZValues().value[2] - getZValues().value[1]);
		closestPointA = 1;
		closestPointB = 2;

		// find 2 closest points

		currentPoint1 = 1; // one Point
		while ((currentPoint1 <= lastPointIndexMinusOne) && (!reworkOptional)) // stop optional
		{
			baseX = getXValues().value[currentPoint1];
			baseY = getZValues().value[currentPoint1];
			currentPoint2 = 1 + currentPoint1; // other Point
			while ((currentPoint2 <= lastPointIndex) && (!reworkOptional)) // stop optional
			{
				probeX = getXValues().value[currentPoint2];
				probeY = getZValues().value[currentPoint2];
				pairDistSq = Utils.sqr(probeX - baseX) + Utils.sqr(probeY - baseY); // Distance
				if (pairDistSq == 0) {
					// eliminate point
					for (int j = currentPoint2; j < lastPointIndex; j++) {
						getXValues().value[j] = getXValues().value[j + 1];
						getZValues().value[j] = getZValues().value[j + 1];
					}
					tmpCount--;
					lastPointIndex--;
					lastPointIndexMinusOne--;
					currentPoint2--;
					reworkOptional = true;
				} // PairDistSq=0
				else if (pairDistSq < minPairDistSq) {
					minPairDistSq = pairDistSq;
					closestPointA = currentPoint1;
					closestPointB = currentPoint2;
				}
				currentPoint2++;
			}
			currentPoint1++;
		}

		return reworkOptional;
	}

	/**
	 * This returns 1 when pt1 and pt2 lie strictly on opposite sides of the line pt3-pt4 and
	 * swapping the diagonal to pt1-pt2 raises the smaller of the two triangle-shape ratios. Each
	 * ratio is the squared area over the squared longer side times the squared shared edge.
	 * Collinear input gives 0, so no flip happens.
	 */
	private int iDxchg(int pt1, int pt2, int pt3, int pt4) {
		// Decides whether the triangles sharing the edge pt3-pt4 should be flipped.
		// Returns flipflag (ival=1 if a flip should be performed).
		// Flip takes place, if [maxmin{q1,q2,q3}] < [maxmin{q1*,q2*,q3*}]

		double x1 = getXValues().value[pt1];
		double z1 = getZValues().value[pt1];
		double x2 = getXValues().value[pt2];
		double z2 = getZValues().value[pt2];
		double x3 = getXValues().value[pt3];
		double z3 = getZValues().value[pt3];
		double x4 = getXValues().value[pt4];
		double z4 = getZValues().value[pt4];
		int ival = 0;

		double dx13 = x1 - x3;
		double dz13 = z1 - z3;
		double area = (dx13) * (z2 - z3) - (x2 - x3) * (dz13);
		double dx24 = x2 - x4;
		double dz24 = z2 - z4;
		double area4 = (z1 - z4) * (dx24) - (x1 - x4) * (dz24);

		// The product is positive only when the quadrilateral is convex across the edge. A flip
		// across a non-convex pair would create overlapping triangles.
		if (area * area4 > 0) {
			double dx41 = x4 - x1;
			double dz41 = z4 - z1;
			double area1 = (dx41) * (z3 - z1) - (x3 - x1) * (dz41);
			double dx32 = x3 - x2;
			double dz32 = z3 - z2;
			double area2 = (dx32) * (z4 - z2) - (x4 - x2) * (dz32);

			double d13sq = Utils.sqr(dx13) + Utils.sqr(dz13);
			double d41sq = Utils.sqr(dx41) + Utils.sqr(dz41);
			double d34sq = Utils.sqr(x3 - x4) + Utils.sqr(z3 - z4);
			double d24sq = Utils.sqr(dx24) + Utils.sqr(dz24);
			double d23sq = Utils.sqr(dx32) + Utils.sqr(dz32);
			double d12sq = Utils.sqr(x1 - x2) + Utils.sqr(z1 - z2);

			double a1sq = Utils.sqr(area1);
			double a3sq = area * area;
			double a4sq = area4 * area4;

			double ratio1 = a1sq / ((Math.max(d13sq, d41sq)) * d34sq);
			double ratio2 = Utils.sqr(area2) / ((Math.max(d24sq, d23sq)) * d34sq);
			double ratio3 = a3sq / ((Math.max(d23sq, d13sq)) * d12sq);
			double ratio4 = a4sq / ((Math.max(d41sq, d24sq)) * d12sq);

			if (Math.min(ratio1, ratio2) < Math.min(ratio3, ratio4))
				ival = 1;

		} // area > 0

		return ival;
	}

	private void improveTriangles() {
		int stopEdges;
		int triRepeat = triangleIndexCount + 3;

		// At most NREP passes are made over the flip queue. Each pass rechecks only the edges
		// queued by flips in the previous pass, and the method returns as soon as a pass adds
		// none.
		for (int rep = 1; rep <= NREP; rep++) {
			for (int edge = 1; edge <= flipQueueLength; edge++) {
				lineEnd1 = flipEdges[2 * edge - 1];
				lineEnd2 = flipEdges[2 * edge];
				stopEdges = 1;
				int adjTriN = 0;
				int loop = 3;
				while ((stopEdges != 0) && (loop <= triangleIndexCount)) {
					// The scan runs from the newest triangle backwards. It stops at the second
					// triangle that contains both edge ends, because an interior edge has exactly
					// two.
					triangleOffset3 = triRepeat - loop;
					int p1 = triangleIndices[triangleOffset3 - 2];
					int p2 = triangleIndices[triangleOffset3 - 1];
					int p3 = triangleIndices[triangleOffset3];
					if (((lineEnd1 == p1) || (lineEnd1 == p2) || (lineEnd1 == p3)) && ((lineEnd2 == p1) || (lineEnd2 == p2) || (lineEnd2 == p3))) {
						adjTriN++;
						adjacentTriangles[adjTriN] = triangleOffset3 / 3;
						stopEdges = 0;
						if (adjTriN == 2)
							stopEdges = 0;
						else
							stopEdges = 1;
					} // if ((lineEnd1
					loop += 3;
				} // do while loop

				// inspect 2 opposing points

				if (adjTriN < 2)
					continue;

				int offset = 3 * adjacentTriangles[1];
				oppositePoint1 = triangleIndices[offset - 2];
				if (((oppositePoint1 == lineEnd1) || (oppositePoint1 == lineEnd2))) {
					oppositePoint1 = triangleIndices[offset - 1];
					if ((oppositePoint1 == lineEnd1) || (oppositePoint1 == lineEnd2))
						oppositePoint1 = triangleIndices[offset];
				}

				offset = 3 * adjacentTriangles[2];
				oppositePoint2 = triangleIndices[offset - 2];
				if ((oppositePoint2 == lineEnd1) || (oppositePoint2 == lineEnd2)) {
					oppositePoint2 = triangleIndices[offset - 1];
					if ((oppositePoint2 == lineEnd1) || (oppositePoint2 == lineEnd2))
						oppositePoint2 = triangleIndices[offset];
				}

				if (iDxchg(oppositePoint1, oppositePoint2, lineEnd1, lineEnd2) != 0) { // perform flip

					offset = 3 * adjacentTriangles[1];
					triangleIndices[offset - 2] = oppositePoint1;
					triangleIndices[offset - 1] = oppositePoint2;
					triangleIndices[offset] = lineEnd1;

					offset = 3 * adjacentTriangles[2];
					triangleIndices[offset - 2] = oppositePoint2;
					triangleIndices[offset - 1] = oppositePoint1;
					triangleIndices[offset] = lineEnd2;

					flipEdgeCount += 8;
					flipEdges[flipEdgeCount - 7] = lineEnd1;
					flipEdges[flipEdgeCount - 6] = oppositePoint1;
					flipEdges[flipEdgeCount - 5] = oppositePoint1;
					flipEdges[flipEdgeCount - 4] = lineEnd2;
					flipEdges[flipEdgeCount - 3] = lineEnd2;
					flipEdges[flipEdgeCount - 2] = oppositePoint2;
					flipEdges[flipEdgeCount - 1] = oppositePoint2;
					flipEdges[flipEdgeCount] = lineEnd1;

					// A flip changes which triangle touches the border edges next to the quad, so
					// their adjacent-triangle entries are rewritten.
					calcBorder();
				} // Flip-performed

			} // edge

			// -------------------------- keep only the edges queued in this pass

			int oldQueueLength = flipQueueLength;
			flipQueueLength = flipEdgeCount / 2;
			int lv = flipQueueLength;
			if (lv == oldQueueLength)
				return;
			flipEdgeCount = 0;

			// This copies the newly queued edges, which start just past the old queue length, to
			// the front of the queue.
			for (int ndx = 2 * (1 + oldQueueLength); ndx <= 2 * lv; ndx += 2) {
				flipEdgeCount += 2;
				flipEdges[flipEdgeCount - 1] = flipEdges[ndx - 1];
				flipEdges[flipEdgeCount] = flipEdges[ndx];
			} // ndx

			flipQueueLength = flipEdgeCount / 2;
		} // rep

	}

	private void initFields() {
		improvedTriangles = true;
		adjacentTriangles = new int[3];
		points = new Triangle3D();
		colors = new Color[3];
	}

	/**
	 * This scans the border edges to find the two ends of the border that the new point can see.
	 * minLine gets the extreme edge clockwise and maxLine the extreme counterclockwise.
	 * Near-collinear ties within the RATIO tolerance go to the nearer point.
	 */
	private void part1() {
		for (int line = 2; line <= numLines; line++) {
			currentPoint2 = lineIndices[3 * line - 2]; // p1
			probeX = getXValues().value[currentPoint2];
			probeY = getZValues().value[currentPoint2];

			double dx1sq = probeX - baseX;
			double dy1sq = probeY - baseY;
			double vprod1 = minEdgeDx * dy1sq - minEdgeDy * dx1sq; // sign tells the side of the edge

			// check if a smaller part1 is found
			if (vprod1 <= toleranceMin) {
				pairDistSq = Utils.sqr(dx1sq) + Utils.sqr(dy1sq);
				if (vprod1 < -toleranceMin)
					// far away
					reset1(line, dx1sq, dy1sq);
				else if (pairDistSq < minPairDistSq)
					// point on line
					reset1(line, dx1sq, dy1sq);

			} // if vprod1<=e1

			// check if a larger part1 is found
			double vprod2 = maxEdgeDx * dy1sq - maxEdgeDy * dx1sq;
			if (vprod2 >= -toleranceMax) {
				pairDistSq = Utils.sqr(dx1sq) + Utils.sqr(dy1sq);
				if (vprod2 > toleranceMax)
					// far away
					reset2(line, dx1sq, dy1sq);
				else if (pairDistSq < maxPairDistSq)
					// point on line
					reset2(line, dx1sq, dy1sq);
			}
		} // for Line
	}

	private void reset1(int line, double dx1sq, double dy1sq) {
		minLine = line;
		minEdgeDx = dx1sq;
		minEdgeDy = dy1sq;
		minPairDistSq = pairDistSq;
		toleranceMin = RATIO * minPairDistSq;
	}

	private void reset2(int line, double dx1sq, double dy1sq) {
		maxLine = line;
		maxEdgeDx = dx1sq;
		maxEdgeDy = dy1sq;
		maxPairDistSq = pairDistSq;
		toleranceMax = RATIO * maxPairDistSq;
	}

	private void shiftIPLArray() {
		// Create space for additional elements in iPLine-Array

		for (int i = 1; i <= shiftCount; i++) {
			int n = 3 * i;
			int p1 = n + lineIndexCount;
			lineIndices[p1 - 2] = lineIndices[n - 2];
			lineIndices[p1 - 1] = lineIndices[n - 1];
			lineIndices[p1] = lineIndices[n];
		}
		// update IPL-Array

		for (int i = 1; i <= (lineIndexCount / 3); i++) {
			int n = 3 * i;
			int p2 = n + 3 * shiftCount;
			lineIndices[n - 2] = lineIndices[p2 - 2];
			lineIndices[n - 1] = lineIndices[p2 - 1];
			lineIndices[n] = lineIndices[p2];
		}

		maxLine -= shiftCount;
	}

	private static double side(double x1, double z1, double x2, double z2, double x3, double z3) {
		return (x2 - x1) * (z3 - z1) - (z2 - z1) * (x3 - x1);
	}

	private void sortRest() {
		int counter = 2;

		// midpoint of closest points
		double xcl = (getXValues().value[closestPointA] + getXValues().value[closestPointB]) * 0.5;
		double zcl = (getZValues().value[closestPointA] + getZValues().value[closestPointB]) * 0.5;

		for (int point = 1; point <= lastPointIndex; point++) {
			if ((point != closestPointA) && (point != closestPointB)) {
				counter++;
				sortedPoints[counter] = point;
				pointDistances[counter] = (Utils.sqr(getXValues().value[point] - xcl) + Utils.sqr(getZValues().value[point] - zcl));
			}

		}

		// sort rest of unused Points

		for (int i = 3; i <= lastPointIndexMinusOne; i++)
		{
			minPairDistSq = pointDistances[i];
			minLine = i;
			
			for (int counter2 = i; counter2 <= lastPointIndex; counter2++)
				if (pointDistances[counter2] < minPairDistSq) {
					minPairDistSq = pointDistances[counter2];
					minLine = counter2;
				}

			int itmp = sortedPoints[i];
			sortedPoints[i] = sortedPoints[minLine];
			sortedPoints[minLine] = itmp;
			pointDistances[minLine] = pointDistances[i];
		}
	}

	@Override
	protected void addSampleValues(int numValues) {
		Random r = new Random();
		// Four extra points are added beyond the requested count. Both coordinates fall in [0,1),
		// for example 0.37 times 1000 times 0.001 gives 0.37.
		for (int cc = 1; cc <= numValues + 4; cc++) {
			double tmpRX = r.nextDouble() * TMPRANDOM;
			double tmpRZ = r.nextDouble() * TMPRANDOM;
			tmpRX *= TMPRANGE;
			tmpRZ *= TMPRANGE;
			add(tmpRX, Math.cos(tmpRX * tmpRZ) * Utils.sqr(Utils.exp(tmpRZ)), tmpRZ);
		}
	}

	@Override
	public void clear() {
		super.clear();
		iCreated = (false);
	}

	@Override
	public void doBeforeDrawValues() {
		super.doBeforeDrawValues();

		// The triangulation is rebuilt on every draw unless caching is on and a build has already
		// finished.
		if (!((getCacheTriangles()) && (iCreated)))
			createTriangles();
	}

	@Override
	protected void draw() {
		IGraphics3D gr = chart.getGraphics3D();

		if ((getPen().getVisible()) || (getBrush().getVisible())) {
			gr.setBrush(getBrush());
			gr.setPen(getPen());

			if (getHideTriangles() && !gr.getSupportsFullRotation() && getBrush().getSolid()) {
				tmpForward = !chart.getAxes().getDepth().getInverted();
				triangles = null;

				// Z-Order sorting is necessary to hide triangles in back
				for (int ndx = 1; ndx <= numTriangles; ndx++) {
					int pos = 3 * ndx;
					points.p0 = calcPoint(0, triangleIndices[pos - 2]);
					points.p1 = calcPoint(1, triangleIndices[pos - 1]);
					points.p2 = calcPoint(2, triangleIndices[pos]);

					Triangle tmpZ = new Triangle();
					tmpZ.next = null;
					tmpZ.prev = null;
					// The depth key is the largest Z of the three vertices.
					tmpZ.z = Math.max(getZValues().value[triangleIndices[pos]], Math.max(getZValues().value[triangleIndices[pos - 1]], getZValues().value[triangleIndices[pos - 2]]));
					tmpZ.p[0] = chart.getGraphics3D().calc3DPoint(points.p0);
					tmpZ.p[1] = chart.getGraphics3D().calc3DPoint(points.p1);
					tmpZ.p[2] = chart.getGraphics3D().calc3DPoint(points.p2);
					// Each triangle is filled with the colour of its first vertex only.
					tmpZ.color = colors[0];
					addByZ(tmpZ);
				}

				// draw triangles in Z sorted order
				Triangle cur = triangles;
				while (cur != null) {
					gr.getBrush().setColor(cur.color);
					gr.polygon(cur.p);
					cur = cur.next;
				}
			} // if True
			else {
				for (int ndx = 1; ndx <= numTriangles; ndx++) {
					int pos = 3 * ndx;
					points.p0 = calcPoint(0, triangleIndices[pos - 2]);
					points.p1 = calcPoint(1, triangleIndices[pos - 1]);
					points.p2 = calcPoint(2, triangleIndices[pos]);
					gr.getBrush().setColor(colors[0]);
					gr.triangle(points);
				}
			}
		}

		if ((border != null) && (border.getVisible())) {
			gr.setPen(border);
			for (int cc = 1; cc <= numLines; cc++) {
				points.p0 = calcPoint(0, lineIndices[3 * cc - 2]);
				gr.moveTo(points.p0);
				points.p1 = calcPoint(1, lineIndices[3 * cc - 1]);
				gr.lineTo(points.p1);
			}
		}
	}

	@Override
	protected void drawMark(int valueIndex, String aString, SeriesMarksPosition pos) {
		getMarks().setZPosition(calcZPos(valueIndex));
		getMarks().applyArrowLength(pos);
		super.drawMark(valueIndex, aString, pos);
	}

	/**
	 * <p>
	 * This property tells whether the surface should be redrawn every time
	 * it is needed or some information should cached to improve the
	 * performance.
	 * </p>
	 * 
	 * <p>
	 * Can be set to True for not having to regenerate the triangles used to
	 * paint the surface.
	 * </p>
	 * 
	 * <p>
	 * Default value of CacheTriangles is False
	 * </p>
	 * 
	 * @return boolean
	 */
	public boolean getCacheTriangles() {
		return cacheTriangles;
	}

	@Override
	public String getDescription() {
		return Language.getString("GalleryTriSurface");
	}

	/**
	 * <p>
	 * When this property is True, and full-rotation (3D rotation of more than
	 * 90 degrees) is not supported by the current chart canvas, the triangles
	 * drawn are ordered by their z- coordinate to simulate hidden triangles
	 * (like in other line series). Setting to False disables this feature.
	 * </p>
	 * 
	 * @return boolean
	 */
	public boolean getHideTriangles() {
		return hide;
	}

	/**
	 * <p>
	 * The pen used to draw the outline of the surface.
	 * </p>
	 * 
	 * @return ChartPen
	 */
	public ChartPen getOutline() {
		// The outline pen is created lazily and is hidden by default, so the border loop in draw
		// is skipped until the pen is made visible.
		if (border == null)
			border = new ChartPen(chart, Color.WHITE, false);
		return border;
	}

	@Override
	protected Object readResolve() {
		// Transient work arrays are not serialized, so they are recreated after deserialization.
		initFields();
		return super.readResolve();
	}

	/**
	 * <p>
	 * This property tells whether the surface should be redrawn every time
	 * it is needed or some information should cached to improve the
	 * performance.
	 * </p>
	 * 
	 * <p>
	 * Can be set to True for not having to regenerate the triangles used to
	 * paint the surface.
	 * </p>
	 * 
	 * <p>
	 * Default value of CacheTriangles is False
	 * </p>
	 * 
	 * @param isCache
	 *            boolean
	 */
	public void setCacheTriangles(boolean isCache) {
		cacheTriangles = isCache;
	}

	/**
	 * <p>
	 * When this property is True, and full-rotation (3D rotation of more than
	 * 90 degrees) is not supported by the current chart canvas, the triangles
	 * drawn are ordered by their z- coordinate to simulate hidden triangles
	 * (like in other line series). Setting to False disables this feature.
	 * </p>
	 * 
	 * @param isHide
	 *            boolean
	 */
	public void setHideTriangles(boolean isHide) {
		hide = setBooleanProperty(hide, isHide);
	}

	@Override
	protected int numSampleValues() {
		return 15;
	}
}
