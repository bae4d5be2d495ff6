/*
 * Hosts a tabbed company-information screen for one stock. onCreate picks one of two fixed tab
 * lists, depending on MarketInfoConfig.isPhillip_logic(), and builds one child fragment per tab;
 * onViewCreated wires up a search box, buy, sell and watchlist buttons, and a broadcast receiver.
 * A stock code arrives through the search box, through a "CoInfoTabAction" broadcast, or through a
 * direct setStockCode call. setStockCode drops the cached Stock, redraws the header and passes the
 * code to the selected child if that child implements StockCodeListener. Selecting a tab passes
 * the same code to the newly selected child. The receiver lives from onViewCreated until
 * onDestroyView.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import hk.lanberel.ketradepro.AppServiceWrapper;
import hk.lanberel.ketradepro.StringUtils;
import hk.lanberel.ketradepro.marketinfo.config.FinancialTab;
import hk.lanberel.ketradepro.marketinfo.config.MarketInfoConfig;
import hk.lanberel.ketradepro.marketinfo.config.RiseFallColors;
import hk.lanberel.ketradepro.util.AppContext;
import hk.lanberel.ketradepro.marketinfo.models.Stock;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBar;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBarFragment;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBarItem;
import hk.com.lanberel.boa.trade.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CoInfoFragment extends TabBarFragment implements View.OnClickListener {

    /**
     * Tabs in display order, filled in onCreate. A tab's position in this list is the index the
     * tab bar uses, so getCurrentTabItem and setCurrentTabItem convert between tabs and indices
     * through it.
     */
    private List<FinancialTab> tabItems;
    private TextView nameTextView;
    private ImageView stockTypeImageView;
    private EditText searchEditText;
    /**
     * Starts empty, so onClick and onVisible do nothing until a code is set. setStockCode may
     * store null here, and getStockCode reports that as an empty string.
     */
    private String stockCode = "";
    /**
     * Header data for the current code. setStockCode resets it to null, and only setStock fills it
     * again.
     */
    private Stock stock = new Stock();
    private CoInfoTabReceiver coInfoTabReceiver;


    /**
     * Returns at once if onViewCreated has not yet found the views. With no stock or an empty code
     * it clears the icon, and also clears the name unless isPhillip_logic() is true. Otherwise it
     * shows the code and name separated by two spaces, plus the RiseFallColors icon.
     */
    private void updateHeader() {
        if(nameTextView == null) {
            return;
        }

        if (stock == null || stock.getCode().length() == 0) {
            if(!MarketInfoConfig.getInstance().isPhillip_logic()) {
                nameTextView.setText("");
            }

            stockTypeImageView.setImageDrawable(null);
            return;
        }

        nameTextView.setText(String.format("%s  %s", getStock().getCode(), getStock().getName()));
        stockTypeImageView.setImageDrawable(RiseFallColors.getInstance().getStockIcon(getStock()));

        // For one specific application package, the getStockZcaiIcon variant replaces the default
        // icon that was just set.
        if((AppContext.getGlobalContext().getPackageName()).equals("hk.com.lanberel.zcai.trade"))
        {
            stockTypeImageView.setImageDrawable(RiseFallColors.getInstance().getStockZcaiIcon(getStock()));
        }
    }

    public CoInfoFragment() {
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Refreshes only once a code has been set, so a screen with no stock sends no request.
        if(StringUtils.isNotEmpty(stockCode)) {
            refreshMarketInfo();
        }
    }

    public FinancialTab getCurrentTabItem() {
        // An index at or past the end of tabItems yields FinancialTab.None instead of throwing.
        if( getSelectedIndex()  < tabItems.size()) {
            return tabItems.get(getSelectedIndex());
        }
        return FinancialTab.None;
    }

    public TextView getNameTextView() {
        return nameTextView;
    }

    public EditText getSearchEditText() {
        return searchEditText;
    }

    public Stock getStock() {
        return stock;
    }

    public String getStockCode() {
        // Never returns null, because a null code, which setStockCode allows, becomes the empty
        // string.
        return stockCode == null ? "" : stockCode;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // All three buttons act on the current code, so a tap with no code is ignored.
        if(StringUtils.isEmpty(stockCode)) {
            return;
        }
        if (id == R.id.add_imageview) {
            AppServiceWrapper.getWrapperInstance().addToWatchlist(this, null, stockCode, null, null);
        } else if (id == R.id.buy_imageview) {
            // Buy opens the full order input and sell opens the lite one; both get the current
            // code and -1 as the last argument.
            AppServiceWrapper.getWrapperInstance().showOrderInput(null, null, stockCode, -1);
        } else if (id == R.id.sell_imageview) {
            AppServiceWrapper.getWrapperInstance().showOrderInputLite(null, null, stockCode, -1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();



        // Under isPhillip_logic() the tabs are Summary plus statement tabs served by
        // CoInfoFragment2. Otherwise each statement has its own fragment, followed by related
        // warrants and CBBCs.
        if(MarketInfoConfig.getInstance().isPhillip_logic()) {
            tabItems = new ArrayList<FinancialTab>(Arrays.asList (
                    FinancialTab.Summary,
                    FinancialTab.Earnings,
                    FinancialTab.Statistics,
                    FinancialTab.FinancialStrength,
                    FinancialTab.AnnualStmt,
                    FinancialTab.QuarterStmt,
                    FinancialTab.PeerComparsion
            ));
        }
        else
        {

            tabItems = new ArrayList<FinancialTab>(Arrays.asList (
                    FinancialTab.Profile,
                    FinancialTab.PL,
                    FinancialTab.Balance,
                    FinancialTab.Cashflow,
                    FinancialTab.Dividend,
                    FinancialTab.RelatedWarrants,
                    FinancialTab.RelatedCBBCs
            ));
        }

        ArrayList<TabbedFragment> coInfoFragments = new ArrayList<TabbedFragment>();

        // Builds one child per tab in the same order as tabItems, so tab indices line up. A
        // FinancialTab with no branch below gets no fragment, and tabItems then no longer matches
        // the fragment list.
        for (FinancialTab item : tabItems) {
            TabbedFragment fragment = null;

            // All statement-style tabs share CoInfoFragment2, and the CoInfoIndex argument
            // decides which one it shows: 1 Earnings, 2 Statistics, 3 FinancialStrength, 4
            // AnnualStmt, 5 QuarterStmt, 6 PeerComparsion.
            if (item == FinancialTab.AnnualStmt) {
                Bundle indexArgs = new Bundle();
                indexArgs.putInt("CoInfoIndex", 4);
                fragment = new CoInfoFragment2();
                fragment.setArguments(indexArgs);
                fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.coinfo_annual_stmt)));
            } else if (item == FinancialTab.QuarterStmt) {
                Bundle indexArgs = new Bundle();
                indexArgs.putInt("CoInfoIndex", 5);
                fragment = new CoInfoFragment2();
                fragment.setArguments(indexArgs);
                fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.coinfo_quarter_stmt)));
            } else if (item == FinancialTab.Profile) {
                fragment = CoInfoProfileFragment.newInstance();
                fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.coinfo_profile)));
            } else if (item == FinancialTab.PL) {
                fragment = CoInfoPLFragment.newInstance();
                fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.coinfo_pl)));
            } else if (item == FinancialTab.Balance) {
                fragment = CoInfoBalanceFragment.newInstance();
                fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.coinfo_balance)));
            } else if (item == FinancialTab.Cashflow) {
                fragment = CashflowFragment.newInstance();
                fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.coinfo_cashflow)));
            } else if (item == FinancialTab.Dividend) {
                fragment = DividendsFragment.newInstance();
                fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.coinfo_dividend)));
            } else if (item == FinancialTab.RelatedWarrants) {
                CoInfoRelatedFragment related = CoInfoRelatedFragment.newInstance();
                related.setTabBarItem(new TabBarItem(getActivity().getString(R.string.coinfo_related_warrants)));
                // Warrants and CBBCs share CoInfoRelatedFragment and differ only in the related
                // type: 3 for warrants, 4 for CBBCs.
                related.setRelatedType(3);
                fragment = related;
            } else if (item == FinancialTab.RelatedCBBCs) {
                CoInfoRelatedFragment related = CoInfoRelatedFragment.newInstance();
                related.setTabBarItem(new TabBarItem(getActivity().getString(R.string.coinfo_related_cbbcs)));
                related.setRelatedType(4);
                fragment = related;
            }

            //Phillip
            else if(item == FinancialTab.Summary) {
                fragment = CoInfoSummaryFragment.newInstance();
                fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.coinfo_summary)));
            } else if(item == FinancialTab.Earnings) {
                Bundle indexArgs = new Bundle();
                indexArgs.putInt("CoInfoIndex", 1);
                fragment = new CoInfoFragment2();
                fragment.setArguments(indexArgs);
                fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.coinfo_earnings)));
            } else if(item == FinancialTab.Statistics) {
                Bundle indexArgs = new Bundle();
                indexArgs.putInt("CoInfoIndex", 2);
                fragment = new CoInfoFragment2();
                fragment.setArguments(indexArgs);
                fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.coinfo_statistics)));
            } else if(item == FinancialTab.FinancialStrength) {
                Bundle indexArgs = new Bundle();
                indexArgs.putInt("CoInfoIndex", 3);
                fragment = new CoInfoFragment2();
                fragment.setArguments(indexArgs);
                fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.coinfo_financial_strength)));
            } else if(item == FinancialTab.PeerComparsion) {
                Bundle indexArgs = new Bundle();
                indexArgs.putInt("CoInfoIndex", 6);
                fragment = new CoInfoFragment2();
                fragment.setArguments(indexArgs);
                fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.coinfo_peer_comparsion)));
            }

            if (fragment != null)
                coInfoFragments.add(fragment);
        }
        setFragments(coInfoFragments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_co_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // hide the tab bar background color
        TabBar tabBar = getTabBar();
        tabBar.setBackgroundColor(Color.TRANSPARENT);

        nameTextView = (TextView) view.findViewById(R.id.name_textview);
        stockTypeImageView = (ImageView) view.findViewById(R.id.stocktype_imageview);

        searchEditText = (EditText) view.findViewById(R.id.search_edittext);
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String message = "setOnEditorActionListener : setStockCode : " + searchEditText.getText().toString();
                // Handles the keyboard's search action or a hardware Enter key. Any other action
                // returns false, so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() ==
                        KeyEvent.KEYCODE_ENTER)) {
                    AppContext.hideKeyboard(searchEditText);
                    final String code = searchEditText.getText().toString();
                    String codeMessage = "setOnEditorActionListener : setStockCode : " + code;
                    // The text is captured now, after the keyboard is hidden, and applied one
                    // second later on the main thread; edits made during that second do not change
                    // the code used.
                    AppContext.postOnMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String runMessage = "setOnEditorActionListener : setStockCode : " + code;
                            // setStockCode ignores a code equal to the current one, so searching
                            // the same code again does not refresh the children.
                            setStockCode(code);
                            searchEditText.clearFocus();
                        }
                    }, 1000);
                    return true;
                }
                return false;
            }
        });

        // Despite its name, addImageView is the buy button. All three buttons share onClick, which
        // dispatches on the view id.
        View addImageView = view.findViewById(R.id.buy_imageview);
        addImageView.setOnClickListener(this);

        View sellImageView = view.findViewById(R.id.sell_imageview);
        sellImageView.setOnClickListener(this);

        View watchlistView = view.findViewById(R.id.add_imageview);
        watchlistView.setOnClickListener(this);

        // Draws the header for any stock set before the view existed, because updateHeader
        // returned early while the views were still null.
        updateHeader();


        IntentFilter intentFilter = new IntentFilter("CoInfoTabAction");

        coInfoTabReceiver = new CoInfoTabReceiver();
        // From API 33 the receiver is registered as not exported; earlier versions instead require
        // senders to hold AppContext.BROADCAST_PERMISSION. Either way it is registered on the
        // application context, so onDestroyView must unregister it explicitly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            AppContext.getGlobalContext().registerReceiver(coInfoTabReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            AppContext.getGlobalContext().registerReceiver(coInfoTabReceiver, intentFilter, AppContext.BROADCAST_PERMISSION, null);
        }



        // Under isPhillip_logic() the watchlist button is hidden, though its click listener stays
        // set.
        if(MarketInfoConfig.getInstance().isPhillip_logic()) {
            View add_Watchlist_View = view.findViewById(R.id.add_imageview);
            add_Watchlist_View.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroyView() {
        // The receiver registered with this view goes with it, so a new view does not add a second one.
        AppContext.getGlobalContext().unregisterReceiver(coInfoTabReceiver);
        super.onDestroyView();
    }

    @Override
    public void refreshMarketInfo() {
        // The base refresh runs first, then reloadData redraws the header.
        super.refreshMarketInfo();
        reloadData();
    }

    @Override
    public void reloadData() {
        super.reloadData();
        updateHeader();
    }

    public void setCurrentTabItem(FinancialTab item) {
        // indexOf returns -1 for a tab that is not in this fragment's list, such as one from the
        // other tab set or null, and that case is ignored. Reselecting the current tab is also
        // skipped.
        int index = tabItems.indexOf(item);
        if(index != -1 && index != getSelectedIndex()) {
            selectTab(index);
        }
    }

    public void setNameTextView(TextView nameTextView) {
        this.nameTextView = nameTextView;
    }

    public void setSearchEditText(EditText searchEditText) {
        this.searchEditText = searchEditText;
    }

    public void setStock(Stock stock) {
        // Compares by reference, so passing the same Stock object again does not redraw, while an
        // equal but distinct object does.
        if (this.stock != stock) {
            this.stock = stock;
            updateHeader();
        }
    }

    public void setStockCode(String code) {
        // Skips work when the code is unchanged. A null on either side always counts as a change,
        // so setting null twice still resets the state.
        if (stockCode == null || code == null || !stockCode.equals(code)) {
            stockCode = code;
            // The cached Stock belongs to the old code, so it is dropped and the header stays
            // blank until setStock supplies a new one.
            stock = null;
            updateHeader();

            // 通知下面的子tab刷新
            TabbedFragment fragment = getSelectedFragment();
            if (fragment != null) {
                if (fragment instanceof StockCodeListener) {
                    ((StockCodeListener) fragment).setStockCode(stockCode);
                }
            }
        }
    }

    @Override
    public void onTabSelected(TabBar tabBar, TabBarItem tabBarItem) {
        super.onTabSelected(tabBar, tabBarItem);

        // 通知下面的子tab刷新
        TabbedFragment fragment = getSelectedFragment();
        if (fragment != null) {
            if (fragment instanceof StockCodeListener) {
                ((StockCodeListener) fragment).setStockCode(stockCode);
            }
        }
    }

    /**
     * Implemented by child tabs that need the stock code. The parent calls it when the code
     * changes and when a tab is selected, and the value passed can be null or empty.
     */
    public interface StockCodeListener {
        public void setStockCode(String code);
    }

    /**
     * Lets other parts of the app switch this screen's tab and stock with a "CoInfoTabAction"
     * broadcast. The broadcast carries a serialized FinancialTab under "TabItemKey" and an
     * optional code under "StockCodeKey".
     */
    private class CoInfoTabReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            switch (action) {
                case "CoInfoTabAction": {
                    FinancialTab item = (FinancialTab) intent.getSerializableExtra("TabItemKey");
                    // The tab is switched before the code is set, so setStockCode forwards the
                    // code to the newly selected child. A missing tab extra is null and leaves the
                    // tab as it was.
                    setCurrentTabItem(item);

                    final String stockCode = intent.getStringExtra("StockCodeKey");
                    // An empty or missing code keeps the current one, so a broadcast can change
                    // just the tab.
                    if (StringUtils.isNotEmpty(stockCode)) {
                        setStockCode(stockCode);
                    }
                }
                break;
            }
        }
    }
}
