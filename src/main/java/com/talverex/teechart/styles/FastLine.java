/*
 * Draws a series as one continuous polyline for speed. prepareFastLine sets the pen, moves to the
 * point before the first visible one and draws that first point. draw then passes each later
 * visible index to drawValue, which uses old, the last pixel position, to drop points on the same
 * pixel and to draw stair corners. With drawAll off, MINMAX mode gathers the y range of the points
 * sharing an x column and draws it as a vertical span. Hit testing reruns the pass with doClicked
 * set, so doDrawPoint records pixel positions instead of drawing, and clicked tests the segments
 * between them.
 */
package com.talverex.teechart.styles;

import com.talverex.teechart.IBaseChart;
import com.talverex.teechart.Rectangle;
import com.talverex.teechart.drawing.Color;
import com.talverex.teechart.drawing.DashStyle;
import com.talverex.teechart.drawing.IGraphics3D;
import com.talverex.teechart.drawing.Point;
import com.talverex.teechart.editors.gallery.Gallery;
import com.talverex.teechart.languages.Language;
import com.talverex.teechart.misc.Utils;

public class FastLine extends BaseLine {
	
	private static final long serialVersionUID = 1L;

	private boolean autoRepaint = true;
	private boolean drawAll = true;
	private boolean invertedStairs;
	private boolean stairs;
	
	private DrawAllPointsStyle drawAllStyle;
	
	/**
	 * Set by prepareFastLine at the start of every pass and updated as points are drawn;
	 * transient, so not serialized.
	 */
	private transient IGraphics3D internalG;
	private transient boolean internal3D;
	private transient Point old;
	
	private boolean ignoreNulls=true;
	
	/**
	 * Pixel positions recorded for each index during a hit-test pass; only clicked reads them.
	 */
	private ValueList internalXValue;
	private ValueList internalYValue;
	private boolean doClicked;	
	
	/**
	 * Smallest and largest y pixel seen in the current x column for MINMAX thinning; sameX turns
	 * true once a second point lands in that column.
	 */
	private int iMin;
	private int iMax;
	private boolean sameX;	
	
	public FastLine() {
		this(null);
	}
	
	public FastLine(IBaseChart aChart) {
		super(aChart);
		
		drawAllStyle=DrawAllPointsStyle.FIRST;
		old=new Point();

		ignoreNulls=true;
		
		internalXValue=new ValueList();
		internalYValue=new ValueList();
		doClicked=false;
		
		iMin=Integer.MAX_VALUE;
		iMax=Integer.MAX_VALUE;
		sameX=false;
				
		allowSinglePoint=false;
		drawBetweenPoints=true;
		// IGNORE makes getMinYValue and getMaxYValue use the base range.
		setTreatNulls(TreatNullsStyle.IGNORE);
		
		getLinePen().setUsesVisible(false);
	}		
	
	private Point calcPosition(int index) {
		return new Point(getHorizAxis().calcXPosValue(getXValues().value[index]),
						getVertAxis().calcYPosValue(getYValues().value[index]));
	}
	
	private void doDrawPoint(int pointIndex, Point newPos) {
		// In a hit-test pass positions are only stored, but old still advances, so the thinning
		// matches the visible drawing.
		if (doClicked) {
			internalXValue.insertChartValue(pointIndex, newPos.x);
			internalYValue.insertChartValue(pointIndex, newPos.y);
		}
		else {
			if (bColorEach)
				internalG.getPen().setColor(getValueColor(pointIndex));

			if (internal3D)
			{
				// Stairs add a corner before the point: normal stairs go across then up or down,
				// inverted stairs go up or down then across. From old (10,50) to (20,30) the
				// corner is (20,50), or (10,30) when inverted.
				if (stairs)
					if (invertedStairs)
						internalG.lineTo(old.x, newPos.y, middleZ);
					else
						internalG.lineTo(newPos.x, old.y, middleZ);
				
				internalG.lineTo(newPos.x, newPos.y, middleZ);
			}
			else
			{
				if (stairs) {
					if (invertedStairs)
						internalG.lineTo(old.x, newPos.y);
					else 
						internalG.lineTo(newPos.x, old.y);
				}
					
				internalG.lineTo(newPos.x, newPos.y);
			}
		}
		
		old.set(newPos);
	}
	
	private void doMove(Point p) {
		// In 3D the line runs at the series' middle depth.
		if (internal3D)
			internalG.moveTo(p, middleZ);
		else
			internalG.moveTo(p);
	}
	
	/**
	 * Starting at this point, scans the following non-null points while the next one falls in the
	 * same x pixel column, and returns the largest y pixel among them; it stops at the last value.
	 */
	private int getNextYMin(int valueIndex) {
		Point aPos=new Point(getHorizAxis().calcXPosValue(getXValues().getValue(valueIndex)),
						getVertAxis().calcYPosValue(getYValues().getValue(valueIndex)));
		
		int result=aPos.y;

		int f=valueIndex;
		
		do {
			f++;
						
			if (!isNull(f)) {				
				if (f>=getXValues().getCount()) 
					return result;
								
				aPos=new Point(getHorizAxis().calcXPosValue(getXValues().getValue(f)),
							getVertAxis().calcYPosValue(getYValues().getValue(f)));

				if (result<aPos.y)
					result=aPos.y;			
			}
		} 	while ((f+1<getXValues().getCount()) && (aPos.x==getHorizAxis().calcXPosValue(getXValues().getValue(f+1))));
		
		return result;					
	}
	
	private boolean isNewPixelPosition(Point p) {
		// A point counts as new when its x pixel changes; a change in y alone counts only when
		// drawAll is on or the style is not FIRST, so FIRST keeps just the first point of each
		// column.
		return (p.x != old.x) ||
				((drawAll || (drawAllStyle != DrawAllPointsStyle.FIRST)) && (p.y != old.y));
	}
	
	private void prepareCanvas() {
		prepareCanvas(chart.getGraphics3D());
	}
	
	private int prepareFastLine() {
		internalG = chart.getGraphics3D();
		internal3D = chart.getAspect().getView3D();
		prepareCanvas(internalG);

		int first = firstVisible;

		// Starting at the point before the first visible one makes the line enter from outside the
		// visible range; with no visible point (firstVisible -1) the start is (0,0).
		if (first > 0)
			old = calcPosition(first - 1);
		else
			old = (first == 0) ? calcPosition(first) : new Point();

		// Starts MINMAX tracking at the start point's y.
		iMax = iMin = old.y;
		sameX = false;

		doMove(old);

		// The first visible point is drawn here, so draw's loop starts at the next index.
		if (first >= 0)
			drawValue(first);

		return first;
	}

	private boolean shouldDrawPoint(int valueIndex, Point aPos) {		
		// A null point is drawable only when IgnoreNull holds; with SKIP its position is replaced
		// by old, so drawValue leaves old in place and the line bridges the gap.
		boolean result=!isNull(valueIndex);
		
		if (result)
		{
			result=isNewPixelPosition(aPos);
			// After a null, the pen moves instead of drawing when nulls are not painted, or with
			// SKIP right after the first visible point.
			if (isNull(valueIndex - 1) && result && (doNotPaintNull() || ((treatnulls == TreatNullsStyle.SKIP) && (valueIndex - 1 == firstVisible)))) 
			{
				result = false;
				doMove(aPos);
			}
		}
		else if (IgnoreNull()) 
			result = isNewPixelPosition(aPos);
		
		else if (treatnulls == TreatNullsStyle.SKIP) 
			aPos.set(old);
		
		return result;		
	}
	
	public int clicked(int x, int y) {
		if (firstVisible > -1) {
			// Reruns the drawing pass in record mode to fill the position lists.
			doClicked = true;
			draw();

			// Without a point before the first visible one, prevX is 0, and a segment with a 0 x
			// end is not tested.
			int prevX = (firstVisible - 1 > -1) ? calcXPos(firstVisible - 1) : 0;
			int prevY = (firstVisible - 1 > -1) ? calcYPos(firstVisible - 1) : 0;
			int p1X = calcXPos(firstVisible);
			int p1Y = calcYPos(firstVisible);

			Point aPos = new Point(x, y);
			int result = -1;

			for (int t = firstVisible; t <= lastVisible; t++) {
				if (t > firstVisible)
					p1X = Utils.round(internalXValue.getValue(t));
				if (t > firstVisible)
					p1Y = Utils.round(internalYValue.getValue(t));

				// An exact hit on a vertex returns that index; a hit within 3 pixels of the
				// segment from the previous point returns the segment's start index, t-1.
				if ((p1X != 0) && (prevX != 0)) {
					if ((p1X == x) && (p1Y == y))
						return t;
					else if (Utils.pointInLineTolerance(aPos, p1X, p1Y,
							prevX, prevY, 3)) {
						result = t - 1;

						// When thinning, steps back over entries whose stored y is 0.
						if ((result - 1 > 0) && (!drawAll))
							while (internalYValue.getValue(result) == 0)
								result--;
					}
				}

				// Only positive positions become the previous point, so zero entries never start a
				// segment.
				if ((p1X > 0) && (p1Y > 0)) {
					prevX = p1X;
					prevY = p1Y;
				}

				if (result > -1)
					return result;
			}

			return result;
		} else
			return -1;
	}	
	
	public void createSubGallery(Gallery g) {
		super.createSubGallery(g);
		
		g.createSubChart(Language.getString("Marks"));
		g.createSubChart(Language.getString("Dotted"));
		g.createSubChart(Language.getString("Stairs"));
	}
	
	protected boolean doNotPaintNull() {
		return (treatnulls == TreatNullsStyle.DONOTPAINT) || (treatNans);
	}
	
	protected void draw() {
		int t = prepareFastLine();

		if (doClicked) {
			int size = getCount();
			// Sizes the record lists to the point count before the remaining points are recorded.
			internalXValue.clear(size);
			internalYValue.clear(size);
		}

		for (int f = t + 1; f <= lastVisible; f++)
			drawValue(f);

		// Ends record mode so the next draw paints normally.
		doClicked = false;
	}	
	
	protected void drawLegendShape(IGraphics3D g, int index, Rectangle rect) {
		prepareCanvas(g);
		// The legend is a horizontal line at the vertical middle of its rectangle.
		int y = (rect.y + rect.getBottom()) / 2;
		g.horizontalLine(rect.x, rect.getRight(), y);
	}
	
	protected void drawMark(int valueIndex, String st, SeriesMarksPosition pos) {
		getMarks().applyArrowLength(pos);
		super.drawMark(valueIndex, st, pos);
	}	
	
	public void drawValue(int valueIndex) {
		Point p=new Point(0,0);
		
		// Before any pass there is no canvas, so this call only prepares it, which also draws the
		// first visible point.
		if (internalG == null)
			prepareFastLine();
		else {
			p = calcPosition(valueIndex);

			if (shouldDrawPoint(valueIndex, p)) {
				if ((!drawAll)
						&& (drawAllStyle == DrawAllPointsStyle.MINMAX)) {
					if (p.x == old.x) {
						if (p.y < iMin)
							iMin = p.y;
						if (p.y > iMax)
							iMax = p.y;
						sameX = true;
					} else {
						int TX = old.x;

						if (sameX) {
							doDrawPoint(valueIndex, new Point(TX, iMax));
							doDrawPoint(valueIndex, new Point(old.x, iMin));
							doDrawPoint(valueIndex, p);
						} else
							doDrawPoint(valueIndex, new Point(p.x, getNextYMin(valueIndex)));

						sameX = false;
						iMin = p.y;
						iMax = p.y;
					}
				}
				else
					doDrawPoint(valueIndex, p);
			}

			// old advances even for points that are not drawn, so the next point is compared with
			// the last one seen.
			old = p;
		}		
	}
		
	public boolean getAutoRepaint() {
		return autoRepaint;
	}

	public String getDescription() {
		return Language.getString("GalleryFastLine");
	}	
	
	public boolean getDrawAllPoints() {
		return drawAll;
	}	
	
	public DrawAllPointsStyle getDrawAllPointsStyle() {
		return drawAllStyle;
	}	
	
	public boolean getIgnoreNulls() {
		return ignoreNulls;
	}	
	
	public boolean getInvertedStairs() {
		return invertedStairs;
	}	
	
	public double getMaxYValue() {
		// Other null styles get the range from calcMinMaxValue, asking for the minimum with true
		// and the maximum with false.
		if (getTreatNulls()==TreatNullsStyle.IGNORE)
			return super.getMaxYValue();
		else
			return calcMinMaxValue(false);
	}	
	
	public double getMinYValue() {
		if (getTreatNulls()==TreatNullsStyle.IGNORE)
			return super.getMinYValue();
		else
			return calcMinMaxValue(true);
	}	
	
	public boolean getStairs() {
		return stairs;
	}	
	
	public int getTransparency() {
		return getLinePen().getTransparency();
	}
	
	public void setAutoRepaint(boolean value)
	{
		autoRepaint = value;
	}	
	
	public void setChart(IBaseChart value) {
		super.setChart(value);
		getLinePen().setChart(value);
	}
	
	public void setColor(Color value){
		super.setColor(value);
		getLinePen().setColor(value);
	}
	
	public void setDrawAllPoints(boolean value) {
		drawAll = setBooleanProperty(drawAll, value);
	}	
	
	public void setDrawAllPointsStyle(DrawAllPointsStyle value) {
		if (drawAllStyle != value) {
			drawAllStyle = value;
			invalidate();
		}
	}
	
	public void setIgnoreNulls(boolean value) {
		ignoreNulls = setBooleanProperty(ignoreNulls, value);
	}
	
	public void setInvertedStairs(boolean value) {
		invertedStairs = setBooleanProperty(invertedStairs, value);
	}
	
	public void setStairs(boolean value) {
		stairs = setBooleanProperty(stairs, value);
	}
	
	public void setSubGallery(int index) {
		// Index 1 shows marks, 2 dots the line and 3 turns on stairs; any other index changes
		// nothing.
		switch (index) {
		case 1:
			getMarks().setVisible(true);
			break;
		case 2:
			getLinePen().setStyle(DashStyle.DOT);
			break;
		case 3:
			setStairs(true);
			break;
		}
	}
	
	public void setTransparency(int value) {
		getLinePen().setTransparency(value);
	}				
	
	private void prepareCanvas(IGraphics3D g) {
		// The series color goes on the line pen, so a color set in the pen itself is replaced on
		// every pass.
		g.setPen(linePen);
		g.getPen().setColor(getColor());
	}	
}
