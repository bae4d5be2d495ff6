/*
 * WebView subclass that adds nothing: each constructor passes its arguments straight to WebView,
 * so it can be named as its own type in layouts.
 */
package hk.com.lanberel.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ETNetInformationWebview extends WebView {

	public ETNetInformationWebview(Context context) {
		super(context);
	}

	public ETNetInformationWebview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ETNetInformationWebview(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
}
