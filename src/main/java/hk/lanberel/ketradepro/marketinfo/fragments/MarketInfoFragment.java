/*
 * Hosts the market information tab bar. onCreate picks the list of pages from the package name and
 * MarketInfoConfig flags, creates a TabbedFragment for each page that has one, and passes them to
 * setFragments. onViewCreated puts an IndexBarFragment in its wrapper, reports the new view to the
 * host activity and registers a receiver for "CenterTabAction" broadcasts that switch tabs;
 * onDestroyView unregisters it. A tap on the index bar sends three delayed broadcasts that move to
 * the Market tab, then the indexes ranking, then the HK region. tabItems keeps every chosen page,
 * while only the pages that createTabFragment knows get a fragment.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import base.app.debug.util.DebugLog;
import hk.lanberel.ketradepro.marketinfo.config.IndexRegion;
import hk.lanberel.ketradepro.marketinfo.config.MarketInfoConfig;
import hk.lanberel.ketradepro.marketinfo.config.MarketInfoPage;
import hk.lanberel.ketradepro.marketinfo.config.RankingType;
import hk.lanberel.ketradepro.util.AppContext;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBarFragment;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBarItem;
import hk.com.lanberel.boa.trade.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MarketInfoFragment extends TabBarFragment
{
    /**
     * Implemented by the host activity; onAttach enforces this and onViewCreated calls it.
     */
    public interface OnFragmentViewCreatedListener
    {
        void onFragmentViewCreated(Fragment fragment);
    }

    /**
     * The index bar's listener: the more button acts as a tap on the bar, and the refresh button
     * also refreshes the outer fragment.
     */
    public static abstract class TabActionHandler implements IndexBarFragment.ActionListener
    {
        public final MarketInfoFragment outerFragment;

        public TabActionHandler(MarketInfoFragment outerFragment)
        {
            this.outerFragment = outerFragment;
        }

        public void onMoreClicked()
        {
            onIndexBarClicked();
        }
    }

    private OnFragmentViewCreatedListener listener;
    private IndexBarFragment indexQuoteFragment;
    private List<MarketInfoPage> tabItems;
    /**
     * Replaced on each onViewCreated, and onDestroyView unregisters the current one.
     */
    private TabActionReceiver tabActionReceiver;


    /**
     * Handles only "CenterTabAction"; the "TabItemKey" extra is cast to MarketInfoPage, and a page
     * not in tabItems is ignored by setCurrentTabItem.
     */
    private class TabActionReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent == null) return;
            switch (intent.getAction()) {
                case "CenterTabAction":

                    DebugLog.message("MarketInfoFragment_start ").append(intent.getSerializableExtra("TabItemKey")).toString();

                    setCurrentTabItem((MarketInfoPage)intent.getSerializableExtra("TabItemKey"));
                    String endMessage = "MarketInfoFragment_end " + intent.getSerializableExtra("TabItemKey");

                    break;
            }
        }
    }

    /**
     * Covers News, Quote, Market, Dividend, Industry and CoInfo, each with an empty argument
     * bundle and a tab item built from its title string and icon; any other page returns null.
     * getActivity must be attached, which holds when this is called from onCreate.
     */
    protected TabbedFragment createTabFragment(MarketInfoPage tabItem) {

        TabbedFragment tabbedFragment = null;

        switch (tabItem)
        {
            case News:
            {
                NewsTabFragment fragment = new NewsTabFragment();
                fragment.setArguments(new Bundle());
                fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.tab_item_news), R.drawable.tab_item_news));
                tabbedFragment = fragment;

                break;
            }
            case Quote:
            {
                QuoteFragment fragment = new QuoteFragment();
                fragment.setArguments(new Bundle());
                fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.tab_item_quote), R.drawable.tab_item_quote));
                tabbedFragment = fragment;
                break;
            }
            case Market:
            {
                MarketTabsFragment fragment = new MarketTabsFragment();
                fragment.setArguments(new Bundle());
                fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.tab_item_market), R.drawable.tab_item_market));
                tabbedFragment = fragment;
                break;
            }
            case Dividend:
            {
                DividendFragment fragment = new DividendFragment();
                fragment.setArguments(new Bundle());
                fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.tab_item_dividend), R.drawable.tab_item_dividend));
                tabbedFragment = fragment;
                break;
            }
            case Industry:
            {
                IndustryFragment fragment = new IndustryFragment();
                fragment.setArguments(new Bundle());
                fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.tab_item_industry), R.drawable.tab_item_industry));
                tabbedFragment = fragment;
                break;
            }
            case CoInfo:
            {
                CoInfoFragment fragment = new CoInfoFragment();
                fragment.setArguments(new Bundle());
                fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.tab_item_coinfo), R.drawable.tab_item_coinfo));
                tabbedFragment = fragment;
                break;
            }

            default: break;
        }

        return tabbedFragment;
    }

    /**
     * Falls back to MarketInfoPage.None when the selected index is past the end of tabItems; with
     * three pages and index 3 selected, the result is None.
     */
    public MarketInfoPage getCurrentTabItem()
    {
        if (getSelectedIndex() < tabItems.size()) {
            return tabItems.get(getSelectedIndex());
        }
        else {
            return MarketInfoPage.None;
        }
    }

    public IndexBarFragment getIndexQuoteFragment()
    {
        return indexQuoteFragment;
    }

    /**
     * The page list depends first on the debugLogging flag, then on the package name and the
     * isPhillip_logic flag; with debug logging off, none of the named packages and the flag unset,
     * the tabs are Quote, News and Market.
     */
    protected void initTabItems() {
        indexQuoteFragment = new IndexBarFragment();

        if (MarketInfoConfig.getInstance().debugLogging)
        {

            // With debug logging on, one package gets only Quote and every other package gets the
            // six pages that have fragments.
            if (getActivity().getPackageName().toString().equals("hk.com.lanberel.posang.trade")) {
                MarketInfoPage default_items[] = new MarketInfoPage[]{
                        MarketInfoPage.Quote
                };
                tabItems = new ArrayList<>(Arrays.asList(default_items));

            }
            else {
                MarketInfoPage default_items[] = new MarketInfoPage[]{
                        MarketInfoPage.Quote,
                        MarketInfoPage.News, MarketInfoPage.Market,
                        MarketInfoPage.Dividend, MarketInfoPage.Industry, MarketInfoPage.CoInfo
                };
                tabItems = new ArrayList<>(Arrays.asList(default_items));
            }

        }
        else {

            // With debug logging off, two package names get their own fixed lists before the flag
            // is checked.
            if (getActivity().getPackageName().toString().equals("hk.com.lanberel.run.trade")) {
                MarketInfoPage default_items[] = new MarketInfoPage[]{
                        MarketInfoPage.Quote
                };
                tabItems = new ArrayList<>(Arrays.asList(default_items));
            }
            else if (getActivity().getPackageName().toString().equals("hk.com.lanberel.cnsoil.trade")) {
                MarketInfoPage default_items[] = new MarketInfoPage[]{
                        MarketInfoPage.Quote,
                        MarketInfoPage.LinkToOrderJournal,
                        MarketInfoPage.LinkToOutstandingOrder
                };
                tabItems = new ArrayList<>(Arrays.asList(default_items));
            }
            else if (MarketInfoConfig.getInstance().isPhillip_logic()) {
                MarketInfoPage default_items[] = new MarketInfoPage[]{
                        MarketInfoPage.Quote,
                        MarketInfoPage.Index,
                        MarketInfoPage.Market,
                        MarketInfoPage.CoInfoPhillip,
                };
                tabItems = new ArrayList<>(Arrays.asList(default_items));
            }
            else {
                MarketInfoPage default_items[] = new MarketInfoPage[]{
                        MarketInfoPage.Quote,
                        MarketInfoPage.News, MarketInfoPage.Market,
                };
                tabItems = new ArrayList<>(Arrays.asList(default_items));
            }
        }

        // Pages with no fragment are skipped, so the fragment list can be shorter than tabItems.
        ArrayList<TabbedFragment> fragments = new ArrayList<>();
        for (MarketInfoPage page : tabItems)
        {
            TabbedFragment fragment = createTabFragment(page);
            if (fragment != null) {
                fragments.add(fragment);
            }
        }

        setFragments(fragments);


    }

    /**
     * Throws a RuntimeException at attach time if the activity does not implement
     * OnFragmentViewCreatedListener.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        if (activity instanceof OnFragmentViewCreatedListener)
        {
            listener = (OnFragmentViewCreatedListener) activity;
        }
        else
        {
            throw new RuntimeException(activity.toString()
                    + "must implement OnFragmentViewCreatedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // Runs after onAttach, because initTabItems needs getActivity for the package name and the
        // tab titles.
        initTabItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_market_info, container,
                false);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    /**
     * Unregisters the receiver from onViewCreated, so each view registers exactly one receiver and
     * removes it.
     */
    @Override
    public void onDestroyView()
    {
        AppContext.getGlobalContext().unregisterReceiver(tabActionReceiver);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // initTabItems sets this field in onCreate, so it is set by the time the view exists.
        if (indexQuoteFragment != null)
        {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fragment_index_quote_wrapper, indexQuoteFragment);
            ft.commit();

            // A tap on the index bar, or on its more button through TabActionHandler, runs this
            // chain.
            indexQuoteFragment.setActionListener(new TabActionHandler(this)
            {
                @Override
                public void onIndexBarClicked()
                {
                    //切到market tab
                    Intent intent = AppContext.createIntent("CenterTabAction",
                            "TabItemKey", MarketInfoPage.Market);
                    AppContext.getGlobalContext().sendBroadcast(intent);
                    //切到indexes ranking tab
                    AppContext.postOnMainThreadDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Intent intent = AppContext.createIntent("MarketTabAction",
                                    "TabItemKey",
                                    RankingType.Indexes);
                            AppContext.getGlobalContext().sendBroadcast(intent);
                        }
                    }, 100);

                    AppContext.postOnMainThreadDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Intent intent = AppContext.createIntent("MarketIndexesTabAction",
                                    "TabItemKey",
                                    IndexRegion.HK);
                            AppContext.getGlobalContext().sendBroadcast(intent);
                        }
                    }, 200);
                }
            });
        }

        OnFragmentViewCreatedListener listener = this.listener;

        if (listener != null)
        {
            listener.onFragmentViewCreated(this);
        }

        // The receiver is registered on the global context each time a view is created and is
        // unregistered in onDestroyView.
        IntentFilter filter = new IntentFilter("CenterTabAction");

        tabActionReceiver = new TabActionReceiver();
        // Registered with AppContext.BROADCAST_PERMISSION, so only senders that hold that
        // permission reach it.
        AppContext.getGlobalContext().registerReceiver(tabActionReceiver, filter, AppContext.BROADCAST_PERMISSION, null);

        View tabBarWrapper = view.findViewById(R.id.fragment_tab_bar);
        View tabBar = tabBarWrapper.findViewById(R.id.tab_bar);

        // One package hides the tab bar; the autoRefresh check below hides it in every case.
        if (getActivity().getPackageName().toString().equals("hk.com.lanberel.run.trade")) {
            tabBar.setVisibility(View.GONE);
        }
        else {
            tabBar.setVisibility(View.VISIBLE);
        }

        if (MarketInfoConfig.getInstance().autoRefresh) {
            tabBar.setVisibility(View.GONE);
        }

    }

    /**
     * Ignores pages not in tabItems (index -1) and the tab already selected; selectTab gets the
     * page's position in tabItems.
     */
    public void setCurrentTabItem(MarketInfoPage tabItem)
    {
        int index = tabItems.indexOf(tabItem);
        if (index != -1 && index != getSelectedIndex())
        {
            selectTab(index);
        }
    }
}
