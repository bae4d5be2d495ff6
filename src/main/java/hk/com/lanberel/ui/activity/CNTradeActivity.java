/*
 * Builds a pre-login trading screen as nested tab bars. The outer text-mode tab bar has three
 * tabs, and each tab wraps an inner tab bar of five watchlist pages. After each page switch the
 * base-class hook shows a disclaimer footer and hides the action bar. A broadcast receiver,
 * registered on resume and unregistered on pause, retitles the action bar and toggles its drawers
 * according to a "barID" extra. The activity also supplies the left-drawer menu rows, with a theme
 * subtitle taken from the stored theme setting. On creation it logs out silently when the session
 * is not logged in.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.lanberel.ketradepro.util.AppContext;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.fragment.WatchlistFragment;
import hk.com.lanberel.ui.list.DrawerAdapter;
import hk.com.lanberel.ui.tabbar.SlidingTabLayout;
import hk.com.lanberel.ui.tabbar.TabItem;
import hk.com.lanberel.ui.tabbar.TabbarFragment;
import hk.com.lanberel.util.AppSettings;

import java.util.ArrayList;

public class CNTradeActivity extends BeforeLoginMainActivity implements MarketInfoFragment.OnFragmentViewCreatedListener {

    /**
     * One receiver instance is kept for the life of the activity, because unregisterReceiver in
     * onPause must receive the same object that onResume registered.
     */
    private BroadcastReceiver actionBarTitleReceiver = new ActionBarTitleReceiver();
    /**
     * Holds the outer tab bar built by the latest createFragment call; each call replaces it with
     * a new instance.
     */
    private TabbarFragment tabbarFragment;

    /**
     * Runs after the base class switches page. The super call goes first, then the footer gets the
     * disclaimer text and the URL from ExtendedApplication and is made visible. The action bar is
     * hidden, while its right-drawer flag is still set to visible.
     */
    @Override
    protected void afterGoToPage(int i) {

        super.afterGoToPage(i);

        getFooterBarFragment().setText(R.string.disclaimer_providedby_lanberel);
        getFooterBarFragment().setVisible(true);
        getFooterBarFragment().setDisclaimerURL(ExtendedApplication.getDisclaimerUrl());
        getActionBarFragment().setVisible(false);
        getActionBarFragment().setRightDrawerVisible(true);

    }

    /**
     * Adds nothing to the base hook; it only delegates.
     */
    @Override
    protected void beforeGoToPage(int pageIndex) {
        super.beforeGoToPage(pageIndex);

    }

    /**
     * The index argument is not read, so every call builds the same new fragment tree. That tree
     * is an outer bar set to non-swipeable, no highlight and text mode, holding three tabs that
     * each wrap an inner bar of five new WatchlistFragment pages (fifteen in total). The outer bar
     * is returned to the base class.
     */
    @Override
    protected Fragment createFragment(int index) {

        tabbarFragment = new TabbarFragment();
        tabbarFragment.setTabbarMode(SlidingTabLayout.TabbarMode.TEXT);
        tabbarFragment.setSwipeAble(false);
        tabbarFragment.setHighlightEnabled(false);

        // Collects the outer tabs in display order, so outer tab i is tList.get(i).
        ArrayList<TabItem> tList = new ArrayList<TabItem>();

        ArrayList<TabItem> tList2 = new ArrayList<TabItem>();
        // The first inner bar only has text mode set; swipe and highlight keep TabbarFragment's
        // defaults, unlike the outer bar.
        TabbarFragment tabbarFragment3_1 = new TabbarFragment();
        tabbarFragment3_1.setTabbarMode(SlidingTabLayout.TabbarMode.TEXT);
        ArrayList<TabItem> tList3_1 = new ArrayList<TabItem>();
        // Pages one and two use the item1 and item2 labels, and pages three to five all reuse the
        // item3 label.
        tList3_1.add(TabbarFragment.createTabItem(R.string.CN_watchlist_item1_text, R.drawable.theme_10_tabbar_item3, R.drawable.theme_10_tabbar_item3_selected, new WatchlistFragment()));
        tList3_1.add(TabbarFragment.createTabItem(R.string.CN_watchlist_item2_text, R.drawable.theme_10_tabbar_item3, R.drawable.theme_10_tabbar_item3_selected, new WatchlistFragment()));
        tList3_1.add(TabbarFragment.createTabItem(R.string.CN_watchlist_item3_text, R.drawable.theme_10_tabbar_item3, R.drawable.theme_10_tabbar_item3_selected, new WatchlistFragment()));
        tList3_1.add(TabbarFragment.createTabItem(R.string.CN_watchlist_item3_text, R.drawable.theme_10_tabbar_item3, R.drawable.theme_10_tabbar_item3_selected, new WatchlistFragment()));
        tList3_1.add(TabbarFragment.createTabItem(R.string.CN_watchlist_item3_text, R.drawable.theme_10_tabbar_item3, R.drawable.theme_10_tabbar_item3_selected, new WatchlistFragment()));
        tabbarFragment3_1.setPageItems(tList3_1);
        // Wraps the first inner bar as the first outer tab. The three outer tabs share one title
        // resource and one pair of icons.
        tList.add(TabbarFragment.createTabItem(R.string.CN_Tabbar_item_3_title_text, R.drawable.theme_10_tabbar_item3, R.drawable.theme_10_tabbar_item3_selected, tabbarFragment3_1));

        // Second inner bar, built the same way as the first with its own new WatchlistFragment
        // instances.
        TabbarFragment tabbarFragment3_2 = new TabbarFragment();
        tabbarFragment3_2.setTabbarMode(SlidingTabLayout.TabbarMode.TEXT);
        ArrayList<TabItem> tList3_2 = new ArrayList<TabItem>();
        tList3_2.add(TabbarFragment.createTabItem(R.string.CN_watchlist_item1_text, R.drawable.theme_10_tabbar_item3, R.drawable.theme_10_tabbar_item3_selected, new WatchlistFragment()));
        tList3_2.add(TabbarFragment.createTabItem(R.string.CN_watchlist_item2_text, R.drawable.theme_10_tabbar_item3, R.drawable.theme_10_tabbar_item3_selected, new WatchlistFragment()));
        tList3_2.add(TabbarFragment.createTabItem(R.string.CN_watchlist_item3_text, R.drawable.theme_10_tabbar_item3, R.drawable.theme_10_tabbar_item3_selected, new WatchlistFragment()));
        tList3_2.add(TabbarFragment.createTabItem(R.string.CN_watchlist_item3_text, R.drawable.theme_10_tabbar_item3, R.drawable.theme_10_tabbar_item3_selected, new WatchlistFragment()));
        tList3_2.add(TabbarFragment.createTabItem(R.string.CN_watchlist_item3_text, R.drawable.theme_10_tabbar_item3, R.drawable.theme_10_tabbar_item3_selected, new WatchlistFragment()));
        tabbarFragment3_2.setPageItems(tList3_2);
        tList.add(TabbarFragment.createTabItem(R.string.CN_Tabbar_item_3_title_text, R.drawable.theme_10_tabbar_item3, R.drawable.theme_10_tabbar_item3_selected, tabbarFragment3_2));

        // Third inner bar, again built identically with fresh page fragments.
        TabbarFragment tabbarFragment3_3 = new TabbarFragment();
        tabbarFragment3_3.setTabbarMode(SlidingTabLayout.TabbarMode.TEXT);
        ArrayList<TabItem> tList3_3 = new ArrayList<TabItem>();
        tList3_3.add(TabbarFragment.createTabItem(R.string.CN_watchlist_item1_text, R.drawable.theme_10_tabbar_item3, R.drawable.theme_10_tabbar_item3_selected, new WatchlistFragment()));
        tList3_3.add(TabbarFragment.createTabItem(R.string.CN_watchlist_item2_text, R.drawable.theme_10_tabbar_item3, R.drawable.theme_10_tabbar_item3_selected, new WatchlistFragment()));
        tList3_3.add(TabbarFragment.createTabItem(R.string.CN_watchlist_item3_text, R.drawable.theme_10_tabbar_item3, R.drawable.theme_10_tabbar_item3_selected, new WatchlistFragment()));
        tList3_3.add(TabbarFragment.createTabItem(R.string.CN_watchlist_item3_text, R.drawable.theme_10_tabbar_item3, R.drawable.theme_10_tabbar_item3_selected, new WatchlistFragment()));
        tList3_3.add(TabbarFragment.createTabItem(R.string.CN_watchlist_item3_text, R.drawable.theme_10_tabbar_item3, R.drawable.theme_10_tabbar_item3_selected, new WatchlistFragment()));
        tabbarFragment3_3.setPageItems(tList3_3);
        tList.add(TabbarFragment.createTabItem(R.string.CN_Tabbar_item_3_title_text, R.drawable.theme_10_tabbar_item3, R.drawable.theme_10_tabbar_item3_selected, tabbarFragment3_3));

        // Hands the outer bar its three tabs and the view_top_bar_1 layout before it is returned.
        tabbarFragment.setPageItems(tList);
        tabbarFragment.setLayoutID(R.layout.view_top_bar_1);

        return tabbarFragment;
    }

    /**
     * Uses the activity_cntrade layout, which CNTradeDetailActivity also returns.
     */
    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_cntrade;
    }


    /**
     * Handles the "changeActionBarTitleText" action by parsing the string extra "barID" as an
     * integer. For example, "3" sets the item-3 title and shows both drawers, while "5" sets the
     * item-5 title and hides both drawers. Any other number clears the title and leaves the
     * drawers as they were.
     */
    private class ActionBarTitleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A null action makes equals throw, and the catch below absorbs it, leaving the
                // bar unchanged.
                if (intent.getAction().equals("changeActionBarTitleText")) {

                    // barID must be sent as a decimal String extra. A missing extra, or one of
                    // another type, gives null from getStringExtra, and parseInt then throws into
                    // the catch.
                    switch (Integer.parseInt(intent.getStringExtra("barID"))) {
                        case 1:
                            CNTradeActivity.this.getActionBarFragment().setheaderLogoTextViewStr(getResources().getString(R.string.CN_Tabbar_item_1_sp_title_text));
                            CNTradeActivity.this.getActionBarFragment().setRightDrawerVisible(true);
                            CNTradeActivity.this.getActionBarFragment().setLeftDrawerVisible(true);
                            break;
                        case 2:
                            CNTradeActivity.this.getActionBarFragment().setheaderLogoTextViewStr(getResources().getString(R.string.CN_Tabbar_item_2_title_text));
                            CNTradeActivity.this.getActionBarFragment().setRightDrawerVisible(true);
                            CNTradeActivity.this.getActionBarFragment().setLeftDrawerVisible(true);
                            break;
                        case 3:
                            CNTradeActivity.this.getActionBarFragment().setheaderLogoTextViewStr(getResources().getString(R.string.CN_Tabbar_item_3_title_text));
                            CNTradeActivity.this.getActionBarFragment().setRightDrawerVisible(true);
                            CNTradeActivity.this.getActionBarFragment().setLeftDrawerVisible(true);
                            break;
                        case 4:
                            CNTradeActivity.this.getActionBarFragment().setheaderLogoTextViewStr(getResources().getString(R.string.CN_Tabbar_item_4_title_text));
                            CNTradeActivity.this.getActionBarFragment().setRightDrawerVisible(true);
                            CNTradeActivity.this.getActionBarFragment().setLeftDrawerVisible(true);
                            break;
                        // Case 5 is the only branch that hides both drawers.
                        case 5:
                            CNTradeActivity.this.getActionBarFragment().setheaderLogoTextViewStr(getResources().getString(R.string.CN_Tabbar_item_5_sp_title_text));
                            CNTradeActivity.this.getActionBarFragment().setRightDrawerVisible(false);
                            CNTradeActivity.this.getActionBarFragment().setLeftDrawerVisible(false);
                            break;
                        // Drawer visibility is not touched here, so it stays as the last numbered
                        // case left it.
                        default:
                            CNTradeActivity.this.getActionBarFragment().setheaderLogoTextViewStr("");
                            break;
                    }

                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }


    /**
     * Builds a new adapter on each call, so the theme subtitle reflects the setting at that
     * moment. It holds eight rows in fixed order, each with a resource title, a subtitle and a
     * trailing marker; rows two and seven have no ">" marker. Row three's subtitle comes from
     * getThemeSubtitle(1), and rows one, four and five use fixed literal subtitles.
     */
    @Override
    public DrawerAdapter getLeftDrawerListViewAdapter() {
        DrawerAdapter adapter = new DrawerAdapter(R.layout.cell_custom_grid);
        adapter.addSubtitleItem(getString(R.string.CN_leftdrawer_item_1_title_text), "英語", ">")
                .addSubtitleItem(getString(R.string.CN_leftdrawer_item_2_title_text), "", "")
                .addSubtitleItem(getString(R.string.CN_leftdrawer_item_3_title_text), getThemeSubtitle(1), ">")
                .addSubtitleItem(getString(R.string.CN_leftdrawer_item_4_title_text), "紅漲綠跌", ">")
                .addSubtitleItem(getString(R.string.CN_leftdrawer_item_5_title_text), "重設啟動", ">")
                .addSubtitleItem(getString(R.string.CN_leftdrawer_item_6_title_text), "", ">")
                .addSubtitleItem(getString(R.string.CN_leftdrawer_item_7_title_text), "", "")
                .addSubtitleItem(getString(R.string.CN_leftdrawer_item_8_title_text), "", ">");
        return adapter;
    }

    /**
     * Only position 1 is mapped. There, theme setting 100 returns subtitle 1 and setting 101
     * returns subtitle 2. Any other setting or position returns "", so getThemeSubtitle(1) with
     * setting 101 gives subtitle 2, while getThemeSubtitle(2) gives "".
     */
    public String getThemeSubtitle(int position) {
        if (position == 1) {
            if (AppSettings.getInstance().getThemeSetting() == 100) {
                return getResources().getString(R.string.CN_leftdrawer_item_3_subtitle_1_text);
            } else if (AppSettings.getInstance().getThemeSetting() == 101) {
                return getResources().getString(R.string.CN_leftdrawer_item_3_subtitle_2_text);
            }
        }
        return "";
    }

    /**
     * Runs the base setup first, then checks the session state once per creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        //set default to logout silently
        if (!SessionManager.getInstance().isLoggedIn()) {
            ExtendedApplication.getInstance().logoutSilently();
        }
    }

    /**
     * A new receiver registration is made on every resume; it is unregistered again on pause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("changeActionBarTitleText");
        // The receiver is registered on the global application context with
        // AppContext.BROADCAST_PERMISSION, so only senders holding that permission reach it. The
        // null handler makes onReceive run on the main thread.
        AppContext.getGlobalContext().registerReceiver(actionBarTitleReceiver, filter, AppContext.BROADCAST_PERMISSION, null);
    }

    @Override
    protected void onPause() {
        // Unregisters from the same global context before super.onPause. Unregistering a receiver
        // that is not registered makes unregisterReceiver throw IllegalArgumentException, so this
        // must stay paired with onResume.
        AppContext.getGlobalContext().unregisterReceiver(actionBarTitleReceiver);
        super.onPause();
    }

    /**
     * The listener callback is required by the interface and does nothing here.
     */
    @Override
    public void onFragmentViewCreated(Fragment fragment) {

    }
}
