/*
 * Builds the market tab bar by choosing a list of ranking types from config, turning each into a
 * tab fragment and handing the tabs to the tab bar base. A broadcast receiver, registered while
 * the view exists, lets other code switch tabs by sending "MarketTabAction" with a RankingType
 * extra. getCurrentTabItem and setCurrentTabItem both treat tab positions as positions in
 * stockTypes.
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
import hk.lanberel.ketradepro.marketinfo.config.RankingType;
import hk.lanberel.ketradepro.util.AppContext;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBarFragment;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBarItem;
import hk.com.lanberel.boa.trade.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MarketTabsFragment extends TabBarFragment {

	/**
	 * Ordered ranking types; index i here is read as the type of tab i.
	 */
	private List<RankingType> stockTypes;
	private MarketTabReceiver marketTabReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();

		
		// With isPhillip_logic the list has three ranking types. Otherwise an empty index table
		// gives seven types without Indexes, and a non-empty one puts Indexes first for eight.
		final ArrayList<IndexRegion> indexesTable = MarketInfoConfig.getInstance().getIndexesTable();
		if (MarketInfoConfig.getInstance().isPhillip_logic()) {
			RankingType[] array = { RankingType.TopVolume, RankingType.TopGainers, RankingType.TopLosers };
			stockTypes = new ArrayList<RankingType>(Arrays.asList(array));
		} else if (indexesTable.size() == 0) {
			RankingType[] array = { RankingType.Top20Stock, RankingType.Top20Warrant, RankingType.Top20CBBC, RankingType.BlueChips, RankingType.RedChips, RankingType.HShares,
					RankingType.AHShares };
			stockTypes = new ArrayList<RankingType>(Arrays.asList(array));
		} else {
			RankingType[] array = { RankingType.Indexes, RankingType.Top20Stock, RankingType.Top20Warrant, RankingType.Top20CBBC, RankingType.BlueChips, RankingType.RedChips,
					RankingType.HShares, RankingType.AHShares };
			stockTypes = new ArrayList<RankingType>(Arrays.asList(array));
		}

		ArrayList<TabbedFragment> tabs = new ArrayList<TabbedFragment>();
		for (RankingType stockType : stockTypes) {
			// createTab returns null for types it has no case for, and those types get no tab.
			TabbedFragment tab = createTab(stockType);
			if (tab != null) {
				tabs.add(tab);
			}
		}
		
		this.setFragments(tabs);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_market, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		IntentFilter intentFilter = new IntentFilter("MarketTabAction");
		// Registered with the app-wide context on each view creation and unregistered in
		// onDestroyView.
		marketTabReceiver = new MarketTabReceiver();
		AppContext.getGlobalContext().registerReceiver(marketTabReceiver, intentFilter, AppContext.BROADCAST_PERMISSION, null);

	}

	@Override
	public void onDestroyView() {
		AppContext.getGlobalContext().unregisterReceiver(marketTabReceiver);
		super.onDestroyView();
	}

	/**
	 * Ignores null intents; for "MarketTabAction" it reads the "TabItemKey" extra as a RankingType
	 * and selects that tab, and any other action is ignored.
	 */
	private class MarketTabReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null)
				return;

			String action = intent.getAction();

			switch (action) {
			case "MarketTabAction":
				RankingType tabItem = (RankingType) intent.getSerializableExtra("TabItemKey");
				// A type that is missing from stockTypes, or a null extra, leaves the selection
				// unchanged because indexOf returns -1.
				setCurrentTabItem(tabItem);
				break;
			default:
				break;

			}
		}
	}

	/**
	 * Indexes gets a MarketIndexesTabFragment with an empty bundle, every other listed type gets a
	 * new MarketTableStockFragment, and unlisted types return null. Titles come from string
	 * resources through getActivity(), so this needs an attached activity.
	 */
	public TabbedFragment createTab(RankingType stockType) {
		String title = "";

		TabbedFragment tab;
		switch (stockType) {
		case Indexes:
			tab = new MarketIndexesTabFragment();
			tab.setArguments(new Bundle());
			title=this.getActivity().getString(R.string.market_table_indexes);
			tab.setTabBarItem(new TabBarItem(title));
			break;

		case Top20Stock:
			tab = MarketTableStockFragment.newInstance();
			title=this.getActivity().getString(R.string.market_table_stock_top20stock);
			tab.setTabBarItem(new TabBarItem(title));
			break;

		case Top20Warrant:
			tab = MarketTableStockFragment.newInstance();
			title=this.getActivity().getString(R.string.market_table_stock_top20warrant);
			tab.setTabBarItem(new TabBarItem(title));
			break;

		case Top20CBBC:
			tab = MarketTableStockFragment.newInstance();
			title=this.getActivity().getString(R.string.market_table_stock_top20cbbc);
			tab.setTabBarItem(new TabBarItem(title));
			break;

		case BlueChips:
			tab = MarketTableStockFragment.newInstance();
			title=this.getActivity().getString(R.string.market_table_stock_bluechips);
			tab.setTabBarItem(new TabBarItem(title));
			break;

		case RedChips:
			tab = MarketTableStockFragment.newInstance();
			title=this.getActivity().getString(R.string.market_table_stock_redchips);
			tab.setTabBarItem(new TabBarItem(title));
			break;

		case HShares:
			tab = MarketTableStockFragment.newInstance();
			title=this.getActivity().getString(R.string.market_table_stock_hshares);
			tab.setTabBarItem(new TabBarItem(title));
			break;

		case AHShares:
			tab = MarketTableStockFragment.newInstance();
			title=this.getActivity().getString(R.string.market_table_stock_ahshares);
			tab.setTabBarItem(new TabBarItem(title));
			break;
			
		case TopVolume:
			tab = MarketTableStockFragment.newInstance();
			title=this.getActivity().getString(R.string.market_table_stock_topvolume);
			tab.setTabBarItem(new TabBarItem(title));
			break;
			
		case TopGainers:
			tab = MarketTableStockFragment.newInstance();
			title=this.getActivity().getString(R.string.market_table_stock_topgainers);
			tab.setTabBarItem(new TabBarItem(title));
			break;
			
		case TopLosers:
			tab = MarketTableStockFragment.newInstance();
			title=this.getActivity().getString(R.string.market_table_stock_toplosers);
			tab.setTabBarItem(new TabBarItem(title));
			break;
			

		default:
			return null;
		}
		
		// Only table fragments are told their ranking type; the indexes tab is not given one.
		if (tab instanceof MarketTableStockFragment) {
			((MarketTableStockFragment) tab).setStockType(stockType);
		}
		return tab;		
	}
	
	/**
	 * Returns RankingType.None when the selected index is at or past the end of stockTypes.
	 */
	public RankingType getCurrentTabItem(){
		if(this.getSelectedIndex() < stockTypes.size()){
			return stockTypes.get(this.getSelectedIndex());
		}
		
		return RankingType.None;
	}
	
	
	/**
	 * Does nothing when the type is absent or already selected; for example, with the eight-type
	 * list AHShares maps to index 7.
	 */
	public void setCurrentTabItem(RankingType tabItem){
		int tabIndex = stockTypes.indexOf(tabItem);
		if(tabIndex != -1 && tabIndex != this.getSelectedIndex()){
			this.selectTab(tabIndex);
		}
	}

}
