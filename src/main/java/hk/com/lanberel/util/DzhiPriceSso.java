/*
 * Runs a single-sign-on check with an external price service: it picks a quote access method by
 * its provider and exchange codes, copies that method's host, port and token into the user
 * settings, then logs in over HTTP and records the outcome in an integer state. States run 1
 * DISABLED, 2 CHECKING, 3 CHECKED_OK, 4 CHECKED_OK_DISCONNECTED and 5 CHECKED_DISABLED, and a
 * field still at 0 reports UNDEFINED. reset must run before login does anything, because login
 * acts only in states 1 or 4. Session ids from successful logins accumulate in a list that
 * isNewerSession compares against.
 */
package hk.com.lanberel.util;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.activity.BeforeLoginMainActivity;
import hk.com.lanberel.xml.model.price_quote_info_enq_response;
import hk.com.lanberel.xml.model.price_quote_info_enq_response_method;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DzhiPriceSso {

    /**
     * Selected access method; set only through setDZHIPriceQuoteInfo and cleared by initState, and
     * login does nothing while it is null.
     */
    price_quote_info_enq_response_method quoteMethod;
    /**
     * Null until initState runs; holds session ids in the order successful logins returned them,
     * the last being the newest.
     */
    private ArrayList<String> sessions = null;
    private int state;

    private DzhiPriceSso() {
    }

    private static DzhiPriceSso instance = new DzhiPriceSso();

    public static class ErrorCode {
        /**
         * Passed to handleError for failures that get the general message; it matches none of 1,
         * 2, 3 or 10001.
         */
        static int GENERAL = 0;
    }

    /**
     * Applies the selected method's entitlement to the shared user settings, then starts price
     * streaming; any exception, such as a null connection-info string, is printed and skips the
     * streaming start.
     */
    private void overrideWithEntitlement() {
        try {
            if (quoteMethod.md_brokercode != null && !quoteMethod.md_brokercode.equals("")) {
                SessionManager.getInstance().getUserSetting().QuoteMeterSiteCode = quoteMethod.md_brokercode;
                String log = "------------ overrideWithDZHIEntitlemtnInformation started : " + SessionManager.getInstance().getUserSetting().QuoteMeterSiteCode;
            }
            String iv_conn_info = quoteMethod.md_mob_conn_info;
            // Connection info is comma-separated key=value pairs; e.g.
            // "mpricehost=h,mpriceport=9000,x" yields host h and port 9000, while "x" has no '='
            // and is dropped, and "k=a=b" keeps only "a".
            String[] infos = iv_conn_info.split(",");

            HashMap<String, String> prices = new HashMap<String, String>();
            if (infos.length > 0) {

                for (int c = 0; c < infos.length; c++) {
                    String[] items = infos[c].split("=");
                    if (items.length > 1) {
                        prices.put(items[0], items[1]);
                    }
                }

            }
            String host = prices.get("mpricehost");
            String port = prices.get("mpriceport");
            String token = prices.get("mpricetoken");
            // Each setting is overwritten only by a non-empty value, so a missing key keeps
            // whatever the user settings already hold.
            if (host != null && !host.equals("")) {
                SessionManager.getInstance().getUserSetting().PriceAPIHost = host;
                String log = "------------ overrideWithDZHIEntitlemtnInformation started PriceAPIHost : " + SessionManager.getInstance().getUserSetting().PriceAPIHost;

            }
            if (port != null && !port.equals("")) {
                SessionManager.getInstance().getUserSetting().PriceAPIPort = port;
                String log = "------------ overrideWithDZHIEntitlemtnInformation started PriceAPIPort : " + SessionManager.getInstance().getUserSetting().PriceAPIPort;

            }
            if (token != null && !token.equals("")) {
                SessionManager.getInstance().getUserSetting().PriceToken = token;
                String log = "------------ overrideWithDZHIEntitlemtnInformation started PriceToken : " + SessionManager.getInstance().getUserSetting().PriceToken;
            }
            SessionManager.getInstance().startPriceStreaming();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static DzhiPriceSso getInstance() {
        return instance;
    }

    /**
     * Moves to state 1 with an empty session list and no selected method; reached through reset.
     */
    void initState() {
        state = 1;
        sessions = new ArrayList<String>();
        quoteMethod = null;
    }

    public void onDisconnected() {
        // Only a confirmed session is demoted to 4, which lets login retry; other states stay as
        // they are.
        if (state == 3) {
            state = 4;
        }
    }

    public boolean isLoginPending() {
        return state == 2 || state == 4;
    }

    public String getStateName() {
        if (state == 1)
            return "DISABLED";
        if (state == 2)
            return "CHECKING";
        if (state == 3)
            return "CHECKED_OK";
        if (state == 4)
            return "CHECKED_OK_DISCONNECTED";
        if (state == 5)
            return "CHECKED_DISABLED";
        return "UNDEFINED";
    }

    /**
     * Methods failing the provider and exchange check are ignored without touching the current
     * selection.
     */
    public void setDZHIPriceQuoteInfo(price_quote_info_enq_response_method method) {

        try {
            if (isDzhiHkex(method)) {
                quoteMethod = method;
                overrideWithEntitlement();
            }
        } catch (Throwable e) {
        }
    }

    public void setDZHIPriceQuoteInfoFromArray(price_quote_info_enq_response price_quote_info_enq_response) {
        if (price_quote_info_enq_response != null) {

            try {


                ArrayList<price_quote_info_enq_response_method> methods = price_quote_info_enq_response.iv_access_methods;
                if (methods != null) {
                    // Every matching method is applied in turn, so the last match stays selected
                    // and each match reruns the override and the streaming start.
                    for (int i = 0; i < methods.size(); i++) {
                        price_quote_info_enq_response_method get = methods.get(i);
                        if (isDzhiHkex(get)) {
                            setDZHIPriceQuoteInfo(get);
                        }
                    }
                }
            } catch (Throwable e) {
            }
        }

    }

    public void reset() {
        initState();
    }

    /**
     * Returns true, after raising the duplicate-session error 10001, only in state 3 with a
     * non-empty list when the given session is unknown and its 17-character prefix sorts after the
     * last stored one; e.g. prefix 00000000000000002 against stored 00000000000000001 gives true.
     */
    public boolean isNewerSession(String session) {
        if (state == 3) {
            if (sessions.size() == 0) {
                return false;
            }
            if (sessions.contains(session)) {
                return false;
            } else {
                boolean laterSessionThenCurrentSession = true;
                try {
                    // compare the 17-character timestamp prefixes of the new and the last known session
                    String lastSession = sessions.get(sessions.size() - 1);

                    // These fixed strings are compared when either session is shorter than 17
                    // characters; lastSessionTS holds the given session's prefix and
                    // currentSessionTS the last stored one.
                    String lastSessionTS = "2099010101010100";
                    String currentSessionTS = "0000000000";
                    if (session.length() >= 17) {
                        lastSessionTS = session.substring(0, 17);
                    }
                    if (lastSession.length() >= 17) {
                        currentSessionTS = lastSession.substring(0, 17);
                    }

                    laterSessionThenCurrentSession = lastSessionTS.compareTo(currentSessionTS) > 0;
                    String log = "laterSessionThenCurrentSession : "
                            + lastSessionTS + " " + laterSessionThenCurrentSession;
                    String log2 = "laterSessionThenCurrentSession : "
                            + currentSessionTS + " " + laterSessionThenCurrentSession;

                } catch (Throwable e) {
                }
                // If anything in the try throws, the flag keeps its initial true, so the session
                // is still treated as newer.
                if (laterSessionThenCurrentSession) {
                    handleError(10001);
                    return true;
                }
            }
        }
        return false;
    }

    public void login() {
        if (quoteMethod != null) {
            // A login already in flight (2), confirmed (3) or refused (5) is not restarted.
            if (state == 1 || state == 4) {
                if (quoteMethod.md_ivcode.equals("DZHI") == false) {
                    return;
                }

                String dzhiLoginURL = quoteMethod.getDZHILoginURL();
                String format = String.format("dzhiLoginURL : %s", dzhiLoginURL);
                if (dzhiLoginURL != null) {
                    try {
                        // Set before the request is queued, so isLoginPending reports true while
                        // the response is outstanding.
                        state = 2;
                        HttpClient2.getInstance().getWithTimeout(dzhiLoginURL, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                handleError(ErrorCode.GENERAL);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                if (!response.isSuccessful()) {
                                    handleError(ErrorCode.GENERAL);
                                } else {
                                    try {
                                        String respBody = new String(response.body().bytes(), "UTF-8");

                                        JSONObject json = new JSONObject(respBody);
                                        int error = json.getInt("error");
                                        if (error == 0) {// success case
                                            String session = json.getString("session");
                                            JSONArray array = json.getJSONArray("service list");
                                            String entitlementString = null;
                                            int type = 1;
                                            String expiry = "";
                                            // The first pass ends on the first type-2 entry, or
                                            // else keeps the last entry's type and expiry; the
                                            // second pass then lets the first type-0 entry take
                                            // over.
                                            for (int i = 0; i < array.length(); i++) {

                                                JSONObject obj = array.getJSONObject(i);
                                                expiry = obj.getString("expiry");
                                                type = obj.getInt("type");

                                                if (type == 2) {
                                                    break;
                                                }
                                            }
                                            for (int i = 0; i < array.length(); i++) {

                                                JSONObject obj = array.getJSONObject(i);
                                                String objExpiry = obj.getString("expiry");
                                                int objType = obj.getInt("type");

                                                if (objType == 0) {
                                                    expiry = objExpiry;
                                                    type = objType;
                                                    break;
                                                }
                                            }
                                            String typeLog = "entitlementString : " + type;
                                            String expiryLog = "entitlementString : " + expiry;


                                            // e.g. entries of types 1, 2, 0 with expiries A, B, C:
                                            // the first pass stops at B, the second picks C, so
                                            // the R-form entitlement with expiry C is sent; an
                                            // empty list leaves type 1 and sends none.
                                            if (type != 1) {
                                                if (type == 0) {
                                                    entitlementString = String.format("HKEX|R|5|%s|%s", quoteMethod.md_login, expiry);
                                                } else if (type == 2) {
                                                    entitlementString = String.format("HKEX|S|5|%s|%s", quoteMethod.md_login, expiry);
                                                }
                                                String entitlementLog = "entitlementString 1 : " + entitlementString;
                                                if (entitlementString != null) {
                                                    String updateLog = "entitlementString 2 : " + entitlementString;
                                                    SessionManager.getInstance().updatePriceEntitlement(entitlementString);
                                                }
                                            }
                                            // The session is recorded and the state becomes 3 even
                                            // when no entitlement string was built.
                                            sessions.add(session);
                                            state = 3;
                                        } else if (error >= 1 && error <= 3) {
                                            handleError(error);
                                        } else {
                                            handleError(ErrorCode.GENERAL);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        handleError(ErrorCode.GENERAL);

                                    }

                                }
                            }
                        });
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

            }

        }
    }

    private boolean isDzhiHkex(price_quote_info_enq_response_method get) {
        boolean divertToDzhi = false;
        try {
            // A null method or a null code throws inside the try and is reported as no match.
            if (get.md_ivcode.equals("DZHI") && get.md_exchange_code.equals("HKEX")) {
                divertToDzhi = true;
            }
        } catch (Throwable e) {
        }
        return divertToDzhi;
    }

    /**
     * Always ends in state 5, shows the message chosen for the code unless it is empty, and calls
     * readHeader; only the duplicate-session code 10001 also switches the current activity to page
     * 0, with a failed cast printed and ignored.
     */
    private void handleError(int errorCode) {
        state = 5;
        String errorMessage = ExtendedApplication.getAppContext().getString(R.string.dzhi_price_sso_error_general);
        if (errorCode == 1) {
            errorMessage = ExtendedApplication.getAppContext().getString(R.string.dzhi_price_sso_error_1);
        } else if (errorCode == 2) {
            errorMessage = ExtendedApplication.getAppContext().getString(R.string.dzhi_price_sso_error_2);
        } else if (errorCode == 3) {
            errorMessage = ExtendedApplication.getAppContext().getString(R.string.dzhi_price_sso_error_3);
        } else if (errorCode == 10001) {
            errorMessage = ExtendedApplication.getAppContext().getString(R.string.dzhi_price_sso_error_dup);
        }
        if(errorMessage != null && !errorMessage.equals("")) {
            UiHelper.instance.showMessage(ExtendedApplication.getCurrentActivity(), errorMessage);
        }
        SessionManager.getInstance().readHeader();
        if(errorCode  == 10001){
            try {
                ((BeforeLoginMainActivity)ExtendedApplication.getInstance().getCurrentActivity()).showPage(0);

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
