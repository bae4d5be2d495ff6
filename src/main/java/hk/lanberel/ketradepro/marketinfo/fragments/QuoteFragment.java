/*
 * Shows one product's live quote, bid/ask depth and chart, and feeds tapped prices into the shared
 * order-input panel. A product is chosen by typed search, the search dialog, a broadcast or the
 * A/H toggle, and these routes end in updateQuote, updateQuoteWithLogin or a quote map posted to
 * PriceStreamingManager. updateQuote either asks the mobile gateway for a quote or registers the
 * product on the price stream. Streamed data reaches onQuotesReceived and gateway replies reach
 * onResponse2; both write the quote held by getQuote/setQuote and QuoteBridge, rebind the bid/ask
 * tap listeners, call reloadData and update QuoteOrderInputFragment. onVisible registers this
 * fragment as the callback of PriceStreamingManager and AlternatePriceCache and onHidden clears
 * it, while the broadcast receiver lives from onViewCreated to onDestroyView.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.lanberel.ketradepro.AppServiceWrapper;
import hk.lanberel.ketradepro.marketinfo.config.MarketInfoConfig;
import hk.lanberel.ketradepro.marketinfo.config.MarketInfoPage;
import hk.lanberel.ketradepro.util.AppContext;
import hk.lanberel.ketradepro.marketinfo.models.Quote;
import hk.com.lanberel.CommonUtils;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.OrderHelper;
import hk.com.lanberel.QuoteBridge;
import hk.com.lanberel.WebServiceAuth;
import hk.com.lanberel.api.AlternatePriceCache;
import hk.com.lanberel.api.ConnectionListener;
import hk.com.lanberel.api.PriceStreamingCallback;
import hk.com.lanberel.api.PriceStreamingManager;
import hk.com.lanberel.api.ProtocolMessage;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.api.TradeRequestSender;
import hk.com.lanberel.api.XmlRequestPacket;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.fragment.QuoteOrderInputFragment;
import hk.com.lanberel.util.HttpClient2;
import hk.com.lanberel.util.UiHelper;
import hk.com.lanberel.xml.model.AHMapping;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.mg_quote_enq_response;
import hk.com.lanberel.xml.model.product_info_enq_response;
import hk.com.lanberel.xml.model.product_lite_response_product;
import hk.com.lanberel.xml.model.quote_enq_response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Acts as the callback for three sources at once: streamed price maps (onQuotesReceived), a
 * product picked in ProductSearchDialog (onProductSelected) and XML replies from
 * TradeRequestSender (onResponse2, after setThirdCallback(this)).
 */
public class QuoteFragment extends BaseQuoteFragment implements PriceStreamingCallback, ProductSearchDialog.ProductSearchCallback, ConnectionListener {
    /**
     * Set in bindBidAskClickListeners and read later by the expand/collapse listener, which
     * resizes this view and searches its root view for the depth rows.
     */
    private View bidAskBoard2;
    /**
     * Stays null until a quote arrives through onQuotesReceived or onResponse2 assigns it from
     * getBidaskexpandlayout(); while it is null, bindBidAskClickListeners attaches no
     * expand/collapse toggle.
     */
    private LinearLayout bidAskExpandLayout2;
    /**
     * Replaced by a new dialog on each updateLotTip call; the earlier reference is simply dropped.
     */
    ProductSearchDialog searchDialog;
    /**
     * Registered in onViewCreated and set back to null in onDestroyView, so the receiver is
     * unregistered at most once per registration.
     */
    private QuoteReceiver quoteReceiver;

    //------------------------------bindbidask------------------------------
    private String buildChartImageUrl(final String productCode) {
        // The chart image size follows the chart view's current pixel size, scaled down by a
        // factor picked from the width: above 600 divided by 4, 401 to 600 by 3, 201 to 400 by 2,
        // and 200 or less kept as is. For example 800x480 becomes 200x120, 500x300 becomes 166x100
        // (integer division) and 300x200 becomes 150x100. The market string comes from OrderHelper
        // for the same product code.
        final String exchange_code = OrderHelper.getInstance().exchangeOf(productCode);
        String market = OrderHelper.getInstance().marketOf(productCode);

        // getWidth and getHeight return 0 until the chart view has been laid out, and 0 then
        // passes through every branch unchanged, so an early call yields a URL with zero size.
        int output_width = getChartView().getWidth();
        int output_height = getChartView().getHeight();

        String data1 = "ChartImageDownload AYQuoteFragment3-1 output_width "+output_width;
        String data2 = "ChartImageDownload AYQuoteFragment3-2 output_height "+output_height;

        // The height is divided by the factor chosen from the width alone, so the aspect ratio is
        // kept up to integer rounding.
        if (output_width > 600) {
            output_width = output_width / 4;
            output_height = output_height / 4;
        } else if (output_width > 400) {
            output_width = output_width / 3;
            output_height = output_height / 3;
        } else if (output_width > 200) {
            output_width = output_width / 2;
            output_height = output_height / 2;
        }

        String data3 = "ChartImageDownload AYQuoteFragment3-3 output_width "+output_width;
        String data4 = "ChartImageDownload AYQuoteFragment3-4 output_height "+output_height;

        // chart_type is fixed at 0; the realtime flag is 1 only when SessionManager reports the
        // product's exchange as realtime, otherwise 0.
        int chart_type = 0;
        int is_realtime = 0;
        if (SessionManager.getInstance().isRealtimeQuote(exchange_code)) {
            is_realtime = 1;
        }

        // The argument order must match the placeholders in
        // ExtendedApplication.chartUrlFormat: code, market, chart type, width, height,
        // realtime flag.
        final String url = String.format(ExtendedApplication.chartUrlFormat,
                productCode,
                market,
                chart_type,
                output_width,
                output_height,
                is_realtime);


        return url;
    }

    /**
     * Gives every child of bid_board and ask_board a tap handler that opens the order-input panel
     * when none is shown and then writes that row's price into it. It runs after each quote
     * update, so the handlers are replaced with fresh ones each time. Each child is cast to
     * TextView, so the boards must contain only TextViews.
     */
    private void bindBidAskClickListeners() {
        final Quote cq = getQuote();
        bidAskBoard2 = getBidAskBoard();
        // Both boards are looked up from the root view of the whole window, not inside
        // bidAskBoard2, so they are found wherever they sit in the layout; a missing id gives null
        // and that side is skipped.
        LinearLayout bid_board = (LinearLayout) bidAskBoard2.getRootView().findViewById(R.id.bid_board);
        LinearLayout ask_board = (LinearLayout) bidAskBoard2.getRootView().findViewById(R.id.ask_board);

        // Only realtime quotes get tap handlers and the expand toggle here; handlers set during an
        // earlier realtime quote are not removed when a non-realtime quote arrives.
        if (cq.isRealTime)
        {
            if (bid_board != null) {
                for (int counter = 0; counter < bid_board.getChildCount(); counter++) {
                    // Child position maps straight to the array index, so child 0 uses
                    // bidPrices[0], the top-of-book bid written from the stream, and children 1 to
                    // 10 use the depth levels parsed in onQuotesReceived.
                    final int c = counter;
                    ((TextView) bid_board.getChildAt(counter)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The quote is read again at tap time, so the price written is from
                            // the latest quote held by the fragment rather than the one present
                            // when the handler was bound.
                            final Quote cq = getQuote();

                            String data = "cq.bidPrices[counter] = " + cq.bidPrices[c];
                            // The panel is created only when no shared order-input instance
                            // exists; the price update below runs in both cases, so an already
                            // open panel just gets the new price.
                            if (QuoteOrderInputFragment.getSharedInstance() == null)
                            {
                                final QuoteFragment mytarget = QuoteFragment.this;
                                AppServiceWrapper.getWrapperInstance().showOrderInputLite(mytarget, getQuote().getExchangeCode(), getQuote().getCode(), getOrderInputLayoutId());
                            }
                            final QuoteFragment mytarget = QuoteFragment.this;
                            // The price is converted with string concatenation, so a bid of 12.5
                            // is sent as "12.5" and 10.0 as "10.0"; the last argument is an empty
                            // string.
                            AppServiceWrapper.getWrapperInstance().updatePriceInQuote(mytarget, getQuote().getExchangeCode(), getQuote().getCode(), "" + cq.bidPrices[c], getOrderInputLayoutId(), "");
                        }
                    });
                }
            }

            if (ask_board != null) {
                for (int counter = 0; counter < ask_board.getChildCount(); counter++) {
                    final int c = counter;
                    ((TextView) ask_board.getChildAt(counter)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Quote cq = getQuote();

                            String data = "cq.askPrices[counter] = " + cq.askPrices[c];
                            // Mirrors the bid side with askPrices, but opens the panel through
                            // showOrderInput instead of showOrderInputLite.
                            if (QuoteOrderInputFragment.getSharedInstance() == null)
                            {
                                final QuoteFragment mytarget = QuoteFragment.this;
                                AppServiceWrapper.getWrapperInstance().showOrderInput(mytarget, getQuote().getExchangeCode(), getQuote().getCode(), getOrderInputLayoutId());
                            }
                            final QuoteFragment mytarget = QuoteFragment.this;
                            AppServiceWrapper.getWrapperInstance().updatePriceInQuote(mytarget, getQuote().getExchangeCode(), getQuote().getCode(), "" + cq.askPrices[c], getOrderInputLayoutId(), "");
                        }
                    });

                }
            }

            if(bidAskExpandLayout2 != null) {
                // Toggles the board between 5 and 10 depth rows per side, resizing the board and
                // the toggle bar and switching the toggle label.
                bidAskExpandLayout2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Row height set in onViewCreated: 56 when quote zoom is supported, 28
                        // otherwise.
                        int space = getListItemHeight();
                        TextView bidprice6textview = (TextView)bidAskBoard2.getRootView().findViewById(R.id.bid_price6_textview);
                        TextView bidprice7textview = (TextView)bidAskBoard2.getRootView().findViewById(R.id.bid_price7_textview);
                        TextView bidprice8textview = (TextView)bidAskBoard2.getRootView().findViewById(R.id.bid_price8_textview);
                        TextView bidprice9textview = (TextView)bidAskBoard2.getRootView().findViewById(R.id.bid_price9_textview);
                        TextView bidprice10textview = (TextView)bidAskBoard2.getRootView().findViewById(R.id.bid_price10_textview);
                        TextView askprice6textview = (TextView)bidAskBoard2.getRootView().findViewById(R.id.ask_price6_textview);
                        TextView askprice7textview = (TextView)bidAskBoard2.getRootView().findViewById(R.id.ask_price7_textview);
                        TextView askprice8textview = (TextView)bidAskBoard2.getRootView().findViewById(R.id.ask_price8_textview);
                        TextView askprice9textview = (TextView)bidAskBoard2.getRootView().findViewById(R.id.ask_price9_textview);
                        TextView askprice10textview = (TextView)bidAskBoard2.getRootView().findViewById(R.id.ask_price10_textview);

                        TextView bidaskexpandlayouttextview = (TextView)bidAskExpandLayout2.getRootView().findViewById(R.id.bid_ask_expand_layout_textview);
                        // The visibility of bid row 6 stands for the state of the whole board:
                        // visible means expanded, so this branch collapses; the other nine rows
                        // are assumed to be in the same state.
                        if(bidprice6textview.getVisibility()==View.VISIBLE) {
                            bidprice6textview.setVisibility(View.GONE);
                            bidprice7textview.setVisibility(View.GONE);
                            bidprice8textview.setVisibility(View.GONE);
                            bidprice9textview.setVisibility(View.GONE);
                            bidprice10textview.setVisibility(View.GONE);
                            askprice6textview.setVisibility(View.GONE);
                            askprice7textview.setVisibility(View.GONE);
                            askprice8textview.setVisibility(View.GONE);
                            askprice9textview.setVisibility(View.GONE);
                            askprice10textview.setVisibility(View.GONE);
                            ViewGroup.LayoutParams lp = bidAskBoard2.getLayoutParams();
                            // Six rows of height: with 28-pixel rows the collapsed board is 168
                            // pixels tall, against 308 pixels (11 rows) when expanded.
                            lp.height = space*6;
                            bidAskBoard2.setLayoutParams(lp);

                            // Collapsed, the toggle bar gets weight 10 and the expand label;
                            // expanded, it gets weight 20 and the resume label.
                            LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,10 );
                            bidAskExpandLayout2.setLayoutParams(lparam);
                            bidaskexpandlayouttextview.setText(getActivity().getString(R.string.bid_ask_boader_expand));
                        }
                        else {
                            bidprice6textview.setVisibility(View.VISIBLE);
                            bidprice7textview.setVisibility(View.VISIBLE);
                            bidprice8textview.setVisibility(View.VISIBLE);
                            bidprice9textview.setVisibility(View.VISIBLE);
                            bidprice10textview.setVisibility(View.VISIBLE);
                            askprice6textview.setVisibility(View.VISIBLE);
                            askprice7textview.setVisibility(View.VISIBLE);
                            askprice8textview.setVisibility(View.VISIBLE);
                            askprice9textview.setVisibility(View.VISIBLE);
                            askprice10textview.setVisibility(View.VISIBLE);
                            ViewGroup.LayoutParams lp = bidAskBoard2.getLayoutParams();
                            // Eleven rows fit the top-of-book row plus ten depth rows; with
                            // 56-pixel zoomed rows this is 616 pixels.
                            lp.height = space*11;
                            bidAskBoard2.setLayoutParams(lp);

                            LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,20 );
                            bidAskExpandLayout2.setLayoutParams(lparam);
                            bidaskexpandlayouttextview.setText(getActivity().getString(R.string.bid_ask_boader_resume));
                        }
                    }

                });
            }
        }
    }

    //------------------------------cycle------------------------------

    @Override
    public void onVisible() {
        // SessionManager gets the hosting activity as its UI context while the screen is visible;
        // the cast needs the host to be an ExtendedActivity, and onHidden sets it back to null.
        SessionManager.getInstance().setUIContext((ExtendedActivity)getActivity());

        // After 800 ms, and only when the host package name matches the checked one and no product
        // is shown, the search field is focused and a fixed product on exchange SHA is loaded; the
        // null activity check covers a fragment detached during the delay.
        ExtendedApplication.getInstance().runDelayed(800, new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && getActivity().getPackageName().equals("hk.com.lanberel.posang.trade")) {
                    final String code = getQuote().getCode();

                    if (code == null || code.equals(""))
                    {
                        getSearchEditText().requestFocus();
                        String product_code = "601988";
                        String exchange_code = "SHA";
                        updateQuote(exchange_code, product_code);
                    }
                }
            }
        });

        {
            // With no product code yet, isRealTime is recomputed from the quote's market field,
            // true when that exchange is delayed or realtime by id, and the quote properties are
            // set up again.
            if (getQuote().getCode().equals(""))
            {
                getQuote().isRealTime = (SessionManager.getInstance().isDelayedQuote(OrderHelper.getInstance().exchangeFromCode(getQuote().market)) || SessionManager.getInstance().isRealtimeQuoteById(getQuote().market));

                setupQuoteProperties();
            }
        }


        // From here on streamed quotes from both price sources are delivered to this fragment,
        // until onHidden clears the callbacks.
        PriceStreamingManager.getInstance().setCallback(this);
        AlternatePriceCache.getInstance().setCallback(this);

        String code = getQuote().getCode();
        String data = "QuoteFragment : willAppear : " + code;

        // A product already shown is resubscribed on return to the screen, unless its exchange is
        // snapshot-only, in which case the old values stay until a new search.
        if (code != null && !code.equals("")) {
            // Prefer the quote's own exchange code over the one derived from the product code.
            String new_code = OrderHelper.getInstance().exchangeOf(code);
            // For example a quote with an empty exchange code falls back to the exchange
            // OrderHelper derives from the product code.
            String new_exchange = getQuote().getExchangeCode();
            if (new_exchange == null || new_exchange.equals("")) {
                new_exchange = new_code;
            }
            if (!SessionManager.getInstance().isSnapshotQuote(new_exchange)) {
                refreshMarketInfo();
            }
        }
    }

    @Override
    public void onHidden() {
        // Undoes onVisible: no UI context, no quote callbacks, and all price registrations made
        // through TradeRequestSender are dropped, so no streamed updates reach the hidden screen.
        SessionManager.getInstance().setUIContext(null);
        PriceStreamingManager.getInstance().setCallback(null);
        AlternatePriceCache.getInstance().setCallback(null);
        TradeRequestSender.getInstance().unsubscribeAll();
    }

    @Override
    protected void performSearch() {
        try {
            // The typed code is trimmed and padded with padTo5Digits, and the exchange is derived
            // from the padded form; any exception is printed and the current quote stays on
            // screen.
            final String product_code = getSearchEditText().getText().toString().trim();
            String data4 = "didSearchShouldStart_product_code : " + product_code;

            final String product_code_padded = OrderHelper.getInstance().padTo5Digits(product_code);
            String exchange_code = OrderHelper.getInstance().exchangeOf(product_code_padded);

            updateQuote(exchange_code, product_code_padded);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onChartResized() {
        // Nothing is drawn without a quote and stock; charts are fetched only for exchanges whose
        // user setting supports them.
        if (getQuote() == null || getQuote().getStock() == null) {
            return;
        }
        final String code = getQuote().getCode();

        if (SessionManager.getInstance().getUserSetting().shouldChartSupported(getQuote().getStock().getExchangeCode()))
        {
            String data5="------------> ChartImageDownload "+buildChartImageUrl(code);

            // The download runs on the main thread 100 ms later, and the URL is rebuilt inside the
            // Runnable so it uses the chart view's size at that moment; the code is captured now.
            AppContext.postOnMainThreadDelayed( new Runnable() {
                @Override
                public void run() {
                    String data6="aftergotopage 1 "+MarketInfoPage.Quote;
                    getChartView().downloadChart(buildChartImageUrl(code));
                    String data7="aftergotopage 2 "+MarketInfoPage.Quote;
                }
            }, 100);
        }
    }

    //------------------------------ui------------------------------
    public void setCustomLayoutInflater(LayoutInflater inflater) {

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Row height and zoom flag are set before super.onViewCreated, so anything the base class
        // builds there already sees 56 or 28 pixels.
        if (SessionManager.getInstance().getUserSetting().SecQuoteZoomSupported())
        {
            setListItemHeight(56);
            setIsZoom(true);
        }
        else
        {
            setListItemHeight(28);
            setIsZoom(false);
        }
        super.onViewCreated(view, savedInstanceState);

        // The zoom icon is hidden when zoom is unsupported; any error here is swallowed so the
        // rest of the setup still runs.
        try
        {
            if (view.findViewById(R.id.actionZoom_imageview) != null) {
                if (!SessionManager.getInstance().getUserSetting().SecQuoteZoomSupported()) {
                    view.findViewById(R.id.actionZoom_imageview).setVisibility(View.GONE);
                }
            }
        }
        catch(Throwable e)
        {

        }

            
        String data8 = "setNameValueWithProperty onViewCreated 1 : " + MarketInfoConfig.getInstance().getquoteTitlefontSize() + " " + MarketInfoConfig.getInstance().getquoteValuefontSize();

        // Tapping the chart opens the full chart for the trimmed product code, only when the
        // exchange supports charts and a code is present; any error, such as a quote without a
        // stock, is printed and ignored.
        getChartView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try
                {
                    if (SessionManager.getInstance().getUserSetting().shouldChartSupported(getQuote().getStock().getExchangeCode()))
                    {
                        final String productCode = getQuote().getCode();
                        String data9="Chart on click : " + getQuote().getCode();
                        if (productCode != null && productCode.length() > 0) {
                            UiHelper.getInstance().openChart(productCode.trim());
                        }
                    }
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

        if (MarketInfoConfig.getInstance().getAutoCompleteSearch()){
            // With auto-complete search, the field never takes typed input: on finger up it takes
            // and drops focus and opens ProductSearchDialog through updateLotTip, and returning
            // true consumes every touch event so the field's own handling does not run.
            getSearchEditText().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(MotionEvent.ACTION_UP == event.getAction()){
                        v.requestFocus(); v.clearFocus();
                        updateLotTip();
                    }
                    return  true;
                }
            });
        }

        // Two actions are handled by QuoteReceiver: AYQuoteReload changes the shown product (sent
        // by onAhShareClick among others) and AYQuoteOrderAction opens or closes the order-input
        // panel.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("AYQuoteReload");
        intentFilter.addAction("AYQuoteOrderAction");

        quoteReceiver = new QuoteReceiver();
        // From Android 13 a runtime receiver must declare whether it is exported, and this one is
        // registered as not exported; on older versions only senders holding
        // AppContext.BROADCAST_PERMISSION can reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            AppContext.getGlobalContext().registerReceiver( quoteReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED );
        } else {
            AppContext.getGlobalContext().registerReceiver( quoteReceiver, intentFilter, AppContext.BROADCAST_PERMISSION, null );
        }

        // The lot field and its label are shown only when lot calculation is enabled in the user
        // settings.
        if(SessionManager.getInstance().getUserSetting().LotCalcuationEnabled()) {
            getLotEditText().setVisibility(View.VISIBLE);
            getLotTextView().setVisibility(View.VISIBLE);
        }
        else {
            getLotEditText().setVisibility(View.GONE);
            getLotTextView().setVisibility(View.GONE);
        }

        // When the host package name matches the checked one, the buy, sell, add and action icons
        // are hidden.
        if (getActivity().getPackageName().equals("hk.com.lanberel.posang.trade")) {
            view.findViewById(R.id.buy_imageview).setVisibility(View.GONE);
            view.findViewById(R.id.sell_imageview).setVisibility(View.GONE);
            view.findViewById(R.id.add_imageview).setVisibility(View.GONE);
            view.findViewById(R.id.action_imageview).setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters from the same global context used in onViewCreated; clearing the field
        // prevents a second unregister, which Android rejects with IllegalArgumentException.
        if (quoteReceiver != null) {
            AppContext.getGlobalContext().unregisterReceiver(quoteReceiver);
            quoteReceiver = null;
        }
        super.onDestroyView();
    }

    //------------------------------main------------------------------
    @Override
    public void refreshMarketInfo() {

            try {
                // Codes on HKEX, SHA and SZA are padded with padTo5Digits; other exchanges keep
                // the trimmed code. A null code throws here and is printed by the catch below.
                final String product_code = getQuote().getCode().trim();
                String product_code_padded = product_code;
                if (getQuote().getExchangeCode() != null) {
                    if (getQuote().getExchangeCode().equals("HKEX") || getQuote().getExchangeCode().equals("SHA") || getQuote().getExchangeCode().equals("SZA")) {
                        product_code_padded = OrderHelper.getInstance().padTo5Digits(product_code);
                    }
                }
                String exchange_code = OrderHelper.getInstance().exchangeOf(product_code_padded);

                // The quote's own exchange code wins over the derived one whenever it is
                // non-empty, so a derived guess is used only for quotes without an exchange.
                if (getQuote().getExchangeCode() != null && !getQuote().getExchangeCode().equals("")){
                    exchange_code = getQuote().getExchangeCode();
                }

                updateQuote(exchange_code, product_code_padded);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
    }

    void updateLotTip() {
        String   tip_code = "";

        // Opens a fresh search dialog with an empty starting text; the pick comes back through
        // onProductSelected because this fragment is set as the dialog's callback.
        searchDialog =  ProductSearchDialog.newInstance(tip_code);
        searchDialog.show(getFragmentManager(),"target");
        searchDialog.setCallback(this);
    }

    public void updateQuote(final String exchange_code, final String product_code) {
        // Subscribes to one product by one of two paths, chosen by the gateway price-feed setting.
        // The disclaimer check runs first on both paths.
        OrderHelper.getInstance().showDisclaimer(exchange_code, product_code);

        if (SessionManager.getInstance().getUserSetting().MobileGatewayPricefeedEnabled())
        {
            // Gateway path: only with both codes non-empty does it register this fragment as the
            // third callback and request a gateway quote; the reply arrives in onResponse2 as
            // mg_quote_enq_response.
            if (exchange_code != null && product_code != null && !exchange_code.equals("") && !product_code.equals("")) {
                SessionManager.getInstance().setThirdCallback(this);
                TradeRequestSender.getInstance().requestMgQuote(exchange_code, product_code);
            }
        }
        else
        {
            String data8 = "----------AYQuote_updateQuote : "+exchange_code+" "+product_code;

            // Stream path: the product is registered as a single exchange/product pair, and its
            // updates arrive through onQuotesReceived; empty codes are not checked here.
            final ArrayList<TradeRequestSender.ExchangeProductPair> exchangeProductPairs = new ArrayList<>();
            exchangeProductPairs.add(new TradeRequestSender.ExchangeProductPair(exchange_code, product_code));
            // When readHeader is false, registration waits 500 ms and also allows the price feed
            // to change the quote screen's product code; otherwise it runs at once. Both branches
            // first drop all existing registrations, then set the callbacks, then queue the pair.
            if (!PriceStreamingManager.getInstance().readHeader()) {
                ExtendedApplication.getInstance().runDelayed(500, new Runnable() {
                    public void run() {
                        TradeRequestSender.getInstance().unsubscribeAll();
                        PriceStreamingManager.getInstance().setShouldQuoteScreenAllowProductCodeChangeFromPriceFeed(true);
                        PriceStreamingManager.getInstance().setCallback(QuoteFragment.this);
                        AlternatePriceCache.getInstance().setCallback(QuoteFragment.this);
                        TradeRequestSender.getInstance().queuePriceRegisterForExchangeProducts(exchangeProductPairs, false);
                    }
                });
            } else {
                TradeRequestSender.getInstance().unsubscribeAll();
                PriceStreamingManager.getInstance().setCallback(QuoteFragment.this);
                AlternatePriceCache.getInstance().setCallback(QuoteFragment.this);
                TradeRequestSender.getInstance().queuePriceRegisterForExchangeProducts(exchangeProductPairs, false);
            }
        }
    }

    /**
     * Requests a quote by counter id using the session's login id and session id; the exchange and
     * product codes only gate the request and feed the disclaimer, and the reply is routed to
     * onResponse2.
     */
    public void updateQuoteWithLogin(final String exchange_code, final String product_code, final String counter_id) {
        OrderHelper.getInstance().showDisclaimer(exchange_code, product_code);

        if (exchange_code != null && product_code != null && !exchange_code.equals("") && !product_code.equals("")) {
            SessionManager.getInstance().setThirdCallback(this);
            TradeRequestSender.getInstance().requestQuote(counter_id, SessionManager.getInstance().get__phillip_login_id(), SessionManager.getInstance().get__phillip_session_id());
        }
    }

    //------------------------------PriceStreamingCallback------------------------------
    @Override
    public void onQuotesReceived(final HashMap<Integer, String> data) {
        // Handles one streamed price map. It filters out messages that are empty, stale or for
        // another product. When the product changes, or the shown quote is a non-blocking
        // placeholder, it builds and publishes a new Quote, requesting fundamentals over HTTP for
        // HKEX. It then writes prices, depth and brokers into the current quote, rebinds tap
        // handlers, reloads the view and updates the order-input panel.
        try {
            final String price = data.get(PriceStreamingManager.getInstance().DEFAULT_TEXT_KEY);
            final String exchange_code = data.get(PriceStreamingManager.EXCHANGE_KEY);
            final String product_code = data.get(PriceStreamingManager.PRODUCT_CODE_KEY);

            getClass().toString();
            String data0="----AYQuoteFragment3 : "+getClass().toString()+" "+exchange_code +" "+product_code+" "+price;

            // With quote-tag filtering on for the exchange, a message is kept only if it carries
            // RESERVED_KEY_3; otherwise it must carry a price, and a missing price shows a
            // not-found alert when the host package matches the checked one.
            if (SessionManager.getInstance().getUserSetting().PriceQuoteTagFilteredForExchange(exchange_code) == true) {
                String filter_result = (String) data.get(PriceStreamingManager.RESERVED_KEY_3);
                if (filter_result == null) {
                    return;
                }
            } else {
                if (price == null)
                {
                    if (getActivity().getPackageName().equals("hk.com.lanberel.posang.trade")) {
                        UiHelper.getInstance().showMessageRes(getActivity(), R.string.alert_stock_not_found);
                    }
                    return;
                }
            }

            final String data1 = "QuoteFragment before FDURLFormat 0 "+exchange_code+" "+product_code;

            String command = data.get(PriceStreamingManager.TYPE_KEY);

            if (exchange_code == null || product_code == null) {
                return;
            }

            try
            {
                // A message for a different product than the one shown switches the chart, its
                // layout and the action icon off or on according to the exchange's market-data
                // setting; errors here are ignored so price handling continues.
                if (!exchange_code.equals(getQuote().getExchangeCode()) || !product_code.equals(getQuote().getCode())) {
                    String data2 ="LanberelReutersMarketDataEnabledForExchange "+exchange_code +" "+SessionManager.getInstance().getUserSetting().LanberelReutersMarketDataEnabledForExchange(exchange_code);
                    if (SessionManager.getInstance().getUserSetting().LanberelReutersMarketDataEnabledForExchange(exchange_code) == true) {
                        getChartView().setVisibility(View.GONE);
                        getChartViewLayout().setVisibility(View.GONE);
                        getActionImageview().setVisibility(View.GONE);
                        updateLayoutSizes();
                    }
                    else
                    {
                        getChartView().setVisibility(View.VISIBLE);
                        getChartViewLayout().setVisibility(View.VISIBLE);
                        getActionImageview().setVisibility(View.VISIBLE);
                        updateLayoutSizes();
                    }
                }
            }
            catch (Throwable e)
            {

            }

            // Key in the form exchange:product, for example "HKEX:00001", compared with the last
            // code each price source saw.
            final String key = (String.format("%s:%s", exchange_code, product_code));

            String data13="QuoteFragment before FDURLFormat 0 "+exchange_code +" "+product_code;

            // Local commands always pass; any other message is dropped unless its key matches the
            // last code of either price source, so late updates for a product the user has left do
            // not overwrite the screen.
            if (!command.equals("QUOTE_LOCAL_NON_BLOCK")
                    && !command.equals("QUOTE_LOCAL")
                    && !PriceStreamingManager.getInstance().isLastCodeString(key)
                    && !AlternatePriceCache.getInstance().isLastCodeString(key)) return;

            // Processing continues only for the product already shown, or for any product when
            // readHeader is true; everything else returns here.
            if (exchange_code.equals(getQuote().getExchangeCode()) && product_code.equals(getQuote().getCode()) || PriceStreamingManager.getInstance().readHeader() == true)
            {
                String data14="QuoteFragment before FDURLFormat 1 "+exchange_code +" "+product_code+" "+getQuote().getCode();
                // A new Quote is built when the product code changes, or when the shown quote came
                // from the non-blocking placeholder that onProductSelected posts, so the first
                // real data replaces it fully.
                if (!product_code.equals(getQuote().getCode()) || (getQuote() != null && getQuote().command.equals("QUOTE_LOCAL_NON_BLOCK"))) {
                    String data15="QuoteFragment before FDURLFormat "+exchange_code +" "+product_code;
                    try {
                        // Works on a copy, so the shown quote is replaced whole by setQuote and
                        // is not half-updated.
                        Quote cq = new Quote(getQuote());
                        cq.command = command;

                        // isRealTime is true unless the command is QUOTE_DLY or QUOTE_LOCAL; a
                        // non-blocking command keeps the value copied from the old quote. When the
                        // exchange has both a depth and an entitlement setting, they override:
                        // depth "1" means not realtime, and entitlement "R" or "S" means realtime
                        // entitlement.
                        if (!command.equals("QUOTE_LOCAL_NON_BLOCK")) {
                            cq.isRealTime = (!command.equals("QUOTE_DLY") && !command.equals("QUOTE_LOCAL")) ;

                            String data16="AYQuoteFragment3-1 "+SessionManager.getInstance().getUserSetting().LanberelReutersExchangeEntitlement;
                            String data17="AYQuoteFragment3-1 "+exchange_code;

                            String depth = SessionManager.getInstance().getUserSetting().LanberelReutersMarketDepthForExchange(exchange_code);
                            String entitlement = SessionManager.getInstance().getUserSetting().LanberelReutersEntitlementForExchange(exchange_code);

                            String data18="AYQuoteFragment3-1 "+depth;
                            String data19="AYQuoteFragment3-1 "+entitlement;

                            if (!(depth == null || entitlement == null)) {
                                cq.isRealTime = !depth.equals("1");

                                cq.isRealTimeEntitlement = (entitlement.equals("R") || entitlement.equals("S"));

                                String data20="AYQuoteFragment3-isRealTime"+cq.getCode();
                                String data21="AYQuoteFragment3-isRealTime"+cq.getExchangeCode();
                                String data22="AYQuoteFragment3-isRealTime"+cq.isRealTime;
                                String data23="AYQuoteFragment3-isRealTimeEntitlement"+cq.isRealTimeEntitlement;


                                // Fundamentals carried in the stream are parsed with
                                // parseDoubleSafe and written only when the key is present, so
                                // absent fields keep the values copied from the old quote.
                                final String yieldStr = data.get(PriceStreamingManager.YIELD_KEY);
                                if (yieldStr != null) {
                                    cq.yield = CommonUtils.parseDoubleSafe(yieldStr);
                                }

                                final String peStr = data.get(PriceStreamingManager.RESERVED_KEY_90);
                                if (peStr != null) {
                                    cq.p_e = CommonUtils.parseDoubleSafe(peStr);
                                }

                                final String mcapdoubleStr = (String) data.get(PriceStreamingManager.RESERVED_KEY_91);
                                if (mcapdoubleStr != null)
                                {
                                    cq.setMarketCapDoubleString(mcapdoubleStr);
                                }
                                final String _52whighStr = (String) data.get(PriceStreamingManager.RESERVED_KEY_92);
                                if (_52whighStr != null)  {
                                    cq.week52High = CommonUtils.parseDoubleSafe(_52whighStr);
                                }
                                final String _52wlowStr = (String) data.get(PriceStreamingManager.RESERVED_KEY_93);
                                if (_52wlowStr != null) {
                                    cq.week52Low = CommonUtils.parseDoubleSafe(_52wlowStr);
                                }
                                final String _52whighdateStr = (String) data.get(PriceStreamingManager.RESERVED_KEY_92);
                                if (_52whighdateStr != null)
                                {
                                    cq.week52HighDate = _52whighdateStr;
                                }
                                final String _52wlowdateStr = (String) data.get(PriceStreamingManager.RESERVED_KEY_93);
                                if (_52wlowdateStr != null)
                                {
                                    cq.week52LowDate = _52wlowdateStr;
                                }
                            }
                        }
                        // isQuoteLocal holds only for QUOTE_LOCAL; SHA and SZA quotes are forced
                        // to non-realtime when the host package name matches the checked one.
                        cq.isQuoteLocal = (command.equals("QUOTE_LOCAL")) ;
                        if (getActivity().getPackageName().equals("hk.com.lanberel.posang.trade") && (exchange_code.equals("SHA") || exchange_code.equals("SZA"))) {
                            cq.isRealTime = false;
                        }

                        String data23="LicenseTypeRealtimeSnapshot 2 isRealTime "+command;

                        // Name, code and exchange come from the message; type is reset to 2 here
                        // and may be changed by the HKEX fundamentals response below.
                        cq.setName(data.get(PriceStreamingManager.DESCRIPTION_KEY));
                        cq.setCode(product_code);
                        cq.setExchangeCode(exchange_code);
                        cq.type = 2;

                        // The market field is taken from OrderHelper.hkCodeLengthFlag on the stock
                        // code, and both connect flags are cleared until the HTTP response sets
                        // them.
                        cq.market = OrderHelper.getInstance().hkCodeLengthFlag(cq.getStock().getCode());

                        cq.isSHHK = false;
                        cq.isSZHK = false;

                        // The A/H flags follow the mapping lookups: a non-null SHA mapping sets
                        // the H-share flag and a non-null HKEX mapping sets the A-share flag;
                        // onAhShareClick uses the same two lookups to find the paired code.
                        String sh_stockcode = AHMapping.getInstance().shaProductCode(cq.getStock().getCode());
                        String sz_stockcode = AHMapping.getInstance().hkexProductCode(cq.getStock().getCode());

                        boolean isH_share = (sh_stockcode != null) ? true : false;
                        boolean isA_share = (sz_stockcode != null) ? true : false;
                        cq.setAShare(isA_share);
                        cq.setHShare(isH_share);

                        // With suspension checks on, a product-info request is sent; onResponse2
                        // applies the reply only if it still matches the shown product.
                        if (SessionManager.getInstance().getUserSetting().QuoteCheckProductSuspend())
                        {
                            SessionManager.getInstance().setThirdCallback(this);
                            TradeRequestSender.getInstance().requestProductInfo(exchange_code, product_code);
                        }

                        String data24="currnetQuoteAH : "+isA_share+" "+isH_share+" "+cq;

                        // The bridge is updated before setQuote so other screens reading
                        // QuoteBridge see the new product.
                        QuoteBridge.getInstance().setQuote(cq);
                        // From here getQuote returns the new copy, which the fundamentals callback
                        // and the price writing below then modify in place.
                        setQuote(cq);

                        // The configured format is filled with the product code, the web-service
                        // auth code and the language, in that order; the fetch happens only for
                        // HKEX products.
                        final String urlFormat = SessionManager.getInstance().getUserSetting().FDURLFormatCfg();
                        final String urlWithParams = String.format(urlFormat, cq.getCode(), QuoteBridge.getInstance().getLanberelWebServiceAuthCode(), WebServiceAuth.getInstance().getLanberelWebServiceLanguage());

                        String data25="------------> FDURLFormat "+urlWithParams;

                        if (exchange_code.equals("HKEX")) {
                            // OkHttp runs this callback off the calling thread; a failure is
                            // ignored, and a non-success status throws before any field is
                            // touched.
                            HttpClient2.getInstance().get(urlWithParams, new okhttp3.Callback() {
                                @Override
                                public void onFailure(okhttp3.Call call, IOException e) {
                                }

                                @Override
                                public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                                    if (!response.isSuccessful()) {
                                        throw new IOException("Unexpected code " + response);
                                    }
                                    try {
                                        // The quote modified is whichever one is current when the
                                        // response arrives, changed in place rather than copied.
                                        Quote cq = getQuote();
                                        JSONObject json = new JSONObject(new String(response.body().bytes(), "UTF-8"));

                                        // getString throws when pt, sh or sz is missing; the catch
                                        // below prints it and the remaining fields keep their old
                                        // values.
                                        String p_type = json.getString("pt");

                                        cq.isSHHK = "Y".equals(json.getString("sh"));
                                        cq.isSZHK = "Y".equals(json.getString("sz"));

                                        // Product type mapping: S and E give 2, W gives 3, C gives
                                        // 4; any other value keeps the type already set.
                                        if (p_type.equals("S"))
                                            cq.type = 2;
                                        else if (p_type.equals("E"))
                                            cq.type = 2;
                                        else if (p_type.equals("W"))
                                            cq.type = 3;
                                        else if (p_type.equals("C"))
                                            cq.type = 4;

                                        // The CommonUtils json helpers fill the valuation, range,
                                        // warrant and ratio fields, and calculate() then
                                        // recomputes the derived values from them.
                                        cq.p_e = CommonUtils.jsonToDouble(json, "pe");
                                        cq.yield = CommonUtils.jsonToDouble(json, "y");

                                        cq.setMarketCap(CommonUtils.jsonToFormattedString(json, "mc"));
                                        cq.month1Low = CommonUtils.jsonToDouble(json, "ml");
                                        cq.month1High = CommonUtils.jsonToDouble(json, "mh");
                                        cq.week52Low = CommonUtils.jsonToDouble(json, "yl");
                                        cq.week52High = CommonUtils.jsonToDouble(json, "yh");
                                        cq.callPrice = CommonUtils.jsonToDouble(json, "cp");
                                        cq.e_price = CommonUtils.jsonToDouble(json, "sp");
                                        cq.i_v = CommonUtils.jsonToDouble(json, "iv");
                                        cq.daysToExp = CommonUtils.jsonToInt(json, "dte");
                                        cq.isc = CommonUtils.jsonToLong(json, "isc");
                                        cq.egRatio = CommonUtils.jsonToDouble(json, "eg");

                                        cq.calculate();

                                        getClass().toString();
                                        String data30=getClass().toString() + " onStockDidChange ";

                                        // setupQuoteProperties is scheduled through runDelayed
                                        // with no delay rather than called directly from the HTTP
                                        // callback.
                                        ExtendedApplication.getInstance().runDelayed(0, new Runnable() {
                                            public void run() {
                                                setupQuoteProperties();
                                            }
                                        });

                                        getClass().toString();
                                        String data31=getClass().toString()+" onStockDidChange ";
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // After a product change the chart is fetched again for the new code and the
                    // quote properties are set up before the price fields are written.
                    onChartResized();

                    setupQuoteProperties();
                }
            }
            else {
                return;
            }

            final String _dataStr = "------------AYQuoteFragment3 "+buildChartImageUrl(product_code);

            // Prices are written into the quote now current, which after a product change is the
            // new copy published above.
            Quote cq = getQuote();

            cq.setName(data.get(PriceStreamingManager.DESCRIPTION_KEY));
            cq.setCode(product_code);
            cq.market = OrderHelper.getInstance().hkCodeLengthFlag(cq.getStock().getCode());

            // Status is overwritten only by a non-empty value, so a status set earlier (for
            // example "S" from the product-info reply) survives messages without one.
            final String statusStr = data.get(PriceStreamingManager.RESERVED_KEY_30);
            if (statusStr != null && !statusStr.equals("")) {
                cq.setStatus(statusStr);
            }

            // Nominal uses the same key as the price checked at the top of this method;
            // parseDoubleSafe handles missing or malformed values.
            cq.nominal = CommonUtils.parseDoubleSafe(data.get(PriceStreamingManager.DEFAULT_TEXT_KEY));

            cq.open = CommonUtils.parseDoubleSafe(data.get(PriceStreamingManager.RESERVED_KEY_4));

            cq.high = CommonUtils.parseDoubleSafe(data.get(PriceStreamingManager.RESERVED_KEY_5));
            cq.low = CommonUtils.parseDoubleSafe(data.get(PriceStreamingManager.RESERVED_KEY_6));

            cq.setVolume(data.get(PriceStreamingManager.RESERVED_KEY_7));

            // A value longer than 9 characters is taken as a full date and time; a shorter one
            // such as "10:15:30" is prefixed with today's date as yyyy-MM-dd and a space; with no
            // value at all the message timestamp is used.
            final String latestDate = data.get(PriceStreamingManager.RESERVED_KEY_39);
            if(latestDate != null){
                if(latestDate.length()>9){
                    cq.date = latestDate;
                }
                else {
                    long millis = new Date().getTime();
                    String todayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(millis);
                    cq.date = todayFormat+" "+latestDate;
                }
            }else{
                cq.date = data.get(PriceStreamingManager.TIMESTAMP_KEY);
            }

            cq.setTurnover(data.get(PriceStreamingManager.RESERVED_KEY_8));

            // All 11 slots are cleared: index 0 holds top of book and indices 1 to 10 hold depth
            // levels, so nothing from the previous product remains.
            for (int counter = 0; counter < 11; counter++) {
                cq.askBrokers[counter] = 0;
                cq.bidBrokers[counter] = 0;
                cq.askPrices[counter] = 0.0;
                cq.bidPrices[counter] = 0.0;
                cq.askVolumes[counter] = "";
                cq.bidVolumes[counter] = "";
            }

            // The expand bar is looked up and shown here, which also lets bindBidAskClickListeners
            // attach its toggle.
            bidAskExpandLayout2 = getBidaskexpandlayout();
            bidAskExpandLayout2.setVisibility(View.VISIBLE);

            // Top of book: ask from keys 12 and 25, bid from keys 11 and 24; these also serve as
            // the fallback for depth level 1.
            cq.askPrices[0] = CommonUtils.parseDoubleSafe(data.get(PriceStreamingManager.RESERVED_KEY_12));
            cq.askVolumes[0] = data.get(PriceStreamingManager.RESERVED_KEY_25);
            cq.bidPrices[0] = CommonUtils.parseDoubleSafe(data.get(PriceStreamingManager.RESERVED_KEY_11));
            cq.bidVolumes[0] = data.get(PriceStreamingManager.RESERVED_KEY_24);

            cq.close = CommonUtils.parseDoubleSafe(data.get(PriceStreamingManager.RESERVED_KEY_3));

            cq.setCCY(data.get(PriceStreamingManager.RESERVED_KEY_28));

            // Lot size comes from LEVEL_KEY, parsed with parseIntSafe.
            cq.lot = CommonUtils.parseIntSafe(data.get(PriceStreamingManager.LEVEL_KEY));

            // The same realtime and local rules as for a new quote are applied again, because this
            // step writes to the current quote on every message, not only on a product change.
            if (!command.equals("QUOTE_LOCAL_NON_BLOCK")) {
                cq.isRealTime = (!command.equals("QUOTE_DLY") && !command.equals("QUOTE_LOCAL")) ;
            }
            cq.isQuoteLocal = (command.equals("QUOTE_LOCAL")) ;
            if (getActivity().getPackageName().equals("hk.com.lanberel.posang.trade") && (exchange_code.equals("SHA") || exchange_code.equals("SZA"))) {
                cq.isRealTime = false;
            }

            String data32="LicenseTypeRealtimeSnapshot 1 isRealTime "+command;

            // Tick sizes for the exchange at the best bid and best ask give the down and up price
            // steps.
            cq.spreadDown = OrderHelper.getInstance().tickSize(exchange_code, cq.bidPrices[0]);
            cq.spreadUp = OrderHelper.getInstance().tickSize(exchange_code, cq.askPrices[0]);

            final String transTimesStr = data.get(PriceStreamingManager.RESERVED_KEY_26);

            final String bidBrokerStr = data.get(PriceStreamingManager.RESERVED_KEY_16);
            final String askBrokerStr = data.get(PriceStreamingManager.RESERVED_KEY_17);
            if (transTimesStr != null) {
                // Transaction times are "@" separated; the list is cleared and refilled only when
                // the key is present, otherwise the previous times stay.
                final String[] times = transTimesStr.split("@");
                if (times != null) {
                    cq.transTimes.clear();
                    for (final String time : times) { cq.transTimes.add(time); }
                }
            }

            if (bidBrokerStr != null) {
                // Broker lists are separated by ",,,,,@" and each piece is stripped of any
                // leftover ",,,,," or "@"; for example "1234,,,,,@5678,,,,," becomes "1234" and
                // "5678".
                final String[] id = bidBrokerStr.split(",,,,,@");
                if (id != null) {
                    cq.bidBrokerIDs.clear();
                    for (final String idd : id) { cq.bidBrokerIDs.add(idd.replace(",,,,,", "").replace("@","")); }
                }
            }

            if (askBrokerStr != null) {
                final String[] id = askBrokerStr.split(",,,,,@");
                if (id != null) {
                    cq.askBrokerIDs.clear();
                    for (final String idd : id) { cq.askBrokerIDs.add(idd.replace(",,,,,", "").replace("@","")); }
                }
            }

            final String bidStr = data.get(PriceStreamingManager.RESERVED_KEY_18);
            if (bidStr != null) {
                // Each "@" separated entry is "broker,price,volume" and entry i fills slot i+1;
                // for example "100,12.5,2000@200,12.4,1000" sets broker 100, price 12.5, volume
                // "2000" at level 1 and the second entry at level 2. An entry with fewer than
                // three fields is skipped, and split drops trailing empty fields, so "100,12.5,"
                // counts as two fields and is skipped too.
                final String[] bids = bidStr.split("@");

                if (bids != null) {
                    for (int counter = 1; counter < 11; counter++) { // max 10
                        cq.bidBrokers[counter] = 0;
                        cq.bidPrices[counter] = 0.0;
                        cq.bidVolumes[counter] = "";
                    }

                    int bidcount = ((bids.length < 11) ? bids.length : 11);
                    for (int counter = 0; counter < bidcount; counter++) {
                        final String[] bid = bids[counter].split(",");
                        if (bid.length >= 3) {
                            cq.bidBrokers[counter+1] = CommonUtils.parseIntSafe(bid[0]);
                            // An empty price in the first entry falls back to the top-of-book bid
                            // from key 11.
                            if (counter == 0 && bid[1].equals("")) {
                                cq.bidPrices[counter + 1] = CommonUtils.parseDoubleSafe(data.get(PriceStreamingManager.RESERVED_KEY_11));
                            } else {
                                cq.bidPrices[counter+1] = CommonUtils.parseDoubleSafe(bid[1]);
                            }
                            cq.bidVolumes[counter+1] = bid[2];
                        }
                    }
                }
            }

            final String askStr = data.get(PriceStreamingManager.RESERVED_KEY_19);
            if (askStr != null) {
                // Same layout as the bid string; an empty price in the first entry falls back to
                // the top-of-book ask from key 12.
                final String[] asks = askStr.split("@");
                if (asks != null) {
                    for (int counter = 1; counter < 11; counter++) { // max 10
                        cq.askBrokers[counter] = 0;
                        cq.askPrices[counter] = 0.0;
                        cq.askVolumes[counter] = "";
                    }

                    int askcount = ((asks.length < 11) ? asks.length : 11);
                    for (int counter = 0; counter < askcount; counter++) {
                        final String[] ask = asks[counter].split(",");
                        if (ask.length >= 3) {
                            cq.askBrokers[counter+1] = CommonUtils.parseIntSafe(ask[0]);
                            if (counter == 0 && ask[1].equals("")) {
                                cq.askPrices[counter + 1] = CommonUtils.parseDoubleSafe(data.get(PriceStreamingManager.RESERVED_KEY_12));
                            } else {
                                cq.askPrices[counter+1] = CommonUtils.parseDoubleSafe(ask[1]);
                            }
                            cq.askVolumes[counter+1] = ask[2];
                        }
                    }
                }

            }
            // fall back to the top-of-book values when level 1 is empty
            if (cq.askPrices[1] == 0.0){
                cq.askPrices[1] = cq.askPrices[0];
            }
            if (cq.askVolumes[1].equals(""))
            {
                cq.askVolumes[1] = cq.askVolumes[0];
            }
            if (cq.bidPrices[1] == 0.0) {
                cq.bidPrices[1] = cq.bidPrices[0];
            }
            if (cq.bidVolumes[1].equals("")) {
                cq.bidVolumes[1] = cq.bidVolumes[0];
            }

            // Derived values are recomputed before the tap handlers are rebound and the view is
            // reloaded, so the screen and later taps see the final numbers.
            cq.calculate();

            bindBidAskClickListeners();

            getClass().toString();
            String data51=getClass().toString()+" Before reload data ";

            reloadData();

            getClass().toString();
            String data52=getClass().toString()+" After reload data ";

            // trading-logic : Always re-populate order-input when Quote is changed
            final String data53="updateqty updatePriceIfEmptyStatic : "+QuoteOrderInputFragment.getSharedInstance().getOrderInputModel().qty +"<<>>"+QuoteOrderInputFragment.getSharedInstance().getOrderInputModel().price;
            // The raw streamed price string is handed to the order-input panel, and then the whole
            // quote is passed through updateFromQuote.
            QuoteOrderInputFragment.setPriceIfEmptyStatic(data.get(PriceStreamingManager.DEFAULT_TEXT_KEY));
            QuoteOrderInputFragment.updateFromQuote( exchange_code, cq, null, false,false);
            final String data55="updateqty : "+QuoteOrderInputFragment.getSharedInstance().getOrderInputModel().qty +"<<>>"+QuoteOrderInputFragment.getSharedInstance().getOrderInputModel().price;
        }
        catch (Exception ex)
        {
            // Any failure above is printed and ends the update; fields already written to the
            // quote keep their new values.
            QuoteFragment.class.toString();
            String data54=QuoteFragment.class.toString()+" Exception_here , full update cannot be done "+ex.getMessage();
            ex.printStackTrace();
        }
    }

    //------------------------------ConnectionListener------------------------------
    @Override
    public void onStarted() {

    }

    @Override
    public void onResponse2(XmlRequestPacket arg0, XMLApiResponseMessage msg, int arg2) {
        // Handles gateway replies; a null message is ignored and only three reply types are
        // recognised.
        if (msg == null) { return; }

        if( msg instanceof mg_quote_enq_response)
        {
            // A gateway quote is turned into a Quote with the current quote as its base, stored in
            // the fragment and then in QuoteBridge, and followed by the same view steps as the
            // streaming path: expand bar, tap handlers, reloadData, order input.
            mg_quote_enq_response mg_quote = (mg_quote_enq_response) msg;
            final String exchange_code = mg_quote.exchange_code;
            final String product_code = mg_quote.product_code;

            final String data3 = "mg_quote_enq_response exchange_code "+exchange_code;
            final String data4 = "mg_quote_enq_response product_code "+product_code;

            /* Retrieve cq object */
            Quote cq = mg_quote.newQuote(getQuote());
            setQuote(cq);

            QuoteBridge quote_bridge =  QuoteBridge.instance;
            quote_bridge.setQuote(cq);
            bidAskExpandLayout2 = getBidaskexpandlayout();
            bidAskExpandLayout2.setVisibility(View.VISIBLE);

            bindBidAskClickListeners();

            reloadData();

            QuoteOrderInputFragment.updateFromQuote( exchange_code, cq, null, false,false);
        }
        else if( msg instanceof product_info_enq_response)
        {
            product_info_enq_response pi = (product_info_enq_response) msg;
            Quote cq = getQuote();

            final String exchange_code = pi.exchange_code;
            final String product_code = pi.product_code;

            try {
                // A product-info reply is applied only to the product still shown, and only the
                // suspended status "S" is copied; other statuses leave the quote unchanged. Errors
                // such as a quote without codes are printed.
                if (cq.getExchangeCode().equals(exchange_code) && cq.getCode().equals(product_code)) {
                    if (pi.status.equals("S")) {
                        cq.setStatus(pi.status);
                        updateSuspendedStatus();
                    }
                }
            }
            catch (Throwable e) {
                e.printStackTrace();
            }

            String data3 = "product_info_enq_response exchange_code "+exchange_code;
            String data4 = "product_info_enq_response product_code "+product_code;
        }
        else if( msg instanceof quote_enq_response)
        {
            quote_enq_response eq = (quote_enq_response) msg;
        }
    }

    @Override
    public void onMessageResult(ProtocolMessage arg0, int arg1, int arg2) {
        // Not used by this fragment
    }

    @Override
    public void onRequestStatus(ProtocolMessage arg0, int arg1, int arg2) {

    }

    //------------------------------ah share------------------------------
    @Override
    public void onAhShareClick(View view) {
        // Switches to the paired A/H share: the HKEX mapping is tried first, then the SHA mapping,
        // and with no pairing nothing happens; errors are swallowed.
        super.onAhShareClick(view);
        try {
            String data1 = "ahShareToggleImageView : base " + getQuote().getStock().getCode();
            String target_code = null;
            String hkex_code = AHMapping.getInstance().hkexProductCode(getQuote().getStock().getCode());
            String sha_code = AHMapping.getInstance().shaProductCode(getQuote().getStock().getCode());
            if (hkex_code != null) {
                target_code = hkex_code;
            } else if (sha_code != null) {
                target_code = sha_code;
            }
            if (target_code != null) {
                // Reload the quote with the paired A/H share code
                final String paired_code = target_code;
                AppContext.postOnMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The reload broadcast carries only AYStockCode, so QuoteReceiver pads the
                        // code to 5 digits and derives its exchange itself; the 100 ms delay lets
                        // the base class's toggle finish first.
                        AppContext.getGlobalContext().sendBroadcast(AppContext.createIntent("AYQuoteReload", "AYStockCode", paired_code));
                    }
                }, 100);
            }
        }
        catch (Throwable e) {

        }
    }

    //------------------------------broadcast------------------------------

    private class QuoteReceiver extends BroadcastReceiver {
        public QuoteReceiver() {

        }
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dispatches the two registered actions; any error inside is printed and the broadcast
            // is dropped.
            if(intent == null) {
                return;
            }

            try {
                // Reload: both price callbacks are pointed at this fragment first, even when the
                // broadcast has no product code and returns right after.
                if (intent.getAction().equals("AYQuoteReload")) {
                    final String product_code = (String) intent.getSerializableExtra("AYStockCode");//product_code

                    PriceStreamingManager.getInstance().setCallback( QuoteFragment.this );
                    AlternatePriceCache.getInstance().setCallback( QuoteFragment.this );

                    String data1="AYQuoteReload!!! = "+product_code;

                    if (product_code == null) {
                        return;
                    }

                    String exchange_code = (String) intent.getSerializableExtra("AYExchangeCode");
                    String product_code_padded = null;

                    // Without an exchange extra the code is padded to 5 digits and its exchange
                    // derived; with one, padding follows that exchange's rules.
                    if (exchange_code == null) {
                        product_code_padded = OrderHelper.getInstance().padTo5Digits(product_code);
                        exchange_code = OrderHelper.getInstance().exchangeOf(product_code_padded);
                    }
                    else
                    {
                        product_code_padded = OrderHelper.getInstance().padByExchange(product_code, exchange_code);
                    }

                    String name = (String) intent.getSerializableExtra("AYProductName");

                    // The search field is emptied so the typed text does not linger once the
                    // product changes.
                    getSearchEditText().setText("");

                    // Exchanges that filter prices after search, or unmapped China A codes while
                    // the CCOG price setting is off, get a local quote map posted after 200 ms
                    // plus the disclaimer instead of a subscription; every other product goes
                    // through updateQuote.
                    if ((SessionManager.getInstance().getUserSetting().shouldApplyPriceFilterAfterSearch(exchange_code) == true) || (! SessionManager.getInstance().getUserSetting().CCOGPriceEnabled() && OrderHelper.getInstance().isUnmappedChinaA(exchange_code, product_code_padded))) {
                        HashMap<Integer, String> hash = PriceStreamingManager.createQuoteMap(exchange_code, product_code_padded, name, 0);

                        PriceStreamingManager.getInstance().postQuoteMessageDelayed200(hash, true);
                        OrderHelper.getInstance().showDisclaimer(exchange_code, product_code_padded);
                    } else {
                        QuoteFragment.this.updateQuote(exchange_code, product_code_padded);
                    }
                } else if (intent.getAction().equals("AYQuoteOrderAction")) {
                    // The disabled extra closes the shared order-input panel; an enabled extra is
                    // then required, and its value is passed on to showForProduct.
                    String orderActionEnabled = (String) intent.getSerializableExtra("AYOrderActionEnabled");
                    String orderActionDisabled = (String) intent.getSerializableExtra("AYOrderActionDisabled");

                    if (orderActionDisabled != null) {
                        QuoteOrderInputFragment.dismissSharedInstance();
                    }

                    if (orderActionEnabled == null) {
                        return;
                    }
                    String product_code = (String) intent.getSerializableExtra("AYStockCode");

                    // With no product code the panel opens for the current quote, but only when
                    // the session reports available exchanges and the host package name differs
                    // from the checked one.
                    if (product_code == null) {
                        if (SessionManager.getInstance().getAvailExchange() != (byte)0 && !getActivity().getPackageName().equals("hk.com.lanberel.run.trade")) {
                            QuoteOrderInputFragment.showForQuote(QuoteFragment.this,getOrderInputLayoutId(),getQuote().getExchangeCode(),getQuote(), "12");
                        }
                        return;
                    }

                    String exchange_code = (String) intent.getSerializableExtra("AYExchangeCode");
                    String product_code_padded = null;

                    if (exchange_code == null) {
                        product_code_padded = OrderHelper.getInstance().padTo5Digits(product_code);
                        exchange_code = OrderHelper.getInstance().exchangeOf(product_code_padded);
                    } else {
                        product_code_padded = OrderHelper.getInstance().padByExchange(product_code, exchange_code);
                    }

                    String name = (String) intent.getSerializableExtra("AYProductName");

                    if (name == null) {
                        name = "";
                    }

                    if (getQuote().getCode() != null) {
                        getQuote().getCode().length();
                    }


                    // The panel opens for the named product under the same session and package
                    // conditions, and an AYQty extra then sets its quantity.
                    if (SessionManager.getInstance().getAvailExchange() != (byte)0 && !getActivity().getPackageName().equals("hk.com.lanberel.run.trade")) {
                        QuoteOrderInputFragment.showForProduct(QuoteFragment.this, getOrderInputLayoutId(), exchange_code, product_code_padded, name, orderActionEnabled);

                        String quantity = (String) intent.getSerializableExtra("AYQty");
                        if (quantity != null) {
                            QuoteOrderInputFragment.setQtyIfChangedStatic(quantity);
                        }
                    }
                }

            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    //ProductSearchDialog.ProductSearchCallback
    @Override
    public void onProductSelected(product_lite_response_product pp) {
        // Reacts to a product picked in the search dialog; a null or blank code is ignored and any
        // exception is printed.
        try {
            final String product_code = pp.product_code;
            final String exchange_code = pp.exchange_code;
            final String counter_id = pp.counter_id;

            if (product_code == null) {
                return;
            }

            String val = product_code.trim();

            if (val.length() > 0) {
                // The picked product's exchange is used when present; otherwise it is derived from
                // the trimmed code.
                final String exchange = CommonUtils.isNullOrEmpty(exchange_code) ? OrderHelper.getInstance().exchangeOf(val) : exchange_code;

                final String tag = "goToSearchResult : " + val + " " + exchange_code + " " + SessionManager.getInstance().getUserSetting().shouldApplyPriceFilterAfterSearch(exchange);
                // Filtered exchanges get only a local quote map posted after 200 ms, plus the
                // disclaimer, with no subscription.
                if (SessionManager.getInstance().getUserSetting().shouldApplyPriceFilterAfterSearch(exchange) == true) {
                    PriceStreamingManager.getInstance().setCallback( QuoteFragment.this );
                    AlternatePriceCache.getInstance().setCallback( QuoteFragment.this );

                    HashMap<Integer, String> hash = PriceStreamingManager.createQuoteMap(exchange, val, pp.name, 0);

                    PriceStreamingManager.getInstance().postQuoteMessageDelayed200(hash, true);
                    OrderHelper.getInstance().showDisclaimer(exchange, val);
                } else {
                    PriceStreamingManager.getInstance().setCallback( QuoteFragment.this );
                    AlternatePriceCache.getInstance().setCallback( QuoteFragment.this );

                    // Otherwise a non-blocking placeholder map is posted after 50 ms so the name
                    // shows at once, and the real quote is requested by login or by updateQuote;
                    // onQuotesReceived rebuilds the quote when real data replaces the placeholder.
                    final HashMap<Integer, String> hash = PriceStreamingManager.createNonBlockQuoteMap(exchange, val, pp.name, 0);
                    PriceStreamingManager.getInstance().postQuoteMessageDelayed50(hash, false);

                    if (ExtendedApplication.quoteWithLoginEnabled) {
                        updateQuoteWithLogin( exchange, val, counter_id);
                    } else {
                        updateQuote(exchange, val);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
