/*
 * Shows a toast with the stored message and duration, using the context held by AppContext;
 * showToast posts it to the main thread.
 */
package hk.lanberel.ketradepro.util;

import android.widget.Toast;

final class ToastRunnable implements Runnable {

	ToastRunnable(String message, int length) {
		this.message = message;
		this.duration = length;
	}

	final String message;
	final int duration;

	@Override
	public void run() {
		Toast.makeText(AppContext.context, message, duration).show();
	}
}
