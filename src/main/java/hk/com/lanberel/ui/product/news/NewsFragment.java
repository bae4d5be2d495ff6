/*
 * Builds the news tabs in onCreate by choosing the categories, creating one list fragment per
 * category with its localized title and passing them to the inherited tab logic through
 * setFragments. This has to happen before the view exists, because the parent selects tab 0 in
 * onViewCreated. While the view exists, a receiver on the application context listens for
 * "NewsTabAction" broadcasts, switches to the requested category and can open company news for a
 * stock code.
 */
package hk.com.lanberel.ui.product.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hk.lanberel.ketradepro.StringUtils;
import hk.lanberel.ketradepro.marketinfo.config.Language2;
import hk.lanberel.ketradepro.marketinfo.config.MarketInfoConfig;
import hk.lanberel.ketradepro.marketinfo.config.NewsCategory;
import hk.lanberel.ketradepro.util.AppContext;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBarItem;
import hk.com.lanberel.boa.trade.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NewsFragment extends TabbedFragment {

    private List<NewsCategory> tabs;

    private NewsTabReceiver newsTabReceiver;

    public NewsFragment() {
        this.setFragmentLiveCycle(true);
    }

    /**
     * Attaches an empty arguments bundle so getArguments returns a bundle rather than null.
     */
    public static NewsFragment newInstance() {
        NewsFragment asset = new NewsFragment();
        final Bundle args = new Bundle();
        asset.setArguments(args);
        return asset;
    }

    /**
     * Get current tab information
     */
    public NewsCategory getCurrentTabItem() {
        // An index past the end of tabs falls back to NewsCategory.None instead of throwing.
        if (getCurrentIndex() < tabs.size()) {
            return tabs.get(getCurrentIndex());
        }

        return NewsCategory.None;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();

        // Six tabs appear only when debug logging is on, the language is CHS or CHT and extra
        // quotes are shown. Every other combination gives just Latest and Company, so with two
        // tabs index 0 is Latest and index 1 is Company.
        if (MarketInfoConfig.getInstance().debugLogging && // debugging
                (MarketInfoConfig.getInstance().getLanguage() == Language2.CHS ||
                        MarketInfoConfig.getInstance().getLanguage() == Language2.CHT)
                // language
                ) {

            if (MarketInfoConfig.getInstance().isShowExtraQuote()) {
                NewsCategory[] enumItems = new NewsCategory[]{NewsCategory.HK,
                        NewsCategory.GGT, NewsCategory.CN, NewsCategory.HGT,
                        NewsCategory.Latest, NewsCategory.Company};
                tabs = new ArrayList<>(Arrays.asList(enumItems));
            } else {
                NewsCategory[] enumItems = new NewsCategory[]{
                        NewsCategory.Latest, NewsCategory.Company};
                tabs = new ArrayList<>(Arrays.asList(enumItems));
            }
        } else {
            NewsCategory[] enumItems = new NewsCategory[]{NewsCategory.Latest,
                    NewsCategory.Company};
            tabs = new ArrayList<>(Arrays.asList(enumItems));

        }

        // Builds the children in the same order as tabs, so one index maps to both a category and
        // its fragment; each case sets the tab title from a string resource and the category the
        // list loads.
        final List<hk.lanberel.ketradepro.marketinfo.fragments.TabbedFragment> fragments = new ArrayList<>();
        for (NewsCategory item : tabs) {
            NewsListFragment newsListFragment = null;
            switch (item) {
                case HK:
                    newsListFragment = NewsListFragment.newInstance();
                    newsListFragment.setTabBarItem(new TabBarItem(getActivity()
                            .getString(R.string.news_list_hk)));
                    newsListFragment.setListType(item);
                    break;
                case GGT:
                    newsListFragment = NewsListFragment.newInstance();
                    newsListFragment.setTabBarItem(new TabBarItem(getActivity()
                            .getString(R.string.news_list_ggt)));
                    newsListFragment.setListType(item);
                    break;
                case CN:
                    newsListFragment = NewsListFragment.newInstance();
                    newsListFragment.setTabBarItem(new TabBarItem(getActivity()
                            .getString(R.string.news_list_cn)));
                    newsListFragment.setListType(item);
                    break;
                case HGT:
                    newsListFragment = NewsListFragment.newInstance();
                    newsListFragment.setTabBarItem(new TabBarItem(getActivity()
                            .getString(R.string.news_list_hgt)));
                    newsListFragment.setListType(item);
                    break;
                case Latest:
                    newsListFragment = NewsListFragment.newInstance();
                    newsListFragment.setTabBarItem(new TabBarItem(getActivity()
                            .getString(R.string.news_list_latest)));
                    newsListFragment.setListType(item);
                    break;
                case Company:
                    newsListFragment = NewsListFragment.newInstance();
                    newsListFragment.setTabBarItem(new TabBarItem(getActivity()
                            .getString(R.string.news_list_company)));
                    newsListFragment.setListType(item);
                    break;
            }

            // A category without a case leaves the fragment null and it is not added; every
            // category placed in tabs above has a case.
            if (newsListFragment != null) {
                fragments.add(newsListFragment);
            }

        }

        this.setFragments(fragments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registers on the application context with a new receiver each time the view is created;
        // onDestroyView unregisters it.
        IntentFilter filter = new IntentFilter("NewsTabAction");
        newsTabReceiver = new NewsTabReceiver();
        // Passing the permission means only broadcasters holding AppContext.BROADCAST_PERMISSION
        // reach this receiver, and the null handler runs onReceive on the main thread.
        AppContext.getGlobalContext().registerReceiver(newsTabReceiver,
                filter, AppContext.BROADCAST_PERMISSION, null);

    }

    @Override
    public void onDestroyView() {
        // The null check and the reset stop a second onDestroyView from unregistering the same
        // receiver again, which would throw.
        if (newsTabReceiver != null) {
            AppContext.getGlobalContext().unregisterReceiver(newsTabReceiver);
            newsTabReceiver = null;
        }
        super.onDestroyView();
    }

    /**
     * The serialized "TabItemKey" extra names the category to show, and an optional "StockCodeKey"
     * extra asks for that company's news.
     */
    private class NewsTabReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;

            String action = intent.getAction();
            switch (action) {
                case "NewsTabAction": {
                    NewsCategory category = (NewsCategory) intent
                            .getSerializableExtra("TabItemKey");
                    // The tab is switched first so that the stock code goes to the requested tab.
                    // With tabs [Latest, Company], a broadcast for Company with a stock code
                    // selects index 1 and then calls showCompanyNews(code, 1) on that list. A
                    // category that is not in tabs leaves the selection unchanged.
                    setCurrentTabItem(category);

                    String stockCode = intent
                            .getStringExtra("StockCodeKey");
                    if (StringUtils.isNotEmpty(stockCode)) {
                        ((hk.lanberel.ketradepro.marketinfo.fragments.NewsListFragment) getSelectedFragment())
                                .showCompanyNews(stockCode, 1);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Set current tab
     */
    public void setCurrentTabItem(NewsCategory tabItem) {
        // An absent category (-1) or the index already selected returns early, so selectTab runs
        // only on a real change. For example, with tabs [Latest, Company], current index 0 and
        // Company requested, the index is 1 and that tab is selected.
        int index = tabs.indexOf(tabItem);
        if (index == -1 || index == getCurrentIndex())
            return;

        selectTab(index);
    }
}
