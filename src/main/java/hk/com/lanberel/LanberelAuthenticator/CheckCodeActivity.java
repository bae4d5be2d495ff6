/*
 * Reads the account name from the "user" extra and looks up its secret in the account database. It
 * shows the name and the code at counter 0, from TotpClock.computePin, in a large centred TextView
 * built in code with no layout resource.
 */
package hk.com.lanberel.LanberelAuthenticator;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import hk.com.lanberel.LanberelAuthenticator.testability.AppContextProvider;

/**
 * Shows the check code of an account (extra "user"): its code at counter 0, which the issuer can
 * compare to make sure the key was entered right.
 */
public class CheckCodeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String user = getIntent().getStringExtra("user");
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(24);
        // With no extra or no stored secret, no code is computed and the code stays "".
        String secret = user == null ? null : AppContextProvider.getAccountDbFor(this).getSecret(user);
        String code;
        try {
            code = secret == null ? "" : TotpClock.computePin(secret, 0);
        } catch (OtpException e) {
            // An invalid secret also shows an empty code instead of ending the screen.
            code = "";
        }
        text.setText(user + "\n\n" + code);
        setContentView(text);
    }
}
