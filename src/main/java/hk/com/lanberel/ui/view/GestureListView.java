/*
 * ListView that takes over touch streams that become mostly horizontal drags, and leaves taps and
 * vertical scrolling to normal ListView handling. onInterceptTouchEvent keeps the last point and
 * the summed movement in its fields across events, and resets them on each ACTION_DOWN.
 */
package hk.com.lanberel.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class GestureListView extends ListView {

    private float    lastX;
    private float    lastY;
    private float    totalDeltaX;
    private float    totalDeltaY;
    /**
     * Threshold in pixels, since MotionEvent coordinates are pixels, that the total movement must
     * reach on one axis before interception is considered.
     */
    private float    touchSlop = 15f;

    public GestureListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GestureListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GestureListView(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                totalDeltaX = 0;
                totalDeltaY = 0;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float currentX = ev.getX();
                float currentY = ev.getY();
                // Absolute steps are summed, so back-and-forth motion still counts toward the
                // totals.
                totalDeltaX += Math.abs(currentX - lastX);
                totalDeltaY += Math.abs(currentY - lastY);

                // Save the x,y coords for the next motion event
                lastX = currentX;
                lastY = currentY;
                // Example: moves of (6,2) then (5,1) give totals 11 and 3, both under 15, so the
                // children keep the events; a further (7,1) gives 18 and 4, and since 18 > 4 the
                // list intercepts.
                if (totalDeltaX < touchSlop && totalDeltaY < touchSlop) {
                    return false;
                }

                // Returning true sends the rest of the gesture to this list's onTouchEvent and
                // sends the children a cancel.
                if (totalDeltaX > totalDeltaY) { // check we are scrolling
                                                 // horizontally not vertically
                    return true;
                }
                break;

        }
        return super.onInterceptTouchEvent(ev);
    }

}
