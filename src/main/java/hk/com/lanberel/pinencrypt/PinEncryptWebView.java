/*
 * Drives a JavaScript page, loaded from a local asset into a single WebView, to encrypt PINs.
 * Callers register a PinCallback, then call encryptPinForAM2 or encryptChangePinForAM2, which run
 * a page function through a javascript: URL. The page replies by navigating to a custom scheme;
 * the WebViewClient intercepts it, strips the scheme and hands the rest to the callback. Results
 * therefore arrive later through the callback, never as return values. The many string fields form
 * a shared holder that callers read and write through plain getters and setters.
 */
package hk.com.lanberel.pinencrypt;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import hk.com.lanberel.ExtendedApplication;

public class PinEncryptWebView {
    /**
     * Created eagerly when the class is first used. That first use must therefore happen while
     * ExtendedApplication has a current activity, and on the thread allowed to create a WebView.
     */
    private static PinEncryptWebView INSTANCE = new PinEncryptWebView();
    /**
     * Holds one listener at a time. While it is null, every reply from the page is dropped.
     */
    private PinCallback callback = null;
    private String confirmNewPassword = "";
    private String e2ee_sid = "";
    private String encryptChangePinForAM_confirm = "";
    private String encryptChangePinForAM_oldAndNew = "";
    private String encryptPinForAM = "";
    private String isFirstLogin = "";
    private String loginPwd = "";
    private String newPassword = "";
    private String oldPassword = "";
    /**
     * Starts as Y, while the two second-OTP flags start as N. posang_client_acc_code alone starts
     * as null rather than empty.
     */
    private String otp_success = "Y";
    private String posang_client_acc_code;
    private String public_key = "";
    private String random_code = "";
    private String secondOTPBackpress = "N";
    private String secondOTPWrongPassword = "N";
    private String secondOTPWrongPasswordError = "";
    /**
     * Field initialisers run before the constructor body, so the view already exists when the
     * constructor configures it.
     */
    private WebView webView = new WebView(ExtendedApplication.getCurrentActivity());

    private PinEncryptWebView() {
        // Script must be enabled, or neither the page's functions nor the javascript: calls below
        // would run.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.loadUrl("file:///android_asset/client/posang/ame2eea.html");
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    String debugInfo = "--EncryptPin (OUT) shouldOverrideUrlLoading : " + url;
                    if (url.startsWith("encryptchangepinresult://")) {
                        if (PinEncryptWebView.this.callback != null) {
                            PinEncryptWebView.this.callback.onChangePinResult(url.substring(25));
                        }
                    } else if (url.startsWith("encryptpinforam://")) {
                        if (PinEncryptWebView.this.callback != null) {
                            PinEncryptWebView.this.callback.onPinForAM(url.substring(18));
                        }
                    } else if (url.startsWith("encryptchangepinforam://") && PinEncryptWebView.this.callback != null) {
                        PinEncryptWebView.this.callback.onChangePinForAM(url.substring(24));
                    }
                } catch (Throwable th) {
                }
                // Returning true for every URL, matched or not, keeps the page in place, so later
                // javascript: calls still find its functions. Exceptions thrown by the callback
                // are swallowed by the empty catch above.
                return true;
            }
        });
        // 0 is View.VISIBLE.
        this.webView.setVisibility(0);
    }

    public static PinEncryptWebView getInstance() {
        return INSTANCE;
    }

    public String getConfirmNewPassword() {
        return this.confirmNewPassword;
    }

    public String getE2ee_sid() {
        return this.e2ee_sid;
    }

    public String getEncryptChangePinForAM_confirm() {
        return this.encryptChangePinForAM_confirm;
    }

    public String getEncryptChangePinForAM_oldAndNew() {
        return this.encryptChangePinForAM_oldAndNew;
    }

    public String getEncryptPinForAM() {
        return this.encryptPinForAM;
    }

    public String getIsFirstLogin() {
        return this.isFirstLogin;
    }

    public String getLoginPwd() {
        return this.loginPwd;
    }

    public String getNewPassword() {
        return this.newPassword;
    }

    public String getOldPassword() {
        return this.oldPassword;
    }

    public String getOtp_success() {
        return this.otp_success;
    }

    public String getPosang_client_acc_code() {
        return this.posang_client_acc_code;
    }

    public String getPublic_key() {
        return this.public_key;
    }

    public String getRandom_code() {
        return this.random_code;
    }

    public String getSecondOTPBackpress() {
        return this.secondOTPBackpress;
    }

    public String getSecondOTPWrongPassword() {
        return this.secondOTPWrongPassword;
    }

    public String getSecondOTPWrongPasswordError() {
        return this.secondOTPWrongPasswordError;
    }

    /**
     * Replaces any earlier listener; passing null stops delivery.
     */
    public void setCallback(PinCallback callback2) {
        this.callback = callback2;
    }

    public void setConfirmNewPassword(String confirmNewPassword2) {
        this.confirmNewPassword = confirmNewPassword2;
    }

    public void setE2ee_sid(String e2ee_sid2) {
        this.e2ee_sid = e2ee_sid2;
    }

    public void setEncryptChangePinForAM_confirm(String encryptChangePinForAM_confirm2) {
        this.encryptChangePinForAM_confirm = encryptChangePinForAM_confirm2;
    }

    public void setEncryptChangePinForAM_oldAndNew(String encryptChangePinForAM_oldAndNew2) {
        this.encryptChangePinForAM_oldAndNew = encryptChangePinForAM_oldAndNew2;
    }

    public void setEncryptPinForAM(String encryptPinForAM2) {
        this.encryptPinForAM = encryptPinForAM2;
    }

    public void setIsFirstLogin(String isFirstLogin2) {
        this.isFirstLogin = isFirstLogin2;
    }

    public void setLoginPwd(String loginPwd2) {
        this.loginPwd = loginPwd2;
    }

    public void setNewPassword(String newPassword2) {
        this.newPassword = newPassword2;
    }

    public void setOldPassword(String oldPassword2) {
        this.oldPassword = oldPassword2;
    }

    public void setOtp_success(String otp_success2) {
        this.otp_success = otp_success2;
    }

    public void setPosang_client_acc_code(String posang_client_acc_code2) {
        this.posang_client_acc_code = posang_client_acc_code2;
    }

    public void setPublic_key(String public_key2) {
        this.public_key = public_key2;
    }

    public void setRandom_code(String random_code2) {
        this.random_code = random_code2;
    }

    public void setSecondOTPBackpress(String secondOTPBackpress2) {
        this.secondOTPBackpress = secondOTPBackpress2;
    }

    public void setSecondOTPWrongPassword(String secondOTPWrongPassword2) {
        this.secondOTPWrongPassword = secondOTPWrongPassword2;
    }

    public void setSecondOTPWrongPasswordError(String secondOTPWrongPasswordError2) {
        this.secondOTPWrongPasswordError = secondOTPWrongPasswordError2;
    }

    /**
     * Each argument is escaped and placed in single quotes inside a javascript: URL, and the
     * result comes back through onPinForAM. A null argument stays null after escaping and is
     * concatenated as the text null, so the script receives the string 'null'.
     */
    public void encryptPinForAM2(String accCode, String pwd, String random, String pinpubkey) {
        String debugInfo = "--encryptPinForAM (IN): " + accCode + "|||" + pwd + "|||" + random + "|||" + pinpubkey;
        this.webView.loadUrl("javascript:encryptPinForAM('" + escapeJs(accCode) + "','" + escapeJs(pwd) + "','" + escapeJs(random) + "','" + escapeJs(pinpubkey) + "')");
    }

    /**
     * Works like encryptPinForAM2 but with five arguments. The reply arrives through whichever
     * change-PIN scheme the page navigates to.
     */
    public void encryptChangePinForAM2(String accCode, String oldPwd, String newPassword2, String confirmNewPassword2, String emailKey) {
        String debugInfo = "--encryptChangePinForAM (IN): " + accCode + "|||" + oldPwd + "|||" + newPassword2 + "|||" + confirmNewPassword2 + "|||" + emailKey;
        this.webView.loadUrl("javascript:encryptChangePinForAM('" + escapeJs(accCode) + "','" + escapeJs(oldPwd) + "','" + escapeJs(newPassword2) + "','" + escapeJs(confirmNewPassword2) + "','" + escapeJs(emailKey) + "')");
    }

    // escapes a value for use inside a single-quoted JavaScript string
    private static String escapeJs(String value) {
        // Null passes through unchanged, so callers that concatenate the result get the text null.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again: a'b\c becomes a\'b\\c.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Each method receives the part of the intercepted URL that follows its scheme prefix.
     */
    public interface PinCallback {
        void onChangePinForAM(String str);

        void onChangePinResult(String str);

        void onPinForAM(String str);
    }
}
