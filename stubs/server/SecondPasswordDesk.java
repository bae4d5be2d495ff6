/*
 * Stand-in (server): chg_2nd_pwd, the logged-in account's second-password change. The rules are
 * the app's own (Change2ndPasswordActivity): 8 to 16 characters; the account's stored second
 * password is replaced (or set, for an account in mode A, which is then in mode P), and the next
 * login's second-password dialog asks for the new one.
 */
package stubs.server;

public class SecondPasswordDesk implements StandInServers.Service {

    static final String[] BAD_NEW = {"The second password must have 8 to 16 characters.", "第二密碼須為8至16個字元。", "第二密码须为8至16个字符。"};
    static final String[] CHANGED = {"Your second password has been changed.", "第二密碼已更改。", "第二密码已更改。"};

    public void install(final StandInServers servers) {
        servers.trade.onLoggedIn("chg_2nd_pwd", (connection, r) -> {
            Accounts.Account a = connection.account();
            String newPwd = r.get("new_pwd", "");
            synchronized (servers.accounts) {
                if (newPwd.length() < 8 || newPwd.length() > 16) return Wire.error(r, "response", BAD_NEW, "Error.NewPassword");
                a.secondPassword = newPwd;
                if (a.twoFactorMode.equals("A")) a.twoFactorMode = "P"; // set at login: from now on the login asks for it
            }
            return Wire.ok(r, "response").el("client_acc_code", a.code).el("message_prompt", Wire.text(CHANGED, r.language));
        });
    }
}
