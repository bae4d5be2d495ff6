/*
 * Holds the order-screen helpers: localized lists of order-history types and validity options,
 * checks on order_response_order status and condition text, and lookup of price entitlement for
 * the quote disclaimer. It also classifies and pads product codes and gives tick sizes by price
 * band. The two nested option classes build their arrays from string resources on first use and
 * keep them in static fields; resetCaches empties those fields so the next read rebuilds them in
 * the current language. Condition strings such as "SL>=12.5" are split at their operator by
 * getValueAfterSeparator and rebuilt by withOperatorPrefix, and isVisibleUpdate uses the split to
 * decide whether an order can be edited.
 */
package hk.com.lanberel;

import hk.lanberel.ketradepro.util.AppContext;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.xml.model.AHMapping;
import hk.com.lanberel.xml.model.WatchlistEntryModel;
import hk.com.lanberel.xml.model.order_response_order;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderHelper {

    /**
     * Created eagerly when the class loads; no instance fields exist, so every caller shares this
     * object without any setup.
     */
    private static final OrderHelper instance = new OrderHelper();

    /**
     * Clears the entry and title arrays, so the next call rebuilds both in the current language.
     */
    public static void resetCaches() {
        // Both fields of each class are cleared together because getDefault rebuilds only when
        // cache is null and getDefaultTitleArray reads titles first, so clearing one alone would
        // leave a stale list in the old language.
        OrderValidity.cache = null;
        OrderValidity.titles = null;
        OrderHistoryType.cache = null;
        OrderHistoryType.titles = null;
    }

    public static OrderHelper getInstance() {
        return instance;
    }

    /**
     * Pairs a localized title with the code sent for an order-history type filter; the entry at
     * index 0 has the empty code.
     */
    public static class OrderHistoryType {

        public String title;
        public String code;

        /**
         * Built by getDefault and kept until resetCaches; titles holds the same titles in the same
         * order, so an index picked from titles selects the matching entry here.
         */
        static OrderHistoryType[] cache;
        static String[] titles;

        /**
         * Returns the cached array when present; otherwise it fills five entries and their titles
         * in a fixed order and only then stores the array, so a failed resource lookup leaves
         * cache null and the next call tries again.
         */
        public static OrderHistoryType[] getDefault() {

            if (cache != null) {
                return cache;
            }

            OrderHistoryType[] a = new OrderHistoryType[5];
            titles = new String[5];

            OrderHistoryType now = new OrderHistoryType();
            now.title = ExtendedApplication.context.getString(R.string.orderhistory_type_now);
            now.code = "";
            a[0] = now;
            titles[0] = now.title;
            
            
            OrderHistoryType ut = new OrderHistoryType();
            ut.title = ExtendedApplication.context.getString(R.string.orderhistory_type_ut);
            ut.code = "UT";
            a[1] = ut;
            titles[1] = ut.title;

            OrderHistoryType dt = new OrderHistoryType();
            dt.title = ExtendedApplication.context.getString(R.string.orderhistory_type_dt);
            dt.code = "DT";
            a[2] = dt;
            titles[2] = dt.title;


            OrderHistoryType sl = new OrderHistoryType();
            sl.title = ExtendedApplication.context.getString(R.string.orderhistory_type_sl);
            sl.code = "SL";
            a[3] = sl;
            titles[3] = sl.title;


            OrderHistoryType oco = new OrderHistoryType();
            oco.title = ExtendedApplication.context.getString(R.string.orderhistory_type_oco);
            oco.code = "OCO";
            a[4] = oco;
            titles[4] = oco.title;


            cache = a;

            return a;
        }

        /**
         * A null code is treated as the empty code, so null and "" both give the title at index 0;
         * a code with no matching entry gives "".
         */
        public static String titleForCode(String code) {

            String need = code != null ? code : "";

            OrderHistoryType[] a = getDefault();

            for (int i = 0; i < a.length; i++) {

                if (a[i].code.equals(need)) {
                    return a[i].title;
                }
            }

            return "";
        }

        /**
         * When titles is still null, getDefault is called only for its side effect of filling
         * titles, and an empty array is returned if it is still null afterwards.
         */
        public static String[] getDefaultTitleArray() {

            String[] ret = titles;

            if (ret != null) {
                return ret;
            }

            getDefault();

            ret = titles;

            return ret != null ? ret : new String[] {};
        }
    }

    /**
     * Same layout as OrderHistoryType, but for order validity choices; cache and titles are shared
     * by both builder methods below.
     */
    public static class OrderValidity {

        public String title;
        public String code;

        static OrderValidity[] cache;
        static String[] titles;

        /**
         * Builds five entries: the empty-code entry followed by FAK, FOK, GTD and GTW.
         */
        public static OrderValidity[] getDefault() {

            if (cache != null) {
                return cache;
            }

            OrderValidity[] a = new OrderValidity[5];
            titles = new String[5];

            OrderValidity today = new OrderValidity();
            today.title = ExtendedApplication.context
                    .getString(R.string.orderhistory_order_validity_today);
            today.code = "";
            a[0] = today;
            titles[0] = today.title;

            OrderValidity fak = new OrderValidity();
            fak.title =
                    ExtendedApplication.context.getString(R.string.orderhistory_order_validity_fak);
            fak.code = "FAK";
            a[1] = fak;
            titles[1] = fak.title;

            OrderValidity fok = new OrderValidity();
            fok.title =
                    ExtendedApplication.context.getString(R.string.orderhistory_order_validity_fok);
            fok.code = "FOK";
            a[2] = fok;
            titles[2] = fok.title;

            OrderValidity gtd = new OrderValidity();
            gtd.title =
                    ExtendedApplication.context.getString(R.string.orderhistory_order_validity_gtd);
            gtd.code = "GTD";
            a[3] = gtd;
            titles[3] = gtd.title;

            OrderValidity gtw = new OrderValidity();
            gtw.title =
                    ExtendedApplication.context.getString(R.string.orderhistory_order_validity_gtw);
            gtw.code = "GTW";
            a[4] = gtw;
            titles[4] = gtw.title;


            cache = a;

            return a;
        }

        /**
         * Always rebuilds and stores a four-entry list ending with GTC into the shared cache and
         * titles. Until resetCaches runs, getDefault, titleForCode and getDefaultTitleArray then
         * see these four entries instead of the GTD and GTW ones, so titleForCode("GTD") returns
         * "".
         */
        public static OrderValidity[] getDefaultWithGTC() {

            OrderValidity[] a = new OrderValidity[4];
            titles = new String[4];

            OrderValidity today = new OrderValidity();
            today.title = ExtendedApplication.context
                    .getString(R.string.orderhistory_order_validity_today);
            today.code = "";
            a[0] = today;
            titles[0] = today.title;

            OrderValidity fak = new OrderValidity();
            fak.title =
                    ExtendedApplication.context.getString(R.string.orderhistory_order_validity_fak);
            fak.code = "FAK";
            a[1] = fak;
            titles[1] = fak.title;

            OrderValidity fok = new OrderValidity();
            fok.title =
                    ExtendedApplication.context.getString(R.string.orderhistory_order_validity_fok);
            fok.code = "FOK";
            a[2] = fok;
            titles[2] = fok.title;

            OrderValidity gtc = new OrderValidity();
            gtc.title =
                    ExtendedApplication.context.getString(R.string.orderhistory_order_validity_gtc);
            gtc.code = "GTC";
            a[3] = gtc;
            titles[3] = gtc.title;

            cache = a;

            return a;
        }

        /**
         * Searches whichever list is currently cached, so the result depends on which builder ran
         * last.
         */
        public static String titleForCode(String code) {

            String need = code != null ? code : "";

            OrderValidity[] a = getDefault();

            for (int i = 0; i < a.length; i++) {

                if (a[i].code.equals(need)) {
                    return a[i].title;
                }
            }

            return "";
        }

        public static String[] getDefaultTitleArray() {

            String[] ret = titles;

            if (ret != null) {
                return ret;
            }

            getDefault();

            ret = titles;

            return ret != null ? ret : new String[] {};
        }
    }

    /**
     * Gives 1 for codes of five characters or fewer, for example "700", and 0 for longer ones such
     * as "600000".
     */
    public int hkCodeLengthFlag(String productCode) {

        return productCode.length() <= 5 ? 1 : 0;
    }

    /**
     * Checks run in order: the global switch, then fund and bond orders, then final statuses, then
     * the user setting, then the hold or release condition. Any exception, such as a null status,
     * makes the method return false.
     */
    public boolean isVisibleUpdate(order_response_order r) {

        try {

            if (ExtendedApplication.disableOrderModification) {
                return false;
            }

            // Fund and bond orders can be edited only while NEW, whatever their condition says.
            if (r.isFundOrder()) {
                return r.order_status.equals("NEW");
            }

            if (r.isBondOrder()) {
                return r.order_status.equals("NEW");
            }

            // REJ, FEX and CAN orders can never be edited, even when the user setting below would
            // allow it.
            boolean ok = !r.order_status.equals("REJ");
            ok = ok && !r.order_status.equals("FEX") && !r.order_status.equals("CAN");

            if (!ok) {
                return ok;
            }

            String hr = r.hold_release_condition;

            // Computed before the null check on hr; a null hr makes getValueAfterSeparator catch
            // the exception and return "".
            String rem = this.getValueAfterSeparator(hr);

            // With this setting on, the condition is not checked, so every order that reached this
            // point is editable.
            if (SessionManager.getInstance().getUserSetting().ConditionalOrderUpdatePriceAndQtyOnly()) {
                return true;
            }

            // orders without a condition, HOLD orders and SL orders with a trigger value are editable
            if (hr != null && !hr.startsWith("HOLD")) {

                // Traces: null or "HOLD..." gives true, "SL>=10" gives true, "SL" with no operator
                // or value gives false, and "OCO..." gives false.
                if (!hr.startsWith("SL")) {
                    return false;
                }

                if (rem.equals("")) {
                    return false;
                }
            }

            return true;

        } catch (Throwable ex) {

            ex.printStackTrace();
        }

        return false;
    }

    /**
     * True only when the global notify flag is on and the status is FEX or CAN.
     */
    public boolean isFexOrCancelNotify(order_response_order r) {

        {

            String msg =
                    new StringBuilder().append("order.order_status").append(r.order_status).toString();
        }

        return ExtendedApplication.notifyFexOrCancel
                && (r.order_status.equals("FEX") || r.order_status.equals("CAN"));

    }

    /**
     * For fund and bond orders ACK counts as inactive. For all orders, six statuses mark an order
     * inactive, and any other status, including ACK on other orders, counts as active.
     */
    public boolean isActiveOrder(order_response_order r) {

        boolean isFundOrderFlud = r.isFundOrder() && r.order_status.equals("ACK");

        if (isFundOrderFlud) {
            return false;
        }

        boolean isBondOrderFlud = r.isBondOrder() && r.order_status.equals("ACK");

        if (isBondOrderFlud) {
            return false;
        }

        {

            String msg =
                    new StringBuilder().append("order.order_status").append(r.order_status).toString();
        }

        return !r.order_status.equals("REJ") && !r.order_status.equals("FEX")
                && !r.order_status.equals("CAN") && !r.order_status.equals("DN")
                && !r.order_status.equals("RJ") && !r.order_status.equals("WD");

    }

    // returns the trimmed text after the first '=', '>' or '<' operator
    public String getValueAfterSeparator(String value) {

        try {

            int i = value.indexOf("=");

            if (i == -1) {
                i = value.indexOf(">");
            }

            if (i == -1) {
                i = value.indexOf("<");
            }

            if (i == -1) {
                return "";
            }

            if (i >= value.length() - 1) {
                return "";
            }

            return value.substring(i + 1).trim();

        } catch (Throwable ex) {

            return "";
        }
    }

    /**
     * Uses the same search as getValueAfterSeparator and keeps everything up to and including the
     * operator. For example, value "13" with condition "SL>=12.5" gives "SL>=13". With no
     * operator, an operator at the end, or a null condition, value is returned alone.
     */
    public String withOperatorPrefix(String value, String condition) {

        String operator = "";

        try {

            int i = condition.indexOf("=");

            if (i == -1) {
                i = condition.indexOf(">");
            }

            if (i == -1) {
                i = condition.indexOf("<");
            }

            if (i == -1) {
                return String.format("%s%s", operator, value);
            }

            if (i >= condition.length() - 1) {
                return String.format("%s%s", operator, value);
            }

            operator = condition.substring(0, i + 1).trim();

        } catch (Throwable ex) {
        }

        return String.format("%s%s", operator, value);
    }

    /**
     * Only GTD and GTW count; GTC and a null validity, caught by the catch block, return false.
     */
    public boolean isGoodTillOrder(String validity) {

        try {

            if (validity.equals("GTD")) {
                return true;
            }
            if (validity.equals("GTW")) {
                return true;
            }

        } catch (Throwable ex) {
        }

        return false;
    }

    /**
     * Six market-style codes give false; every other code, and a null one through the caught
     * exception, gives true.
     */
    public boolean isLimitType(String orderType) {

        try {
            if (orderType.equals("M")) {
                return false;
            }
            else if (orderType.equals("Market")) {
                return false;
            }
            else if (orderType.equals("MO")) {
                return false;
            }
            else if (orderType.equals("MOO")) {
                return false;
            }
            else if (orderType.equals("MOC")) {
                return false;
            }
            else if (orderType.equals("A")) {
                return false;
            }
        } catch (Throwable ex) {
        }

        return true;
    }

    public boolean isOco(String orderType) {

        try {
            return orderType.equals("OCO");
        } catch (Throwable ex) {}

        return false;
    }

    /**
     * A per-exchange entitlement from the user settings wins. Otherwise HKEX and A/H-mapped
     * products get the dzhi title, and unmapped SHA or SZA products get the ccog title only when
     * that setting is on. Everything else, including any exception, gives "".
     */
    public String getPriceEntitlement(String exchangeCode, String productCode) {

        try {
            String e = SessionManager.getInstance().getUserSetting()
                    .priceEntitlementForExchange(exchangeCode);

            if (e != null) {
                return e;
            }

            if (exchangeCode.equals("HKEX")) {
                return AppLanguage.getInstance().getStringRes(R.string.dzhi);
            }
            else if (isAhMapped(exchangeCode, productCode)) {
                return AppLanguage.getInstance().getStringRes(R.string.dzhi);
            }
            else if (exchangeCode.equals("SHA") || exchangeCode.equals("SZA")) {

                if (SessionManager.getInstance().getUserSetting().CCOGPriceEnabled()) {
                    return AppLanguage.getInstance().getStringRes(R.string.ccog);
                }
            }

        } catch (Throwable ex) {

        }

        return "";
    }

    public void showDisclaimer(String exchangeCode, String productCode) {

        // For that one package name nothing is broadcast, so the disclaimer keeps its previous
        // text.
        if (ExtendedApplication.getCurrentActivity().getPackageName()
                .equals("hk.com.lanberel.posang.trade")) {
            return;
        }

        try {

            String info = "";

            String dc = OrderHelper.getInstance().getPriceEntitlement(exchangeCode, productCode);

            // With no entitlement, info stays empty and an empty string is still broadcast.
            if (!dc.equals("")) {

                info = String.format(
                        ExtendedApplication.context
                                .getString(R.string.stock_quotes_info_is_provided),
                        dc);
            }

            final String disclaimer = info;

            // Posted to the main thread with a 100 ms delay; the text is copied into a final local
            // so the Runnable can capture it.
            AppContext.postOnMainThreadDelayed(new Runnable() {

                @Override
                public void run() {

                    AppContext.getGlobalContext()
                            .sendBroadcast(AppContext.createIntent("AYUpdateDisclaimerAction",
                                    "AYUpdateDisclaimerActionKey", disclaimer)

                            );
                }
            }, 100L);

        } catch (Throwable ex) {

        }
    }

    /**
     * True only for SHA or SZA products that have no A/H mapping; other exchanges, and a null
     * exchange through the caught exception, give false.
     */
    public boolean isUnmappedChinaA(String exchangeCode, String productCode) {

        try {

            if (exchangeCode.equals("SHA") || exchangeCode.equals("SZA")) {

                return !isAhMapped(exchangeCode, productCode);
            }

        } catch (Throwable ex) {

        }

        return false;
    }

    public boolean isAhMapped(String exchangeCode, String productCode) {

        // Each lookup is given the exchange along with the product code, and the product counts as
        // mapped if either lookup returns non-null.
        String hkexCode = AHMapping.getInstance().hkexProductCode(productCode, exchangeCode);
        String shaCode = AHMapping.getInstance().shaProductCode(productCode, exchangeCode);

        return hkexCode != null || shaCode != null;

    }

    /**
     * Only the numeric code 1 is known; every other value maps to "UNKNOWN".
     */
    public String exchangeFromCode(int exchange) {

        if (exchange == 1) {
            return "HKEX";
        }

        return "UNKNOWN";
    }

    /**
     * Decided from the code alone: five characters or fewer means HKEX, a longer code starting
     * with '6' such as "600000" means SHA, and any other longer code such as "000001" means SZA.
     */
    public String exchangeOf(String productCode) {

        if (productCode.length() <= 5) {
            return "HKEX";
        }

        if (productCode.charAt(0) == '6') {
            return "SHA";
        }

        return "SZA";
    }

    /**
     * Unlike exchangeOf, both SHA and SZA codes map to "SH" here.
     */
    public String marketOf(String productCode) {

        if (productCode.length() <= 5) {
            return "HK";
        }

        return "SH";
    }

    public String toShortExchange(String exchangeCode) {

        if (exchangeCode.equals("HKEX")) {
            return "HK";
        }

        return exchangeCode;
    }

    /**
     * Upper bounds are exclusive, so a price exactly on a boundary takes the next band: 10 gives
     * 0.02 here but 0.01 in tickSize. Each result is a float constant widened to double. Exchanges
     * other than HKEX and MY get 0.01.
     */
    public double tickSizeStrict(String exchangeCode, double basePrice) {

        if (exchangeCode.equals("HKEX")) {

            if (basePrice < 0.25) {
                return 0.001f;
            }

            if (basePrice < 0.5) {
                return 0.005f;
            }

            if (basePrice < 10) {
                return 0.01f;
            }

            if (basePrice < 20) {
                return 0.02f;
            }

            if (basePrice < 100) {
                return 0.05f;
            }

            if (basePrice < 200) {
                return 0.1f;
            }

            if (basePrice < 500) {
                return 0.2f;
            }

            if (basePrice < 1000) {
                return 0.5f;
            }

            if (basePrice < 2000) {
                return 1f;
            }

            if (basePrice < 5000) {
                return 2f;
            }

            return 5f;
        }
        else if (exchangeCode.equals("MY")) {

            if (basePrice < 1) {
                return 0.005f;
            }

            if (basePrice < 10) {
                return 0.01f;
            }

            if (basePrice < 100) {
                return 0.02f;
            }

            return 0.1f;
        }

        return 0.01f;
    }

    /**
     * Same bands as tickSizeStrict with inclusive upper bounds, so a price of 0.25 gives 0.001 and
     * 5000 gives 2 rather than 5.
     */
    public double tickSize(String exchangeCode, double basePrice) {

        if (exchangeCode.equals("HKEX")) {

            if (basePrice <= 0.25) {
                return 0.001f;
            }

            if (basePrice <= 0.5) {
                return 0.005f;
            }

            if (basePrice <= 10) {
                return 0.01f;
            }

            if (basePrice <= 20) {
                return 0.02f;
            }

            if (basePrice <= 100) {
                return 0.05f;
            }

            if (basePrice <= 200) {
                return 0.1f;
            }

            if (basePrice <= 500) {
                return 0.2f;
            }

            if (basePrice <= 1000) {
                return 0.5f;
            }

            if (basePrice <= 2000) {
                return 1f;
            }

            if (basePrice <= 5000) {
                return 2f;
            }

            return 5f;
        }
        else if (exchangeCode.equals("MY")) {

            if (basePrice <= 1) {
                return 0.005f;
            }

            if (basePrice <= 10) {
                return 0.01f;
            }

            if (basePrice <= 100) {
                return 0.02f;
            }

            return 0.1f;
        }

        return 0.01f;
    }

    public String buildEntitlementList(ArrayList<WatchlistEntryModel> list) {

        try {
            // build entitlement list
            ArrayList<String> entitlementList = new ArrayList<String>();
            // The map only records which titles were already seen, so each title is added once and
            // the list keeps first-seen order.
            HashMap<String, String> entitlementMap = new HashMap<String, String>();

            for (int i = 0; i < list.size(); i++) {
                WatchlistEntryModel item = list.get(i);
                String e = OrderHelper.getInstance().getPriceEntitlement(item.getExchangeCode(),
                        item.getProductCode());
                // For example, two HKEX entries and one unmapped SHA entry with the ccog setting
                // on give the dzhi title once, followed by the ccog title.
                if (e != null && !e.equals("") && entitlementMap.get(e) == null) {
                    entitlementMap.put(e, "1");
                    entitlementList.add(e);
                }
            }

            if (entitlementList.size() > 0) {

                StringBuilder list2 = new StringBuilder();

                for (int i = 0; i < entitlementList.size(); i++) {
                    list2.append(entitlementList.get(i));
                    list2.append(",");
                }

                String temp = list2.toString();

                System.out.println(temp);
                // Every title was followed by a comma, so removing the last character drops only
                // the trailing comma.
                return temp.substring(0, temp.length() - 1).toString();
            }

        } catch (Throwable ex) {
        }

        return "";
    }

    /**
     * HKEX, SHA, SZA and a null exchange are padded to five digits; any other exchange returns the
     * code unchanged.
     */
    public String padByExchange(String productCode, String exchangeCode) {

        if (exchangeCode != null) {
            if (exchangeCode.equals("HKEX")) {
                return padTo5Digits(productCode);
            }
            else if (exchangeCode.equals("SHA")) {
                return padTo5Digits(productCode);
            }
            else if (exchangeCode.equals("SZA")) {
                return padTo5Digits(productCode);
            }
            else {
                return productCode;
            }
        }
        else {
            return padTo5Digits(productCode);
        }
    }

    public String padTo5Digits(String productCode) {

        if (productCode.length() <= 5) {
            int t = 5 - productCode.length();
            // new char[t] holds t NUL characters, which become zeros: "5" gives "00005". A code of
            // exactly five characters gets t = 0 and is unchanged, and longer codes skip this
            // branch.
            productCode = new String(new char[t]).replace("\0", "0") + productCode;
        }

        return productCode;
    }

    public String padTo6Digits(String productCode) {

        if (productCode.length() <= 6) {
            int t = 6 - productCode.length();
            // Same padding to six characters: "1" gives "000001".
            productCode = new String(new char[t]).replace("\0", "0") + productCode;
        }

        return productCode;
    }

    public String getOrderTypeTitle(String orderType) {

        // A null or empty type falls back to PL, so the lookup always uses a non-empty suffix.
        if (orderType == null || orderType.equals("")) {
            orderType = "PL";
        }

        // Spaces become underscores to form a resource name: "Stop Limit" gives the key
        // orderhistory_type_Stop_Limit.
        String key = String.format("orderhistory_type_%s",
                orderType.contains(" ") ? orderType.replace(" ", "_") : orderType);

        return AppLanguage.getInstance().getStringByName(key);
    }

    public String getStatusTitle(String orderStatus, boolean isCurrent) {

        String key = String.format("orderhistory_status_%s", orderStatus);

        // A current NEW order uses the separate lowercase key orderhistory_status_new_h; every
        // other case uses orderhistory_status_ followed by the status exactly as given.
        if (isCurrent && orderStatus.equals("NEW")) {

            key = String.format("orderhistory_status_%s_h", "new");
        }

        return AppLanguage.getInstance().getStringByName(key);
    }

}
