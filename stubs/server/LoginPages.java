/*
 * Stand-in for the broker's pre-login endpoints (part of the server stand-ins, installed by
 * StandInServers.start()): on the HTTP stand-in the app-update check (/app_update, JSON code 11000
 * when the app's version is older than the latest one configured here), the help page (/help.html),
 * the login disclaimer in its two parts (/disclaimer and /disclaimer_extra, the URLs user_setting
 * gives) and the system features the forgot-password screen reads (/system_feature); on the trade
 * stand-in the password reset (reset_pwd), checked against the Accounts, after which the next login
 * must change the password (chg_pwd; also after a verified reset by one-time password, PasswordResetDesk).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

public class LoginPages implements StandInServers.Service {

    /** The latest app version the update check knows (dotted numbers); older apps are told to update. */
    public static volatile String latestAppVersion = System.getProperty("boa.standin.latest.version", "1.0.1");
    /** Salts of the update check's req_key = md5(req_time + salt), production and the other environments. */
    static final String[] UPDATE_SALTS = {"PROD_SALT_PLACEHOLDER", "SALT_PLACEHOLDER"};
    /** The broker's password-reset features: ask for the ID number (Y/N), which part of it, SMS link off (Y/N). */
    public static volatile String resetAsksIdCode = "Y", resetIdPattern = "L4", resetSmsDisabled = "N";
    /** How many update checks were answered (the stand-in's log). */
    public static final java.util.concurrent.atomic.AtomicInteger updateChecks = new java.util.concurrent.atomic.AtomicInteger();
    /** The disclaimer's version, as user_setting's MobDisclaimerVersion. */
    static final int DISCLAIMER_VERSION = 1;

    private final SecureRandom random = new SecureRandom();

    public void install(final StandInServers servers) {
        servers.http.context("/app_update", exchange -> appUpdate(exchange));
        servers.http.context("/help.html", exchange -> {
            Map<String, String> q = query(exchange);
            String lang = lang(q.get("lang"));
            HttpStandIn.send(exchange, 200, "text/html; charset=utf-8", page(HELP_TITLE, lang,
                    text(HELP, lang) + "<p>" + escape(q.getOrDefault("app_id", "")) + " / " + escape(q.getOrDefault("model", "")) + "</p>"));
        });
        servers.http.context("/disclaimer_extra", exchange -> {
            String lang = lang(query(exchange).get("lang"));
            HttpStandIn.send(exchange, 200, "text/html; charset=utf-8", "<div id=\"disclaimer-extra\"><h3>" + text(EXTRA_TITLE, lang) + "</h3><p>"
                    + text(EXTRA, lang) + "</p></div>");
        });
        servers.http.context("/disclaimer", exchange -> {
            String lang = lang(query(exchange).get("lang"));
            HttpStandIn.send(exchange, 200, "text/html; charset=utf-8", page(DISCLAIMER_TITLE, lang,
                    "<p>" + text(DISCLAIMER, lang) + "</p><p>" + text(VERSION, lang) + " " + DISCLAIMER_VERSION + "</p>"));
        });
        servers.http.context("/system_feature", exchange -> HttpStandIn.send(exchange, 200, "text/xml; charset=utf-8",
                new Wire.Reply("system_feature_response", null, null).el("status", 0).el("PwdResetInputIDCode", resetAsksIdCode)
                        .el("IDCodeInputPattern", resetIdPattern).el("DisableResetPasswordLinkSMS", resetSmsDisabled).toString()));
        servers.trade.on("reset_pwd", (connection, r) -> resetPassword(servers.accounts, r));
        servers.trade.on("chg_pwd", (connection, r) -> {
            // or the account whose password reset was verified on this connection (PasswordResetDesk)
            Accounts.Account a = connection.account() != null ? connection.account() : PasswordResetDesk.verified(connection);
            return a == null ? connection.loginRequired(r) : changePassword(servers.accounts, a, r);
        });
    }

    // ---------------------------------------------------------------- update check

    private void appUpdate(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        String lang = q.getOrDefault("lang", "en");
        int l = lang.equals("tc") ? 1 : lang.equals("sc") ? 2 : 0;
        String json;
        if (!keyValid(q.get("req_time"), q.get("req_key"))) {
            json = "{\"code\":\"10001\",\"msg\":\"" + BAD_KEY[l] + "\"}";
        } else if (q.get("version") == null || compareVersions(q.get("version"), latestAppVersion) >= 0) {
            json = "{\"code\":\"0\",\"msg\":\"" + LATEST[l] + "\"}";
        } else {
            json = "{\"code\":\"11000\",\"msg\":\"" + String.format(UPDATE[l], latestAppVersion) + "\",\"target_url\":\""
                    + "https://play.google.com/store/apps/details?id=" + q.getOrDefault("app_id", "") + "\"}";
        }
        HttpStandIn.send(exchange, 200, "application/json; charset=utf-8", json);
        updateChecks.incrementAndGet();
    }

    private static boolean keyValid(String time, String key) {
        if (time == null || key == null) return false;
        for (String salt : UPDATE_SALTS) {
            if (Wire.md5(time + salt).equalsIgnoreCase(key)) return true;
        }
        return false;
    }

    /** Compares dotted version numbers part by part (1.0.1 < 1.0.1.1 < 1.2); non-numbers count as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) return d;
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- password reset

    private Wire.Reply resetPassword(Accounts accounts, Wire.Request r) {
        Accounts.Account a = accounts.get(r.get("login_id"));
        String email = r.get("email", ""), mobile = r.get("mobile", "");
        boolean byEmail = a != null && !email.equals("") && email.trim().equalsIgnoreCase(a.email);
        boolean bySms = a != null && !mobile.equals("") && digits(mobile).length() >= 8 && digits(a.mobile).endsWith(digits(mobile));
        if (!byEmail && !bySms) return Wire.error(r, "reset_pwd_response", NO_MATCH, "Error.ResetPassword");
        if ("Y".equals(r.get("validate_id_code")) && !idMatches(a.idNumber, r.get("id_code", ""), resetIdPattern)) {
            return Wire.error(r, "reset_pwd_response", NO_MATCH, "Error.ResetPassword");
        }
        StringBuilder pw = new StringBuilder();
        for (int i = 0; i < 8; i++) pw.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31)));
        synchronized (accounts) {
            a.password = pw.toString();
            a.failedLogins = 0;
            a.mustChangePassword = true;
        }
        String to = byEmail ? "e-mail to " + a.email : "SMS to " + a.mobile;
        System.out.println("[stand-in trade server] " + to + ": the new password of " + a.code + " is " + pw);
        return Wire.ok(r, "reset_pwd_response").el("message_prompt", String.format(Wire.text(byEmail ? SENT_EMAIL : SENT_SMS, r.language),
                byEmail ? a.email : a.mobile));
    }

    /** The logged-in account's own password change: the old one must match; the new one differs and has 6 to 16 characters. */
    private Wire.Reply changePassword(Accounts accounts, Accounts.Account a, Wire.Request r) {
        String oldPwd = r.get("old_pwd", ""), newPwd = r.get("new_pwd", "");
        synchronized (accounts) {
            if (!a.password.equals(oldPwd)) return Wire.error(r, "chg_pwd_response", WRONG_OLD, "Error.OldPassword");
            if (newPwd.equals(oldPwd) || newPwd.length() < 6 || newPwd.length() > 16) {
                return Wire.error(r, "chg_pwd_response", BAD_NEW, "Error.NewPassword");
            }
            a.password = newPwd;
            a.mustChangePassword = false;
        }
        return Wire.ok(r, "chg_pwd_response").el("client_acc_code", a.code).el("message_prompt", Wire.text(CHANGED, r.language));
    }

    /** The ID number check the pattern asks for: ALL (whole, brackets ignored), Fn first n, Ln last n characters. */
    static boolean idMatches(String idNumber, String given, String pattern) {
        if (idNumber == null) return false;
        String id = idNumber.replaceAll("[()\\s]", "").toUpperCase();
        String g = given.replaceAll("[()\\s]", "").toUpperCase();
        if (g.equals("")) return false;
        if (pattern.startsWith("F") || pattern.startsWith("L")) {
            int n = part(new String[] {pattern.substring(1)}, 0);
            if (n <= 0 || n > id.length()) return false;
            return g.equals(pattern.startsWith("F") ? id.substring(0, n) : id.substring(id.length() - n));
        }
        return g.equals(id);
    }

    private static String digits(String s) {
        return s.replaceAll("\\D", "");
    }

    // ---------------------------------------------------------------- helpers and texts

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> q = new LinkedHashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            try {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                q.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return q;
    }

    /** eng, big5 or gb (the app's web-service locale); anything else is eng. */
    static String lang(String value) {
        return "big5".equals(value) || "gb".equals(value) ? value : "eng";
    }

    static String text(String[] texts, String lang) {
        return Wire.text(texts, lang);
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String page(String[] title, String lang, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + text(title, lang) + "</title></head><body><h2>" + text(title, lang) + "</h2>"
                + body + "</body></html>";
    }

    static final String[] DISCLAIMER_TITLE = {"Disclaimer", "免責聲明", "免责声明"};
    static final String[] DISCLAIMER = {
            "The prices and information in this service are for reference only. Securities trading carries risk; prices may go down as well as up.",
            "本服務的價格及資料僅供參考。證券買賣涉及風險，價格可升亦可跌。",
            "本服务的价格及资料仅供参考。证券买卖涉及风险，价格可升亦可跌。"};
    static final String[] VERSION = {"Version", "版本", "版本"};
    static final String[] EXTRA_TITLE = {"Risk disclosure", "風險披露", "风险披露"};
    static final String[] EXTRA = {
            "Keep your password and second factor secret. The broker will never ask you for them.",
            "請妥善保管您的密碼及第二重認證資料。經紀行絕不會向您索取這些資料。",
            "请妥善保管您的密码及第二重认证资料。经纪行绝不会向您索取这些资料。"};
    static final String[] HELP_TITLE = {"Help", "使用說明", "使用说明"};
    static final String[] HELP = {
            "<p>Open the menu at the top left to log in or change the settings. After login, the menu leads to quotes, orders and your portfolio.</p>",
            "<p>按左上角的選單登入或更改設定。登入後，選單可前往報價、下單及投資組合。</p>",
            "<p>按左上角的选单登入或更改设定。登入后，选单可前往报价、下单及投资组合。</p>"};
    static final String[] UPDATE = {"A new version (%s) of the app is available. Please update to continue.",
            "程式已有新版本（%s），請更新後繼續使用。", "程序已有新版本（%s），请更新后继续使用。"};
    static final String[] LATEST = {"This is the latest version.", "已是最新版本。", "已是最新版本。"};
    static final String[] BAD_KEY = {"Invalid request.", "請求無效。", "请求无效。"};
    static final String[] NO_MATCH = {"The login ID and the details entered do not match our records.",
            "登入名稱與所輸入的資料不符。", "登入名称与所输入的资料不符。"};
    static final String[] WRONG_OLD = {"The old password is incorrect.", "舊密碼不正確。", "旧密码不正确。"};
    static final String[] BAD_NEW = {"The new password must differ from the old one and have 6 to 16 characters.",
            "新密碼必須與舊密碼不同，並有 6 至 16 個字元。", "新密码必须与旧密码不同，并有 6 至 16 个字符。"};
    static final String[] CHANGED = {"Your password has been changed.", "密碼已更改。", "密码已更改。"};
    static final String[] SENT_EMAIL = {"A new password has been sent to %s.", "新密碼已發送至 %s。", "新密码已发送至 %s。"};
    static final String[] SENT_SMS = {"A new password has been sent by SMS to %s.", "新密碼已以短訊發送至 %s。", "新密码已以短信发送至 %s。"};
}
