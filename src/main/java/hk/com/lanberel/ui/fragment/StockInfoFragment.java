/*
 * Hosts a tabbed company-information screen for one stock code and picks one of two sets of seven
 * child tabs from configuration. The current code lives in stockCode. It is pushed into the
 * selected child whenever it changes and again on every tab selection, so each child that
 * implements the stock-code listener gets it when shown. The code can come from the fragment
 * arguments on appear, from the search box after an editor action, or from a "CoInfoTabAction"
 * broadcast that can also switch tabs. The header shows the code and name, and the buy, sell and
 * watchlist buttons act on the current code.
 */
package hk.com.lanberel.ui.fragment;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import hk.lanberel.ketradepro.AppServiceWrapper;
import hk.lanberel.ketradepro.StringUtils;
import hk.lanberel.ketradepro.marketinfo.config.FinancialTab;
import hk.lanberel.ketradepro.marketinfo.config.MarketInfoConfig;
import hk.lanberel.ketradepro.util.AppContext;
import hk.lanberel.ketradepro.marketinfo.fragments.CashflowFragment;
import hk.lanberel.ketradepro.marketinfo.fragments.CoInfoBalanceFragment;
import hk.lanberel.ketradepro.marketinfo.fragments.CoInfoFragment;
import hk.lanberel.ketradepro.marketinfo.fragments.CoInfoFragment2;
import hk.lanberel.ketradepro.marketinfo.fragments.CoInfoPLFragment;
import hk.lanberel.ketradepro.marketinfo.fragments.CoInfoProfileFragment;
import hk.lanberel.ketradepro.marketinfo.fragments.CoInfoRelatedFragment;
import hk.lanberel.ketradepro.marketinfo.fragments.CoInfoSummaryFragment;
import hk.lanberel.ketradepro.marketinfo.fragments.DividendsFragment;
import hk.lanberel.ketradepro.marketinfo.models.Stock;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBar;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBarItem;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.product.news.TabbedFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StockInfoFragment extends TabbedFragment implements View.OnClickListener {
    /**
     * Tab kinds in display order. Each index matches the child fragment list given to
     * setFragments, and getCurrentTabItem and setCurrentTabItem rely on that match.
     */
    private List<FinancialTab> tabItems;
    private String stockCode = "";
    private String stockName = "";
    private Stock stock = new Stock();

    private TextView nameTextView;
    private EditText searchEditText;
    /**
     * Registered in onViewCreated and unregistered in onDestroyView, so it is null while no view
     * exists.
     */
    private TabActionReceiver tabActionReceiver;

    public StockInfoFragment() {
        setFragmentLiveCycle(true);
    }

    private void updateHeaderText() {
        // The header is skipped until onViewCreated binds the view, which then calls this again.
        // Code "00005" with name "ABC" shows as "00005  ABC", with two spaces between them.
        if (nameTextView == null) {
            return;
        }
        nameTextView.setText(String.format("%s  %s", stockCode, stockName));
    }

    @Override
    public void notifyAllChildWillAppear() {
        super.notifyAllChildWillAppear();

        // The content is refreshed with the code already held, before the argument code is
        // applied, so a first appear with an empty code refreshes nothing. setStockCode then does
        // nothing if the argument equals the current code.
        if (StringUtils.isNotEmpty(this.stockCode)) {
            this.refreshContent();
        }

        if (this.getArguments().getString("stockcode") != null) {
            this.setStockCode(this.getArguments().getString("stockcode"));
        }
    }

    public FinancialTab getCurrentTabItem() {
        // If the current index is past the end of the tab list, FinancialTab.None is returned
        // instead of throwing.
        if (getCurrentIndex() < tabItems.size()) {
            return tabItems.get(getCurrentIndex());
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
        // A null code is reported as an empty string.
        return this.stockCode == null ? "" : this.stockCode;
    }

    public void refreshContent() {
        // Only the visible child is refreshed. The header is refreshed even when no child is
        // selected.
        if (this.getSelectedFragment() != null) {
            this.getSelectedFragment().refreshMarketInfo();
        }
        this.refreshHeader();
    }

    public void refreshHeader() {
        updateHeaderText();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Without a code, none of the three buttons does anything.
        if (StringUtils.isEmpty(stockCode)) {
            return;
        }

        if (id == R.id.add_imageview) {
            AppServiceWrapper.getWrapperInstance().addToWatchlist(this, null, stockCode, null, null);
        } else if (id == R.id.buy_imageview) {
            // The -1 is passed through unchanged as the last argument to showOrderInput and showOrderInputLite.
            AppServiceWrapper.getWrapperInstance().showOrderInput(null, null, stockCode, -1);
        } else if (id == R.id.sell_imageview) {
            AppServiceWrapper.getWrapperInstance().showOrderInputLite(null, null, stockCode, -1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();

        // Configuration picks one of two fixed lists of seven tabs.
        if (MarketInfoConfig.getInstance().isPhillip_logic()) {
            this.tabItems = new ArrayList<FinancialTab>(Arrays.asList(FinancialTab.Summary, FinancialTab.Earnings, FinancialTab.Statistics, FinancialTab.FinancialStrength, FinancialTab.AnnualStmt, FinancialTab.QuarterStmt, FinancialTab.PeerComparsion));
        } else {
            tabItems = new ArrayList<FinancialTab>(Arrays.asList(FinancialTab.Profile, FinancialTab.PL, FinancialTab.Balance, FinancialTab.Cashflow, FinancialTab.Dividend, FinancialTab.RelatedWarrants, FinancialTab.RelatedCBBCs));
        }

        ArrayList<hk.lanberel.ketradepro.marketinfo.fragments.TabbedFragment> fragments = new ArrayList<>();
        for (FinancialTab item :tabItems
             ) {
            // Each tab in both lists has a case below, so frag is never null for them and the
            // fragment list stays index-aligned with tabItems. A tab without a case would be
            // skipped and shift every later index.
            hk.lanberel.ketradepro.marketinfo.fragments.TabbedFragment frag = null;
            // Each tab gets a fresh Bundle, because each CoInfoFragment2 case stores its own
            // CoInfoIndex in it.
            Bundle b = new Bundle();
            switch (item) {
                case Summary:
                    frag = CoInfoSummaryFragment.newInstance();
                    frag.setTabBarItem(new TabBarItem(getActivity().getString(R.string.coinfo_summary)));
                    break;
                case Earnings:
                    // CoInfoFragment2 is shared by six tabs. The "CoInfoIndex" value, from 1 to 6,
                    // tells each instance which tab it represents.
                    b.putInt("CoInfoIndex", 1);
                    frag = new CoInfoFragment2();
                    frag.setArguments(b);
                    frag.setTabBarItem(new TabBarItem(getActivity().getString(R.string.coinfo_earnings)));
                    break;
                case Statistics:
                    b.putInt("CoInfoIndex", 2);
                    frag = new CoInfoFragment2();
                    frag.setArguments(b);
                    frag.setTabBarItem(new TabBarItem(getActivity().getString(R.string.coinfo_statistics)));
                    break;
                case FinancialStrength:
                    b.putInt("CoInfoIndex", 3);
                    frag = new CoInfoFragment2();
                    frag.setArguments(b);
                    frag.setTabBarItem(new TabBarItem(getActivity().getString(R.string.coinfo_financial_strength)));
                    break;
                case AnnualStmt:
                    b.putInt("CoInfoIndex", 4);
                    frag = new CoInfoFragment2();
                    frag.setArguments(b);
                    frag.setTabBarItem(new TabBarItem(getActivity().getString(R.string.coinfo_annual_stmt)));
                    break;
                case QuarterStmt:
                    b.putInt("CoInfoIndex", 5);
                    frag = new CoInfoFragment2();
                    frag.setArguments(b);
                    frag.setTabBarItem(new TabBarItem(getActivity().getString(R.string.coinfo_quarter_stmt)));
                    break;
                case PeerComparsion:
                    b.putInt("CoInfoIndex", 6);
                    frag = new CoInfoFragment2();
                    frag.setArguments(b);
                    frag.setTabBarItem(new TabBarItem(getActivity().getString(R.string.coinfo_peer_comparsion)));
                    break;
                case Profile:
                    frag = CoInfoProfileFragment.newInstance();
                    frag.setTabBarItem(new TabBarItem(getActivity().getString(R.string.coinfo_profile)));
                    break;
                case PL:
                    frag = CoInfoPLFragment.newInstance();
                    frag.setTabBarItem(new TabBarItem(getActivity().getString(R.string.coinfo_pl)));
                    break;
                case Balance:
                    frag = CoInfoBalanceFragment.newInstance();
                    frag.setTabBarItem(new TabBarItem(getActivity().getString(R.string.coinfo_balance)));
                    break;
                // Both related-product tabs use CoInfoRelatedFragment and differ only in the
                // related type set on it: 4 here and 3 for RelatedWarrants.
                case RelatedCBBCs:
                    frag = CoInfoRelatedFragment.newInstance();
                    frag.setTabBarItem(new TabBarItem(getActivity().getString(R.string.coinfo_related_cbbcs)));
                    ((CoInfoRelatedFragment) frag).setRelatedType(4);
                    break;
                case Dividend:
                    frag = DividendsFragment.newInstance();
                    frag.setTabBarItem(new TabBarItem(getActivity().getString(R.string.coinfo_dividend)));
                    break;
                case RelatedWarrants:
                    frag = CoInfoRelatedFragment.newInstance();
                    frag.setTabBarItem(new TabBarItem(getActivity().getString(R.string.coinfo_related_warrants)));
                    ((CoInfoRelatedFragment) frag).setRelatedType(3);
                    break;
                case Cashflow:
                    frag = CashflowFragment.newInstance();
                    frag.setTabBarItem(new TabBarItem(getActivity().getString(R.string.coinfo_cashflow)));
                    break;
            }
            if (frag != null) {
                fragments.add(frag);
            }
        }
        // Hands the children to the base class in tabItems order. The indices used by selectTab
        // and getCurrentIndex refer to this order.
        this.setFragments(fragments);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cn_co_info, container, false);

    }

    @Override
    public void onDestroyView() {
        // The receiver is unregistered before the base class tears down the view, then nulled so a
        // repeated call does nothing.
        if (tabActionReceiver != null) {
            AppContext.getGlobalContext().unregisterReceiver(tabActionReceiver);
            tabActionReceiver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new receiver is registered on the global context each time the view is created, and
        // it is unregistered in onDestroyView.
        IntentFilter intentFilter = new IntentFilter("CoInfoTabAction");
        tabActionReceiver = new TabActionReceiver();
        // From API 33 the receiver is registered as not exported. On older versions, senders must
        // instead hold the app's broadcast permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            AppContext.getGlobalContext().registerReceiver(tabActionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            AppContext.getGlobalContext().registerReceiver(tabActionReceiver, intentFilter, AppContext.BROADCAST_PERMISSION, null);
        }
        this.getTabBar().setBackgroundColor(Color.TRANSPARENT);


        this.nameTextView = view.findViewById(R.id.name_textview);
        ImageView stocktypeImageView = view.findViewById(R.id.stocktype_imageview);
        this.searchEditText = view.findViewById(R.id.search_edittext);
        this.searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        this.searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                new StringBuilder().append("setOnEditorActionListener : setStockCode : ").append(StockInfoFragment.this.searchEditText.getText().toString()).toString();
                // Action id 3 is the keyboard search action and key code 66 is Enter. Either one
                // starts a search and marks the event as handled.
                if (actionId == 3 || (event != null && event.getKeyCode() == 66)) {

                    AppContext.hideKeyboard(StockInfoFragment.this.searchEditText);
                    // The text is captured now, so edits made during the one-second delay below do
                    // not change the code that gets applied.
                    final String searchText = StockInfoFragment.this.searchEditText.getText().toString();

                    String logText = "setOnEditorActionListener : setStockCode : " + searchText;
                    // The code is applied one second later on the main thread, after the keyboard
                    // is hidden, and focus is cleared in the same step.
                    AppContext.postOnMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new StringBuilder().append("setOnEditorActionListener : setStockCode : ").append(searchText).toString();
                            StockInfoFragment.this.setStockCode(searchText);
                            StockInfoFragment.this.searchEditText.clearFocus();
                        }
                    }, 1000);
                    return true;
                }
                return false;
            }
        });
        // All three buttons share onClick, which tells them apart by view id.
        view.findViewById(R.id.buy_imageview).setOnClickListener(this);
        view.findViewById(R.id.sell_imageview).setOnClickListener(this);
        view.findViewById(R.id.add_imageview).setOnClickListener(this);
        // Fills the header with any code set before the view existed.
        this.updateHeaderText();

    }


    public void setCurrentTabItem(FinancialTab currentTabItem) {
        // indexOf returns -1 for a null or absent tab, and the current tab is not selected again,
        // so selectTab runs only on a real change.
        int idx = this.tabItems.indexOf(currentTabItem);
        if (idx != -1 && idx != getCurrentIndex()) {
            this.selectTab(idx);
        }
    }

    public void setNameTextView(TextView nameTextView) {
        this.nameTextView = nameTextView;
    }

    public void setSearchEditText(EditText searchTextField) {
        this.searchEditText = searchTextField;
    }

    public void setStock(Stock stock) {
        // This compares references, so only a different object, including null, replaces the stock
        // and refreshes the header.
        if (this.stock != stock) {
            this.stock = stock;
            this.updateHeaderText();
        }
    }

    public void setStockCode(String stockCode) {
        // The body runs when either side is null or the codes differ. Setting "00005" twice in a
        // row runs it once.
        if (this.stockCode == null || stockCode == null || !this.stockCode.equals(stockCode)) {
            this.stockCode = stockCode;

            Bundle extras = getArguments();
            // The name is re-read from the "stockname" argument on every code change.
            this.stockName = extras.getString("stockname");

            // The cached Stock is cleared on every code change.
            this.stock = null;
            this.updateHeaderText();
            hk.lanberel.ketradepro.marketinfo.fragments.TabbedFragment bellowFragment = getSelectedFragment();
            if (bellowFragment != null) {
                new StringBuilder().append("setstockcode+ fragment ").append(bellowFragment.getClass()).toString();
            }

            // Only the currently selected child is told here. The others get the code in
            // onTabSelected when they are shown.
            if (bellowFragment != null && bellowFragment instanceof CoInfoFragment.StockCodeListener) {
                ((CoInfoFragment.StockCodeListener) bellowFragment).setStockCode(this.stockCode);
            }

        }
    }

    @Override
    public void onTabSelected(TabBar tabBar, TabBarItem tabBarItem) {
        // After the base class switches tabs, the newly selected child gets the current code,
        // which may be empty.
        super.onTabSelected(tabBar, tabBarItem);
        hk.lanberel.ketradepro.marketinfo.fragments.TabbedFragment bellowFragment = getSelectedFragment();

        if (bellowFragment != null && bellowFragment instanceof CoInfoFragment.StockCodeListener) {
            ((CoInfoFragment.StockCodeListener) bellowFragment).setStockCode(this.stockCode);
        }
    }

    /**
     * Handles the "CoInfoTabAction" broadcast registered in onViewCreated.
     */
    private class TabActionReceiver extends BroadcastReceiver {
        private TabActionReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                switch (action) {
                    case "CoInfoTabAction":
                        // The tab is switched first. A missing tab extra gives null, indexOf
                        // returns -1 and the selection stays. A non-empty "StockCodeKey" then
                        // replaces the code.
                        FinancialTab financialTab = (FinancialTab) intent.getSerializableExtra("TabItemKey");
                        setCurrentTabItem(financialTab);
                        String stockCode = intent.getStringExtra("StockCodeKey");
                        if (StringUtils.isNotEmpty(stockCode)) {
                            setStockCode(stockCode);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
