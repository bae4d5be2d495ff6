/*
 * Shows stock records as rows inflated from cell_cn_trade_stock, one CNTradeQueryStockModel per
 * row, from a list given through setDataObject. getCount sizes the list from that list. getView
 * reuses rows through a TradeStockHolder kept as the view tag. Each bind writes the record's name,
 * code, time, amount, status and display tag. It then colours all of them from the record's
 * operation value.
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
import hk.com.lanberel.xml.model.CNTradeQueryStockModel;

import java.util.ArrayList;

public class CNTradeStockAdapter extends BaseAdapter {
	
	/**
	 * Shared by getCount, getItem and getView. It is null until set, and getCount counts null as 0
	 * rows.
	 */
	private ArrayList<CNTradeQueryStockModel> dataObject = null;
	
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
	
	public  ArrayList<CNTradeQueryStockModel> getDataObject() {
		return dataObject;
	}
	
	@Override
	public Object getItem(int position) {
		// Works only after a list is set and for an index inside it.
		return dataObject.get(position); 
	}

	@Override
	public long getItemId(int position) {
		// The id is the index, so it does not stay tied to a record when the list changes.
		return position;
	}
	/**
	 * Holds the six text views of one row, looked up once when the row is inflated.
	 */
	public static class TradeStockHolder {
		private TextView productName;
        private TextView productCode;
        private TextView dealTime;
        private TextView dealAmount;
        private TextView dealStatus;
        private TextView tagAction;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		TradeStockHolder holder;
		
		// A missing list or a position past the end returns null in place of a row.
		if (dataObject == null) {
			return null;
		} 
		else if (position >= dataObject.size()) {
			return null;
		}
		CNTradeQueryStockModel item = dataObject.get(position);

		if ( convertView == null )
		{
			// attachToRoot is false because the ListView adds the row itself; passing the parent
			// still sizes the row from its layout params.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_cn_trade_stock, parent, false);
			
			holder = new TradeStockHolder();
			convertView.setTag(holder);

			holder.productName  = (TextView) convertView.findViewById(R.id.productName);
			holder.productCode  = (TextView) convertView.findViewById(R.id.productCode);
			holder.dealTime = (TextView) convertView.findViewById(R.id.dealTime);
			holder.dealAmount = (TextView) convertView.findViewById(R.id.dealAmount);
			holder.dealStatus = (TextView) convertView.findViewById(R.id.dealStatus);
			holder.tagAction = (TextView) convertView.findViewById(R.id.tagAction);

		}
		else 
		{
			holder = (TradeStockHolder)convertView.getTag();
			if(holder==null)
			{
				DebugLog.log("_holderisnull: why ", position);
			}
		}
		
		// Colours by the same "Withdrawal"/"Deposit" operation values as the cash list; anything
		// else stays white.
		int color = Color.WHITE;
		if ( item.getOperation_act().equals("Withdrawal") ) {
			color = Color.BLUE;
		} else if ( item.getOperation_act().equals("Deposit") ) {
			color = Color.RED;
		} 
		
	    // All six texts are rewritten on each bind, so a reused row shows only the current record.
	    holder.productName.setText( item.getProduct_name() );
	    holder.productCode.setText( item.getProduct_code() );
    	holder.dealTime.setText( item.getDeal_time() );
	    holder.dealAmount.setText( item.getDeal_amount() );
	    holder.dealStatus.setText( item.getDeal_status() );
	    holder.tagAction.setText( item.getDisplayTag() );
		
	    // Only the tag view takes the colour as a background; the other five views use it as text
	    // colour. A "Withdrawal" record, for example, gives a blue tag and blue text.
	    holder.tagAction.setBackgroundColor(color);
        holder.productName.setTextColor(color);
        holder.productCode.setTextColor(color);
        holder.dealTime.setTextColor(color);
	    holder.dealAmount.setTextColor(color);
        holder.dealStatus.setTextColor(color);

		return convertView;
	}
	
	/**
	 * Replaces the reference and leaves redrawing to a later notifyDataSetChanged call.
	 */
	public void setDataObject ( ArrayList<CNTradeQueryStockModel> _dataObject ) {
		this.dataObject = _dataObject;
	}

}
