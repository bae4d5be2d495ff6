/*
 * Footer bar for the securities screens. onCreateView inflates one of two layouts, chosen by
 * ExtendedApplication.useCnLayout, and registers a receiver that writes disclaimer text from
 * broadcasts into the bar's right-hand time view. onDestroyView unregisters that receiver, so it
 * lives as long as the fragment's view does. openDisclaimer, a hook inherited from
 * FooterBarFragment, shows the disclaimer in one of two ways: SecWebViewActivity with a
 * language-specific page, or UiHelper with the parent's getDisclaimerUrl when the web disclaimer
 * flag is off.
 */
package hk.com.lanberel.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.app.debug.util.DebugLog;
import hk.lanberel.ketradepro.util.AppContext;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.activity.SecWebViewActivity;
import hk.com.lanberel.util.UiHelper;

public class SecFooterBarFragment extends FooterBarFragment {

    /**
     * Non-null only between onCreateView and onDestroyView. onDestroyView uses it to decide
     * whether there is a registration to undo.
     */
    private DisclaimerUpdateReceiver disclaimerUpdateReceiver;

    // Shows the disclaimer text sent by broadcast in the footer bar's time view.
    private class DisclaimerUpdateReceiver extends BroadcastReceiver {
        private DisclaimerUpdateReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intentArg) {
            final Intent intent = intentArg;
            if (intent != null) {
                try {
                    // If a broadcast has no action, getAction() returns null and this call throws
                    // NullPointerException, which the outer catch prints. Any other action is
                    // ignored.
                    if (intent.getAction().equals("AYUpdateDisclaimerAction")) {
                        // The extra is read as a Serializable and then cast, so a non-String value
                        // throws ClassCastException and ends up in the outer catch.
                        String disclaimer = (String) intent.getSerializableExtra("AYUpdateDisclaimerActionKey");
                        if (disclaimer != null) {
                            // If the view has already been destroyed, getView() returns null and
                            // this inner catch drops the update without logging anything.
                            try {
                                TextView timeTextView = (TextView) getView().findViewById(R.id.rightFooterBarTimeTextView);
                                timeTextView.setText(disclaimer);
                                return;
                            } catch (Throwable th) {
                                return;
                            }
                        }
                        return;
                    }
                    return;
                } catch (Throwable th2) {
                    th2.printStackTrace();
                    return;
                }
            }
            return;
        }
    }

    @Override
    protected void openDisclaimer() {
        ExtendedApplication.getInstance();
        // The static flag picks the route. When it is set, the page is chosen from the current
        // language and shown in the in-app web activity. Otherwise the parent's URL, if there is
        // one, goes to UiHelper.openWebPage.
        if (ExtendedApplication.showWebDisclaimer) {
            String url = "";
            if (DebugLog.isLanguage("eng")) {
                url = "https://vendor.example/client/broker/disclaimer_en.html";
            } else if (DebugLog.isLanguage("big5")) {
                url = "https://vendor.example/client/broker/disclaimer_big5.html";
            } else if (DebugLog.isLanguage("gb")) {
                url = "https://vendor.example/client/broker/disclaimer_gb.html";
            }
            String str = "didClickOnDisclaimer is called: " + url;
            Intent intent = new Intent(getActivity(), SecWebViewActivity.class);
            // The web activity opens with its back buttons shown and the left drawer button
            // hidden. These are the same extras SecIPOAppListFragment passes to IPOAppActivity.
            intent.putExtra(ActionBarFragment.backButtonVisibleExtra, true);
            intent.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
            intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
            intent.putExtra(SecWebViewActivity.CONTENT_URL_KEY, url);
            startActivity(intent);
        } else if (getDisclaimerUrl() != null) {
            UiHelper.openWebPage(getActivity(), getDisclaimerUrl());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("AYUpdateDisclaimerAction");
        // A new receiver is registered on the global context every time the view is created, and
        // it is unregistered when the view is destroyed.
        disclaimerUpdateReceiver = new DisclaimerUpdateReceiver();
        // Because of the permission argument, only senders holding AppContext.BROADCAST_PERMISSION
        // can deliver the update. The null handler means onReceive runs on the main thread.
        AppContext.getGlobalContext().registerReceiver(disclaimerUpdateReceiver, intentFilter, AppContext.BROADCAST_PERMISSION, null);
        View inflate;
        if (ExtendedApplication.useCnLayout) {
            inflate = layoutInflater.inflate(R.layout.view_cn_sec_footerbar, container, false);
        } else {
            inflate = layoutInflater.inflate(R.layout.view_sec_footerbar, container, false);
        }
        return inflate;
    }

    @Override
    public void onDestroyView() {
        if (disclaimerUpdateReceiver != null) {
            // Unregistering on the same global context used for registration and then clearing the
            // field stops a second onDestroyView from calling unregisterReceiver again, which
            // would throw IllegalArgumentException.
            AppContext.getGlobalContext().unregisterReceiver(disclaimerUpdateReceiver);
            disclaimerUpdateReceiver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void initialize(Bundle bundle) {
    }
}
