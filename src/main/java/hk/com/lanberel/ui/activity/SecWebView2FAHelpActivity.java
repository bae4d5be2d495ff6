/*
 * Shows the software token help page in a WebView inside the app. The page address comes from a
 * static link on ExtendedApplication, which the user setting can replace, with a suffix chosen by
 * the current app language. onResume sets the action bar to show a back button instead of the
 * drawer.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.util.AppLanguage;

public class SecWebView2FAHelpActivity
        extends ExtendedActivity
        implements MarketInfoFragment.OnFragmentViewCreatedListener
{
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

		WebView contentWebView = (WebView) findViewById(R.id.contentWebView);	
		RelativeLayout  titleLayoutWebview = (RelativeLayout)findViewById(R.id.sec_webview_title_layout);
		Button backButton = (Button)findViewById(R.id.sec_webview_backActionButton);
		
		// The screen's own title bar is hidden, and navigation is left to the action bar set in
		// onResume.
		titleLayoutWebview.setVisibility(View.GONE);

		// Passing true also clears the disk cache, so each visit loads the help page from the
		// network.
		contentWebView.clearCache(true);
		
		contentWebView.getSettings().setBuiltInZoomControls(true);
		contentWebView.getSettings().setSupportZoom(true);
		contentWebView.getSettings().setLoadWithOverviewMode(true);
		// With the wide viewport off and overview mode on, the page is laid out to the device
		// width and zoom stays under the user's control.
		contentWebView.getSettings().setUseWideViewPort(false);
		contentWebView.getSettings().setJavaScriptEnabled(true);
		contentWebView.getSettings().setDisplayZoomControls(false);
		// Setting a plain WebViewClient keeps links and redirects inside this WebView instead of
		// handing them to another app.
		contentWebView.setWebViewClient(new WebViewClient());
		contentWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		
		// A non-null link from the user setting overwrites the application-wide static field, so
		// later readers of softwareTokenHelpLink see it too.
		if (SessionManager.getInstance().getUserSetting().getSoftwareTokenHelpPageLink() != null)
			ExtendedApplication.softwareTokenHelpLink = SessionManager.getInstance().getUserSetting().getSoftwareTokenHelpPageLink();
	
		// Language codes 1, 2 and 3 append "eng", "big5" and "gb" to the link; any other code
		// loads nothing and the WebView stays blank.
		if(AppLanguage.getInstance().getCurrentAppLangauge() == 1){
			contentWebView.loadUrl(ExtendedApplication.softwareTokenHelpLink + "eng");
		}
		else if(AppLanguage.getInstance().getCurrentAppLangauge() == 2){
			contentWebView.loadUrl(ExtendedApplication.softwareTokenHelpLink + "big5");

		}
		else if(AppLanguage.getInstance().getCurrentAppLangauge() == 3){
			contentWebView.loadUrl(ExtendedApplication.softwareTokenHelpLink + "gb");

		}
    }
    
    @Override
    public void onPause() 
    {
        super.onPause();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        // This runs on every resume, so the drawer toggle stays hidden and the back button shown
        // even after another screen has changed the shared action bar.
        getActionBarFragment().setLeftDrawerWithoutDrawerLayoutVisible(false);
        getActionBarFragment().setbackButtonWithoutDrawerLayoutVisible(true);
       
    }
    
    @Override
    public void onFragmentViewCreated(Fragment fragment)
    {
    }
    
    @Override
    public void initContent(Bundle savedInstanceState)
    {
        
    }
    
    @Override
    public int getLayoutResourceId()
    {
    	return R.layout.activity_sec_webview;
    }
    
    @Override
    public boolean handleAction(int actionId, int arg1, Object arg2)
    {
        return false;
    }
}
