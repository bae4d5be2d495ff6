/*
 * Order entry screen in hit-ticks mode that streams live quotes for the selected product and
 * redraws bid, ask and hit-price captions from a shared order model. When the screen is shown, it
 * registers this fragment as the callback of both PriceStreamingManager and AlternatePriceCache,
 * then resubscribes the current product. Each quote is filtered by exchange, merged into the model
 * by updateQuote, and drawn by refreshOrderInput. Button handlers change the model and then call
 * refreshOrderInput, which also attaches or detaches the quote callbacks depending on whether a
 * product is entered. Hiding the screen clears the callbacks and drops every price subscription.
 */
package hk.com.lanberel.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import hk.com.lanberel.CommonUtils;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.api.AlternatePriceCache;
import hk.com.lanberel.api.PriceStreamingCallback;
import hk.com.lanberel.api.PriceStreamingManager;
import hk.com.lanberel.api.ProtocolMessage;
import hk.com.lanberel.api.TradeRequestSender;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.OrderHelper.OrderValidity;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.util.AppSettings;
import hk.com.lanberel.util.UiHelper;
import hk.com.lanberel.xml.model.ListFilter;
import hk.com.lanberel.xml.model.OrderInputOrderModel;
import hk.com.lanberel.xml.model.order_response_order;

import java.util.HashMap;
import java.util.Locale;

public class OrderInputFragment2 extends QuoteOrderInputFragment implements PriceStreamingCallback {

    /**
     * Read only when the product or quantity field has focus: the first such refresh passes false
     * to refreshViews, and every later one passes true.
     */
    private boolean firstLoad = true;
    Button hitTicksPlusButton = null;
    Button hitTicksMinusButton = null;
    Button qtyPlusButton = null;
    Button qtyMinusButton = null;
    TextView hitTicksTextView = null;
    EditText hitTicksEditView = null;
    TextView buyPriceTextView = null;
    TextView sellPriceTextView = null;

    @Override
    public void onQuotesReceived(HashMap<Integer, String> quoteMap) {

        // Despite its name, this holds the quote's exchange code. Quotes with no exchange, or for
        // an exchange other than the model's, are dropped before they can touch the model.
        String exchangeMap = quoteMap.get(PriceStreamingManager.EXCHANGE_KEY);
        // diagnostic text is built but not logged
        new StringBuilder("messageReceviedForResponse : reloadUIFromModel started "+quoteMap.get(PriceStreamingManager.EXCHANGE_KEY)+" "+quoteMap.get(PriceStreamingManager.PRODUCT_CODE_KEY)).toString();
        if (exchangeMap == null) return;
        if (!exchangeMap.equals(getOrderInputModel().exchange_code)) return;

        // In decimal price mode, a quote whose description contains FUTURES or either of the two
        // Chinese labels checked is ignored completely, and that includes the timestamp update
        // further down.
        if (ExtendedApplication.decimalPriceMode && (quoteMap.get(PriceStreamingManager.DESCRIPTION_KEY) != null && (quoteMap.get(PriceStreamingManager.DESCRIPTION_KEY).contains("FUTURES")||quoteMap.get(PriceStreamingManager.DESCRIPTION_KEY).contains("期貨")||quoteMap.get(PriceStreamingManager.DESCRIPTION_KEY).contains("期货")))) {
            return;
        }
        // A redraw happens only when updateQuote reports a change. The footer timestamp below is
        // still set for every quote that passes the filters.
        if (getOrderInputModel().updateQuote(quoteMap)) {
            refreshOrderInput();
        }

        // The host activity must be an ExtendedActivity, because its footer bar shows the quote
        // time.
        ExtendedActivity activity = (ExtendedActivity) getActivity();
        activity.getFooterBarFragment().setLastUpdated(quoteMap.get(PriceStreamingManager.TIMESTAMP_KEY));

    }

    @Override
    public void setExchangeCode(String newExchangeCode) {
        // After the base class records the code, the model is replaced by a fresh one built with
        // this screen's hit-ticks defaults and redrawn. Old subscriptions are then dropped because
        // they belong to the previous product.
        super.setExchangeCode(newExchangeCode);

        OrderInputOrderModel newModel = createModelForExchange(newExchangeCode);
        setOrderInputModel(newModel);
        refreshOrderInput();

        TradeRequestSender.getInstance().unsubscribeAll();
    }

    @Override
    public void notifyAllChildWillAppear() {
        // diagnostic text is built but not logged
        new StringBuilder("OrderInputFragment2_notifyAllChildWillAppear : OrderInputFragment2_p " + isAdded() + " " + isHidden() + " " + isVisible() + " ").toString();
        Exception e = new Exception();
        for (StackTraceElement i : e.getStackTrace()) {
            new StringBuilder("OrderInputFragment2_notifyAllChildWillAppear : OrderInputFragment2 " + i.toString()).toString();
        }
        // Requesting focus before the redraw makes refreshOrderInput take its focused branch.
        // removeFragment then resubscribes the current product before the final redraw.
        PriceStreamingManager.getInstance().setCallback(this);
        AlternatePriceCache.getInstance().setCallback(this);
        productSelectEditText.requestFocus();
        removeFragment();
        refreshOrderInput();
    }

    @Override
    public void notifyAllChildWillHidden() {
        // diagnostic text is built but not logged
        new StringBuilder("OrderInputFragment2_notifyAllChildWillHidden : OrderInputFragment2_p " + isAdded() + " " + isHidden() + " " + isVisible() + " ").toString();

        Exception e = new Exception();
        for (StackTraceElement i : e.getStackTrace()) {
            new StringBuilder("OrderInputFragment2_notifyAllChildWillHidden : OrderInputFragment2_p " + i.toString()).toString();
        }

        // With the callbacks cleared, quotes that arrive while the screen is hidden are never
        // applied to the model.
        PriceStreamingManager.getInstance().setCallback(null);
        AlternatePriceCache.getInstance().setCallback(null);
        TradeRequestSender.getInstance().unsubscribeAll();
    }

    @Override
    public OrderInputOrderModel getDefault() {

        // createModelForExchange applies these same three overrides, so the two must stay in step.
        OrderInputOrderModel model = super.getDefault();
        model.t1_session = "N";
        model.useHitTicksMode = true;
        // The quantity is stored as text, so a default setting of 5 gives "5".
        model.qty = "" + AppSettings.getInstance().getDefaultOrderQuantity();

        return model;
    }

    @Override
    public ListFilter.ListFilterInterface getOrderValidityFilter() {
        // Returns true only for the GTD and GTW validity codes, and false for every other code.
        return new ListFilter.ListFilterInterface() {
            @Override
            public boolean shouldFilter(Object object) {
                OrderValidity orderValidity = (OrderValidity) object;
                return ("GTD".equals(orderValidity.code) || "GTW".equals(orderValidity.code));
            }
        };
    }

    @Override
    public void refreshOrderInput() {
        // The focus state selects the flag passed to refreshViews. Without focus, the flag is
        // always false.
        if (productSelectEditText.isFocused() || qtyEditText.isFocused()) {
            new StringBuilder("reloadUIFromModel productSelectEditText qtyEditText : " + productSelectEditText.isFocused() + " " + qtyEditText.isFocused() + " " + getOrderInputModel().qty).toString();

            if (firstLoad) {
                firstLoad = false;
                super.refreshViews(false);
            } else {
                super.refreshViews(true);
            }
        } else {

            new StringBuilder("reloadUIFromModel productSelectEditText qtyEditText : " + productSelectEditText.isFocused() + " " + qtyEditText.isFocused() + " " + getOrderInputModel().qty).toString();

            super.refreshViews(false);
        }

        OrderInputOrderModel model = getOrderInputModel();

        // matches("") is true only for empty text. With no product entered, the name is cleared
        // and the callbacks are detached, so incoming quotes are ignored until a product is typed.
        if (productSelectEditText.getText().toString().matches("")) {
            productNameTextView.setText("");
            PriceStreamingManager.getInstance().setCallback(null);
            AlternatePriceCache.getInstance().setCallback(null);
        } else {
            PriceStreamingManager.getInstance().setCallback(this);
            AlternatePriceCache.getInstance().setCallback(this);
        }

        // A missing tick size or a tick size of "0" disables both tick steppers and shows 0. The
        // edit view may be absent from the layout, so it is null-checked.
        if (model.tick_size != null && !model.tick_size.equals("0")) {
            UiHelper.getInstance().setViewEnabled(hitTicksPlusButton, true);
            UiHelper.getInstance().setViewEnabled(hitTicksMinusButton, true);
            hitTicksTextView.setText(model.hitTicks);
            if (hitTicksEditView != null) {
                hitTicksEditView.setText(model.hitTicks);

            }
        } else {
            UiHelper.getInstance().setViewEnabled(hitTicksPlusButton, false);
            UiHelper.getInstance().setViewEnabled(hitTicksMinusButton, false);
            hitTicksTextView.setText("0");
            if (hitTicksEditView != null) {
                hitTicksEditView.setText("0");

            }
        }



        // Labels read "price(volume)", so a bid volume of 20 ends in "(20)". Both volume strings
        // must be non-null, because equals is called on them below.
        String buyPriceText = String.format(Locale.ENGLISH, "%s(%s)", CommonUtils.formatStringEight(model.bestBidPriceString), model.bestBidVolumeString);
        String sellPriceText = String.format(Locale.ENGLISH, "%s(%s)", CommonUtils.formatStringEight(model.bestAskPriceString), model.bestAskVolumeString);

        // An empty volume blanks the whole label, hiding the formatted price as well.
        if(model.bestBidVolumeString.equals("")){
            buyPriceText = model.bestBidVolumeString;
        }
        if(model.bestAskVolumeString.equals("")){
            sellPriceText = model.bestAskVolumeString;
        }
        buyPriceTextView.setText(buyPriceText);
        sellPriceTextView.setText(sellPriceText);

        // These default captions remain on a button whose hit price is null or empty, and that
        // button is disabled.
        String buyString = getString(R.string.orderinput_buybtn_caption);
        String sellString = getString(R.string.orderinput_sellbtn_caption);

        String hitBuyString = model.getPrettyFormatHitBuy();
        String hitSellString = model.getPrettyFormatHitSell();

        if (hitBuyString == null || hitBuyString.equals("")) {
            UiHelper.getInstance().setViewEnabled(buyButton, false);
        } else {
            // Once a hit price exists, the caption becomes the hit label followed by that price,
            // and the button is enabled.
            buyString = String.format(Locale.ENGLISH, "%s %s", getString(R.string.quickquoteprice_hitbuy), hitBuyString);
            UiHelper.getInstance().setViewEnabled(buyButton, true);
        }

        if (hitSellString == null || hitSellString.equals("")) {
            UiHelper.getInstance().setViewEnabled(sellButton, false);
        } else {
            sellString = String.format(Locale.ENGLISH, "%s %s", getString(R.string.quickquoteprice_hitsell), hitSellString);
            UiHelper.getInstance().setViewEnabled(sellButton, true);
        }

        // In decimal price mode, both buttons are set fully opaque after setViewEnabled, whatever
        // that call did to their alpha.
        if (ExtendedApplication.decimalPriceMode) {
            this.buyButton.setAlpha(1);
            this.sellButton.setAlpha(1);

        }

        buyButton.setText(buyString);
        sellButton.setText(sellString);
        // Reads the inherited orderInputModel field rather than the local model. The quantity
        // buttons write both, which keeps them in step.
        qtyEditText.setText(orderInputModel.qty);

    }

    /**
     * Only resubscribes quotes for the current product, and only when both the exchange and the
     * product code are non-empty. With a null model it does nothing.
     */
    public void removeFragment() {
        order_response_order model = getOrderInputModel();
        if (model == null) return;

        String exchangeCode = model.exchange_code;
        String productCode = model.product_code;

        if (exchangeCode != null && !exchangeCode.equals("") && productCode != null && !productCode.equals("")) {
            broadcastQuoteReload(exchangeCode, productCode);
        }

    }

    @Override
    public int getOrderInputMainResourceID() {
        return R.layout.view_orderinput_main_2;
    }

    @Override
    public int getOrderInputConditionOrder() {
        return R.layout.view_orderinput_condition_2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppSettings Settings = AppSettings.getInstance();
        // The condition trade setting is stored before super.onCreateView inflates the layouts.
        Settings.setConditionTradeSetting(20);

        View view = super.onCreateView(inflater, container, savedInstanceState);

        ImageButton toggleChartButton = (ImageButton) view.findViewById(R.id.toggleChartButton);
        toggleChartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any failure while opening the chart is swallowed, so the tap simply does
                // nothing.
                try {
                    order_response_order model = getOrderInputModel();
                    UiHelper.getInstance().openChartForProduct(model.exchange_code, model.product_code);
                } catch (Throwable ex) {
                }
            }
        });

        // The tick steppers, the tick text view and the price views are used later without null
        // checks. The quantity steppers and the tick edit view are guarded.
        hitTicksPlusButton = (Button) view.findViewById(R.id.hitTicksPlusButton);
        hitTicksMinusButton = (Button) view.findViewById(R.id.hitTicksMinusButton);
        qtyPlusButton = (Button) view.findViewById(R.id.qtyPlusButton);
        qtyMinusButton = (Button) view.findViewById(R.id.qtyMinusButton);
        hitTicksTextView = (TextView) view.findViewById(R.id.hitTicksTextView);
        hitTicksEditView = (EditText) view.findViewById(R.id.hitTicksEditView);
        buyPriceTextView = (TextView) view.findViewById(R.id.orderinputBuyPriceTextView);
        sellPriceTextView = (TextView) view.findViewById(R.id.orderinputSellPriceTextView);

        hitTicksPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // upTick and downTick change model.hitTicks, and the redraw shows the new
                    // value. Exceptions are swallowed.
                    getOrderInputModel().upTick();
                    refreshOrderInput();
                } catch (Throwable ex) {
                }
            }
        });
        hitTicksMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    getOrderInputModel().downTick();
                    refreshOrderInput();
                } catch (Throwable ex) {
                }
            }
        });

        if (qtyPlusButton != null) {
            qtyPlusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Commas are stripped and 1 is added, so "1,000" becomes "1001.0". Empty or
                    // non-numeric text throws NumberFormatException, which is not caught here.
                    Double ordQty = Double.parseDouble(qtyEditText.getText().toString().replace(",", "")) + 1;
                    orderInputModel.qty = ordQty.toString();

                    // The same string goes to both model references so the next redraw shows it.
                    order_response_order m = getOrderInputModel();
                    m.qty = orderInputModel.qty;

                    refreshOrderInput();
                }
            });
        }

        if (qtyMinusButton != null) {
            qtyMinusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same parsing as the plus button, so "5" becomes "4.0".
                    Double ordQty = Double.parseDouble(qtyEditText.getText().toString().replace(",", "")) - 1;
                    orderInputModel.qty = ordQty.toString();

                    order_response_order m = getOrderInputModel();
                    m.qty = orderInputModel.qty;
                    refreshOrderInput();
                }
            });
        }

        if (hitTicksEditView != null) {
            hitTicksEditView.addTextChangedListener(new TextWatcher() {
                // setText inside afterTextChanged fires this watcher again. The flag makes that
                // nested call return at once instead of recursing without end.
                boolean updating = false;

                @Override
                public void afterTextChanged(Editable s) {
                    if (updating == false) {
                        updating = true;
                        hitTicksEditView.setText("222");
                        // Puts the cursor after the replaced text.
                        hitTicksEditView.setSelection(hitTicksEditView.getText().length());
                        updating = false;
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        new StringBuilder("OrderInputFragment2_notifyAllChild : OrderInputFragment2_p_onPause " + isAdded() + " " + isHidden() + " " + isVisible() + " ").toString();

    }

    @Override
    public void onResume() {
        super.onResume();
        new StringBuilder("OrderInputFragment2_notifyAllChild : OrderInputFragment2_p_onResume " + isAdded() + " " + isHidden() + " " + isVisible() + " ").toString();

    }

    @Override
    public void broadcastQuoteReload(String exchangeCode, String productCode) {
        // Attaches this fragment to both quote sources, then unsubscribes everything before
        // queuing one registration, so only the requested product streams afterwards.
        String origin = "reloadProduct " + exchangeCode + " " + productCode;
        PriceStreamingManager.getInstance().setCallback(this);
        AlternatePriceCache.getInstance().setCallback(this);

        TradeRequestSender.getInstance().unsubscribeAll();
        TradeRequestSender.getInstance().queuePriceRegister(exchangeCode, productCode, false);
    }

    @Override
    public OrderInputOrderModel createModelForExchange(String exchangeCode) {
        // Applies the same overrides as getDefault: no T+1 session, hit-ticks mode, and the
        // default quantity from settings.
        OrderInputOrderModel model = super.createModelForExchange(exchangeCode);
        model.t1_session = "N";
        model.useHitTicksMode = true;
        model.qty = "" + AppSettings.getInstance().getDefaultOrderQuantity();

        return model;
    }

    /**
     * Request status messages are ignored by this screen.
     */
    @Override
    public void onRequestStatus(ProtocolMessage protocolMessageObj, int code, int errorCode) {

    }
}
