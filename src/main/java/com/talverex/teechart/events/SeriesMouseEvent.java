package com.talverex.teechart.events;

import com.talverex.teechart.drawing.Point;
import com.talverex.teechart.styles.ISeries;

/**
 * Event to notify when a series of the TChart has been clicked, or is being
 * moved over, or when the mouse is not over a point of the Series anymore.
 */
public class SeriesMouseEvent
{
	/**
	 * Event ID generated when a series has been clicked with a mouse click.
	 *
	 * @see #SERIES_ENTERED
	 * @see #SERIES_EXITED
	 */
	public static final int SERIES_CLICKED = 982383862;
	/**
	 * Event ID generated when the mouse is on series.
	 *
	 * @see #SERIES_CLICKED
	 * @see #SERIES_EXITED
	 */
	public static final int SERIES_ENTERED = SERIES_CLICKED + 1;
	/**
	 * Event ID generated when the mouse has exited from a series.
	 *
	 * @see #SERIES_CLICKED
	 * @see #SERIES_ENTERED
	 */
	public static final int SERIES_EXITED = SERIES_ENTERED + 1;
	/**
	 * The range starts at SERIES_CLICKED, so the three IDs run in order: clicked, entered, exited.
	 */
	public static final int SERIES_FIRST = SERIES_CLICKED;
	/**
	 * SERIES_LAST is one past SERIES_EXITED, so it is not itself one of the event IDs listed
	 * above.
	 */
	public static final int SERIES_LAST = SERIES_EXITED + 1;

	private int id;
	Point p;

	ISeries series;
	/**
	 * Stays -1 only if a caller passes -1.
	 */
	int valueIndex = -1;
	/**
	 * Null unless the event was built from a FrameworkMouseEvent, so getMouseEvent can return
	 * null.
	 */
	FrameworkMouseEvent mouseEvent = null;

	public SeriesMouseEvent(ISeries series, int id, int valueIndex, Point point)
	{
		this.series = series;
		this.id = id;
		this.valueIndex = valueIndex;
		this.p = point;
		mouseEvent = null;
	}

	public SeriesMouseEvent(ISeries series, int id, int valueIndex, FrameworkMouseEvent event)
	{
		// The point is taken from the mouse event's x and y, so event must not be null.
		this(series, id, valueIndex, new Point(event.getX(), event.getY()));
		mouseEvent = event;
	}

	/**
	 * Returns the identification number of this event.
	 *
	 * @return an integer identification number.
	 * @see #SERIES_ENTERED
	 * @see #SERIES_EXITED
	 * @see #SERIES_CLICKED
	 */
	public int getID()
	{
		return this.id;
	}

	public FrameworkMouseEvent getMouseEvent()
	{
		return this.mouseEvent;
	}

	/**
	 * Returns the point where the event occurred.
	 *
	 * @return a Point object containing mouse coordinates.
	 */
	public Point getPoint()
	{
		return p;
	}

	/**
	 * Returns the index of the Series value.
	 *
	 * @return the Series value index.
	 */
	public int getValueIndex()
	{
		return this.valueIndex;
	}

	/**
	 * Returns the reference to the Series object.
	 *
	 * @return a Series object.
	 */
	public ISeries getSeries()
	{
		return this.series;
	}
}
