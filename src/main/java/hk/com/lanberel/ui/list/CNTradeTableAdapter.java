/*
 * Shows a table of price rows from cell_cn_trade_table, one CNTradeTableModel per row, from a list
 * passed to setDataObject. Each newly inflated row gets a fixed height. Its original price text
 * colours and background are stored in the holder, so getView can put them back before styling a
 * reused row. Order type "B" or "S" colours the price text from theme attributes of the current
 * activity. Positions 4 and 5 then get their own backgrounds and a highlight price colour.
 */
package hk.com.lanberel.ui.list;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.app.debug.util.DebugLog;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.util.UiHelper;
import hk.com.lanberel.xml.model.CNTradeTableModel;

import java.util.ArrayList;

public class CNTradeTableAdapter extends BaseAdapter {
	
	/**
	 * The list set by setDataObject, kept by reference; getCount returns 0 while it is null.
	 */
	private ArrayList<CNTradeTableModel> dataObject = null;
	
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
	
	public  ArrayList<CNTradeTableModel> getDataObject() {
		return dataObject;
	}
	
	@Override
	public Object getItem(int position) {
		// Requires a set list and an index inside it.
		return dataObject.get(position); 
	}

	@Override
	public long getItemId(int position) {
		// Ids match positions, so they do not follow a record across list changes.
		return position;
	}
	public static class TradeTableHolder {
		private TextView title;
        private TextView stockPrice;
        private TextView stockQty;
        private TextView stockVolumes;
        /**
         * Both defaults are read from the row right after inflation, before any styling, so later
         * binds can restore the layout's own look.
         */
        private ColorStateList defaultPriceColors;
        private Drawable defaultBackground;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TradeTableHolder holder;
		
		// No view is returned when there is no list or the position is past its end.
		if (dataObject == null) {
			return null;
		} 
		else if (position >= dataObject.size()) {
			return null;
		}
		CNTradeTableModel item = dataObject.get(position);

		if ( convertView == null )
		{
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_cn_trade_table, parent, false);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                      LinearLayout.LayoutParams.WRAP_CONTENT,
                      LinearLayout.LayoutParams.WRAP_CONTENT  );
            // LayoutParams take pixels, so this row is 120 pixels high on every screen; the width
            // stays WRAP_CONTENT.
            params.height = 120;
            convertView.setLayoutParams(params);
			
			holder = new TradeTableHolder();
			convertView.setTag(holder);

			// The views are read by ids named tableTitle, stockNumber, stockTotal and stockRatio,
			// which the layout must define.
			holder.title  = (TextView) convertView.findViewById(R.id.tableTitle);
			holder.stockPrice  = (TextView) convertView.findViewById(R.id.stockNumber);
			holder.stockQty = (TextView) convertView.findViewById(R.id.stockTotal);
			holder.stockVolumes = (TextView) convertView.findViewById(R.id.stockRatio);
			holder.defaultPriceColors = holder.stockPrice.getTextColors();
			holder.defaultBackground = convertView.getBackground();
		}
		else 
		{
			holder = (TradeTableHolder)convertView.getTag();
			if(holder==null)
			{
				DebugLog.log("_holderisnull: why ", position);
				// A reused view that has no holder is handed back as it is, with no data bound to
				// it.
				return convertView;
			}
		}
			
			// Restoring the defaults first strips a reused row of any buy, sell or highlight
			// styling left from its last position.
			holder.stockPrice.setTextColor(holder.defaultPriceColors);
			convertView.setBackgroundDrawable(holder.defaultBackground);
			// Any order type other than "B" or "S" keeps the default price colour that was just
			// restored.
			if (item.getOrderType().equals("B")) {
				holder.stockPrice.setTextColor( UiHelper.getThemeColor(ExtendedApplication.getCurrentActivity(), R.attr.cn_cell_trade_table_stock_price_buy_color ) );
			} else if (item.getOrderType().equals("S")) {
				holder.stockPrice.setTextColor( UiHelper.getThemeColor(ExtendedApplication.getCurrentActivity(), R.attr.cn_cell_trade_table_stock_price_sell_color ) );
			}

			// Rows 4 and 5 are highlighted with the sell and buy backgrounds
			if (position == 4) {
				// This runs after the order-type colouring, so a "B" item at position 4 ends with
				// the sell background and the highlight price colour in place of the buy colour.
				convertView.setBackgroundColor( UiHelper.getThemeColor(ExtendedApplication.getCurrentActivity(), R.attr.cn_market_sell_bg_color ) );
				holder.stockPrice.setTextColor( UiHelper.getThemeColor(ExtendedApplication.getCurrentActivity(), R.attr.cn_cell_trade_table_stock_price_highlight_color ) );
			} else if ( position == 5 ) {
				convertView.setBackgroundColor( UiHelper.getThemeColor(ExtendedApplication.getCurrentActivity(), R.attr.cn_market_buy_bg_color ) );
				holder.stockPrice.setTextColor( UiHelper.getThemeColor(ExtendedApplication.getCurrentActivity(), R.attr.cn_cell_trade_table_stock_price_highlight_color ) );
			}

			// Styling and text are applied to both newly inflated and recycled rows.
			holder.title.setText(item.getTitle());
			holder.stockPrice.setText(item.getStockPrice());
			holder.stockQty.setText(item.getStockQty());
			holder.stockVolumes.setText(item.getStockVolumes());
		
		return convertView;
	}
	
	/**
	 * Stores the list without notifying; the caller triggers the redraw with notifyDataSetChanged.
	 */
	public void setDataObject ( ArrayList<CNTradeTableModel> _dataObject ) {
		this.dataObject = _dataObject;
	}

}
