/*
 * Parses the HTTP quote response for DropdownInfoFragment into a Quote and hands it back on the
 * main thread. onResponse throws on a non-success response. Otherwise it decodes the body as UTF-8
 * JSON, copies the fields into a new Quote and calls calculate, then posts showQuote to the owner.
 */
package hk.com.lanberel.ui.fragment;

import hk.lanberel.ketradepro.marketinfo.models.Quote;
import hk.lanberel.ketradepro.util.AppContext;
import hk.lanberel.ketradepro.util.JsonUtils;
import hk.com.lanberel.CommonUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONObject;

class QuoteCallback implements Callback {

    final DropdownInfoFragment owner;

    QuoteCallback(DropdownInfoFragment o) {
        super();
        owner = o;
    }

    /**
     * Network failures are dropped, so the fragment keeps whatever quote fields it last showed.
     */
    @Override
    public void onFailure(Call call, IOException e) {

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // A non-success status stops here with an IOException before any parsing.
        if (!response.isSuccessful()) {
            throw new IOException("Unexpected code " + response);
        }
        try {
            Quote objQuote = new Quote();
            JSONObject json = new JSONObject(new String(response
                    .body()
                    .bytes(),"UTF-8"));

            // getString throws when a key is absent. The catch below swallows that, and showQuote
            // is never posted for this response.
            String securityType = json.getString("pt");
            objQuote.isSHHK = "Y".equals(json.getString("sh"));
            objQuote.isSZHK = "Y".equals(json.getString("sz"));
            // Codes S and E both map to type 2, W maps to 3 and C to 4. Any other code leaves type
            // at the value a new Quote starts with.
            if (securityType.equals("S")) {
                objQuote.type = 2;
            } else if (securityType.equals("E")) {
                objQuote.type = 2;
            } else if (securityType.equals("W")) {
                objQuote.type = 3;
            } else if (securityType.equals("C")) {
                objQuote.type = 4;
            }

            objQuote.p_e = CommonUtils.jsonToDouble(json, "pe");
            objQuote.yield = CommonUtils.jsonToDouble(json, "y");
            objQuote.setMarketCap(CommonUtils.jsonToFormattedString(json, "mc"));
            objQuote.month1Low = CommonUtils.jsonToDouble(json, "ml");
            objQuote.month1High = CommonUtils.jsonToDouble(json, "mh");
            objQuote.week52Low = CommonUtils.jsonToDouble(json, "yl");
            objQuote.week52High = CommonUtils.jsonToDouble(json, "yh");
            objQuote.callPrice = CommonUtils.jsonToDouble(json, "cp");
            objQuote.e_price = CommonUtils.jsonToDouble(json, "sp");
            objQuote.i_v = CommonUtils.jsonToDouble(json, "iv");
            objQuote.daysToExp = CommonUtils.jsonToInt(json, "dte");
            objQuote.isc = CommonUtils.jsonToLong(json, "isc");
            objQuote.egRatio = CommonUtils.jsonToDouble(json, "eg");

            // Called only after every parsed field above has been assigned.
            objQuote.calculate();

            // showQuote writes to views, so it runs on the main thread, not the HTTP callback's.
            AppContext.postOnMainThreadDelayed(new Runnable() {
                public void run() {
                    owner.showQuote(objQuote);
                }
            }, 0);

            String logText = "onResponse: " + "fsdfs" + JsonUtils.toJson(json);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
