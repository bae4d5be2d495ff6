/*
 * Stand-in for the software-token servers of the authenticator (LanberelAuthenticator), on the HTTP
 * stand-in; the app reaches them through the system properties lanberel.token.url and
 * lanberel.token.url2 (both set to base() + "/"):
 *   /mts.web/st/bic_mapping?bic=          broker code -> Blowfish-hex registration site (result_code 0 / 1)
 *   /mts.web/Web2/front/ST/...            registration pages (big5 / gb / eng): client account and
 *                                         password, then the SMS one-time password, then the final
 *                                         page whose qrCode names the token download with its key
 *   /mts.web/st/token_download            issues the token: sw_token and bio_account AES as the app
 *                                         decrypts them; the token string is kept on the account
 *   /mts.web/st/broker_info               broker name and logo of a registration
 *   /apps/version_check?version=          upgrade advice from the version
 *   /apps/{help,disclaimer,about}/...     the authenticator's pages in three languages
 * The trade stand-in checks a software-token account's second factor with accepts(): the TOTP
 * (HMAC-SHA1, 6 digits, 30 s) of the UTF-8 bytes of a token string issued here.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TokenServer implements StandInServers.Service {

    /** The keys the app holds (AppUtils.BLOWFISH_KEY, sharedKey2, sharedKey4). */
    static final String BLOWFISH_KEY = "LanberelBicKey01";
    static final String SHARED_KEY2 = "LanberelSwTokenKey2";
    static final String SHARED_KEY4 = "LanberelSwTokenKey4";
    static final int TIME_STEP_SECONDS = 30;
    static final long REGISTRATION_LIFETIME_MILLIS = 10 * 60 * 1000;
    static final long SMS_OTP_LIFETIME_MILLIS = 5 * 60 * 1000;
    /**
     * The latest is the version in AndroidManifest.xml; older ones are advised to upgrade, those before the oldest
     * supported must (-Dlanberel.standin.latest.version / -Dlanberel.standin.oldest.version, or set by a test).
     */
    public static volatile String latestVersion = System.getProperty("lanberel.standin.latest.version", "1.0"),
            oldestSupportedVersion = System.getProperty("lanberel.standin.oldest.version", "0.9");
    static final String ST = "/mts.web/Web2/front/ST/";

    /** While set, the token download is down (HTTP 503), as a download the app must retry later. */
    public static volatile boolean downloadsSuspended;

    /** Broker code -> {names eng, big5, gb}. */
    static final Map<String, String[]> BROKERS = new LinkedHashMap<String, String[]>();
    static {
        BROKERS.put("LANBEREL", new String[] {"Lanberel Securities", "蘭貝爾證券", "兰贝尔证券"});
        BROKERS.put("LANBERELF", new String[] {"Lanberel Futures", "蘭貝爾期貨", "兰贝尔期货"});
    }

    /** A registration in progress: from the password page to the token download. */
    static class Registration {
        String site, lang, cacc, smsOtp, expiryDate, registrationId, token;
        long smsExpiry;
        boolean otpPassed;
    }

    /** Sent SMS one-time passwords, by client account (what the user's phone shows). */
    static final Map<String, String> SMS = new LinkedHashMap<String, String>();

    private final Map<String, Registration> byRef = new LinkedHashMap<String, Registration>();
    private final Map<String, Registration> byDownload = new LinkedHashMap<String, Registration>();
    private final Map<String, Registration> byId = new LinkedHashMap<String, Registration>();
    private final SecureRandom random = new SecureRandom();
    private Accounts accounts;
    private String base;
    private int nextId = 1;

    public void install(StandInServers servers) {
        accounts = servers.accounts;
        base = servers.http.base();
        servers.http.context("/mts.web/st/bic_mapping", this::bicMapping);
        servers.http.context(ST, this::page);
        servers.http.context("/mts.web/st/token_download", this::download);
        servers.http.context("/mts.web/st/broker_info", this::brokerInfo);
        servers.http.context("/apps/version_check", this::versionCheck);
        servers.http.context("/apps/help/", this::staticPage);
        servers.http.context("/apps/disclaimer/", this::staticPage);
        servers.http.context("/apps/about/", this::staticPage);
    }

    /** The last SMS one-time password sent for a client account, or null. */
    public static synchronized String lastSms(String cacc) {
        return SMS.get(cacc);
    }

    /** Whether code is the current (or the previous / next step's) code of a token issued to the account. */
    public static boolean accepts(Accounts.Account account, String code) {
        if (account == null || code == null) return false;
        long step = System.currentTimeMillis() / 1000 / TIME_STEP_SECONDS;
        synchronized (account.softwareTokens) {
            for (String token : account.softwareTokens.values()) {
                for (long s = step - 1; s <= step + 1; s++) {
                    if (totp(token, s).equals(code)) return true;
                }
            }
        }
        return false;
    }

    static String totp(String token, long step) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(token.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
            int o = h[h.length - 1] & 0xf;
            int bin = ((h[o] & 0x7f) << 24) | ((h[o + 1] & 0xff) << 16) | ((h[o + 2] & 0xff) << 8) | (h[o + 3] & 0xff);
            return String.format("%06d", bin % 1000000);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- BIC mapping ----

    private void bicMapping(HttpExchange ex) throws IOException {
        String bic = param(ex, "bic", "").trim().toUpperCase(java.util.Locale.ENGLISH);
        if (!BROKERS.containsKey(bic)) {
            json(ex, "{\"result_code\":\"1\",\"result_msg\":\"Unknown broker code\"}");
            return;
        }
        String site = blowfishHex(base + ST);
        json(ex, "{\"result_code\":\"0\",\"prod_url\":\"" + site + "\",\"uat_url\":\"" + site + "\"}");
    }

    // ---- registration pages ----

    private static final String[][] TEXT = {
            // eng, big5, gb
            {"Software token registration", "軟件保安編碼登記", "软件保安编码登记"},
            {"Client account", "客戶帳戶", "客户帐户"},
            {"Password", "密碼", "密码"},
            {"Next", "下一步", "下一步"},
            {"Enter the one-time password sent by SMS to ", "請輸入以短訊發送至以下號碼的一次性密碼：", "请输入以短信发送至以下号码的一次性密码："},
            {"Incorrect client account or password", "客戶帳戶或密碼錯誤", "客户帐户或密码错误"},
            {"Incorrect or expired one-time password", "一次性密碼錯誤或已過期", "一次性密码错误或已过期"},
            {"Registration completed. Your token is being downloaded.", "登記完成，正在下載保安編碼。", "登记完成，正在下载保安编码。"},
            {"Unknown broker code", "未知的經紀代碼", "未知的经纪代码"},
    };

    private static int langIndex(String lang) {
        return "big5".equals(lang) ? 1 : "gb".equals(lang) ? 2 : 0;
    }

    private void page(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        String lang = param(ex, "lang", "eng");
        int l = langIndex(lang);
        if (name.equals("SoftwareTokenRegistrationWebView.aspx")) {
            String site = param(ex, "site", "").toUpperCase(java.util.Locale.ENGLISH);
            if (!BROKERS.containsKey(site)) {
                html(ex, 404, TEXT[8][l], "<p>" + TEXT[8][l] + "</p>");
                return;
            }
            html(ex, 200, TEXT[0][l], passwordForm(site, lang, ""));
        } else if (name.equals("SoftwareTokenRegistration_OTPWebView.aspx")) {
            otpPage(ex, lang, l);
        } else if (name.equals("SoftwareTokenRegistration_Verify.aspx")) {
            verify(ex, lang, l);
        } else if (name.equals("SoftwareTokenRegistration_FinalView.aspx")) {
            html(ex, 200, TEXT[0][l], "<p>" + TEXT[7][l] + "</p>");
        } else {
            HttpStandIn.send(ex, 404, "text/plain; charset=utf-8", "Not served: " + path);
        }
    }

    private String passwordForm(String site, String lang, String error) {
        int l = langIndex(lang);
        return (error.isEmpty() ? "" : "<p class=\"error\">" + error + "</p>")
                + "<form method=\"get\" action=\"SoftwareTokenRegistration_OTPWebView.aspx\">"
                + "<input type=\"hidden\" name=\"site\" value=\"" + site + "\"/><input type=\"hidden\" name=\"lang\" value=\"" + lang + "\"/>"
                + "<label>" + TEXT[1][l] + "<input name=\"cacc\" id=\"cacc\"/></label>"
                + "<label>" + TEXT[2][l] + "<input type=\"password\" name=\"pwd\" id=\"pwd\"/></label>"
                + "<button type=\"submit\">" + TEXT[3][l] + "</button></form>";
    }

    private void otpPage(HttpExchange ex, String lang, int l) throws IOException {
        String site = param(ex, "site", "").toUpperCase(java.util.Locale.ENGLISH);
        Accounts.Account a = accounts.get(param(ex, "cacc", ""));
        if (!BROKERS.containsKey(site) || a == null || !a.password.equals(param(ex, "pwd", ""))) {
            html(ex, 200, TEXT[0][l], passwordForm(site, lang, TEXT[5][l]));
            return;
        }
        Registration r = new Registration();
        r.site = site;
        r.lang = lang;
        r.cacc = a.code;
        r.smsOtp = digits(6);
        r.smsExpiry = System.currentTimeMillis() + SMS_OTP_LIFETIME_MILLIS;
        String ref = digits(12);
        synchronized (this) {
            byRef.put(ref, r);
        }
        synchronized (TokenServer.class) {
            SMS.put(a.code, r.smsOtp);
        }
        // No SMS is sent here. The one-time password is only printed to standard output and kept
        // in SMS, where lastSms reads it back. A real registration service would deliver it to the
        // account's mobile number.
        System.out.println("[stand-in token server] SMS to " + a.mobile + ": software token registration one-time password is " + r.smsOtp);
        html(ex, 200, TEXT[0][l], otpForm(ref, lang, a.mobile, ""));
    }

    private String otpForm(String ref, String lang, String mobile, String error) {
        int l = langIndex(lang);
        return (error.isEmpty() ? "" : "<p class=\"error\">" + error + "</p>")
                + "<form method=\"get\" action=\"SoftwareTokenRegistration_Verify.aspx\">"
                + "<input type=\"hidden\" name=\"ref\" value=\"" + ref + "\"/><input type=\"hidden\" name=\"lang\" value=\"" + lang + "\"/>"
                + "<label>" + TEXT[4][l] + mobile + "<input name=\"otp\" id=\"otp\"/></label>"
                + "<button type=\"submit\">" + TEXT[3][l] + "</button></form>";
    }

    /** The OTP form's target: right and in time -> a redirect to the final page with the download key. */
    private void verify(HttpExchange ex, String lang, int l) throws IOException {
        String ref = param(ex, "ref", "");
        Registration r;
        synchronized (this) {
            r = byRef.get(ref);
        }
        if (r == null || r.otpPassed || System.currentTimeMillis() > r.smsExpiry || !r.smsOtp.equals(param(ex, "otp", ""))) {
            html(ex, 200, TEXT[0][l], otpForm(ref, lang, r == null ? "" : accounts.get(r.cacc).mobile, TEXT[6][l]));
            return;
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        synchronized (this) {
            r.otpPassed = true;
            r.expiryDate = f.format(new Date(System.currentTimeMillis() + REGISTRATION_LIFETIME_MILLIS));
            byDownload.put(r.site + "|" + r.cacc + "|" + r.expiryDate, r);
        }
        String key = blowfishHex("otp=" + r.smsOtp + "&site=" + r.site + "&cacc=" + r.cacc + "&expiry_date=" + r.expiryDate
                + "&masked_cacc=" + mask(r.cacc));
        String qrCode = base + "/mts.web/st/token_download?key=" + key;
        String location = base + ST + "SoftwareTokenRegistration_FinalView.aspx?qrCode=" + URLEncoder.encode(qrCode, "UTF-8")
                + "&expiry_date=" + r.expiryDate + "&isGtsLiteUser=N&TokenOTPRefreshInterval=" + TIME_STEP_SECONDS;
        ex.getResponseHeaders().set("Location", location);
        HttpStandIn.send(ex, 302, "text/plain; charset=utf-8", "");
    }

    private static String mask(String cacc) {
        return cacc.length() > 2 ? cacc.charAt(0) + "***" + cacc.charAt(cacc.length() - 1) : cacc;
    }

    // ---- token download ----

    private void download(HttpExchange ex) throws IOException {
        if (downloadsSuspended) {
            HttpStandIn.send(ex, 503, "text/plain; charset=utf-8", "The token download is not available at the moment");
            return;
        }
        String site = param(ex, "site_id", ""), cacc = param(ex, "client_acc", ""), expiry = param(ex, "expiry_date", "");
        Registration r;
        synchronized (this) {
            r = byDownload.get(site + "|" + cacc + "|" + expiry);
        }
        String now = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
        if (r == null || (r.token == null && expired(expiry))) {
            json(ex, "{\"result_code\":\"1\",\"result_msg\":\"" + (r == null ? "No registration for this account" : "The registration has expired") + "\"}");
            return;
        }
        Accounts.Account a = accounts.get(r.cacc);
        synchronized (this) {
            if (r.token == null) {   // a retry gets the token issued before
                r.token = token(20);
                r.registrationId = "R" + String.format("%05d", nextId++);
                byId.put(r.registrationId, r);
                synchronized (a.softwareTokens) {
                    a.softwareTokens.put(r.registrationId, r.token);
                }
            }
        }
        String inner = aes(r.token, r.cacc + " " + cacc + " " + SHARED_KEY4);
        String[] broker = BROKERS.get(r.site);
        json(ex, "{\"result_code\":\"0\",\"sw_token\":\"" + aes(r.cacc + "," + inner, SHARED_KEY2)
                + "\",\"bio_account\":\"" + aes(r.cacc, SHARED_KEY2)
                + "\",\"broker_name\":\"" + broker[langIndex(r.lang)]
                + "\",\"broker_image\":\"" + logo(r.site)
                + "\",\"broker_info_url\":\"" + base + "/mts.web/st/broker_info?registration_id=" + r.registrationId
                + "\",\"broker_info_url2\":\"" + base + "/mts.web/st/broker_info?registration_id=" + r.registrationId + "&lang=" + r.lang
                + "\",\"registration_id\":\"" + r.registrationId
                + "\",\"registration_datetime\":\"" + now + "\"}");
    }

    private static boolean expired(String expiry) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            return f.parse(expiry).getTime() < System.currentTimeMillis();
        } catch (Exception e) {
            return true;
        }
    }

    private void brokerInfo(HttpExchange ex) throws IOException {
        Registration r;
        synchronized (this) {
            r = byId.get(param(ex, "registration_id", ""));
        }
        if (r == null) {
            json(ex, "{\"result_code\":\"1\",\"result_msg\":\"Unknown registration\"}");
            return;
        }
        json(ex, "{\"result_code\":\"0\",\"broker_name\":\"" + BROKERS.get(r.site)[langIndex(param(ex, "lang", r.lang))]
                + "\",\"broker_image\":\"" + logo(r.site) + "\"}");
    }

    /** A broker's logo: a small PNG in the broker's colour, base64 as the app caches it. */
    private static String logo(String site) {
        try {
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB);
            // The logo is not broker artwork but a flat 16x16 square. Its colour is the low 24
            // bits of the site code's hashCode, so each broker code always gets the same colour,
            // and it is an empty string if writing the PNG fails.
            int rgb = site.hashCode() & 0xffffff;
            for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) img.setRGB(x, y, rgb);
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (IOException e) {
            return "";
        }
    }

    // ---- version and pages ----

    private void versionCheck(HttpExchange ex) throws IOException {
        String v = param(ex, "version", "0");
        boolean force = compare(v, oldestSupportedVersion) < 0;
        boolean optional = !force && compare(v, latestVersion) < 0;
        json(ex, "{\"download_link\":\"" + base + "/apps/download/authenticator-" + latestVersion + ".apk\",\"is_force_upgrade\":\""
                + (force ? "True" : "False") + "\",\"is_optional_upgrade\":\"" + (optional ? "True" : "False") + "\"}");
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static final String[][] PAGES = {
            // file stem, eng, big5, gb
            {"tutorial", "How to use the token", "如何使用保安編碼", "如何使用保安编码"},
            {"help", "Help: contact us at <a href=\"tel:+85221234567\">+852 2123 4567</a> or <a href=\"mailto:token@example.com\">token@example.com</a>",
                    "幫助：請致電 <a href=\"tel:+85221234567\">+852 2123 4567</a> 或電郵 <a href=\"mailto:token@example.com\">token@example.com</a>",
                    "帮助：请致电 <a href=\"tel:+85221234567\">+852 2123 4567</a> 或电邮 <a href=\"mailto:token@example.com\">token@example.com</a>"},
            {"disclaimer", "Terms and conditions of the software token", "軟件保安編碼條款及細則", "软件保安编码条款及细则"},
            {"about", "About the Lanberel Authenticator", "關於蘭貝爾認證器", "关于兰贝尔认证器"},
    };

    private void staticPage(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String file = path.substring(path.lastIndexOf('/') + 1);
        for (String[] p : PAGES) {
            for (int l = 0; l < 3; l++) {
                if (file.equals(p[0] + "_" + new String[] {"en", "big5", "gb"}[l] + ".html")) {
                    html(ex, 200, p[1 + l].replaceAll("<[^>]*>", ""), "<p>" + p[1 + l] + "</p>");
                    return;
                }
            }
        }
        HttpStandIn.send(ex, 404, "text/plain; charset=utf-8", "Not served: " + path);
    }

    // ---- helpers ----

    static String param(HttpExchange ex, String name, String dflt) {
        String q = ex.getRequestURI().getRawQuery();
        if (q == null) return dflt;
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            if (k.equals(name)) {
                try {
                    return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                } catch (IOException e) {
                    return dflt;
                }
            }
        }
        return dflt;
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        HttpStandIn.send(ex, 200, "application/json; charset=utf-8", body);
    }

    private static void html(HttpExchange ex, int status, String title, String body) throws IOException {
        HttpStandIn.send(ex, status, "text/html; charset=utf-8",
                "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    private String token(int n) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    /** Hex of Blowfish/ECB/NoPadding over the space-padded text, as AppUtils.decryptBlowfish reads it. */
    static String blowfishHex(String text) {
        try {
            byte[] b = text.getBytes(StandardCharsets.UTF_8);
            byte[] padded = Arrays.copyOf(b, (b.length + 7) / 8 * 8);
            Arrays.fill(padded, b.length, padded.length, (byte) ' ');
            Cipher c = Cipher.getInstance("Blowfish/ECB/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(BLOWFISH_KEY.getBytes(StandardCharsets.UTF_8), "Blowfish"));
            StringBuilder sb = new StringBuilder();
            for (byte x : c.doFinal(padded)) sb.append(String.format("%02X", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** AES-256-CBC as hk.com.lanberel.AesCrypto: key SHA-256(keyString), IV its first 16 bytes, Base64. */
    static String aes(String text, String keyString) {
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(keyString.getBytes(StandardCharsets.UTF_8));
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(key, 16)));
            return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
