/*
 * Drives a stock quote screen with a header (name, nominal price, change), a property list, a
 * bid/ask board, a chart, and lot and search fields. onViewCreated looks up these views and wires
 * their listeners, then calls setupQuoteProperties. That method picks the property rows and the
 * board and chart layout from the stock type and real-time flag, and ends by calling reloadData.
 * reloadData writes every header, board and list value from the current Quote and finishes with
 * updateSuspendedStatus. The zoom flag isZoom and the derived pixel row height listItemHeight are
 * shared by the sizing in updateLayoutSizes and the text sizing in reloadData. Search, broker
 * board, watchlist, buy and sell actions hand off to performSearch, a RealtimeBrokerFragment
 * helper and AppServiceWrapper.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.lanberel.ketradepro.AppServiceWrapper;
import hk.lanberel.ketradepro.StringUtils;
import hk.lanberel.ketradepro.marketinfo.config.FinancialTab;
import hk.lanberel.ketradepro.marketinfo.config.MarketInfoConfig;
import hk.lanberel.ketradepro.marketinfo.config.MarketInfoPage;
import hk.lanberel.ketradepro.marketinfo.config.NewsCategory;
import hk.lanberel.ketradepro.marketinfo.config.QuoteField;
import hk.lanberel.ketradepro.marketinfo.config.RiseFallColors;
import hk.lanberel.ketradepro.marketlist.QuotePropertyAdapter;
import hk.lanberel.ketradepro.util.AppContext;
import hk.lanberel.ketradepro.util.TextFormat;
import hk.lanberel.ketradepro.marketinfo.models.Quote;
import hk.lanberel.ketradepro.marketinfo.models.Stock;
import hk.lanberel.ketradepro.marketinfo.views.ChartView;
import hk.lanberel.ketradepro.marketinfo.views.ListViewInScrollView;
import hk.lanberel.ketradepro.ui.AYPressedEffectImageView;
import hk.com.lanberel.boa.trade.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A TabbedFragment whose view fields stay null until onViewCreated looks them up. Any method that
 * touches them (reloadData, setupQuoteProperties, updateLayoutSizes, updateLotEstimate,
 * updateSuspendedStatus) may run only after the view has been created.
 */
public class BaseQuoteFragment extends TabbedFragment {

    private EditText searchEditText;
    private TextView nameTextView;
    private ImageView stockTypeImageView;
    private ImageView ahImageView;
    private TextView nominalTextView;
    private View changeLayout;
    private TextView changeTextView;
    private TextView changePerTextView;
    private EditText lotEditText = null;
    private TextView lotTextView = null;
    private TextView dateTextView;
    private ListViewInScrollView listView;
    private QuotePropertyAdapter listViewAdapter;
    private View bidAskBoardLayout;
    private View bidAskBoard;
    private View chartViewLayout;
    private View chartView;
    private TextView bidNameTextView;
    private TextView askNameTextView;
    private LinearLayout bidBoardLayout;
    private LinearLayout askBoardLayout;

    /**
     * Non-null as initialized; setQuote can replace it, and the next setupQuoteProperties or
     * reloadData call reads whatever object is held at that moment, including from the click
     * handlers below.
     */
    private Quote quote = new Quote();
    /**
     * Row definitions for the property list. setupQuoteProperties clears and refills this same
     * list object rather than replacing it, and reloadData passes it with the quote to the
     * adapter's updateQuote.
     */
    private ArrayList<Quote.PropertyPair> propertyPairs = new ArrayList<Quote.PropertyPair>();
    /**
     * When true, rows use 56 instead of 28 density-independent units and board texts are scaled by
     * 1.2; it is flipped by toggleZoom or set by setIsZoom.
     */
    private boolean isZoom = false;
    /**
     * Row height in pixels: 28 units times screen density, rounded to nearest by adding 0.5 before
     * the int cast. For example, density 2.0 gives 56.5, stored as 56, and density 1.5 gives 42.5,
     * stored as 42. The bid/ask board height, the chart height and the chart top margin are all
     * whole multiples of this value.
     */
    private int listItemHeight = (int) (28 * AppContext.getGloableMetrics().density + 0.5f);
    /**
     * Helper for the broker board. onViewCreated attaches it, reloadData feeds it name, nominal,
     * change, transaction times and broker ids, and showBrokerBoard displays it.
     */
    private RealtimeBrokerFragment brokerBoardHelper = new RealtimeBrokerFragment();
    private AYPressedEffectImageView brokerToggleImageView;
    private LinearLayout bidAskExpandLayout;
    private ImageView actionImageView = null;
    /**
     * Lot size and nominal price cached from the last quote for updateLotEstimate. reloadData
     * zeroes both when the quote has no code, which makes the estimate fall back to the plain tip
     * text.
     */
    private int lot = 1;
    private double nominal = 0;

    protected int getOrderInputLayoutId() {
        return orderInputLayoutId;
    }

    /**
     * Holds -1 until onViewCreated stores the order input container id. buyStock and sellStock
     * pass whatever value it has at click time.
     */
    private int orderInputLayoutId = -1;

    protected Quote getQuote() {
        return quote;
    }

    protected void setQuote(Quote q) {
        quote = q;
    }

    protected EditText getSearchEditText() {
        return searchEditText;
    }

    /**
     * Casts the stored view, so the view with id chartview in the inflated layout must be a
     * ChartView, or the cast throws.
     */
    protected ChartView getChartView() {
        return (ChartView) chartView;
    }

    protected View getChartViewLayout() {
        return chartViewLayout;
    }

    /**
     * Hook run by the search field's editor action and by the automatic search in onViewCreated.
     * It does nothing in this class, so entered search text has an effect only where a subclass
     * supplies a body.
     */
    protected void performSearch() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    /**
     * @param inflater The LayoutInflater object that can be used to inflate
     *                 any views in the fragment,
     * @param container If non-null, this is the parent view that the fragment's
     *                 UI should be attached to. The fragment should not add the view itself,
     *                 but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                          from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_quote_with_orderinput, container, false);
        // The share-type icon's clicks go to onAhShareClick; reloadData later sets its drawable
        // from the current stock.
        ahImageView = (ImageView)view.findViewById(R.id.ah_imageview);
        ahImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAhShareClick(v);
            }
        });
        return view;
    }

    public int getListItemHeight() {
        return listItemHeight;
    }

    /**
     * Takes a height in density-independent units and converts it to pixels with the same
     * round-to-nearest step as the field initializer. It resizes no views itself, so callers
     * follow it with updateLayoutSizes, as applyZoom does.
     */
    public void setListItemHeight(int roughHeight) {
        listItemHeight = (int) (roughHeight * AppContext.getGloableMetrics().density + 0.5f);
    }

    /**
     * Chooses 56 or 28 units from isZoom, then resizes the board, texts, list rows and chart. Call
     * it after changing isZoom, because setIsZoom alone changes nothing on screen.
     */
    public void applyZoom() {
        if(isZoom) {
            setListItemHeight(56);
        }
        else {
            setListItemHeight(28);
        }
        updateLayoutSizes();
    }

    public ListViewInScrollView getListView() {
        return listView;
    }

    public QuotePropertyAdapter getListViewAdapter() {
        return listViewAdapter;
    }

    public View getBidAskBoardLayout() {
        return bidAskBoardLayout;
    }

    public View getBidAskBoard() {
        return bidAskBoard;
    }

    public ImageView getActionImageview() {
        return actionImageView;
    }

    public View getLotEditText() {
        return lotEditText;
    }

    public View getLotTextView() {
        return lotTextView;
    }

    public void setBidaskexpandlayout(LinearLayout baskel) {
        bidAskExpandLayout = baskel;
    }

    public LinearLayout getBidaskexpandlayout() {
        return bidAskExpandLayout;
    }

    /**
     * @param view The View returned by onCreateView(LayoutInflater, ViewGroup, Bundle).
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                          from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        new StringBuilder("setNameValueWithProperty 1 : ").append(MarketInfoConfig.getInstance().getquoteTitlefontSize()).append(" ").append(MarketInfoConfig.getInstance().getquoteValuefontSize()).toString();
        // The order input container id is stored and registered with AppServiceWrapper before any
        // buy or sell click can read it through getOrderInputLayoutId.
        orderInputLayoutId = R.id.orderinput_layout;
        AppServiceWrapper.getWrapperInstance().setOrderInputLayoutID(orderInputLayoutId);
        // Each lookup assumes the inflated layout holds a view with that id and of that class. A
        // missing id leaves the field null, and the setText and listener calls that follow would
        // then throw.
        nameTextView = (TextView) view.findViewById(R.id.name_textview);
        stockTypeImageView = (ImageView) view.findViewById(R.id.stocktype_imageview);
        nominalTextView = (TextView) view.findViewById(R.id.nominal_textview);
        changeLayout = view.findViewById(R.id.change_layout);
        changeTextView = (TextView) view.findViewById(R.id.change_textview);
        changePerTextView = (TextView) view.findViewById(R.id.changeper_textview);
        lotEditText = (EditText) view.findViewById(R.id.lot_edittext);
        lotTextView = (TextView) view.findViewById(R.id.lot_textview);
        dateTextView = (TextView) view.findViewById(R.id.date_textview);
        searchEditText = (EditText) view.findViewById(R.id.search_edittext);
        brokerToggleImageView = (AYPressedEffectImageView) view.findViewById(R.id.rt_broker_toggle_imageview);
        // Both fields start empty; the lot tip gets its real text once setupQuoteProperties
        // reaches reloadData, which runs updateLotEstimate.
        searchEditText.setText("");
        lotTextView.setText("");

        // Links the broker helper to this fragment before setupQuoteProperties triggers
        // reloadData, which writes name, change and broker data into the helper.
        RealtimeBrokerFragment.attachBrokerFragment(this,brokerBoardHelper);
        // Recompute the lot-size estimation whenever the lot count changes
        lotEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // DO NOTHING
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // DO NOTHING
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit recomputes the estimate, including the clearing done when the field
                // gains focus. With an empty field the parsed count is not positive, so the plain
                // tip is shown.
                updateLotEstimate();
            }
        });
        // Clear the lot field when it gains focus
        lotEditText.setOnFocusChangeListener( new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean b) {
                // Gaining focus empties the field, which fires afterTextChanged and resets the
                // tip; losing focus (b false) keeps whatever was typed.
                if(b)lotEditText.setText("");
            }
        });

        searchEditText.setOnFocusChangeListener( new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // The same clear-on-focus rule as the lot field, so each search starts from an
                // empty field.
                if(b)searchEditText.setText("");
            }
        });
        searchEditText.setOnEditorActionListener( new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int action, KeyEvent event) {
                // Returning false when no search ran leaves the event unconsumed, so the editor
                // can apply its default handling.
                boolean performed = false;
                // Accepts either the IME search action or a key event carrying the Enter key code.
                // The event is null when the action comes from the soft keyboard alone, hence the
                // null check before reading its key code.
                if (action == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Hide the software keyboard before searching
                    AppContext.hideKeyboard(searchEditText);
                    // Blank text, as StringUtils.isBlank judges it, only hides the keyboard: no
                    // search runs, focus stays and the method returns false.
                    if (!StringUtils.isBlank(searchEditText.getText().toString())) {
                        performSearch();
                        // Focus is cleared only after a search, so the next tap on the field fires
                        // its focus listener again and empties it for new input.
                        searchEditText.clearFocus();
                        performed = true;
                    }

                }
                return performed;
            }
        });


        view.findViewById(R.id.action_imageview).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In debug logging mode the full option array is shown in a dialog. Otherwise no
                // dialog appears, and the button goes straight to the company news tab for the
                // current stock, as in the final else-if branch.
                String[] menu = getActivity().getResources().getStringArray(R.array.quote_options);
                if(MarketInfoConfig.getInstance().debugLogging){
                    menu = getActivity().getResources().getStringArray(R.array.quote_options_full_version);
                }
                else menu = getActivity().getResources().getStringArray(R.array.quote_options);
                if(MarketInfoConfig.getInstance().debugLogging) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.quote_options_title)
                            .setItems(menu, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Every option first requires a quote with a non-blank stock
                                    // code; without one the selection is dropped and nothing is
                                    // broadcast.
                                    if ((quote == null)
                                            || StringUtils.isBlank(quote.getStock().getCode())) {
                                        return;
                                    }
                                    // The code is read once into a final local, so each delayed
                                    // runnable sends the code as it was when the option was
                                    // picked.
                                    final String code = quote.getStock().getCode();
                                    // The option index maps by position: 0 profile, 1 company
                                    // news, 2 industry page, 3 dividend, 4 related warrants, 5
                                    // related CBBCs. Any higher index does nothing.
                                    if(which == 0) {
                                        AppContext.getGlobalContext().sendBroadcast(AppContext.createIntent("CenterTabAction", "TabItemKey", MarketInfoPage.CoInfo));
                                        // The page switch is broadcast at once, and the sub-tab
                                        // and stock code follow 100 ms later on the main thread,
                                        // so the page request is always sent before the sub-tab
                                        // request.
                                        AppContext.postOnMainThreadDelayed( new Runnable() {
                                            @Override
                                            public void run() {
                                                AppContext.getGlobalContext().sendBroadcast(
                                                        AppContext.createIntentWithStringExtra("CoInfoTabAction",
                                                                "TabItemKey", FinancialTab.Profile,
                                                                "StockCodeKey", code));
                                            }
                                        },100);

                                    } else if(which == 1) {
                                        // Same two-step pattern, but the follow-up goes to the
                                        // news tab action with the company category instead of a
                                        // CoInfo sub-tab.
                                        AppContext.getGlobalContext().sendBroadcast(AppContext.createIntent("CenterTabAction", "TabItemKey", MarketInfoPage.News));
                                        AppContext.postOnMainThreadDelayed( new Runnable() {
                                            @Override
                                            public void run() {
                                                AppContext.getGlobalContext().sendBroadcast(
                                                        AppContext.createIntentWithStringExtra("NewsTabAction",
                                                                "TabItemKey", NewsCategory.Company,
                                                                "StockCodeKey", code));
                                            }
                                        },100);

                                    } else if(which == 2) {
                                        // The industry page is opened with a single broadcast that
                                        // carries no stock code and has no delayed follow-up.
                                        AppContext.getGlobalContext().sendBroadcast(AppContext.createIntent("CenterTabAction", "TabItemKey", MarketInfoPage.Industry));

                                    } else if(which == 3) {
                                        AppContext.getGlobalContext().sendBroadcast(AppContext.createIntent("CenterTabAction", "TabItemKey", MarketInfoPage.CoInfo));
                                        AppContext.postOnMainThreadDelayed( new Runnable() {
                                            @Override
                                            public void run() {
                                                AppContext.getGlobalContext().sendBroadcast(
                                                        AppContext.createIntentWithStringExtra("CoInfoTabAction",
                                                                "TabItemKey", FinancialTab.Dividend,
                                                                "StockCodeKey", code));
                                            }
                                        },100);

                                    } else if(which == 4) {
                                        AppContext.getGlobalContext().sendBroadcast(AppContext.createIntent("CenterTabAction", "TabItemKey", MarketInfoPage.CoInfo));
                                        AppContext.postOnMainThreadDelayed( new Runnable() {
                                            @Override
                                            public void run() {
                                                AppContext.getGlobalContext().sendBroadcast(
                                                        AppContext.createIntentWithStringExtra("CoInfoTabAction",
                                                                "TabItemKey", FinancialTab.RelatedWarrants,
                                                                "StockCodeKey", code));
                                            }
                                        },100);

                                    } else if(which == 5) {
                                        AppContext.getGlobalContext().sendBroadcast(AppContext.createIntent("CenterTabAction", "TabItemKey", MarketInfoPage.CoInfo));
                                        AppContext.postOnMainThreadDelayed( new Runnable() {
                                            @Override
                                            public void run() {
                                                AppContext.getGlobalContext().sendBroadcast(
                                                        AppContext.createIntentWithStringExtra("CoInfoTabAction",
                                                                "TabItemKey", FinancialTab.RelatedCBBCs,
                                                                "StockCodeKey", code));
                                            }
                                        },100);

                                    }
                                }
                            }).create().show();
                }
                else if((quote != null)
                        && !StringUtils.isBlank(quote.getStock().getCode())) {
                    // The non-debug path uses the same blank-code guard as the dialog, then the
                    // same news page switch and delayed company news request as option 1.
                    final String stockCode = quote.getStock().getCode();
                    AppContext.getGlobalContext().sendBroadcast(AppContext.createIntent("CenterTabAction", "TabItemKey", MarketInfoPage.News));
                    AppContext.postOnMainThreadDelayed( new Runnable() {
                        @Override
                        public void run() {
                            AppContext.getGlobalContext().sendBroadcast(AppContext.createIntentWithStringExtra("NewsTabAction", "TabItemKey", NewsCategory.Company, "StockCodeKey", stockCode));
                        }
                    }, 100);
                }
            }
        });
        view.findViewById(R.id.add_imageview).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current quote's exchange code, code, topic and counter id to
                // AppServiceWrapper, which receives this fragment as its first argument.
                AppServiceWrapper.getWrapperInstance().addToWatchlist(BaseQuoteFragment.this, getQuote().getExchangeCode(), getQuote().getCode(), getQuote().getPmpTopic(), getQuote().getCounterId());
            }
        });

        brokerToggleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the broker helper; the toggle's visibility is decided in
                // setupQuoteProperties.
                showBrokerBoard();
            }
        });

        view.findViewById(R.id.buy_imageview).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Buy and sell clicks are ignored in one specific application package, the same
                // package whose search and lot fields are disabled at the end of this method.
                if (!getActivity().getPackageName().toString().equals("hk.com.lanberel.run.trade")){
                    // Buy opens the full order input; the sell handler below uses the lite variant
                    // through sellStock.
                    buyStock();
                }
            }
        });
        view.findViewById(R.id.sell_imageview).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!getActivity().getPackageName().toString().equals("hk.com.lanberel.run.trade")){
                    sellStock();
                }
            }
        });
        // The zoom button is optional in the layout. A null lookup skips it, and any throwable
        // raised while wiring it is caught so the rest of the setup still runs.
        try{
            if(view.findViewById(R.id.actionZoom_imageview) != null) {
                view.findViewById(R.id.actionZoom_imageview).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleZoom();
                    }
                });
            }
        }
        catch (Throwable ex) {

        }

        actionImageView = (ImageView)view.findViewById(R.id.action_imageview);
        ImageView addImageView = (ImageView)view.findViewById(R.id.add_imageview);

        listView = (ListViewInScrollView) view.findViewById(R.id.listview);

        // The adapter is built from this fragment's quote and propertyPairs objects;
        // setupQuoteProperties later fills propertyPairs, and reloadData calls updateQuote.
        listViewAdapter = new QuotePropertyAdapter(quote, propertyPairs);
        listView.setAdapter(listViewAdapter);

        bidAskBoardLayout = view.findViewById(R.id.bid_ask_board_layout);
        bidAskBoard = view.findViewById(R.id.bid_ask_board);
        getActivity().getLayoutInflater();
        getOrderInputLayoutId();
        chartViewLayout = view.findViewById(R.id.chartview_layout);
        chartView = view.findViewById(R.id.chartview);
        try {
            // When this config flag is set, both the chart and its container are hidden; a
            // throwable from the check is caught, and the chart then keeps the visibility given by
            // the layout.
            if (MarketInfoConfig.getInstance().isPhillip_logic()) {
                chartView.setVisibility(View.GONE);
                chartViewLayout.setVisibility(View.GONE);
            }
        }
        catch (Throwable ex ) {

        }
        bidNameTextView = (TextView)view.findViewById(R.id.bid_name_textview);
        askNameTextView = (TextView)view.findViewById(R.id.ask_name_textview);
        bidAskExpandLayout = (LinearLayout)view.findViewById(R.id.bid_ask_expand_layout);

        new StringBuilder("setNameValueWithProperty : ").append(MarketInfoConfig.getInstance().getquoteTitlefontSize()).append(" ").append(MarketInfoConfig.getInstance().getquoteValuefontSize()).toString();
        // The bid and ask title labels start at the configured title font size; updateLayoutSizes
        // and reloadData later re-apply it, scaled by 1.2 when zoomed.
        bidNameTextView.setTextSize(MarketInfoConfig.getInstance().getquoteTitlefontSize());
        askNameTextView.setTextSize(MarketInfoConfig.getInstance().getquoteTitlefontSize());

        bidBoardLayout = (LinearLayout)view.findViewById(R.id.bid_board);
        askBoardLayout = (LinearLayout)view.findViewById(R.id.ask_board);

        // Initial sizes: the board gets six rows and the chart five. With 56 px rows that is 336
        // px and 280 px; updateLayoutSizes may later grow the board to ten rows.
        ViewGroup.LayoutParams layoutParams = bidAskBoard.getLayoutParams();
        layoutParams.height = listItemHeight * 6;
        bidAskBoard.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams chartParams = chartView.getLayoutParams();
        chartParams.height = listItemHeight * 5;
        chartView.setLayoutParams(chartParams);
        // The expand area starts hidden; other code can reach it through getBidaskexpandlayout and
        // setBidaskexpandlayout.
        bidAskExpandLayout.setVisibility(View.GONE);
        // With auto refresh, the action, watchlist and chart areas are hidden.
        // setupQuoteProperties also switches delayed quotes to the short four-row property set in
        // that mode.
        if(MarketInfoConfig.getInstance().autoRefresh) {
            if (actionImageView != null) actionImageView.setVisibility(View.GONE);
            if (addImageView != null) addImageView.setVisibility(View.GONE);
            if (chartViewLayout != null) chartViewLayout.setVisibility(View.GONE);
        }

        // Builds the rows and, through reloadData, fills all values. Zoom is applied afterwards
        // because updateLayoutSizes reads the final visibility of the sixth bid level and of the
        // chart container.
        setupQuoteProperties();

        if(isZoom) {
            applyZoom();
        }

        // In one specific package a quote loads at once: the search field is set to "1",
        // performSearch runs, and focus is cleared as after a manual search.
        if(getActivity().getPackageName().toString().equals("hk.com.lanberel.hlee.trade")){
            searchEditText.setText("1");
            performSearch();
            searchEditText.clearFocus();
        }
        // In another specific package, both text fields are dimmed to half opacity and made
        // non-editable: not focusable, disabled, with no cursor and no key listener.
        if(getActivity().getPackageName().toString().equals("hk.com.lanberel.run.trade")) {
            searchEditText.setAlpha(0.5f);
            searchEditText.setFocusable(false);
            searchEditText.setEnabled(false);
            searchEditText.setCursorVisible(false);
            searchEditText.setKeyListener(null);
            lotEditText.setAlpha(0.5f);
            lotEditText.setFocusable(false);
            lotEditText.setEnabled(false);
            lotEditText.setCursorVisible(false);
            lotEditText.setKeyListener(null);
        }
    }

    /**
     * Opens the full order input for the current quote's exchange and code in the container stored
     * by onViewCreated. If the config reports zero available exchanges, it shows an alert instead,
     * posted to the UI thread with runOnUiThread, and returns without opening any order screen.
     * The alert's OK button has an empty handler, so pressing it only closes the dialog.
     */
    public void buyStock() {
        new StringBuilder("QuoteFragmentbuybuybuy : ").append(getOrderInputLayoutId()).toString();
        if(MarketInfoConfig.getInstance().getAvailExchange() == 0) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Dialog);
            builder.setMessage(R.string.no_avail_exchange);
            builder.setPositiveButton(R.string.alert_ok_title, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    builder.create().show();
                }
            });
            return;
        }

        AppServiceWrapper.getWrapperInstance().showOrderInput(this, getQuote().getExchangeCode(), getQuote().getCode(), getOrderInputLayoutId());
    }

    /**
     * Uses the same zero-exchange guard and alert as buyStock, but opens the order input through
     * showOrderInputLite.
     */
    public void sellStock() {

        new StringBuilder("QuoteFragmentsellsellsell: ").append(getOrderInputLayoutId()).toString();
        if(MarketInfoConfig.getInstance().getAvailExchange() == 0) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Dialog);
            builder.setMessage(R.string.no_avail_exchange);
            builder.setPositiveButton(R.string.alert_ok_title, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    builder.create().show();
                }
            });
            return;
        }
        AppServiceWrapper.getWrapperInstance().showOrderInputLite(this, getQuote().getExchangeCode(), getQuote().getCode(), getOrderInputLayoutId());
    }

    /**
     * Parses the typed count with TextFormat.parseIntOrZero. When lot size, count and nominal are
     * all positive, it shows lot × count × nominal in the quote_lot_tip string; for example, lot
     * 500, count 2 and nominal 3.25 give 1000 × 3.25 = 3250.0, passed to formatGroupedMax with 2.
     * If any factor is zero or negative, it shows the plain quote_lot text.
     */
    private void updateLotEstimate() {
        int input = TextFormat.parseIntOrZero(lotEditText.getText().toString());
        if (lot > 0 && input > 0 && nominal > 0) {
            lotTextView.setText(getActivity().getString(R.string.quote_lot_tip, TextFormat.formatGroupedMax(lot * input * nominal, 2)));
        }
        else
        {
            lotTextView.setText(R.string.quote_lot);
        }
    }

    /**
     * Re-applies sizes from the current listItemHeight. The board becomes ten rows when the sixth
     * bid price view is visible and six otherwise. All 22 board texts (two titles and ten levels
     * per side) get the title font size, the adapter gets the row height and zoom flag, and a
     * visible chart is moved and resized.
     */
    public void updateLayoutSizes() {
        //first we need to know the listItemHeight has been set then the rest is correct set
        int listItemHeight = getListItemHeight();

        // Views are searched from the root view rather than from the board, so the level views are
        // found wherever they sit in the window's view tree.
        TextView levels = (TextView)bidAskBoard.getRootView().findViewById(R.id.bid_price6_textview);
        if(levels != null && bidAskBoard != null) {
            // For example, with 56 px rows a visible sixth level gives a 560 px board, and a
            // hidden one gives 336 px.
            if(levels.getVisibility() == View.VISIBLE)
            {
                //resize to 10 levels of board, its parents will be re-adjust
                ViewGroup.LayoutParams params = bidAskBoard.getLayoutParams();
                params.height = listItemHeight * 10;
                bidAskBoard.setLayoutParams(params);
            }else{
                //resize to 6 levels of board, its parents will be re-adjust
                ViewGroup.LayoutParams params = bidAskBoard.getLayoutParams();
                params.height = listItemHeight * 6;
                bidAskBoard.setLayoutParams(params);
            }
        }
        //regardless items changed, we need to update the corresponding text size as well
        float textSize = MarketInfoConfig.getInstance().getquoteTitlefontSize();
        // For example, a 14 sp title size becomes 16.8 sp when zoomed; the same factor is used for
        // the broker volume texts in reloadData.
        if(isZoom) {
            textSize = MarketInfoConfig.getInstance().getquoteTitlefontSize() * 1.2f;
        }
        ((TextView)bidAskBoard.getRootView().findViewById(R.id.bid_name_textview)).setTextSize(textSize);
        ((TextView)bidAskBoard.getRootView().findViewById(R.id.bid_price1_textview)).setTextSize(textSize);
        ((TextView)bidAskBoard.getRootView().findViewById(R.id.bid_price2_textview)).setTextSize(textSize);
        ((TextView)bidAskBoard.getRootView().findViewById(R.id.bid_price3_textview)).setTextSize(textSize);
        ((TextView)bidAskBoard.getRootView().findViewById(R.id.bid_price4_textview)).setTextSize(textSize);
        ((TextView)bidAskBoard.getRootView().findViewById(R.id.bid_price5_textview)).setTextSize(textSize);
        ((TextView)bidAskBoard.getRootView().findViewById(R.id.bid_price6_textview)).setTextSize(textSize);
        ((TextView)bidAskBoard.getRootView().findViewById(R.id.bid_price7_textview)).setTextSize(textSize);
        ((TextView)bidAskBoard.getRootView().findViewById(R.id.bid_price8_textview)).setTextSize(textSize);
        ((TextView)bidAskBoard.getRootView().findViewById(R.id.bid_price9_textview)).setTextSize(textSize);
        ((TextView)bidAskBoard.getRootView().findViewById(R.id.bid_price10_textview)).setTextSize(textSize);
        ((TextView)bidAskBoard.getRootView().findViewById(R.id.ask_name_textview)).setTextSize(textSize);
        ((TextView)bidAskBoard.getRootView().findViewById(R.id.ask_price1_textview)).setTextSize(textSize);
        ((TextView)bidAskBoard.getRootView().findViewById(R.id.ask_price2_textview)).setTextSize(textSize);
        ((TextView)bidAskBoard.getRootView().findViewById(R.id.ask_price3_textview)).setTextSize(textSize);
        ((TextView)bidAskBoard.getRootView().findViewById(R.id.ask_price4_textview)).setTextSize(textSize);
        ((TextView)bidAskBoard.getRootView().findViewById(R.id.ask_price5_textview)).setTextSize(textSize);
        ((TextView)bidAskBoard.getRootView().findViewById(R.id.ask_price6_textview)).setTextSize(textSize);
        ((TextView)bidAskBoard.getRootView().findViewById(R.id.ask_price7_textview)).setTextSize(textSize);
        ((TextView)bidAskBoard.getRootView().findViewById(R.id.ask_price8_textview)).setTextSize(textSize);
        ((TextView)bidAskBoard.getRootView().findViewById(R.id.ask_price9_textview)).setTextSize(textSize);
        ((TextView)bidAskBoard.getRootView().findViewById(R.id.ask_price10_textview)).setTextSize(textSize);


        //Then, the real quote information list
        if(listViewAdapter != null ) {
            // The adapter receives the pixel height and the zoom flag on every call, whether or
            // not the value changed.
            listViewAdapter.setListItemHeight(listItemHeight);
            listViewAdapter.setIsLargeFont(isZoom);
        }
        if (chartViewLayout != null && chartViewLayout.getVisibility() == View.VISIBLE ) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) chartViewLayout.getLayoutParams();
            // Real-time quotes get six rows of top margin and others five, matching the margins
            // setupQuoteProperties sets for the same flag. With 56 px rows that is 336 px versus
            // 280 px.
            if(getQuote() != null && getQuote().isRealTime) {
                layoutParams.setMargins(0, listItemHeight * 6, 0, 0);
            }
            else {
                layoutParams.setMargins(0, listItemHeight * 5, 0, 0);
            }
            chartViewLayout.setLayoutParams(layoutParams);

            if(chartView != null) {
                ViewGroup.LayoutParams chartParams = chartView.getLayoutParams();
                chartParams.height = listItemHeight * 5;
                chartView.setLayoutParams(chartParams);
            }
            // Runs only when the chart container is visible, after the new margin and height are
            // set.
            onChartResized();
        }
    }

    /**
     * Called by updateLayoutSizes after a visible chart has been resized; empty in this class.
     */
    public void onChartResized() {

    }

    /**
     * Only stores the flag. Views change on the next applyZoom, which onViewCreated runs when the
     * flag is already true.
     */
    public void setIsZoom(boolean isZoom) {
        this.isZoom = isZoom;
    }

    public void showBrokerBoard() {
        brokerBoardHelper.showIn(this);
    }

    /**
     * Writes the current quote into every view. With a blank stock code it clears the header, the
     * lot fields, the broker helper and both volume boards, and zeroes lot and nominal. Otherwise
     * it fills the name, icons, price and change, lot estimate, real-time label, best bid and ask
     * in the name labels, and broker volumes. Both paths then set the bid/ask labels, refresh the
     * list adapter and apply the suspended state last.
     */
    @Override
    public void reloadData() {
        // The nominal colour is reset to the theme default first, so a rise/fall colour or
        // suspended red from an earlier quote does not carry over.
        nominalTextView.setTextColor(getResources().getColor(R.color.theme1_qoute_nominalTextView_text_color));
        // The labels start from the plain bid and ask names; with a blank code they are set
        // without prices.
        SpannableStringBuilder bidNameSpannableStringBuilder = new SpannableStringBuilder(getActivity().getString(R.string.bid_ask_boader_bid_name));
        SpannableStringBuilder askNameSpannableStringBuilder = new SpannableStringBuilder(getActivity().getString(R.string.bid_ask_boader_ask_name));

        if (StringUtils.isBlank(quote.getStock().getCode())) {
            nameTextView.setText("");
            brokerBoardHelper.clearQuote();
            stockTypeImageView.setImageDrawable(null);
            nominalTextView.setText("");
            changeLayout.setBackground(null);
            changeTextView.setText("");
            changePerTextView.setText("");
            lotEditText.setText("");
            lotTextView.setText("");
            dateTextView.setText("");
            lot = 0; nominal = 0;
            // Every child of both boards is cast to TextView, so these layouts must contain only
            // text views.
            for (int col = 0; col < bidBoardLayout.getChildCount(); col++) {
                TextView textView = (TextView) bidBoardLayout.getChildAt(col);
                textView.setText("");
            }
            for (int col = 0; col < askBoardLayout.getChildCount(); col++) {
                TextView textView = (TextView) askBoardLayout.getChildAt(col);
                textView.setText("");
            }

        }
        else {
            // Code and name are joined by two spaces, for example "00005  NAME", and the helper
            // gets the same text with the nominal price.
            nameTextView.setText(String.format("%s  %s", quote.getStock().getCode(), quote.getStock().getName()));
            brokerBoardHelper.setNameAndNominal(String.format("%s  %s", quote.getStock().getCode(), quote.getStock().getName()), quote.nominal);
            stockTypeImageView.setImageDrawable(RiseFallColors.getInstance().getStockIcon(quote.getStock()));
            // One specific package swaps in its own stock-type icon, replacing the one set just
            // above.
            if(AppContext.getGlobalContext().getPackageName().equals("hk.com.lanberel.zcai.trade")){
                stockTypeImageView.setImageDrawable(RiseFallColors.getInstance().getStockZcaiIcon(quote.getStock()));
            }
            ahImageView.setImageDrawable(RiseFallColors.getInstance().getShareTypeIcon(quote.getStock()));
            // Price and change are shown only when both nominal and close are positive. A zero on
            // either clears the three texts, the change background and the helper's change values.
            if (quote.nominal > 0 && quote.close > 0) {
                String nominal = TextFormat.formatThreeDecimalsOrEmpty(quote.nominal);
                nominalTextView.setText(nominal);
                // The format always prints a sign: change 0.25 shows "+0.250", and changePer -1.5
                // shows "(-1.50%)".
                changeTextView.setText(String.format("%+.3f", quote.change));
                changePerTextView.setText(String.format("(%+.2f%%)", quote.changePer));
                int textcolor = (RiseFallColors.getInstance().getRiseFallColor(quote.change));
                // In debug mode the nominal keeps the theme colour set at the top of this method.
                if(!MarketInfoConfig.getInstance().debugMode) {
                    nominalTextView.setTextColor(textcolor);
                }
                changeLayout.setBackgroundResource(RiseFallColors.getInstance().getRiseFallBackground(quote.change));
                // Change texts are black on the rise/fall background, except in one specific
                // package, where the next branch turns them white.
                changeTextView.setTextColor(0xFF000000 );
                changePerTextView.setTextColor(0xFF000000);
                brokerBoardHelper.setChangeValues(quote.change, quote.changePer, RiseFallColors.getInstance().getRiseFallBackground(quote.change));
                if(getActivity().getPackageName().equals("hk.com.lanberel.safeg.trade")){
                    changeTextView.setTextColor(0xFFFFFFFF);
                    changePerTextView.setTextColor(0xFFFFFFFF);
                }
            } else {
                nominalTextView.setText("");
                changeTextView.setText("");
                changePerTextView.setText("");
                changeLayout.setBackground(null);

                brokerBoardHelper.clearChange();
            }

            new StringBuilder("AYQuoteFragment-isRealTime").append(quote.getCode()).toString();
            new StringBuilder("AYQuoteFragment-isRealTime").append(quote.getExchangeCode()).toString();
            new StringBuilder("AYQuoteFragment-isRealTime").append(quote.isRealTime).toString();
            new StringBuilder("AYQuoteFragment-isRealTimeEntitlement").append(quote.isRealTimeEntitlement).toString();
            // The cached lot and nominal are updated before updateLotEstimate, so the tip uses
            // this quote together with whatever count is already in the lot field.
            lot = quote.lot;
            nominal = quote.nominal;
            updateLotEstimate();
            String realTime = "";
            // The label starts from isRealTime. The next check can replace it with the entitlement
            // flag, and the package check further down can override both.
            if (quote.isRealTime) {
                realTime = getActivity().getString(R.string.quote_realtime);
            } else {
                realTime = getActivity().getString(R.string.quote_delayed);
            }
            new StringBuilder("quote_enq_response is called 2 delay_indicator : ").append(quote.isRealTimeEntitlement).append(" ").append(quote.isRealTime).toString();
            // When the config flag or the per-exchange check on AppServiceWrapper holds,
            // isRealTimeEntitlement decides between the real-time and delayed labels instead of
            // isRealTime.
            if ( MarketInfoConfig.getInstance().isPhillip_logic() || AppServiceWrapper.getWrapperInstance().isReutersEnabled(quote.getStock().getExchangeCode())) {
                if (quote.isRealTimeEntitlement) {
                    realTime = getActivity().getString(R.string.quote_realtime);
                } else {
                    realTime = getActivity().getString(R.string.quote_delayed);
                }
            }
            new StringBuilder("LicenseTypeRealtimeSnapshot 11 : ").append(MarketInfoConfig.getInstance().getLicenseType()).toString();
            // For snapshot exchanges with a known date, the date goes on a second line, giving
            // "<label>\n<date>".
            if (AppServiceWrapper.getWrapperInstance().isSnapshotQuote(quote.getExchangeCode()) && quote.date != null) {
                new StringBuilder("LicenseTypeRealtimeSnapshot 12 : ").append(MarketInfoConfig.getInstance().getLicenseType()).toString();
                realTime += "\n" + quote.date;
            }
            // For one specific package and the two exchange codes tested here, the label is forced
            // to the real-time text plus the date, whatever the earlier checks chose.
            if (getActivity().getPackageName().equals("hk.com.lanberel.posang.trade"))
                if(quote.getExchangeCode().equals("SHA") || quote.getExchangeCode().equals("SZA"))
            {
                new StringBuilder("LicenseTypeRealtimeSnapshot 2-1 : ").append(realTime).append(" ").append(quote.getExchangeCode()).toString();
                realTime = getActivity().getString(R.string.quote_realtime) + "\n" + quote.date;
            }
            if(quote.isQuoteLocal) dateTextView.setText("");
            new StringBuilder("LicenseTypeRealtimeSnapshot 1-1 : ").append(realTime).append(" ").append(quote.getExchangeCode()).toString();
            dateTextView.setText(realTime);

            // The best bid (index 0) is appended after a space and coloured with valueColor, and
            // the span ends at the text's end. For example, a three-character label plus " 1.230"
            // has length 9, so characters 4 to 9 are coloured; an empty price gives an empty span.
            String bidStr = TextFormat.formatThreeDecimalsOrEmpty(quote.bidPrices[0]);
            bidNameSpannableStringBuilder.append( " " + bidStr);
            bidNameSpannableStringBuilder.setSpan(new ForegroundColorSpan(RiseFallColors.getInstance().valueColor), bidNameSpannableStringBuilder.length()-bidStr.length(), bidNameSpannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            String askStr = TextFormat.formatThreeDecimalsOrEmpty(quote.askPrices[0]);
            askNameSpannableStringBuilder.append( " " + askStr);
            askNameSpannableStringBuilder.setSpan(new ForegroundColorSpan(RiseFallColors.getInstance().valueColor), askNameSpannableStringBuilder.length()-askStr.length(), askNameSpannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // Board volume texts use the title font size, scaled by 1.2 when zoomed, matching
            // updateLayoutSizes.
            float textSize = MarketInfoConfig.getInstance().getquoteTitlefontSize();
            if(isZoom) {
                textSize = MarketInfoConfig.getInstance().getquoteTitlefontSize() * 1.2f;
            }

            // Update the broker plate
            brokerBoardHelper.setTransTimes(quote.transTimes);
            brokerBoardHelper.setBidBrokers(quote.bidBrokerIDs);
            brokerBoardHelper.setAskBrokers(quote.askBrokerIDs);
            // Each board child col shows the volume at that level, with the broker count in
            // brackets when it is non-zero. For example, volume 5000 with 3 brokers shows
            // "5000(3)", and with 0 brokers just "5000". bidBrokers and askBrokers must have at
            // least as many entries as their board has children.
            for (int col = 0; col < bidBoardLayout.getChildCount(); col++) {
                TextView textView = (TextView) bidBoardLayout.getChildAt(col);
                textView.setText( quote.bidBrokers[col] == 0 ? (String.format("%s", quote.bidVolumeAt(col))) : (String.format("%s(%d)", quote.bidVolumeAt(col), quote.bidBrokers[col])));
                textView.setTextSize(textSize);
            }
            for (int col = 0; col < askBoardLayout.getChildCount(); col++) {
                TextView textView = (TextView) askBoardLayout.getChildAt(col);
                textView.setText( quote.askBrokers[col] == 0 ? (String.format("%s", quote.askVolumeAt(col))) : (String.format("%s(%d)", quote.askVolumeAt(col), quote.askBrokers[col])));
                textView.setTextSize(textSize);
            }
        }

        bidNameTextView.setText(bidNameSpannableStringBuilder);
        askNameTextView.setText(askNameSpannableStringBuilder);

        // Runs on both paths, so the property list always shows the current quote with the current
        // row set.
        listViewAdapter.updateQuote(quote, propertyPairs);

        // Runs last so that, for a suspended quote, its red status text replaces the price and
        // colour written above.
        updateSuspendedStatus();
    }

    /* Shows a suspended quote in red and hides the change values */
    public void updateSuspendedStatus() {
        // Suspension removes the change area with GONE, so it takes no space; any other quote
        // makes it visible again, so a quote that is no longer suspended shows its change on the
        // next reload.
        if(quote.isSuspended()) {
            nominalTextView.setTextColor(0xFFFF0000);
            nominalTextView.setText(getString(R.string.product_status_s));
            changeLayout.setVisibility(View.GONE);
        }
        else changeLayout.setVisibility(View.VISIBLE);

    }
    /**
     * Decides the layout for the current quote, then always calls reloadData. Stock type 1 leaves
     * the rows and the board visibility as they were. For other types, real-time quotes show the
     * bid/ask board and push the chart down six rows. Delayed quotes make the board INVISIBLE,
     * which keeps its space, and use five rows.
     */
    public void setupQuoteProperties() {
        // The broker toggle shows only for real-time quotes whose exchange code equals the literal
        // checked here, and only when the config enables the broker plate; every other case hides
        // it.
        if(quote.isRealTime && MarketInfoConfig.getInstance().isHKEXShowBrokerPlate() ) {
            if( quote.getExchangeCode() != null && "HKEX".equals( quote.getExchangeCode()))
                brokerToggleImageView.setVisibility(View.VISIBLE);
            else
                brokerToggleImageView.setVisibility(View.GONE);
        }
        else
            brokerToggleImageView.setVisibility(View.GONE);
        // Choose the property rows by stock type and real-time status
        if(((Stock)quote.getStock()).type != 1) {
            // Type 3 rows end with I_V, E_Price, DaystoExp, EGRatio and the 52-week low and high;
            // the type 4 branch below differs only in having CallPrice in place of I_V.
            if(((Stock)quote.getStock()).type == 3) {
                if (quote.isRealTime) {
                    bidAskBoardLayout.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) chartViewLayout.getLayoutParams();
                    layoutParams.setMargins(0, listItemHeight * 6, 0, 0);
                    chartViewLayout.setLayoutParams(layoutParams);

                    // Real-time sets put one field per row: the first six in the left column and
                    // the rest in the right, giving 12 rows here.
                    Quote.PropertyPair[] propertyPairsTmp = {
                            new Quote.PropertyPair(QuoteField.Low_High, QuoteField.Unknown),
                            new Quote.PropertyPair(QuoteField.Close_Open, QuoteField.Unknown),
                            new Quote.PropertyPair(QuoteField.Volume, QuoteField.Unknown),
                            new Quote.PropertyPair(QuoteField.Turnover, QuoteField.Unknown),
                            new Quote.PropertyPair(QuoteField.Spread, QuoteField.Unknown),
                            new Quote.PropertyPair(QuoteField.Lot, QuoteField.Unknown),
                            new Quote.PropertyPair(QuoteField.Unknown, QuoteField.I_V),
                            new Quote.PropertyPair(QuoteField.Unknown, QuoteField.E_Price),
                            new Quote.PropertyPair(QuoteField.Unknown, QuoteField.DaystoExp),
                            new Quote.PropertyPair(QuoteField.Unknown, QuoteField.EGRatio),
                            new Quote.PropertyPair(QuoteField.Unknown, QuoteField.Week52Low),
                            new Quote.PropertyPair(QuoteField.Unknown, QuoteField.Week52High),
                    };
                    // The shared list is cleared and refilled in place, and then the same adapter
                    // is set on the list again.
                    propertyPairs.clear();
                    propertyPairs.addAll(Arrays.asList(propertyPairsTmp));
                    listView.setAdapter(listViewAdapter);
                }
                else {
                    bidAskBoardLayout.setVisibility(View.INVISIBLE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) chartViewLayout.getLayoutParams();
                    layoutParams.setMargins(0, listItemHeight * 5, 0, 0);
                    chartViewLayout.setLayoutParams(layoutParams);

                    Quote.PropertyPair[] propertyPairsTmp;
                    // Without auto refresh the delayed set has 11 rows. With auto refresh only
                    // four pairs remain: bid/ask, range, volume/turnover and spread/lot.
                    if(!MarketInfoConfig.getInstance().autoRefresh) {
                        propertyPairsTmp = new Quote.PropertyPair[]{
                                new Quote.PropertyPair(QuoteField.Bid1Price, QuoteField.Ask1Price),
                                new Quote.PropertyPair(QuoteField.Low_High, QuoteField.Close_Open),
                                new Quote.PropertyPair(QuoteField.Volume, QuoteField.Turnover),
                                new Quote.PropertyPair(QuoteField.Spread, QuoteField.Lot),
                                new Quote.PropertyPair(QuoteField.P_E, QuoteField.Yield),
                                new Quote.PropertyPair(QuoteField.Unknown, QuoteField.I_V),
                                new Quote.PropertyPair(QuoteField.Unknown, QuoteField.E_Price),
                                new Quote.PropertyPair(QuoteField.Unknown, QuoteField.DaystoExp),
                                new Quote.PropertyPair(QuoteField.Unknown, QuoteField.EGRatio),
                                new Quote.PropertyPair(QuoteField.Unknown, QuoteField.Week52Low),
                                new Quote.PropertyPair(QuoteField.Unknown, QuoteField.Week52High),
                        };
                    } else {
                        propertyPairsTmp = new Quote.PropertyPair[]{
                                new Quote.PropertyPair(QuoteField.Bid1Price, QuoteField.Ask1Price),
                                new Quote.PropertyPair(QuoteField.Low_High, QuoteField.Close_Open),
                                new Quote.PropertyPair(QuoteField.Volume, QuoteField.Turnover),
                                new Quote.PropertyPair(QuoteField.Spread, QuoteField.Lot),
                        };
                    }
                    propertyPairs.clear();
                    propertyPairs.addAll(Arrays.asList(propertyPairsTmp));
                    listView.setAdapter(listViewAdapter);
                }
            }
            else if(((Stock)quote.getStock()).type == 4) {
                // Real-time type 4 quotes follow the same board and margin rules as type 3, with
                // 12 rows.
                if (quote.isRealTime) {
                    bidAskBoardLayout.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) chartViewLayout.getLayoutParams();
                    layoutParams.setMargins(0, listItemHeight * 6, 0, 0);
                    chartViewLayout.setLayoutParams(layoutParams);

                    Quote.PropertyPair[] propertyPairsTmp = {
                            new Quote.PropertyPair(QuoteField.Low_High, QuoteField.Unknown),
                            new Quote.PropertyPair(QuoteField.Close_Open, QuoteField.Unknown),
                            new Quote.PropertyPair(QuoteField.Volume, QuoteField.Unknown),
                            new Quote.PropertyPair(QuoteField.Turnover, QuoteField.Unknown),
                            new Quote.PropertyPair(QuoteField.Spread, QuoteField.Unknown),
                            new Quote.PropertyPair(QuoteField.Lot, QuoteField.Unknown),
                            new Quote.PropertyPair(QuoteField.Unknown, QuoteField.CallPrice),
                            new Quote.PropertyPair(QuoteField.Unknown, QuoteField.E_Price),
                            new Quote.PropertyPair(QuoteField.Unknown, QuoteField.DaystoExp),
                            new Quote.PropertyPair(QuoteField.Unknown, QuoteField.EGRatio),
                            new Quote.PropertyPair(QuoteField.Unknown, QuoteField.Week52Low),
                            new Quote.PropertyPair(QuoteField.Unknown, QuoteField.Week52High),
                    };
                    propertyPairs.clear();
                    propertyPairs.addAll(Arrays.asList(propertyPairsTmp));
                    listView.setAdapter(listViewAdapter);
                }
                else {
                    bidAskBoardLayout.setVisibility(View.INVISIBLE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) chartViewLayout.getLayoutParams();
                    layoutParams.setMargins(0, listItemHeight * 5, 0, 0);
                    chartViewLayout.setLayoutParams(layoutParams);

                    Quote.PropertyPair[] propertyPairsTmp;
                    // Same 11-row versus four-row choice as the type 3 delayed branch.
                    if(!MarketInfoConfig.getInstance().autoRefresh) {
                        propertyPairsTmp = new Quote.PropertyPair[]{
                                new Quote.PropertyPair(QuoteField.Bid1Price, QuoteField.Ask1Price),
                                new Quote.PropertyPair(QuoteField.Low_High, QuoteField.Close_Open),
                                new Quote.PropertyPair(QuoteField.Volume, QuoteField.Turnover),
                                new Quote.PropertyPair(QuoteField.Spread, QuoteField.Lot),
                                new Quote.PropertyPair(QuoteField.P_E, QuoteField.Yield),
                                new Quote.PropertyPair(QuoteField.Unknown, QuoteField.CallPrice),
                                new Quote.PropertyPair(QuoteField.Unknown, QuoteField.E_Price),
                                new Quote.PropertyPair(QuoteField.Unknown, QuoteField.DaystoExp),
                                new Quote.PropertyPair(QuoteField.Unknown, QuoteField.EGRatio),
                                new Quote.PropertyPair(QuoteField.Unknown, QuoteField.Week52Low),
                                new Quote.PropertyPair(QuoteField.Unknown, QuoteField.Week52High),
                        };
                    } else {
                        propertyPairsTmp = new Quote.PropertyPair[]{
                                new Quote.PropertyPair(QuoteField.Bid1Price, QuoteField.Ask1Price),
                                new Quote.PropertyPair(QuoteField.Low_High, QuoteField.Close_Open),
                                new Quote.PropertyPair(QuoteField.Volume, QuoteField.Turnover),
                                new Quote.PropertyPair(QuoteField.Spread, QuoteField.Lot),
                        };
                    }
                    propertyPairs.clear();
                    propertyPairs.addAll(Arrays.asList(propertyPairsTmp));
                    listView.setAdapter(listViewAdapter);
                }

            }else if (!MarketInfoConfig.getInstance().isPhillip_logic() && !AppServiceWrapper.getWrapperInstance().isReutersEnabled(quote.getStock().getExchangeCode())) {
                if (quote.isRealTime) {
                    bidAskBoardLayout.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) chartViewLayout.getLayoutParams();
                    layoutParams.setMargins(0, listItemHeight * 6, 0, 0);
                    chartViewLayout.setLayoutParams(layoutParams);

                    // 11 rows: the usual six left-column fields, then P_E, Yield, the combined
                    // one-month and 52-week ranges, and MarketCap.
                    Quote.PropertyPair[] propertyPairsTmp = {
                            new Quote.PropertyPair(QuoteField.Low_High, QuoteField.Unknown),
                            new Quote.PropertyPair(QuoteField.Close_Open, QuoteField.Unknown),
                            new Quote.PropertyPair(QuoteField.Volume, QuoteField.Unknown),
                            new Quote.PropertyPair(QuoteField.Turnover, QuoteField.Unknown),
                            new Quote.PropertyPair(QuoteField.Spread, QuoteField.Unknown),
                            new Quote.PropertyPair(QuoteField.Lot, QuoteField.Unknown),
                            new Quote.PropertyPair(QuoteField.Unknown, QuoteField.P_E),
                            new Quote.PropertyPair(QuoteField.Unknown, QuoteField.Yield),
                            new Quote.PropertyPair(QuoteField.Unknown, QuoteField.Month1Low_High),
                            new Quote.PropertyPair(QuoteField.Unknown, QuoteField.Week52Low_High),
                            new Quote.PropertyPair(QuoteField.Unknown, QuoteField.MarketCap),
                    };
                    propertyPairs.clear();
                    propertyPairs.addAll(Arrays.asList(propertyPairsTmp));
                    listView.setAdapter(listViewAdapter);
                }
                else {
                    bidAskBoardLayout.setVisibility(View.INVISIBLE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) chartViewLayout.getLayoutParams();
                    layoutParams.setMargins(0, listItemHeight * 5, 0, 0);
                    chartViewLayout.setLayoutParams(layoutParams);

                    Quote.PropertyPair[] propertyPairsTmp;
                    if(!MarketInfoConfig.getInstance().autoRefresh) {
                        // 10 rows, with one-month and 52-week low and high as separate rows,
                        // unlike the combined fields of the real-time set.
                        propertyPairsTmp = new Quote.PropertyPair[]{
                                new Quote.PropertyPair(QuoteField.Bid1Price, QuoteField.Ask1Price),
                                new Quote.PropertyPair(QuoteField.Low_High, QuoteField.Close_Open),
                                new Quote.PropertyPair(QuoteField.Volume, QuoteField.Turnover),
                                new Quote.PropertyPair(QuoteField.Spread, QuoteField.Lot),
                                new Quote.PropertyPair(QuoteField.P_E, QuoteField.Yield),
                                new Quote.PropertyPair(QuoteField.Unknown, QuoteField.Month1Low),
                                new Quote.PropertyPair(QuoteField.Unknown, QuoteField.Month1High),
                                new Quote.PropertyPair(QuoteField.Unknown, QuoteField.Week52Low),
                                new Quote.PropertyPair(QuoteField.Unknown, QuoteField.Week52High),
                                new Quote.PropertyPair(QuoteField.Unknown, QuoteField.MarketCap),

                        };
                    }
                    else {
                        propertyPairsTmp = new Quote.PropertyPair[]{
                                new Quote.PropertyPair(QuoteField.Bid1Price, QuoteField.Ask1Price),
                                new Quote.PropertyPair(QuoteField.Low_High, QuoteField.Close_Open),
                                new Quote.PropertyPair(QuoteField.Volume, QuoteField.Turnover),
                                new Quote.PropertyPair(QuoteField.Spread, QuoteField.Lot),
                        };
                    }
                    propertyPairs.clear();
                    propertyPairs.addAll(Arrays.asList(propertyPairsTmp));
                    listView.setAdapter(listViewAdapter);
                }
            }
            else {
                if (quote.isRealTime) {
                    bidAskBoardLayout.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) chartViewLayout.getLayoutParams();
                    layoutParams.setMargins(0, listItemHeight * 6, 0, 0);
                    chartViewLayout.setLayoutParams(layoutParams);

                    // 9 rows with no Volume row; from the sixth row on, the 52-week fields and
                    // MarketCap share rows with P_E and Yield, and CCY comes last.
                    Quote.PropertyPair[] propertyPairsTmp = {
                            new Quote.PropertyPair(QuoteField.Low_High, QuoteField.Unknown),
                            new Quote.PropertyPair(QuoteField.Close_Open, QuoteField.Unknown),
                            new Quote.PropertyPair(QuoteField.Turnover, QuoteField.Unknown),
                            new Quote.PropertyPair(QuoteField.Spread, QuoteField.Unknown),
                            new Quote.PropertyPair(QuoteField.Lot, QuoteField.Unknown),
                            new Quote.PropertyPair(QuoteField.Week52Low, QuoteField.Unknown),
                            new Quote.PropertyPair(QuoteField.Week52High, QuoteField.P_E),
                            new Quote.PropertyPair(QuoteField.MarketCap, QuoteField.Yield),
                            new Quote.PropertyPair(QuoteField.CCY, QuoteField.Unknown),
                    };
                    propertyPairs.clear();
                    propertyPairs.addAll(Arrays.asList(propertyPairsTmp));
                    listView.setAdapter(listViewAdapter);
                }
                else {
                    bidAskBoardLayout.setVisibility(View.INVISIBLE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) chartViewLayout.getLayoutParams();
                    layoutParams.setMargins(0, listItemHeight * 5, 0, 0);
                    chartViewLayout.setLayoutParams(layoutParams);

                    Quote.PropertyPair[] propertyPairsTmp;
                    if(!MarketInfoConfig.getInstance().autoRefresh) {
                        // 7 rows, again without Volume. Auto refresh falls back to the common
                        // four-row set, which does include Volume.
                        propertyPairsTmp = new Quote.PropertyPair[]{
                                new Quote.PropertyPair(QuoteField.Bid1Price, QuoteField.Ask1Price),
                                new Quote.PropertyPair(QuoteField.Low_High, QuoteField.Close_Open),
                                new Quote.PropertyPair(QuoteField.Spread, QuoteField.Turnover),
                                new Quote.PropertyPair(QuoteField.P_E, QuoteField.Lot),
                                new Quote.PropertyPair(QuoteField.MarketCap, QuoteField.Yield),
                                new Quote.PropertyPair(QuoteField.Week52Low, QuoteField.Week52High),
                                new Quote.PropertyPair(QuoteField.CCY, QuoteField.Unknown),
                        };
                    }
                    else {
                        propertyPairsTmp = new Quote.PropertyPair[]{
                                new Quote.PropertyPair(QuoteField.Bid1Price, QuoteField.Ask1Price),
                                new Quote.PropertyPair(QuoteField.Low_High, QuoteField.Close_Open),
                                new Quote.PropertyPair(QuoteField.Volume, QuoteField.Turnover),
                                new Quote.PropertyPair(QuoteField.Spread, QuoteField.Lot),
                        };
                    }
                    propertyPairs.clear();
                    propertyPairs.addAll(Arrays.asList(propertyPairsTmp));
                    listView.setAdapter(listViewAdapter);
                }
            }
        }
        // Values are always reloaded, including for type 1, where no rows or board visibility were
        // changed.
        reloadData();
    }

    /**
     * Flips the zoom flag and applies it at once; this is what the optional zoom button calls.
     */
    public void toggleZoom() {
        isZoom = !isZoom;
        applyZoom();
    }

    /**
     * Click target for the share-type icon wired in onCreateView; it reads the current stock code,
     * so the quote and its stock must be non-null when the icon is tapped.
     */
    public void onAhShareClick(View view) {
        new StringBuilder("ahShareToggleImageView : ").append(getQuote().getStock().getCode()).toString();

    }
}
