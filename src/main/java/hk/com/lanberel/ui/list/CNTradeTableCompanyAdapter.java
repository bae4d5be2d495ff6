/*
 * Shows title/value pairs from cell_cn_trade_table_company, one CNTradeTableCompanyModel per row,
 * from a list given through setDataObject. getView keeps a TableCompanyHolder in each row's tag
 * for reuse. It binds the two texts and shows a divider under every row except the last.
 */
package hk.com.lanberel.ui.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import base.app.debug.util.DebugLog;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.xml.model.CNTradeTableCompanyModel;

import java.util.ArrayList;

public class CNTradeTableCompanyAdapter extends BaseAdapter {
	
	/**
	 * The caller's list by reference; null means no rows, as getCount shows.
	 */
	private ArrayList<CNTradeTableCompanyModel> dataObject = null;
	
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
	
	public  ArrayList<CNTradeTableCompanyModel> getDataObject() {
		return dataObject;
	}
	
	@Override
	public Object getItem(int position) {
		// Assumes a set list and a position inside it.
		return dataObject.get(position); 
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * The three views of one row, found once when the row is inflated.
	 */
	public static class TableCompanyHolder {
		private TextView title;
        private TextView value;
        private View divider;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		TableCompanyHolder holder;
		
		// Null is returned when the list is missing or the position is out of range.
		if (dataObject == null) {
			return null;
		} 
		else if (position >= dataObject.size()) {
			return null;
		}
		CNTradeTableCompanyModel item = dataObject.get(position);

		if ( convertView == null )
		{
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_cn_trade_table_company, parent, false);
			
			holder = new TableCompanyHolder();
			convertView.setTag(holder);

			holder.title  = (TextView) convertView.findViewById(R.id.tableTitle);
			holder.value = (TextView) convertView.findViewById(R.id.tableValue);
			// The divider id must exist in the layout, because the visibility calls below use this
			// view.
			holder.divider = (View) convertView.findViewById(R.id.trade_table_company_divider);
		}
		else 
		{
			holder = (TableCompanyHolder)convertView.getTag();
			if(holder==null)
			{
				DebugLog.log("_holderisnull: why ", position);
			}
		}
		
		// Text and divider are bound for every position, including recycled rows.
		if ( holder != null )
		{
			holder.title.setText( item.getTitle() );
			holder.value.setText( item.getValue() );
			
			// No divider under the last row
			if ( position == dataObject.size() - 1 ) {
				// For a list of 3, position 2 hides the divider and positions 0 and 1 show it. The
				// explicit VISIBLE brings the divider back on a reused former last row.
				holder.divider.setVisibility(View.GONE);
			} else {
				holder.divider.setVisibility(View.VISIBLE);
			}
		}
		
		return convertView;
	}
	
	/**
	 * Replaces the list without notifying; a redraw needs notifyDataSetChanged.
	 */
	public void setDataObject ( ArrayList<CNTradeTableCompanyModel> _dataObject ) {
		this.dataObject = _dataObject;
	}

}
