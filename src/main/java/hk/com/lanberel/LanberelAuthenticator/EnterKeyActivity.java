/*
 * A wizard page that builds its form in code: a name, a key and a time- or counter-based choice.
 * When the right button is pressed it checks the name, the name's field count and the key in that
 * order. It shows the first error in the form's text, or else saves the account through the
 * account database and closes. On an error the page stays open with what was typed.
 */
package hk.com.lanberel.LanberelAuthenticator;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import hk.com.lanberel.LanberelAuthenticator.AccountDatabase.OtpType;
import hk.com.lanberel.LanberelAuthenticator.testability.AppContextProvider;
import hk.com.lanberel.LanberelAuthenticator.wizard.WizardPageActivity;
import hk.com.lanberel.boa.trade.R;

import java.io.Serializable;

/**
 * Adds an account from a name and a Base32 key typed by hand.
 */
public class EnterKeyActivity extends WizardPageActivity<Serializable> {

    private EditText nameEdit;
    private EditText keyEdit;
    private RadioButton counterBased;
    private TextView errorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        nameEdit = new EditText(this);
        // The hint asks for a client account code, which becomes the account's first "&&" field.
        nameEdit.setHint(R.string.orderinput_client_acc_code_caption);
        nameEdit.setSingleLine(true);
        keyEdit = new EditText(this);
        keyEdit.setHint(R.string.enter_key_key_hint);
        // No suggestions, so the keyboard does not change the typed key.
        keyEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        RadioGroup typeGroup = new RadioGroup(this);
        RadioButton timeBased = new RadioButton(this);
        timeBased.setText(R.string.enter_key_time_based);
        // Generated ids are needed for RadioGroup.check and for the group to keep only one button
        // selected.
        timeBased.setId(View.generateViewId());
        counterBased = new RadioButton(this);
        counterBased.setText(R.string.enter_key_counter_based);
        counterBased.setId(View.generateViewId());
        typeGroup.addView(timeBased);
        typeGroup.addView(counterBased);
        // Time-based is selected by default.
        typeGroup.check(timeBased.getId());
        errorText = new TextView(this);
        form.addView(nameEdit);
        form.addView(keyEdit);
        form.addView(typeGroup);
        form.addView(errorText);

        // Places the form inside the wizard page's frame rather than replacing the whole screen.
        setPageContentView(form);
    }

    @Override
    protected void onRightButtonPressed() {
        String name = nameEdit.getText().toString().trim();
        // Spaces anywhere are removed, not only at the ends: "abcd efgh" becomes "abcdefgh".
        String key = keyEdit.getText().toString().replace(" ", "").trim();
        if (name.length() == 0) {
            errorText.setText(R.string.error_account_name_empty);
            return;
        }
        // The name needs at least five "&&" fields. String.split drops trailing empty fields, so
        // "a&&b&&c&&d&&" counts as 4 and is rejected.
        if (name.split("&&").length < 5) {
            errorText.setText(R.string.error_account_name_invalid);
            return;
        }
        byte[] secret = AccountDatabase.decodeSecret(key);
        // Rejects an empty key, one decodeSecret cannot decode, and one shorter than 10 bytes (80
        // bits).
        if (key.length() == 0 || secret == null || secret.length < 10) {
            errorText.setText(R.string.error_key_invalid);
            return;
        }
        // HOTP only when the counter-based button is checked.
        OtpType type = counterBased.isChecked() ? OtpType.HOTP : OtpType.TOTP;
        AppContextProvider.getAccountDbFor(this).addAccount(name, key, name, type, AccountDatabase.defaultCounter);
        // finish is reached only after the account was added. Every error above returns first.
        finish();
    }
}
