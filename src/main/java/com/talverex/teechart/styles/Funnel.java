/*
 * Draws a sales funnel. Quote values are kept in descending order and set the funnel's outline.
 * Each segment is filled up to the ratio of its opportunity value to its quote, and is coloured by
 * how that ratio compares with a limit. reCalc takes the largest quote, the smallest quote and a
 * slope from the sorted quotes; defineFunnelRegion uses them to build each segment's trapezoid and
 * fill polygon in the shared boundingPoints and iPolyPoints buffers, which drawValue, clicked and
 * draw read right after. reCalc must run after values change and before drawing, and the legend
 * shows three colour bands rather than points.
 */
package com.talverex.teechart.styles;

import com.talverex.teechart.IBaseChart;
import com.talverex.teechart.drawing.ChartBrush;
import com.talverex.teechart.drawing.ChartPen;
import com.talverex.teechart.drawing.Color;
import com.talverex.teechart.drawing.Graphics3D;
import com.talverex.teechart.drawing.IGraphics3D;
import com.talverex.teechart.drawing.Point;
import com.talverex.teechart.languages.Language;
import com.talverex.teechart.legend.LegendTextStyle;

import java.util.Random;

public class Funnel extends Series {
	private static final long serialVersionUID = 1L;
				
	/**
	 * Colour used when the opportunity meets or exceeds the quote, that is, a ratio of at least 1.
	 */
	private Color aboveColor = Color.GREEN;
	
	private boolean autoUpdate = true;
	private Color belowColor = Color.RED;
	/**
	 * Percent shortfall allowed before a segment counts as below; a ratio of 0.8 is a 20 percent
	 * shortfall.
	 */
	private double differenceLimit = 30;
	private ChartPen linesPen;			
	private ChartPen pen;				
	/**
	 * When true, add and addSegment skip re-sorting the quotes after each insert.
	 */
	private boolean quotesSorted; 
	private Color withinColor = Color.YELLOW;
		
	/**
	 * Ratio of opportunity to quote for the segment last passed to defineFunnelRegion.
	 */
	private transient double iDiff; 
	/**
	 * Largest quote, smallest quote and per-segment slope, set by reCalc and read by every
	 * geometry method.
	 */
	private transient double iMax; 
	private transient double iMin; 
	/**
	 * How many leading entries of iPolyPoints form the current fill polygon: 3, 4 or 5.
	 */
	private transient int iPolyCount; 
	private transient double iSlope; 
	private transient boolean iSorted;
	
	/**
	 * Scratch buffers overwritten by each defineFunnelRegion call; they are transient, so
	 * readResolve rebuilds them.
	 */
	private transient Point iPolyPoints[] = new Point[5]; 
	private transient Point boundingPoints[] = new Point[4];
	
	private ValueList opportunityValues = new ValueList(this, Language
			.getString("OpportunityValues"));
	
	public Funnel() {
		this(null);
	}
	
	public Funnel(IBaseChart aChart) {
		super(aChart);
		
		opportunityValues.setOrder(ValueListOrder.NONE);		
		
		vxValues.setOrder(ValueListOrder.NONE);
		
		setPercentFormat(Language.getString("FunnelPercent"));
		// Descending order makes the first quote the largest, which reCalc relies on for iMax.
		getQuoteValues().setOrder(ValueListOrder.DESCENDING);
		getYValues().name=Language.getString("QuoteValues");
		
		useSeriesColor=false;
	}

	/**
	 * Fills boundingPoints with the trapezoid of segment index. Its top edge falls from iMax -
	 * iSlope*index and its bottom edge rises from iSlope*index. The method then clips that
	 * trapezoid at the opportunity level into iPolyPoints and returns the band colour. Example:
	 * quotes 100, 60, 20 give iSlope 80*0.5/3 ≈ 13.33. Segment 1 then spans top 86.67 to 73.33 and
	 * bottom 13.33 to 26.67, and a ratio of 0.5 puts the level at 13.33 + (100 - 26.67)*0.5 = 50.
	 */
	private Color defineFunnelRegion(int index) {
		// A zero quote gives a ratio of zero instead of dividing by zero.
		if(getQuoteValues().getValue(index)==0)
				iDiff=0;
			else
				iDiff = opportunityValues.getValue(index) / getQuoteValues().getValue(index);
		
		for(int k=0;k<boundingPoints.length;k++)
		{
			if(boundingPoints[k]==null)
				boundingPoints[k]=new Point();
		}		
		
		for(int k=0;k<iPolyPoints.length;k++)
		{
			if(iPolyPoints[k]==null)
				iPolyPoints[k]=new Point();
		}
		
		boundingPoints[0].x = calcXPosValue(index - 0.5);
		boundingPoints[0].y = calcYPosValue(iMax - iSlope * index);
		boundingPoints[1].x = calcXPosValue(index + 0.5);
		boundingPoints[1].y = calcYPosValue(iMax - iSlope * (index + 1));
		boundingPoints[2].x = boundingPoints[1].x;
		boundingPoints[2].y = calcYPosValue(iSlope * (index + 1));
		boundingPoints[3].x = boundingPoints[0].x;
		boundingPoints[3].y = calcYPosValue(iSlope * index);
		
		// Pixel y of the fill level: the left bottom edge plus iDiff times the segment's left-side
		// height, so a ratio of 1 reaches the top-left corner.
		int oppSize = calcYPosValue(iSlope * index + (iMax - iSlope * 2 * index) * iDiff);

		// A level at or beyond the top-left corner's pixel y fills the whole trapezoid.
		if (oppSize <= boundingPoints[0].y) {
			iPolyCount = 4;
			iPolyPoints[0] = boundingPoints[0];
			iPolyPoints[1] = boundingPoints[1];
			iPolyPoints[2] = boundingPoints[2];
			iPolyPoints[3] = boundingPoints[3];
		} else {
			// The level crosses the sloping top edge, giving a five-point shape cut at oppSize;
			// the cut's right end comes from solving the top edge for that level.
			if (oppSize > boundingPoints[0].y
					&& oppSize <= boundingPoints[1].y) {
				iPolyCount = 5;

				iPolyPoints[0].x = boundingPoints[0].x;
				iPolyPoints[0].y = oppSize;
				
				int temp = calcXPosValue(index + (iMax - 2 * iSlope * index)
						* (1 - iDiff) / iSlope - 0.5);
				
				// A new point keeps the cut from overwriting boundingPoints[1], which an earlier
				// call may have placed in this slot.
				iPolyPoints[1]=new Point();
				
				iPolyPoints[1].x = temp;
				iPolyPoints[1].y = oppSize;
				iPolyPoints[2] = boundingPoints[1];
				iPolyPoints[3] = boundingPoints[2];
				iPolyPoints[4] = boundingPoints[3];
			} else { 
				// The level lies past the bottom-right corner, so only a triangle at the
				// bottom-left is filled, cut where the level meets the rising bottom edge.
				if (oppSize > boundingPoints[2].y) {
					iPolyCount = 3;
					for(int k=0;k<2;k++) {
						if(iPolyPoints[k]==null)
							iPolyPoints[k]=new Point();
					}
					iPolyPoints[0].x = boundingPoints[0].x;
					iPolyPoints[0].y = oppSize;
					int temp = calcXPosValue(index
							+ (iMax - 2 * index * iSlope) * iDiff / iSlope
							- 0.5);
					iPolyPoints[1].x = temp;
					iPolyPoints[1].y = oppSize;
					iPolyPoints[2] = boundingPoints[3];
				} else {
					// The level lies between the two right corners, so the cut runs across the
					// full width.
					iPolyCount = 4;
					iPolyPoints[0].x = boundingPoints[0].x;
					iPolyPoints[0].y = oppSize;
					iPolyPoints[1].x = boundingPoints[1].x;
					iPolyPoints[1].y = oppSize;
					iPolyPoints[2] = boundingPoints[2];
					iPolyPoints[3] = boundingPoints[3];
				}
			}
		}

		// With a limit of 30: a ratio of 1.1 gives above, 0.6 (a 40 percent shortfall) gives
		// below, and 0.8 (20 percent) gives within.
		if (iDiff >= 1)
			return aboveColor;
		else if ((1 - iDiff) * 100 > differenceLimit)
			return belowColor;

		return withinColor;
	}

	/**
	 * The opportunity must be placed in tempValue before the base add call. Unless quotesSorted is
	 * set, the quotes are then re-sorted descending and the X values refilled, so indices follow
	 * quote order rather than insertion order.
	 */
	public int add(double quoteValue, double opportunityValue,
			String aLabel, Color aColor, boolean quotesAreSorted) {
		int result;
		
		opportunityValues.tempValue = opportunityValue;
		result = add(quoteValue, aLabel, aColor);
		
		if (!quotesSorted) {
			getYValues().sort();
			getXValues().fillSequence();
			iSorted = true;
		}

		return result;
	}

	/**
	 * Quotes rise as n*2.3*(t+1) and each opportunity is r*(t+2), with r between 0.3n and 2.3n, so
	 * ratios fall between about 0.13 and 2; reCalc then sets the geometry.
	 */
	protected void addSampleValues(int numSampleValues) {
Random rnd=new Random();
		
		for (int t = 0; t < numSampleValues; t++) {
			double d=(t+1);
			
			double r=numSampleValues*(2.3-2.0 * rnd.nextDouble());
			add(numSampleValues*2.3*(t+1), r*(t+2), Language
					.getString("FunnelSegment")
					+ Double.toString(d), Color.EMPTY, true);
		}

		reCalc();
	}

	public int addSegment(double quoteValue, double opportunityValue,
			String aLabel, Color aColor) {		
		int result;
		
		opportunityValues.tempValue = opportunityValue;
		result = add(quoteValue, aLabel, aColor);
		
		if (!quotesSorted) {
			getYValues().sort();
			getXValues().fillSequence();
			iSorted = true;
		}
		return result;
	}
	
	/**
	 * If the base hit test finds nothing, the fill polygon of each visible segment is rebuilt and
	 * tested in order. Only the filled part counts, the first match wins, and -1 means no hit.
	 */
	public int clicked(int x, int y)
	{
		int result;

		result = super.clicked(x, y);
		
		if (result == -1) {
			if (firstVisible > -1 && lastVisible > -1) {
				for (int t = firstVisible; t <= lastVisible; t++) {
					defineFunnelRegion(t);

					if (Graphics3D.pointInPolygon(new Point(x, y), Graphics3D.sliceArray(iPolyPoints, iPolyCount))) {
						result = t;
						break;
					}
				}
			}
		}
		return result;
	}
	
	public void doBeforeDrawChart()
	{
		super.doBeforeDrawChart();
		
		// The vertical axis is hidden whenever this series is visible.
		if (getVisible()) {
			if(getVertAxis()!=null)
				getVertAxis().setVisible(false);
		}
	}
	
	/**
	 * Outlines the whole funnel as one unfilled polygon. The left edge runs from 0 to iMax and the
	 * right edge from (iMax-iMin)/2 to (iMax+iMin)/2, a height of iMin.
	 */
	protected void draw() {
		super.draw();

		IGraphics3D g = chart.getGraphics3D();
		
		g.setPen(getPen());

		g.getBrush().setVisible(false);

		boundingPoints[0].x = calcXPosValue(-0.5);
		boundingPoints[0].y = calcYPosValue(iMax);
		boundingPoints[1].x = calcXPosValue(getCount() - 0.5);
		boundingPoints[1].y = calcYPosValue((iMax + iMin) * 0.5);
		boundingPoints[2].x = boundingPoints[1].x;
		boundingPoints[2].y = calcYPosValue((iMax - iMin) * 0.5);
		boundingPoints[3].x = boundingPoints[0].x;
		boundingPoints[3].y = calcYPosValue(0);
		g.polygon(getStartZ(), boundingPoints);

		if (linesPen != null && linesPen.getVisible()) {
			g.setPen(linesPen);

			// Dividers sit at each boundary x = t + 0.5 between visible segments, running from the
			// top edge to the bottom edge; the last visible segment gets none after it.
			for (int t = firstVisible; t < lastVisible; t++)
				g.verticalLine(calcXPosValue(t + 0.5), calcYPosValue(iMax
						- iSlope * (t + 1)), calcYPosValue(iSlope * (t + 1)),getStartZ());
		}
	}

	protected void drawMark(int valueIndex, String s,
			SeriesMarksPosition pos) {
		// The top and bottom edges always sum to iMax at any x, so iMax * 0.5 is the funnel's
		// centre line; the mark is centred there at the segment's x.
		pos.leftTop.x = calcXPosValue(valueIndex)
				- pos.width / 2;
		pos.leftTop.y = calcYPosValue(iMax * 0.5)
				- pos.height / 2;

		super.drawMark(valueIndex, s, pos);
	}

	public void drawValue(int valueIndex) {
		IGraphics3D g = chart.getGraphics3D();
		g.setBrush(getBrush());
		// defineFunnelRegion both fills iPolyPoints and returns the band colour, so it must run
		// before the polygon is sliced below.
		g.getBrush().setColor(defineFunnelRegion(valueIndex));
		g.getBrush().setVisible(true);
		Point polygon[] = iPolyPoints;
		if (chart.getAspect().getView3D()) {
			Point[] pp = Graphics3D.sliceArray(polygon, iPolyCount);

			g.polygon(getStartZ(), pp);
		} else {
			Point[] pp = Graphics3D.sliceArray(polygon, iPolyCount);
			g.polygon(pp);
		}
	}
	
	public Color getAboveColor() {
		return aboveColor;
	}
	
	public boolean getAutoUpdate() {
		return autoUpdate;
	}

	public Color getBelowColor() {
		return belowColor;
	}
	
	public ChartBrush getBrush() {
		return bBrush;
	}

	/**
	 * One legend entry per colour band, in the order above, within, below, matching
	 * legendItemColor.
	 */
	public int getCountLegendItems() {
		return 3;
	}
	
	public String getDescription() {
		return Language.getString("FunnelSeries");
	}
	
	public double getDifferenceLimit() {
		return differenceLimit;
	}
	
	public String getLegendString(int legendIndex, LegendTextStyle legendStyle	) {
		switch (legendIndex) {
		case 0:
			return Language.getString("FunnelExceed");
		case 1:
			return percentDecimal.format(getDifferenceLimit())
					+ Language.getString("FunnelWithin");
		default:
			return percentDecimal.format(getDifferenceLimit())
					+ Language.getString("FunnelBelow");
		}
	}

	/**
	 * Segments are one unit wide and centred on x = 0 to count - 1, so the x range runs from -0.5
	 * to count - 0.5.
	 */
	public double getMinXValue() {
		return -0.5;
	}
	
	public double getMinYValue() {
		return 0;
	}
	
	public ChartPen getLinesPen() {
		if (linesPen == null)
			linesPen = new ChartPen(chart, Color.BLACK);

		return linesPen;
	}
	
	/**
	 * The opportunity as a percent of the quote; for example, 45 of 60 gives 75.
	 */
	public String getMarkText(int valueIndex) {
		return percentDecimal
				.format(opportunityValues.getValue(valueIndex)
						* 100
						/ getQuoteValues().getValue(valueIndex));
	}
	
	public double getMaxXValue() {
		return getCount() - 0.5;
	}
	
	public ValueList getOpportunityValues() {
		return opportunityValues;
	}
	
	public ChartPen getPen() {
		if (pen == null)
			pen = new ChartPen(chart, Color.BLACK);

		return pen;
	}
	
	public ValueList getQuoteValues() {
		return mandatory;
	}

	public boolean getQuotesSorted() {
		return quotesSorted;
	}
	
	public Color getWithinColor() {
		return withinColor;
	}
	
	public Color legendItemColor(int valueIndex) {
		switch (valueIndex) {
		case 0:
			return aboveColor;
		case 1:
			return withinColor;
		default:
			return belowColor;
		}
	}

	/**
	 * Sorts once if needed, then takes iMax from the first quote and iMin from the last. The slope
	 * spreads half their difference over the count, so the funnel's right end has height iMin.
	 * With no points, the previous values stay.
	 */
	public void reCalc() {

		if (!iSorted) {
			getQuoteValues().sort();
			vxValues.fillSequence();
			iSorted = true;
		}

		if (getCount() > 0) {
			iMax = getQuoteValues().getFirst();
			iMin = getQuoteValues().getLast();
			iSlope = (iMax - iMin) * 0.5 / getCount();
		}
	}
	
	/**
	 * Field initializers do not run on deserialization, so the transient arrays would be null
	 * without this.
	 */
	protected Object readResolve() {
		iPolyPoints = new Point[5];
		boundingPoints = new Point[4];
		return super.readResolve();
	}

	public void setAboveColor(Color value) {
		aboveColor = setColorProperty(aboveColor, value);
	}
	
	public void setAutoUpdate(boolean value) {
		autoUpdate = value;

		if (autoUpdate)
			reCalc();
	}

	public void setBelowColor(Color value) {
		belowColor = setColorProperty(belowColor, value);		
	}
	
	/**
	 * Pens created lazily follow the series to its new chart.
	 */
	public void setChart(IBaseChart aChart)
	{
		super.setChart(aChart);
		
		if (linesPen != null)
			linesPen.setChart(chart);
		
		if (pen != null)
			pen.setChart(chart);
	}
		
	public void setDifferenceLimit(double value) {
		differenceLimit = value;

		if (autoUpdate)
			reCalc();

		// Called whether or not autoUpdate recomputed the geometry.
		invalidate();
	}	

	public void setOpportunityValues(ValueList value) {
		opportunityValues = value;
	}

	public void setQuotesSorted(boolean value) {
		quotesSorted = value;
		// Also marks the quotes as sorted, so reCalc will not sort them.
		iSorted = value;
	}
	
	public void setWithinColor(Color value) {
		withinColor = setColorProperty(withinColor,value);		
	}

}
