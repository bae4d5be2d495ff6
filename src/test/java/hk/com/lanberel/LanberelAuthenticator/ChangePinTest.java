/*
 * Unlocks with a known PIN, opens Settings and its change-PIN form, then submits one bad
 * combination per rule and reads the alert each produces. Only after every refusal does it check
 * that the stored PIN is unchanged, then makes a valid change and confirms the old PIN stops
 * working.
 */
package hk.com.lanberel.LanberelAuthenticator;

import static hk.com.lanberel.LanberelAuthenticator.AuthenticatorHost.idle;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import hk.com.lanberel.LanberelAuthenticator.settings.AppUtils;
import hk.com.lanberel.boa.trade.R;

/** Settings, change PIN: all fields, the old PIN, at least 6 digits, not the old one, confirmed; the first failing rule is told. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AuthenticatorApplication.class)
public class ChangePinTest {

    static final String PIN = "135790";
    private LanberelFragmentMainActivity main;

    @After
    public void processEnds() throws Exception {
        AuthenticatorHost.uninstall();
    }

    /**
     * Fills the three fields, taps change, reads the newest alert's message and closes it with its
     * positive button, so the next call sees a fresh dialog.
     */
    private String change(String old, String pin, String confirm) {
        LanberelSettingView s = LanberelFragmentMainActivity.mSettingView;
        ((EditText) s.findViewById(R.id.oldPasswordEditText)).setText(old);
        ((EditText) s.findViewById(R.id.newPasswordEditText)).setText(pin);
        ((EditText) s.findViewById(R.id.comfirmNewPasswordEditText)).setText(confirm);
        s.findViewById(R.id.changePasswordButton).performClick();
        // 100 ms of looper time lets the button's handler show its alert.
        idle(100);
        AlertDialog told = ShadowAlertDialog.getLatestAlertDialog();
        String message = ((TextView) told.findViewById(android.R.id.message)).getText().toString();
        told.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return message;
    }

    @Test
    public void changingThePinFollowsItsRules() throws Exception {
        AuthenticatorHost.install();
        main = AuthenticatorHost.unlock(PIN);
        main.findViewById(R.id.action_setting).performClick();
        idle(200);
        LanberelFragmentMainActivity.mSettingView.findViewById(R.id.ChangePasswordSettingButton).performClick();
        idle(200);

        // Each case breaks a single rule: here the new PIN is blank while the old PIN is right.
        assertEquals(main.getString(R.string.error_password_fields_empty), change(PIN, "", "246802"));
        assertEquals(main.getString(R.string.error_old_password_wrong), change("975310", "246802", "246802"));
        // Five digits, one short of the six the form needs.
        assertEquals(main.getString(R.string.error_new_password_too_short), change(PIN, "24680", "24680"));
        assertEquals(main.getString(R.string.error_same_password), change(PIN, PIN, PIN));
        assertEquals(main.getString(R.string.error_input_password_not_match), change(PIN, "246802", "246803"));
        // None of the refused attempts may alter the PIN saved under passwordKey.
        assertEquals(PIN, AppUtils.getInstance().getSecureString(RuntimeEnvironment.getApplication(), AppUtils.passwordKey));

        assertEquals(main.getString(R.string.message_change_pwd_success), change(PIN, "246802", "246802"));
        assertEquals("246802", AppUtils.getInstance().getSecureString(RuntimeEnvironment.getApplication(), AppUtils.passwordKey));
        // After the change the former PIN counts as the wrong old PIN.
        assertEquals(main.getString(R.string.error_old_password_wrong), change(PIN, "111111", "111111"));
    }
}
