/*
 * Shows web content in a full-screen WebView. The inherited onCreate sets the layout from
 * getLayoutResourceId. This class then hides the title bar, turns on zoom, and loads the URL from
 * the intent with the current language key appended. It ignores every action.
 */
package hk.com.lanberel.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.com.lanberel.boa.trade.BuildConfig;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.UiHelper;

public class SecWebViewActivity extends ExtendedActivity implements
		MarketInfoFragment.OnFragmentViewCreatedListener {

	/**
	 * The language key is appended straight after this extra's value with no separator. If the
	 * extra is missing, Java string concatenation loads "null" followed by the key.
	 */
	public static String contentUrlKey = BuildConfig.APPLICATION_ID + ".CONTENT_URL";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These views exist only because super.onCreate has already set activity_sec_webview as
		// the content view.
		WebView view = (WebView) findViewById(R.id.contentWebView);
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.sec_webview_title_layout);
		titleLayout.setVisibility(View.GONE);

		UiHelper.configureWebViewWithZoom(view, this);
		String language = AppLanguage.getInstance().getXMLMessageLanguageKey();
		view.loadUrl(getIntent().getStringExtra(contentUrlKey) + language);

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
	}

	@Override
	public boolean handleAction(int type,int position, Object param) {
        return false;
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.activity_sec_webview;
	}

	@Override
	public void onFragmentViewCreated(Fragment fragment) {
	}

}
