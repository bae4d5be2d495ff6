/*
 * Shows a disclaimer that the user must accept before reaching the main screen. The password
 * passed in the launching intent is stored only when the user agrees. With an empty user name the
 * page comes from a language-dependent URL, trying a first and then a second address; otherwise it
 * is built from HTML held in AppUtils. Agree saves the password and opens
 * LanberelFragmentMainActivity with the tutorial flag. Disagree resets the pin-pad mode and
 * reopens LanberelInputPasswordActivity; both paths finish this activity.
 */
package hk.com.lanberel.LanberelAuthenticator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import hk.com.lanberel.LanberelAuthenticator.testability.AppContextProvider;
import hk.com.lanberel.LanberelAuthenticator.settings.AppUtils;
import hk.com.lanberel.boa.trade.R;

import java.io.IOException;

public class LanberelDisclaimerActivity extends Activity {

    public WebView webView;
    public Button agreeButton;
    public Button disagreeButton;

    public ImageView logo;

    @Override
    protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        setContentView(R.layout.lanberel_disclaimer);
        getActionBar().hide();

        Intent currentIntent = getIntent();
        Bundle bundle = currentIntent.getExtras();
        // The launching intent must carry extras holding a "pwd" entry. The value is final so the
        // agree listener can capture it.
        final String password = bundle.getString("pwd");

        webView = findViewById(R.id.disclaimer_webview);
        agreeButton = findViewById(R.id.agreeButton);
        disagreeButton = findViewById(R.id.disagreeButton);
        logo = (ImageView)findViewById(R.id.disclaimer_logo);

        // A serverEnvironment of zero switches to the UAT logo.
        if (AppUtils.serverEnvironment == 0)
        {
            logo.setImageDrawable(getResources().getDrawable(R.drawable.lanberel_apps_logo_uat));
        }

        // An empty user name selects the remote URLs. equals is called on userName, so it must be
        // non-null here.
        if (AppUtils.userName.equals("")) {

            // Language values 1, 2 and 3 each select their own URL pair; any other value leaves
            // the WebView unloaded. If neither URL is reachable and no IOException is thrown,
            // nothing is loaded either.
            if (AppUtils.getInstance().getLanguage(this) == 2) {
                // The second URL is tried when the first is unreachable or its check throws
                // IOException.
                try {
                    if (AppUtils.getInstance().isUrlReachable(AppUtils.disclaimerBig5Url1)) {
                        webView.loadUrl(AppUtils.disclaimerBig5Url1);
                    } else if (AppUtils.getInstance().isUrlReachable(AppUtils.disclaimerBig5Url2)) {
                        webView.loadUrl(AppUtils.disclaimerBig5Url2);
                    }
                } catch (final IOException e) {
                    try {
                        if (AppUtils.getInstance().isUrlReachable(AppUtils.disclaimerBig5Url2)) {
                            webView.loadUrl(AppUtils.disclaimerBig5Url2);
                        }
                    } catch (final IOException e2) {
                        // The network-problem page is shown only when the retry on the second URL
                        // also throws.
                        webView.loadUrl(AppUtils.networkProblemBig5Url);
                    }
                }
            } else if (AppUtils.getInstance().getLanguage(this) == 3) {
                try {
                    if (AppUtils.getInstance().isUrlReachable(AppUtils.disclaimerGbUrl1)) {
                        webView.loadUrl(AppUtils.disclaimerGbUrl1);
                    } else if (AppUtils.getInstance().isUrlReachable(AppUtils.disclaimerGbUrl2)) {
                        webView.loadUrl(AppUtils.disclaimerGbUrl2);
                    }
                } catch (final IOException e) {
                    try {
                        if (AppUtils.getInstance().isUrlReachable(AppUtils.disclaimerGbUrl2)) {
                            webView.loadUrl(AppUtils.disclaimerGbUrl2);
                        }
                    } catch (final IOException e2) {
                        webView.loadUrl(AppUtils.networkProblemGbUrl);
                    }
                }
            } else if (AppUtils.getInstance().getLanguage(this) == 1) {
                try {
                    if (AppUtils.getInstance().isUrlReachable(AppUtils.disclaimerEnUrl1)) {
                        webView.loadUrl(AppUtils.disclaimerEnUrl1);
                    } else if (AppUtils.getInstance().isUrlReachable(AppUtils.disclaimerEnUrl2)) {
                        webView.loadUrl(AppUtils.disclaimerEnUrl2);
                    }
                } catch (final IOException e) {
                    try {
                        if (AppUtils.getInstance().isUrlReachable(AppUtils.disclaimerEnUrl2)) {
                            webView.loadUrl(AppUtils.disclaimerEnUrl2);
                        }
                    } catch (final IOException e2) {

                        // This language has no network-problem page; a second failure only prints
                        // the stack trace.
                        e2.printStackTrace();
                    }
                }
            }
        } else {
            // With a user name the page is built from AppUtils.disclaimerHtml, with disclaimerExtraHtml inserted
            // just before the closing body tag.
            webView.clearCache(true);
            // For example, "<html><body>Terms</body></html>" with extra HTML "<p>X</p>" becomes
            // "<html><body>Terms<p>X</p></body></html>". replace acts on every occurrence of the
            // closing tag, and adds nothing if the tag is absent.
            webView.loadDataWithBaseURL(null, AppUtils.disclaimerHtml.trim().replace("</body>", AppUtils.disclaimerExtraHtml.trim()+"</body>"), "text/html", "UTF-8", null);
            // For this package the page is loaded again from disclaimerHtml alone, without disclaimerExtraHtml.
            if( AppContextProvider.getContext().getPackageName().equals("hk.com.lanberel.qmis.token"))
            {
                webView.clearCache(true);
                webView.loadDataWithBaseURL(null , AppUtils.disclaimerHtml.trim(), "text/html", "UTF-8", null);
            }
        }

        /************ Button Listener Starts ************/
            agreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Secure storage is written only on agreement, through the app-wide context
                    // rather than this activity.
                    AppUtils.getInstance().saveSecureString(hk.com.lanberel.LanberelAuthenticator.testability.AppContextProvider.getContext(),
                            AppUtils.passwordKey, password);

                    Intent intent = new Intent(hk.com.lanberel.LanberelAuthenticator.testability.AppContextProvider.getContext(), LanberelFragmentMainActivity.class);
                    // The next activity is started through the application context rather than an
                    // Activity, so FLAG_ACTIVITY_NEW_TASK is needed. ShowTuto set to "Y" goes with
                    // it to the main screen.
                    finish();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("ShowTuto", "Y");
                    hk.com.lanberel.LanberelAuthenticator.testability.AppContextProvider.getContext().startActivity(intent);
                }
            });

            disagreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // pinPadMode is reset to "N" before returning to the password screen.
                    AppUtils.pinPadMode = "N";
                    finish();
                    Intent intent = new Intent(hk.com.lanberel.LanberelAuthenticator.testability.AppContextProvider.getContext(), LanberelInputPasswordActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    hk.com.lanberel.LanberelAuthenticator.testability.AppContextProvider.getContext().startActivity(intent);
                }
            });
        /************ Button Listener Ends ************/
    }

    // Back is disabled: the user must agree or disagree.
    @Override
    public void onBackPressed() {
    }
}
