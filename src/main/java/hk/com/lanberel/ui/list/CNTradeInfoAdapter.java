/*
 * Shows holdings rows from cell_cn_trade_info, one CNTradeInfoModel per row, from a list set
 * through setDataObject. getView reuses rows through a TradeInfoHolder kept in the view tag. It
 * picks one colour per row and applies it to every text field and to the tag background. Tag "B"
 * or "S" gives a fixed colour. An untagged row takes an entry from AppSettings' rise/fall colour
 * pair, chosen by the sign of its profit amount. The tag view and the profit ratio are shown or
 * hidden from the record's tag name and ratio text.
 */
package hk.com.lanberel.ui.list;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.com.lanberel.CommonUtils;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.util.AppSettings;
import hk.com.lanberel.xml.model.CNTradeInfoModel;

import java.util.ArrayList;

public class CNTradeInfoAdapter extends BaseAdapter {

	/**
	 * The caller's list, held by reference; it stays null until setDataObject runs, and getCount
	 * reports 0 for null.
	 */
	private ArrayList<CNTradeInfoModel> dataObject = null;

	@Override
	public int getCount() {
		if (dataObject == null) {
			return 0;
		} else {
			return dataObject.size();
		}
	}
	public ArrayList<CNTradeInfoModel> getDataObject () {
		return dataObject;
	}
	
	@Override
	public Object getItem(int position) {
		// Expects a list to be set and the position to lie inside it.
		return dataObject.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Caches the nine views of one row so findViewById runs only when a row is first inflated.
	 */
	public static class TradeInfoHolder {
		private TextView productName;
        private TextView marketValue;
        private TextView currency;
        private TextView profitAmount;
        private TextView profitRatio;
        private TextView positionAmount;
        private TextView costPrice;
        private TextView currentPrice;
        private TextView tagAction;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		TradeInfoHolder holder;
		
		// Returns null for a missing list or a position past its end.
		if (dataObject == null) {
			return null;
		}
		if (position >= dataObject.size()) {
			return null;
		}
		CNTradeInfoModel item = (CNTradeInfoModel) dataObject.get(position);
		
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.cell_cn_trade_info, parent, false);

			holder = new TradeInfoHolder();
			convertView.setTag(holder);

			// Several fields read ids with other names: currency is R.id.ccyTitle, marketValue is
			// marketValueTitle and positionAmount is R.id.position.
			holder.productName = (TextView) convertView
					.findViewById(R.id.productName);
			holder.currency = (TextView) convertView
					.findViewById(R.id.ccyTitle);
			holder.marketValue = (TextView) convertView
					.findViewById(R.id.marketValueTitle);
			holder.profitAmount = (TextView) convertView
					.findViewById(R.id.profitAmount);
			holder.profitRatio = (TextView) convertView
					.findViewById(R.id.profitRatio);
			holder.positionAmount = (TextView) convertView
					.findViewById(R.id.position);
			holder.costPrice = (TextView) convertView
					.findViewById(R.id.costPrice);
			holder.currentPrice = (TextView) convertView
					.findViewById(R.id.currentPrice);
			holder.tagAction = (TextView) convertView
					.findViewById(R.id.tagAction);
			
		} else {
			holder = (TradeInfoHolder) convertView.getTag();
		}
		// Buy/sell tags use fixed colours; untagged rows are coloured by the sign of the profit
		int color =  Color.TRANSPARENT;
		// The tag name must be non-null here, or equals throws.
		if (item.getTag_name().equals("B")) {
			color = Color.RED;
			holder.tagAction.setVisibility(View.VISIBLE);
		} else if (item.getTag_name().equals("S")) {
			color = Color.BLUE;
			holder.tagAction.setVisibility(View.VISIBLE);
		} else if (item.getTag_name().equals("") && Double.valueOf(item.getProfit_amount()) < 0 ) {
			// A loss such as "-12.5" takes entry 1 of the rise/fall pair, and a gain such as "3"
			// takes entry 0 on the next branch.
			color = AppSettings.getInstance().getRiseFallColors(ExtendedApplication.getCurrentActivity())[1];
		} else if (item.getTag_name().equals("") && Double.valueOf(item.getProfit_amount()) > 0 ) {
			color = AppSettings.getInstance().getRiseFallColors(ExtendedApplication.getCurrentActivity())[0];
		}
		holder.productName.setText(item.getProduct_name());
		holder.currency.setText(item.getCurrency());
		holder.marketValue.setText(item.getMarket_value());
		holder.profitAmount.setText(item.getProfit_amount());
		holder.profitRatio.setText(item.getProfit_ratio());
		holder.positionAmount.setText(item.getPosition_amount());
		// Only the cost and current prices go through CommonUtils.formatStringThree; the other
		// fields are shown as received.
		holder.costPrice.setText(CommonUtils.formatStringThree(item.getCost_price()));
		holder.currentPrice.setText(CommonUtils.formatStringThree(item.getCurrent_price()));
		// A tagged row writes its display tag into the tag view. An untagged row sets the tag view
		// to GONE, which also frees its space in the layout.
		if (!item.getTag_name().isEmpty()) {
			holder.costPrice.setText(CommonUtils.formatStringThree(item.getDisplaytag()));
			holder.tagAction.setText(item.getDisplaytag());
		} else {
			holder.tagAction.setVisibility(View.GONE);
		}
		// Hidden when empty and shown otherwise, so a recycled row reflects the current ratio.
		if (item.getProfit_ratio().isEmpty()) {
			holder.profitRatio.setVisibility(View.GONE);
		} else {
			holder.profitRatio.setVisibility(View.VISIBLE);
		}
		
		holder.productName.setTextColor(color);
		holder.currency.setTextColor(color);
		holder.marketValue.setTextColor(color);
		holder.profitAmount.setTextColor(color);
		holder.profitRatio.setTextColor(color);
		holder.positionAmount.setTextColor(color);
		holder.costPrice.setTextColor(color);	
		holder.currentPrice.setTextColor(color);	
		// The tag view uses the row colour as its background rather than as its text colour.
		holder.tagAction.setBackgroundColor(color);
		
		return convertView;
	}
	
	/**
	 * Stores the reference without notifying, so the caller must call notifyDataSetChanged for the
	 * list to redraw.
	 */
	public void setDataObject(ArrayList<CNTradeInfoModel> _dataObject) {
		this.dataObject = _dataObject;
	}
}
