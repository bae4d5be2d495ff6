/*
 * Gives a view press feedback. When a touch goes down, the view fades to half opacity over 100 ms.
 * On release or cancel, it fades back to the opacity it had when the effect was attached. The
 * listener returns false, so the view still handles the touch itself. Below API 11 (Honeycomb),
 * which lacks view alpha and animate(), nothing changes.
 */
package hk.com.lanberel.uiview;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

public class PressEffectHelper {

    public static void attachPressEffect(View view) {
        // A view holds only one touch listener, so this replaces any listener already set on it.
        view.setOnTouchListener( new PressEffectTouchListener(view) );
    }

    private static class PressEffectTouchListener implements View.OnTouchListener {
        /**
         * Stays 1.0 below API 11, where getAlpha cannot be read.
         */
        float originalAlpha = 1.0f;

        public PressEffectTouchListener(View aView) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                //Retrieve the original alpha value first
                originalAlpha = aView.getAlpha();
            }
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            try {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            view.animate().setDuration(100).alpha(0.5f);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            view.animate().setDuration(100).alpha(originalAlpha);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning false leaves the event unconsumed, so clicks and pressed states on the
            // view still work.
            return false;
        }
    }
}
