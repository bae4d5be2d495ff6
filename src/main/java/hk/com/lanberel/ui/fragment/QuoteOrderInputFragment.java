/*
 * Drives an order-entry panel for buying or selling one product. A single shared fragment instance
 * holds an OrderInputOrderModel, and static entry points (showForProduct, showForQuote,
 * updateFromQuote and the *Static setters) let other screens write into that model and then
 * redraw. refreshViews copies the model into the widgets. syncInputFields and the focus and editor
 * handlers copy typed price, quantity and trigger text back into the model, and onClick always
 * syncs first, so every action works from the latest input. A second condition panel is inflated
 * beside the main one and swapped in by toggleConditionView; it edits the condition code and
 * trigger and stop prices, with a backup and restore around each edit. Buy and sell checks end in
 * an OrderConfirmationDialogFragment, and onResponse2 resets the quantity or the whole order once
 * a reply carrying an order number arrives.
 */
package hk.com.lanberel.ui.fragment;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.androidtreeviewdemo.treeview.TreeItemClickListener;

import hk.lanberel.ketradepro.StringUtils;
import hk.lanberel.ketradepro.marketinfo.config.MarketInfoConfig;
import hk.lanberel.ketradepro.util.AppContext;
import hk.lanberel.ketradepro.util.TextFormat;
import hk.lanberel.ketradepro.marketinfo.fragments.ProductSearchDialog;
import hk.lanberel.ketradepro.marketinfo.models.Quote;
import hk.com.lanberel.CommonUtils;
import hk.com.lanberel.DecimalDigitsInputFilter;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.OrderHelper;
import hk.com.lanberel.OrderHelper.OrderHistoryType;
import hk.com.lanberel.OrderHelper.OrderValidity;
import hk.com.lanberel.api.AlternatePriceCache;
import hk.com.lanberel.api.XmlRequestPacket;
import hk.com.lanberel.api.ConnectionListener;
import hk.com.lanberel.api.PriceStreamingCallback;
import hk.com.lanberel.api.PriceStreamingManager;
import hk.com.lanberel.api.ProtocolMessage;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.activity.SecWebViewActivity;
import hk.com.lanberel.ui.fragment.dialog.OrderConfirmationDialogFragment;
import hk.com.lanberel.util.AppSettings;
import hk.com.lanberel.util.RecentSearchManager;
import hk.com.lanberel.util.UiHelper;
import hk.com.lanberel.xml.model.AYQuote;
import hk.com.lanberel.xml.model.ListFilter;
import hk.com.lanberel.xml.model.OrderInputOrderModel;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.exchange_master_response_exchange_order_type;
import hk.com.lanberel.xml.model.order_response_order;
import hk.com.lanberel.xml.model.product_lite_response_product;
import hk.com.lanberel.xml.model.quote_enq_response_trade_info;
import hk.com.lanberel.xml.model.response;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Acts as its own listener for clicks, focus, editor actions, check boxes, connection responses,
 * price streaming and product search, so each handler below works out which view or event it was
 * given before acting.
 */
public class QuoteOrderInputFragment extends ExtendedFragment implements View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener, ConnectionListener, PriceStreamingCallback, CompoundButton.OnCheckedChangeListener, ProductSearchDialog.ProductSearchCallback, TreeItemClickListener.TreeItemCallback {

    /**
     * Order being edited; every widget shows or feeds one of its fields. It stays null until
     * showFor*, onActivityCreated or notifyAllChildWillAppear assigns one, and most methods below
     * assume it has been set.
     */
    protected OrderInputOrderModel orderInputModel = null;
    /**
     * Main input panel. It is inflated once and kept across onCreateView calls, together with
     * conditionView, so its widgets and listeners survive view recreation.
     */
    View mainView = null;

    public Button buyButton;
    public Button sellButton;

    ImageButton closeButton;
    ImageButton orderTypeHelpButton;
    ImageButton minusQtyButton;
    ImageButton plusQtyButton;
    ImageButton minusPriceButton;
    ImageButton plusPriceButton;
    Button exchangeSelectButton;
    Button currencySelectButton;
    Button orderValiditySelectButton;
    Button orderTypeSelectButton;
    Button orderExpiryDateSelectButton;
    Button conditionPanelButton;
    TextView productNameTextView;
    public EditText productSelectEditText;

    LinearLayout rootLayout = null;
    LinearLayout oddLotLayout = null;
    /**
     * These four check boxes may be missing from the layout, and every use below checks them for
     * null first.
     */
    CheckBox t1EnableCheckBox;
    CheckBox slTriggerEnableCheckBox;
    CheckBox keepSettingEnableCheckBox;
    CheckBox invalidEnableCheckBox;
    EditText slTriggerPriceEditText;
    EditText priceEditText;
    EditText qtyEditText;

    // condition panel
    Button cancelConditionButton;
    Button okConditionButton;
    Button conditionSelectButton;
    EditText triggerPriceEditText;
    EditText stopLimitPriceEditText;
    ImageButton conditionHelpButton;
    ImageButton triggerPriceHelpButton;
    ImageButton stopLimitHelpButton;
    /**
     * Condition panel, inflated beside mainView and shown in its place by toggleConditionView.
     */
    View conditionView = null;
    TextView triggerPriceCaptionTextView;
    TextView stopLimitCaptionTextView;
    ImageView conditionEnabledMarker;
    /**
     * Quick-input fragment, set when the product field is clicked in quick-search mode and cleared
     * by onQuoteSelected; GoBackReceiver and onQuoteSelected act only while it is set.
     */
    QuickOrderInputFragment priceFragment;
    // total amount view
    TextView totalAmountTextView = null;

    /**
     * Search dialog used in auto-complete mode; showTargetDialog replaces it on every open.
     */
    ProductSearchDialog targetDialog;

    /**
     * Fragment that all the static methods read and write. showFor* replaces it when it is null or
     * not visible, and removeFragment clears it. Static callers check for null, or swallow the
     * failure, while it is unset.
     */
    private static QuoteOrderInputFragment instance = null;
    /**
     * Trade info last stored by applyTradeInfo. It supplies the currency list and, in
     * currency-select mode, the upper and lower price limits that buy and sell check.
     */
    private quote_enq_response_trade_info quoteTradeInfo = null;

    public static QuoteOrderInputFragment getSharedInstance() {
        return instance;
    }

    /**
     * Writes counterId into the shared model. Nothing happens without an instance, and any
     * failure, such as a null model, is swallowed.
     */
    public static void setCounterId(String counterId) {
        try {
            if (instance != null) {
                order_response_order m = instance.getOrderInputModel();
                m.counter_id = counterId;
                if (!m.counter_id.equals(counterId)) {
                    m.counter_id = counterId;
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Broadcasts a bare AYQuoteReload intent with no stock or exchange extras, unlike
     * broadcastQuoteReload.
     */
    public void reloadQuote() {
        AppContext.getGlobalContext().sendBroadcast(new Intent("AYQuoteReload"));
    }

    /**
     * Builds a standalone model with fixed sample values. resetExchange runs before the product
     * code, name and lot size are set, so those values are applied after anything it changes.
     */
    public static OrderInputOrderModel getTesting() {
        OrderInputOrderModel m = new OrderInputOrderModel();

        m.enabled_order_action = "12";
        m.exchange_code = "HKEX";
        m.resetExchange();
        m.product_code = "00005";
        m.product_name = "hsbc name";
        m.lot_size = 400;

        return m;
    }

    /**
     * Asks listeners to reload a quote, passing the product code and the model's exchange code as
     * extras; the exchangeCode argument is not what gets sent.
     */
    public void broadcastQuoteReload(String exchangeCode, String productCode) {
        AppContext.getGlobalContext().sendBroadcast(
                AppContext.createIntentWithStringExtra("AYQuoteReload", "AYStockCode", productCode, "AYExchangeCode", getOrderInputModel().exchange_code));
    }

    /**
     * Stores a non-blank trimmed code in the model and asks for a quote reload for the model's
     * exchange, not for exchangeCode. No views are redrawn here.
     */
    public void applyProductSelection(String stockCode, String exchangeCode) {
        String debugProductCode = "product_code" + stockCode;
        String debugExchangeCode = "exchange_code" + exchangeCode;
        setProductCode(stockCode);

        broadcastQuoteReload(getOrderInputModel().exchange_code, stockCode);
    }

    /**
     * Merges a quote into the shared model and redraws only when postProcess is false and
     * something changed; callers that pass true show the fragment afterwards. With
     * exchangeOverrided set and a non-null ex, only the enabled order action comes from the call.
     * Otherwise the quote's code, name, nominal price and lot size replace the model's, unless the
     * user is editing the product, price or quantity field. The quote must be non-null on that
     * second path.
     */
    public static void updateFromQuote(String ex, Quote quote, String enabledOrderAction, boolean postProcess, boolean exchangeOverrided) {
        String exchange = ex;
        String debugText = "AYQuoteOrderAction BS : update " + ex + " " + enabledOrderAction + " " + postProcess + " " + exchangeOverrided;

        boolean modelChanged = false;
        // Action-only path: product, price and quantity are never touched here.
        if (exchangeOverrided && ex != null) {
            if (instance != null) {
                OrderInputOrderModel o = instance.getOrderInputModel();
                if (enabledOrderAction != null && !enabledOrderAction.equals(o.enabled_order_action)) {
                    o.enabled_order_action = enabledOrderAction;
                    modelChanged = true;
                }

                // A focused product or quantity field ends the update after an optional redraw, so
                // the exchange comparison below does not run.
                if (instance.productSelectEditText.isFocused()) {
                    if (postProcess == false && modelChanged) {
                        instance.refreshOrderInput();
                    }

                    String debugFocused = "AYQuoteOrderAction BS 1 : update " + ex + " " + enabledOrderAction + " " + postProcess + " " + exchangeOverrided;
                    return;
                } else if (instance.qtyEditText.isFocused()) {
                    if (postProcess == false && modelChanged) {
                        instance.refreshOrderInput();
                    }
                    String debugFocused = "AYQuoteOrderAction BS 2 : update " + ex + " " + enabledOrderAction + " " + postProcess + " " + exchangeOverrided;
                    return;
                }

                // With neither field focused, the redraw happens only when ex differs from the
                // model's exchange. A matching exchange keeps the new action in the model without
                // redrawing.
                if (ex.equals(o.exchange_code) == false) {
                    if (postProcess == false && modelChanged) {
                        String debugChanged = "AYQuoteOrderAction BS 3 : update " + ex + " " + enabledOrderAction + " " + postProcess + " " + exchangeOverrided;
                        instance.refreshOrderInput();
                    }
                }
            }
            return;
        }

        if (instance != null) {
            OrderInputOrderModel o = instance.getOrderInputModel();
            if (o != null) {

                String debugEditing = "AYQuoteOrderAction BS : update isUserEditingOrder " + instance.isUserEditingOrder();

                // Typing in the product, price or quantity field takes precedence over streamed
                // quotes: the whole update is dropped and nothing is merged.
                if (instance.isUserEditingOrder()) {
                    return;
                }

                String stockCode = quote.getCode();
                if (stockCode != null) {
                    stockCode = stockCode.trim();
                }

                String p_exchange_code = exchange;
                String p_product_code;
                String p_product_name;

                // length() >= 0 holds for any string, so only null decides this branch. A code is
                // padded for ex, and with no ex the exchange is inferred from the padded code. A
                // null code with no ex falls back to a fixed exchange code and empty product
                // fields.
                if (stockCode != null && stockCode.length() >= 0) {
                    p_product_code = OrderHelper.getInstance().padByExchange(stockCode, ex);
                    if (ex == null) {
                        p_exchange_code = OrderHelper.getInstance().exchangeOf(p_product_code);
                    }
                    p_product_name = quote.getName();
                } else {
                    if (ex == null) {
                        p_exchange_code = "HKEX";
                    }

                    p_product_code = "";
                    p_product_name = "";
                }

                // Quote price formatted to eight decimals; it replaces the model price only as
                // decided below.
                String p_price = CommonUtils.formatEightDecimals(quote.nominal);
                int p_lot_size = quote.lot;

                // A different product or exchange takes the quote price and clears the quantity.
                // For the same product the typed price is kept unless it parses below 1e-9 or
                // fails to parse: "0" or "" is replaced and "12.5" is kept. A null price also
                // counts as a parse failure, because parseDouble throws on null.
                if (!p_exchange_code.equals(o.exchange_code) || !p_product_code.equals(o.product_code)) {
                    o.price = p_price;
                    o.qty = "";
                    modelChanged = true;
                } else {
                    try {
                        String debugBefore = "modelprice : 1 |" + o.price + "|" + p_price + "|" + quote.nominal;
                        if (Double.parseDouble(o.price) < 0.000000001) {
                            o.price = p_price;
                            modelChanged = true;
                        }
                        String debugAfter = "modelprice : 2 |" + o.price + "|";
                    } catch (Throwable e) {
                        o.price = p_price;
                        String debugFailed = "modelprice : 3 |" + o.price + "|" + p_price + "|" + quote.nominal;
                        modelChanged = true;
                    }
                }

                if (!p_product_code.equals(o.product_code)) {
                    o.product_code = p_product_code;
                    modelChanged = true;
                }

                // This comparison runs after product_code was assigned above. The price and
                // product code are saved around resetOrder and written back. Name, lot size and
                // action are set after it, so they keep the quote's values, and the quantity stays
                // as cleared above.
                if (!p_exchange_code.equals(o.exchange_code)) {
                    o.exchange_code = p_exchange_code;
                    String cachePrice = o.price;
                    o.resetOrder();
                    o.price = cachePrice;
                    o.product_code = p_product_code;
                    modelChanged = true;
                }

                if (!p_product_name.equals(o.product_name)) {
                    o.product_name = p_product_name;
                    modelChanged = true;
                }
                // Lot size is copied as it is, including 0, which makes refreshViews disable the
                // quantity step buttons.
                if (o.lot_size != p_lot_size) {
                    o.lot_size = p_lot_size;
                    modelChanged = true;
                }

                String debugAction = "AYQuoteOrderAction BS :  " + enabledOrderAction + " " + o.enabled_order_action;

                if (enabledOrderAction != null && !enabledOrderAction.equals(o.enabled_order_action)) {
                    o.enabled_order_action = enabledOrderAction;
                    modelChanged = true;
                }

                // One redraw covers all the changes above; it is skipped when postProcess is true.
                if (postProcess == false && modelChanged) {
                    instance.refreshOrderInput();
                }
            }
        }
    }

    /**
     * Fills the model price and the price field only when the model price is null or blank. The
     * return value is false on every path, even after a write, and failures are swallowed.
     */
    public static boolean setPriceIfEmptyStatic(String price) {
        try {
            String debugText = "productSelectEditText : start : updatePriceIfEmptyStatic " + price;
            if (price != null && instance != null) {
                order_response_order m = instance.getOrderInputModel();
                if (m != null) {
                    if (m.price == null || m.price.trim().equals("")) {
                        m.price = price;
                        instance.priceEditText.setText(price);
                    }
                }
            }
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Copies qty into the model and the field whenever it differs. Returns false on every path.
     * Setting the field text can trigger the quantity TextWatcher installed in onCreateView, which
     * reformats it.
     */
    public static boolean setQtyIfChangedStatic(String qty) {
        try {
            if (qty != null && instance != null) {
                order_response_order m = instance.getOrderInputModel();
                if (m != null) {
                    if (m.qty == null || !m.qty.equals(qty)) {
                        m.qty = qty;
                        instance.qtyEditText.setText(qty);
                    }
                }
            }
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Sets the model price, then redraws with refreshViews(false), which rewrites the price,
     * product and quantity fields from the model. Text typed but not yet synced is therefore
     * replaced, and any failure is swallowed.
     */
    public static void updatePriceStatic(String price) {
        try {
            String debugText = "productSelectEditText : start : updatePrice " + price;
            if (instance != null) {
                order_response_order m = instance.getOrderInputModel();
                if (m != null) {
                    if (m.price == null || m.price.equals(price) == false) {
                        m.price = price;
                    }
                }
                instance.refreshViews(false);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * These three setters write straight into the model without redrawing, and they throw if no
     * model has been assigned yet.
     */
    public void setContractSizeFromQuotePrice(String contractSize) {
        orderInputModel.contract_size = contractSize;
    }

    /**
     * A value of "Y" checks t1EnableCheckBox on the next redraw.
     */
    public void setT1EnableCheckBoxFromQuotePrice(String tlSession) {
        orderInputModel.t1_session = tlSession;
    }

    /**
     * A value of "HOLD" checks invalidEnableCheckBox on the next redraw.
     */
    public void setInvalidEnableCheckBoxFromQuotePrice(String holdReleaseCondition) {
        orderInputModel.hold_release_condition = holdReleaseCondition;
    }

    /**
     * Opens the shared fragment on a product, or retargets it when it is already visible. A
     * visible instance gets a fresh default model, so earlier price, quantity and condition
     * settings are dropped, and it is then redrawn in place. Otherwise a new fragment gets the
     * default model and is placed in containerId through showImpl.
     */
    public static void showForProduct(Fragment presentingFragment, int containerId, String exchangeCode, String product_code, String productName, String orderAction) {
        boolean justAddFragment = true;

        // isVisible is false for a fragment that exists but is not on screen, and that case also
        // gets a new fragment.
        if (instance == null || !instance.isVisible()) {
            instance = new QuoteOrderInputFragment();
        } else {
            justAddFragment = false;
        }

        OrderInputOrderModel o = instance.getOrderInputModel();
        if (o == null || !justAddFragment) {
            o = instance.getDefault();
        }
        instance.setOrderInputModel(o);

        o.exchange_code = exchangeCode;
        o.product_code = product_code;
        if (!justAddFragment) {
            String debugOldAction = "AYQuoteOrderAction enabled_order_action : " + o.enabled_order_action;
            String debugNewAction = "AYQuoteOrderAction enabled_order_action : " + orderAction;
        }
        o.enabled_order_action = orderAction;
        o.product_name = productName;

        if (justAddFragment) {
            instance.showImpl(presentingFragment, containerId);
        } else {
            instance.refreshOrderInput();
        }
    }

    /**
     * Like showForProduct, but fills the model from a quote through updateFromQuote. A visible
     * instance keeps its model and takes only the enabled action. A new instance takes the whole
     * quote and skips the redraw, because its views do not exist yet.
     */
    public static void showForQuote(Fragment presentingFragment, int containerId, String exchangeCode, Quote quote, String orderAction) {
        boolean justAddFragment = true;

        if (instance == null || !instance.isVisible()) {
            instance = new QuoteOrderInputFragment();
        } else {
            justAddFragment = false;
        }

        OrderInputOrderModel o = instance.getOrderInputModel();
        if (o == null) {
            o = instance.getDefault();
        }
        instance.setOrderInputModel(o);

        // Both flags come from justAddFragment: a new fragment gets postProcess true and
        // exchangeOverrided false, and a visible one gets the reverse. A visible fragment with a
        // quote redraws inside updateFromQuote when needed, so the redraw below is only for a null
        // quote.
        if (quote != null) {
            updateFromQuote(exchangeCode, quote, orderAction, justAddFragment, !justAddFragment);
        } else {
            o.enabled_order_action = orderAction;
        }

        if (justAddFragment) {
            instance.showImpl(presentingFragment, containerId);
        } else if (quote == null) {
            instance.refreshOrderInput();
        }
    }

    public static void dismissSharedInstance() {
        if (instance != null) {
            instance.removeFragment();
        }
    }

    /**
     * Removes this fragment with a close transition and clears the shared reference, so the next
     * showFor* call builds a new instance. It needs an attached fragment manager.
     */
    private void removeFragment() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.remove(this);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        fragmentTransaction.commit();
        instance = null;

    }

    /**
     * Replaces whatever is in containerId with this fragment. If the presenting fragment has no
     * fragment manager, nothing is shown and no error is raised.
     */
    private void showImpl(Fragment presentingFragment, int containerId) {
        String debugFragment = "QuoteOrderInput onClick showImpl start " + presentingFragment;
        String debugManager = "QuoteOrderInput onClick showImpl start " + presentingFragment.getFragmentManager();
        if (presentingFragment.getFragmentManager() != null) {
            FragmentTransaction fragmentTransaction = presentingFragment.getFragmentManager().beginTransaction();
            fragmentTransaction.replace(containerId, this);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.commit();
        }
    }

    /**
     * Full redraw that rewrites the input fields from the model, then sets the exchange label.
     */
    public void refreshOrderInput() {
        refreshViews(false);

        exchangeSelectButton.setText(orderInputModel.exchange_code);
    }

    public OrderInputOrderModel getOrderInputModel() {
        return orderInputModel;
    }

    /**
     * Fresh model for one exchange with enabled action "12"; resetExchange is called after the
     * exchange code is set.
     */
    public OrderInputOrderModel createModelForExchange(String exchangeCode) {
        OrderInputOrderModel o = new OrderInputOrderModel();

        o.exchange_code = exchangeCode;
        o.enabled_order_action = "12";
        o.resetExchange();

        return o;
    }

    /**
     * Same as createModelForExchange, using the first exchange in the session's exchange master.
     * An empty exchange list makes get(0) throw.
     */
    public OrderInputOrderModel getDefault() {
        OrderInputOrderModel o = new OrderInputOrderModel();

        o.exchange_code = SessionManager.getInstance().getExchangeMaster().getExchange().get(0).toString();
        o.enabled_order_action = "12";
        o.resetExchange();

        return o;
    }

    public void setOrderInputModel(OrderInputOrderModel orderInputModel) {
        this.orderInputModel = orderInputModel;
    }

    /**
     * Model-only form of setPriceIfEmptyStatic. It returns true only when it wrote the price and
     * never touches the price field.
     */
    public boolean setPriceIfEmpty(String price) {
        try {
            String debugText = "productSelectEditText : start : updatePriceIfEmpty " + price;
            if (orderInputModel.price == null || orderInputModel.price.trim().equals("")) {
                orderInputModel.price = price;
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Parses text as an int and returns true only when it differs from the model's lot size.
     * Example: "400" against 100 gives true and a new lot size; "400" against 400 gives false.
     * Non-numeric text prints a stack trace and returns false.
     */
    public boolean setLotSizeFromText(String text) {
        try {
            int lotSize = Integer.parseInt(text);
            if (orderInputModel.lot_size != lotSize) {
                orderInputModel.lot_size = lotSize;
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Changing the exchange resets the order through resetOrder before redrawing; the exchange
     * dialog calls this only for a different code.
     */
    public void setExchangeCode(String exchangeCode) {
        OrderInputOrderModel o = getOrderInputModel();
        o.exchange_code = exchangeCode;
        o.resetOrder();

        refreshOrderInput();
    }

    /**
     * Blank input is ignored, so clearing the field leaves the previous code in the model.
     * productCode must be non-null, because trim runs before any check.
     */
    private void setProductCode(String productCode) {
        productCode = productCode.trim();
        if (productCode.length() > 0 && getOrderInputModel() != null) {
            getOrderInputModel().product_code = productCode;
        }
    }

    /**
     * Search dialog for the current exchange, with this fragment set as its callback after it is
     * shown.
     */
    void showTargetDialog() {
        targetDialog = ProductSearchDialog.newInstance(orderInputModel.exchange_code);
        targetDialog.show(getFragmentManager(), "target");
        targetDialog.setCallback(this);
    }

    /**
     * Layout ids for the two panels, read by onCreateView; a subclass can override them to use
     * other layouts.
     */
    public int getOrderInputMainResourceID() {
        return R.layout.view_orderinput_main;
    }

    public int getOrderInputConditionOrder() {
        return R.layout.view_orderinput_condition_2;
    }

    /**
     * Order types are not filtered by default; the default ListFilter is returned.
     */
    public ListFilter.ListFilterInterface getExchangeOrderTypeFilter() {
        return ListFilter.getDefault();
    }

    public OrderValidity[] getDefaultOrderValidity() {
        return OrderValidity.getDefault();
    }

    /**
     * Asks user settings for the order-validity filter of the model's exchange. Any failure,
     * including a missing setting or model, falls back to ListFilter.getDefault().
     */
    public ListFilter.ListFilterInterface getOrderValidityFilter() {
        try {
            return SessionManager.getInstance().getUserSetting().getSeOrderValidityFilter(getOrderInputModel().exchange_code);
        } catch (Throwable e) {
        }
        return ListFilter.getDefault();

    }

    /**
     * Used instead of getOrderValidityFilter when useCssfOrderValidityFilter is set; it queries
     * user settings in the same way, with the same fallback.
     */
    public ListFilter.ListFilterInterface getOrderValidityFilterCSSF() {
        try {
            return SessionManager.getInstance().getUserSetting().getSeOrderValidityFilter(getOrderInputModel().exchange_code);
        } catch (Throwable e) {
        }
        return ListFilter.getDefault();

    }

    /**
     * Condition types allowed by user settings, or the default filter if reading them fails.
     */
    public ListFilter.ListFilterInterface getConditionOrderTypeFilter() {
        try {
            return SessionManager.getInstance().getUserSetting().getConditionOrderTypesFilter();
        } catch (Throwable e) {
        }
        return ListFilter.getDefault();

    }

    /**
     * Driven by keepSettingEnableCheckBox. When true, a placed order outside securities mode keeps
     * the typed quantity.
     */
    private boolean keepSettingEnabled;
    /**
     * Set after a placed order when clearPriceAfterOrderPlaced is on. refreshViews then blanks the
     * price field unless keepPriceAfterOrderPlaced is set, and notifyAllChildWillAppear clears the
     * flag.
     */
    private boolean orderPlacedFlag;

    public QuoteOrderInputFragment() {
        super();
        keepSettingEnabled = false;

        orderPlacedFlag = false;
    }

    /**
     * Closes the quick-input fragment on a goBackToQuickOrderInput broadcast, but only while
     * priceFragment is set. The session callback is pointed back at this fragment first.
     */
    private class GoBackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // A null action throws on equals and lands in the catch, like any other failure.
            try {
                if (intent.getAction().equals("goBackToQuickOrderInput")) {
                    if (priceFragment != null) {
                        SessionManager.getInstance().setCallback(QuoteOrderInputFragment.this);

                        // Removes the fragment and pops the back stack, matching the
                        // addToBackStack used when it was opened.
                        getFragmentManager().beginTransaction().remove(priceFragment).commit();
                        getFragmentManager().popBackStack();
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Registered in onCreateView and unregistered in onDestroyView, once per view creation.
     */
    private BroadcastReceiver goBackReceiver = new GoBackReceiver();


    /**
     * Builds the view tree only once. rootLayout, mainView and conditionView are kept in fields,
     * so a later call skips inflation and listener setup and returns the same root. The package
     * and mode checks and the receiver registration after the build block run on every call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Makes this fragment the session callback, so session responses reach its
        // ConnectionListener methods.
        SessionManager.getInstance().setCallback(this);

        LinearLayout.LayoutParams lp;

        if (rootLayout == null) {
            // Without a container, the application context is used to build the root layout.
            if (container != null) {
                rootLayout = new LinearLayout(container.getContext());
            } else {
                rootLayout = new LinearLayout(ExtendedApplication.getAppContext());
            }

            // Fully transparent background, because the alpha byte is 0.
            rootLayout.setBackgroundColor(0x00000000);
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rootLayout.setLayoutParams(lp);

            if (mainView == null) {

                mainView = inflater.inflate(getOrderInputMainResourceID(), container, false);

                conditionEnabledMarker = (ImageView) mainView.findViewById(R.id.conditionEnabledMarker);

                closeButton = (ImageButton) mainView.findViewById(R.id.closeOrderInputButton);
                minusQtyButton = (ImageButton) mainView.findViewById(R.id.minusQtyButton);
                plusQtyButton = (ImageButton) mainView.findViewById(R.id.plusQtyButton);
                minusPriceButton = (ImageButton) mainView.findViewById(R.id.minusPriceButton);
                plusPriceButton = (ImageButton) mainView.findViewById(R.id.plusPriceButton);
                orderTypeHelpButton = (ImageButton) mainView.findViewById(R.id.orderTypeHelpButton);
                exchangeSelectButton = (Button) mainView.findViewById(R.id.exchangeSeletButton);

                currencySelectButton = (Button) mainView.findViewById(R.id.currencySeletButton);

                orderValiditySelectButton = (Button) mainView.findViewById(R.id.orderValiditySelectButton);
                orderTypeSelectButton = (Button) mainView.findViewById(R.id.orderTypeSelectButton);
                orderExpiryDateSelectButton = (Button) mainView.findViewById(R.id.orderExpiryDateSelectbutton);
                conditionPanelButton = (Button) mainView.findViewById(R.id.conditionPanelButton);
                buyButton = (Button) mainView.findViewById(R.id.orderinputBuyButton);
                sellButton = (Button) mainView.findViewById(R.id.orderinputSellButton);

                oddLotLayout = (LinearLayout) mainView.findViewById(R.id.oddLotLinearLayout);

                t1EnableCheckBox = (CheckBox) mainView.findViewById(R.id.t1EnableCheckBox);

                // Optional check boxes and the stop-loss trigger field are wired only when the
                // layout contains them.
                if (t1EnableCheckBox != null)
                    t1EnableCheckBox.setOnCheckedChangeListener(this);

                slTriggerEnableCheckBox = (CheckBox) mainView.findViewById(R.id.slTriggerPriceEnableCheckBox);

                if (slTriggerEnableCheckBox != null)
                    slTriggerEnableCheckBox.setOnCheckedChangeListener(this);

                slTriggerPriceEditText = (EditText) mainView.findViewById(R.id.slTriggerPriceEditText);

                if (slTriggerPriceEditText != null) {
                    slTriggerPriceEditText.setOnFocusChangeListener(this);
                    slTriggerPriceEditText.setOnEditorActionListener(this);
                }

                keepSettingEnableCheckBox = (CheckBox) mainView.findViewById(R.id.keepSettingEnableCheckBox);

                if (keepSettingEnableCheckBox != null)
                    keepSettingEnableCheckBox.setOnCheckedChangeListener(this);

                invalidEnableCheckBox = (CheckBox) mainView.findViewById(R.id.invalidEnableCheckBox);

                if (invalidEnableCheckBox != null)
                    invalidEnableCheckBox.setOnCheckedChangeListener(this);

                // These views must exist: a layout without any one of them fails here.
                closeButton.setOnClickListener(this);
                minusQtyButton.setOnClickListener(this);
                plusQtyButton.setOnClickListener(this);
                minusPriceButton.setOnClickListener(this);
                plusPriceButton.setOnClickListener(this);
                exchangeSelectButton.setOnClickListener(this);
                if (currencySelectButton != null) {
                    currencySelectButton.setOnClickListener(this);
                }

                // In tab bar hiding mode the validity and order-type buttons get no click
                // listener, so their dialogs cannot open.
                if (ExtendedApplication.tabbarHidingMode == false) {
                    orderValiditySelectButton.setOnClickListener(this);
                    orderTypeSelectButton.setOnClickListener(this);
                }
                orderTypeHelpButton.setOnClickListener(this);
                orderExpiryDateSelectButton.setOnClickListener(this);
                conditionPanelButton.setOnClickListener(this);
                buyButton.setOnClickListener(this);
                sellButton.setOnClickListener(this);

                productSelectEditText = (EditText) mainView.findViewById(R.id.productSelectEditText);

                // In auto-complete mode the field is never typed into. On touch release it briefly
                // requests and then clears focus, so it is never left focused, and the search
                // dialog opens. Returning true consumes every touch event.
                if (MarketInfoConfig.getInstance().getAutoCompleteSearch()) {
                    productSelectEditText.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (MotionEvent.ACTION_UP == event.getAction()) {
                                v.requestFocus();
                                v.clearFocus();

                                showTargetDialog();
                            }
                            return true; // Consumed
                        }
                    });
                } else {
                    // Otherwise every non-blank change is written straight into the model's
                    // product code.
                    productSelectEditText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void afterTextChanged(Editable s) {
                            setProductCode(s.toString());
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }
                    });
                }

                // For one package name, a click empties the product field. When
                // quickOrderInputSearch is on, a later setOnClickListener replaces this listener,
                // because a view holds only one click listener.
                if (getActivity().getPackageName().toString().equals("hk.com.lanberel.hsing.trade")) {
                    productSelectEditText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            productSelectEditText.setText("");
                        }
                    });
                }

                priceEditText = (EditText) mainView.findViewById(R.id.priceEditText);
                qtyEditText = (EditText) mainView.findViewById(R.id.qtyEditText);

                productSelectEditText.setOnFocusChangeListener(this);
                priceEditText.setOnFocusChangeListener(this);
                qtyEditText.setOnFocusChangeListener(this);

                productSelectEditText.setOnEditorActionListener(this);
                priceEditText.setOnEditorActionListener(this);
                qtyEditText.setOnEditorActionListener(this);

                // Quick-search mode. A click broadcasts a request to hide the fragment header, and
                // the tab bar too in hiding mode. It then opens QuickOrderInputFragment in
                // priceFragmentContainerLayout on the back stack, with this fragment as its
                // callback.
                if (ExtendedApplication.quickOrderInputSearch) {
                    productSelectEditText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            final Intent i = new Intent("hideFragmentHeaderTextView");
                            i.putExtra("hideFragmentHeaderTextView", "hideFragmentHeaderTextView");
                            if (ExtendedApplication.tabbarHidingMode) {
                                i.putExtra("hideTabbar", "hide");
                            }
                            getActivity().sendBroadcast(i);

                            priceFragment = new QuickOrderInputFragment();
                            priceFragment.setCallback(QuoteOrderInputFragment.this);
                            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.priceFragmentContainerLayout, priceFragment, "lavasvas");
                            fragmentTransaction.addToBackStack("lavasvas");
                            fragmentTransaction.commit();

                        }
                    });
                }

                // Derivatives mode limits price input to nine decimals, both with an input filter
                // and by reformatting after every change.
                if (SessionManager.getInstance().getUserSetting().isDerivativesMode()) {
                    priceEditText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(9)});
                    priceEditText.addTextChangedListener(new TextWatcher() {
                        boolean updating = false;

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Calling setText inside afterTextChanged fires this watcher again.
                            // The updating flag makes that nested call return at once instead of
                            // looping.
                            if (updating)
                                return;
                            updating = true;
                            // Letters are stripped and the value is reformatted to at most nine
                            // decimals. The cursor is then moved to the end, because setText
                            // resets it.
                            priceEditText.setText(CommonUtils.formatWithMaxDecimals(priceEditText.getText().toString().replaceAll("[a-zA-Z]", "").trim(), 9));

                            priceEditText.setSelection(priceEditText.getText().length());

                            updating = false;
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }
                    });
                }

                // Quantity reformatting applies to every package except one, with the same
                // updating guard against setText re-entering.
                if (!getActivity().getPackageName().toString().equals("hk.com.lanberel.posang.trade")) {
                    qtyEditText.addTextChangedListener(new TextWatcher() {
                        boolean updating = false;

                        @Override
                        public void afterTextChanged(Editable s) {
                            if (updating)
                                return;
                            updating = true;
                            qtyEditText.setText(CommonUtils.formatStringSix(s.toString()));

                            qtyEditText.setSelection(qtyEditText.getText().length());

                            updating = false;
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }
                    });
                }

                // The total amount row is shown only when the setting asks for it. If reading the
                // setting fails, totalAmountTextView stays null and refreshViews skips the total.
                try {
                    if (SessionManager.getInstance().getUserSetting().SecOrderInputShowTotalAmount()) {
                        totalAmountTextView = (TextView) mainView.findViewById(R.id.totalAmountTextView);
                        mainView.findViewById(R.id.totalAmountLayout).setVisibility(View.VISIBLE);
                    }
                } catch (Throwable e) {
                }

                productNameTextView = (TextView) mainView.findViewById(R.id.productNameTextView);
                TextView caption = (TextView) mainView.findViewById(R.id.orderExpiryCaptionTextView);
            }
            // All condition panel widgets are required by the wiring below.
            if (conditionView == null) {
                conditionView = inflater.inflate(getOrderInputConditionOrder(), container, false);

                cancelConditionButton = (Button) conditionView.findViewById(R.id.cancelConditionButton);
                okConditionButton = (Button) conditionView.findViewById(R.id.okConditionButton);

                conditionHelpButton = (ImageButton) conditionView.findViewById(R.id.conditionHelpButton);
                triggerPriceHelpButton = (ImageButton) conditionView.findViewById(R.id.triggerPriceHelpButton);
                stopLimitHelpButton = (ImageButton) conditionView.findViewById(R.id.stopLimitPriceHelpButton);

                conditionSelectButton = (Button) conditionView.findViewById(R.id.conditionSelectButton);

                cancelConditionButton.setOnClickListener(this);
                okConditionButton.setOnClickListener(this);
                conditionHelpButton.setOnClickListener(this);
                triggerPriceHelpButton.setOnClickListener(this);
                stopLimitHelpButton.setOnClickListener(this);

                conditionSelectButton.setOnClickListener(this);

                triggerPriceEditText = (EditText) conditionView.findViewById(R.id.triggerPriceEditText);
                stopLimitPriceEditText = (EditText) conditionView.findViewById(R.id.stopLimitPriceEditText);
                triggerPriceEditText.setOnFocusChangeListener(this);
                stopLimitPriceEditText.setOnFocusChangeListener(this);

                triggerPriceEditText.setOnEditorActionListener(this);
                stopLimitPriceEditText.setOnEditorActionListener(this);


                TextView caption = (TextView) conditionView.findViewById(R.id.conditionCaptionTextView);
                triggerPriceCaptionTextView = (TextView) conditionView.findViewById(R.id.triggerPriceCaptionTextView);
                stopLimitCaptionTextView = (TextView) conditionView.findViewById(R.id.stoplimitPriceCaptionTextView);
            }
            // Both panels go into the same vertical root, and toggleConditionView(false) then
            // shows the main panel and hides the condition panel.
            rootLayout.setVisibility(View.VISIBLE);
            rootLayout.addView(mainView);

            rootLayout.addView(conditionView);

            toggleConditionView(false);

            // A click on the root matches no branch in onClick, so it only syncs the input fields
            // into the model.
            rootLayout.setOnClickListener(this);

            // With futures condition orders supported, letters are stripped from the trigger and
            // stop prices as they are typed, guarded against re-entry like the price field.
            if (SessionManager.getInstance().getUserSetting().FUTURES_CONDITION_ORDER_SUPPORT()) {
                triggerPriceEditText.addTextChangedListener(new TextWatcher() {
                    boolean updating = false;

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (updating)
                            return;
                        updating = true;
                        triggerPriceEditText.setText(s.toString().replaceAll("[a-zA-Z]", "").trim());

                        triggerPriceEditText.setSelection(triggerPriceEditText.getText().length());

                        updating = false;
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }
                });

                stopLimitPriceEditText.addTextChangedListener(new TextWatcher() {
                    boolean updating = false;

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (updating)
                            return;
                        updating = true;
                        stopLimitPriceEditText.setText(s.toString().replaceAll("[a-zA-Z]", "").trim());

                        stopLimitPriceEditText.setSelection(stopLimitPriceEditText.getText().length());

                        updating = false;
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }
                });
            }
        }

        // These checks also run when the cached root is returned.
        if (getActivity().getPackageName().equals("hk.com.lanberel.posang.trade")) {
            closeButton.setVisibility(View.GONE);
        }

        // Currency-select mode swaps the product field for the currency button, and it expects
        // currencySelectButton to be in the layout.
        if (ExtendedApplication.currencySelectMode) {
            currencySelectButton.setVisibility(View.VISIBLE);
            productSelectEditText.setVisibility(View.GONE);
        }

        if (ExtendedApplication.oddLotEnabled == false && oddLotLayout != null) {
            oddLotLayout.setVisibility(View.GONE);
        }

        // Registered on each view creation and matched by onDestroyView. Passing
        // AppContext.BROADCAST_PERMISSION means only senders holding that permission are
        // delivered.
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("goBackToQuickOrderInput");
        getActivity().registerReceiver(goBackReceiver, mIntentFilter, AppContext.BROADCAST_PERMISSION, null);

        return rootLayout;
    }

    @Override
    public void onDestroyView() {
        // Unregistered before super.onDestroyView, while the activity is still reachable.
        getActivity().unregisterReceiver(goBackReceiver);
        super.onDestroyView();
    }

    /**
     * A PRICE_QUOTE extra on the activity's intent starts a fresh model for that quote's exchange
     * and product, with its nominal price and the app's default quantity. This replaces any model
     * set earlier by showFor*. An intent without extras throws, prints a stack trace and counts as
     * no quote; in that case only a missing model is filled with the default.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AYQuote quote;
        try {
            quote = (AYQuote) getActivity().getIntent().getExtras().get("PRICE_QUOTE");
        } catch (Throwable e) {
            e.printStackTrace();
            quote = null;
        }
        if (quote != null) {
            getOrderInputModel();
            OrderInputOrderModel o = createModelForExchange(quote.exchange_code);

            setOrderInputModel(o);

            o.product_code = quote.product_code;
            o.enabled_order_action = "12";
            o.product_name = quote.product_name;
            o.price = quote.nominalString;
            o.qty = "" + AppSettings.getInstance().getDefaultOrderQuantity();

            String debugText = "quote AYQuote : " + quote.exchange_code + " " + quote.product_code;

        } else {
            if (getOrderInputModel() == null) {
                setOrderInputModel(getDefault());
            }
        }
    }

    /**
     * Runs before the panel appears. It takes back the session callback and UI context, makes sure
     * a model exists and redraws, then shows the configured default exchange on the exchange
     * button. Only the label changes, and the next redraw sets it back to the model's exchange.
     * orderPlacedFlag is cleared so later redraws show the price again.
     */
    @Override
    public void notifyAllChildWillAppear() {
        SessionManager.getInstance().setCallback(this);
        SessionManager.getInstance().setUIContext((ExtendedActivity) getActivity());

        if (getOrderInputModel() == null) {
            setOrderInputModel(getDefault());
        }
        refreshOrderInput();

        String exchangeCodeOrg = SessionManager.getInstance().getUserSetting().DefaultExchange;

        if (exchangeCodeOrg != null) {
            exchangeSelectButton.setText(exchangeCodeOrg);
        }
        orderPlacedFlag = false;
    }

    /**
     * Copies the model into every widget and recomputes which controls are enabled. With
     * justBackupPrice true, the product, price and quantity fields keep their text, so check box,
     * currency and trade-info updates leave typed input alone; false rewrites them from the model.
     * It also consumes the one-shot keepPriceAfterOrderPlaced flag.
     */
    public void refreshViews(boolean justBackupPrice) {
        if (orderInputModel != null) {

            // validInput runs first, so everything below reads the model after it has been
            // adjusted.
            orderInputModel.validInput();

            exchangeSelectButton.setText(orderInputModel.exchange_code);

            // Price entry and the price step buttons are enabled only for limit order types.
            if (OrderHelper.getInstance().isLimitType(orderInputModel.order_type)) {
                UiHelper.getInstance().setViewEnabled(priceEditText, true);
                UiHelper.getInstance().setViewEnabled(plusPriceButton, true);
                UiHelper.getInstance().setViewEnabled(minusPriceButton, true);
            } else {
                UiHelper.getInstance().setViewEnabled(priceEditText, false);
                UiHelper.getInstance().setViewEnabled(plusPriceButton, false);
                UiHelper.getInstance().setViewEnabled(minusPriceButton, false);
            }

            if (justBackupPrice == false) {
                String debugStart = "productSelectEditText : start : " + orderInputModel.price;
                // An AO order shows "0" and saves the real price once in backup_price. After an
                // order is placed with the clearing option, the field is blank. Otherwise a saved
                // backup is shown once and then dropped; without one, the model price is shown.
                // Example: price 12.5, switch to AO: backup 12.5, field "0"; switch back: field
                // 12.5, backup null.
                if (orderInputModel.order_type.equals("AO")) {
                    if (orderInputModel.backup_price == null) {
                        orderInputModel.backup_price = orderInputModel.price;
                    }
                    priceEditText.setText("0");
                } else if (orderPlacedFlag && !ExtendedApplication.keepPriceAfterOrderPlaced) {
                    // replace with empty string
                    priceEditText.setText("");
                } else {
                    // not after placing order -> use model value
                    if (orderInputModel.backup_price != null) {
                        priceEditText.setText(orderInputModel.backup_price);
                        orderInputModel.backup_price = null;
                    } else {
                        priceEditText.setText(orderInputModel.price);
                    }
                }

                productSelectEditText.setText(orderInputModel.product_code);
                qtyEditText.setText(orderInputModel.qty);

                String debugEnd = "productSelectEditText : end : " + orderInputModel.price;
            }

            // Currency-select mode keeps the last real price in backup_price, skipping null, ""
            // and "0", and shows it only for limit types; other types get a blank field. This runs
            // even when justBackupPrice is true.
            if (ExtendedApplication.currencySelectMode) {
                if (orderInputModel.price != null && orderInputModel.price.length() > 0 && !orderInputModel.price.equals("0")) {
                    orderInputModel.backup_price = orderInputModel.price;
                }

                if (!OrderHelper.getInstance().isLimitType(orderInputModel.order_type)) {
                    priceEditText.setText("");
                } else {
                    priceEditText.setText(orderInputModel.backup_price);
                }
            }

            // With clearPriceAfterOrderPlaced, a redraw without a pending backup saves and shows
            // the model price, and a redraw with one blanks the field. This also runs when
            // justBackupPrice is true.
            if (ExtendedApplication.clearPriceAfterOrderPlaced) {
                if (orderInputModel.backup_price == null) {
                    orderInputModel.backup_price = orderInputModel.price;
                    priceEditText.setText(orderInputModel.backup_price);
                } else {
                    priceEditText.setText("");
                }

            }

            // The currency button is optional in the layout.
            if (currencySelectButton != null) {
                currencySelectButton.setText(orderInputModel.ccy);
            }

            // Total is quantity times price with commas removed, formatted to three decimals.
            // Example: qty "1,000" and price "12.5" give 12500.0 before formatting. A null or
            // unparseable quantity or price throws, and the catch blanks the total.
            try {
                if (totalAmountTextView != null) {
                    String qty_str = orderInputModel.qty;
                    qty_str = qty_str.replace(",", "");

                    String price_str = orderInputModel.price;
                    price_str = price_str.replace(",", "");

                    double qty_double = Double.parseDouble(qty_str);
                    double price_double = Double.parseDouble(price_str);
                    double result_double = qty_double * price_double;

                    String result_str = TextFormat.formatThreeDecimalsOrEmpty(result_double);

                    result_str = CommonUtils.formatStringThree(result_str);

                    if (result_str != null) {
                        totalAmountTextView.setText(result_str);
                    } else {
                        totalAmountTextView.setText("");
                    }
                }
            } catch (Throwable e) {
                if (totalAmountTextView != null) {
                    totalAmountTextView.setText("");
                }
            }

            productNameTextView.setText(orderInputModel.product_name);

            orderValiditySelectButton.setText(OrderValidity.titleForCode(orderInputModel.order_validity));

            // Only GTD and GTW validities let the user pick an expiry date.
            if ("GTD".equals(orderInputModel.order_validity)) {
                UiHelper.getInstance().setViewEnabled(orderExpiryDateSelectButton, true);
            } else if ("GTW".equals(orderInputModel.order_validity)) {
                UiHelper.getInstance().setViewEnabled(orderExpiryDateSelectButton, true);
            } else {
                UiHelper.getInstance().setViewEnabled(orderExpiryDateSelectButton, false);
            }

            // One package always enables the validity and condition buttons, and another always
            // disables the validity button. The currency mode and condition support checks below
            // can still hide the condition button; the package check after the null guard shows it
            // again.
            if (getActivity().getPackageName().equals("hk.com.lanberel.posang.trade")) {
                UiHelper.getInstance().setViewEnabled(orderValiditySelectButton, true);
                UiHelper.getInstance().setViewEnabled(conditionPanelButton, true);
                conditionPanelButton.setVisibility(View.VISIBLE);
            } else if (getActivity().getPackageName().equals("hk.com.lanberel.jasia.trade")) {
                UiHelper.getInstance().setViewEnabled(orderValiditySelectButton, false);
            }


            if (ExtendedApplication.currencySelectMode) {
                conditionPanelButton.setVisibility(View.GONE);
            }

            orderExpiryDateSelectButton.setText(orderInputModel.order_expiry_date);

            orderTypeSelectButton.setText(OrderHelper.getInstance().getOrderTypeTitle(orderInputModel.order_type));

            // Enabled action "10" allows only buy, "11" allows only sell, and any other value
            // allows both. The product-code check at the end applies the same rule again.
            if ("10".equals(orderInputModel.enabled_order_action)) {
                UiHelper.getInstance().setViewEnabled(buyButton, true);
                UiHelper.getInstance().setViewEnabled(sellButton, false);
            } else if ("11".equals(orderInputModel.enabled_order_action)) {
                UiHelper.getInstance().setViewEnabled(buyButton, false);
                UiHelper.getInstance().setViewEnabled(sellButton, true);
            } else {
                UiHelper.getInstance().setViewEnabled(buyButton, true);
                UiHelper.getInstance().setViewEnabled(sellButton, true);
            }

            // A lot size of 0 disables both quantity step buttons.
            if (orderInputModel.lot_size == 0) {
                UiHelper.getInstance().setViewEnabled(plusQtyButton, false);
                UiHelper.getInstance().setViewEnabled(minusQtyButton, false);
            } else {
                UiHelper.getInstance().setViewEnabled(plusQtyButton, true);
                UiHelper.getInstance().setViewEnabled(minusQtyButton, true);
            }
            // Condition orders are allowed per exchange when the exchange-level setting is on;
            // otherwise they are allowed only when the global condition trade setting equals 20.
            // The condition button is hidden when they are not allowed.
            boolean supportCondition = true;
            if (SessionManager.getInstance().getUserSetting().ExchangeConditionOrderEnabled()) {
                supportCondition = SessionManager.getInstance().getUserSetting().ConditionOrderEnabledForExchange(orderInputModel.exchange_code);
            } else {
                supportCondition = (AppSettings.getInstance().getConditionTradeSetting() == 20);
            }

            if (supportCondition) {
                UiHelper.getInstance().setViewEnabled(conditionPanelButton, true);
                conditionPanelButton.setVisibility(View.VISIBLE);
            } else {
                UiHelper.getInstance().setViewEnabled(conditionPanelButton, false);
                conditionPanelButton.setVisibility(View.GONE);
            }

            // With a condition enabled, OCO opens both the trigger and stop-limit fields and any
            // other code opens only the trigger. Without a condition, both fields are disabled and
            // the marker is hidden.
            if (orderInputModel.isConditionEnabled()) {
                conditionEnabledMarker.setVisibility(View.VISIBLE);

                if ("OCO".equals(orderInputModel.condition_code)) {
                    UiHelper.getInstance().setViewEnabled(triggerPriceCaptionTextView, true);
                    UiHelper.getInstance().setViewEnabled(triggerPriceEditText, true);

                    UiHelper.getInstance().setViewEnabled(stopLimitCaptionTextView, true);
                    UiHelper.getInstance().setViewEnabled(stopLimitPriceEditText, true);
                } else {
                    UiHelper.getInstance().setViewEnabled(triggerPriceCaptionTextView, true);
                    UiHelper.getInstance().setViewEnabled(triggerPriceEditText, true);

                    UiHelper.getInstance().setViewEnabled(stopLimitCaptionTextView, false);
                    UiHelper.getInstance().setViewEnabled(stopLimitPriceEditText, false);
                }
            } else {
                conditionEnabledMarker.setVisibility(View.GONE);

                UiHelper.getInstance().setViewEnabled(triggerPriceCaptionTextView, false);
                UiHelper.getInstance().setViewEnabled(triggerPriceEditText, false);

                UiHelper.getInstance().setViewEnabled(stopLimitCaptionTextView, false);
                UiHelper.getInstance().setViewEnabled(stopLimitPriceEditText, false);
            }

            conditionSelectButton.setText(OrderHistoryType.titleForCode(orderInputModel.condition_code));

            // Condition fields are always rewritten from the model whatever justBackupPrice is;
            // their typed text is read back only by okConditionButton.
            triggerPriceEditText.setText(orderInputModel.trigger_price);
            stopLimitPriceEditText.setText(orderInputModel.stop_price);

            // setChecked calls onCheckedChanged only when the state actually changes. That handler
            // writes the same value back and calls refreshViews(true) once more, and the nested
            // call finds the boxes already matching, so it stops there.
            if (t1EnableCheckBox != null)
                t1EnableCheckBox.setChecked("Y".equals(orderInputModel.t1_session));

            if (invalidEnableCheckBox != null)
                invalidEnableCheckBox.setChecked("HOLD".equals(orderInputModel.hold_release_condition));

            // The SL trigger check box mirrors condition_code "SL". Unchecking it here for another
            // code leaves condition_code as it is, because the handler clears the code only when
            // it is "SL".
            if (orderInputModel.condition_code != null && orderInputModel.condition_code.equals("SL")) {
                if (slTriggerPriceEditText != null)
                    UiHelper.getInstance().setViewEnabled(slTriggerPriceEditText, true);

                if (slTriggerEnableCheckBox != null)
                    slTriggerEnableCheckBox.setChecked(true);
            } else {
                if (slTriggerPriceEditText != null)
                    UiHelper.getInstance().setViewEnabled(slTriggerPriceEditText, false);

                if (slTriggerEnableCheckBox != null)
                    slTriggerEnableCheckBox.setChecked(false);
            }

            // The SL trigger field and the condition panel's trigger field both show
            // trigger_price.
            if (slTriggerPriceEditText != null) {
                slTriggerPriceEditText.setText(getOrderInputModel().trigger_price);
            }


            // Hidden stop-limit widgets use INVISIBLE rather than GONE, so they keep their space
            // in the layout.
            if (SessionManager.getInstance().getUserSetting().ConditionSLVisible()) {
                if (stopLimitCaptionTextView != null)
                    stopLimitCaptionTextView.setVisibility(View.VISIBLE);

                if (stopLimitPriceEditText != null)
                    stopLimitPriceEditText.setVisibility(View.VISIBLE);

                if (stopLimitHelpButton != null)
                    stopLimitHelpButton.setVisibility(View.VISIBLE);
            } else {
                if (stopLimitCaptionTextView != null)
                    stopLimitCaptionTextView.setVisibility(View.INVISIBLE);

                if (stopLimitPriceEditText != null)
                    stopLimitPriceEditText.setVisibility(View.INVISIBLE);

                if (stopLimitHelpButton != null)
                    stopLimitHelpButton.setVisibility(View.INVISIBLE);
            }
        }

        // This runs even without a model.
        if (getActivity().getPackageName().equals("hk.com.lanberel.posang.trade")) {
            UiHelper.getInstance().setViewEnabled(conditionPanelButton, true);
            conditionPanelButton.setVisibility(View.VISIBLE);
        }

        // This check runs outside the null guard above, so it assumes the model is set and has a
        // non-null product code. An empty product code disables both buttons whatever the order
        // action allows, and a non-empty one applies the order action again.
        if (orderInputModel.product_code.isEmpty()) {
            UiHelper.getInstance().setViewEnabled(buyButton, false);
            UiHelper.getInstance().setViewEnabled(sellButton, false);
        } else {
            UiHelper.getInstance().setViewEnabled(buyButton, !"11".equals(orderInputModel.enabled_order_action));
            UiHelper.getInstance().setViewEnabled(sellButton, !"10".equals(orderInputModel.enabled_order_action));
        }

        // Resets the static keepPriceAfterOrderPlaced flag, so it affects only the first redraw
        // after it is set.
        ExtendedApplication.keepPriceAfterOrderPlaced = false;
    }

    /**
     * Drops the session callback and UI context while the panel is hidden;
     * notifyAllChildWillAppear sets them again.
     */
    @Override
    public void notifyAllChildWillHidden() {
        SessionManager.getInstance().setCallback(null);
        SessionManager.getInstance().setUIContext(null);
    }

    /**
     * Stores trade info for a new counter and sets the currency to its first settle currency. For
     * the same counter, it fills the currency only when it is empty, so a currency picked with the
     * currency button is kept. refreshViews(true) leaves typed fields alone. Failures such as an
     * empty currency list or a null counter id are swallowed, and can leave quoteTradeInfo stored
     * without a currency set.
     */
    public void applyTradeInfo(quote_enq_response_trade_info tradeInfo) {
        try {
            if (quoteTradeInfo == null || ! quoteTradeInfo.counter_id.equals(tradeInfo.counter_id)) {
                quoteTradeInfo = tradeInfo;

                if (getOrderInputModel() != null ) {
                    getOrderInputModel().ccy = quoteTradeInfo.settle_ccys.get(0).settle_ccy_value;
                    refreshViews(true);
                }
            } else {
                if (getOrderInputModel() != null ) {
                    if (getOrderInputModel().ccy == null || getOrderInputModel().ccy.equals("")) {
                        getOrderInputModel().ccy = quoteTradeInfo.settle_ccys.get(0).settle_ccy_value;
                        refreshViews(true);
                    }
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Does nothing without a shared instance.
     */
    public static void applyTradeInfoStatic(quote_enq_response_trade_info tradeInfo) {
        if (instance != null) {
            instance.applyTradeInfo(tradeInfo);
        }
    }

    /**
     * True while the product, price or quantity field has focus. Before the views exist the fields
     * are null, the check throws and the answer is false. updateFromQuote uses this to skip
     * streamed updates.
     */
    public boolean isUserEditingOrder() {
        try {

            String debugProduct = "isUserEditingOrder : " + productSelectEditText;
            String debugPrice = "isUserEditingOrder : " + priceEditText;
            String debugQty = "isUserEditingOrder : " + qtyEditText;
            if (productSelectEditText.isFocused() || priceEditText.isFocused() || qtyEditText.isFocused()) {
                return true;
            }
            return false;
        } catch (Throwable e) {
        }
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // T1 session becomes "Y" or "N" from the check box, followed by a redraw that keeps typed
        // text.
        if (buttonView == t1EnableCheckBox) {
            if (isChecked) {
                orderInputModel.t1_session = "Y";
            } else {
                orderInputModel.t1_session = "N";

            }

            refreshViews(true);
        } else if (slTriggerEnableCheckBox == buttonView) {
            // The SL trigger and HOLD check boxes exclude each other: checking either one disables
            // the other, and unchecking enables it again. Unchecking SL clears the condition code
            // and trigger price only when SL is the current condition.
            if (isChecked) {
                orderInputModel.condition_code = "SL";

                if (invalidEnableCheckBox != null) {
                    UiHelper.getInstance().setViewEnabled(invalidEnableCheckBox, false);
                }
            } else {
                if ("SL".equals(orderInputModel.condition_code)) {
                    orderInputModel.condition_code = "";
                    orderInputModel.trigger_price = "";
                }

                if (invalidEnableCheckBox != null) {
                    UiHelper.getInstance().setViewEnabled(invalidEnableCheckBox, true);
                }
            }

            refreshViews(true);
        } else if (keepSettingEnableCheckBox == buttonView) {
            if (isChecked) {
                keepSettingEnabled = true;
            } else {
                keepSettingEnabled = false;
            }
        } else if (invalidEnableCheckBox == buttonView) {
            if (isChecked) {
                orderInputModel.hold_release_condition = "HOLD";

                if (slTriggerEnableCheckBox != null) {
                    UiHelper.getInstance().setViewEnabled(slTriggerEnableCheckBox, false);
                }
            } else {
                orderInputModel.hold_release_condition = "N";

                if (slTriggerEnableCheckBox != null) {
                    UiHelper.getInstance().setViewEnabled(slTriggerEnableCheckBox, true);
                }
            }
        }
    }

    /**
     * Every click first copies the typed price, quantity and SL trigger into the model, so the
     * handlers below and the redraws they trigger work from current input.
     */
    @Override
    public void onClick(View v) {
        syncInputFields();

        if (v == closeButton) {
            removeFragment();
        } else if (v == minusQtyButton) {
            // The step buttons pass 1 for minus and 0 for plus to updateQty and updatePrice, while
            // syncInputFields passes 2; the model applies the step.
            getOrderInputModel().updateQty(1);
            refreshOrderInput();
        } else if (v == plusQtyButton) {
            getOrderInputModel().updateQty(0);
            refreshOrderInput();
        } else if (v == minusPriceButton) {
            getOrderInputModel().updatePrice(1);
            refreshOrderInput();
        } else if (v == plusPriceButton) {
            getOrderInputModel().updatePrice(0);
            refreshOrderInput();
        } else if (v == exchangeSelectButton) {

            // The exchange cannot be changed in currency-select mode.
            if (ExtendedApplication.currencySelectMode) {
                return;
            }

            String[] exchangelist;

            // Exchanges are counted in one pass and copied in a second, to size the array. Both
            // passes must use the same filter: they skip exchanges with disallow_order_input "Y"
            // and, for one package, one fixed exchange code. Example: exchanges A, B (disallowed)
            // and C give a count of 2 and the array [A, C].
            int mlistlength = SessionManager.getInstance().getExchangeMaster().getExchange().size();
            exchangelist = SessionManager.getInstance().getExchangeMaster().getExchange().toArray(new String[mlistlength]);//convert ArrayList<String> to String[]

            int addcount = 0;
            for (int i = 0; i < SessionManager.getInstance().getExchangeMaster().exchange.size(); i++) {
                String disallow_order_input = SessionManager.getInstance().getExchangeMaster().exchange.get(i).disallow_order_input;

                if (disallow_order_input != null && disallow_order_input.equals("Y")) {
                    // no action
                } else {
                    if (getActivity().getPackageName().equals("hk.com.lanberel.posang.trade"))
                        if (SessionManager.getInstance().getExchangeMaster().exchange.get(i).exchange_code.equals("HKEX"))
                            continue;
                    addcount++;
                }
            }

            final String exchangeCodes[] = new String[addcount];
            addcount = 0;
            for (int i = 0; i < SessionManager.getInstance().getExchangeMaster().exchange.size(); i++) {
                String disallow_order_input = SessionManager.getInstance().getExchangeMaster().exchange.get(i).disallow_order_input;

                if (disallow_order_input != null && disallow_order_input.equals("Y")) {
                    // no action
                } else {
                    if (getActivity().getPackageName().equals("hk.com.lanberel.posang.trade"))
                        if (SessionManager.getInstance().getExchangeMaster().exchange.get(i).exchange_code.equals("HKEX"))
                            continue;

                    exchangeCodes[addcount] = SessionManager.getInstance().getExchangeMaster().exchange.get(i).exchange_code;
                    addcount++;
                }
            }

            UiHelper.getInstance().showListDialog(getActivity(), exchangeCodes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which indexes exchangeCodes in dialog order. Picking the current exchange
                    // does nothing; any other choice resets the order and brings up the keyboard
                    // on the product field.
                    String exchangeCode = exchangeCodes[which];
                    if (getOrderInputModel().exchange_code.equals(exchangeCode) == false) {
                        setExchangeCode(exchangeCode);
                        if (productSelectEditText != null) {
                            String debugText = "AYQuoteOrderAction : showKeyboardAt productSelectEditText " + productSelectEditText;
                            AppContext.showKeyboard(productSelectEditText);
                        }
                    }
                }
            });
        } else if (v == orderValiditySelectButton) {
            // Titles are shown in the dialog, and the code at the same index is stored as the
            // validity.
            ArrayList<OrderValidity> orderTypes = ListFilter.filterArray(getDefaultOrderValidity(), getOrderValidityFilter());

            if (ExtendedApplication.useCssfOrderValidityFilter) {
                orderTypes = ListFilter.filterArray(getDefaultOrderValidity(), getOrderValidityFilterCSSF());
            }

            ArrayList<String> nameList = new ArrayList<String>();
            ArrayList<String> valueList = new ArrayList<String>();

            for (OrderValidity ot : orderTypes) {
                String debugText = "ot.value = " + ot.code;
                valueList.add(ot.code);
                nameList.add(ot.title);
            }

            String[] strNames = nameList.toArray(new String[nameList.size()]);
            final String[] strValues = valueList.toArray(new String[valueList.size()]);

            UiHelper.getInstance().showListDialog(getActivity(), strNames, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String value = strValues[which];

                    getOrderInputModel().order_validity = value;
                    refreshOrderInput();
                }
            });

        } else if (v == orderTypeSelectButton) {
            // Order types come from the exchange master for the model's exchange. Each is shown by
            // its title, and the raw type at the chosen index is stored.
            ArrayList<exchange_master_response_exchange_order_type> orderTypes = ListFilter.filterArray(SessionManager.getInstance().getExchangeMaster().getExchangeOrderType(getOrderInputModel().exchange_code), getExchangeOrderTypeFilter());

            ArrayList<String> nameList = new ArrayList<String>();
            ArrayList<String> valueList = new ArrayList<String>();

            for (exchange_master_response_exchange_order_type ot : orderTypes) {
                valueList.add(ot.ordertype);
                nameList.add(OrderHelper.getInstance().getOrderTypeTitle(ot.ordertype));
            }

            String[] strNames = nameList.toArray(new String[nameList.size()]);
            final String[] strValues = valueList.toArray(new String[valueList.size()]);

            UiHelper.getInstance().showListDialog(getActivity(), strNames, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    order_response_order o = getOrderInputModel();
                    String value = strValues[which];

                    o.order_type = value;
                    String debugText = "orderModel.order_type = " + o.order_type;
                    refreshOrderInput();
                }
            });

        } else if (v == orderExpiryDateSelectButton) {

            // Latest selectable day is 1 plus the configured offset. With holidays included, it is
            // the exchange holiday count plus day_offset minus 1, so "2" and "5" give 6. A
            // non-numeric value in either throws NumberFormatException from this handler.
            int orderOffset = 1 + SessionManager.getInstance().getUserSetting().OrderExpiryDateOffset();

            if (SessionManager.getInstance().getUserSetting().OrderExpiryDateOffsetIncHoliday() > 0) {

                String dayOffsetCount = SessionManager.getInstance().getExchangeHolidayCount().getExchangeHolidayCount(getOrderInputModel().exchange_code);
                String day_offset = SessionManager.getInstance().getExchangeHolidayCount().getDay_offset();

                int dayoffsetCount = 0;
                int dayoffsetDayInt = 0;

                dayoffsetCount = Integer.parseInt(dayOffsetCount);
                dayoffsetDayInt = Integer.parseInt(day_offset);
                orderOffset = dayoffsetCount + dayoffsetDayInt - 1;
            }
            int fromOffSet = 0;
            // For GTW, the latest day is getDaysUntilWeekday(FRIDAY). The earliest is
            // getDaysUntilWeekday(MONDAY) only when that is smaller, otherwise 0.
            if ("GTW".equals(orderInputModel.order_validity)) {
                int mondayOffSet = UiHelper.getInstance().getDaysUntilWeekday(Calendar.MONDAY);
                orderOffset = UiHelper.getInstance().getDaysUntilWeekday(Calendar.FRIDAY);
                if (mondayOffSet < orderOffset) {
                    fromOffSet = mondayOffSet;
                }
            }

            UiHelper.getInstance().showDatePicker(getActivity(),
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // DatePicker months start at 0, so 1 is added, and the date is stored
                            // zero-padded as yyyy-MM-dd.
                            getOrderInputModel().order_expiry_date = String.format("%04d-%02d-%02d", year, (monthOfYear + 1), dayOfMonth);
                            refreshOrderInput();
                        }
                    }, fromOffSet, orderOffset);
        } else if (v == conditionPanelButton) {
            // The current condition settings are backed up before the panel opens, so Cancel can
            // restore them.
            getOrderInputModel().backupConditionOrderSetting();
            toggleConditionView(true);
        } else if (v == buyButton) {

            // Currency-select mode checks limits before confirming. A limit-type price must lie
            // within the trade info's lower and upper limits, with commas removed, and price and
            // quantity must be non-empty with a non-zero quantity. An exception, for example no
            // trade info yet or a quantity containing commas, skips the remaining checks and goes
            // on to confirmation.
            if (ExtendedApplication.currencySelectMode) {
                try {
                    if (OrderHelper.getInstance().isLimitType(orderInputModel.order_type)) {
                        double upperlimit = Double.parseDouble(quoteTradeInfo.upper_limit.replace(",", ""));
                        double lowerlimit = Double.parseDouble(quoteTradeInfo.lower_limit.replace(",", ""));
                        double inputprice = Double.parseDouble(priceEditText.getText().toString().trim().replace(",", ""));
                        String alertMessage = null;
                        if (inputprice > upperlimit) {
                            alertMessage = String.format(getActivity().getString(R.string.alert_price_cannot_higher_then), quoteTradeInfo.upper_limit);
                        } else if (inputprice < lowerlimit) {
                            alertMessage = String.format(getActivity().getString(R.string.alert_price_cannot_lower_then), quoteTradeInfo.lower_limit);
                        }

                        if (alertMessage != null) {
                            UiHelper.getInstance().showMessage(getActivity(), alertMessage);
                            return;
                        }

                        // check empty qty
                        if (priceEditText.getText().toString().trim().length() == 0 || qtyEditText.getText().toString().trim().length() == 0 || Integer.parseInt(qtyEditText.getText().toString().trim()) == 0) {
                            UiHelper.getInstance().showMessageRes(getActivity(), R.string.alert_invalid_price_or_qty);
                            return;
                        }
                    } else {
                        // check empty qty
                        if (qtyEditText.getText().toString().trim().length() == 0 || Integer.parseInt(qtyEditText.getText().toString().trim()) == 0) {
                            UiHelper.getInstance().showMessageRes(getActivity(), R.string.alert_invalid_price_or_qty);
                            return;
                        }
                    }
                } catch (Throwable e) {
                }
            }

            // GTD and GTW orders need an expiry date before confirming.
            if (!validateExpiryDate()) {
                return;
            }

            // This fragment becomes the session callback, so the placement reply reaches
            // onResponse2. The side is set to "B" and the model validated before the confirmation
            // dialog receives it.
            SessionManager.getInstance().setCallback(this);
            OrderInputOrderModel o = getOrderInputModel();
            o.bs_flag = "B";

            o.validInput();

            OrderConfirmationDialogFragment.newInstance(orderInputModel, "0").show(getFragmentManager(), "");
        } else if (v == sellButton) {

            // Same checks as buy; only the side, "S", differs.
            if (ExtendedApplication.currencySelectMode) {
                try {
                    if (OrderHelper.getInstance().isLimitType(orderInputModel.order_type)) {
                        double upperlimit = Double.parseDouble(quoteTradeInfo.upper_limit.replace(",", ""));
                        double lowerlimit = Double.parseDouble(quoteTradeInfo.lower_limit.replace(",", ""));
                        double inputprice = Double.parseDouble(priceEditText.getText().toString().trim().replace(",", ""));
                        String alertMessage = null;
                        if (inputprice > upperlimit) {
                            alertMessage = String.format(getActivity().getString(R.string.alert_price_cannot_higher_then), quoteTradeInfo.upper_limit);
                        } else if (inputprice < lowerlimit) {
                            alertMessage = String.format(getActivity().getString(R.string.alert_price_cannot_lower_then), quoteTradeInfo.lower_limit);
                        }

                        if (alertMessage != null) {
                            UiHelper.getInstance().showMessage(getActivity(), alertMessage);
                            return;
                        }

                        // check empty qty
                        if (priceEditText.getText().toString().trim().length() == 0 || qtyEditText.getText().toString().trim().length() == 0 || Integer.parseInt(qtyEditText.getText().toString().trim()) == 0) {
                            UiHelper.getInstance().showMessageRes(getActivity(), R.string.alert_invalid_price_or_qty);
                            return;
                        }
                    } else {
                        // check empty qty
                        if (qtyEditText.getText().toString().trim().length() == 0 || Integer.parseInt(qtyEditText.getText().toString().trim()) == 0) {
                            UiHelper.getInstance().showMessageRes(getActivity(), R.string.alert_invalid_price_or_qty);
                            return;
                        }
                    }
                } catch (Throwable e) {
                }
            }

            if (!validateExpiryDate()) {
                return;
            }

            SessionManager.getInstance().setCallback(this);
            OrderInputOrderModel o = getOrderInputModel();
            o.bs_flag = "S";


            o.validInput();

            OrderConfirmationDialogFragment.newInstance(orderInputModel, "0").show(getFragmentManager(), "");
        } else if (v == cancelConditionButton) {
            // Cancel restores the backup taken when the panel opened, then redraws.
            toggleConditionView(false);
            getOrderInputModel().restoreConditionOrderSetting();
            refreshOrderInput();
        } else if (v == okConditionButton) {
            // OK saves the selected condition code with the trigger and stop-limit text as typed.
            toggleConditionView(false);
            getOrderInputModel().saveConditionOrderSetting(getOrderInputModel().condition_code, triggerPriceEditText.getText().toString(), stopLimitPriceEditText.getText().toString());
            refreshOrderInput();
        } else if (v == this.orderTypeHelpButton) {
            // Each help button opens SecWebViewActivity on a page URL taken from
            // ExtendedApplication, with the back buttons shown and the drawer button hidden.
            Intent i = new Intent(getActivity(), SecWebViewActivity.class);
            i.putExtra(ActionBarFragment.backButtonVisibleExtra, true);
            i.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
            i.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
            i.putExtra(SecWebViewActivity.CONTENT_URL_KEY, ExtendedApplication.orderTypeUrl);
            this.getActivity().startActivity(i);
        } else if (v == this.conditionHelpButton) {
            Intent i = new Intent(getActivity(), SecWebViewActivity.class);
            i.putExtra(ActionBarFragment.backButtonVisibleExtra, true);
            i.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
            i.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
            i.putExtra(SecWebViewActivity.CONTENT_URL_KEY, ExtendedApplication.conditionPageUrl);
            this.getActivity().startActivity(i);
        } else if (v == this.triggerPriceHelpButton) {
            Intent i = new Intent(getActivity(), SecWebViewActivity.class);
            i.putExtra(ActionBarFragment.backButtonVisibleExtra, true);
            i.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
            i.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
            i.putExtra(SecWebViewActivity.CONTENT_URL_KEY, ExtendedApplication.conditionInfoUrl);
            this.getActivity().startActivity(i);
        } else if (v == this.stopLimitHelpButton) {
            Intent i = new Intent(getActivity(), SecWebViewActivity.class);
            i.putExtra(ActionBarFragment.backButtonVisibleExtra, true);
            i.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
            i.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
            i.putExtra(SecWebViewActivity.CONTENT_URL_KEY, ExtendedApplication.conditionTermsUrl);
            this.getActivity().startActivity(i);
        } else if (v == conditionSelectButton) {
            // Choosing a different condition clears both the trigger and stop prices; picking the
            // current one changes nothing.
            ArrayList<OrderHistoryType> orderTypes = ListFilter.filterArray(OrderHistoryType.getDefault(), getConditionOrderTypeFilter());

            ArrayList<String> nameList = new ArrayList<String>();
            ArrayList<String> valueList = new ArrayList<String>();

            for (OrderHistoryType ot : orderTypes) {
                valueList.add(ot.code);
                nameList.add(ot.title);
            }

            String[] strNames = nameList.toArray(new String[nameList.size()]);
            final String[] strValues = valueList.toArray(new String[valueList.size()]);

            UiHelper.getInstance().showListDialog(getActivity(), strNames, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String value = strValues[which];

                    if (value.equals(getOrderInputModel().condition_code) == false) {
                        OrderInputOrderModel o = getOrderInputModel();
                        o.condition_code = value;

                        o.trigger_price = "";
                        o.stop_price = "";
                        refreshOrderInput();
                    }
                }
            });
        } else if (v == this.currencySelectButton) {
            // Lists the trade info's settle currencies, and nothing opens before trade info has
            // arrived. A different pick updates the currency and redraws without touching typed
            // fields.
            if (quoteTradeInfo != null && quoteTradeInfo.settle_ccys != null) {
                final String[] ccyNames = new String[quoteTradeInfo.settle_ccys.size()];
                for (int i = 0; i < quoteTradeInfo.settle_ccys.size(); i++) {
                    ccyNames[i] = quoteTradeInfo.settle_ccys.get(i).settle_ccy_value;
                }

                UiHelper.getInstance().showListDialog(getActivity(), ccyNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String selectedCCY = ccyNames[which];
                        String debugSelected = "--------------- selectedCCY 1 : " + selectedCCY;
                        if (getOrderInputModel().ccy.equals(selectedCCY) == false) {
                            String debugChanged = "--------------- selectedCCY 2 : " + selectedCCY;
                            getOrderInputModel().ccy = selectedCCY;
                            refreshViews(true);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onFragmentViewCreated(Fragment fragment) {

    }

    @Override
    public void initialize(Bundle savedInstanceState) {

    }

    /**
     * A response whose information contains "order_no=" counts as a placed order. Securities mode
     * resets the whole order; other modes reset the quantity to the default unless keep-setting is
     * on. With the price-clearing option, orderPlacedFlag makes later redraws blank the price.
     * Other responses are ignored.
     */
    @Override
    public void onResponse2(XmlRequestPacket request, XMLApiResponseMessage result, int id) {
        if (result != null && result instanceof response) {
            if (result.information != null && result.information.length() > 0) {
                if (result.information.indexOf("order_no=") != -1) {
                    if (SessionManager.getInstance().getUserSetting().isSecuritiesMode()) {
                        getOrderInputModel().resetOrder();
                    } else {
                        if (!keepSettingEnabled) {
                            orderInputModel.qty = "" + AppSettings.getInstance().getDefaultOrderQuantity();
                        }
                    }

                    if (ExtendedApplication.clearPriceAfterOrderPlaced) {
                        orderPlacedFlag = true;
                    }

                    refreshOrderInput();
                }
            }
        }
    }

    @Override
    public void onRequestStatus(ProtocolMessage request, int type, int event) {

    }

    @Override
    public void onMessageResult(ProtocolMessage message1, int type, int event) {
    }

    @Override
    public void onQuotesReceived(HashMap<Integer, String> quote) {

    }

    /**
     * Shows exactly one of the two panels.
     */
    private void toggleConditionView(boolean toggleCondition) {
        if (toggleCondition) {
            mainView.setVisibility(View.GONE);
            conditionView.setVisibility(View.VISIBLE);
        } else {
            mainView.setVisibility(View.VISIBLE);
            conditionView.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the trimmed price and quantity text into the model and lets updatePrice(2) and
     * updateQty(2) normalise it. onFocusChange empties these fields on focus, so leaving one
     * untouched syncs an empty string unless useHitTicksMode is on. The SL trigger copy has its
     * own try, so a missing SL field only prints a stack trace and price and quantity stay
     * written.
     */
    private void syncInputFields() {
        try {
            OrderInputOrderModel o = getOrderInputModel();
            String debugBefore = "updateqty tryToUpdatePriceAndQty : " + o.qty + "<<>>" + o.price;
            String debugQty = "productSelectEditText : start : tryToUpdatePriceAndQty " + o.qty;
            String debugPrice = "productSelectEditText : start : tryToUpdatePriceAndQty " + o.price;

            o.price = priceEditText.getText().toString().trim();
            o.qty = qtyEditText.getText().toString().trim();
            o.updatePrice(2);
            o.updateQty(2);

            try {
                o.trigger_price = slTriggerPriceEditText.getText().toString().trim();
                o.updateTriggerPrice(2);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            String debugAfter = "updateqty tryToUpdatePriceAndQty : " + o.qty + "<<>>" + o.price;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only GTD and GTW need a date. Any other validity, or any failure while checking, passes.
     */
    private boolean validateExpiryDate() {
        try {
            if ("GTD".equals(orderInputModel.order_validity)) {
                if (orderInputModel.order_expiry_date == null || orderInputModel.order_expiry_date.isEmpty()) {
                    UiHelper.getInstance().showMessageRes(getActivity(), R.string.alert_empty_date_gtd);

                    return false;
                }
            } else if ("GTW".equals(orderInputModel.order_validity)) {
                if (orderInputModel.order_expiry_date == null || orderInputModel.order_expiry_date.isEmpty()) {
                    UiHelper.getInstance().showMessageRes(getActivity(), R.string.alert_empty_date_gtw);

                    return false;
                }
            }
        } catch (Throwable e) {
        }

        return true;
    }

    /**
     * Handles search, done or Enter from the input fields. The keyboard is hidden and blank input
     * returns false. Product text starts a search, price and quantity sync into the model, the SL
     * field sets trigger_price, and the condition fields only report the action as handled.
     * Returning true consumes the action.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;

        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_DONE ||
                // Note: to support soft-keyboards with no imeOptions, we check if enter key was pressed.
                (event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

            if (v == productSelectEditText || v == priceEditText || v == qtyEditText ||
                    v == triggerPriceEditText || v == stopLimitPriceEditText || v == slTriggerPriceEditText) {

                AppContext.hideKeyboard((EditText) v);
                String input = v.getText().toString();
                if (StringUtils.isEmpty(input)) {
                    return handled;
                }

                if (v == productSelectEditText) {
                    String debugText = "QuoteOrderInput onEditorAction productSelectEditText :" + input;
                    onProductSearchSelected(input);
                } else if (v == priceEditText) {
                    syncInputFields();
                    String debugText = "QuoteOrderInput onEditorAction priceEditText " + input;
                } else if (v == qtyEditText) {
                    syncInputFields();
                    String debugText = "QuoteOrderInput onEditorAction qtyEditText " + input;
                } else if (v == triggerPriceEditText) {
                    String debugText = "QuoteOrderInput onEditorAction triggerPriceEditText " + input;
                } else if (v == stopLimitPriceEditText) {
                    String debugText = "QuoteOrderInput onEditorAction stopLimitPriceEditText " + input;
                } else if (v == this.slTriggerPriceEditText) {
                    getOrderInputModel().trigger_price = slTriggerPriceEditText.getText().toString().trim();
                }

                handled = true;
            }

        }
        return handled;
    }


    /**
     * Gaining focus on the product, price or quantity field empties it unless useHitTicksMode is
     * on; the model keeps its value until the next sync. Losing focus syncs price or quantity, or
     * copies the SL trigger, but only for an enabled view.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            if (v == productSelectEditText) {
                String debugText = "QuoteOrderInput onFocusChange productSelectEditText :" + hasFocus;
            } else if (v == priceEditText) {
                String debugText = "QuoteOrderInput onFocusChange priceEditText " + hasFocus;
            } else if (v == qtyEditText) {
                String debugText = "QuoteOrderInput onFocusChange qtyEditText " + hasFocus;
            } else if (v == triggerPriceEditText) {
                String debugText = "QuoteOrderInput onFocusChange triggerPriceEditText " + hasFocus;
            } else if (v == stopLimitPriceEditText) {
                String debugText = "QuoteOrderInput onFocusChange stopLimitPriceEditText " + hasFocus;
            }

            if (v == productSelectEditText || v == priceEditText || v == qtyEditText) {
                if (getOrderInputModel() != null) {
                    if (getOrderInputModel().useHitTicksMode == false) {
                        ((EditText)v).setText("");
                    }
                }
            }
        } else {
            if (v.isEnabled()) {
                if (v == priceEditText) {
                    String debugText = "QuoteOrderInput onFocusChange priceEditText " + hasFocus;
                    syncInputFields();
                } else if (v == qtyEditText) {
                    String debugText = "QuoteOrderInput onFocusChange qtyEditText " + hasFocus;
                    syncInputFields();
                } else if (v == this.slTriggerPriceEditText) {
                    getOrderInputModel().trigger_price = slTriggerPriceEditText.getText().toString().trim();
                }
            }
        }
    }

    /**
     * Starts loading a product typed or picked by the user. SHA and SZA codes are padded to six
     * digits, and a failure there keeps the input. Name and price are blanked, a quote reload is
     * broadcast and the code is added to recent searches. The model's product code is not written
     * here.
     */
    public void onProductSearchSelected(String targetID) {

        // Clearing focus matters because updateFromQuote drops every update while the product
        // field is focused.
        if (getOrderInputModel().useHitTicksMode == false) {
            productSelectEditText.clearFocus();
        }

        String exchangeCode = getOrderInputModel().exchange_code;
        try {
            if ("SHA".equals(exchangeCode) || "SZA".equals(exchangeCode)) {
                targetID = OrderHelper.getInstance().padTo6Digits(targetID);
            }
        } catch (Throwable e) {
        }

        try {
            orderInputModel.product_name = "";
            productNameTextView.setText(orderInputModel.product_name);

            orderInputModel.price = "";
            // The price field is set from product_name, which was just emptied, so it also shows
            // empty text.
            priceEditText.setText(orderInputModel.product_name);
        } catch (Throwable e) {
        }

        broadcastQuoteReload(getOrderInputModel().exchange_code, targetID);
        RecentSearchManager.getInstance().addToRecentSearch(getOrderInputModel().exchange_code, targetID);
    }

    /**
     * Picks one of two paths per exchange, based on user settings. With the price filter, a quote
     * reload is broadcast, a quote map is posted with true and a disclaimer is shown. Otherwise a
     * non-blocking quote map is posted with false, and after runDelayed(300L)
     * applyProductSelection writes the code and asks for a reload.
     */
    @Override
    public void onProductSelected(product_lite_response_product product) {
        String productName = product.name;
        final String productCode = product.product_code;
        final String exchangeCode = product.exchange_code;

        String debugText = "tableDataResult : " + productCode + " " + exchangeCode;

        if (SessionManager.getInstance().getUserSetting().shouldApplyPriceFilterAfterSearch(exchangeCode)) {
            reloadQuote();

            HashMap<Integer, String> quoteMap = PriceStreamingManager.createQuoteMap(exchangeCode, productCode, productName, 0);
            PriceStreamingManager.getInstance().postQuoteMessageDelayed200(quoteMap, true);

            OrderHelper.getInstance().showDisclaimer(exchangeCode, productCode);
        } else {
            HashMap<Integer, String> quoteMap = PriceStreamingManager.createNonBlockQuoteMap(exchangeCode, productCode, productName, 0);
            PriceStreamingManager.getInstance().postQuoteMessageDelayed50(quoteMap, false);

            ExtendedApplication.getSharedApplication().runDelayed(300L, new Runnable() {
                @Override
                public void run() {
                    applyProductSelection(productCode, exchangeCode);
                }
            });
        }
    }

    /**
     * Result from QuickOrderInputFragment, ignored unless it is open. The session, price streaming
     * and alternate price callbacks are pointed back here before the fragment is removed and the
     * back stack popped. priceFragment is then cleared, so a second result is ignored. The picked
     * code goes into the product field and is searched, and in tab bar hiding mode a broadcast
     * shows the tab bar again.
     */
    @Override
    public void onQuoteSelected(String value, String name, String event) {
        if (priceFragment != null) {
            SessionManager.getInstance().setCallback(this);
            SessionManager.getInstance().setUIContext((ExtendedActivity) getActivity());
            PriceStreamingManager.getInstance().setCallback(this);
            AlternatePriceCache.getInstance().setCallback(this);

            getFragmentManager().beginTransaction().remove(priceFragment).commit();
            getFragmentManager().popBackStack();
            priceFragment = null;

            event = name + value + "::" + event;

            // main fragment select
            productSelectEditText.setText(value);
            onProductSearchSelected(value);

            if (ExtendedApplication.tabbarHidingMode) {
                final Intent i = new Intent("goBackToQuickOrderInput");
                i.putExtra("hideTabbar", "show");
                getActivity().sendBroadcast(i);
            }
        }
    }
}
