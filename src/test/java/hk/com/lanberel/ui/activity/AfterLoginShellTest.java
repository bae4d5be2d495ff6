/*
 * Drives the logged-in main screen under Robolectric against local servers that LoginHost starts
 * once per class. It checks home-grid navigation, drawer logout (including a dropped line and a
 * paused screen), receiver cleanup on recreate, notification taps, a duplicate login and switching
 * client accounts. Each test logs in through LoginHost, acts on views, then polls with
 * LoginHost.waitFor until the expected state appears, because server replies arrive
 * asynchronously. The duplicate-login test speaks the trade protocol directly over a socket:
 * otherDeviceLogsIn builds a client_auth message, and read and write frame it with a 4-byte
 * little-endian length and Blowfish ECB encryption over text padded to 8-byte blocks.
 */
package hk.com.lanberel.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.GridView;

import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import hk.com.lanberel.LoginHost;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.fragment.AccountPortfolioFragment;
import hk.com.lanberel.ui.fragment.CashioFragment;
import hk.com.lanberel.ui.fragment.ExchangeTabWatchListFragment;
import hk.com.lanberel.ui.fragment.SecIPOAppListFragment;
import hk.com.lanberel.ui.fragment.SecOrderHistoryFragment;
import hk.com.lanberel.ui.fragment.SecSettingFragment;
import hk.lanberel.ketradepro.marketinfo.MarketInfoHost;
import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoTabFragment;
import stubs.server.StandInServers;

/** The after-login shell (home grid, drawer logout, notification opening, duplicate login, client-account picker), from the start. */
@RunWith(RobolectricTestRunner.class)
public class AfterLoginShellTest {

    /**
     * Runs once for the whole class, so every test shares the same servers and their account
     * records; a test that swaps a server handler has to restore it.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        LoginHost.startStandIns();
    }

    /**
     * Resetting the SessionManager singleton after every test keeps one test's login from carrying
     * into the next, since all tests run in one process.
     */
    @After
    public void endSession() {
        SessionManager.getInstance().resetSession();
    }

    /**
     * True when any fragment attached to the main screen's fragment manager is an instance of the
     * given class and is visible; an attached but hidden page of that class does not count, so a
     * page left behind after navigating away reads as not shown.
     */
    private static boolean pageShown(BOAAfterLoginMainActivity main, Class<?> page) {
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (page.isInstance(f) && f.isVisible()) return true;
        }
        return false;
    }

    @Test
    public void homeTilesOpenTheirPages() throws Exception {
        MarketInfoHost.newProcess();
        BOAAfterLoginMainActivity main = LoginHost.logIn("C1001", "pass1001");
        MarketInfoHost.bindMarketInfoService();
        // One expected page per home tile, in grid order; two tiles lead to MarketInfoTabFragment
        // and two to SecOrderHistoryFragment, and the array length doubles as the expected tile
        // count of the grid.
        Class<?>[] pages = {ExchangeTabWatchListFragment.class, MarketInfoTabFragment.class, MarketInfoTabFragment.class,
                AccountPortfolioFragment.class, SecOrderHistoryFragment.class, SecOrderHistoryFragment.class,
                SecIPOAppListFragment.class, CashioFragment.class, SecSettingFragment.class};
        // After each tile the drawer's home row is tapped, so the next iteration can assert that
        // the grid is shown again before clicking the next tile.
        for (int tile = 0; tile < pages.length; tile++) {
            GridView grid = LoginHost.shown(main, R.id.kimengHomeGridView);
            assertNotNull("home grid shown before tile " + tile, grid);
            assertEquals(pages.length, grid.getAdapter().getCount());
            // The clicked view is the grid's child at the same index as the position, so all nine
            // tiles must be laid out as children for getChildAt to return a view.
            grid.performItemClick(grid.getChildAt(tile), tile, grid.getItemIdAtPosition(tile));
            // Copied into a final local because the lambda cannot capture the loop variable tile,
            // which changes on every pass.
            final Class<?> page = pages[tile];
            LoginHost.waitFor("page of tile " + tile, () -> pageShown(main, page));
            LoginHost.tapDrawerRow(main, R.string.leftdrawer_home_title_text);
        }
    }

    @Test
    public void drawerLogoutReturnsToPreLoginScreen() throws Exception {
        BOAAfterLoginMainActivity main = LoginHost.logIn("C1001", "pass1001");
        // Read before the logout so the later inequality proves the server recorded a new logout
        // time, not only that the app cleared its own session.
        String before = LoginHost.servers.accounts.get("C1001").lastLogoutTime;
        main.findViewById(R.id.buttonsLayout).performClick();
        BOABeforeLoginMainActivity pre = LoginHost.next(main, BOABeforeLoginMainActivity.class);
        assertFalse(SessionManager.getInstance().isLoggedIn());
        // the server logged the client out (client_logout was sent and answered)
        assertFalse(before.equals(LoginHost.servers.accounts.get("C1001").lastLogoutTime));
        assertNotNull(pre);
    }

    @Test
    public void drawerLogoutThatLosesTheConnectionEndsTheWait() throws Exception {
        BOAAfterLoginMainActivity main = LoginHost.logIn("C1001", "pass1001");
        // Replaces the server's client_logout handler with one that throws, so the request gets no
        // answer; the finally block removes it again because later tests share the same trade
        // server.
        LoginHost.servers.trade.on("client_logout", (c, r) -> {
            throw new IOException("the line drops");
        });
        try {
            main.findViewById(R.id.buttonsLayout).performClick();
            // Right after the click the newest dialog must be a showing ProgressDialog; the test
            // then requires only that this wait is dismissed once the failed request comes back,
            // not any particular screen afterwards.
            Dialog wait = ShadowDialog.getLatestDialog();
            assertTrue(wait instanceof ProgressDialog && wait.isShowing());
            LoginHost.waitFor("the wait ends", () -> !wait.isShowing());
        } finally {
            LoginHost.servers.trade.off("client_logout");
        }
    }

    @Test
    public void drawerLogoutAnsweredWhileTheScreenIsPausedStillLogsOut() throws Exception {
        LoginHost.logIn("C1001", "pass1001");
        // A fresh main screen built through its own controller, so the test can pause it between
        // the logout click and the server's answer.
        ActivityController<BOAAfterLoginMainActivity> screen = Robolectric.buildActivity(BOAAfterLoginMainActivity.class).setup();
        screen.get().findViewById(R.id.buttonsLayout).performClick();
        screen.pause(); // e.g. the user switches apps before the reply comes
        // The answer is handled while the screen is paused, and the pre-login screen must still
        // follow with the session ended.
        LoginHost.next(screen.get(), BOABeforeLoginMainActivity.class);
        assertFalse(SessionManager.getInstance().isLoggedIn());
    }

    @Test
    public void aRecreatedMainScreenLeavesNoReceiverBehind() throws Exception {
        LoginHost.logIn("C1001", "pass1001");
        Intent forceLogout = new Intent("ForceLogout");
        // Counted before this screen exists, so the two assertions below measure only what this
        // screen registers and unregisters for the ForceLogout action.
        int before = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(forceLogout).size();
        ActivityController<BOAAfterLoginMainActivity> screen = Robolectric.buildActivity(BOAAfterLoginMainActivity.class).setup();
        screen.recreate(); // e.g. a rotation
        // After a recreate exactly one receiver more than the starting count remains: the
        // destroyed instance must have unregistered its own. For example, a starting count of 1
        // must read 2 here.
        assertEquals(before + 1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(forceLogout).size());
        screen.pause().stop().destroy();
        // Destroying the recreated screen must bring the count back to the starting value.
        assertEquals(before, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(forceLogout).size());
    }

    @Test
    public void eachTappedNotificationOpensItsPageOnce() throws Exception {
        LoginHost.logIn("C1001", "pass1001");
        // an order notification's tap
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), BOAAfterLoginMainActivity.class)
                .putExtra("fromPath", "xinge").putExtra("customData", "{\"type\":\"11\"}");
        // Copied now, so the second tap carries the same extras as the first no matter what the
        // screen later does with the first intent.
        Intent secondTap = new Intent(tap);
        // Launched with the tap intent; its fromPath and customData extras are what route the
        // screen to the order journal.
        ActivityController<BOAAfterLoginMainActivity> screen = Robolectric.buildActivity(BOAAfterLoginMainActivity.class, tap).setup();
        BOAAfterLoginMainActivity main = screen.get();
        LoginHost.waitFor("order journal", () -> pageShown(main, SecOrderHistoryFragment.class));
        LoginHost.tapDrawerRow(main, R.string.leftdrawer_home_title_text);
        LoginHost.waitFor("home", () -> !pageShown(main, SecOrderHistoryFragment.class));
        // A pause and resume with the same intent must not reopen the journal; settle gives any
        // reopening 500 ms to happen before the negative assertion.
        screen.pause().resume();
        LoginHost.settle(500);
        assertFalse(pageShown(main, SecOrderHistoryFragment.class));
        // a second order notification tapped while the screen is open opens the journal again (the
        // system pauses the screen, hands it the new intent and resumes it)
        screen.pause().newIntent(secondTap).resume();
        LoginHost.waitFor("order journal again", () -> pageShown(main, SecOrderHistoryFragment.class));
    }

    @Test
    public void secondLoginElsewhereLogsTheFirstOut() throws Exception {
        BOAAfterLoginMainActivity main = LoginHost.logIn("C1001", "pass1001");
        // A raw socket to the trade server's port acts as the other device; try-with-resources
        // closes it whether or not the assertions pass.
        try (Socket other = new Socket("127.0.0.1", LoginHost.servers.tradePort())) {
            otherDeviceLogsIn(other, "C1001", "pass1001");
            BOABeforeLoginMainActivity pre = LoginHost.next(main, BOABeforeLoginMainActivity.class);
            assertFalse(SessionManager.getInstance().isLoggedIn());
            LoginHost.waitFor("duplicate-login prompt", () -> LoginHost.lastAlertText() != null);
            // The expected text is the alert_duplicate_login string formatted with the account
            // holder's name as the server has it.
            assertEquals(pre.getString(R.string.alert_duplicate_login, "Chan Tai Man"), LoginHost.lastAlertText());
        }
    }

    /**
     * True when the portfolio list on screen has a row whose product_code equals product; returns
     * false while the list or its adapter is not there yet, so it can be polled.
     */
    private static boolean holds(BOAAfterLoginMainActivity main, String product) {
        android.widget.ListView list = main.findViewById(R.id.accountPortfolioListView);
        if (list == null || list.getAdapter() == null) return false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (product.equals(((hk.com.lanberel.xml.model.portfolio_response_product) list.getAdapter().getItem(i)).product_code)) return true;
        }
        return false;
    }

    @Test
    public void choosingAnotherClientAccountReloadsThePortfolio() throws Exception {
        // U2001 is a user login managing C1001 (default: 00700 and more) and C1003 (MSFT only)
        BOAAfterLoginMainActivity main = LoginHost.logIn("U2001", "pass2001");
        // A user login first lands on its default client account.
        assertEquals("C1001", SessionManager.getInstance().getClientAccCode());
        LoginHost.tapDrawerRow(main, R.string.leftdrawer_accountprofolio_title_text);
        LoginHost.waitFor("C1001's holdings", () -> holds(main, "00700"));
        android.widget.Button picker = LoginHost.shown(main, R.id.clientAccSelectionButton);
        assertNotNull("client-account picker shown", picker);
        assertEquals("C1001", picker.getText().toString());
        picker.performClick();
        // Idles the main looper so the picker's dialog exists before it is fetched as the latest
        // alert dialog.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.AlertDialog list = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // Two entries, one per managed client account, and index 1 is the second one.
        assertEquals(2, list.getListView().getCount());
        assertEquals("C1003 - Lee Ka Yan", String.valueOf(list.getListView().getItemAtPosition(1)));
        shadowOf(list).clickOnItem(1);
        // Requiring 00700 to be gone as well as MSFT to be present makes sure the list shows only
        // C1003's holdings and not a mix of both accounts.
        LoginHost.waitFor("C1003's holdings", () -> holds(main, "MSFT") && !holds(main, "00700"));
        assertEquals("C1003", SessionManager.getInstance().getClientAccCode());
        // The button fetched earlier is checked again, so its label must change in place rather
        // than on a new view.
        assertEquals("C1003", picker.getText().toString());
    }

    // ---- another device: the trade protocol (4-byte little-endian frames, Blowfish with the session key)

    private static void otherDeviceLogsIn(Socket s, String code, String password) throws Exception {
        // Reads frames until one carries a ConnectionKey; SiteID is taken from that same frame,
        // and earlier frames without a key are skipped.
        DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
        String key = null, site = null;
        while (key == null) {
            String xml = read(in);
            key = field(xml, "ConnectionKey");
            site = field(xml, "SiteID");
        }
        String device = "other-device-1";
        // The plain site device id joins the current Unix time in seconds as hex, a fixed number,
        // the site id and an MD5 hex of site id and device, separated by the underscores exactly
        // as written here.
        String plain = Long.toHexString(System.currentTimeMillis() / 1000) + "_1234__" + site + "__" + md5(site + "__" + device);
        StringBuilder hex = new StringBuilder();
        // Unlike the frames, this value is encrypted with the ConnectionKey the server sent, then
        // written as lowercase hex, two digits per byte.
        for (byte b : blowfish(Cipher.ENCRYPT_MODE, key, pad(plain))) hex.append(String.format("%02x", b & 0xFF));
        write(s.getOutputStream(), "<message type=\"client_auth\" language=\"eng\" msgnum=\"1\"><client_acc_code>" + code
                + "</client_acc_code><pwd>" + password + "</pwd><device_id>" + device + "</device_id><site_device_id>" + hex
                + "</site_device_id></message>");
        String reply;
        // Skips any other frames the server pushes until the client_auth_response arrives; a
        // status of 0 is required for the other login to count.
        do {
            reply = read(in);
        } while (!reply.contains("client_auth_response"));
        assertTrue(reply, "0".equals(field(reply, "status")));
    }

    private static String read(DataInputStream in) throws Exception {
        byte[] h = new byte[4];
        in.readFully(h);
        // Length is little-endian, byte 0 lowest; masking with 0xFF keeps bytes above 127 from
        // sign-extending. Example: a header of 0x10 0x01 0x00 0x00 gives 16 + 256 = 272 body
        // bytes.
        byte[] body = new byte[(h[0] & 0xFF) | (h[1] & 0xFF) << 8 | (h[2] & 0xFF) << 16 | (h[3] & 0xFF) << 24];
        in.readFully(body);
        // NoPadding leaves the spaces that pad added in the plaintext, so trim strips them from
        // the decoded XML.
        return new String(blowfish(Cipher.DECRYPT_MODE, StandInServers.SESSION_KEY, body), StandardCharsets.UTF_8).trim();
    }

    private static void write(OutputStream out, String xml) throws Exception {
        byte[] body = blowfish(Cipher.ENCRYPT_MODE, StandInServers.SESSION_KEY, pad(xml));
        int n = body.length;
        // Writes the ciphertext length low byte first, the inverse of read; each cast keeps the
        // low 8 bits of its shift.
        out.write(new byte[] {(byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24)});
        out.write(body);
        out.flush();
    }

    private static byte[] pad(String text) {
        StringBuilder sb = new StringBuilder(text);
        while (sb.toString().getBytes(StandardCharsets.UTF_8).length % 8 != 0) sb.append(' ');
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] blowfish(int mode, String key, byte[] data) throws Exception {
        // With ECB and no padding the input must already be a whole number of 8-byte blocks, or
        // doFinal throws.
        Cipher c = Cipher.getInstance("Blowfish/ECB/NoPadding");
        // The key is the UTF-8 bytes of the given string, used as is.
        c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "Blowfish"));
        return c.doFinal(data);
    }

    private static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Gives 32 lowercase hex digits, in the same %02x form as the site device id.
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b & 0xFF));
        return hex.toString();
    }

    private static String field(String xml, String name) {
        // Returns the text of the first element with this name that has no attributes and no
        // nested tags, or null when there is none.
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : null;
    }
}
