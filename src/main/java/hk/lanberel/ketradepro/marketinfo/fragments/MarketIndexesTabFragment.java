/*
 * Builds a tab bar with one IndexListFragment per index region from MarketInfoConfig's indexes
 * table, in table order. While its view exists, it also listens for "MarketIndexesTabAction"
 * broadcasts. Each broadcast names an IndexRegion under "TabItemKey" and switches to that region's
 * tab. getCurrentTabItem and setCurrentTabItem convert between tab positions and regions through
 * the same indexTypes list.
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

import hk.lanberel.ketradepro.marketinfo.config.IndexRegion;
import hk.lanberel.ketradepro.marketinfo.config.MarketInfoConfig;
import hk.lanberel.ketradepro.util.AppContext;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBarFragment;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBarItem;
import hk.com.lanberel.boa.trade.R;

import java.util.ArrayList;
import java.util.List;

public class MarketIndexesTabFragment extends TabBarFragment {

    private List<IndexRegion> indexTypes;

    private MarketIndexesTabReceiver marketIndexesTabReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        useToolbarLayout = true;

        indexTypes = MarketInfoConfig.getInstance().getIndexesTable();
        ArrayList<TabbedFragment> fragmentArrayList = new ArrayList<TabbedFragment>();
        // HK, China and Global each get an IndexListFragment with a localized tab title and their
        // region. Any other region gets no tab.
        for(IndexRegion indexType: indexTypes) {
            IndexListFragment indexesFragment = null;
            switch (indexType) {
                case HK:
                    indexesFragment = IndexListFragment.newInstance();
                    indexesFragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.market_table_index_hk)));
                    indexesFragment.setIndexType(indexType);
                    break;
                case China:
                    indexesFragment = IndexListFragment.newInstance();
                    indexesFragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.market_table_index_china)));
                    indexesFragment.setIndexType(indexType);
                    break;
                case Global:
                    indexesFragment = IndexListFragment.newInstance();
                    indexesFragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.market_table_index_global)));
                    indexesFragment.setIndexType(indexType);
                    break;
                default:
                    break;
            }//end switch
            if (indexesFragment != null) {
                fragmentArrayList.add(indexesFragment);
            }
        }//end for
        // Hands the built tabs to TabBarFragment. This must run in onCreate, before the view
        // exists.
        setFragments(fragmentArrayList);
    }// onCreate

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_market_table_indexes, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Register broadcast receiver for switching the selected index tab
        IntentFilter MarketIndexesTabFilter = new IntentFilter("MarketIndexesTabAction");
        Context context = AppContext.getGlobalContext();
        // A fresh receiver is registered on the application context each time the view is created,
        // and it is unregistered when the view is destroyed.
        marketIndexesTabReceiver = new MarketIndexesTabReceiver();
        // Delivery is restricted to senders holding AppContext.BROADCAST_PERMISSION.
        context.registerReceiver(marketIndexesTabReceiver, MarketIndexesTabFilter, AppContext.BROADCAST_PERMISSION, null);
    }// onViewCreated

    @Override
    public void onDestroyView() {
        // The null check and reset make unregistering happen once. Unregistering a receiver that
        // is not registered would throw IllegalArgumentException.
        if (marketIndexesTabReceiver != null) {
            AppContext.getGlobalContext().unregisterReceiver(marketIndexesTabReceiver);
            marketIndexesTabReceiver = null;
        }
        super.onDestroyView();
    }

    /**
     * BroadcastReceiver of MarketIndexesTabFragment
     */
    private class MarketIndexesTabReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null) {
                return;
            }

            String action = intent.getAction();

            switch (action) {
                case "MarketIndexesTabAction":
                    // A missing extra gives null, which setCurrentTabItem ignores because indexOf
                    // returns -1.
                    IndexRegion index = (IndexRegion) intent.getSerializableExtra("TabItemKey");
                    setCurrentTabItem(index);
                    break;
                default:
                    // do nothing
                    break;
            }// switch
        }
    }

    public IndexRegion getCurrentTabItem() {
        // If the selected position lies past the configured regions, IndexRegion.None is returned.
        if (getSelectedIndex() < indexTypes.size()) {
            return indexTypes.get(getSelectedIndex());
        } else {
            return IndexRegion.None;
        }
    }

    public void setCurrentTabItem(IndexRegion index) {
        int idx = indexTypes.indexOf(index);

        // An unknown region, or the tab already selected, leaves the selection unchanged.
        if (idx == -1 || idx == getSelectedIndex()) {
            return;
        }
        selectTab(idx);
    }

}//end class
