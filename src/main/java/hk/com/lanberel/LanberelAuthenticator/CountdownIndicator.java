/*
 * Draws a filled wedge whose angle is phase × 360° and an outline circle around it, in the same
 * blue. setPhase clamps the phase to 0–1 and asks for a redraw, and onDraw reads the stored phase
 * each time it paints.
 */
package hk.com.lanberel.LanberelAuthenticator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pie that shrinks as the current code's time runs out; phase 1 is full, 0 is empty.
 */
public class CountdownIndicator extends View {

    /**
     * The fill and the border use the same colour, so only the wedge's size changes as time runs
     * out.
     */
    private final Paint remainingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * Always within 0–1 after setPhase.
     */
    private double phase;

    public CountdownIndicator(Context context) {
        this(context, null);
    }

    public CountdownIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        remainingPaint.setColor(Color.rgb(0x33, 0x99, 0xcc));
        remainingPaint.setStyle(Paint.Style.FILL);
        borderPaint.setColor(Color.rgb(0x33, 0x99, 0xcc));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
    }

    public void setPhase(double phase) {
        // Out-of-range values are clamped, not rejected: 1.3 becomes 1 and -0.2 becomes 0.
        if (phase < 0 || phase > 1) {
            phase = Math.max(0, Math.min(1, phase));
        }
        this.phase = phase;
        // invalidate schedules onDraw, so the new phase shows on the next frame.
        invalidate();
    }

    public double getPhase() {
        return phase;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insets the bounds by the stroke width, so the 2-pixel outline is not cut off at the
        // view's edges.
        float inset = borderPaint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        float sweep = (float) (phase * 360);
        // Canvas angles run clockwise from 3 o'clock, so 270 is 12 o'clock. The wedge ends at 12
        // o'clock: phase 0.25 gives sweep 90 starting at 180, the top-left quarter. With useCenter
        // true it draws a pie slice, not an arc.
        canvas.drawArc(bounds, 270 - sweep, sweep, true, remainingPaint);
        canvas.drawOval(bounds, borderPaint);
    }
}
