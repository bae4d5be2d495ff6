/*
 * Confirms a passcode chosen on SetupPasscodeActivity: the first entry arrives as an intent extra,
 * the user types it again, and a match leads to SetupPasscodeRegistrationActivity. When the shared
 * ExtendedApplication.fingerprintEnabled flag is set, a match instead shows the fingerprint
 * dialog, and the move waits for a "receive_fingerprint" broadcast. Both routes go through
 * goToRegistration, and the receiver is registered in onCreate and unregistered in onDestroy.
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
import android.widget.EditText;

import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.fragment.ActionBarFragment;
import hk.lanberel.ketradepro.util.AppContext;

public class SetupPasscodeReActivity  extends ExtendedActivity implements MarketInfoFragment.OnFragmentViewCreatedListener{
    EditText reInputField;
    Button submitButton;
    private String enteredPasscode;
    private String originalPasscode;

    private BroadcastReceiver fingerprintReceiver = new FingerprintReceiver();

    /**
     * Shared by the click handler and FingerprintReceiver; it forwards originalPasscode, which on
     * the click path equals the retyped text.
     */
    public void goToRegistration(){
        dismissFingerprintDialog();
        Intent intent = new Intent(SetupPasscodeReActivity.this, SetupPasscodeRegistrationActivity.class);
        intent.putExtra("setup_passcode_input_passcode", originalPasscode);
        intent.putExtra(ActionBarFragment.backButtonVisibleExtra, true);
        intent.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
        intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("receive_fingerprint");
        // Same API 33 split as on the first screen: not exported on newer versions,
        // permission-guarded on older ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(fingerprintReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(fingerprintReceiver, intentFilter, AppContext.BROADCAST_PERMISSION, null);
        }


        Intent intent = this.getIntent();
        reInputField = findViewById(R.id.setup_passcode_re_input_passcode);
        submitButton =  findViewById(R.id.setup_passcode_re_submit_btn);

        // If the extra is missing this is null, and since equals(null) returns false, every submit
        // then shows the mismatch error.
        originalPasscode = intent.getStringExtra("setup_passcode_input_passcode");
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enteredPasscode = reInputField.getText().toString();
                // No length check here; when the original came from SetupPasscodeActivity, a match
                // implies it already passed the six-character rule there.
                if (enteredPasscode.equals(originalPasscode)) {
                    if(ExtendedApplication.fingerprintEnabled == true){
                        showFingerprintDialog();
                        // The dialog stays open until FingerprintReceiver gets its broadcast and
                        // calls goToRegistration, which dismisses it.
                        showTimedMessage(SetupPasscodeReActivity.this,0);
                    }else{
                        goToRegistration();
                    }

                } else {
                    showErrorMessage(SetupPasscodeReActivity.this, R.string.login_fringerprint_error_password_not_match);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(fingerprintReceiver);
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
        return R.layout.view_setup_passcode_re;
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
    private class FingerprintReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent){
            if(intent == null) {
                return;
            }

            // A null action or any other exception is caught and printed, so a stray broadcast
            // does not crash the screen.
            try {
                String action = intent.getAction();

                if(action.equals("receive_fingerprint") == true){
                    goToRegistration();
                }
            }catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

}
