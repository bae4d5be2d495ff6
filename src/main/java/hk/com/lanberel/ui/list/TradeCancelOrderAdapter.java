/*
 * Shows order rows from CNTradeCancelOrderModel in cell_cn_trade_cancelorder cells and reports
 * taps to an ActionHandler. It keeps two lists: display models from setDataObject and
 * order_response_order entries from setOrderObject. Entries from the two lists are read at the
 * same position, so they must line up index by index. getView binds eight texts and colours the
 * action tag by the operation code "B" or "S". For rows whose status is neither "FEX" nor "CAN",
 * it also wires the modify image and the whole row to the callback with action codes 6 and 7.
 */
package hk.com.lanberel.ui.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hk.com.lanberel.ui.ActionHandler;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.xml.model.CNTradeCancelOrderModel;
import hk.com.lanberel.xml.model.order_response_order;

import java.util.ArrayList;

public class TradeCancelOrderAdapter extends BaseAdapter {
	
	private ArrayList<CNTradeCancelOrderModel> items = null ;
	/**
	 * Optional; when it is null, getView attaches no new order to the holder.
	 */
	private ArrayList<order_response_order> orderItems = null ;

	/**
	 * Receives row actions; while it is unset, taps do nothing.
	 */
	private ActionHandler callback  ;

	@Override
	public int getCount() {
		if (items == null)
			return 0 ;
		return items.size();
	}

	public ArrayList<CNTradeCancelOrderModel> getDataObject() {
		return items;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (items == null)
			return null ;

		if ( position >= items.size())
			return null ;
		
		CNTradeCancelOrderModel entryModel = items.get(position) ;
		
		// Declared final so the row click listener created below can capture this holder.
		final  CancelOrderViewHolder holder  ;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_cn_trade_cancelorder, parent, false);
			holder = new CancelOrderViewHolder() ;	
			convertView.setTag(holder) ;
			holder.tagAction = (TextView) convertView.findViewById(R.id.tagAction) ;
			holder.dealTime = (TextView) convertView.findViewById(R.id.dealTime)  ;
			holder.productName = (TextView) convertView.findViewById(R.id.productName) ;
			holder.productCode = (TextView) convertView.findViewById(R.id.productCode) ;
			holder.operationAmount = (TextView) convertView.findViewById(R.id.opAmount)  ;
			holder.operationPrice = (TextView) convertView.findViewById(R.id.opPrice)  ;
			holder.dealAmount = (TextView) convertView.findViewById(R.id.dealAmount)  ;
			holder.dealStatus = (TextView) convertView.findViewById(R.id.dealStatus) ;
			holder.modifyImage = (ImageView) convertView.findViewById(R.id.modifyImage) ;
		}
		else {
			// A recycled view reuses the holder it was tagged with at inflation.
			holder = (CancelOrderViewHolder)convertView.getTag() ;	
		}

		// As an ARGB int, -1 is opaque white; it stays unless the code is "B" (opaque red) or "S"
		// (opaque blue).
		int textColor = -1 ;
		String actionCode = entryModel.getOperation_act() ;
		if ( actionCode.equals("B")) {
			textColor = 0xFFFF0000 ;
		} else if ( actionCode.equals("S")) {
			textColor = 0xFF0000FF ;
		}
	
		holder.tagAction.setText(entryModel.getDisplaytag());
		holder.dealTime.setText(entryModel.getDeal_time());
		holder.productName.setText(entryModel.getProduct_name());
		holder.productCode.setText(entryModel.getProduct_code());
		holder.operationAmount.setText(entryModel.getOperation_amount());
		holder.operationPrice.setText(entryModel.getOperation_price());
		holder.dealAmount.setText(entryModel.getDeal_amount());
		holder.dealStatus.setText(entryModel.getDisplayStatus());
		
		// Rows in status "FEX" or "CAN" get no modify image and no click listeners; any set on a
		// recycled view for an earlier row are cleared.
		if ( !entryModel.getDeal_status().equals("FEX") 
				&& !entryModel.getDeal_status().equals("CAN") ) {
			// Made visible again here because a recycled view may have hidden it while it showed a
			// "FEX" or "CAN" row.
			holder.modifyImage.setVisibility(View.VISIBLE);
			if ( orderItems != null ) {
				// Reads the order at the same index as the display model, so the two lists must be
				// in the same order.
				holder.order = orderItems.get(position) ;

			}
			// The order and index are stored in the image's tags, so its listener reads the values
			// of the row the view shows now rather than values captured when the listener was
			// made.
			holder.modifyImage.setTag(R.id.tag_cell_model, holder.order) ;
			holder.modifyImage.setTag(R.id.tag_cell_index, Integer.valueOf(position)) ;
			holder.modifyImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int tag = ((Integer)v.getTag(R.id.tag_cell_index)).intValue() ;
					order_response_order order = (order_response_order) v.getTag(R.id.tag_cell_model);
					if ( callback != null) {
						// Passes action code 6 with the row index and order for a tap on the
						// modify image.
						callback.handleAction(6, tag, order) ;
					}
				}
				});
			// A fresh listener is set on each bind; it captures this call's position and the
			// holder, and reports action code 7 for the row now shown.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int tag1 = Integer.valueOf(position);
					order_response_order tag2 = holder.order ;
					if ( callback != null) {
						callback.handleAction(7, tag1, tag2) ;
					}

				}
			});
		} else {
			holder.modifyImage.setVisibility(View.INVISIBLE);
			holder.modifyImage.setOnClickListener(null);
			convertView.setOnClickListener(null);
			// Setting a click listener, even a null one, marks a View clickable, so clickability
			// is switched off afterwards.
			convertView.setClickable(false);
		}
		// Set on every bind, so a reused view drops the previous row's colour.
		holder.tagAction.setBackgroundColor(textColor);

		return convertView;
	}
	
	/**
	 * order holds the order_response_order last attached to the row this view shows.
	 */
	public static class CancelOrderViewHolder {
		
		private TextView tagAction ;
		private TextView dealTime ;
		private TextView productName ;
		private TextView productCode ;
		private TextView operationAmount ;
		private TextView operationPrice ;
		private TextView dealAmount ;
		private TextView dealStatus ;
		private ImageView modifyImage ;
		private order_response_order order ;
	}

	public void setDataObject(ArrayList<CNTradeCancelOrderModel> items) {
		this.items = items;
	}

	/**
	 * Must be indexed like the list given to setDataObject, because getView reads both lists at
	 * the same position.
	 */
	public void setOrderObject(ArrayList<order_response_order> orders) {
		this.orderItems = orders ;

	}
	/**
	 * Without a callback, the modify image and row listeners do nothing.
	 */
	public void setCallback(ActionHandler callback) {
		this.callback = callback;
	}
}
