/*
 * Builds the news tab bar. onCreate picks the news categories and creates one NewsListFragment per
 * category, with a labelled tab. It hands them to the base class in the same order as tabItems, so
 * a tab index is also an index into tabItems. While the view exists, a receiver listens for the
 * NewsTabAction broadcast. The broadcast can switch to the tab named in its extras and, if it
 * carries a stock code, ask the selected list to show company news.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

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
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBarFragment;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBarItem;
import hk.com.lanberel.boa.trade.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NewsTabFragment extends TabBarFragment {

    /**
     * Holds the categories in tab order. The selected index is used to look up positions in this
     * list.
     */
    private List<NewsCategory> tabItems;

    private NewsTabActionReceiver newsTabActionReceiver;

    /**
     * Returns None when the selected index is past the end, for example index 3 when only Latest
     * and Company exist.
     */
    public NewsCategory getCurrentTabItem() {
        if (getSelectedIndex() < tabItems.size()) {
            return tabItems.get(getSelectedIndex());
        }

        return NewsCategory.None;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // All six tabs appear only when debug logging is on, the language is simplified or
        // traditional Chinese, and extra quotes are enabled. In every other case only Latest and
        // Company are shown.
        if (MarketInfoConfig.getInstance().debugLogging &&
                (MarketInfoConfig.getInstance().getLanguage() == Language2.CHS ||
                MarketInfoConfig.getInstance().getLanguage() == Language2.CHT)) {
            if (MarketInfoConfig.getInstance().isShowExtraQuote()) {
                this.tabItems = new ArrayList<NewsCategory>(Arrays.asList(
                        NewsCategory.HK,
                        NewsCategory.GGT,
                        NewsCategory.CN,
                        NewsCategory.HGT,
                        NewsCategory.Latest,
                        NewsCategory.Company));
            } else {
                this.tabItems = new ArrayList<NewsCategory>(Arrays.asList(
                        NewsCategory.Latest,
                        NewsCategory.Company));
            }
        } else {
            this.tabItems = new ArrayList<NewsCategory>(Arrays.asList(
                    NewsCategory.Latest,
                    NewsCategory.Company));
        }

        ArrayList<TabbedFragment> list = new ArrayList<TabbedFragment>();
        // Every category that can be in tabItems has a case here, so the fragment list matches
        // tabItems one to one. The null check only drops categories that have no case.
        for (NewsCategory type : tabItems) {
            NewsListFragment fragment = null;
            switch (type) {
                case HK:
                    fragment = NewsListFragment.newInstance();
                    fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.news_list_hk)));
                    fragment.setListType(type);
                    break;
                case CN:
                    fragment = NewsListFragment.newInstance();
                    fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.news_list_cn)));
                    fragment.setListType(type);
                    break;
                case GGT:
                    fragment = NewsListFragment.newInstance();
                    fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.news_list_ggt)));
                    fragment.setListType(type);
                    break;
                case HGT:
                    fragment = NewsListFragment.newInstance();
                    fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.news_list_hgt)));
                    fragment.setListType(type);
                    break;
                case Latest:
                    fragment = NewsListFragment.newInstance();
                    fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.news_list_latest)));
                    fragment.setListType(type);
                    break;
                case Company:
                    fragment = NewsListFragment.newInstance();
                    fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.news_list_company)));
                    fragment.setListType(type);
                    break;
            }

            if (fragment != null) {
                list.add(fragment);
            }
        }

        // The base class receives the fragments in tab order.
        setFragments(list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("NewsTabAction");
        // Registered on the global context and removed again in onDestroyView.
        newsTabActionReceiver = new NewsTabActionReceiver();
        AppContext.getGlobalContext().registerReceiver(newsTabActionReceiver, intentFilter, AppContext.BROADCAST_PERMISSION, null);

    }

    @Override
    public void onDestroyView() {
        // Clearing the field after unregistering means a second destroy does not unregister again.
        if (newsTabActionReceiver != null) {
            AppContext.getGlobalContext().unregisterReceiver(newsTabActionReceiver);
            newsTabActionReceiver = null;
        }
        super.onDestroyView();
    }

    public void setCurrentTabItem(NewsCategory type) {
        // A category that has no tab, such as HK when only two tabs exist, is ignored. The tab is
        // reselected only when the index actually differs.
        int index = tabItems.indexOf(type);
        if (index != -1) {
            if (index != getSelectedIndex()) {
                selectTab(index);
            }
        }
    }

    private class NewsTabActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            switch (action) {
                case "NewsTabAction":
                    // The category is read from the "TabItemKey" extra, and the optional stock
                    // code from "StockCodeKey".
                    NewsCategory newsType = (NewsCategory) intent.getSerializableExtra("TabItemKey");
                    setCurrentTabItem(newsType);
                    String stockCode = intent.getStringExtra("StockCodeKey");
                    // The tab is switched before this point, so company news goes to whichever
                    // fragment is selected after the switch.
                    if (StringUtils.isNotEmpty(stockCode)) {
                        NewsListFragment fragment = (NewsListFragment) getSelectedFragment();
                        fragment.showCompanyNews(stockCode, 1);
                    }

                    break;
            }
        }
    }


}
