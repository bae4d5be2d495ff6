/*
 * Forwards every scroll change of the WebView to at most one listener, passing the view with its
 * new and old scroll offsets.
 */
package hk.com.lanberel;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports every scroll of its content to one listener, e.g. so a screen can tell
 * when the user has reached the bottom of a page.
 */
public class ObservableWebView extends WebView {

	public interface OnScrollChangeListener {
		void onScrollChanged2(WebView webView, int x, int y, int oldX, int oldY);
	}

	private OnScrollChangeListener onScrollChangeListener;

	public ObservableWebView(Context context) {
		super(context);
	}

	public ObservableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setOnScrollChangeListener(OnScrollChangeListener listener) {
		// Replaces any earlier listener; passing null stops the reporting.
		this.onScrollChangeListener = listener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		// Super runs first, so the WebView's own handling is done before the listener sees the new
		// position.
		super.onScrollChanged(x, y, oldX, oldY);
		if (onScrollChangeListener != null)
			onScrollChangeListener.onScrollChanged2(this, x, y, oldX, oldY);
	}
}
