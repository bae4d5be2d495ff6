/*
 * Collects a passcode of at least six characters and reacts based on whether a fingerprint
 * passcode is already stored in AppSettings. If none is stored, it starts first-time setup by
 * handing the text to SetupPasscodeReActivity. If one is stored, it checks the text against it.
 * The checkbox state is written to the shared ExtendedApplication.fingerprintEnabled flag before
 * leaving, so later screens can read it. On the verify path with the box ticked, navigation waits
 * for a "receive_fingerprint_re_register" broadcast, which the inner receiver turns into a jump to
 * SetupPasscodeRegistrationActivity; with the box unticked the jump is immediate.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.util.AppSettings;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.fragment.ActionBarFragment;
import hk.lanberel.ketradepro.util.AppContext;

public class SetupPasscodeActivity extends ExtendedActivity implements MarketInfoFragment.OnFragmentViewCreatedListener {
    private static  SetupPasscodeActivity instance = new SetupPasscodeActivity();

    public static SetupPasscodeActivity getInstance() {
        return instance;
    }

    private BroadcastReceiver reRegisterReceiver = new ReRegisterReceiver();
    EditText passcodeInput;
    Button submitButton;
    CheckBox passcodeCheckBox;
    TextView captionView;

    /**
     * First-time path: the flag must be set here because SetupPasscodeReActivity reads it after
     * its own match to decide whether to show the fingerprint dialog.
     */
    public void goToReEnterPasscode(){
        if(this.passcodeCheckBox.isChecked() == true){
            ExtendedApplication.fingerprintEnabled = true;
        }else{

            ExtendedApplication.fingerprintEnabled = false;
        }
        Intent intent = new Intent(SetupPasscodeActivity.this,SetupPasscodeReActivity.class);
        // The typed passcode travels under this key and becomes the value the next screen compares
        // the re-entered text against.
        intent.putExtra("setup_passcode_input_passcode",passcodeInput.getText().toString());
        intent.putExtra(ActionBarFragment.backButtonVisibleExtra, true);
        intent.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
        intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
        startActivity(intent);
        // finish() drops this screen from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    public void finishPasscodeSetup(){
        if(this.passcodeCheckBox.isChecked() == true){
            ExtendedApplication.fingerprintEnabled = true;
            // Navigation is deferred here: the dialog stays up until the re-register broadcast
            // arrives and ReRegisterReceiver dismisses it and opens the registration screen.
            showFingerprintDialog();
            showTimedMessage(this,2);
        }
        else {
            ExtendedApplication.fingerprintEnabled = false;
            Intent intent = new Intent(SetupPasscodeActivity.this, SetupPasscodeRegistrationActivity.class);
            intent.putExtra("setup_passcode_input_passcode", passcodeInput.getText().toString());
            intent.putExtra(ActionBarFragment.backButtonVisibleExtra, true);
            intent.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
            intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
            startActivity(intent);
            finish();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("receive_fingerprint_re_register");
        // From API 33 a runtime-registered receiver must declare whether it is exported.
        // RECEIVER_NOT_EXPORTED accepts only broadcasts from this app, while older versions
        // instead require senders to hold AppContext.BROADCAST_PERMISSION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(reRegisterReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(reRegisterReceiver, intentFilter, AppContext.BROADCAST_PERMISSION, null);
        }

        passcodeInput = findViewById(R.id.setup_passcode_input_passcode);
        submitButton =  findViewById(R.id.setup_passcode_submit_btn);
        passcodeCheckBox =  findViewById(R.id.setup_passcode_CheckBox);
        captionView =  findViewById(R.id.setup_passcode_caption1);

        // A non-empty stored passcode means this screen is verifying an existing passcode rather
        // than creating one, so the caption is swapped.
        if(!AppSettings.getInstance().getFingerPrintPasscode().isEmpty()) {
            captionView.setText(getResources().getString(R.string.login_fringerprint_get_passcode_caption1));
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty, then too short, then the stored-passcode check. For
                // example, "12345" has length 5 and gets the too-short error, while "123456"
                // passes on.
                if (passcodeInput.getText().toString().isEmpty()) {

                    showErrorMessage(SetupPasscodeActivity.this,R.string.login_fringerprint_error_password_empty);
                    return;
                }else if(passcodeInput.getText().toString().length()<6){
                    showErrorMessage(SetupPasscodeActivity.this,R.string.login_fringerprint_error_password_too_short);
                    return;
                }

                // No stored passcode yet, so this is first-time setup and the entry goes to the
                // re-enter screen for confirmation.
                if(AppSettings.getInstance().getFingerPrintPasscode().isEmpty()) {
                    goToReEnterPasscode();
                    return;
                }

                // Exact, case-sensitive string comparison; any difference, including extra
                // whitespace, gives the mismatch error and keeps the user here.
                if(passcodeInput.getText().toString().equals(AppSettings.getInstance().getFingerPrintPasscode())) {

                   finishPasscodeSetup();
                }
                else{
                    showErrorMessage(SetupPasscodeActivity.this,R.string.login_fringerprint_error_password_not_match);
                    return;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate, so the receiver does not outlive this
        // activity.
        unregisterReceiver(reRegisterReceiver);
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
    public void initContent(Bundle savedInstanceState){
        //NOOP
    }


    @Override
    public int getLayoutResourceId(){
        return R.layout.view_setup_passcode;
    }

    @Override
    public void onFragmentViewCreated(Fragment fragment){
        //NOOP
    }
    @Override
    public boolean handleAction(int anActionId, int anActionType, Object aData){
        //NOOP
        return false;
    }

    private class ReRegisterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent){
            if(intent == null) {
                return;
            }

            // Exceptions from the body, including a null action making equals throw, are caught
            // and printed, so a malformed broadcast does not crash the activity.
            try {
                String action = intent.getAction();

                if(action.equals("receive_fingerprint_re_register") == true){
                    dismissFingerprintDialog();
                    // Mirrors the unticked branch of finishPasscodeSetup, reusing the text still
                    // in passcodeInput.
                    Intent intent_ = new Intent(SetupPasscodeActivity.this,SetupPasscodeRegistrationActivity.class);
                    intent_.putExtra("setup_passcode_input_passcode",passcodeInput.getText().toString());
                    intent_.putExtra(ActionBarFragment.backButtonVisibleExtra, true);
                    intent_.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
                    intent_.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
                    startActivity(intent_);
                    finish();
                }
            }catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
