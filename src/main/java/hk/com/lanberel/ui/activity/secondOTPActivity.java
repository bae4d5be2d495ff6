/*
 * Takes a one-time password and continues a password change, using the old, new and confirmation
 * passwords that firstLoginActivity stores in the PinEncryptWebView singleton. A confirm click
 * sends a second-factor auth request, with reset when the forgot-password extra is "Y". A
 * successful reply starts preAuth, whose reply either sends a plain change or starts a two-stage
 * encryption; those encrypted results arrive through onChangePinForAM and onPinForAM. currentStep
 * keeps that order. The final reply either ends the flow with a success dialog or passes the error
 * back through shared flags and finishes. The resend link asks for a new code and stores its
 * random code.
 */
package hk.com.lanberel.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.lanberel.ketradepro.util.AppContext;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.api.XmlRequestPacket;
import hk.com.lanberel.api.ConnectionListener;
import hk.com.lanberel.api.ProtocolMessage;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.api.TradeRequestSender;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.pinencrypt.PinEncryptWebView;
import hk.com.lanberel.util.UiHelper;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.client_2nd_auth_response;
import hk.com.lanberel.xml.model.pre_auth_response;
import hk.com.lanberel.xml.model.resend_otp_response;
import hk.com.lanberel.xml.model.response;

public class secondOTPActivity extends OTPActivity implements MarketInfoFragment.OnFragmentViewCreatedListener, ConnectionListener, PinEncryptWebView.PinCallback {
    private EditText otpEditText;
    /**
     * Set from the "posang_from_forget_password" extra in onCreate; "Y" selects
     * client2ndAuthWithReset.
     */
    private String fromForgetPassword2 = "N";
    /**
     * Holds "2ndAuth", "PreAuth", "EncryptChange", "EncryptConfirm" or "chgPwd", and only "chgPwd"
     * lets a final reply count. The first encryption stage is named "EncryptChange" here, not
     * "EncryptOldAndNew" as in firstLoginActivity.
     */
    private String currentStep = "";

    /**
     * Pressing OK sets the shared back-press flag to "Y" and finishes. A firstLoginActivity that
     * resumes afterwards sees that flag in its onResume and finishes too.
     */
    public void showMessageAndExit(final Activity activity, final int messageId) {
        if (activity != null) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity, ExtendedApplication.getInstance().getDialogTheme());
            builder.setMessage(messageId);
            builder.setPositiveButton(R.string.alert_ok_title, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    PinEncryptWebView.getInstance().setSecondOTPBackpress("Y");
                    secondOTPActivity.this.finish();
                }
            });
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    builder.create().show();
                }
            });
        }
    }

    @Override
    public void onPinForAM(String message) {
        String log = "secondOTP onEncryptPinForAM : " + message;
        // Stored before the step check, so it is kept whatever the current step is.
        PinEncryptWebView.getInstance().setEncryptChangePinForAM_confirm(message);
        PinEncryptWebView.getInstance().setEncryptPinForAM(message);
        // Unlike firstLoginActivity, the step is checked and advanced at once on the callback's
        // thread, and only the send waits 300 ms. A repeated callback finds "chgPwd" and sends
        // nothing.
        if ("EncryptConfirm".equals(this.currentStep)) {
            this.currentStep = "chgPwd";
            AppContext.postOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    TradeRequestSender.getInstance().changePasswordForClient(PinEncryptWebView.getInstance().getEncryptChangePinForAM_oldAndNew(), PinEncryptWebView.getInstance().getEncryptChangePinForAM_confirm(), PinEncryptWebView.getInstance().getPosang_client_acc_code());
                }
            }, 300L);
        }
    }

    @Override
    public void onChangePinForAM(String message) {
        String log = "secondOTP onEcryptChangePinForAM : " + message;
        String log2 = "secondOTP onEcryptChangePinForAM2 : " + message.substring(message.lastIndexOf(",")+1);
        // Keeps the text after the last comma; for example "x,y" stores "y". With no comma, the
        // whole string is kept.
        PinEncryptWebView.getInstance().setEncryptChangePinForAM_oldAndNew(message.substring(message.lastIndexOf(",")+1));
        // Advances only from "EncryptChange". The confirmation encryption is requested 300 ms
        // later, and its result returns through onPinForAM.
        if ("EncryptChange".equals(this.currentStep)) {
            this.currentStep = "EncryptConfirm";
            AppContext.postOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    PinEncryptWebView.getInstance().encryptPinForAM2(PinEncryptWebView.getInstance().getE2ee_sid(), PinEncryptWebView.getInstance().getPublic_key(), PinEncryptWebView.getInstance().getRandom_code(), PinEncryptWebView.getInstance().getConfirmNewPassword());
                    secondOTPActivity.this.showProgressDialog();
                }
            }, 300L);
        }
    }

    @Override
    public void onBackPressed() {
        // Sets the back-press flag so that a resumed firstLoginActivity finishes as well, and
        // clears the random code.
        PinEncryptWebView.getInstance().setSecondOTPBackpress("Y");
        PinEncryptWebView.getInstance().setRandom_code("");
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.fromForgetPassword2 = getIntent().getStringExtra("posang_from_forget_password");
        PinEncryptWebView.getInstance().setCallback(this);
        Button confirmButton = (Button) findViewById(R.id.confirmButton);
        TextView resendTextView = (TextView) findViewById(R.id.TextView4);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Activity activity = secondOTPActivity.this;
                    // The OTP field is looked up again on each click and kept in otpEditText.
                    secondOTPActivity.this.otpEditText = (EditText) activity.findViewById(R.id.otpEditText);
                    if (secondOTPActivity.this.otpEditText.getText().length() == 0) {
                        UiHelper.getInstance().showMessageRes(activity, R.string.alert_change_passwoed_empty_field);
                        return;
                    }
                    secondOTPActivity.this.showProgressDialog();
                    // While the step is "2ndAuth", a generic reply is neither a success nor an
                    // error, because both need "chgPwd".
                    secondOTPActivity.this.currentStep = "2ndAuth";
                    if (secondOTPActivity.this.fromForgetPassword2.equals("Y")) {
                        // When a random code is held, the account code is sent with it. With an
                        // empty random code, the account code is sent as empty.
                        if (!PinEncryptWebView.getInstance().getRandom_code().equals("")) {
                            TradeRequestSender.getInstance().client2ndAuthWithReset(secondOTPActivity.this.otpEditText.getText().toString(), PinEncryptWebView.getInstance().getRandom_code(), "N", PinEncryptWebView.getInstance().getPosang_client_acc_code());
                        } else {
                            TradeRequestSender.getInstance().client2ndAuthWithReset(secondOTPActivity.this.otpEditText.getText().toString(), PinEncryptWebView.getInstance().getRandom_code(), "N", "");
                        }
                    } else {
                        // Outside the forgot-password path, only the OTP and the random code are
                        // sent.
                        TradeRequestSender.getInstance().client2ndAuth(secondOTPActivity.this.otpEditText.getText().toString(), PinEncryptWebView.getInstance().getRandom_code());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        resendTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    secondOTPActivity.this.showProgressDialog();
                    // The reply returns to onResponse2, where status "0" replaces the stored
                    // random code.
                    TradeRequestSender.getInstance().resendOtp("INTERNET", PinEncryptWebView.getInstance().getPosang_client_acc_code());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onChangePinResult(String message) {
    }

    @Override
    public boolean handleAction(int actionId, int args1, Object args) {
        return false;
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
    }

    @Override
    public void onFragmentViewCreated(Fragment fragment) {
    }

    @Override
    public void onMessageResult(ProtocolMessage request, int requestCode, int resultCode) {
    }

    /**
     * Branches in order: a resend reply with status "0", then a pre-auth reply. Next, any reply
     * that is not a client_2nd_auth_response is taken as the change result; this includes null and
     * a resend reply with another status. Last, a client_2nd_auth_response with status "0" starts
     * pre-auth, and any other 2nd-auth status does nothing.
     */
    @Override
    public void onResponse2(XmlRequestPacket request, XMLApiResponseMessage response, int resultCode) {
        if (response != null && (response instanceof resend_otp_response) && "0".equals(response.status)) {
            try {
                resend_otp_response message = (resend_otp_response) response;
                PinEncryptWebView.getInstance().setRandom_code(message.random_code);
                UiHelper.getInstance().showMessageRes(this, R.string.firstlogin_resend_otp_success);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if (response != null && (response instanceof pre_auth_response)) {
            pre_auth_response message = (pre_auth_response) response;
            PinEncryptWebView.getInstance().setE2ee_sid(message.e2ee_sid);
            PinEncryptWebView.getInstance().setPublic_key(message.public_key);
            PinEncryptWebView.getInstance().setRandom_code(message.random_code);
            // Encrypt the old/new pair, then the confirmation, then submit the change as each result arrives
            if (ExtendedApplication.useEncryptedPinForAM) {
                this.currentStep = "EncryptChange";
                // The result returns through onChangePinForAM, which acts only while the step is
                // "EncryptChange".
                PinEncryptWebView.getInstance().encryptChangePinForAM2(PinEncryptWebView.getInstance().getE2ee_sid(), PinEncryptWebView.getInstance().getPublic_key(), PinEncryptWebView.getInstance().getRandom_code(), PinEncryptWebView.getInstance().getOldPassword(), PinEncryptWebView.getInstance().getNewPassword());
            } else {
                // The plain path sends no encrypted value, so it does not wait for the encryption
                this.currentStep = "chgPwd";
                TradeRequestSender.getInstance().changePassword(PinEncryptWebView.getInstance().getOldPassword(), PinEncryptWebView.getInstance().getNewPassword());
            }
        } else if (response == null || !(response instanceof client_2nd_auth_response)) {
            try {
                response message = (response) response;
                // At step "chgPwd", status 0 means success. Any other status there stores the
                // reply's error and sets the wrong-password flag, then finishes;
                // firstLoginActivity.onResume shows that error. At other steps nothing happens.
                if (Integer.parseInt(message.status) == 0 && this.currentStep.equals("chgPwd")) {
                    // Success clears every shared flow value, as the success branch in
                    // firstLoginActivity does.
                    PinEncryptWebView.getInstance().setOtp_success("Y");
                    PinEncryptWebView.getInstance().setPosang_client_acc_code("");
                    PinEncryptWebView.getInstance().setE2ee_sid("");
                    PinEncryptWebView.getInstance().setPublic_key("");
                    PinEncryptWebView.getInstance().setRandom_code("");
                    PinEncryptWebView.getInstance().setOldPassword("");
                    PinEncryptWebView.getInstance().setNewPassword("");
                    PinEncryptWebView.getInstance().setConfirmNewPassword("");
                    PinEncryptWebView.getInstance().setOtp_success("Y");
                    PinEncryptWebView.getInstance().setIsFirstLogin("");
                    PinEncryptWebView.getInstance().setSecondOTPBackpress("N");
                    PinEncryptWebView.getInstance().setSecondOTPWrongPassword("N");
                    PinEncryptWebView.getInstance().setSecondOTPWrongPasswordError("");
                    PinEncryptWebView.getInstance().setConfirmNewPassword("");
                    PinEncryptWebView.getInstance().setEncryptChangePinForAM_confirm("");
                    PinEncryptWebView.getInstance().setEncryptChangePinForAM_oldAndNew("");
                    PinEncryptWebView.getInstance().setEncryptPinForAM("");
                    showMessageAndExit(this, R.string.otp_change_pw_success);
                } else if (this.currentStep.equals("chgPwd")) {
                    PinEncryptWebView.getInstance().setSecondOTPWrongPassword("Y");
                    PinEncryptWebView.getInstance().setSecondOTPWrongPasswordError(message.error);
                    finish();
                }
            } catch (Throwable e) {
                // Any failure in this branch, such as an unreadable status, is caught and only
                // printed.
                e.printStackTrace();
            }
        } else if ("0".equals(response.status)) {
            // A successful 2nd-auth reply starts pre-auth.
            this.currentStep = "PreAuth";
            showProgressDialog();
            // Its reply returns to the pre-auth branch above.
            TradeRequestSender.getInstance().preAuth(PinEncryptWebView.getInstance().getPosang_client_acc_code());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binds this activity as the SessionManager callback and UI context, and onPause clears
        // both. Unlike firstLoginActivity, it checks no shared flags here.
        SessionManager.getInstance().setCallback(this);
        SessionManager.getInstance().setUIContext(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        SessionManager.getInstance().setCallback(null);
        SessionManager.getInstance().setUIContext(null);
    }
}
