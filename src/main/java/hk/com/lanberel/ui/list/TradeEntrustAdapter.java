/*
 * Shows CNTradeQueryEntrustModel rows in cell_cn_trade_entrust cells. setDataObject stores the
 * caller's list, and getCount, getItem and getView read it directly. getView inflates a row view
 * and its EntrustViewHolder once, then on every call fills nine text fields. It colours eight
 * texts and the tag field's background by the entry's tag name: red for "B", blue for "S", white
 * otherwise.
 */
package hk.com.lanberel.ui.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.xml.model.CNTradeQueryEntrustModel;
import base.app.debug.util.DebugLog;

import java.util.ArrayList;

public class TradeEntrustAdapter extends BaseAdapter {
	
	/**
	 * Null until setDataObject is called; getCount then returns 0 and getView returns null.
	 */
	private ArrayList<CNTradeQueryEntrustModel> items = null ;

	@Override
	public int getCount() {
		if (items == null)
			return 0 ;
		return items.size();
	}

	public ArrayList<CNTradeQueryEntrustModel> getDataObject() {
		return items;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they follow list order, not entry identity.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (items == null)
			return null ;

		// A position past the end gets no view instead of an IndexOutOfBoundsException.
		if ( position >= items.size())
			return null ;
		
		CNTradeQueryEntrustModel entryModel = items.get(position) ;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_cn_trade_entrust, parent, false);

			EntrustViewHolder holder = new EntrustViewHolder() ;
			
			// The holder is tagged before its fields are filled; the binding step below finds it
			// through getTag for both new and recycled views.
			convertView.setTag(holder) ;
			
			holder.productName = (TextView) convertView.findViewById(R.id.productName) ;
			holder.dealTime = (TextView) convertView.findViewById(R.id.dealTime) ;
			holder.entrustPrice = (TextView) convertView.findViewById(R.id.entrustPrice) ;
			holder.avgPrice = (TextView) convertView.findViewById(R.id.avgPrice) ;
			holder.entrustAmount = (TextView) convertView.findViewById(R.id.entrustAmount) ;
			holder.dealAmount = (TextView) convertView.findViewById(R.id.dealAmount) ;
			holder.entrustStatus1 = (TextView) convertView.findViewById(R.id.entrustStatus1) ;
			holder.entrustStatus2 = (TextView) convertView.findViewById(R.id.entrustStatus2) ;
			holder.tagImage = (TextView) convertView.findViewById(R.id.tagImage) ;
		}
		else {
			EntrustViewHolder holder = (EntrustViewHolder)convertView.getTag() ;
			if (holder == null)
			{
				// A missing holder is only logged at this point.
				DebugLog.concat("_holderisnull: why ", position);
			}
		}
		
		// As an ARGB colour, -1 is opaque white and is kept when the tag name is neither "B" nor
		// "S"; "B" gives opaque red and "S" opaque blue.
		int textColor = -1 ;
		String actionCode = entryModel.getTag_name();
		if ( actionCode.equals("B")) {
			textColor = 0xFFFF0000 ;
		} else if ( actionCode.equals("S")) {
			textColor = 0xFF0000FF ;
		}
		
		// Fetched once more here, so new and recycled views go through the same binding steps.
		EntrustViewHolder holder = (EntrustViewHolder)convertView.getTag() ;
		holder.productName.setText(entryModel.getProduct_name()) ;
		holder.dealTime.setText(entryModel.getDeal_time()) ;
		holder.entrustPrice.setText(entryModel.getEntrust_price()) ;
		holder.avgPrice.setText(entryModel.getAvg_price()) ;
		holder.entrustAmount.setText(entryModel.getEntrust_amount()) ;
		holder.dealAmount.setText(entryModel.getDeal_amount()) ;
		holder.entrustStatus1.setText(entryModel.getEntrust_status_1()) ;
		holder.entrustStatus2.setText(entryModel.getDisplayStatus()) ;
		holder.tagImage.setText(entryModel.getDisplayTag());
		
		// Every field is recoloured on each bind, so a view reused from a "B" row turns white for
		// a row with any other tag.
		holder.productName.setTextColor(textColor) ;
		holder.dealTime.setTextColor(textColor) ;
		holder.entrustPrice.setTextColor(textColor) ;
		holder.avgPrice.setTextColor(textColor) ;
		holder.entrustAmount.setTextColor(textColor) ;
		holder.dealAmount.setTextColor(textColor) ;
		holder.entrustStatus1.setTextColor(textColor) ;
		holder.entrustStatus2.setTextColor(textColor) ;
		// The tag field is coloured through its background rather than its text.
		holder.tagImage.setBackgroundColor(textColor) ;

		return convertView;
	}

	public void setDataObject(ArrayList<CNTradeQueryEntrustModel> items) {
		this.items = items;
	}
	
	/**
	 * Caches a row's nine text views, so rebinding needs no findViewById calls.
	 */
	public static class EntrustViewHolder {
		
		private TextView productName ;
		private TextView dealTime ;
		private TextView entrustPrice ;
		private TextView avgPrice ;
		private TextView entrustAmount ;
		private TextView dealAmount  ;
		private TextView entrustStatus1 ;
		private TextView entrustStatus2 ;
		private TextView tagImage ;
	}
}
