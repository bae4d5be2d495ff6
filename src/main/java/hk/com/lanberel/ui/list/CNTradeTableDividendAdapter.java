/*
 * Shows dividend rows of a title and a value from cell_cn_trade_table_dividend, one
 * CNTradeTableDividendModel per row. The list is set through setDataObject and read by getCount
 * and getView. Rows are reused through a TableDividendHolder stored as the view tag. Every row
 * except the last shows a divider beneath it.
 */
package hk.com.lanberel.ui.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import base.app.debug.util.DebugLog;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.xml.model.CNTradeTableDividendModel;

import java.util.ArrayList;

public class CNTradeTableDividendAdapter extends BaseAdapter {
	
	/**
	 * Held by reference and null until set; getCount reports 0 for null.
	 */
	private ArrayList<CNTradeTableDividendModel> dataObject = null;
	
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
	
	public  ArrayList<CNTradeTableDividendModel> getDataObject() {
		return dataObject;
	}
	
	@Override
	public Object getItem(int position) {
		// Needs a set list and a valid index.
		return dataObject.get(position); 
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Caches a row's title, value and divider views so findViewById runs once per inflated row.
	 */
	public static class TableDividendHolder {
		private TextView title;
        private TextView value;
        private View divider;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		TableDividendHolder holder;
		
		// Either a missing list or a position past its end gives a null return.
		if (dataObject == null) {
			return null;
		} 
		else if (position >= dataObject.size()) {
			return null;
		}
		CNTradeTableDividendModel item = dataObject.get(position);

		if ( convertView == null )
		{
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_cn_trade_table_dividend, parent, false);
			
			holder = new TableDividendHolder();
			convertView.setTag(holder);

			holder.title  = (TextView) convertView.findViewById(R.id.tableTitle);
			holder.value = (TextView) convertView.findViewById(R.id.tableValue);
			// The divider is looked up by trade_table_dividend_divider, which the dividend cell
			// layout must contain.
			holder.divider = (View) convertView.findViewById(R.id.trade_table_dividend_divider);
		}
		else 
		{
			holder = (TableDividendHolder)convertView.getTag();
			if(holder==null)
			{
				DebugLog.log("_holderisnull: why ", position);
			}
		}
		
		// Binding happens for every row, new or recycled.
		if ( holder != null )
		{
			holder.title.setText( item.getTitle() );
			holder.value.setText( item.getValue() );
			
			// No divider under the last row
			if ( position == dataObject.size() - 1 ) {
				// Only the final index hides the divider. With 4 items that is position 3, and
				// every other position sets VISIBLE again so reused rows show it.
				holder.divider.setVisibility(View.GONE);
			} else {
				holder.divider.setVisibility(View.VISIBLE);
			}
		}
		
		return convertView;
	}
	
	/**
	 * Swaps the list; call notifyDataSetChanged afterwards to redraw the rows.
	 */
	public void setDataObject ( ArrayList<CNTradeTableDividendModel> _dataObject ) {
		this.dataObject = _dataObject;
	}

}
