/*
 * Shows one news item on top of NewsDetailActivity, with its own layout and a footer disclaimer
 * link in the current language. It also calls the application's ActivityCallback on resume and
 * pause.
 */
package hk.com.lanberel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import hk.lanberel.ketradepro.util.TextFormat;
import hk.lanberel.ketradepro.marketinfo.activities.NewsDetailActivity;
import hk.com.lanberel.ActivityCallback;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.fragment.ActionBarFragment;
import hk.com.lanberel.ui.fragment.FooterBarFragment;
import hk.com.lanberel.util.AppLanguage;

public class AYNewsDetailActivity extends NewsDetailActivity {

    /**
     * A null id or title becomes an empty extra. The extras tell the action bar to show both back
     * buttons and hide the left drawer button.
     */
    public static Intent createIntent(Context c, String newsID, String newsTitle) {
        Intent intent = new Intent(c, AYNewsDetailActivity.class);
        intent.putExtra("newsID", TextFormat.nullToEmpty(newsID));
        intent.putExtra("newsTitle", newsTitle == null ? "" : newsTitle);
        intent.putExtra(ActionBarFragment.backButtonVisibleExtra, true);
        intent.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
        intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Requested before super.onCreate because window features must be set before a content
        // view is installed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        try {
            FooterBarFragment footerBar = (FooterBarFragment)getFragmentManager().findFragmentById(R.id.footbarFragment);
            // The URL is the market disclaimer base followed by the current language key; a
            // missing footer or a failed cast is only printed.
            footerBar.setDisclaimerURL(ExtendedApplication.marketDisclaimerUrl + AppLanguage.getInstance().getXMLMessageLanguageKey());
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_aynewsdetail;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Failures are ignored, so an application that does not implement ActivityCallback still
        // works.
        try{
            ((ActivityCallback)getApplication()).canHandle(this);
        }catch (Throwable t){}
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with canHandle in onResume; as there, a failure is ignored.
        try{
            ((ActivityCallback)getApplication()).onDismissed();
        } catch (Throwable t){}
    }
}
