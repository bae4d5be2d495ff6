/*
 * Builds the navigation drawer shown after login and handles logout from it. The view is inflated
 * first, and then, once the activity exists, the controls are wired up. The switch-server button's
 * label follows the session's securities or futures mode, and the button is shown only when the
 * application's trade flag is set. The logout row either logs out locally or sends a logout
 * request and shows a progress dialog. The fragment acts as the session's logout callback, so the
 * reply comes back through onResponse2, or a connection failure through onMessageResult.
 */
package hk.com.lanberel.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.api.XmlRequestPacket;
import hk.com.lanberel.api.ConnectionListener;
import hk.com.lanberel.api.ProtocolMessage;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.api.TradeRequestSender;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.logout_log_enq_response;

public class SecLeftDrawerAfterLoginFragment extends LeftDrawerBeforeLoginFragment implements ConnectionListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.view_sec_left_drawer_after_login, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is usable here because onActivityCreated runs after onCreateView has returned
        // the inflated layout.
        final RelativeLayout logoutLayout = (RelativeLayout) getView().findViewById(R.id.buttonsLayout);

        // Any failure while setting up the switch-server button is printed and swallowed, so the
        // logout row and label below are still wired.
        try {
            Button switchServer = (Button) getView().findViewById(R.id.switchServerImageButton);
            // The label names the mode the session is in now: the securities text in securities
            // mode, otherwise the futures text.
            if (SessionManager.getInstance().getUserSetting().isSecuritiesMode()) {
                switchServer.setText(getResources().getString(R.string.switch_security_future_at_security));
            } else {
                switchServer.setText(getResources().getString(R.string.switch_security_future_at_future));
            }
            if (switchServer != null) {
                // When the trade flag is off, the button is removed from layout with GONE rather
                // than just hidden.
                if (ExtendedApplication.getInstance().tradeFlag) {
                    switchServer.setVisibility(View.VISIBLE);
                    switchServer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ExtendedApplication application = ExtendedApplication.getInstance();
                            getActivity();
                            application.markHelpDialogPending();
                        }
                    });
                } else {
                    switchServer.setVisibility(View.GONE);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // The whole buttons layout is the click target for logout.
        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In these modes the logout is done locally, without a logout request
                if(ExtendedApplication.accCodeLogin || ExtendedApplication.skipLogoutRequest)
                    ExtendedApplication.getInstance().logout(null);
                else{
                    ((ExtendedActivity) getActivity()).showProgressDialog();
                    // The progress dialog stays up until onResponse2 sees a
                    // logout_log_enq_response or onMessageResult a lost connection.
                    TradeRequestSender.getInstance().clientLogout();
                }
            }
        });

        TextView logoutTextView = (TextView) getView().findViewById(R.id.logoutTextView);
        if (logoutTextView != null) {
            // The label is chosen in this order: the account code under account-code login, then a
            // non-empty client account name, then a non-empty account name, and otherwise the bare
            // title. For example, with no account-code login, an empty client name and account
            // name "Chan", the label becomes "<title> - Chan".
            String format = null;
            if(ExtendedApplication.accCodeLogin){
                format = String.format("%s - %s", AppLanguage.getInstance().getStringRes(R.string.leftdrawer_logout_title_text), SessionManager.getInstance().getClientAccCode());
            }else{
                if(null != SessionManager.getInstance().getClientAccName() && !SessionManager.getInstance().getClientAccName().equals("")) {
                    format = String.format("%s - %s", AppLanguage.getInstance().getStringRes(R.string.leftdrawer_logout_title_text), SessionManager.getInstance().getClientAccName());
                } else{
                    if(null != SessionManager.getInstance().getAccountName() && !SessionManager.getInstance().getAccountName().equals("")){
                        format = String.format("%s - %s", AppLanguage.getInstance().getStringRes(R.string.leftdrawer_logout_title_text), SessionManager.getInstance().getAccountName());
                    }else {
                        format = AppLanguage.getInstance().getStringRes(R.string.leftdrawer_logout_title_text);
                    }
                }
            }
            logoutTextView.setText(format);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered from resume until destroy, so a logout response arriving while the screen is
        // paused still logs out, and never reaches a detached fragment whose activity would be null.
        SessionManager.getInstance().setLogoutCallback(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Released unless another screen's drawer has registered since.
        if (SessionManager.getInstance().getLogoutCallback() == this) {
            SessionManager.getInstance().setLogoutCallback(null);
        }
    }

    /**
     * Nothing is needed when a request starts, because the progress dialog is already shown by the
     * click handler.
     */
    @Override
    public void onStarted() {
    }

    @Override
    public void onMessageResult(ProtocolMessage response, int errorCode, int errorType) {
        // Only a connection error comes here: no logout reply will follow, so the wait ends.
        ((ExtendedActivity) getActivity()).dismissProgressDialog();
    }

    @Override
    public void onResponse2(XmlRequestPacket request, XMLApiResponseMessage response, int status) {
        // A null response, or a response of any other type, is ignored and leaves the dialog up.
        if (response != null) {
            if (response instanceof logout_log_enq_response) {
                // The application-level logout runs before the dialog is dismissed.
                ExtendedApplication.getInstance().logout(null);
                ((ExtendedActivity) getActivity()).dismissProgressDialog();
            }
        }
    }
}
