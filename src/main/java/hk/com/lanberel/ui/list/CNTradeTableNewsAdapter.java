/*
 * Shows news rows of a title and a date-time from cell_cn_trade_table_news, one
 * CNTradeTableNewsModel per row. The list comes from setDataObject and is read by getCount and
 * getView. A TableNewsHolder in each row's tag lets reused rows skip the view lookups. A divider
 * separates the rows and is hidden under the last one.
 */
package hk.com.lanberel.ui.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import base.app.debug.util.DebugLog;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.xml.model.CNTradeTableNewsModel;

import java.util.ArrayList;

public class CNTradeTableNewsAdapter extends BaseAdapter {
	
	/**
	 * The list passed to setDataObject, not a copy; null counts as an empty list.
	 */
	private ArrayList<CNTradeTableNewsModel> dataObject = null;
	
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
	
	public  ArrayList<CNTradeTableNewsModel> getDataObject() {
		return dataObject;
	}
	
	@Override
	public Object getItem(int position) {
		// Valid only once a list is set and for an index inside it.
		return dataObject.get(position); 
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Holds the title, date-time and divider views of one row.
	 */
	public static class TableNewsHolder {
		private TextView title;
        private TextView dateTime;
        private View divider;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		TableNewsHolder holder;
		
		// Returns null when there is no list or the position is beyond it.
		if (dataObject == null) {
			return null;
		} 
		else if (position >= dataObject.size()) {
			return null;
		}
		CNTradeTableNewsModel item = dataObject.get(position);

		if ( convertView == null )
		{
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_cn_trade_table_news, parent, false);
			
			holder = new TableNewsHolder();
			convertView.setTag(holder);

			holder.title  = (TextView) convertView.findViewById(R.id.tableTitle);
			holder.dateTime = (TextView) convertView.findViewById(R.id.tableDateTime);
			// The divider id is specific to the news cell layout and must be present there.
			holder.divider = (View) convertView.findViewById(R.id.trade_table_news_divider);
		}
		else 
		{
			holder = (TableNewsHolder)convertView.getTag();
			if(holder==null)
			{
				DebugLog.log("_holderisnull: why ", position);
			}
		}

		if ( holder != null )
		{
			// Title, time and divider are bound for every row, including recycled ones.
			holder.title.setText( item.getTitle() );
			holder.dateTime.setText( item.getDateTime() );
			
			// No divider under the last row
			if ( position == dataObject.size() - 1 ) {
				// With 2 items, position 1 hides the divider while position 0 shows it. Setting
				// VISIBLE in the else branch undoes a GONE left on a reused row.
				holder.divider.setVisibility(View.GONE);
			} else {
				holder.divider.setVisibility(View.VISIBLE);
			}
		}
		
		return convertView;
	}
	
	/**
	 * Only stores the reference; the ListView refreshes after notifyDataSetChanged.
	 */
	public void setDataObject ( ArrayList<CNTradeTableNewsModel> _dataObject ) {
		this.dataObject = _dataObject;
	}

}
