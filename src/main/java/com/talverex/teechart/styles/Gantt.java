/*
 * Draws horizontal task bars. Each point's X value is its start date, endValues holds its end
 * date, Y is its row, and nextTask holds the index of a following task or -1. Every add overload
 * ends in the five-argument add, which stages the end value and a -1 link before the base add.
 * drawValue draws each bar as a rectangle pointer spanning start to end. When the connecting pen
 * is visible, it also draws an elbow line from the bar's end to the linked task's start.
 */
package com.talverex.teechart.styles;

import android.graphics.Point;

import com.talverex.teechart.DateTime;
import com.talverex.teechart.IBaseChart;
import com.talverex.teechart.drawing.ChartPen;
import com.talverex.teechart.drawing.Color;
import com.talverex.teechart.drawing.IGraphics3D;
import com.talverex.teechart.languages.Language;
import com.talverex.teechart.misc.Utils;

public class Gantt extends Points {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Number of sample labels cycled through, and the base number of sample tasks.
	 */
	private static final int NUMGANTTSAMPLES = 10;

	private ValueList endValues;
	/**
	 * Index of the task each bar links to; -1 or an out-of-range index means no connector.
	 */
	private ValueList nextTask;

	public Gantt() {
		this(null);
	}

	public Gantt(IBaseChart aChart) {
		super(aChart);

		setHorizontal();

		calcVisiblePoints = false;
		vxValues.name = Language.getString("ValuesGanttStart");
		vxValues.setDateTime(true);
		vxValues.setOrder(ValueListOrder.NONE);
		bColorEach = true;

		getLinePen().setColor(Color.BLACK);

		endValues = new ValueList(this, Language.getString("ValuesGanttEnd"));
		endValues.setDateTime(true);
		nextTask = new ValueList(this, Language.getString("ValuesGanttNextTask"));

		point.setStyle(PointerStyle.RECTANGLE);
	}

	public int add(DateTime startDate, DateTime endDate, double y,
			String label) {
		return add(startDate, endDate, y, label, Color.EMPTY);
	}

	public int add(DateTime startDate, DateTime endDate, double y,
			String label, Color color) {
		return add(startDate.toDouble(), endDate.toDouble(), y, label, color);
	}

	public int add(DateTime startDate, DateTime endDate, double y, Color color) {
		return add(startDate, endDate, y, "", color);
	}

	/**
	 * Maps 0 to 8 to the nine sample labels; 9, which t % 10 can produce, falls back to the first
	 * label.
	 */
	private static String ganttSampleStr(int i) {
		switch (i) {
			case 0:
				return Language.getString("GanttSample1");
			case 1:
				return Language.getString("GanttSample2");
			case 2:
				return Language.getString("GanttSample3");
			case 3:
				return Language.getString("GanttSample4");
			case 4:
				return Language.getString("GanttSample5");
			case 5:
				return Language.getString("GanttSample6");
			case 6:
				return Language.getString("GanttSample7");
			case 7:
				return Language.getString("GanttSample8");
			case 8:
				return Language.getString("GanttSample9");
			default:
				return Language.getString("GanttSample1");
		}
	}

	public int add(double startValue, double endValue, double y, Color color) {
		return add(startValue, endValue, y, "", color);
	}

	public int add(double startValue, double endValue, double y) {
		return add(startValue, endValue, y, "", Color.EMPTY);
	}

	public int add(double startValue, double endValue, double y, String label) {
		return add(startValue, endValue, y, label, Color.EMPTY);
	}

	/**
	 * The end value and a -1 link are staged in tempValue before the base add, so a new task
	 * starts with no connector.
	 */
	public int add(double startValue, double endValue, double y, String label,
			Color color) {
		int result;

		endValues.tempValue = endValue;
		nextTask.tempValue = -1;
		result = add(startValue, y, label, color);

		return result;
	}

	protected void addSampleValues(int numValues) {
		SeriesRandom seriesRnd = randomBounds(numValues);

		// the upper bound is re-drawn on every iteration
		for (int t = 0; t <= Math.min(numValues, Utils
				.round(seriesRnd.Random() * 20) + NUMGANTTSAMPLES); t++) {
			// Each sample task starts 3 units after the previous one plus up to 5 random units,
			// lasts 9 to 25 units, and takes row t % 10.
			double todayValue = DateTime.getToday().toDouble() + t * 3;
			double startValue = todayValue + seriesRnd.Random() * 5;
			double endValue = startValue + 9 + seriesRnd.Random() * 16;

			int siz = t % NUMGANTTSAMPLES;
			int tt = add(startValue, endValue, siz, ganttSampleStr(siz));

			// Links the first earlier task that has no successor and ends before this one starts;
			// for example, if task 0 ends at 20 and task 2 starts at 22, task 0's next becomes 2.
			for (int ttt = 0; ttt < tt; ttt++)
				if (nextTask.value[ttt] == -1
						&& startValue > endValues.value[ttt]) {
					nextTask.value[ttt] = tt;
					break;
				}
		}
	}

	public boolean clickedPointer(int valueIndex, int x, int y, int xPos,
			int yPos) {
		// x is the bar's start pixel; a hit needs xPos between the start and end pixels and yPos
		// within the pointer's vertical size of the row.
		return (xPos >= x && xPos <= calcXPosValue(getEndValues().value[valueIndex])
				&& (Math.abs(y - yPos) < getPointer().getVertSize()));
	}

	protected void drawMark(int valueIndex, String s,
			SeriesMarksPosition pos) {
		// Moves the mark right by half the distance from the arrow origin to the bar's end, and
		// down by half the mark height.
		pos.leftTop.x += (calcXPosValue(endValues.value[valueIndex])
				- (pos.arrowFrom.x)) / 2;
		pos.leftTop.y += pos.height / 2;

		super.drawMark(valueIndex, s, pos);
	}

	public void drawValue(int valueIndex) {
		if (point.getVisible()) {
			Color c = getValueColor(valueIndex);

			point.prepareCanvas(chart.getGraphics3D(), c);

			int ps = calcXPos(valueIndex);
			int valueXPos = calcXPosValue(endValues.value[valueIndex]);

			// Half the bar's pixel length; the pointer is centred at ps + pw with horizontal size
			// pw, so start 100 and end 180 give pw 40 and centre 140.
			int pw = (valueXPos - ps) / 2;
			int py = calcYPos(valueIndex);

			PointerStyle pSt = onGetPointerStyle(valueIndex, point.getStyle());

			IGraphics3D g = chart.getGraphics3D();

			point.draw(g, chart.getAspect().getView3D(), ps + pw, py, pw,
					point.getVertSize(), c, pSt);

			if (getConnectingPen().getVisible()) {
				// With the bar's end at 200 and the next task's start at 300, x0 is 250: the line
				// runs along this row to 250, then to the next row, then to 300.
				int st = Utils.round(nextTask.value[valueIndex]);

				if (st >= 0 && st < getCount()) {
					g.setPen(getConnectingPen());
					g.getBrush().setVisible(false);

					int xp1 = calcXPos(st);
					int x0 = valueXPos + (xp1 - valueXPos) / 2;
					int yp1 = calcYPos(st);

					g.line(valueXPos, py, x0, py, getMiddleZ());
					g.lineTo(x0, yp1, getMiddleZ());
					g.lineTo(xp1, yp1, getMiddleZ());
				}
			}
		}

	}

	public ChartPen getConnectingPen() {
		return linePen;
	}
	public String getDescription() {
		return Language.getString("GalleryGantt");
	}

	public ValueList getEndValues() {
		return endValues;
	}

	public double getMaxXValue() {
		// Includes end dates so the axis reaches the end of the last bar.
		return Math.max(super.getMaxXValue(), endValues.getMaximum());
	}

	public ValueList getNextTasks() {
		return nextTask;
	}

	public ValueList getStartValues() {
		return vxValues;
	}

	public boolean isValidSourceOf(Series value) {
		// Only another Gantt series can be a data source.
		return value instanceof Gantt;
	}

	public void prepareForGallery(boolean isEnabled) {
		super.prepareForGallery(isEnabled);
		// Gallery previews colour each bar and draw thinner bars.
		setColorEach(isEnabled);
		point.setVertSize(3);
	}
}
