/*
 * Paints alternating filled bands between the grid positions of one axis, using two brushes in
 * turn. chartEvent calls drawGrids for one drawing part only. drawGrids reads the tick pixel
 * positions the axis has already computed and works in three phases: the stretch between one axis
 * end and the outermost tick, one band for each pair of adjacent ticks, and then the stretch from
 * the other outermost tick to the opposite end. Each of the three phases chooses its band edges
 * according to whether the axis is horizontal, inverted or has its grid centred. drawBand paints
 * one band with whichever brush tmpBand holds at that moment.
 */
package com.talverex.teechart.tools;

import com.talverex.teechart.IBaseChart;
import com.talverex.teechart.Rectangle;
import com.talverex.teechart.drawing.ChartBrush;
import com.talverex.teechart.drawing.Color;
import com.talverex.teechart.drawing.Graphics3D;
import com.talverex.teechart.drawing.HatchStyle;
import com.talverex.teechart.events.ChartDrawEvent;
import com.talverex.teechart.languages.Language;

public class GridBand extends ToolAxis {

	private static final long serialVersionUID = 1L;
	private ChartBrush band1;
	private ChartBrush band2;
	/**
	 * Brush used by the next drawBand call; drawGrids swaps it between band1 and band2 after
	 * bands, so neighbouring bands alternate.
	 */
	private ChartBrush tmpBand;

	public GridBand() {
		this(null);
	}

	public GridBand(IBaseChart chart) {
		super(chart);

		getBand1().setColor(Color.BLACK);
		getBand2().setColor(Color.BLACK);
	}

	/**
	 * For a horizontal axis the band is a vertical strip spanning the chart rectangle's full
	 * height; for a vertical axis it is a horizontal strip spanning the full width, with its top
	 * raised one pixel and its right edge pulled in one. It is drawn with the aspect's 3D depth.
	 */
	private void drawBand(int iniPos, int endPos) {
		Rectangle r;
		Rectangle rect = chart.getChartRect();
		Graphics3D g = (Graphics3D) chart.getGraphics3D();

		g.setBrush(tmpBand);
		// The pen is hidden while the band is filled and its previous visibility is put back
		// afterwards.
		boolean bpen = g.getPen().getVisible();
		g.getPen().setVisible(false);
		
		if (iAxis.getHorizontal()) {
			r = Rectangle.fromLTRB(iniPos, rect.getTop(), endPos, rect
					.getBottom());
		} else {
			r = Rectangle.fromLTRB(rect.getLeft(), iniPos - 1, rect.getRight()
					- 1, endPos);
		}

		chart.getGraphics3D().rectangle(r, chart.getAspect().getWidth3D());

		g.getPen().setVisible(bpen);
	}

	private void drawGrids() {

		if (!getActive())
			return;

		// With no ticks, nothing is drawn.
		int tmpCount = iAxis.axisDraw.getNumTicks();
		if (tmpCount <= 0)
			return;

		int dd = 0;
		tmpBand = getBand1();

		// dd is half the gap between the last two ticks and is used for every tick when the grid
		// is centred. Ticks at 100 and 140 give dd 20, so a centred band runs from 80 to 120. With
		// a single tick dd stays 0.
		if (tmpCount > 1)
			dd = (iAxis.axisDraw.ticks[tmpCount - 1] - iAxis.axisDraw.ticks[tmpCount - 2]) / 2;

		// First phase: fills between an axis end and the outermost tick, using iEndPos for
		// horizontal axes and iStartPos+1 for vertical ones. The fill is skipped when the tick
		// lies beyond that end.
		if (iAxis.getHorizontal()) {
			if (iAxis.getInverted()) {
				if (iAxis.getGridCentered()) {
					if ((iAxis.axisDraw.ticks[tmpCount - 1] + dd) < iAxis.iEndPos) {
						drawBand(iAxis.axisDraw.ticks[tmpCount - 1] - dd,
								iAxis.axisDraw.ticks[tmpCount - 1] + dd);
						tmpBand = (tmpBand == getBand1()) ? getBand2()
								: getBand1();
						drawBand((iAxis.axisDraw.ticks[tmpCount - 1] + dd),
								iAxis.iEndPos - 1);
					} else {
						drawBand(iAxis.axisDraw.ticks[tmpCount - 1] - dd,
								iAxis.iEndPos - 1);
						tmpBand = (tmpBand == getBand1()) ? getBand2()
								: getBand1();
					}
				} else if ((iAxis.axisDraw.ticks[tmpCount - 1]) < iAxis.iEndPos) {
					drawBand(iAxis.iEndPos - 1, iAxis.axisDraw.ticks[tmpCount - 1]);
					// Assigned directly rather than toggled: the phase painted one band with
					// band1, so the next band uses band2.
					tmpBand = getBand2();
				}
			} else {
				if (iAxis.getGridCentered()) {
					if ((iAxis.axisDraw.ticks[0] - dd) > iAxis.iEndPos) {
						tmpBand = (tmpBand == getBand1()) ? getBand2()
								: getBand1();
						drawBand((iAxis.axisDraw.ticks[0] + dd),
								iAxis.iEndPos - 1);
						tmpBand = (tmpBand == getBand1()) ? getBand2()
								: getBand1();
					} else {
						drawBand(iAxis.axisDraw.ticks[0] + dd,
								iAxis.axisDraw.ticks[0] - dd);
						tmpBand = (tmpBand == getBand1()) ? getBand2()
								: getBand1();
						drawBand((iAxis.axisDraw.ticks[0] - dd),
								iAxis.iEndPos - 1);
					}
				} else {
					if ((iAxis.axisDraw.ticks[0]) < iAxis.iEndPos) {
						drawBand(iAxis.iEndPos - 1, iAxis.axisDraw.ticks[0]);
						tmpBand = getBand2();
					}
				}
			}
		} else {
			if (iAxis.getInverted()) {
				if (iAxis.getGridCentered()) {

					if ((iAxis.axisDraw.ticks[tmpCount - 1] + dd) > (iAxis.iStartPos + 1)) {
						drawBand(
								iAxis.iStartPos + 1,
								(iAxis.axisDraw.ticks[tmpCount - 1])
										+ dd);
						tmpBand = (tmpBand == getBand1()) ? getBand2()
								: getBand1();
						drawBand((iAxis.axisDraw.ticks[tmpCount - 1]) + dd,
								iAxis.axisDraw.ticks[tmpCount - 1] - dd);
						tmpBand = (tmpBand == getBand1()) ? getBand2()
								: getBand1();
					} else {
						drawBand(
								(iAxis.iStartPos + 1),
								(iAxis.axisDraw.ticks[tmpCount - 1])
										- dd);
						tmpBand = (tmpBand == getBand1()) ? getBand2()
								: getBand1();

					}
				} else {
					if ((iAxis.axisDraw.ticks[tmpCount - 1]) > iAxis.iStartPos) {
						drawBand((iAxis.iStartPos + 1),
								iAxis.axisDraw.ticks[tmpCount - 1]);
						tmpBand = getBand2();
					}
				}
			} else {
				if (iAxis.getGridCentered()) {
					if ((iAxis.axisDraw.ticks[0] - dd) > (iAxis.iStartPos + 1)) {
						drawBand((iAxis.iStartPos + 1),
								(iAxis.axisDraw.ticks[0]) - dd);

						tmpBand = getBand2();
						drawBand((iAxis.axisDraw.ticks[0]) - dd,
								iAxis.axisDraw.ticks[0] + dd);
						tmpBand = (tmpBand == getBand1()) ? getBand2()
								: getBand1();

					} else {
						drawBand((iAxis.iStartPos + 1),
								(iAxis.axisDraw.ticks[0]) + dd);
						tmpBand = (tmpBand == getBand1()) ? getBand2()
								: getBand1();
					}
				} else {
					if ((iAxis.axisDraw.ticks[0]) > iAxis.iStartPos) {
						drawBand((iAxis.iStartPos + 1),
								iAxis.axisDraw.ticks[0]);
						tmpBand = getBand2();
					}
				}
			}
		}

		// Middle phase: one band for each pair of adjacent ticks, toggling the brush each time.
		// Inverted axes walk the ticks from the top index down. The centred loops begin one pair
		// later than the plain ones, so with 4 ticks the plain loop draws 3 bands and the centred
		// loop draws 2.
		if (iAxis.getInverted()) {
			if (iAxis.getGridCentered()) {
				for (int t = tmpCount - 1; t > 1; t--) {
					// A centred band whose shifted edge passes iEndPos is cut off there.
					if ((iAxis.axisDraw.ticks[t - 1] - dd) < iAxis.iEndPos) {
						drawBand(iAxis.axisDraw.ticks[t - 1] - dd,
								iAxis.axisDraw.ticks[t] - dd);
					} else {
						drawBand((iAxis.axisDraw.ticks[t] - dd),
								(iAxis.iEndPos - 1));
					}
					tmpBand = (tmpBand == getBand1()) ? getBand2()
							: getBand1();
				}
			} else {
				for (int t = tmpCount - 1; t > 0; t--) {
					drawBand((iAxis.axisDraw.ticks[t - 1]),
							iAxis.axisDraw.ticks[t]);
					tmpBand = (tmpBand == getBand1()) ? getBand2()
							: getBand1();
				}
			}
		} else {
			if (iAxis.getGridCentered()) {
				for (int t = 2; t < tmpCount; t++) {
					// When the shifted edge lies at or before iStartPos, the band starts at
					// iStartPos+1 instead.
					if ((iAxis.axisDraw.ticks[t - 1] - dd) > iAxis.iStartPos) {
						drawBand((iAxis.axisDraw.ticks[t - 1]) - dd,
								iAxis.axisDraw.ticks[t] - dd);
					} else {
						drawBand((iAxis.iStartPos + 1),
								(iAxis.axisDraw.ticks[t]) - dd);
					}
					tmpBand = (tmpBand == getBand1()) ? getBand2()
							: getBand1();
				}
			} else {
				for (int t = 1; t < tmpCount; t++) {
					drawBand((iAxis.axisDraw.ticks[t - 1]),
							iAxis.axisDraw.ticks[t]);
					tmpBand = (tmpBand == getBand1()) ? getBand2()
							: getBand1();
				}
			}
		}

		// Last phase: fills the remaining stretch from the other outermost tick to the opposite
		// axis end, again chosen by orientation, inversion and centring.
		if (iAxis.getHorizontal()) {

			if (iAxis.getInverted()) {
				if (iAxis.getGridCentered()) {
					if ((iAxis.axisDraw.ticks[0] - dd) < (iAxis.iStartPos))
						drawBand(iAxis.iStartPos, iAxis.axisDraw.ticks[0] + dd);
					else {
						drawBand(iAxis.axisDraw.ticks[0] - dd,
								iAxis.axisDraw.ticks[0] + dd);
						tmpBand = (tmpBand == getBand1()) ? getBand2()
								: getBand1();
						drawBand(iAxis.iStartPos, iAxis.axisDraw.ticks[0] - dd);
					}
				} else if ((iAxis.axisDraw.ticks[0]) > (iAxis.iStartPos)) {
					drawBand(iAxis.axisDraw.ticks[0], iAxis.iStartPos);
				}
			} else {

				if (iAxis.getGridCentered()) {
					if ((iAxis.axisDraw.ticks[tmpCount - 1] + dd) > iAxis.iStartPos) {
						drawBand(
								(iAxis.axisDraw.ticks[tmpCount - 1])
										+ dd,
								(iAxis.axisDraw.ticks[tmpCount - 1]) - dd);

						tmpBand = (tmpBand == getBand1()) ? getBand2()
								: getBand1();
						drawBand((iAxis.axisDraw.ticks[tmpCount - 1] + dd),
								iAxis.iStartPos + 1);
						tmpBand = (tmpBand == getBand1()) ? getBand2()
								: getBand1();
					} else {
						drawBand((iAxis.iStartPos + 1),
								(iAxis.axisDraw.ticks[tmpCount - 1]) - dd);
						tmpBand = (tmpBand == getBand1()) ? getBand2()
								: getBand1();
					}
				} else if ((iAxis.axisDraw.ticks[tmpCount - 1]) > iAxis.iStartPos) {
					drawBand(iAxis.axisDraw.ticks[tmpCount - 1], iAxis.iStartPos);
				}
			}
		} else {

			if (iAxis.getInverted()) {
				if (iAxis.getGridCentered()) {
					if ((iAxis.axisDraw.ticks[0] - dd) < (iAxis.iEndPos - 1)) {
						drawBand(iAxis.axisDraw.ticks[0] - dd,
								iAxis.iEndPos - 1);
					}
				} else if ((iAxis.axisDraw.ticks[0]) < iAxis.iEndPos) {
					drawBand(iAxis.axisDraw.ticks[0], iAxis.iEndPos);
				}
			} else {
				if (iAxis.getGridCentered()) {
					if ((iAxis.axisDraw.ticks[tmpCount - 1] - dd) < (iAxis.iEndPos - 1)) {
						drawBand((iAxis.axisDraw.ticks[tmpCount - 1])
								- dd, iAxis.iEndPos - 1);
					}

					// Only when the tick plus dd still lies inside the axis is a second band, with
					// the other brush, added up to iEndPos-1.
					if (((iAxis.axisDraw.ticks[tmpCount - 1]) + dd) < (iAxis.iEndPos - 1)) {
						tmpBand = (tmpBand == getBand1()) ? getBand2()
								: getBand1();
						drawBand((iAxis.axisDraw.ticks[tmpCount - 1])
								+ dd, iAxis.iEndPos - 1);
					}
				} else if ((iAxis.axisDraw.ticks[tmpCount - 1]) < iAxis.iEndPos) {
					drawBand(iAxis.axisDraw.ticks[tmpCount - 1], iAxis.iEndPos);
				}
			}
		}
	}

	@Override
	public void chartEvent(ChartDrawEvent e) {
		super.chartEvent(e);

		// Bands are painted only for this event id, and only when both a chart and an axis are
		// attached.
		if (e.getID() == 54874549) {
			int part = e.getDrawPart();
			// Bands are drawn only for draw part 3.
			if (part == 3)
				if ((chart != null) && (getAxis() != null))
					drawGrids();
		}
	}

	/**
	 * Created on first use; the constructor's setColor call is that first use. On every access, a
	 * brush reporting solid is switched to a backward diagonal hatch and the chart is invalidated,
	 * including accesses made by drawGrids.
	 */
	public ChartBrush getBand1() {
		if (band1 == null)
			band1 = new ChartBrush(chart);

		if (band1.getSolid())
			band1.setStyle(HatchStyle.BACKWARDDIAGONAL);

		if (chart != null)
			chart.invalidate();

		return band1;
	}

	/**
	 * Same lazy creation, hatch switch and invalidation as getBand1, for the second brush.
	 */
	public ChartBrush getBand2() {
		if (band2 == null)
			band2 = new ChartBrush(chart);

		if (band2.getSolid())
			band2.setStyle(HatchStyle.BACKWARDDIAGONAL);

		if (chart != null)
			chart.invalidate();

		return band2;
	}

	@Override
	public String getDescription() {
		return Language.getString("GridBandTool");
	}

	@Override
	public String getSummary() {
		return Language.getString("GridBandSummary");
	}
}
