/*
 * Collects a client's name, phone number and old, new and confirmation passwords, checks them on
 * the device, then drives a chain of server requests that change the password. A confirm click
 * sends requestClientInfoAuth. Its reply in onResponse2 copies the typed passwords and random code
 * into the shared PinEncryptWebView singleton and sends preAuth. The pre-auth reply stores the
 * session id and public key, then either sends a plain change or starts encryption, whose results
 * return through onChangePinForAM and onPinForAM, each posting the next step. currentStep keeps
 * that order, and the activity is bound to SessionManager only between onResume and onPause.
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
import android.widget.ImageButton;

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
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.fragment.ActionBarFragment;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.UiHelper;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.client_info_auth_response;
import hk.com.lanberel.xml.model.pre_auth_response;
import hk.com.lanberel.xml.model.response;

public class firstLoginActivity extends ExtendedActivity implements MarketInfoFragment.OnFragmentViewCreatedListener, ConnectionListener, PinEncryptWebView.PinCallback {

    /**
     * Overwritten in onCreate from the "posang_from_forget_password" intent extra. When it is "Y",
     * the confirm click sends the request without comparing the old password with the stored login
     * password.
     */
    private String fromForgetPassword = "N";
    /**
     * Tracks the encryption steps and "chgPwd". onResponse2 reports success only after this is set just before the
     * change request goes out.
     */
    private String currentStep = "";
    /**
     * Form views looked up once in onCreate. The click handlers read them, and so does onResponse2
     * when it copies the passwords into shared state.
     */
    Button confirmButton = null;
    Button resetButton = null;
    EditText clientNameEditText = null;
    EditText phoneNumEditText = null;
    EditText oldPasswordEditText = null;
    EditText newPasswordEditText = null;
    EditText confirmNewPasswordEditText = null;

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_first_login;
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
    }

    @Override
    public boolean handleAction(int actionId, int args1, Object args) {
        return false;
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onChangePinResult(String message) {
    }

    @Override
    public void onMessageResult(ProtocolMessage request, int requestCode, int resultCode) {
    }


    /**
     * Shows a one-button dialog with the given message, or nothing when activity is null. The
     * builder is set up on the calling thread and only show is posted to the UI thread. Pressing
     * OK sets the shared back-press flag to "Y" before finishing, and onResume in this class
     * finishes when it finds that flag.
     */
    public void showMessageAndExit(final Activity activity, final int messageId) {
        if (activity != null) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity, ExtendedApplication.getInstance().getDialogTheme());
            builder.setMessage(messageId);
            builder.setPositiveButton(R.string.alert_ok_title, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    PinEncryptWebView.getInstance().setSecondOTPBackpress("Y");
                    firstLoginActivity.this.finish();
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

    /**
     * Receives the encrypted confirmation password. It is stored under both the confirm key and
     * the plain PIN key before the step check, so it is kept whatever the current step is.
     */
    @Override
    public void onPinForAM(String message) {
        String log = "secondOTP onEncryptPinForAM : " + message;
        PinEncryptWebView.getInstance().setEncryptChangePinForAM_confirm(message);
        PinEncryptWebView.getInstance().setEncryptPinForAM(message);
        // Posted with zero delay, so the step check and the send run later on the main thread.
        // Only "EncryptConfirm" moves on to "chgPwd" and sends. A repeated callback then finds
        // "chgPwd" and sends nothing.
        AppContext.postOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                if (!firstLoginActivity.this.currentStep.equals("EncryptConfirm")) {
                    return;
                }
                firstLoginActivity.this.currentStep = "chgPwd";
                // Only the encrypted path comes here; it sends the encrypted old/new pair and
                // confirmation.
                TradeRequestSender.getInstance().changePasswordForClient(PinEncryptWebView.getInstance().getEncryptChangePinForAM_oldAndNew(), PinEncryptWebView.getInstance().getEncryptChangePinForAM_confirm(), PinEncryptWebView.getInstance().getPosang_client_acc_code());
            }
        }, 0L);
    }

    @Override
    public void onChangePinForAM(String message) {
        String log = "secondOTP onEcryptChangePinForAM : " + message;
        String log2 = "secondOTP onEcryptChangePinForAM2 : " + message.substring(message.lastIndexOf(",")+1);
        // Keeps only the text after the last comma; for example "a,b,c" stores "c". With no comma
        // lastIndexOf gives -1, so the whole string is kept.
        PinEncryptWebView.getInstance().setEncryptChangePinForAM_oldAndNew(message.substring(message.lastIndexOf(",")+1));
        // Each encryption result arrives through a callback, not a return value, so the next
        // step starts here once the value has been stored.
        AppContext.postOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                if (!firstLoginActivity.this.currentStep.equals("EncryptOldAndNew")) {
                    return;
                }
                // Runs only after onResponse2 has asked for the old/new pair to be encrypted. It
                // then asks for the confirmation password to be encrypted, and that result comes
                // back through onPinForAM.
                firstLoginActivity.this.currentStep = "EncryptConfirm";
                PinEncryptWebView.getInstance().encryptPinForAM2(PinEncryptWebView.getInstance().getE2ee_sid(), PinEncryptWebView.getInstance().getPublic_key(), PinEncryptWebView.getInstance().getRandom_code(), PinEncryptWebView.getInstance().getConfirmNewPassword());
                firstLoginActivity.this.showProgressDialog();
            }
        }, 0L);
    }

    @Override
    public void onBackPressed() {
        // Clears the shared random code before closing. Unlike secondOTPActivity, it does not set
        // the back-press flag.
        PinEncryptWebView.getInstance().setRandom_code("");
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.fromForgetPassword = getIntent().getStringExtra("posang_from_forget_password");
        // Registers this activity as the PinEncryptWebView callback, whose onChangePinForAM and
        // onPinForAM methods continue the encryption steps.
        PinEncryptWebView.getInstance().setCallback(this);
        // Defaults to true, so the drawer button shows unless the caller passes false. A layout
        // without that button is skipped by the null check.
        boolean leftDrawerButtonVisible = getIntent().getBooleanExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, true);
        ImageButton leftDrawerOpenActionButton = (ImageButton) findViewById(R.id.leftDrawerOpenActionButton);
        if (leftDrawerOpenActionButton != null) {
            if (leftDrawerButtonVisible) {
                leftDrawerOpenActionButton.setVisibility(View.VISIBLE);
            } else {
                leftDrawerOpenActionButton.setVisibility(View.GONE);
            }
        }
        confirmButton = ((Button) findViewById(R.id.confirmFirstLoginButton));
        resetButton = ((Button) findViewById(R.id.resetButton));
        clientNameEditText = ((EditText) findViewById(R.id.clientNameEditText));
        phoneNumEditText = ((EditText) findViewById(R.id.phoneNumEditText));
        oldPasswordEditText = ((EditText) findViewById(R.id.oldPasswordEditText));
        newPasswordEditText = ((EditText) findViewById(R.id.newPasswordEditText));
        confirmNewPasswordEditText = ((EditText) findViewById(R.id.confirmNewPasswordEditText));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Activity activity = firstLoginActivity.this;
                    // All five fields must be non-empty before any other check runs.
                    if (clientNameEditText.getText().length() == 0 || phoneNumEditText.getText().length() == 0 || oldPasswordEditText.getText().length() == 0 || newPasswordEditText.getText().length() == 0 || confirmNewPasswordEditText.getText().length() == 0) {
                        UiHelper.getInstance().showMessageRes(activity, R.string.alert_change_passwoed_empty_field);
                        return;
                    }
                    // The checks run in order, and the first that fails shows its message and
                    // stops: old equals new, new differs from confirmation, new contains the
                    // client account code.
                    if (oldPasswordEditText.getText().toString().equals(newPasswordEditText.getText().toString())) {
                        UiHelper.getInstance().showMessageRes(activity, R.string.alert_change_password_old_and_new_same);
                    } else if (!newPasswordEditText.getText().toString().equals(confirmNewPasswordEditText.getText().toString())) {
                        UiHelper.getInstance().showMessageRes(activity, R.string.firstlogin_new_pwd_not_match_confirm_pwd);
                    } else if (newPasswordEditText.getText().toString().contains(PinEncryptWebView.getInstance().getPosang_client_acc_code())) {
                        UiHelper.getInstance().showMessageRes(activity, R.string.alert_change_password_id_and_new_same);
                    } else if (firstLoginActivity.this.fromForgetPassword.equals("Y")) {
                        firstLoginActivity.this.showProgressDialog();
                        // Language code from the app language: 2 gives "big5", 3 gives "gb", and
                        // any other value keeps "eng".
                        String language = "eng";
                        if (AppLanguage.getInstance().getCurrentAppLangauge() == 2) {
                            language = "big5";
                        } else if (AppLanguage.getInstance().getCurrentAppLangauge() == 3) {
                            language = "gb";
                        }
                        // The reply is handled in onResponse2 as a client_info_auth_response.
                        TradeRequestSender.getInstance().requestClientInfoAuth("INTERNET", PinEncryptWebView.getInstance().getPosang_client_acc_code(), language, clientNameEditText.getText().toString(), phoneNumEditText.getText().toString(), "Y");
                    } else if (PinEncryptWebView.getInstance().getLoginPwd().equals(oldPasswordEditText.getText().toString())) {
                        firstLoginActivity.this.showProgressDialog();
                        String language = "eng";
                        if (AppLanguage.getInstance().getCurrentAppLangauge() == 2) {
                            language = "big5";
                        } else if (AppLanguage.getInstance().getCurrentAppLangauge() == 3) {
                            language = "gb";
                        }
                        TradeRequestSender.getInstance().requestClientInfoAuth("INTERNET", PinEncryptWebView.getInstance().getPosang_client_acc_code(), language, clientNameEditText.getText().toString(), phoneNumEditText.getText().toString(), "Y");
                    } else {
                        UiHelper.getInstance().showMessageRes(activity, R.string.firstlogin_old_pwd_not_match);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Clears only the form fields. Values already copied into PinEncryptWebView are untouched.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clientNameEditText.setText("");
                phoneNumEditText.setText("");
                oldPasswordEditText.setText("");
                newPasswordEditText.setText("");
                confirmNewPasswordEditText.setText("");
            }
        });
    }

    @Override
    public void onFragmentViewCreated(Fragment fragment) {
    }

    /**
     * Dispatches on the reply type. A client_info_auth_response goes first; any reply that is not
     * a pre_auth_response, null included, is taken as the change-password result; a
     * pre_auth_response goes last.
     */
    @Override
    public void onResponse2(XmlRequestPacket request, XMLApiResponseMessage response, int resultCode) {
        // First reply, to requestClientInfoAuth. The typed passwords are copied into shared state here
        // because later steps read them from there, not from the fields.
        if (response != null && (response instanceof client_info_auth_response)) {
            PinEncryptWebView.getInstance().setOldPassword(oldPasswordEditText.getText().toString());
            PinEncryptWebView.getInstance().setNewPassword(newPasswordEditText.getText().toString());
            PinEncryptWebView.getInstance().setConfirmNewPassword(confirmNewPasswordEditText.getText().toString());
            client_info_auth_response message = (client_info_auth_response) response;
            // This random code is kept only until the pre-auth reply replaces it.
            PinEncryptWebView.getInstance().setRandom_code(message.random_code);
            // While the step is "PreAuth", a generic reply with status 0 does not count as
            // success, because success needs "chgPwd".
            this.currentStep = "PreAuth";
            showProgressDialog();
            TradeRequestSender.getInstance().preAuth(PinEncryptWebView.getInstance().getPosang_client_acc_code());
        } else if (response == null || !(response instanceof pre_auth_response)) {
            try {
                // Success needs status 0 and step "chgPwd" together. For example, status "0" at
                // step "EncryptConfirm" is ignored, as is any non-zero status. A status that
                // parseInt cannot read throws, and the catch only prints it.
                if (Integer.parseInt(((response) response).status) == 0 && this.currentStep.equals("chgPwd")) {
                    // On success, every shared value of the flow is cleared: session id, key,
                    // random code, plaintext and encrypted passwords, and flags. otp_success is
                    // set to "Y".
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
                    // Reset to "N" here, but the OK button of the success dialog sets it back to
                    // "Y" before finishing.
                    PinEncryptWebView.getInstance().setSecondOTPBackpress("N");
                    PinEncryptWebView.getInstance().setSecondOTPWrongPassword("N");
                    PinEncryptWebView.getInstance().setSecondOTPWrongPasswordError("");
                    PinEncryptWebView.getInstance().setConfirmNewPassword("");
                    PinEncryptWebView.getInstance().setEncryptChangePinForAM_confirm("");
                    PinEncryptWebView.getInstance().setEncryptChangePinForAM_oldAndNew("");
                    PinEncryptWebView.getInstance().setEncryptPinForAM("");
                    showMessageAndExit(this, R.string.otp_change_pw_success);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            // The pre-auth reply's session id, public key and random code replace the stored ones
            // and feed the encryption calls below.
            pre_auth_response message = (pre_auth_response) response;
            PinEncryptWebView.getInstance().setE2ee_sid(message.e2ee_sid);
            PinEncryptWebView.getInstance().setPublic_key(message.public_key);
            PinEncryptWebView.getInstance().setRandom_code(message.random_code);
            // Encrypt the old/new pair, then the confirmation, then submit the change, each step
            // started from the callback that delivers the previous encrypted value
            if (ExtendedApplication.useEncryptedPinForAM) {
                this.currentStep = "EncryptOldAndNew";
                // The result returns through onChangePinForAM, which acts only while the step is
                // "EncryptOldAndNew".
                PinEncryptWebView.getInstance().encryptChangePinForAM2(PinEncryptWebView.getInstance().getE2ee_sid(), PinEncryptWebView.getInstance().getPublic_key(), PinEncryptWebView.getInstance().getRandom_code(), PinEncryptWebView.getInstance().getOldPassword(), PinEncryptWebView.getInstance().getNewPassword());
            } else {
                // The plain path sends no encrypted value, so it does not wait for the encryption
                this.currentStep = "chgPwd";
                // The reply returns to onResponse2 and is judged by its status in the generic
                // branch.
                TradeRequestSender.getInstance().changePassword(PinEncryptWebView.getInstance().getOldPassword(), PinEncryptWebView.getInstance().getNewPassword());
            }
        }
    }

    @Override
    public void onResume() {
        // Binds this activity as the SessionManager callback and UI context each time it comes to
        // the front. It then acts on flags set by secondOTPActivity or by a success dialog: a "Y"
        // back-press flag finishes this screen, and a "Y" wrong-password flag shows the stored
        // error. Each flag is reset to "N" first, so it acts only once.
        super.onResume();
        SessionManager.getInstance().setCallback(this);
        SessionManager.getInstance().setUIContext(this);
        if (PinEncryptWebView.getInstance().getSecondOTPBackpress().equals("Y")) {
            PinEncryptWebView.getInstance().setSecondOTPBackpress("N");
            finish();
        }
        if (PinEncryptWebView.getInstance().getSecondOTPWrongPassword().equals("Y")) {
            PinEncryptWebView.getInstance().setSecondOTPWrongPassword("N");
            UiHelper.getInstance().showMessage(this, PinEncryptWebView.getInstance().getSecondOTPWrongPasswordError());
        }
    }

    @Override
    public void onPause() {
        // Clears the SessionManager callback and UI context that onResume set.
        super.onPause();
        SessionManager.getInstance().setCallback(null);
        SessionManager.getInstance().setUIContext(null);
    }
}
