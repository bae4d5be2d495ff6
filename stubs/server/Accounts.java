/*
 * Stand-in for the broker's account records (part of the trade/price server stand-ins): clients
 * with passwords and second factors, cash per currency, positions, price entitlements and
 * account remarks, plus the broker's bank accounts. The stand-in trade server checks logins
 * against it and answers account enquiries from it.
 */
package stubs.server;

import java.util.LinkedHashMap;
import java.util.Map;

public class Accounts {

    public static class Position {
        public long qty;
        public double avgCost;

        Position(long qty, double avgCost) {
            this.qty = qty;
            this.avgCost = avgCost;
        }
    }

    public static class Account {
        public final String code;
        public final String[] names; // eng, big5, gb
        public String password;
        /** N none, P second password, S OTP by SMS, E OTP by e-mail, T software token, A second password set at login (then P) */
        public String twoFactorMode;
        /** for mode A: the set-up can't be put off (restrict_activation_setup) */
        public boolean restrictActivationSetup;
        public String secondPassword;
        public final String secondPasswordHint;
        public final String mobile, email;
        /** the identity document number the broker holds (checked by a password reset) */
        public String idNumber;
        /** set by a password reset: the next login must change the password (force_change_pwd) */
        public boolean mustChangePassword;
        /** exchange|R/D/S|category|source|expiry, comma separated */
        public String priceEntitlement;
        public final Map<String, Double> cash = new LinkedHashMap<String, Double>();
        public final Map<String, Position> positions = new LinkedHashMap<String, Position>(); // "EXCH:CODE"
        public final Map<String, String> remarks = new LinkedHashMap<String, String>();
        /** for a user login (several clients' accounts): the client account codes it manages */
        public final java.util.List<String> managedClients = new java.util.ArrayList<String>();
        /** the user_setting APPMode once logged in: Securities, or Derivatives for a futures account */
        public String appMode = "Securities";
        public final Map<String, String> pushTokens = new LinkedHashMap<String, String>(); // device -> token
        public final Map<String, String> softwareTokens = new LinkedHashMap<String, String>(); // registration id -> token (TokenServer)
        public int failedLogins;
        public String lastLoginTime = "";
        public String lastLogoutTime = "";

        Account(String code, String eng, String big5, String gb, String password, String twoFactorMode,
                String secondPassword, String hint, String mobile, String email, String entitlement) {
            this.code = code;
            this.names = new String[] {eng, big5, gb};
            this.password = password;
            this.twoFactorMode = twoFactorMode;
            this.secondPassword = secondPassword;
            this.secondPasswordHint = hint;
            this.mobile = mobile;
            this.email = email;
            this.priceEntitlement = entitlement;
        }

        public String name(String language) {
            if ("big5".equals(language)) return names[1];
            if ("gb".equals(language)) return names[2];
            return names[0];
        }

        public boolean locked() {
            return failedLogins >= MAX_FAILED_LOGINS;
        }
    }

    /** [ccy, bank code, bank name, broker's account number, usage: D deposit / W withdrawal] */
    public static final String[][] BANKS = {
            {"HKD", "004", "The Hongkong and Shanghai Banking Corporation", "004-123-456789-001", "DW"},
            {"HKD", "012", "Bank of China (Hong Kong)", "012-875-0-012345-6", "D"},
            {"USD", "004", "The Hongkong and Shanghai Banking Corporation", "004-123-456789-274", "DW"},
            {"CNY", "012", "Bank of China (Hong Kong)", "012-875-0-098765-4", "D"},
    };

    public static final int MAX_FAILED_LOGINS = 5;

    public final Map<String, Account> byCode = new LinkedHashMap<String, Account>();

    public static Accounts sample() {
        Accounts a = new Accounts();
        Account c1 = a.add(new Account("C1001", "Chan Tai Man", "陳大文", "陈大文", "pass1001", "N", null, null,
                "+852 9123 4567", "chan.taiman@example.com", "HKEX|R|1|HKEX_RT|20991231,US|D|2|US_DLY|20991231,SHA|D|2|SHA_DLY|20991231"));
        c1.cash.put("HKD", 500000.0);
        c1.cash.put("USD", 20000.0);
        c1.positions.put("HKEX:00700", new Position(1000, 305.4));
        c1.positions.put("HKEX:00005", new Position(2000, 58.1));
        c1.positions.put("US:AAPL", new Position(50, 172.3));
        c1.remarks.put("WEB_FE_PQ", "Y");
        c1.idNumber = "A1234563";

        Account c2 = a.add(new Account("C1002", "Wong Siu Ming", "黃小明", "黄小明", "pass1002", "P", "24681357",
                "Even digits, then odd digits", "+852 9876 5432", "wong.siuming@example.com", "HKEX|D|2|HKEX_DLY|20991231"));
        c2.cash.put("HKD", 120000.0);
        c2.idNumber = "K7654321";
        c2.positions.put("HKEX:02800", new Position(5000, 17.9));

        Account c3 = a.add(new Account("C1003", "Lee Ka Yan", "李嘉欣", "李嘉欣", "pass1003", "S", null, null,
                "+852 6111 2233", "lee.kayan@example.com", "HKEX|R|1|HKEX_RT|20991231,US|R|1|US_RT|20991231"));
        c3.cash.put("HKD", 80000.0);
        c3.idNumber = "Z6837254";
        c3.cash.put("USD", 3000.0);
        c3.positions.put("US:MSFT", new Position(10, 380.0));

        // second factor: the code of a software token registered with TokenServer
        Account c4 = a.add(new Account("C1004", "Cheung Mei Ling", "張美玲", "张美玲", "pass1004", "T", null, null,
                "+852 6222 3344", "cheung.meiling@example.com", "HKEX|R|1|HKEX_RT|20991231"));
        c4.cash.put("HKD", 60000.0);
        c4.idNumber = "C6688995";

        Account c5 = a.add(new Account("C1005", "Ng Ka Ho", "吳家豪", "吴家豪", "pass1005", "E", null, null,
                "+852 6333 4455", "ng.kaho@example.com", "HKEX|R|1|HKEX_RT|20991231"));
        c5.cash.put("HKD", 50000.0);

        // no second password yet: the login asks to set one (chg_2nd_pwd), after which the account is in mode P
        Account c6 = a.add(new Account("C1006", "Yeung Wai Sze", "楊慧詩", "杨慧诗", "pass1006", "A", null, null,
                "+852 6444 5566", "yeung.waisze@example.com", "HKEX|R|1|HKEX_RT|20991231"));
        c6.cash.put("HKD", 40000.0);

        Account u1 = a.add(new Account("U2001", "Ho Wing Kei", "何詠琪", "何咏琪", "pass2001", "N", null, null,
                "+852 9333 4455", "ho.wingkei@example.com", "HKEX|R|1|HKEX_RT|20991231,US|D|2|US_DLY|20991231,SHA|D|2|SHA_DLY|20991231"));
        u1.managedClients.add("C1001");
        u1.managedClients.add("C1003");

        // a futures account: the app runs in derivatives mode once it is logged in
        Account f1 = a.add(new Account("F3001", "Lam Chi Keung", "林志強", "林志强", "pass3001", "N", null, null,
                "+852 9444 5566", "lam.chikeung@example.com", "HKFE|R|1|HKFE_RT|20991231,HKEX|R|1|HKEX_RT|20991231"));
        f1.appMode = "Derivatives";
        f1.cash.put("HKD", 300000.0);
        return a;
    }

    Account add(Account account) {
        byCode.put(account.code, account);
        return account;
    }

    public synchronized Account get(String code) {
        return code == null ? null : byCode.get(code.toUpperCase(java.util.Locale.ENGLISH));
    }
}
