/*
 * Adds alternating row backgrounds to the watchlist adapter: after the base class builds a row,
 * even positions get theme1_general_table_colour_1 and odd positions get
 * theme1_general_table_colour_2.
 */
package hk.com.lanberel.ui.list;

import android.view.View;
import android.view.ViewGroup;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;

public class StripedWatchlistAdapter extends WatchlistAdapter {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		View ret  = super.getView(position, convertView, parent) ;
		// The colour is set on every call, because a recycled view may come from a row of the
		// other parity, e.g. a view from row 3 reused for row 4.
		if ( position % 2 == 0) {
			ret.setBackgroundColor(ExtendedApplication.getInstance().getApplicationContext().getResources().getColor(R.color.theme1_general_table_colour_1)) ;
		} else {
			ret.setBackgroundColor(ExtendedApplication.getInstance().getApplicationContext().getResources().getColor(R.color.theme1_general_table_colour_2)) ;
		}
	
		return ret ;

	}

}
