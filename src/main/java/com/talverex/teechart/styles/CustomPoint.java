/*
 * Positions, draws and hit-tests point markers for a series, and implements stacking. calcXPos,
 * calcYPos and getOriginPos go through calcStackedPos whenever the stack mode is neither NONE nor
 * OVERLAP. calcStackedPos adds up the values at the same index from earlier active series of the
 * same origin class. The stack mode is shared: setStacked copies it to every CustomPoint in the
 * chart, and the min/max overrides widen the axis range or fix it to 0..100 for STACK100. The
 * pointer is created lazily by getPointer, and an optional resolver can change its style for each
 * point.
 */
package com.talverex.teechart.styles;

import android.graphics.Point;

import com.talverex.teechart.IBaseChart;
import com.talverex.teechart.Rectangle;
import com.talverex.teechart.drawing.Color;
import com.talverex.teechart.drawing.IGraphics3D;
import com.talverex.teechart.events.SeriesMouseListener;

public class CustomPoint extends BaseLine {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Created on demand by getPointer; drawPointer uses it directly, so it must exist before
	 * drawing.
	 */
	protected SeriesPointer point;

	/**
	 * Transient, so it is not serialized and stays null after deserialization until set again.
	 */
	private transient PointerStyleResolver styleResolver;	
	
	/**
	 * Pixel end of the axis that holds the stacked values: the vertical axis when Y is mandatory,
	 * else the horizontal one.
	 */
	private int axisPosition() {
		if (getYMandatory())
			return getVertAxis().iEndPos;
		return getHorizAxis().iEndPos;
	}

	/**
	 * STACK adds the earlier series' origin and clamps the result to the axis end. Other stacked
	 * modes plot value plus origin as a percent of the total over all series: with 20 below, this
	 * 30 and 50 above, ptAll is 100 and the point plots at 50. A zero total maps to the axis end.
	 */
	private int calcStackedPos(int pointIndex, double pValue) {
		double ptOrigin = pointOrigin(pointIndex, false);
		double value = pValue + ptOrigin;
		
		if (iStacked == CustomStack.STACK)
			return Math.min(axisPosition(), calcPosValue(value)); 		
		else {
			double ptAll = pointOrigin(pointIndex, true);
			return (ptAll != 0) ? calcPosValue((value * 100) / ptAll) : axisPosition();
		}
	}
	
	// Returns the origin of this point on the mandatory axis (from other series)
	private double pointOrigin(int valueIndex, boolean all) {
		double result = 0;
		double yy = mandatory.getValue(valueIndex);

		// With all false the loop stops at this series, so only series before it count; with all
		// true every series is summed, giving the percent total.
		for (int f = 0; f < chart.getSeriesCount(); f++) {
			Series s = chart.getSeries(f);
			if (!all && (s == this))
				break;
			if (s.getActive() && sameClassOrigin(s) && (s.getCount() > valueIndex)) {
				double ys = s.getOriginValue(valueIndex);
				// Only values with the same sign as this point's value are added, so positive and
				// negative stacks grow apart; zero values never change the sum.
				if (yy < 0 ? ys < 0 : ys > 0)
					result += ys;
			}
		}
		return result;
	}
	
	protected CustomStack iStacked = CustomStack.NONE;
	/**
	 * Gives every CustomPoint in the chart, this one included, the same stack mode; does nothing
	 * without a chart.
	 */
	private void setOtherStacked() {
		if (chart != null)
			for (int t = 0; t < chart.getSeriesCount(); t++) {
				Series s1 = chart.getSeries(t);
				if (s1 instanceof CustomPoint)
					((CustomPoint) s1).iStacked = this.iStacked;
			}
	}	
	
	public void addSeriesMouseListener(SeriesMouseListener l) {
		this.listenerList.add(SeriesMouseListener.class, l);
	}	
	
	public void assign(Series source) {
		// The pointer settings are copied only when the source has a pointer, creating this
		// series' pointer if needed; the base class copies the rest afterwards.
		if (source instanceof CustomPoint) {
			CustomPoint p = (CustomPoint) source;
			if (p.point != null)
				getPointer().assign(p.point);
			iStacked = p.iStacked;
		}
		super.assign(source);
	}
	
	@Override
	public void calcHorizMargins(Margins margins) {
		super.calcHorizMargins(margins);
		getPointer().calcHorizMargins(margins);
	}
	
	@Override
	public void calcVerticalMargins(Margins margins) {
		super.calcVerticalMargins(margins);
		getPointer().calcVerticalMargins(margins);
	}	
	
	public int calcXPos(int index) {
		// Only series whose X values are mandatory stack along X; the others use the base
		// position.
		if ((getYMandatory()) || (iStacked == CustomStack.NONE) || (iStacked == CustomStack.OVERLAP)) 
			return super.calcXPos(index);
		else 
			return calcStackedPos(index, vxValues.value[index]);
	}	
	
	public int calcYPos(int index) {
		if ((getYMandatory()) && (iStacked != CustomStack.NONE) && (iStacked != CustomStack.OVERLAP))
			return calcStackedPos(index, vyValues.value[index]);
		else 
			return super.calcYPos(index);
	}	
		
	public void calcZOrder() {
		// Stacked series all take the chart's highest z order, so they share one depth.
		if (iStacked == CustomStack.NONE)
			super.calcZOrder();
		else
			iZOrder = chart.getMaxZOrder();
	}	
	
	public int clicked(int x, int y) {
		
		if (chart!=null) {
			// Maps the click into 2D at the series' start depth so it can be compared with the
			// computed point positions.
			Point aPos=chart.getGraphics3D().calculate2DPosition(x, y, getStartZ());
			x=aPos.x;
			y=aPos.y;
		}
		
		int result=super.clicked(x, y);
		
		if ((result==-1) && (firstVisible>-1) && (lastVisible>-1)) {
			// Scans from the last visible point to the first, so where markers overlap, the one
			// drawn last (on top) wins.
			for (int t=lastVisible; t>=firstVisible; t--) 
				if (clickedPointer(t, calcXPos(t), calcYPos(t), x, y))
					return t;
		};
		
		return result;		
	}	
	
	public boolean clickedPointer(int index, int x, int y, int xRef, int yRef) {
		// A hit needs the distance on each axis to be strictly under the pointer's horizontal and
		// vertical size; without a pointer nothing is hit.
		return (point != null) && (Math.abs(x - xRef) < point.getHorizSize()) && (Math.abs(y - yRef) < point.getVertSize());		
	}	
	
	public CustomPoint(){
		this(null);
	}	
	
	public CustomPoint(IBaseChart aChart) {
		super(aChart);
	}	
	
	@Override
	protected void drawLegendShape(IGraphics3D g, int index, Rectangle r) {
		if (getPointer().getVisible()) {
			// Index -1 is the series-wide legend entry and uses the series color.
			Color c = (index==-1) ? getColor() : getValueColor(index);
			point.drawLegendShape(g, c, r, false);					
		}
		else super.drawLegendShape(g, index, r);
	}	
	
	protected void drawMark(int valueIndex, String st, SeriesMarksPosition pos) {
		getMarks().zPosition = getStartZ();
		
		// The arrow length is applied to the mark position only for Y-mandatory series.
		SeriesMarksPosition aPos=(getYMandatory()) ? getMarks().applyArrowLength(pos) : pos;
		super.drawMark(valueIndex, st, aPos);
	}	
	
	public void drawPointer(int x, int y, Color pointerColor, int valueIndex) {
		
		point.prepareCanvas(chart.getGraphics3D(), pointerColor);
		
		Color col=pointerColor;
		// A pointer color other than the series color overrides the per-point color passed in.
		if (point.getColor()!=this.getColor())
			col=point.getColor();

		PointerStyle aStyle=onGetPointerStyle(valueIndex, point.getStyle());
		point.draw(x, y, col, aStyle);
	}
	
	public void drawValue(int valueIndex) {
		// Null points are skipped unless nulls are treated as IGNORE.
		if ((!isNull(valueIndex)) || (getTreatNulls()==TreatNullsStyle.IGNORE))
			drawPointer(calcXPos(valueIndex), calcYPos(valueIndex), 
					getValueColor(valueIndex), valueIndex);
	}	
	
	public double getMaxXValue() {
		if (yMandatory) return super.getMaxXValue();
		else
		{
			// With STACK100 the stacked axis range is fixed at 0 to 100 (see getMinXValue).
			if (iStacked == CustomStack.STACK100) return 100;
			else
			{
				double result=super.getMaxXValue();

				// STACK widens the maximum to the highest stacked top, which is the value plus the
				// origin from earlier series.
				if (iStacked == CustomStack.STACK)
					for (int t = 0; t < getCount(); t++) {
						double tt = pointOrigin(t, false);
						tt += getXValues().value[t];
						result=Math.max(result, tt);
					}

				return result;
			}
		}
	}	
	
	public double getMaxYValue() {
		if (getYMandatory())
		{
			if (iStacked == CustomStack.STACK100) 
				return 100;
			else
			{
				double result=super.getMaxYValue();
				
				if (iStacked == CustomStack.STACK)
					for (int t = 0; t < getCount(); t++)
						result=Math.max(result, vyValues.value[t] + pointOrigin(t, false));

				return result;
			}
		}
		else return super.getMaxYValue();
	}	
	
	public double getMinXValue() {
		if ((getYMandatory()) || (iStacked != CustomStack.STACK100))
			return super.getMinXValue();
		else return 0;
	}	
	
	public double getMinYValue() {
		if ((!getYMandatory()) || (iStacked != CustomStack.STACK100))
			return super.getMinYValue();
		else return 0;
	}
	
	protected int getOriginPos(int valueIndex) {
		// Unstacked, the origin is an axis end chosen by inversion; stacked, it is the top of the
		// series below, found by stacking a zero value.
		if ((iStacked == CustomStack.NONE) || (iStacked == CustomStack.OVERLAP)) {
			if (yMandatory) 
				return getVertAxis().getInverted() ? 
						getVertAxis().iStartPos : getVertAxis().iEndPos;
			else
				return getHorizAxis().getInverted() ? 
						getHorizAxis().iEndPos : getHorizAxis().iStartPos;
		}
		else return calcStackedPos(valueIndex, 0);
	}	
	
	public SeriesPointer getPointer() {
		if (point == null) 		point = new SeriesPointer(chart, this); 			
		return point;
	}	
	
	public CustomStack getStacked() {
		return iStacked;
	}	
	
	protected PointerStyle onGetPointerStyle(int valueIndex, PointerStyle style) {
		if (styleResolver != null)
			return styleResolver.getStyle(this, valueIndex, style);
		else return style;
	}	
	
	public void removePointerStyleResolver() {
		styleResolver = null;
	}	
	
	public void removeSeriesMouseListener(SeriesMouseListener l) {
		this.listenerList.remove(SeriesMouseListener.class, l);
	}	
	
	/**
	 * Hook for subclasses; by default only series of the same class stack together.
	 */
	protected boolean sameClassOrigin(Series s) {
		return sameClass(s);
	}	
	
	public void setChart(IBaseChart value) {
		super.setChart(value);
		// Moves an existing pointer to the series' chart.
		if (point != null) 	point.setChart(chart);
	}	
	
	public void setPointerStyleResolver(PointerStyleResolver resolver) {
		styleResolver = resolver;
	}	
	
	public void setStacked(CustomStack value) {
		// A new mode re-stacks all CustomPoint series and repaints; setting the same value does
		// nothing.
		if (iStacked != value) {
			iStacked = value;
			setOtherStacked();
			invalidate();
		}
	}			
}
