/*
 * Shows a market dropdown panel for one exchange and product, both taken from the fragment
 * arguments, and fills it from two sources. When the panel appears, it registers itself as the
 * price callback, queues a streaming price registration for that pair, and fires an HTTP quote
 * request. The request's QuoteCallback hands a parsed Quote back to showQuote. Streaming updates
 * arrive in onQuotesReceived and fill the price range and lot size; the HTTP quote fills the other
 * seven fields. The text views are bound in onActivityCreated, so both update paths depend on that
 * having run.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.models.Quote;
import hk.com.lanberel.QuoteBridge;
import hk.com.lanberel.WebServiceAuth;
import hk.com.lanberel.api.AlternatePriceCache;
import hk.com.lanberel.api.PriceStreamingCallback;
import hk.com.lanberel.api.PriceStreamingManager;
import hk.com.lanberel.api.ProtocolMessage;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.api.TradeRequestSender;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.util.HttpClient2;
import hk.com.lanberel.boa.trade.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DropdownInfoFragment extends ExtendedFragment implements PriceStreamingCallback {

    /**
     * priceRangeText and lotSizeText are filled by onQuotesReceived; the other seven views are
     * filled by showQuote.
     */
    protected TextView priceRangeText;
    protected TextView lotSizeText;
    protected TextView peRatioText;
    protected TextView yieldText;
    protected TextView marketCapText;
    protected TextView month1LowText;
    protected TextView month1HighText;
    protected TextView week52LowText;
    protected TextView week52HighText;

    /**
     * Each streaming update is compared against these codes. They stay null until
     * notifyAllChildWillAppear runs with arguments.
     */
    protected String exchangeCode;
    protected String productCode;

    @Override
    public void initialize(Bundle result) {
        Activity activity = getActivity();

    }

    @Override
    public void notifyAllChildWillAppear() {
        Bundle args = getArguments();
        if (args != null) {
            productCode = getArguments().getString("product_code");
            exchangeCode = getArguments().getString("exchange_code");

            SessionManager tradeClient = SessionManager.getInstance();

            // The user setting supplies a format string whose three %s slots receive, in order,
            // the product code, the web service auth code and the language.
            String quoteURL = String.format(tradeClient.getUserSetting().FDURLFormatCfg(), productCode,QuoteBridge.instance.getLanberelWebServiceAuthCode(),WebServiceAuth.getInstance().getLanberelWebServiceLanguage());

            PriceStreamingManager.getInstance().setCallback(this);
            AlternatePriceCache.getInstance().setCallback(this);
            // for streaming
            ArrayList<TradeRequestSender.ExchangeProductPair> priceList = new ArrayList<>();
            // Only this one exchange/product pair is queued, and onQuotesReceived drops updates
            // for any other pair.
            priceList.add(new TradeRequestSender.ExchangeProductPair(exchangeCode, productCode));
            TradeRequestSender.getInstance().queuePriceRegisterForExchangeProducts(priceList, false);
            // for http

            try {
                // The response arrives on an HTTP callback, and QuoteCallback moves the view
                // update to the main thread. If starting the request throws, the exception is only
                // printed and the HTTP-filled fields stay as they were.
                HttpClient2.getInstance().get(quoteURL,new QuoteCallback(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void notifyAllChildWillHidden() {
        // SessionManager is cleared here, not PriceStreamingManager, which was set in
        // notifyAllChildWillAppear.
        SessionManager.getInstance().setCallback(null);
        AlternatePriceCache.getInstance().setCallback(null);
        TradeRequestSender.getInstance().unsubscribeAll();
    }

    @Override
    public void onFragmentViewCreated(Fragment forFragment) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        View v = getView();
        priceRangeText = v.findViewById(R.id.dropdowncontent1);
        lotSizeText = v.findViewById(R.id.dropdowncontent2);

        peRatioText = v.findViewById(R.id.dropdowncontent3);
        yieldText = v.findViewById(R.id.dropdowncontent4);
        marketCapText = v.findViewById(R.id.dropdowncontent5);

        // In the layout each high comes before its low: content6/7 are the one-month high/low and
        // content8/9 the 52-week high/low.
        month1HighText = v.findViewById(R.id.dropdowncontent6);
        month1LowText = v.findViewById(R.id.dropdowncontent7);

        week52HighText = v.findViewById(R.id.dropdowncontent8);
        week52LowText = v.findViewById(R.id.dropdowncontent9);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cell_cn_market_dropdown_info, container, false);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * QuoteCallback calls this on the main thread. Each number goes through String.valueOf, so a
     * P/E of 12.5 shows as "12.5" and a yield of 3.2 as "3.2%".
     */
    public void showQuote(Quote quote) {
        peRatioText.setText(String.valueOf(quote.p_e));
        yieldText.setText(String.valueOf(quote.yield) + "%");
        marketCapText.setText(String.valueOf(quote.getMarketCap()));
        month1HighText.setText(String.valueOf(quote.month1High));
        month1LowText.setText(String.valueOf(quote.month1Low));
        week52HighText.setText(String.valueOf(quote.week52High));
        week52LowText.setText(String.valueOf(quote.week52Low));
    }

    @Override
    public void onQuotesReceived(HashMap<Integer, String> changedPriceDict) {

        // Entries are read by key. isSubscribed holds the update's exchange code and isCurrency
        // its product code.
        String quote = changedPriceDict.get(PriceStreamingManager.DEFAULT_TEXT_KEY);
        String isSubscribed = changedPriceDict.get(PriceStreamingManager.EXCHANGE_KEY);
        String isCurrency = changedPriceDict.get(PriceStreamingManager.PRODUCT_CODE_KEY);
        String res5 = changedPriceDict.get(PriceStreamingManager.RESERVED_KEY_5);
        String res6 = changedPriceDict.get(PriceStreamingManager.RESERVED_KEY_6);
        String lotSize = changedPriceDict.get(PriceStreamingManager.LEVEL_KEY);

        // Updates for any other exchange or product leave the views unchanged.
        if (isSubscribed.equals(exchangeCode) && isCurrency.equals(productCode)) {
            priceRangeText.setText(String.format("%s/%s",res5,res6));
            // The regex strips a trailing decimal point followed only by zeros: "1000.0" and
            // "1000.00" become "1000", while "1000.50" stays as is.
            lotSizeText.setText(lotSize.replaceAll("\\.0*$", ""));
        }
    }

    @Override
    public void onRequestStatus(ProtocolMessage protocolMessage, int requestType, int requestStatus) {

    }
}
