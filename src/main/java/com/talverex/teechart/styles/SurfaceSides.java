/*
 * Groups a surface's side settings: the brush is the series' side brush, the pen belongs to this
 * object, and changing levels invalidates the series only when the value actually changes.
 */
package com.talverex.teechart.styles;

import com.talverex.teechart.drawing.ChartBrush;
import com.talverex.teechart.drawing.ChartPen;

final class SurfaceSides {
	private boolean levels=true;
	private Surface series;

	private ChartPen pen;

	public SurfaceSides(Surface s) {
		series=s;
		pen = new ChartPen(series.chart, false);
	}

	private void canvasChanged() {
		series.invalidate();	
	}

	public ChartBrush getBrush() {
		return series.getSideBrush();	
	}

	public boolean getLevels() {
		return levels;	
	}

	public ChartPen getPen() {
		return pen;	
	}

	public void setLevels(boolean value) {
		if (levels!=value) {
			levels=value;
			series.invalidate();
		}
	}
}
