/*
 * Draws a grid of values as a 3D surface of four-cornered cells, or as a waterfall of line
 * segments that are filled down to the end of the vertical axis. draw() sets up the pen and brush,
 * draws the back sides, then draws the cells, then the front sides. Cells are drawn either sorted
 * by their Z value or in the loop order from cellsOrientation. Cell drawing shares scratch state:
 * the points array, valueIndex0..3, and the neighbour steps iNextXCell and iNextZCell that
 * cellsOrientation writes and drawCell reads. tmpYOrigin is set by drawSides before any side panel
 * is computed.
 */
package com.talverex.teechart.styles;

import com.talverex.teechart.IBaseChart;
import com.talverex.teechart.Rectangle;
import com.talverex.teechart.drawing.ChartBrush;
import com.talverex.teechart.drawing.ChartPen;
import com.talverex.teechart.drawing.Color;
import com.talverex.teechart.drawing.Graphics3D;
import com.talverex.teechart.drawing.IGraphics3D;
import com.talverex.teechart.drawing.Point;
import com.talverex.teechart.editors.gallery.Gallery;
import com.talverex.teechart.languages.Language;

public class Surface extends Custom3DGrid {
	private static final long serialVersionUID = 1L;
	
	private ChartBrush sideBrush;
	
	protected ChartPen sideLines;
	
	/**
	 * Pen for the vertical lines that drop from each waterfall segment end to the end of the
	 * vertical axis. It is created on first call to getWaterLines.
	 */
	private ChartPen waterLines;

	/**
	 * Pixel Y of the vertical axis minimum, or of its maximum when that axis is inverted. It is
	 * the bottom edge of every side panel.
	 */
	private int tmpYOrigin;
	
	/**
	 * Recomputed by prepareCanvas on each draw, so it needs no serialization.
	 */
	private transient boolean sameBrush;

	/**
	 * Corner pixels of the cell being drawn. It is transient, so readResolve rebuilds it.
	 */
	protected transient Point[] points = new Point[4];

	private boolean hideCells = false;
	private boolean wireFrame;
	// extra variables used when painting....
	private boolean tmpBackRange;
	/**
	 * When true, compare reverses the sort, so cells are drawn in ascending Z-value order.
	 */
	private boolean tmpBackCompare;

	private boolean dotFrame;

	private boolean smoothPalette;

	private boolean bWaterFall;

	/**
	 * Sides are drawn in two passes. The far sides go before the cells and the near sides after
	 * them, so the near sides paint over the cells.
	 */
	protected void draw() {
		if (getCount() > 0) {
			prepareCanvas();
			boolean bDrawSides = shouldDrawSides();

			if (chart.getGraphics3D().getSupportsFullRotation()) 
				fastDraw();
			else {
				if (bDrawSides)
					drawSides(false);
				// Short-circuit matters here: with hideCells off, inRangeRotation is not called
				// and tmpBackRange keeps its old value.
				if (hideCells && inRangeRotation())
					drawAllSorted();
				else
					drawAllCells();			
			}

			if (bDrawSides)
				drawSides(true);
		}
	}

	public Surface() {
		this(null);
	}

	public Surface(IBaseChart c) {
		super(c);

		// Start values for the neighbour steps. cellsOrientation overwrites them before cells are
		// drawn.
		iNextXCell = -1;
		iNextZCell = -1;
	}

	/**
	 * Fills only top, with the point's X and tmpYOrigin, and leaves base untouched. It returns the
	 * Z pixel position, or 0 when index is -1.
	 */
	private int calcOnePoint(int index, Point base, Point top) {
		// Return:= Z position
		int result = 0;

		if (index != -1) {
			top.x = calcPointPos(index).x;
			top.y = tmpYOrigin;
			result = calcZPos(index);
		}

		return result;
	}
	
	/**
	 * The top point shares the base's X but takes the given Y. Callers pass tmpYOrigin, so the
	 * panel reaches from the data line to the axis origin.
	 */
	private SidePoint calcOnePoint(int x,int z,int ymax) {
		int index = getIndex(x, z);
		SidePoint sp=new SidePoint();
		sp.base=calcPointPos(index);
		sp.top=new Point(sp.base.x,ymax);
		sp.zPos= calcZPos(index);
		return sp;
	}
	
	/**
	 * Maps a value index to pixels: the X value goes through the horizontal axis and the Y value
	 * through the vertical axis.
	 */
	private Point calcPointPos(int index) {
		return new Point(getHorizAxis().calcXPosValue(vxValues.value[index]),		 
						 getVertAxis().calcYPosValue(vyValues.value[index]));			
	}

	/**
	 * Entries of points hold grid coordinates (x, z), not pixels, and (-1,-1) marks a missing cell
	 * that compares equal to everything. A larger Z value compares lower, so it sorts first:
	 * values 5 and 3 give -1, or 1 when tmpBackCompare flips the result.
	 */
	private int compare(int a, int b, Point[] points) {
		int result=0;

		if ((points[a].x != -1) && (points[b].x != -1)) {
			ValueList zvalues = getZValues();	

			double val0 = zvalues.getValue( 
					getIndex( points[a].x, points[a].y ));

			double val1 = zvalues.getValue( 
					getIndex( points[b].x, points[b].y ));

			if (val0 < val1)
				result = 1;
			else if (val0 > val1)
				result = -1;

			if (tmpBackCompare)
				result = -result;
		}

		return result;
	}

	/**
	 * With perspective correction, columns alternate from both ends toward the middle. For
	 * InitX=2, EndX=6, IncX=1 the order is 2, 5, 3, 4, and the loop stops once jd meets jto.
	 * Otherwise columns run straight from InitX and mutate the fresh orientation object.
	 */
	private void drawAllCells() {
		CellsOrientation co = cellsOrientation();

		if (perspectiveCorrection()) {
			// alternate columns from both ends towards the middle
			int f = 1;
			int j= co.InitX;

			int jto = co.EndX;
			int jd = j;
			do {
				for (int i = co.InitZ; i != co.EndZ; i = i + co.IncZ) 
					drawCell(j, i);

				if (f == 1) {
					jto = jto - co.IncX;
					j = jto;
				} else {
					jd = jd + co.IncX;
					j = jd;
				}

				f = 1-f;
			} while (jd != jto);		
		} else
			while (co.InitX != co.EndX) {
				for (int i = co.InitZ; i != co.EndZ; i = i + co.IncZ) 
					drawCell(co.InitX, i);

				co.InitX = co.InitX + co.IncX;
			}
	}

	private void drawAllSorted() {
		int max;
		Point[] p;

		int iNumXValues=this.iNumXValues;
		// One slot per cell, since cells sit between adjacent values. For example, 4 X values and
		// 3 Z values give 3*2 = 6 slots.
		max = (iNumZValues -1) * (iNumXValues -1);
		p = updateArray( max, null );

		try {
			CellsOrientation co=cellsOrientation();

			int t=0;
			while ( co.InitX != co.EndX ) {
				for (int i=co.InitZ;i!=co.EndZ;i=i+co.IncZ) {
					if (existFourGridIndex(co.InitX, i))
						p[t] = new Point(co.InitX, i);
					else p[t] = new Point(-1,-1);
					t++;
				}
				co.InitX = co.InitX + co.IncX;
			}

			// Works out to tmpBackRange XOR inverted depth axis.
			if (chart.getAxes().getDepth().getInverted()) {
				if (tmpBackRange) tmpBackCompare = false;
				else tmpBackCompare = true;
			} 
			else tmpBackCompare = tmpBackRange;

			// After sorting, cells with higher Z values come first unless tmpBackCompare reverses
			// the order.
			sortCells(0, max - 1, p);

			for (int i=0; i<max;i++) {
				drawCell( p[i].x,p[i].y );
			}
		} finally {
		}
	}

	/**
	 * Walks cells without cellsOrientation and sets the neighbour steps itself. In waterfall mode
	 * iStop is 0, so the last Z row is included as well.
	 */
	private void drawCells() {
		int iStop;
		int i=2;

		if (bWaterFall) 
			iStop = 0;
		else 
			iStop = 1; 

		if (chart.getAxes().getDepth().getInverted()) {
			iNextZCell = 1; 
			if (!drawValuesForward()) { 
				iNextXCell = 1;
				for(i=iNumXValues-1;i>=1;i--)
					for (int t1=1;t1<=iNumZValues-iStop;t1++)
						drawCell(i,t1);
			} else {
				iNextXCell = -1;
				for (;i<=iNumXValues;i++)
					for (int t2=1;t2<=iNumZValues-iStop;t2++)
						drawCell(i,t2);
			} 
		} else {
			iNextZCell = -1;
			if (!drawValuesForward()) { 
				iNextXCell = 1;
				for(i=iNumXValues-1;i>=1;i--)
					for (int t1=iNumZValues;t1>=1+iStop;t1--)
						drawCell(i,t1);
			} else {
				iNextXCell = -1;
				for (;i<=iNumXValues;i++)
					for (int t2=iNumZValues;t2>=1+iStop;t2--)
						drawCell(i,t2);
			} 
		}
	}

	/**
	 * Projects the chart rectangle, extended down by the bottom wall size, at depth zPos and
	 * returns the negation of Graphics3D.cull for that quad. drawSides calls it at endZ and at 0
	 * to pick the pass for each X side.
	 */
	private boolean drawFrontSideFirst(int zPos) {
		Point[] projected= { new Point(0, 0), new Point(0, 0), new Point(0, 0), new Point(0, 0) };

		IGraphics3D g3d=chart.getGraphics3D(); 
		Rectangle chartRect = chart.getChartRect();

		g3d.calc3DPos(projected[0], chartRect.getRight(), chartRect.getTop(), zPos);

		int bottom = chartRect.getBottom();
		int w = chart.getWalls().calcWallSize(chart.getAxes().getBottom()) + bottom;

		g3d.calc3DPos(projected[1], chartRect.getRight(), w, zPos);
		g3d.calc3DPos(projected[2], chartRect.getLeft(), w, zPos);
		g3d.calc3DPos(projected[3], chartRect.getLeft(), chartRect.getTop(), zPos);

		return !Graphics3D.cull(projected);
	}
	
	/**
	 * Draws the side quad between two grid points only when Graphics3D.cull returns true for its
	 * projection.
	 */
	private void drawSideCell(int x,int z,int x2,int z2,int ymax,IGraphics3D g3d) {
		SidePoint p1=calcOnePoint(x,z,ymax);
		SidePoint p2=calcOnePoint(x2,z2,ymax);
		
		Point[] projected= new Point[4];
		projected[0] = g3d.calc3DPoint(p1.base, p1.zPos); 
		projected[1] = g3d.calc3DPoint(p1.top, p1.zPos); 
		projected[2] = g3d.calc3DPoint(p2.top, p2.zPos); 
		projected[3] = g3d.calc3DPoint(p2.base, p2.zPos); 
		if (Graphics3D.cull(projected))
			g3d.polygon(projected);		
	}

	private void drawSides(boolean front) {
		int index;
		IGraphics3D g3d=chart.getGraphics3D();
		g3d.setBrush(sideBrush);
		g3d.setPen(getSideLines());

		tmpYOrigin = calcYPosValue(getVertAxis().getInverted() ?
				vyValues.getMaximum() : vyValues.getMinimum());

		boolean leftFirst = chart.drawLeftWallFirst();
		boolean rightAfter = chart.drawRightWallAfter();

		// Equivalent to leftFirst != front. When the left wall is drawn first, the left Z side
		// goes in the back pass, otherwise in the front pass. Axis inversion picks which end
		// column counts as left.
		if ( (leftFirst && !front) || 
				(!leftFirst && front))
			drawZSide(getHorizAxis().getInverted() ? iNumXValues : 1);

		if ( (rightAfter && !front)||
				(!rightAfter && front))
			drawZSide(getHorizAxis().getInverted() ? 1 : iNumXValues);

		boolean tmp=!drawFrontSideFirst(endZ);
		if ((tmp && front)||(!tmp && !front)) {
			int i=chart.getAxes().getDepth().getInverted() ? 1 : iNumZValues;
			drawXSide(i);
		}

		tmp = !drawFrontSideFirst(0);
		if ((tmp && !front) || (!tmp && front)) {
			index = chart.getAxes().getDepth().getInverted() ? iNumZValues : 1;
			drawXSide(index);

			// After the front X side, adds an edge line at the last X column, from its data point
			// down to the origin line.
			SidePoint p=calcOnePoint(iNumXValues, index, tmpYOrigin);
			Point pp=p.base;
			g3d.verticalLine(pp.x, pp.y, tmpYOrigin,p.zPos);
		}
	}

	/**
	 * Waterfall mode fills the area under the segment to the vertical axis end pixel with the pen
	 * hidden, then strokes the segment with the series pen, so dotFrame has no effect there.
	 * Otherwise the two front corners use dimz1 and the two back corners use dimz2.
	 */
	private void drawTheCell(int dimz1, int dimz2) {
		IGraphics3D g3d=chart.getGraphics3D();

		if (bWaterFall) {
			int yMax = getVertAxis().iEndPos;

			if (!wireFrame) {
				g3d.getPen().setVisible(false);
				g3d.plane(points[0], points[1], 
						new Point(points[1].x, yMax), new Point(points[0].x, yMax),
						dimz1);
			}

			g3d.setPen(getPen());

			g3d.line(points[0], points[1], 
					dimz1
			);

			if ((waterLines!=null)&&(waterLines.getVisible())) {
				g3d.setPen(waterLines);
				g3d.verticalLine(points[0].x, points[0].y, yMax, dimz1);
				g3d.verticalLine(points[1].x, points[1].y, yMax, dimz1);
			}
		} 
		else
			if (dotFrame) {
				g3d.setPixel( points[0].x, points[0].y,
						dimz1,  getValueColor(valueIndex0) );
				g3d.setPixel( points[1].x, points[1].y,
						dimz1, getValueColor(valueIndex1) );
				g3d.setPixel( points[2].x, points[2].y,
						dimz2, getValueColor(valueIndex2) );
				g3d.setPixel( points[3].x, points[3].y,
						dimz2, getValueColor(valueIndex3) );
			} 
			else	
				g3d.planeFour3D(dimz1, dimz2, points);
	}

	/**
	 * Row z yields iNumXValues-1 panels, one per adjacent X pair, each reaching from the data line
	 * to tmpYOrigin.
	 */
	private void drawXSide(int z) {
		for (int t=2;t<=iNumXValues;t++) 
			drawSidePortion(calcOnePoint(t, z, tmpYOrigin),
					calcOnePoint(t-1, z, tmpYOrigin));
	}

	/**
	 * Same as drawXSide but along column x, walking Z from the last value down to the second.
	 */
	private void drawZSide(int x) {
		for (int t=iNumZValues;t>=2;t--) 
			drawSidePortion(calcOnePoint(x, t, tmpYOrigin),
					calcOnePoint(x, t-1, tmpYOrigin));
	}

	private static void fastDraw() {
	}

	/**
	 * True when the rotation is strictly within 30 degrees of 0/360 or of 180. As a side effect it
	 * records the 180 case in tmpBackRange, which drawAllSorted then reads.
	 */
	private boolean inRangeRotation() {

		tmpBackRange = (chart.getAspect().getRotation() > 150)&&
		(chart.getAspect().getRotation() < 210) ;

		return tmpBackRange ||
		(chart.getAspect().getRotation() < 30) ||
		(chart.getAspect().getRotation() > 330);
	}

	/**
	 * Applies only with perspective above 0, no full-rotation support and a rotation whose
	 * remainder mod 360 is 0 or 180.
	 */
	private boolean perspectiveCorrection() {
		boolean result = !chart.getGraphics3D().getSupportsFullRotation() &&
		(chart.getAspect().getPerspective() > 0);

		if (result) {
			int rem = chart.getAspect().getRotation() % 360;
			result = (rem == 360)||(rem == 180)||(rem == 0);
		}

		return result;
	}

	private void prepareCanvas() {
		IGraphics3D g3d=chart.getGraphics3D();

		preparePen(g3d);
		g3d.setBrush(getBrush());

		g3d.getBrush().setColor(getColor());

		// sameBrush holds when every cell uses one colour or the brush has an image; otherwise
		// per-cell colours are written into the brush.
		sameBrush= (!bUseColorRange && !bUsePalette) ||
		             (g3d.getBrush().getImage()!=null);

		// Wire and dot frames hide the brush, so only outlines or pixels appear.
		if (wireFrame || dotFrame) 
			g3d.getBrush().setVisible(false);
	}

	/**
	 * The series pen is used when visible or when a wire or dot frame needs it. Otherwise the
	 * graphics pen is hidden.
	 */
	private void preparePen(IGraphics3D g3d) {
		if (getPen().getVisible() || wireFrame || dotFrame)
			g3d.setPen(getPen());
		else
			g3d.getPen().setVisible(false);
	}

	/**
	 * Quicksort around the element at index x. When a swap moves that element, x follows it to its
	 * new index, so later comparisons still use the same pivot value.
	 */
	private void sortCells(int min, int max,Point[] points){
		int i = min;
		int j=max;
		int x=(min + j) >> 1;

		while (i < j) {
			while (compare(i, x, points) < 0) ++i;
			while (compare(x, j, points) < 0) --j;

			if (i < j) {
				Point tmp = points[i];
				points[i] = points[j];
				points[j] = tmp;

				if (i == x) 
					x = j;
				else 
					if (j == x) 
						x = i;
			}

			if (i <= j) {
				++i;
				--j;
			}
		}

		if (min < j) sortCells(min, j, points);
		if (i < max) sortCells(i, max, points);
	}

	/**
	 * Loop bounds are clamped to the grid index size, and End values are exclusive because loops
	 * test with !=. Example with 5 Z values, not waterfall, not back-faced: InitZ=5, EndZ=1,
	 * IncZ=-1 visits z=5..2, and each cell's neighbour is z-1. Forward X with 4 values visits
	 * x=2..4 with neighbour x-1, while reverse visits x=3..1 with neighbour x+1.
	 */
	public CellsOrientation cellsOrientation() {
		int iStop;

		CellsOrientation result=new CellsOrientation();

		if (getWaterFall())
			iStop=0; 
		else 
			iStop=1;

		int tmpNumZ=Math.min(iNumZValues, gridIndex.size());
		int tmpNumX=Math.min(iNumXValues, gridIndex.size());

		if (backFaced()) {
			iNextZCell = 1; 
			result.InitZ = 1;
			result.EndZ = tmpNumZ - iStop + 1;
			result.IncZ = 1;
		} else {
			iNextZCell = -1;
			result.InitZ = tmpNumZ;
			// Equals iStop. Waterfall mode stops after row 1, grid mode after row 2, since a grid
			// cell needs its z-1 neighbour.
			result.EndZ = iStop+1 -1;
			result.IncZ = -1;
		}

		if (drawValuesForward()) { 
			iNextXCell = -1; 
			result.InitX = 2;
			result.EndX = tmpNumX + 1;
			result.IncX = 1;
		} else {
			iNextXCell = 1; 
			result.InitX = tmpNumX - 1;
			result.EndX = 0;
			result.IncX = -1;
		}

		return result;
	}

	/**
	 * Adds four named variants after the inherited ones.
	 */
	public void createSubGallery(Gallery g) {
		super.createSubGallery(g);

		g.createSubChart(Language.getString("WireFrame"));
		g.createSubChart(Language.getString("DotFrame"));
		g.createSubChart(Language.getString("Sides"));
		g.createSubChart(Language.getString("NoBorder"));
	}	

	/**
	 * Waterfall mode needs two indexes along X, while grid mode needs all four corners through
	 * fourGridIndex. A null colour for the first corner skips the cell. With smoothPalette, corner
	 * Y values 1, 2, 3 and 6 average to 3, and the cell takes the colour for 3.
	 */
	public void drawCell(int x, int z) {
		int dimz2=0;
		boolean ok;

		if (bWaterFall) {
			valueIndex0 = getIndex(x, z);
			if (valueIndex0 > -1) {
				valueIndex1 = getIndex(x + iNextXCell, z);
				if (valueIndex1 > -1) {
					points[0] = calcPointPos(valueIndex0);
					points[1] = calcPointPos(valueIndex1);
					ok=true;
				} else
					ok=false;
			} else
				ok=false;
		} else
			if (fourGridIndex(x, z)) {
				ok=true;
				// The back row depth comes from corner 2, while dimz1 below comes from corner 0.
				dimz2 = calcZPos(valueIndex2);
			} else
				ok=false;

		if (ok) {	
			Color cColor = getValueColor(valueIndex0);
			if (!cColor.isNull()) {
				int dimz1 = calcZPos(valueIndex0);

				if (!sameBrush) {
					if (smoothPalette)
						cColor = getValueColorValue(
								(vyValues.value[valueIndex0]+
										vyValues.value[valueIndex1]+
										vyValues.value[valueIndex2]+
										vyValues.value[valueIndex3])*0.25);

					if (wireFrame) {
						// A pen or brush alpha below 255 is carried into the per-cell colour, so
						// translucency survives palette colouring.
						if (getPen().getColor().getAlpha() < 255) 
							cColor = Color.fromArgb(getPen().getColor().getAlpha(), cColor);
						chart.getGraphics3D().getPen().setColor(cColor);
					} 
					else {
						if (getBrush().getColor().getAlpha() < 255) 
							cColor = Color.fromArgb(getBrush().getColor().getAlpha(), cColor);
						chart.getGraphics3D().getBrush().setColor(cColor);
					}
				} 
				else 
					if (wireFrame) {
						chart.getGraphics3D().getBrush().setVisible(false);
						if (getPen().getColor().getAlpha() < 255) 
							cColor = Color.fromArgb(getPen().getColor().getAlpha(), cColor);
						chart.getGraphics3D().getPen().setColor(cColor);
					}

				drawTheCell(dimz1, dimz2);
			}
		}
	}

	/**
	 * Builds a quad from p0's base and top to p1's top and base. Each pair is placed at its own
	 * depth.
	 */
	protected void drawSidePortion(SidePoint p0, SidePoint p1) {
		Point[] p= new Point[4];
		 p[0] = p0.base;
		 p[1] = p0.top;
		 p[2] = p1.top;
		 p[3] = p1.base;
		 chart.getGraphics3D().planeFour3D(p0.zPos, p1.zPos, p);
	}

	/**
	 * Uses valueIndex0..3 as left by existFourGridIndex when it succeeds, and stores the corner
	 * pixels in points.
	 */
	protected boolean fourGridIndex(int x, int z) {
		if (existFourGridIndex(x,z))  {
			points[0] = calcPointPos(valueIndex0);
			points[1] = calcPointPos(valueIndex1);
			points[2] = calcPointPos(valueIndex2);
			points[3] = calcPointPos(valueIndex3);
			return true;
		}
		return false;
	}

	public String getDescription() {
		return Language.getString("GallerySurface");
	}

	public boolean getDotFrame() {
		return dotFrame;
	}

	public boolean getHideCells() {
		return hideCells;
	}

	public ChartBrush getSideBrush() {
		if (sideBrush == null)
			sideBrush = new ChartBrush(chart,false);
		return sideBrush;
	}

	/**
	 * Created on first use as a white pen. shouldDrawSides reads the field directly, so these
	 * lines count only after creation or setSideLines.
	 */
	public ChartPen getSideLines() {
		if (sideLines == null)
			sideLines = new ChartPen(chart, Color.WHITE, false);
		return sideLines;
	}
	
	public boolean getSmoothPalette() {
		return smoothPalette;
	}

	public boolean getWaterFall() {
		return bWaterFall;
	}

	public ChartPen getWaterLines() {
		if (waterLines == null)
			waterLines = new ChartPen(chart, Color.BLACK);
		return waterLines;
	}

	public boolean getWireFrame() {
		return wireFrame;
	}

	public void prepareForGallery(boolean state) {
		super.prepareForGallery(state);

		iInGallery = true;
		// Fills a 10 by 10 sample grid for the gallery preview.
		createValues(10, 10);
	}

	protected void prepareLegendCanvas(IGraphics3D g3d, int x, Color color,
			ChartBrush brush) {
		super.prepareLegendCanvas(g3d, x, color, brush);
		preparePen(g3d);
	}

	/**
	 * Rebuilds the transient corner array after deserialization.
	 */
	protected Object readResolve() {
		points = new Point[4];
		return super.readResolve();
	}

	/**
	 * The side brush and water lines are passed the new chart only if already created.
	 */
	public void setChart(IBaseChart value) {
		super.setChart(value);
		if (sideBrush!=null) sideBrush.setChart(value);
		if (waterLines!=null) waterLines.setChart(value);
	}

	/**
	 * Turning on dot frame makes the pen visible and turns off wire frame, so the two modes
	 * exclude each other. Turning it off changes nothing else.
	 */
	public void setDotFrame(boolean value) {
		if (value) {
			getPen().setVisible(true);
			wireFrame = false;
		}

		dotFrame = setBooleanProperty(dotFrame, value);
	}

	public void setHideCells(boolean value) {
		hideCells = setBooleanProperty(hideCells, value);
	}

	public void setSideLines(ChartPen sideLines) {
		this.sideLines = sideLines;
	}

	public void setSmoothPalette(boolean value) {
		smoothPalette = setBooleanProperty(smoothPalette, value);
	}

	/**
	 * Indexes 2 to 5 choose wire frame, dot frame, visible side brush, and a hidden border pen.
	 * Other indexes go to the parent.
	 */
	public void setSubGallery(int index) {
		switch (index) {
		case 2: setWireFrame(true);  break;
		case 3: setDotFrame(true);  break;
		case 4: this.getSideBrush().setVisible(true); break;
		case 5: this.getPen().setVisible(false);	break;
		default:super.setSubGallery(index);		
		}
	}

	public void setWaterFall(boolean value) {
		bWaterFall = setBooleanProperty(bWaterFall, value);
	}

	/**
	 * Mirror of setDotFrame: turning it on shows the pen and clears dotFrame.
	 */
	public void setWireFrame(boolean value) {
		if (value) {
			getPen().setVisible(true);
			dotFrame = false;
		}

		wireFrame = setBooleanProperty(wireFrame, value);
	}

	protected boolean shouldDrawSides() {
		return ((getSideBrush()!=null) && getSideBrush().getVisible()) ||
		((sideLines!=null) && sideLines.getVisible());
	}

	/**
	 * Returns a new array of length newC holding the first min(newC, a.length) entries of a, with
	 * the rest null. For example, newC=6 and a 4-long array copy 4 entries. A null a gives an
	 * all-null array.
	 */
	protected Point[] updateArray(int newC, Point[] a) {
		Point[] result = new Point[newC];

		if (a!=null) {
			if ((a.length == 0) == false) {
				int p=0;
				for ( int i=0;(i<(newC < a.length ? newC : a.length));i++) {
					result[i] = a[p];
					p++;
				}
			}
		}

		return result;
	}

	/**
	 * Loop start, exclusive end and step for the X and Z cell walks.
	 */
	public final class CellsOrientation {
		public int IncX;
		public int InitX;
		public int EndX;
		public int IncZ;
		public int InitZ;
		public int EndZ;
	}

	/**
	 * A side panel edge: the data point, the point at the origin line, and their depth.
	 */
	private final class SidePoint {
		Point base;
		Point top;
		int zPos;
	}	
}
