/*
 * Shows a list of cash records as ListView rows inflated from cell_cn_trade_cash, one record per
 * row. The caller hands in the list with setDataObject, and getCount and getView read it from then
 * on. getView keeps a TradeCashHolder in each row's tag, so a reused row skips the view lookups.
 * The record's operation value picks one colour for the whole row.
 */
package hk.com.lanberel.ui.list;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import base.app.debug.util.DebugLog;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.xml.model.CNTradeQueryCashModel;

import java.util.ArrayList;

public class CNTradeCashAdapter extends BaseAdapter {
	
	/**
	 * Holds the caller's own list, not a copy. It is null until setDataObject runs, and getCount
	 * treats null as an empty list.
	 */
	private ArrayList<CNTradeQueryCashModel> dataObject = null;
	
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
	
	public  ArrayList<CNTradeQueryCashModel> getDataObject() {
		return dataObject;
	}
	
	@Override
	public Object getItem(int position) {
		// Assumes a list has been set and that position is inside it; ArrayList.get throws for an
		// index out of range.
		return dataObject.get(position); 
	}

	@Override
	public long getItemId(int position) {
		// The id is just the index, so it follows the position and not the record when the list
		// changes.
		return position;
	}
	/**
	 * Caches one row's five text views, so the lookups happen once per inflated row and not on
	 * every bind.
	 */
	public static class TradeCashHolder {
		private TextView tagAction;
        private TextView dealTime;
        private TextView method;
        private TextView dealAmount;
        private TextView dealStatus;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		TradeCashHolder holder;
		
		// Returns no view when no list is set or when the position lies past the end of the list.
		if (dataObject == null) {
			return null;
		} 
		else if (position >= dataObject.size()) {
			return null;
		}
		CNTradeQueryCashModel item = (CNTradeQueryCashModel)dataObject.get(position);

		if ( convertView == null )
		{
			// Inflating with the parent but attachToRoot false gives the row the parent's layout
			// params without adding it; the ListView adds the row itself.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_cn_trade_cash, parent, false);
			
			holder = new TradeCashHolder();
			convertView.setTag(holder);

			// The field names differ from the ids: dealTime reads R.id.tableTitle, method reads
			// stockNumber, dealAmount reads stockTotal and dealStatus reads stockRatio.
			holder.tagAction  = (TextView) convertView.findViewById(R.id.tagAction);
			holder.dealTime  = (TextView) convertView.findViewById(R.id.tableTitle);
			holder.method = (TextView) convertView.findViewById(R.id.stockNumber);
			holder.dealAmount = (TextView) convertView.findViewById(R.id.stockTotal);
			holder.dealStatus = (TextView) convertView.findViewById(R.id.stockRatio);

		}
		else 
		{
			holder = (TradeCashHolder)convertView.getTag();
			if(holder==null)
			{
				DebugLog.log("_holderisnull: why ", position);
			}
		}
		
		// Operations other than "Withdrawal" or "Deposit" keep white; the match is exact and
		// case-sensitive.
		int color = Color.WHITE;
		if ( item.getOperation_act().equals("Withdrawal") ) {
			color = Color.BLUE;
		} else if ( item.getOperation_act().equals("Deposit") ) {
			color = Color.RED;
		} 
		
		// Every field is set on each call, so a reused row never keeps the previous record's text.
		holder.tagAction.setText ( item.getDisplayTag() );
	    holder.dealTime.setText( item.getDeal_time() );
	    holder.method.setText( item.getMethod() );
	    holder.dealAmount.setText( item.getDeal_amount() );
	    holder.dealStatus.setText( item.getDeal_status() );
		
	    // The tag view takes the colour as its background and the other four take it as text
	    // colour. A "Deposit" row, for example, gets a red tag and red text.
	    holder.tagAction.setBackgroundColor(color);
	    holder.dealTime.setTextColor(color);
        holder.method.setTextColor(color);
        holder.dealAmount.setTextColor(color);
        holder.dealStatus.setTextColor(color);

		holder.tagAction.setVisibility(View.VISIBLE);
		return convertView;
	}
	
	/**
	 * Swaps the reference only and notifies no one, so the list redraws only after
	 * notifyDataSetChanged is called.
	 */
	public void setDataObject ( ArrayList<CNTradeQueryCashModel> _dataObject ) {
		this.dataObject = _dataObject;
	}

}
