/*
 * Stand-in (server): the password reset by one-time password and the password set after it
 * (OTPResetPasswordActivity, OTPActivity, secondOTPActivity, firstLoginActivity).
 * client_info_auth checks the account's name and mobile number and, unless ignore_otp=Y, sends a
 * one-time password by SMS (printed here) with a random code; verify_reset_pwd_otp and
 * client_2nd_auth check the app's token (random code + OTP); resend_otp sends a new pair. A
 * verified verify_reset_pwd_otp resets the password to a temporary one sent by SMS (as reset_pwd
 * does), which the next screen changes; client_2nd_auth only resets it when reset_pwd carries one
 * (as the TradeServer's login). pre_auth hands out the end-to-end encryption session (its RSA
 * public key) to the verified account, and LoginPages' chg_pwd lets a connection whose reset is
 * verified (verified(connection)) change that account's password. While a login waits for its
 * second factor, client_2nd_auth and resend_otp stay the TradeServer's own.
 */
package stubs.server;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PasswordResetDesk implements StandInServers.Service {

    static final String[] NO_MATCH = {"The account number, name and mobile number entered do not match our records.",
            "所輸入的帳戶號碼、姓名及手提電話號碼與記錄不符。", "所输入的账户号码、姓名及手提电话号码与记录不符。"};
    static final String[] NO_OTP = {"No one-time password has been sent for this account.", "此帳戶沒有已發送的一次性密碼。",
            "此账户没有已发送的一次性密码。"};
    static final String[] WRONG_OTP = {"Incorrect or expired one-time password", "一次性密碼錯誤或已過期", "一次性密码错误或已过期"};
    static final String[] TOO_MANY = {"Too many attempts. Please start the password reset again.", "嘗試次數過多，請重新開始重設密碼。",
            "尝试次数过多，请重新开始重设密码。"};
    static final String[] OTP_FIRST = {"Please verify the one-time password first.", "請先驗證一次性密碼。", "请先验证一次性密码。"};
    static final String[] TEMPORARY_SENT = {"A temporary password has been sent by SMS to %s. Please set your new password.",
            "臨時密碼已以短訊發送至 %s，請設定新密碼。", "临时密码已以短信发送至 %s，请设定新密码。"};

    /** A reset on one connection's session: the OTP sent for the account, then whether it was verified. */
    static final class Reset {
        final Accounts.Account account;
        String randomCode, otp;
        long otpExpiry, sentAt;
        int failures;
        volatile boolean verified;

        Reset(Accounts.Account account) {
            this.account = account;
        }
    }

    /** session id -> the reset in progress on it */
    static final Map<String, Reset> resets = new ConcurrentHashMap<String, Reset>();

    /** The account whose reset OTP was verified on this connection (it may set its password), or null. */
    static Accounts.Account verified(TradeServer.Connection c) {
        TradeServer.Session s = c.session();
        Reset reset = s == null ? null : resets.get(s.id);
        return reset != null && reset.verified ? reset.account : null;
    }

    /** The one-time password last sent to the account for a reset (as the SMS log shows it), or null. */
    public static String lastOtp(String accountCode) {
        Reset last = null;
        for (Reset reset : resets.values()) {
            if (reset.account.code.equals(accountCode) && reset.otp != null && (last == null || reset.sentAt > last.sentAt)) last = reset;
        }
        return last != null ? last.otp : null;
    }

    private final SecureRandom random = new SecureRandom();
    private KeyPair e2eeKeys;

    public void install(final StandInServers servers) {
        servers.trade.on("client_info_auth", (c, r) -> clientInfoAuth(servers.accounts, c, r));
        servers.trade.on("verify_reset_pwd_otp", (c, r) -> verify(servers.accounts, c, r, "verify_reset_pwd_otp_response"));
        servers.trade.on("client_2nd_auth", (c, r) -> verify(servers.accounts, c, r, "client_2nd_auth_response"));
        servers.trade.on("resend_otp", (c, r) -> resend(c, r));
        servers.trade.on("pre_auth", (c, r) -> preAuth(c, r));
    }

    private Wire.Reply clientInfoAuth(Accounts accounts, TradeServer.Connection c, Wire.Request r) {
        Accounts.Account a = accounts.get(r.get("client_acc_code"));
        if (a == null || a.locked() || !nameMatches(a, r.get("client_name", "")) || !phoneMatches(a.mobile, r.get("mobile", ""))) {
            return Wire.error(r, "response", NO_MATCH, "Error.ClientInfo");
        }
        if ("Y".equals(r.get("ignore_otp"))) {
            // no OTP this time: only for the account verified here, or the one logged in
            if (verified(c) != a && c.account() != a) return Wire.error(r, "response", OTP_FIRST, "Error.OtpRequired");
            return Wire.ok(r, "client_info_auth_response").el("random_code", digits(8));
        }
        Reset reset = new Reset(a);
        challenge(reset);
        resets.put(c.session().id, reset);
        return Wire.ok(r, "client_info_auth_response").el("random_code", reset.randomCode);
    }

    private void challenge(Reset reset) {
        reset.randomCode = digits(8);
        reset.otp = digits(6);
        reset.otpExpiry = System.currentTimeMillis() + TradeServer.OTP_LIFETIME_MILLIS;
        reset.sentAt = System.nanoTime();
        System.out.println("[stand-in trade server] SMS to " + reset.account.mobile + ": one-time password for "
                + reset.account.code + " is " + reset.otp);
    }

    private Wire.Reply verify(Accounts accounts, TradeServer.Connection c, Wire.Request r, String type) {
        String id = c.session().id;
        Reset reset = resets.get(id);
        if (reset == null || reset.otp == null) return Wire.error(r, type, NO_OTP, "Error.SecondFactor");
        Accounts.Account a = reset.account;
        // the app sends DebugLog.authToken(random_code, otp) = random_code + otp
        if (!a.code.equalsIgnoreCase(r.get("client_acc_code", "")) || System.currentTimeMillis() >= reset.otpExpiry
                || !(reset.randomCode + reset.otp).equals(r.get("token"))) {
            if (++reset.failures >= TradeServer.MAX_SECOND_FACTOR_FAILURES) {
                resets.remove(id);
                return Wire.error(r, type, TOO_MANY, "Error.TooManyAttempts");
            }
            return Wire.error(r, type, WRONG_OTP, "Error.SecondFactor");
        }
        reset.verified = true;
        reset.randomCode = null;
        reset.otp = null;
        Wire.Reply reply = Wire.ok(r, type).el("client_acc_code", a.code);
        String newPassword = r.get("reset_pwd", "N");
        synchronized (accounts) {
            if (type.equals("verify_reset_pwd_otp_response")) {
                StringBuilder pw = new StringBuilder();
                for (int i = 0; i < 8; i++) pw.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31)));
                a.password = pw.toString();
                a.mustChangePassword = true;
                System.out.println("[stand-in trade server] SMS to " + a.mobile + ": the temporary password of " + a.code + " is " + pw);
                reply.el("message_prompt", String.format(Wire.text(TEMPORARY_SENT, r.language), mask(a.mobile)));
            } else if (!newPassword.equals("N")) {
                a.password = newPassword;
            }
            a.failedLogins = 0;
        }
        return reply;
    }

    private Wire.Reply resend(TradeServer.Connection c, Wire.Request r) {
        Reset reset = resets.get(c.session().id);
        if (reset == null || reset.verified || !reset.account.code.equalsIgnoreCase(r.get("client_acc_code", ""))) {
            return Wire.error(r, "resend_otp_response", NO_OTP, "Error.SecondFactor");
        }
        challenge(reset);
        return Wire.ok(r, "resend_otp_response").el("random_code", reset.randomCode);
    }

    /** The end-to-end encryption session for the verified (or logged-in) account: an id, the RSA public key (Base64 X.509) and a random code. */
    private Wire.Reply preAuth(TradeServer.Connection c, Wire.Request r) {
        Accounts.Account a = verified(c) != null ? verified(c) : c.account();
        if (a == null || !a.code.equalsIgnoreCase(r.get("client_acc_code", ""))) return Wire.error(r, "response", OTP_FIRST, "Error.OtpRequired");
        byte[] sid = new byte[12];
        random.nextBytes(sid);
        return Wire.ok(r, "pre_auth_response").el("e2ee_sid", Wire.hex(sid))
                .el("public_key", Base64.getEncoder().encodeToString(keys().getPublic().getEncoded())).el("random_code", digits(8));
    }

    private synchronized KeyPair keys() {
        if (e2eeKeys == null) {
            try {
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                g.initialize(2048, random);
                e2eeKeys = g.generateKeyPair();
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        return e2eeKeys;
    }

    /** The name in any of the account's languages, case and spacing aside. */
    static boolean nameMatches(Accounts.Account a, String given) {
        String g = given.trim().replaceAll("\\s+", " ");
        for (String name : a.names) {
            if (name != null && !g.equals("") && name.replaceAll("\\s+", " ").equalsIgnoreCase(g)) return true;
        }
        return false;
    }

    /** At least 8 digits, the end of the account's mobile number (the country code may be left out). */
    static boolean phoneMatches(String mobile, String given) {
        String g = given.replaceAll("\\D", "");
        return mobile != null && g.length() >= 8 && mobile.replaceAll("\\D", "").endsWith(g);
    }

    private static String mask(String mobile) {
        return mobile.length() > 4 ? "****" + mobile.substring(mobile.length() - 4) : mobile;
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }
}
