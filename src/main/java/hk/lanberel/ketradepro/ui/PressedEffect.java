/*
 * Gives any view touch feedback: on press the view animates to half opacity, and on release or
 * cancel it animates back to the opacity it had when the effect was attached.
 */
package hk.lanberel.ketradepro.ui;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

public class PressedEffect {

    public static void attachPressedEffect(View view) {
        PressedTouchListener onTouchListener = new PressedTouchListener(view);
        // Replaces any touch listener already set on the view, since a view holds only one.
        view.setOnTouchListener(onTouchListener);
    }

    private static class PressedTouchListener implements View.OnTouchListener {

        /**
         * The opacity restored on release is captured once at attach time, so alpha changes made
         * elsewhere later are undone by the next release. Below Honeycomb it stays 1.
         */
        float originalAlpha = 1f;

        public PressedTouchListener(View view) {
            int SDK_INT = Build.VERSION.SDK_INT;
            if (SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                originalAlpha = view.getAlpha();
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                // getAction is not masked, so multi-pointer actions match no case and are ignored.
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        int SDK_INT = Build.VERSION.SDK_INT;
                        if (SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            v.animate().setDuration(100).alpha(0.5f);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        int SDK_INT2 = Build.VERSION.SDK_INT;
                        if (SDK_INT2 >= Build.VERSION_CODES.HONEYCOMB) {
                            v.animate().setDuration(100).alpha(originalAlpha);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning false leaves the event unconsumed, so the view's own touch and click
            // handling still runs.
            return false;
        }
    }
}
