/*
 * Tests the authenticator's code list after unlocking with a known PIN: accounts are added from
 * otpauth URIs, scans or key entry, and each row's code is compared with one computed here by
 * rfc6238. Rows are read from AccountModel.userList after a forced layout, and account counts come
 * from the account database, so both the screen and the store are checked. Timing relies on idle,
 * which runs the main looper ahead by a set span.
 */
package hk.com.lanberel.LanberelAuthenticator;

import static hk.com.lanberel.LanberelAuthenticator.AuthenticatorHost.idle;
import static hk.com.lanberel.LanberelAuthenticator.AuthenticatorHost.nextStarted;
import static hk.com.lanberel.LanberelAuthenticator.AuthenticatorHost.open;
import static hk.com.lanberel.LanberelAuthenticator.AuthenticatorHost.text;
import static hk.com.lanberel.LanberelAuthenticator.AuthenticatorHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import hk.com.lanberel.LanberelAuthenticator.settings.AppUtils;
import hk.com.lanberel.LanberelAuthenticator.testability.AppContextProvider;
import hk.com.lanberel.boa.trade.R;

/** The authenticator's main screen and its code list: codes, show for 90 s, copy, HOTP next, delete, reorder, pages, idle lock, key entry. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AuthenticatorApplication.class)
public class CodeListTest {

    @After
    public void processEnds() throws Exception {
        AuthenticatorHost.uninstall();
    }


    /** RFC 6238 / RFC 4226 test key "12345678901234567890" in Base32. */
    static final String SECRET = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ";
    /**
     * Fields are joined by "&&"; the row shows the last one, C***1, as the endsWith checks expect.
     */
    static final String TOTP_ACCOUNT = "C1001&&LANBEREL&&Lanberel Securities&&R0001&&C***1";
    /**
     * Six digits, meeting the PIN length rule.
     */
    static final String PIN = "135790";

    private final Context app = RuntimeEnvironment.getApplication();
    private LanberelFragmentMainActivity main;

    @Before
    public void unlocked() throws Exception {
        // Every test starts on the unlocked main screen from the same fresh state.
        AuthenticatorHost.install();
        main = AuthenticatorHost.unlock(PIN);
    }

    /** What the registration view does with a downloaded token: hands its otpauth URI to the list. */
    private void register(String uri) {
        // 200 ms of looper time lets the list refresh after registration.
        AccountModel.getInstance().registerUri(main, Uri.parse(uri));
        idle(200);
    }

    private View row(int position) {
        ListView list = AccountModel.userList;
        // An unattached ListView has no children until measured and laid out; 1080 by 1800 gives
        // it room for the rows tested.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1800);
        // Child indexes start at the first visible row, so the adapter position is offset by it.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Computes a six-digit HMAC-SHA1 code from the ASCII key, with the counter taken as whole
     * 30-second steps of the given millis.
     */
    static String rfc6238(String secretAscii, long millis) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secretAscii.getBytes("US-ASCII"), "HmacSHA1"));
        // The counter is 8 big-endian bytes; for 59000 ms it is 59000 / 1000 / 30 = 1 by integer
        // division.
        byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(millis / 1000 / 30).array());
        // The offset is the low 4 bits of the last byte, at most 15, so o + 3 stays inside the
        // 20-byte SHA-1 result.
        int o = h[h.length - 1] & 0xf;
        // Masking the first byte with 0x7f drops the sign bit, leaving a 31-bit positive number.
        int bin = ((h[o] & 0x7f) << 24) | ((h[o + 1] & 0xff) << 16) | ((h[o + 2] & 0xff) << 8) | (h[o + 3] & 0xff);
        // Keeps the last six decimal digits with zero padding, so 4321 becomes "004321".
        return String.format("%06d", bin % 1000000);
    }

    @Test
    public void anAccountFromAnOtpauthUriShowsItsRfc6238CodeFor90Seconds() throws Exception {
        assertEquals("287082", rfc6238("12345678901234567890", 59000L));   // RFC 6238 appendix B, T = 59
        register("otpauth://totp/" + TOTP_ACCOUNT + "?secret=" + SECRET + "&issuer=C1001&algorithm=SHA1&digits=6&period=30");

        View row = row(0);
        assertTrue(text(row, R.id.current_user).endsWith("C***1"));
        row.findViewById(R.id.showTokenBtn).performClick();
        // Taken from the app's own clock source right after the tap, so both sides use the same
        // 30-second step.
        String expected = rfc6238("12345678901234567890", new TotpClockSource().currentTimeMillis());
        idle(1000);
        row = row(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.pin_value2).getVisibility());
        assertEquals(expected, text(row, R.id.pin_value2));
        // One second after a tap the 90-second display shows 88 or 89, allowing for rounding.
        assertTrue(text(row, R.id.tokenCountdown).matches("8[89]"));

        // After the full 90 seconds the code hides and the show button returns.
        idle(90 * 1000);
        row = row(0);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.pin_value2).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.showTokenBtn).getVisibility());
    }

    @Test
    public void aLongPressCopiesTheCode() throws Exception {
        register("otpauth://totp/" + TOTP_ACCOUNT + "?secret=" + SECRET);
        row(0).performLongClick();
        idle(100);
        String expected = rfc6238("12345678901234567890", new TotpClockSource().currentTimeMillis());
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(expected, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void hotpGivesTheNextCodeWithACoolDown() throws Exception {
        // The HOTP counter starts at 0; one tap on next moves it to 1, the same counter rfc6238
        // gets at 59000 ms, so both tests expect the same code from the same key.
        register("otpauth://hotp/H2002&&LANBEREL&&Lanberel Futures&&R0002&&H***2?secret=" + SECRET + "&counter=0");
        row(0).findViewById(R.id.next_otp).performClick();
        idle(100);
        row(0).findViewById(R.id.showTokenBtn).performClick();
        idle(100);
        assertEquals("287082", text(row(0), R.id.pin_value2));   // RFC 4226 appendix D, count 1
        // The next button stays disabled during a cool-down that 5000 ms of idle time ends.
        assertFalse(row(0).findViewById(R.id.next_otp).isEnabled());
        idle(5000);
        assertTrue(row(0).findViewById(R.id.next_otp).isEnabled());
        row(0).findViewById(R.id.next_otp).performClick();
        idle(100);
        // Two taps from counter 0 leave the stored counter at 2.
        assertEquals(Integer.valueOf(2), AppContextProvider.getAccountDb().getCounter("H2002&&LANBEREL&&Lanberel Futures&&R0002&&H***2"));
    }

    @Test
    public void deletingAnAccountAsksForThePinAndRemovesIt() throws Exception {
        register("otpauth://totp/" + TOTP_ACCOUNT + "?secret=" + SECRET);
        main.findViewById(R.id.main_edit_btn).performClick();
        idle(100);
        View delete = row(0).findViewById(R.id.delete_btn);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();

        // Delete first opens the PIN screen, whose tip text is the delete prompt.
        LanberelInputPasswordActivity pinScreen = open(nextStarted(main));
        assertEquals(app.getString(R.string.input_pw_fordelete_nofingerprint), text(pinScreen.getWindow().getDecorView(), R.id.input_password_tips));
        // A wrong PIN brings an error dialog and the account stays.
        type(pinScreen, "000000");
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.error_input_password_wrong), shadowOf(refused).getMessage().toString());
        refused.dismiss();
        assertEquals(1, AppContextProvider.getAccountDb().listAccounts(new ArrayList<String>()));

        type(pinScreen, PIN);
        Intent again = nextStarted(pinScreen);
        // The right PIN sends the main screen a "delete_user" intent; once that screen opens the
        // account is gone.
        assertEquals("delete_user", again.getAction());
        main = open(again);
        assertEquals(0, AppContextProvider.getAccountDb().listAccounts(new ArrayList<String>()));
        assertEquals(app.getString(R.string.message_pinlist_no_data), text(main.getWindow().getDecorView(), R.id.blank_list_textview));
    }

    @Test
    public void draggingAnAccountReordersTheList() {
        register("otpauth://totp/" + TOTP_ACCOUNT + "?secret=" + SECRET);
        register("otpauth://totp/C3003&&LANBEREL&&Lanberel Bonds&&R0003&&C***3?secret=" + SECRET);
        List<String> names = new ArrayList<String>();
        AppContextProvider.getAccountDb().listAccounts(names);
        String first = names.get(0);

        main.findViewById(R.id.main_edit_btn).performClick();
        idle(100);
        AccountModel.userList.moveItem(0, 1);   // where the drag of the first row's handle ends
        idle(100);
        names.clear();
        AppContextProvider.getAccountDb().listAccounts(names);
        // The moved account must now be second in the database, not only on screen.
        assertEquals(first, names.get(1));
        // lastIndexOf("&&") + 2 skips the separator's two characters, leaving the shown part of
        // the name.
        assertTrue(text(row(1), R.id.current_user).endsWith(first.substring(first.lastIndexOf("&&") + 2)));
    }

    @Test
    public void theBottomNavigationSwitchesPages() {
        // Each tab shows its page and hides the one before; the edit button returns with the code
        // list.
        main.findViewById(R.id.action_setting).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_setting).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.view_pinlist).getVisibility());
        main.findViewById(R.id.action_qrscanner).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_register).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.view_setting).getVisibility());
        main.findViewById(R.id.action_pinlist).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_pinlist).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_edit_btn).getVisibility());
    }

    @Test
    public void idleTimeLocksTheApp() throws Exception {
        // One second past the idle timeout, main finishes and the launcher entry, the PIN screen,
        // is started.
        idle(AppUtils.idleTimeoutMs + 1000L);
        assertTrue(main.isFinishing());
        Intent launcher = nextStarted(main);
        assertEquals(LanberelInputPasswordActivity.class.getName(), launcher.getComponent().getClassName());
        LanberelInputPasswordActivity pinScreen = open(launcher);
        // The tip shows the plain unlock prompt, not the delete one.
        assertEquals(app.getString(R.string.input_pw_forcheck_nofingerprint), text(pinScreen.getWindow().getDecorView(), R.id.input_password_tips));
    }

    @Test
    public void aScannedCodeThatIsNoAccountIsRefusedAndAnOtpauthCodeIsAdded() throws Exception {
        // A web link and plain text both get the invalid-code dialog and add nothing.
        for (String scanned : new String[] {"https://www.example.com/token", "C1001 token"}) {
            scan(scanned);
            Dialog refused = ShadowDialog.getLatestDialog();
            assertTrue(refused.isShowing());
            assertEquals(app.getString(R.string.error_qrcode_invalid), ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
            refused.dismiss();
        }
        assertEquals(0, AppContextProvider.getAccountDb().listAccounts(new ArrayList<String>()));
        scan("otpauth://totp/" + TOTP_ACCOUNT + "?secret=" + SECRET);
        assertEquals(1, AppContextProvider.getAccountDb().listAccounts(new ArrayList<String>()));
    }

    @Test
    public void anOtpauthCodeWithAPlainAccountNameIsAddedAndListed() throws Exception {
        // A plain name without "&&" fields is still added and gets a row through the scan path.
        scan("otpauth://totp/dana@example.com?secret=" + SECRET);
        assertEquals(1, AppContextProvider.getAccountDb().listAccounts(new ArrayList<String>()));
        assertEquals(1, AccountModel.userList.getCount());
        assertTrue(row(0) != null);
    }

    @Test
    public void theKeyEntryRefusesANameTheListCannotShowAndAddsARegisteredOne() throws Exception {
        // The main screen's controller, taken by reflection from its shadow, lets the test pause
        // and later resume the list.
        ActivityController<?> list = ReflectionHelpers.getField(shadowOf(main), "controller");
        list.pause().stop();   // the add-account screen comes over the list
        AddOtherAccountActivity add = Robolectric.buildActivity(AddOtherAccountActivity.class).setup().get();
        add.findViewById(R.id.manually_add_account).performClick();
        EnterKeyActivity entry = open(nextStarted(add));
        ViewGroup page = (ViewGroup) ((ViewGroup) entry.findViewById(android.R.id.content)).getChildAt(0);
        // Fields are reached by position, so a change to the form's layout order breaks this
        // lookup.
        ViewGroup form = (ViewGroup) ((ViewGroup) page.getChildAt(0)).getChildAt(0);   // name, key, type, error line
        EditText name = (EditText) form.getChildAt(0);
        ((EditText) form.getChildAt(1)).setText(SECRET);
        ArrayList<View> ok = new ArrayList<View>();
        // The OK button is found by its text rather than an id.
        page.findViewsWithText(ok, app.getString(android.R.string.ok), View.FIND_VIEWS_WITH_TEXT);

        // The same plain name the scan path accepts is refused here, with the error in the form's
        // fourth child and no account stored.
        name.setText("dana@example.com");
        ok.get(0).performClick();
        assertEquals(app.getString(R.string.error_account_name_invalid), ((TextView) form.getChildAt(3)).getText().toString());
        assertFalse(entry.isFinishing());
        assertEquals(0, AppContextProvider.getAccountDb().listAccounts(new ArrayList<String>()));

        name.setText(TOTP_ACCOUNT);
        ok.get(0).performClick();
        // A name in the "&&" format is accepted and the entry screen closes.
        assertTrue(entry.isFinishing());
        list.restart().resume();   // back on the list
        // 500 ms lets the resumed list reload from the database.
        idle(500);
        assertEquals(1, AccountModel.userList.getCount());
        row(0).findViewById(R.id.showTokenBtn).performClick();
        String expected = rfc6238("12345678901234567890", new TotpClockSource().currentTimeMillis());
        idle(100);
        assertEquals(expected, text(row(0), R.id.pin_value2));
    }

    /** The add-account screen as its host starts it (nothing in the app does); its scanner hands over the code. */
    private void scan(String text) throws Exception {
        AddOtherAccountActivity add = Robolectric.buildActivity(AddOtherAccountActivity.class).setup().get();
        add.findViewById(R.id.scan_barcode).performClick();
        // handleResult receives the decoded text as a scan would, with no raw bytes or result
        // points.
        add.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        // Main is replaced by the screen the add screen started, so later checks read the reopened
        // list.
        main = open(nextStarted(add));
    }
}
