/*
 * Lets the user move or resize the bars of a Gantt series with the pointer. mouseEvent passes
 * events on only while the attached series is a Gantt. A mouse-down goes to mouseDown, which
 * records the bar hit, the part hit and the axis value under the pointer. Moves go to mouseMove,
 * which shifts that bar's start and end values, or, with no bar held, only chooses the cursor. A
 * mouse-up releases the bar. The fields bar, barPart and xOriginal carry this state from one call
 * to the next.
 */
package com.talverex.teechart.tools;

import com.talverex.teechart.Cursor;
import com.talverex.teechart.IBaseChart;
import com.talverex.teechart.events.ChangeEvent;
import com.talverex.teechart.events.DragListener;
import com.talverex.teechart.events.FrameworkMouseEvent;
import com.talverex.teechart.events.SizeListener;
import com.talverex.teechart.languages.Language;
import com.talverex.teechart.styles.Gantt;
import com.talverex.teechart.styles.Series;

public class GanttTool extends ToolSeries { 

	private static final long serialVersionUID = 1L;

	private boolean allowDrag = true;
	private boolean allowResize = true;
	/**
	 * Index of the bar being dragged or resized, or -1 when none is held; mouseDown sets it and a
	 * mouse-up clears it.
	 */
	private int bar = -1;
	private Cursor cursorDrag = Cursor.HAND;
	private Cursor cursorResize = Cursor.SIZEWE;
	/**
	 * Horizontal tolerance in pixels: a press closer than this to a bar's start or end edge counts
	 * as grabbing that edge.
	 */
	private int minPixels = 5;

	/**
	 * Snapshot returned by getDragItem; its fields are copied when it is built, so later moves do
	 * not change it.
	 */
	public final class DragGanttBar {

		int bar;
		int part;

		DragGanttBar(int bar, int part) {
			this.bar = bar;
			this.part = part;
		}

		public int getBar() {
			return bar;
		}

		public int getBarPart() {
			return part;
		}
	}

	public static final int HANDLE_ALL = 0;
	public static final int HANDLE_START = 1;
	public static final int HANDLE_END = 2;

	private int barPart;
	/**
	 * Axis value under the pointer at mouse-down, then at each later move, so every move applies
	 * only the change since the previous event.
	 */
	private double xOriginal;

	public void addDragListener(DragListener listener) {
		listenerList.add(DragListener.class, listener);
	}

	public void addSizeListener(SizeListener listener) {
		listenerList.add(SizeListener.class, listener);
	}

	public GanttTool() {
		this(null);
	}

	public boolean getAllowDrag() {
		return allowDrag;
	}

	public boolean getAllowResize() {
		return allowResize;
	}

	public Cursor getCursorDrag() {
		return cursorDrag;
	}

	public Cursor getCursorResize() {
		return cursorResize;
	}

	@Override
	public String getDescription() {
		return Language.getString("GanttTool");
	}

	/**
	 * Builds a new snapshot on each call; when no bar is held, bar is -1 and barPart still holds
	 * the part from the last grab.
	 */
	public DragGanttBar getDragItem() {
		return new DragGanttBar(bar, barPart);
	}

	public Gantt getGantt() {
		Series iSeries = this.iSeries;
		return (iSeries != null && iSeries instanceof Gantt) ? (Gantt) iSeries
				: null;
	}

	public int getMinPixels() {
		return minPixels;
	}

	@Override
	public String getSummary() {
		return Language.getString("GanttToolSummary");
	}

	public GanttTool(IBaseChart chart) {
		super(chart);
	}

	/**
	 * Edge handles are tested before the bar body, so an edge hit wins; clicked is consulted only
	 * when no edge matched and dragging is allowed. The cursor passed in is returned unchanged.
	 */
	private Cursor mouseDown(FrameworkMouseEvent e, Cursor cursor) {
		bar = -1;
		xOriginal = chart.getAxes().getBottom().calcPosPoint(e.getX());
		if (allowResize) {
			// Search in each gantt bar
			int per2 = getGantt().getPointer().getVertSize() / 2;

			for (int t = 0; t < getGantt().getCount(); t++) {

				int x = getGantt().getVertAxis().calcPosValue(
						getGantt().getYValues().value[t]);

				if ((e.getY() >= (x - per2)) && (e.getY() <= (x + per2))) {

					x = getGantt().getHorizAxis().calcPosValue(
							getGantt().getStartValues().value[t]);
					int xx = getGantt().getHorizAxis().calcPosValue(
							getGantt().getEndValues().value[t]);

					// The start edge is tested first. With the start at pixel 200 and minPixels 5,
					// x from 196 through 204 grabs the start, so on a bar only a few pixels wide
					// the start edge wins.
					if (Math.abs(e.getX() - x) < minPixels) {
						bar = t;
						barPart = HANDLE_START;
						break;
					} else if (Math.abs(e.getX() - xx) < minPixels) {
						bar = t;
						barPart = HANDLE_END;
						break;
					}
				}
			}
		}

		if ((bar == -1) && (allowDrag)) {
			bar = getGantt().clicked(e.getPoint());
			if (bar != -1)
				barPart = HANDLE_ALL;
		}

		return cursor;
	}

	private Cursor mouseMove(FrameworkMouseEvent e, Cursor cursor) {

		// No bar is held, so this only picks the resize or drag cursor for a pointer hovering over
		// an edge or a bar, and flags the chart's mouse handling as cancelled when it does.
		if (bar == -1) {
			if (allowResize) {
				int per2 = getGantt().getPointer().getVertSize() / 2;
				for (int t = 0; t < getGantt().getCount(); t++) {
					int x = getGantt().getVertAxis().calcPosValue(
							getGantt().getYValues().value[t]);
					if ((e.getY() >= (x - per2)) && (e.getY() <= (x + per2))) {
						x = getGantt().getHorizAxis().calcPosValue(
								getGantt().getStartValues().value[t]);
						if (Math.abs(e.getX() - x) < minPixels) {
							cursor = cursorResize;
							chart.setCancelMouse(true);
							break;
						}
						int xx = getGantt().getHorizAxis().calcPosValue(
								getGantt().getEndValues().value[t]);
						if (Math.abs(xx - e.getX()) < minPixels) {
							cursor = cursorResize;
							chart.setCancelMouse(true);
							break;
						}
					}
				}
			}

			if ((allowDrag) && (bar == -1)
					&& (getGantt().clicked(e.getPoint()) != -1)) {
				cursor = cursorDrag;
				chart.setCancelMouse(true);
			}
		} else {
			// Example: xOriginal 10 and now 12.5 give a change of 2.5, which HANDLE_ALL adds to
			// both start and end, keeping the bar's length.
			double now = getGantt().getHorizAxis().calcPosPoint(e.getX());
			double change = now - xOriginal;

			switch (barPart) {
			case HANDLE_ALL:
				getGantt().getStartValues().value[bar] += change;
				getGantt().getEndValues().value[bar] += change;
				fireDragging(new ChangeEvent(this));
				break;

			case HANDLE_START:
				getGantt().getStartValues().value[bar] += change;
				// Clamping keeps start no greater than end: start 10, end 12 and a change of +3
				// give 13, which becomes 12 and leaves a bar of zero length.
				if (getGantt().getStartValues().value[bar] > getGantt()
						.getEndValues().value[bar])
					getGantt().getStartValues().value[bar] = getGantt()
							.getEndValues().value[bar];

				fireResized(new ChangeEvent(this));
				break;

			case HANDLE_END:
				getGantt().getEndValues().value[bar] += change;
				// Mirror of the start clamp: end is never left below start.
				if (getGantt().getEndValues().value[bar] < getGantt()
						.getStartValues().value[bar])
					getGantt().getEndValues().value[bar] = getGantt()
							.getStartValues().value[bar];
				fireResized(new ChangeEvent(this));
				break;
			}

			// Taken again from the pointer rather than by adding change, so the next move measures
			// from where this move ended.
			xOriginal = getGantt().getHorizAxis().calcPosPoint(e.getX());
			getGantt().invalidate();
		}

		return cursor;
	}

	@Override
	public Cursor mouseEvent(FrameworkMouseEvent e, Cursor cursor) {

		// With no Gantt attached, every event passes through and the cursor is returned unchanged.
		if (getGantt() != null) {

			// mouse up
			if (e.getID() == 4) {

				bar = -1;
				return cursor;
			}

			// mouse move or drag
			if ((e.getID() == 5)
					|| (e.getID() == 29)) {

				return mouseMove(e, cursor);
			}

			// mouse down
			if (e.getID() == 3) {

				return mouseDown(e, cursor);
			}
		}

		return cursor;

	}

	public void removeDragListener(DragListener listener) {
		listenerList.remove(DragListener.class, listener);
	}

	public void removeSizeListener(SizeListener listener) {
		listenerList.remove(SizeListener.class, listener);
	}

	public void setAllowDrag(boolean value) {
		allowDrag = value;
	}

	public void setAllowResize(boolean value) {
		allowResize = value;
	}

	public void setCursorDrag(Cursor value) {
		cursorDrag = value;
	}

	public void setCursorResize(Cursor value) {
		cursorResize = value;
	}

	public void setMinPixels(int value) {
		minPixels = value;
	}
}
