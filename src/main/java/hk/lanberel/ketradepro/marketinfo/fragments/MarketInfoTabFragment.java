/*
 * Acts as the single shared market-info tab container: it builds each tab's fragment from its
 * MarketInfoPage and keeps a stack of earlier tab indexes so the back action can step through
 * them. When the user switches tabs, the counter id is read from the tab being left and pushed
 * into the tab being entered. Visibility and pause/resume events are forwarded to the selected
 * fragment only while the Quote tab is current. After each ordinary tab change it broadcasts a
 * disclaimer string chosen by the page type. Tabs backed by IndexedFragment are not switched to at
 * all; their index is handed to the host activity instead.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.app.Fragment;
import android.os.Bundle;

import hk.lanberel.ketradepro.marketinfo.config.MarketInfoPage;
import hk.lanberel.ketradepro.util.AppContext;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBar;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBarItem;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.flag.Checker;
import hk.com.lanberel.ui.activity.BeforeLoginMainActivity;

import java.util.ArrayList;

public class MarketInfoTabFragment extends MarketInfoFragment implements Checker {

    /**
     * Created lazily by getInstance and then shared by every caller.
     */
    private static MarketInfoTabFragment instance;

    /**
     * Stack of indexes of previously selected tabs. onTabSelected pushes onto it and check pops
     * from it.
     */
    private ArrayList<Integer> tabHistory = new ArrayList<Integer>();
    /**
     * -1 means no tab has been recorded since the history was last emptied, and onTabSelected then
     * treats the previous tab as index 0.
     */
    private int currentTabIndex = -1;
    /**
     * Carries the selected counter from the tab being left into the next one.
     */
    private String currentCounterId = null;

    /**
     * If the fragment at index is not a CounterSelectionListener, the cast throws, the exception
     * is caught and printed, and currentCounterId keeps its old value.
     */
    private void updateCounterId(int index) {
        try {
            String before = "BROKERCO_counter 1 : " + currentCounterId;
            currentCounterId = ((CounterSelectionListener) (Fragment) getFragments().get(index)).getCounterID();
            String after = "BROKERCO_counter 2 : " + currentCounterId;
        } catch (Throwable ex) {
            String failure = "BROKERCO_counter 2 : " + ex.getMessage();
            ex.printStackTrace();
        }
    }

    /**
     * Synchronized, so concurrent first calls still create exactly one instance, which gets an
     * empty arguments Bundle.
     */
    public static synchronized MarketInfoTabFragment getInstance() {

        if (instance == null) {
            instance = new MarketInfoTabFragment();

            Bundle b = new Bundle();
            instance.setArguments(b);
        }
        return instance;
    }

    @Override
    protected TabbedFragment createTabFragment(MarketInfoPage pageType) {
        TabbedFragment fragment = null;

        String message = "AYMarketInfo : fragmentForTabItem " + pageType;

        // cases follow the declaration order of MarketInfoPage
        switch (pageType.ordinal()) {
            case 2:

                // The application-wide flag chooses between the two quote fragment classes. Both
                // get the same tab item.
                if (ExtendedApplication.useAlternateQuotePage) {
                    fragment = new QuoteFragment2();
                } else {
                    fragment = new QuoteFragment();
                }

                Bundle b = new Bundle();
                fragment.setArguments(b);

                fragment.setTabBarItem(
                        new TabBarItem(getActivity().getString(R.string.tab_item_quote),
                                R.drawable.tab_item_quote));
                break;
            case 3:
                fragment = new NewsTabFragment();
                fragment.setArguments(new Bundle());
                fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.tab_item_news), R.drawable.tab_item_news));
                break;
            case 4:
                fragment = new MarketFragmentFactory();
                b = new Bundle();
                fragment.setArguments(b);

                fragment.setTabBarItem(
                        new TabBarItem(getActivity().getString(R.string.tab_item_market),
                                R.drawable.tab_item_market));
                break;
            case 5:
                fragment = new DividendFragment();
                fragment.setArguments(new Bundle());

                fragment.setTabBarItem(
                        new TabBarItem(getActivity().getString(R.string.tab_item_dividend),
                                R.drawable.tab_item_dividend));
                break;
            case 7:
                fragment = new IndustryFragment();
                fragment.setArguments(new Bundle());

                fragment.setTabBarItem(
                        new TabBarItem(getActivity().getString(R.string.tab_item_industry),
                                R.drawable.tab_item_industry));
                break;
            case 8:
                fragment = new CoInfoFragment();
                fragment.setArguments(new Bundle());

                fragment.setTabBarItem(
                        new TabBarItem(getActivity().getString(R.string.tab_item_coinfo),
                                R.drawable.tab_item_coinfo));
                break;
            case 9:
                fragment = new WorldIndicesFragment();
                fragment.setArguments(new Bundle());
                fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.tab_item_index), R.drawable.tab_item_industry)
                );
                break;
            case 10:
                fragment = new SymbolSearchCoInfoFragment();
                fragment.setArguments(new Bundle());
                fragment.setTabBarItem(
                        new TabBarItem(getActivity().getString(R.string.tab_item_coinfo),
                                R.drawable.tab_item_coinfo));
                break;
            case 11:
                // IndexedFragment tabs only carry an index. onTabSelected passes that index to the
                // activity's showPage instead of switching tabs, and disableTransit is applied to
                // their tab items.
                IndexedFragment indexedFragment = new IndexedFragment();
                indexedFragment.index = 5;
                fragment = indexedFragment;

                TabBarItem indexTabBarItem = new TabBarItem(getActivity().getString(R.string.leftdrawer_orderjournal_title_text), R.drawable.tab_item_order_journal);
                indexTabBarItem.disableTransit();

                fragment.setTabBarItem(
                        indexTabBarItem
                );
                break;
            case 12:
                indexedFragment = new IndexedFragment();
                indexedFragment.index = 6;
                fragment = indexedFragment;
                indexTabBarItem = new TabBarItem(getActivity().getString(R.string.leftdrawer_pendingorder_title_text), R.drawable.tab_item_outstanding_order);
                indexTabBarItem.disableTransit();

                fragment.setTabBarItem(
                        indexTabBarItem
                );
                break;

        }
        return fragment;
    }

    @Override
    public void onVisible() {
        super.onVisible();
        try {
            if (getCurrentTabItem() == MarketInfoPage.Quote && isVisible()) {
                applyCounterId(getSelectedIndex());
                getSelectedFragment().onVisible();
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onHidden() {
        super.onHidden();
        try {
            if (getCurrentTabItem() == MarketInfoPage.Quote) {
                getSelectedFragment().onHidden();
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            getIndexQuoteFragment().setIndexBarDisabled(SessionManager.getInstance().getUserSetting().shouldIndexBarDisabled());
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (getCurrentTabItem() == MarketInfoPage.Quote) {
                getSelectedFragment().onHidden();
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (getCurrentTabItem() == MarketInfoPage.Quote && isVisible()) {
                applyCounterId(getSelectedIndex());
                getSelectedFragment().onVisible();
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Any failure, including a fragment that is not a CounterSelectionListener, is caught and
     * printed, and the tab keeps its own counter.
     */
    private void applyCounterId(int index) {
        try {
            Fragment fragment = (Fragment) getFragments().get(index);
            String before = "BROKERCO_counter 3 : " + currentCounterId;
            ((CounterSelectionListener) fragment).updateCounterId(currentCounterId);
            String after = "BROKERCO_counter 4 : " + currentCounterId;
        } catch (Throwable ex) {
            String failure = "BROKERCO_counter 3 : " + ex.getMessage();
            ex.printStackTrace();
        }
    }

    @Override
    public boolean check() {
        try {
            if (tabHistory.size() > 0) {
                String message = "onTabBarItemSelected onBackButtonPressed : " + tabHistory.size() + " " + String.valueOf(tabHistory.get(tabHistory.size() - 1));
                // The listener is detached during selectTab so the programmatic selection does not
                // run onTabSelected and push the popped index straight back onto the history.
                getTabBar().setTabBarListener(null);
                int outIndex = tabHistory.remove(tabHistory.size() - 1);

                selectTab(outIndex);
                getTabBar().setTabBarListener(this);
                if (tabHistory.size() == 0)
                    currentTabIndex = -1;
                return true;
            } else {
                String message = "onBackButtonPressed : " + tabHistory.size();
                currentTabIndex = -1;
                return false;
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        // An exception during the pop is still reported as handled.
        return true;
    }

    /**
     * The host activity must be a BeforeLoginMainActivity for IndexedFragment tabs, because of the
     * cast. Those tabs add no history entry and move no counter id.
     */
    @Override
    public void onTabSelected(TabBar tabBar, TabBarItem item) {

        int tagIndex = tabBar.getItems().indexOf(item);

        Fragment fragment = (Fragment) super.getFragments().get(tagIndex);
        String tag = fragment.getTag();
        if (fragment instanceof IndexedFragment) {
            ((BeforeLoginMainActivity) getActivity()).showPage(((IndexedFragment) fragment).index);

        } else {
            super.onTabSelected(tabBar, item);
            String message = "onTabBarItemSelected : " + tabBar.getItems().indexOf(item) + " " + currentTabIndex;

            try {
                // Dividend and CoInfo broadcast one disclaimer and News broadcasts none. Every
                // other page broadcasts the second disclaimer, posted 100 ms later on the main
                // thread.
                if (getCurrentTabItem() == MarketInfoPage.Dividend ||
                        getCurrentTabItem() == MarketInfoPage.CoInfo) {
                    AppContext.postOnMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppContext.getGlobalContext().sendBroadcast(
                                    AppContext.createIntent(
                                            "AYUpdateDisclaimerAction",
                                            "AYUpdateDisclaimerActionKey",
                                            MarketInfoTabFragment.this.getString(R.string.disclaimer_providedby_netq)));
                        }
                    }, 100);
                } else if (getCurrentTabItem() == MarketInfoPage.News) {
                } else {
                    AppContext.postOnMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppContext.getGlobalContext().sendBroadcast(
                                    AppContext.createIntent(
                                            "AYUpdateDisclaimerAction",
                                            "AYUpdateDisclaimerActionKey",
                                            MarketInfoTabFragment.this.getString(R.string.disclaimer_providedby_dzhi)));
                        }
                    }, 100);

                }
            } catch (Throwable ex) {
            }

            // The order matters: the previous tab index (0 when none) is pushed and its counter id
            // is read before currentTabIndex moves. For example, going from tab 1 to tab 3 pushes
            // 1, copies tab 1's counter into tab 3, and then sets currentTabIndex to 3.
            try {
                if (currentTabIndex == -1) {
                    tabHistory.add(0);
                } else {
                    tabHistory.add(currentTabIndex);
                }
                if (currentTabIndex == -1) {
                    updateCounterId(0);
                } else {
                    updateCounterId(currentTabIndex);
                }
                applyCounterId(tabBar.getItems().indexOf(item));
                currentTabIndex = tabBar.getItems().indexOf(item);

            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }
}
