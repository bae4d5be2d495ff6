/*
 * Builds the fragment for one market tab from a RankingType, for the tab container this class
 * extends. Each handled case creates a fragment and gives it a TabBarItem whose label is read from
 * the activity. Three cases also put a "MarketIndex" value into the arguments. Afterwards the
 * ranking type is handed on to any result that is a MarketTableStockFragment. Calls need an
 * attached activity, because every label is read through getActivity().
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.os.Bundle;

import hk.lanberel.ketradepro.marketinfo.config.MarketInfoConfig;
import hk.lanberel.ketradepro.marketinfo.config.RankingType;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBarItem;
import hk.com.lanberel.boa.trade.R;

public class MarketFragmentFactory extends MarketTabsFragment {
    
	@Override
    public TabbedFragment createTab(RankingType stockType) {
		
    	TabbedFragment f = null; 
    	
    	Bundle args = new Bundle();
    	
    	// Cases are the ordinals of the ranking type
    	switch (stockType.ordinal()) {
	    	// Because the switch keys on ordinal(), reordering or inserting RankingType constants
	    	// silently changes which tab each value gets. Ordinals 0, 9 and anything above 12
	    	// reach default and produce no tab (null).
	    	case 8:
	    		f = AhSharesFragment.newInstance();
	    		f.setTabBarItem(new TabBarItem(getActivity().getString(R.string.market_table_stock_ahshares)));
	    		break;
	    	case 5:
	    		f = AhSharesFragment.newInstance();
	    		f.setTabBarItem(new TabBarItem(getActivity().getString(R.string.market_table_stock_bluechips)));
	    		break;
	    	case 7:
	    		f = AhSharesFragment.newInstance();
	    		f.setTabBarItem(new TabBarItem(getActivity().getString(R.string.market_table_stock_hshares)));
	    		break;
	    	case 1:
	    		f = new MarketIndexesTabFragment();
	    		// Only this case replaces the arguments with a fresh empty Bundle; the
	    		// AhSharesFragment cases keep the arguments that newInstance() gave them.
	    		f.setArguments(new Bundle());
	    		f.setTabBarItem(new TabBarItem(getActivity().getString(R.string.market_table_indexes)));
	    		break;
	    	case 6:
	    		f = AhSharesFragment.newInstance();
	    		f.setTabBarItem(new TabBarItem(getActivity().getString(R.string.market_table_stock_redchips)));
	    		break;
	    	case 2:
	    		f = AhSharesFragment.newInstance();
	    		f.setTabBarItem(new TabBarItem(getActivity().getString(R.string.market_table_stock_top20stock)));
	    		break;
	    	case 3:
	    		f = AhSharesFragment.newInstance();
	    		f.setTabBarItem(new TabBarItem(getActivity().getString(R.string.market_table_stock_top20warrant)));
	    		break;
	    	case 4:
	    		f = AhSharesFragment.newInstance();
	    		f.setTabBarItem(new TabBarItem(getActivity().getString(R.string.market_table_stock_top20cbbc)));
	    		break;
	    	case 11:
	    		MarketQuoteFragment f6 = MarketQuoteFragment.newInstance();
	    		MarketInfoConfig.getInstance();
	    		// The three quote cases share the single args Bundle created above. Only one case
	    		// runs per call, so each fragment gets one MarketIndex value: 2 here, 3 with the
	    		// losers label and 1 with the volume label.
	    		args.putInt("MarketIndex", 2);
	    		f6.setArguments(args);
	    		f6.setTabBarItem(new TabBarItem(getActivity().getString(R.string.market_table_stock_topgainers)));
	    		f = f6;
	    		break;
	    	case 12:
	    		MarketQuoteFragment f7 = MarketQuoteFragment.newInstance();
	    		MarketInfoConfig.getInstance();
	    		args.putInt("MarketIndex", 3);
	    		f7.setArguments(args);
	    		f7.setTabBarItem(new TabBarItem(getActivity().getString(R.string.market_table_stock_toplosers)));
	    		f = f7;
	    		break;
	    	case 10:
	    		MarketQuoteFragment f8 = MarketQuoteFragment.newInstance();
	    		MarketInfoConfig.getInstance();
	    		args.putInt("MarketIndex", 1);
	    		f8.setArguments(args);
	    		f8.setTabBarItem(new TabBarItem(getActivity().getString(R.string.market_table_stock_topvolume)));
	    		f = f8;
	    		break; 
	    	default:
	    		return null;
    	}
    	// Only results that are MarketTableStockFragment instances receive the ranking type; any
    	// other result keeps just its tab label and arguments.
    	if (f instanceof MarketTableStockFragment) {
    		((MarketTableStockFragment)f).setStockType(stockType);
    	}

        return f;

    }
    
}
