/*
 * Gives any view press feedback by fading it to half opacity on touch down and back to its earlier
 * alpha on release or cancel.
 */
package hk.com.lanberel.ui.view;

import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

public class PressEffectUtil {
	public static void applyPressEffect(View view) {
		// Replaces any OnTouchListener already set on the view, since a View holds only one.
		view.setOnTouchListener(new PressAlphaListener(view));
	}
	
	private static class PressAlphaListener implements OnTouchListener {
		/**
		 * The alpha to return to is captured when the listener is created; later alpha changes are
		 * not tracked.
		 */
		float restingAlpha = 1f;
		public PressAlphaListener(View view) {
			// Below Ice Cream Sandwich the listener does nothing and the resting alpha stays 1.
			if(VERSION.SDK_INT >= VERSION_CODES.ICE_CREAM_SANDWICH) {
				restingAlpha = view.getAlpha();
			}
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			try {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if(VERSION.SDK_INT >= VERSION_CODES.ICE_CREAM_SANDWICH) {
						v.animate().setDuration(100).alpha(0.5f);
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if(VERSION.SDK_INT >= VERSION_CODES.ICE_CREAM_SANDWICH) {
						v.animate().setDuration(100).alpha(restingAlpha);
					}
					break;
				}
			} catch (Exception ex) { // just in case
				ex.printStackTrace();
			}
			// Returning false leaves the event to the view's own handling, so clicks still fire.
			return false; // don't consume event
		}
		
	}
}
