package com.talverex.teechart.styles;

import com.talverex.teechart.IBaseChart;
import com.talverex.teechart.Rectangle;
import com.talverex.teechart.axis.Axis;
import com.talverex.teechart.drawing.ChartBrush;
import com.talverex.teechart.drawing.ChartPen;
import com.talverex.teechart.drawing.Color;
import com.talverex.teechart.drawing.DashCap;
import com.talverex.teechart.drawing.DashStyle;
import com.talverex.teechart.drawing.GradientDirection;
import com.talverex.teechart.drawing.Graphics3D;
import com.talverex.teechart.drawing.IGraphics3D;
import com.talverex.teechart.drawing.LineCap;
import com.talverex.teechart.drawing.Point;
import com.talverex.teechart.misc.Utils;

import java.util.Random;

/**
 * Base class for gauge series
 */
public class CustomGauge extends Series {

    /**
     * Only needed because Series is serializable; changing it breaks reading back gauges written
     * with the current value.
     */
    private static final long serialVersionUID = 1L;

    /** colors for the New Blue appearance for the gauge */
    public static Color[] BluesPalette = new Color[] { Color.fromArgb(0, 0, 254),
            Color.fromArgb(170, 206, 255), Color.fromArgb(26, 58, 104),
            Color.fromArgb(147, 172, 209), Color.fromArgb(207, 220, 233),
            Color.fromArgb(147, 172, 209), Color.fromArgb(100, 40, 40),
            Color.EMPTY, Color.EMPTY, Color.EMPTY, Color.EMPTY,
            // lines
            Color.fromArgb(30, 200, 30), Color.fromArgb(171, 139, 72),
            Color.fromArgb(253, 190, 91), Color.EMPTY,
            Color.fromArgb(255, 213, 142), Color.fromArgb(4, 85, 131),
            Color.fromArgb(9, 92, 138), Color.EMPTY,
            Color.fromArgb(22, 66, 112), Color.fromArgb(207, 220, 233),
            Color.fromArgb(207, 220, 233), Color.fromArgb(100, 100, 100),
            Color.fromArgb(100, 100, 100), Color.fromArgb(128, 128, 128),
            Color.fromArgb(192, 192, 192), Color.fromArgb(224, 224, 224) };
    /** colors for the Black appearance for the gauge */
    public static Color[] BlackPalette = new Color[] {
            Color.fromArgb(40, 40, 40), Color.fromArgb(50, 50, 50),
            Color.fromArgb(100, 100, 100), Color.fromArgb(15, 15, 15),
            Color.fromArgb(100, 100, 100), Color.fromArgb(15, 15, 15),
            Color.fromArgb(100, 40, 40), Color.EMPTY,
            Color.fromArgb(100, 100, 100), Color.fromArgb(100, 100, 100),
            Color.EMPTY,
            // lines
            Color.fromArgb(30, 200, 30), Color.fromArgb(200, 115, 60),
            Color.fromArgb(200, 115, 60), Color.fromArgb(200, 115, 60),
            Color.fromArgb(150, 50, 10), Color.fromArgb(130, 130, 130),
            Color.fromArgb(130, 130, 130), Color.EMPTY,
            Color.fromArgb(30, 30, 30), Color.fromArgb(100, 100, 100),
            Color.fromArgb(100, 100, 100), Color.fromArgb(100, 100, 100),
            Color.fromArgb(100, 100, 100) };
    /** colors for the LCD appearance for the gauge */
    public static Color[] LCDPalette = new Color[] {
            Color.fromArgb(40, 40, 40), Color.fromArgb(50, 50, 50),
            Color.fromArgb(100, 100, 100), Color.fromArgb(170, 170, 130),
            Color.fromArgb(170, 170, 130), Color.fromArgb(170, 170, 130),
            Color.fromArgb(100, 40, 40), Color.EMPTY,
            Color.fromArgb(100, 100, 100), Color.fromArgb(100, 100, 100),
            Color.EMPTY,
            // lines
            Color.fromArgb(30, 200, 30), Color.fromArgb(200, 115, 60),
            Color.fromArgb(200, 115, 60), Color.fromArgb(200, 115, 60),
            Color.fromArgb(150, 50, 10), Color.fromArgb(130, 130, 130),
            Color.fromArgb(130, 130, 130), Color.EMPTY,
            Color.fromArgb(30, 30, 30), Color.fromArgb(40, 40, 40),
            Color.fromArgb(100, 100, 100), Color.fromArgb(100, 100, 100),
            Color.fromArgb(100, 100, 100) };
    /** colors for the LED appearance for the gauge */
    public static Color[] LEDPalette = new Color[] {
            Color.fromArgb(5, 55, 125), Color.fromArgb(10, 120, 200),
            Color.fromArgb(5, 90, 160), Color.fromArgb(10, 10, 10),
            Color.fromArgb(10, 10, 10), Color.fromArgb(10, 10, 10),
            Color.fromArgb(100, 40, 40), Color.EMPTY,
            Color.fromArgb(100, 100, 100), Color.fromArgb(100, 100, 100),
            Color.EMPTY,
            // lines
            Color.fromArgb(30, 200, 30), Color.fromArgb(200, 115, 60),
            Color.fromArgb(200, 115, 60), Color.fromArgb(200, 115, 60),
            Color.fromArgb(150, 50, 10), Color.fromArgb(130, 130, 130),
            Color.fromArgb(130, 130, 130), Color.EMPTY,
            Color.fromArgb(30, 30, 30), Color.fromArgb(255, 30, 30),
            Color.fromArgb(100, 100, 100), Color.fromArgb(100, 100, 100),
            Color.fromArgb(100, 100, 100) };

    /**
     * Starts as the shared Rectangle.EMPTY instance, which customBoundsIsEmpty tests by identity.
     */
    private Rectangle customBounds = Rectangle.EMPTY;

    public CustomGauge() {
        // No chart is attached yet, and horizontal keeps its default false, unlike the chart
        // constructor.
        super(null);
    }

    @Override
    protected void addSampleValues(int numValues) {
        // A gauge holds a single value, so numValues is ignored and exactly one random value is
        // set.
        Random r = new Random();
        double max = getMaximum();
        double min = getMinimum();
        // With no upper limit the range would be infinite; 1000 stands in as the top. For minimum
        // 0 the sample falls in [0, 1000).
        if (max == Double.POSITIVE_INFINITY)
            max = 1000;
        double delta = max - getMinimum();
        setValue(min + (r.nextDouble() * delta));
    }

    /**
     * Returns the color at position index in palette, wrapping the index
     * around when it exceeds the palette length.
     * 
     * @param index
     *            the color position in the palette.
     * @param palette
     *            color palette
     * @return The color at the palette index.
     */
    public static Color getGaugePaletteColor(int index, Color[] palette) {
        // Wraps by subtraction, so the index must be zero or more. For a 24 entry palette, index
        // 25 gives entry 1.
        int localIndex = index;

        while (localIndex > palette.length - 1)
            localIndex -= palette.length;

        return palette[localIndex];
    }

    private ChartBrush faceBrush;

    private TFrame frame;

    private Color[] gaugeColorPalette;

    private GaugeSeriesPointer redLine;

    private GaugeSeriesPointer greenLine;

    private GaugeSeriesPointer hand;

    private GaugeSeriesPointer ticks;

    private GaugeSeriesPointer minorTicks;

    protected double fmaximum;

    protected double fminimum;

    protected double fredLineStartValue;

    protected double fgreenLineEndValue;

    protected double fgreenLineStartValue;

    protected double fredLineEndValue;

    private boolean horizontal;

    /**
     * iOrigRectangle is the whole gauge area; iNewRectangle is the area left inside the frame.
     * setValues recomputes both before each draw.
     */
    protected Rectangle iOrigRectangle, iNewRectangle;

    /**
     * Maximum minus minimum, e.g. 100 for a 0 to 100 gauge; recalculated in setValues.
     */
    protected double iRange;

    private int minorTickDistance;

    /** Returns the Gauge Axis object, if available */
    public Axis getAxis() {
        // This class has no axis, so draw and setAxisOnce do nothing unless a subclass returns
        // one.
        return null;
    }

    /**
     * These settings no longer match what isDefaultAxis looks for (font "Default", size 11), so
     * after dispose setAxisOnce will not restyle the axis.
     */
    private void setDefaultAxis() {
        getAxis().getAxisPen().setVisible(true);
        getAxis().getLabels().setVisible(true);
        getAxis().getLabels().getFont().setColor(Color.BLACK);
        getAxis().getTitle().getFont().setColor(Color.BLACK);
        getAxis().getTitle().setVisible(true);
        getAxis().getLabels().getFont().setName("Verdana");
        getAxis().getTitle().setCaption("");
        getAxis().getLabels().getFont().setSize(8);
        getAxis().getLabels().getFont().setBold(false);
        getAxis().getTicks().setLength(4);
        getAxis().getMinorTicks().setLength(2);
    }

    /** Calculates the new rectangle from the original rectangle. */
    protected void calcNewRectangle() {
        // A copy, not the same object, because setValues inflates iNewRectangle and iOrigRectangle
        // must keep the outer bounds for the frame and hit testing.
        iNewRectangle = Rectangle.fromLTRB(iOrigRectangle.getLeft(),
                iOrigRectangle.getTop(), iOrigRectangle.getRight(),
                iOrigRectangle.getBottom());
    }

    /**
     * Calculates an OriginalRectangle rectangle for this occurrence, if any.
     */
    protected void calcOrigRectangle() {
        // Uses isEmpty here, while customBoundsIsEmpty compares identity with Rectangle.EMPTY; a
        // distinct empty rectangle falls back to the chart rect here but counts as set there.
        if (this.customBounds.isEmpty())
            iOrigRectangle = getChart().getChartRect();
        else {
            Rectangle bounds = this.getCustomBounds();
            // Copied so the drawing rectangle is separate from the object the caller passed to
            // setCustomBounds.
            iOrigRectangle = new Rectangle(bounds.x, bounds.y, bounds.width,
                    bounds.height);
        }
    }

    /**
     * The Clicked method returns the index of the highlighted gauge.
     * 
     * @param x
     * @param y
     * @return 0 if the point is inside the gauge rectangle, -1 otherwise
     */
    @Override
    public int clicked(int x, int y) {
        // A gauge has only one point, so a hit is always index 0. The rectangle is the one from
        // the most recent setValues.
        return iOrigRectangle.contains(x, y) ? 0 : -1;
    }

    /**
     * Used to determine whether to use the default bounds or custom bounds of
     * the gauge.
     * 
     * @return boolean true if customBounds is the Rectangle.EMPTY instance.
     */
    public boolean customBoundsIsEmpty() {
        // Identity comparison: only the original Rectangle.EMPTY instance counts as empty.
        return this.customBounds == Rectangle.EMPTY;
    }

    @Override
    public void dispose() {
        if (getAxis() != null) {
            setDefaultAxis();
        }
        super.dispose();
    }

    @Override
    public void doBeforeDrawChart() {
        // Runs before each chart draw, so the palette styling is applied again whenever the axis
        // has returned to its plain defaults.
        setAxisOnce();
        super.doBeforeDrawChart();
    }

    /**
     * draws the entire gauge series.
     */
    @Override
    public void draw() {
        draw((Graphics3D) chart.getGraphics3D());
    }

    /**
     * Draws minor tick marks along the axis.
     * 
     * @param origin
     *            position of the minor tick.
     * @param centerPoint
     */

    protected void drawAxisMinorTick(IGraphics3D g, Point origin,
            Point centerPoint) {
        // top and left sit half the horizontal size to one side of origin, bottom and right to the
        // other; left and right are also moved down by the vertical size.
        Point top = new Point(origin.x
                + Utils.round(getMinorTicks().getHorizSize() / 2d), origin.y), bottom = new Point(
                origin.x
                        - Utils.round(getMinorTicks().getHorizSize() / 2d),
                origin.y), left = new Point(origin.x
                + Utils.round(getMinorTicks().getHorizSize() / 2d), origin.y
                + getMinorTicks().getVertSize()), right = new Point(origin.x
                - Utils.round(getMinorTicks().getHorizSize() / 2d), origin.y
                + getMinorTicks().getVertSize());

        getMinorTicks().draw(g, origin, top, bottom, centerPoint, left, right);
    }

    /**
     * This method draws the gauge's axis ticks.
     * 
     * @param leftCoord
     * @param rightCoord
     **/
    protected void drawAxisTick(IGraphics3D g, Point origin, Point top,
            Point bottom, Point centerPoint, Point leftCoord, Point rightCoord) {
        getTicks().draw(g, origin, top, bottom, centerPoint, leftCoord,
                rightCoord);
    }

    /** Draws the frame around the chart */
    protected void drawFrame() {
        if (getFrame().getVisible()) {
            getFrame().draw(iOrigRectangle);
        }
    }

    /**
     * Returns the custom bounds of this CustomGauge series.
     * 
     * @return Rectangle CustomBounds, Rectangle.EMPTY if not set.
     */
    public Rectangle getCustomBounds() {
        return this.customBounds;
    }

    /**
     * The gauge's background brush.
     * 
     * @return ChartBrush The brush for the inner face.
     */
    public ChartBrush getFaceBrush() {
        // Created on first use from the current palette; setGaugeColorPalette clears it so the
        // next call rebuilds it with the new colors.
        if (faceBrush == null) {
            faceBrush = new ChartBrush(chart);
            faceBrush.setVisible(true);
            faceBrush.setSolid(true);
            faceBrush.setTransparency(0);
            faceBrush.getGradient().setVisible(true);
            faceBrush.getGradient().setStartColor(
                    getGaugePaletteColor(3, getGaugeColorPalette()));
            faceBrush.getGradient().setMiddleColor(
                    getGaugePaletteColor(4, getGaugeColorPalette()));
            faceBrush.getGradient().setEndColor(
                    getGaugePaletteColor(5, getGaugeColorPalette()));
            faceBrush.getGradient().setVisible(true);
            // The gradient runs across the gauge's orientation: vertical for a horizontal gauge
            // and horizontal for a vertical one.
            if (getHorizontal())
                faceBrush.getGradient().setDirection(
                        GradientDirection.VERTICAL);
            else
                faceBrush.getGradient().setDirection(
                        GradientDirection.HORIZONTAL);

        }
        return faceBrush;
    }

    /**
     * Returns the frame of the gauge.
     * 
     * @return TFrame The frame of the gauge.
     */
    public TFrame getFrame() {
        if (frame == null) {
            // The frame is given the palette array itself; setGaugeColorPalette passes later
            // palettes on to it as well.
            frame = new TFrame(getChart(), getGaugeColorPalette(), false);
        }
        return frame;
    }

    /**
     * returns the color palette for the gauge.
     * 
     * @return Color[] gaugeColorPalette. If gaugeColorPalette is not set, sets
     *         gaugeColorPalette to the chart graphics' palette
     */
    public Color[] getGaugeColorPalette() {
        // A null or zero length palette falls back to the chart graphics palette, which is then
        // kept in the field.
        if (gaugeColorPalette == null || gaugeColorPalette.length == 0) {
            gaugeColorPalette = chart.getGraphics3D().getColorPalette();
        }
        return gaugeColorPalette;
    }

    /**
     * Returns the gauge's Green Line pointer object.
     * 
     * @return GaugeSeriesPointer The gauge Green Line pointer.
     */
    public GaugeSeriesPointer getGreenLine() {
        if (greenLine == null) {
            greenLine = new GaugeSeriesPointer(chart, this);
            greenLine.setGaugePointerStyle(GaugePointerStyles.COLORLINE);
            greenLine.setVertSize(5);
            greenLine.getBrush().setVisible(true);
            greenLine.getBrush().setColor(Color.BLACK);
            greenLine.getGradient().setVisible(true);
            greenLine.getGradient().setDirection(GradientDirection.HORIZONTAL);
            // Reads the field rather than getGaugeColorPalette, so a palette must already be in
            // place when the line is first created.
            greenLine.getGradient().setStartColor(
                    getGaugePaletteColor(11, gaugeColorPalette));
            greenLine.getGradient().setMiddleColor(
                    getGaugePaletteColor(10, gaugeColorPalette));
            greenLine.getGradient().setEndColor(
                    getGaugePaletteColor(9, gaugeColorPalette));
        }
        return greenLine;
    }

    /**
     * The value in the gauge series where the green line should end.
     * 
     * @return double The value of the fgreenLineEndValue field if less than
     *         maximum. Maximum if fgreenLineEndValue > maximum.
     */
    public double getGreenLineEndValue() {
        // Only the upper end is clamped; a value below the minimum is returned unchanged.
        return Math.min(fgreenLineEndValue, getMaximum());
    }

    /**
     * The value in the gauge series where the green Line should begin.
     * 
     * @return double The value of the fgreenLineStartValue field if less than
     *         maximum. Maximum if fgreenLineStartValue > maximum.
     */
    public double getGreenLineStartValue() {
        return Math.min(fgreenLineStartValue, getMaximum());
    }

    /**
     * The gauge pointer for the gauge.
     * 
     * @return GaugeSeriesPointer The hand pointer for the gauge.
     */
    public GaugeSeriesPointer getHand() {
        if (hand == null) {
            hand = new GaugeSeriesPointer(chart, this);
            hand.setVisible(true);
            hand.setGaugePointerStyle(GaugePointerStyles.HAND);
            hand.getBrush().setVisible(true);
            hand.getBrush().setColor(Color.BLUE);
            // Half transparent, so the face shows through the hand.
            hand.getBrush().setTransparency(50);
            hand.getPen().setColor(
                    getGaugePaletteColor(12, gaugeColorPalette));
        }
        return hand;
    }

    /**
     * Returns whether the gauge is horizontal.
     * 
     * @return boolean The orientation of the gauge.
     */
    public boolean getHorizontal() {
        return horizontal;
    }

    /**
     * The maximum value that can ever be shown in the gauge
     * 
     * @return double The maximum value for this gauge series.
     */
    public double getMaximum() {
        return fmaximum;
    }

    /**
     * The minimim value that can ever be shown in the gauge
     * 
     * @return double The minimum value for this gauge series.
     */
    public double getMinimum() {
        return fminimum;
    }

    /**
     * Returns the distance between successive minor ticks on the gauge.
     * 
     * @return int The distance between minor ticks.
     */
    public int getMinorTickDistance() {
        return minorTickDistance;
    }

    /**
     * the GaugeSeriesPointer that provides method access to modifying the
     * minor tick marks of the gauge series.
     * 
     * @return GaugeSeriesPointer The gauge minor tick marks pointer object.
     */
    public GaugeSeriesPointer getMinorTicks() {
        if (minorTicks == null) {
            minorTicks = new GaugeSeriesPointer(chart, this);
            minorTicks.setGaugePointerStyle(GaugePointerStyles.MINORTICK);
            // Only the pen draws the minor ticks; the fill is transparent.
            minorTicks.setColor(Color.TRANSPARENT);
            minorTicks.setVertSize(2);
            minorTicks.setHorizSize(2);
            minorTicks.getPen().setColor(
                    getGaugePaletteColor(23, gaugeColorPalette));
        }
        return minorTicks;
    }

    /**
     * Returns the gauge's Red Line pointer object.
     * 
     * @return GaugeSeriesPointer The gauge Red Line pointer.
     */
    public GaugeSeriesPointer getRedLine() {
        if (redLine == null) {
            redLine = new GaugeSeriesPointer(chart, this);
            redLine.setGaugePointerStyle(GaugePointerStyles.COLORLINE);
            redLine.setVertSize(5);
            redLine.getBrush().setVisible(true);
            redLine.getBrush().setColor(Color.BLACK);
            redLine.getGradient().setVisible(true);
            redLine.getGradient().setDirection(GradientDirection.HORIZONTAL);
            redLine.getGradient().setStartColor(
                    getGaugePaletteColor(8, gaugeColorPalette));
            redLine.getGradient().setMiddleColor(
                    getGaugePaletteColor(7, gaugeColorPalette));
            redLine.getGradient().setEndColor(
                    getGaugePaletteColor(6, gaugeColorPalette));
        }
        return redLine;
    }

    /**
     * The value in the gauge series where the red line should end.
     * 
     * @return double The value of the fredLineEndValue field if less than
     *         maximum. Maximum if fredLineEndValue > maximum.
     */
    public double getRedLineEndValue() {
        // Clamped to the maximum; getRedLineStartValue clamps its own value to the minimum
        // instead.
        return Math.min(fredLineEndValue, getMaximum());
    }

    /**
     * The value in the gauge series where the red line should begin.
     * 
     * @return double The value of the fredLineStartValue field if greater
     *         than minimum. Minimum if fredLineStartValue < minimum.
     */
    public double getRedLineStartValue() {
        return Math.max(fredLineStartValue, getMinimum());
    }

    /**
     * The gaugeseriesPointer object for the gauge ticks.
     * 
     * @return GaugeSeriesPointer The GaugeSeriesPointer object for ticks.
     */
    public GaugeSeriesPointer getTicks() {
        if (ticks == null) {
            ticks = new GaugeSeriesPointer(chart, this);
            ticks.setGaugePointerStyle(GaugePointerStyles.TICK);
            ticks.setColor(Color.TRANSPARENT);
            ticks.setVertSize(20);
            ticks.getPen().setColor(
                    getGaugePaletteColor(22, gaugeColorPalette));
        }
        return ticks;
    }

    /**
     * This is the value of the gauge and is extracted from the co-ordinate
     * value. This value should never exceed the maximum specified for the
     * gauge.
     * 
     * @return double The value of the gauge, as held in field position 0 of the
     *         gauge series.
     */
    public double getValue() {
        // Reading the value adds a 0 point to an empty series, so index 0 always exists for the
        // read below and for setValue.
        if (getCount() == 0)
            add(0);

        // The stored value may exceed the maximum; it is reported as the maximum. With maximum 100
        // and stored 150 this returns 100. Nothing clamps it to the minimum here.
        return Math.min(mandatory.getValue(0), getMaximum());
    }

    /**
     * Checks if the axis wasn't set before.
     */
    protected boolean isDefaultAxis() {
        // Each test runs only while all earlier ones passed, so the axis getters are never reached
        // when there is no axis.
        boolean result = (getAxis() != null);

        if (result)
            result = getAxis().getLabels().getVisible();

        if (result)
            result = getAxis().getLabels().getFont().getName().equals("Default");

        if (result)
            result = getAxis().getLabels().getFont().getSize() == 11;

        if (result)
            result = !getAxis().getLabels().getFont().getBold();

        if (result)
            result = !getAxis().getLabels().getFont().getItalic();

        // Opaque black is accepted in either form so that both spellings of the default count as
        // untouched.
        if (result)
            result = getAxis().getLabels().getFont().getColor()
                    .equals(Color.fromArgb(255, 0, 0, 0))
                    || getAxis().getLabels().getFont().getColor()
                            .equals(Color.BLACK);

        if (result)
            result = !getAxis().getLabels().getFont().getStrikeout();

        if (result)
            result = !getAxis().getLabels().getFont().getUnderline();

        if (result)
            result = getAxis().getTitle().getVisible();

        if (result)
            result = getAxis().getTitle().getFont().getName().equals("Default");

        if (result)
            result = getAxis().getTitle().getCaption().length() == 0;

        if (result)
            result = getAxis().getTitle().getFont().getSize() == 11;

        if (result)
            result = !getAxis().getTitle().getFont().getBold();

        if (result)
            result = !getAxis().getTitle().getFont().getItalic();

        if (result)
            result = getAxis().getTitle().getFont().getColor()
                    .equals(Color.fromArgb(255, 0, 0, 0))
                    || getAxis().getTitle().getFont().getColor()
                            .equals(Color.BLACK);

        if (result)
            result = !getAxis().getTitle().getFont().getStrikeout();

        if (result)
            result = !getAxis().getTitle().getFont().getUnderline();

        if (result)
            result = getAxis().getAxisPen().getColor()
                    .equals(Color.fromArgb(255, 64, 64, 64));

        if (result)
            result = getAxis().getAxisPen().getWidth() == 2;

        if (result)
            result = getAxis().getAxisPen().getVisible();

        if (result)
            result = getAxis().getAxisPen().getDashCap() == DashCap.FLAT;

        if (result)
            result = getAxis().getAxisPen().getEndCap() == LineCap.BEVEL;

        if (result)
            result = getAxis().getAxisPen().getStyle() == DashStyle.SOLID;

        if (result)
            result = getAxis().getAxisPen().getTransparency() == 0;

        return result;
    }

    /**
     * Sets the given pen and brush, if not null, on the chart graphics.
     */
    protected IGraphics3D prepareGraphics(ChartPen pen, ChartBrush brush) {
        return prepareGraphics(chart.getGraphics3D(), pen, brush);
    }

    /** Sets the axis to GaugePaletteColors. */
    protected void setAxisOnce() {
        // Styles the axis only while every setting still matches its default, so anything a user
        // has changed is left alone; once styled, the axis no longer matches and this does nothing
        // more.
        if (isDefaultAxis()) {
            getAxis().getAxisPen().setVisible(true);
            getAxis().getLabels().setVisible(true);
            // Uses the palette field directly, so the palette must already be set before the first
            // draw with a default axis.
            getAxis().getLabels()
                    .getFont()
                    .setColor(
                            getGaugePaletteColor(20,
                                    CustomGauge.this.gaugeColorPalette));
            getAxis().getTitle().setVisible(true);
            getAxis().getTitle().getFont().setSize(12);
            getAxis().getTitle()
                    .getFont()
                    .setColor(
                            getGaugePaletteColor(21,
                                    CustomGauge.this.gaugeColorPalette));
            getAxis().getLabels().getFont().setName("Arial");
            getAxis().getLabels().getFont().setSize(16);
            getAxis().getLabels().getFont().setBold(true);
        }
    }

    /**
     * Sets the customBounds property. If it the same as the local private field
     * value, this returns.
     * 
     * @param customGaugeBounds
     */
    public void setCustomBounds(Rectangle customGaugeBounds) {
        // Identity check only. Nothing is invalidated, so new bounds show up on the next repaint.
        if (this.customBounds == customGaugeBounds) {
            return;
        }
        this.customBounds = customGaugeBounds;

    }

    /**
     * Sets the background face brush for the Gauge.
     * 
     * @param faceBrush
     *            new value for the faceBrush.
     */
    public void setFaceBrush(ChartBrush faceBrush) {
        this.faceBrush = faceBrush;
    }

    /**
     * Sets the frame for the chart.
     * 
     * @param newFrame
     */
    public void setFrame(TFrame newFrame) {
        if (frame != newFrame) {
            frame = newFrame;
        }
    }

    /**
     * Sets the gauge colorpalette.
     * 
     * @param gaugePalette
     */
    public void setGaugeColorPalette(Color[] gaugePalette) {
        // The same array is kept and shared with the frame; changing its entries later affects
        // both.
        this.gaugeColorPalette = gaugePalette;
        getFrame().setGaugeColorPalette(gaugePalette);

        // sets the lines, hand, and back brush to null so they can be
        // dynamically redefined.
        redLine = null;
        greenLine = null;
        hand = null;
        faceBrush = null;

        invalidate();
    }

    /**
     * Sets the green line pointer.
     * 
     * @param newGreenLine
     */
    public void setGreenLine(GaugeSeriesPointer newGreenLine) {
        greenLine = newGreenLine;
    }

    /**
     * The value in the gauge series where the green Line should end.
     * 
     * @param newValue
     */
    public void setGreenLineEndValue(double newValue) {
        if (fgreenLineEndValue != newValue) {
            fgreenLineEndValue = newValue;
            invalidate();
        }
    }

    /**
     * The value in the gauge series where the green Line should begin.
     * 
     * @param newValue
     */
    public void setGreenLineStartValue(double newValue) {
        if (fgreenLineStartValue != newValue) {
            fgreenLineStartValue = newValue;
            invalidate();
        }
    }

    /**
     * Sets the hand pointer.
     * 
     * @param newHand
     */
    public void setHand(GaugeSeriesPointer newHand) {
        if (hand != newHand) {
            hand = newHand;
        }
    }

    /**
     * Sets the orientation of the gauge.
     * 
     * @param newHorizontal
     */
    public void setHorizontal(boolean newHorizontal) {
        // Restyling is tried again because the axis may have become available or still be at its
        // defaults.
        horizontal = setBooleanProperty(horizontal, newHorizontal);

        setAxisOnce();
    }

    /**
     * The maximum value that can ever be shown in the gauge
     * 
     * @param newMaximum
     */
    public void setMaximum(double newMaximum) {
        if (fmaximum != newMaximum) {
            fmaximum = newMaximum;
            // Lowers a stored value that is now above the new maximum. getValue already reports
            // such a value as the maximum, so the comparison in setValue can leave it stored
            // unchanged.
            setValue(Math.min(getMaximum(), getValue()));
            invalidate();
        }
    }

    /**
     * The minimim value that can ever be shown in the gauge
     * 
     * @param newMinimum
     */
    public void setMinimum(double newMinimum) {
        if (fminimum != newMinimum) {
            fminimum = newMinimum;
            // Raises the value to the new minimum when it is now below it; getValue does not clamp
            // to the minimum.
            setValue(Math.max(getMinimum(), getValue()));
            invalidate();
        }
    }

    /**
     * Sets the minor tick distance visible in the gauge.
     * 
     * @param newMinorTickDistance
     */
    public void setMinorTickDistance(int newMinorTickDistance) {
        if (minorTickDistance != newMinorTickDistance) {
            minorTickDistance = newMinorTickDistance;
            invalidate();
        }
    }

    /**
     * Sets a new GaugeSeriesPointer object for the minor gauge ticks.
     * 
     * @param newMinorTicks
     */
    public void setMinorTicks(GaugeSeriesPointer newMinorTicks) {
        if (minorTicks != newMinorTicks) {
            minorTicks = newMinorTicks;
        }
    }

    /**
     * Sets the red line pointer.
     * 
     * @param newRedLine
     */
    public void setRedLine(GaugeSeriesPointer newRedLine) {
        if (redLine != newRedLine) {
            redLine = newRedLine;
        }
    }

    /**
     * The value in the gauge series where the red line should end.
     * 
     * @param newVal
     */
    public void setRedLineEndValue(double newVal) {
        if (fredLineEndValue != newVal) {
            fredLineEndValue = newVal;
            invalidate();
        }
    }

    /**
     * The value in the gauge series where the red line should begin.
     * 
     * @param newVal
     */
    public void setRedLineStartValue(double newVal) {
        if (fredLineStartValue != newVal) {
            fredLineStartValue = newVal;
            invalidate();
        }
    }

    /**
     * Sets the ticks pointer.
     * 
     * @param newTicks
     */
    public void setTicks(GaugeSeriesPointer newTicks) {
        if (ticks != newTicks) {
            ticks = newTicks;
        }
    }

    /**
     * Sets the value for the gauge.
     * 
     * @param newValue
     */
    public void setValue(double newValue) {
        // Compared with the clamped value from getValue, which also adds the point when the series
        // is empty, so index 0 exists for the write below.
        if (getValue() != newValue) {
            mandatory.setValue(0, newValue);
            invalidate();
        }
    }

    /**
     * Calculates additional coordinate values which will be used to evaluate
     * the arcs, matchsticks, etc., based on the original enclosing rectangle.
     */
    protected void setValues() {
        calcOrigRectangle();
        calcNewRectangle();
        // Computed after both rectangles so subclasses see a consistent state at drawing time.
        iRange = getMaximum() - getMinimum();

        if (getFrame().getVisible()) {
            // Shrinks the inner rectangle by the frame width so the face and axis are drawn inside
            // the frame, not over it.
            iNewRectangle.inflate(-getFrame().calcWidth(iNewRectangle),
                    -getFrame().calcWidth(iNewRectangle));
        }
    }

    public void draw(IGraphics3D g) {
        // With no axis nothing is drawn, not even the frame or face.
        if (getAxis() != null) {
            // Must run first: the rectangles and range used by every later step come from here.
            setValues();
            // Order matters: the frame first, then the face over its inside, then the axis, and
            // the hand last so it lies on top.
            drawFrame(g);
            drawFace((Graphics3D) prepareGraphics(g, null, getFaceBrush()));
            drawAxis((Graphics3D) prepareGraphics(g, getAxis().getAxisPen(),
                    null));
            drawHand((Graphics3D) prepareGraphics(g, null, null));
        }
    }
    
    /**
     * A null pen or brush leaves the one already set on g in place; g itself is returned so calls
     * can be nested.
     */
    protected IGraphics3D prepareGraphics(IGraphics3D g, ChartPen pen, ChartBrush brush) {
        if(pen != null)
            g.setPen(pen);
        
        if(brush != null)
            g.setBrush(brush);
        
        return g;
    }
    
    /**
     * Constructor
     */
    public CustomGauge(IBaseChart c) {
        super(c);
        horizontal = true;
    }

    protected void drawFrame(IGraphics3D g) {

        if(getFrame().getVisible())
            getFrame().draw(g, this.iOrigRectangle);        
    }

    protected void drawAxis(IGraphics3D g) {
    }
    protected void drawColorLines(IGraphics3D g) {}
    protected void drawFace(IGraphics3D g) {    }
    protected void drawHand(IGraphics3D g) {    }

}
