/*
 * Sets up a compact chart to be embedded inside a SubChart. Its legend, footers and sub-titles are
 * hidden, its header font is small, its panel bevels are removed, and its repaints and mouse input
 * are routed through its owner.
 */
package com.talverex.teechart.tools;

import android.content.Context;

import com.talverex.teechart.BevelStyle;
import com.talverex.teechart.TChart;
import com.talverex.teechart.drawing.DashStyle;
import com.talverex.teechart.events.FrameworkMouseEvent;

public class InnerChart extends TChart {

	private SubChart iParent;

	public InnerChart() {
		this(null, null);
	}

	/**
	 * Only the top panel margin is left as TChart sets it; zooming draws a visible dashed
	 * rectangle.
	 */
	public InnerChart(SubChart parent, Context context) {
		super(context);
		iParent = parent;
		getLegend().setVisible(false);
		getHeader().getFont().setSize(7);
		getFooter().setVisible(false);

		getSubHeader().setVisible(false);
		getSubFooter().setVisible(false);

		getZoom().getPen().setVisible(true);
		getZoom().getPen().setStyle(DashStyle.DASH);

		getPanel().setMarginBottom(0);
		getPanel().setMarginLeft(0);
		getPanel().setMarginRight(0);
		getPanel().getBevel().setOuter(BevelStyle.NONE);
		getPanel().getBevel().setInner(BevelStyle.NONE);
	}
	
	@Override
	public void doInvalidate() {
		if (iParent != null
				&& iParent.getITool() != null
				&& iParent.getITool().getChart() != null
				&& iParent.getITool().getChart().getParent() != null) {
			iParent.getITool().getChart().getParent().doInvalidate();
		}
	}

	/**
	 * Hands the same event to both the click handler and the motion handler, so one call covers
	 * press, release and move events.
	 */
	public void fireMouseEvent(FrameworkMouseEvent e) {
		processMouseEvent(e);
		processMouseMotionEvent(e);
	}

	public SubChart getIParent() {
		return iParent;
	}
}
