/*
 * Shows a disclaimer web page loaded from the URL in the intent, with agree and disagree buttons.
 * Disagree closes the screen. Agree hides the disclaimer layout and reveals the IPO application
 * layout in the same activity, without starting another screen.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import base.app.debug.util.DebugLog;
import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.BorderDrawable;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.util.UiHelper;

public class IPOAppActivity extends ExtendedActivity implements MarketInfoFragment.OnFragmentViewCreatedListener {

	/**
	 * Extra key for the page URL. It is built by DebugLog.build from a fixed suffix, so senders
	 * should use this field.
	 */
	public static String contentUrlKey = DebugLog.build(new StringBuilder(), ".CONTENT_URL");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        try {

			WebView webView = (WebView) findViewById(R.id.contentWebView);
			
            // A plain WebViewClient keeps link navigation inside this web view instead of handing
            // it to an external browser.
            webView.setWebViewClient(new WebViewClient());

			String url = getIntent().getStringExtra(contentUrlKey);

			UiHelper.configureWebViewWithZoom(webView, this);
			webView.loadUrl(url);

		} catch (Exception e) {
			e.printStackTrace();
		}

		final Button agreeButton = (Button) findViewById(R.id.agreeButton);
        final Button disagreeButton = (Button) findViewById(R.id.disagreeButton);

		disagreeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

    			finish();

			}

		});

		agreeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {    	
				
		        // Switching the two layouts' visibility keeps the user in this activity, so back
		        // from the IPO view leaves the screen entirely.
		        findViewById(R.id.disclaimerLayout).setVisibility(View.GONE);
		        findViewById(R.id.ipoAppLayout).setVisibility(View.VISIBLE);

			}

		});
        
        // Each plain color background is replaced by a BorderDrawable of the same color. Disagree
        // gets flags (true, false, false, true) and agree gets (true, false, false, false).
        // Backgrounds of any other type are left as they are.
        Drawable background1 = disagreeButton.getBackground();
        if (background1 instanceof ColorDrawable) {
        	int color = ((ColorDrawable) background1).getColor();
        	BorderDrawable drawable = new BorderDrawable();
    		drawable.setFillColor(color);
    		drawable.setBorderVisibility(true, false, false, true);
        	disagreeButton.setBackgroundDrawable(drawable);
        }
        
        Drawable background2 = agreeButton.getBackground();
        if (background2 instanceof ColorDrawable) {
        	int color = ((ColorDrawable) background2).getColor();
        	BorderDrawable drawable = new BorderDrawable();
    		drawable.setFillColor(color);
    		drawable.setBorderVisibility(true, false, false, false);
        	agreeButton.setBackgroundDrawable(drawable);
        }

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
	public int getLayoutResourceId() {
		return R.layout.activity_ipoapp;
	}
	
	@Override
	public void initContent(Bundle savedInstanceState) {

	}
	
	@Override
	public void onFragmentViewCreated(Fragment fragmentView) {

	}
	
	@Override
	public boolean handleAction(int sourceId, int actionType, Object object) {
		return false;
	}
}
