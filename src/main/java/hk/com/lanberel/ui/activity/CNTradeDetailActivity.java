/*
 * Shows trade details for three markets as nested tab bars. Each of the three outer tabs holds an
 * inner bar with portfolio, cancel-order, product and trade-query pages, and the portfolio page is
 * built for market code "SHA", "HKEX" or "US". createFragment requests portfolio data and hides
 * the action bar's view. Each resume registers a "gotoQueryDetail" receiver, binds a new
 * TabPagerAdapter over the same tab items to the tab bar's view pager, and moves to the "initTab"
 * extra. The receiver shows or hides a fixed header holding a PortfolioSummaryFragment according
 * to "barID". onResume depends on createFragment having already set tabBar.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import hk.lanberel.ketradepro.util.AppContext;
import hk.com.lanberel.api.TradeRequestSender;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.fragment.CancelOrderFragment;
import hk.com.lanberel.ui.fragment.PortfolioFragment2;
import hk.com.lanberel.ui.fragment.PortfolioProductFragment;
import hk.com.lanberel.ui.fragment.PortfolioSummaryFragment;
import hk.com.lanberel.ui.fragment.TradeQueryFragment;
import hk.com.lanberel.ui.tabbar.LockableViewPager;
import hk.com.lanberel.ui.tabbar.SlidingTabLayout;
import hk.com.lanberel.ui.tabbar.TabItem;
import hk.com.lanberel.ui.tabbar.TabPagerAdapter;
import hk.com.lanberel.ui.tabbar.TabbarFragment;

import java.util.ArrayList;

public class CNTradeDetailActivity extends BeforeLoginMainActivity {

    /**
     * The same receiver object is registered in onResume and unregistered in onPause.
     */
    private BroadcastReceiver gotoQueryDetailReceiver = new GotoQueryDetailReceiver();
    /**
     * Set by createFragment; onResume reads its view-pager id to find the pager.
     */
    private TabbarFragment tabBar;
    private ViewPager viewPager;
    /**
     * The fixedHeader container, looked up on each resume; the receiver toggles its visibility.
     */
    private FrameLayout headerContainer;
    /**
     * Replaced by a new PortfolioSummaryFragment each time showFixedHeader runs.
     */
    private Fragment headerFragment;
    private Fragment actionBarFragment;
    /**
     * Starts empty and is replaced in createFragment. The same list feeds both the tab bar and the
     * adapter built in onResume.
     */
    private ArrayList<TabItem> tabItems = new ArrayList<TabItem>();
    /**
     * Records the "initTab" value applied on the latest resume, which defaults to 0.
     */
    private int initialTab;

    /**
     * Each call creates a new summary fragment that replaces whatever occupies fixedHeader. commit
     * only schedules the transaction, so the swap happens when the fragment manager runs it.
     */
    private void showFixedHeader() {
        headerFragment = new PortfolioSummaryFragment();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fixedHeader, headerFragment);
        ft.commit();
    }

    /**
     * The index is not read. Portfolio data is requested before any page exists. The action bar
     * fragment must already have a view, because getView() is dereferenced to hide it.
     */
    @Override
    protected Fragment createFragment(int index) {

        TradeRequestSender.getInstance().requestPortfolio();

        tabBar = new TabbarFragment();
        actionBarFragment = getFragmentManager().findFragmentById(R.id.actionbarFragment);
        actionBarFragment.getView().setVisibility(View.GONE);
        tabBar.setTabbarMode(SlidingTabLayout.TabbarMode.TEXT);
        tabBar.setSwipeAble(false);
        tabBar.setHighlightEnabled(false);
        ArrayList<TabItem> tList1 = new ArrayList<TabItem>();
        ArrayList<TabItem> tList2 = new ArrayList<TabItem>();

        TabbarFragment tabbarFragment2_1 = new TabbarFragment();
        tabbarFragment2_1.setTabbarMode(SlidingTabLayout.TabbarMode.TEXT);

        ArrayList<TabItem> tList2_1 = new ArrayList<TabItem>();
        // Each inner bar numbers its pages 1 to 4 in the same order, and the outer tabs are
        // numbered 1 to 3.
        tList2_1.add(TabbarFragment.createTabItem(R.string.CN_trade_detail_item1_text, PortfolioFragment2.newInstance("SHA"), 1));
        tList2_1.add(TabbarFragment.createTabItem(R.string.CN_trade_detail_item2_text, new CancelOrderFragment(), 2));
        tList2_1.add(TabbarFragment.createTabItem(R.string.CN_trade_detail_item3_text, new PortfolioProductFragment(), 3));
        tList2_1.add(TabbarFragment.createTabItem(R.string.CN_trade_detail_item4_text, new TradeQueryFragment(), 4));
        tabbarFragment2_1.setPageItems(tList2_1);
        tList1.add(TabbarFragment.createTabItem(R.string.CN_watchlist_item1_text, R.drawable.theme_10_tabbar_item3, R.drawable.theme_10_tabbar_item3_selected, tabbarFragment2_1, 1));

        TabbarFragment tabbarFragment2_2 = new TabbarFragment();
        tabbarFragment2_2.setTabbarMode(SlidingTabLayout.TabbarMode.TEXT);
        ArrayList<TabItem> tList2_2 = new ArrayList<TabItem>();
        tList2_2.add(TabbarFragment.createTabItem(R.string.CN_trade_detail_item1_text, PortfolioFragment2.newInstance("HKEX"), 1));
        tList2_2.add(TabbarFragment.createTabItem(R.string.CN_trade_detail_item2_text, new CancelOrderFragment(), 2));
        tList2_2.add(TabbarFragment.createTabItem(R.string.CN_trade_detail_item3_text, new PortfolioProductFragment(), 3));
        tList2_2.add(TabbarFragment.createTabItem(R.string.CN_trade_detail_item4_text, new TradeQueryFragment(), 4));
        tabbarFragment2_2.setPageItems(tList2_2);
        tList1.add(TabbarFragment.createTabItem(R.string.CN_watchlist_item2_text, R.drawable.theme_10_tabbar_item3, R.drawable.theme_10_tabbar_item3_selected, tabbarFragment2_2, 2));

        TabbarFragment tabbarFragment2_3 = new TabbarFragment();
        tabbarFragment2_3.setTabbarMode(SlidingTabLayout.TabbarMode.TEXT);
        ArrayList<TabItem> tList2_3 = new ArrayList<TabItem>();
        tList2_3.add(TabbarFragment.createTabItem(R.string.CN_trade_detail_item1_text, PortfolioFragment2.newInstance("US"), 1));
        tList2_3.add(TabbarFragment.createTabItem(R.string.CN_trade_detail_item2_text, new CancelOrderFragment(), 2));
        tList2_3.add(TabbarFragment.createTabItem(R.string.CN_trade_detail_item3_text, new PortfolioProductFragment(), 3));
        tList2_3.add(TabbarFragment.createTabItem(R.string.CN_trade_detail_item4_text, new TradeQueryFragment(), 4));
        tabbarFragment2_3.setPageItems(tList2_3);
        tList1.add(TabbarFragment.createTabItem(R.string.CN_watchlist_item3_text, R.drawable.theme_10_tabbar_item3, R.drawable.theme_10_tabbar_item3_selected, tabbarFragment2_3, 3));

        // This exact list is later handed to the TabPagerAdapter in onResume.
        tabItems = tList1;
        tabBar.setPageItems(tabItems);
        tabBar.setLayoutID(R.layout.view_top_bar_1);

        return tabBar;
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The receiver is registered on each resume and unregistered on each pause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("gotoQueryDetail");
        // Registered on the global context, so only senders holding
        // AppContext.BROADCAST_PERMISSION are delivered.
        AppContext.getGlobalContext().registerReceiver(gotoQueryDetailReceiver, filter, AppContext.BROADCAST_PERMISSION, null);

        headerContainer = (FrameLayout) findViewById(R.id.fixedHeader);

        // The view at the tab bar's pager id must be a LockableViewPager, or the cast throws
        // ClassCastException.
        viewPager = (LockableViewPager) findViewById(tabBar.getViewPagerID());

        // A new adapter is built on every resume over tabItems.
        TabPagerAdapter adapter = new TabPagerAdapter(getFragmentManager(), tabItems, this);
        viewPager.setAdapter(adapter);
        // The extra picks the outer tab, with smooth scrolling. For example, initTab 2 opens the
        // "US" tab, and a missing extra opens tab 0 ("SHA").
        viewPager.setCurrentItem(initialTab = getIntent().getIntExtra("initTab", 0), true);
    }

    @Override
    protected void onPause() {
        AppContext.getGlobalContext().unregisterReceiver(gotoQueryDetailReceiver);
        super.onPause();
    }


    /**
     * barID "2" or "3" shows the header and inserts a new summary fragment. "1", "4" or any other
     * number hides it. A missing or non-numeric barID throws inside the try and leaves the header
     * unchanged.
     */
    private class GotoQueryDetailReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("gotoQueryDetail")) {

                    switch (Integer.parseInt(intent.getStringExtra("barID"))) {
                        case 1:
                            headerContainer.setVisibility(View.GONE);
                            break;
                        case 2:
                            headerContainer.setVisibility(View.VISIBLE);
                            showFixedHeader();
                            break;
                        case 3:
                            headerContainer.setVisibility(View.VISIBLE);
                            showFixedHeader();
                            break;
                        case 4:
                        default:
                            headerContainer.setVisibility(View.GONE);
                            break;
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Sets only the footer text and visibility; the action bar is already hidden in
     * createFragment.
     */
    @Override
    protected void afterGoToPage(int i) {
        super.afterGoToPage(i);

        getFooterBarFragment().setText(R.string.disclaimer_providedby_lanberel);
        getFooterBarFragment().setVisible(true);

    }

    @Override
    protected void beforeGoToPage(int pageIndex) {
        super.beforeGoToPage(pageIndex);

    }


    /**
     * Shares the activity_cntrade layout with CNTradeActivity.
     */
    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_cntrade;
    }
}
