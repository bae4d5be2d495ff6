/*
 * Shows a watchlist of products as rows from cell_cn_watchlist, one CNWatchlistEntryModel per row,
 * from a list set through setDataObject. getView reuses rows through a WatchlistHolder kept in the
 * view tag. It writes the name, code, price and percent change. The change text's leading sign
 * picks the change cell's background from AppSettings' rise/fall colour pair.
 */
package hk.com.lanberel.ui.list;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import base.app.debug.util.DebugLog;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.util.AppSettings;
import hk.com.lanberel.xml.model.CNWatchlistEntryModel;

import java.util.ArrayList;

public class CNWatchlistAdapter extends BaseAdapter {
	
	/**
	 * The caller's list, kept by reference; getCount returns 0 while it is null.
	 */
	private ArrayList<CNWatchlistEntryModel> dataObject = null;
	
	@Override
	public int getCount() {
		if ( dataObject == null )
		{
			return 0;
		}
		else
		{
			return dataObject.size();
		}
	}
	
	public  ArrayList<CNWatchlistEntryModel> getDataObject() {
		return dataObject;
	}
	
	@Override
	public Object getItem(int position) {
		// Expects a set list and an in-range position.
		return dataObject.get(position); 
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * The four text views of one row, looked up once when it is inflated.
	 */
	public static class WatchlistHolder {
		private TextView productName;
        private TextView productCode;
        private TextView productPrice;
        private TextView changeInPercent;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		WatchlistHolder holder;
		
		// Null is returned for a missing list or a position past its end.
		if (dataObject == null) {
			return null;
		} 
		else if (position >= dataObject.size()) {
			return null;
		}
		CNWatchlistEntryModel item = dataObject.get(position);

		if ( convertView == null )
		{
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_cn_watchlist, parent, false);
			
			holder = new WatchlistHolder();
			convertView.setTag(holder);

			holder.productName  = (TextView) convertView.findViewById(R.id.productName);
			holder.productCode  = (TextView) convertView.findViewById(R.id.productCode);
			holder.productPrice = (TextView) convertView.findViewById(R.id.productPrice);
			holder.changeInPercent = (TextView) convertView.findViewById(R.id.changeInPercent);

		}
		else 
		{
			holder = (WatchlistHolder)convertView.getTag();
			if(holder==null)
			{
				DebugLog.log("_holderisnull: why ", position);
			}
		}
		
		// The colour comes from the text's first character only. "-1.20%" takes entry 1 of the
		// pair and "+0.85%" takes entry 0. Text with no sign, such as "0.00%", stays TRANSPARENT,
		// which also clears the background a reused row had.
		int color = Color.TRANSPARENT;
		if ( item.getChangeInPercent().startsWith("-") ) {
			color = AppSettings.getInstance().getRiseFallColors(ExtendedApplication.getCurrentActivity())[1];
		} else if ( item.getChangeInPercent().startsWith("+") ) {
			color = AppSettings.getInstance().getRiseFallColors(ExtendedApplication.getCurrentActivity())[0];
		}
		
	    // Only the change cell is coloured; the other three views keep their layout colours.
	    holder.changeInPercent.setBackgroundColor(color);
		
	    // All four texts are set on each bind, so reused rows show the current entry.
	    holder.productName.setText( item.getProductName() );
	    holder.productCode.setText( item.getProductCode() );
	    holder.productPrice.setText( item.getProductPrice() );
	    holder.changeInPercent.setText( item.getChangeInPercent() );
		
		return convertView;
	}
	
	/**
	 * Stores the list without notifying; call notifyDataSetChanged to refresh the rows.
	 */
	public void setDataObject ( ArrayList<CNWatchlistEntryModel> _dataObject ) {
		this.dataObject = _dataObject;
	}

}
