/*
 * Shows one row per portfolio position with product title, quantity, last price, change against
 * previous close, average cost, profit or loss and covered quantity. Data comes in two lists that
 * are set separately: getCount and getItem prefer products and use phillipProducts only when
 * products is empty, while getView draws rows from products alone. Each bind first blanks every
 * text and restores the title colour captured at inflation, because recycled rows still hold the
 * previous position's text and colours. App-wide flags choose the number format and whether option
 * products get a bid or ask title colour.
 */
package hk.com.lanberel.ui.list;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.app.debug.util.DebugLog;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.CommonUtils;
import hk.com.lanberel.util.PrefsHolder;
import hk.com.lanberel.util.ThemeManager;
import hk.com.lanberel.xml.model.portfolio_phillip_response_product_pos;
import hk.com.lanberel.xml.model.portfolio_response_product;

import java.util.ArrayList;
import java.util.List;

public class AccountPortfolioListAdapter extends BaseAdapter{
	/**
	 * Public and replaced wholesale by setDataObject; the subclass reads it directly when binding.
	 */
	public List<portfolio_response_product> products = null;
	public List<portfolio_phillip_response_product_pos> phillipProducts = null;
	public AccountPortfolioListAdapter(){
		products = new ArrayList<portfolio_response_product>();
		phillipProducts = new ArrayList<portfolio_phillip_response_product_pos>();
	}
	
	public void setDataObject(ArrayList<portfolio_response_product> itemArray)
	{
		products = itemArray;		
	}	
	
	public void setDataObject_philllip(ArrayList<portfolio_phillip_response_product_pos> itemArray)
	{
		phillipProducts = itemArray;
	}
	
	@Override
	public int getCount()
	{
		if(products == null && phillipProducts == null){
			return 0;
		}
		// debug texts, built but not used
		DebugLog.builder("AccountPortfolioListViewAdapter getCount : ").append(products.size()).toString();
		String phillipCountDebug = "AccountPortfolioListViewAdapter getCount : " + phillipProducts.size();
		// The count follows products when it has any entries and otherwise the second list: with 3
		// products and 5 others the count is 3, and with 0 products it is 5.
		return (products.size()>0)?products.size():phillipProducts.size();
	}

	@Override
	public Object getItem(int index) {
		// Any failure while looking up the index, such as an index past the end, yields null
		// instead of an exception.
		try {
			if (products != null && products.size() > 0) {
				return products.get(index);
			}
			return phillipProducts.get(index);
		} catch (Throwable e) {
			return null;
		}
	}

	@Override
	public long getItemId(int index) {
		
		return index;
	}

	@Override
	public View getView(int position, View oldView, ViewGroup parent) {
		View view = oldView;
		ViewHolder _holder = null;
		if(products == null) return null;
		// Rows exist only for products, so positions beyond its size produce no view.
		if(position >= products.size()) return null;
		if (view == null)
		{
			view = PrefsHolder.getInstance().getLayoutInflater().inflate(R.layout.cell_account_portfolio, parent, false);
			_holder = new ViewHolder();	
			view.setTag(_holder);
			_holder.titleView = (TextView) view.findViewById(R.id.cellTextView1_1);
			// The layout's own title colour is saved once per inflated row so that each later bind
			// can undo an option highlight left by the previous item.
			_holder.titleColour = _holder.titleView.getCurrentTextColor();
			_holder.qtyView = (TextView) view.findViewById(R.id.cellTextView1_2);
			_holder.priceView = (TextView) view.findViewById(R.id.cellTextView1_3);
			_holder.changeView = (TextView) view.findViewById(R.id.cellTextView1_4);	
			_holder.avgCostView = (TextView) view.findViewById(R.id.cellTextView2_1);
			_holder.plView = (TextView) view.findViewById(R.id.cellTextView2_2);
			_holder.coveredQtyView = (TextView) view.findViewById(R.id.cellTextView_covered_qty);
			_holder.upDownImage = (ImageView) view.findViewById(R.id.upDownImageView);
			_holder.bottomLayout = (LinearLayout) view.findViewById(R.id.cellBottomRightLayout);
		}else{
			_holder = (ViewHolder) view.getTag();
			if (_holder == null){
				DebugLog.concat("_holderisnull: why " , position);
			}
		}
		_holder.product = products.get(position);
		_holder.titleView.setText("");
		_holder.titleView.setTextColor(_holder.titleColour);
		_holder.avgCostView.setText("");
		_holder.plView.setText("");
		_holder.qtyView.setText("");
		_holder.priceView.setText("");
		_holder.changeView.setText("");
		_holder.coveredQtyView.setText("");
		
		String pairedProdName = String.format("%s - %s - %s", 
				_holder.product.exchange_code, 
				_holder.product.product_code, 
				_holder.product.product_name);
		String qtyView = String
				.format("%s %s", AppLanguage.getInstance().getStringRes(
						R.string.accountportfolio_qty_cell_text),
						CommonUtils.formatStringThree(_holder.product.qty));
		String priceView = String
				.format("%s",
						CommonUtils.formatStringThree(_holder.product.price));
		
		double changePercent = 0;
		double change = 0;
		// An unparsable price or previous close leaves change and changePercent at 0, so the row
		// shows the neutral colour below.
		try {
			change = Double.parseDouble(_holder.product.price)-Double.parseDouble(_holder.product.prev_close);
			changePercent = change/Double.parseDouble(_holder.product.prev_close)*100;
		} catch (Exception e) {
			change = 0;
		}
		
		String changeView;
		// Example: price 10.5 and prev_close 10 give change 0.5 and changePercent 5.0, so the
		// positive branch puts "+" before both numbers; negative values carry their own minus sign
		// through the else branch.
		if (change > 0) {
			changeView = "+"
					+ String.format("%s", CommonUtils.formatStringThree((change+ "")))
					+ "(+"
					+ String.format("%s", CommonUtils.formatStringTwo(changePercent+ "")
							+ "%)");
		} else {
			changeView = String.format("%s",
					CommonUtils.formatStringThree((change + "")))
					+ "("
					+ String.format("%s",
							CommonUtils.formatStringTwo(changePercent + "") + "%)");
		}

		// The 1e-12 tolerance treats tiny floating differences as no change, and such rows take
		// the title's current text colour.
		if(change > 1e-12){
			_holder.priceView.setTextColor(ThemeManager.getInstance().getUpTextColour());
			_holder.changeView.setTextColor(ThemeManager.getInstance().getUpTextColour());
		}else if (change < -1e-12){
			_holder.priceView.setTextColor(ThemeManager.getInstance().getDownTextColour());
			_holder.changeView.setTextColor(ThemeManager.getInstance().getDownTextColour());
		}else{
			_holder.priceView.setTextColor(_holder.titleView.getCurrentTextColor());
			_holder.changeView.setTextColor(_holder.titleView.getCurrentTextColor());
		}
		
		String avgCostView;
		String landLView;
		// The grouped branch passes the parsed doubles to formatGrouped. The other branch rounds
		// average cost through formatInteger before formatStringEight and formats pl from its raw
		// string.
		if (ExtendedApplication.usePortfolioGroupedFormat) {

			avgCostView = String.format("%s %s", AppLanguage.getInstance()
					.getStringRes(R.string.accountportfolio_avgcost_cell_text),
					CommonUtils.formatGrouped(Double
							.parseDouble(_holder.product.avg_cost)));

			landLView = String.format("%s %s %s", AppLanguage.getInstance()
					.getStringRes(R.string.accountportfolio_landl_cell_text),
					CommonUtils.formatGrouped(Double
							.parseDouble(_holder.product.pl)),
							_holder.product.ccy);
		} else {

			avgCostView = String.format("%s %s", AppLanguage.getInstance()
					.getStringRes(R.string.accountportfolio_avgcost_cell_text),
					CommonUtils.formatStringEight(CommonUtils
							.formatInteger(Double
									.parseDouble(_holder.product.avg_cost))));

			landLView = String.format("%s %s %s", AppLanguage.getInstance()
					.getStringRes(R.string.accountportfolio_landl_cell_text),
					CommonUtils.formatStringThree(_holder.product.pl),
					_holder.product.ccy);
		}

		String coveredQtyView = String.format(
				"%s %s",
				AppLanguage.getInstance().getStringRes(
						R.string.accountportfolio_covered_qty_cell_text),
				CommonUtils.formatStringThree(_holder.product.cover_qty));

		_holder.titleView.setText(pairedProdName);
		_holder.qtyView.setText(qtyView);
		_holder.avgCostView.setText(avgCostView);
		_holder.plView.setText(landLView);
		_holder.priceView.setText(priceView);
		_holder.changeView.setText(changeView);
		_holder.coveredQtyView.setText(coveredQtyView);
		
		// The title colour is changed only for option rows; other titles keep the layout colour
		// restored above.
		if (ExtendedApplication.highlightOptionProducts) {
			if (pairedProdName.contains("CALL OPTIONS")) {
				_holder.titleView.setTextColor(ThemeManager.getInstance().getBidAskColor("B"));
			} else if (pairedProdName.contains("PUT OPTIONS")) {
				_holder.titleView.setTextColor(ThemeManager.getInstance().getBidAskColor("S"));
			}
		}
		// Profit or loss decides the arrow image and the bottom band colour; an unparsable pl
		// stays 0, which hides the arrow and makes the band transparent.
		double currPL = 0;
		try {
			currPL = Double.parseDouble(_holder.product.pl);
		} catch (Exception e) {
			
		}
		String currDebug = "currPLcurrPL : "+currPL+"<<>>"+_holder.product.pl+"<<>>";
		// The pl text colour is forced only in grouped format; in the other format it keeps
		// whatever colour the row already has.
		if (currPL > 0){
			_holder.upDownImage.setVisibility(View.VISIBLE);
			_holder.upDownImage.setImageResource(R.drawable.up);
			if (ExtendedApplication.usePortfolioGroupedFormat) { 
				_holder.plView.setTextColor(ThemeManager.getInstance().resolveColor(R.color.White));
			}
			_holder.bottomLayout.setBackgroundColor(ThemeManager.getInstance().getUpTextColour());
		}else if(currPL < 0){
			_holder.upDownImage.setVisibility(View.VISIBLE);
			_holder.upDownImage.setImageResource(R.drawable.down);
			if (ExtendedApplication.usePortfolioGroupedFormat) {
				_holder.plView.setTextColor(ThemeManager.getInstance().resolveColor(R.color.White));
			}
			_holder.bottomLayout.setBackgroundColor(ThemeManager.getInstance().getDownTextColour());
		}else{
			// INVISIBLE rather than GONE keeps the arrow's space in the layout, so the row does
			// not shift when no arrow shows.
			_holder.upDownImage.setVisibility(View.INVISIBLE);
			if (ExtendedApplication.usePortfolioGroupedFormat) {
				_holder.plView.setTextColor(ThemeManager.getInstance().resolveColor(R.color.Black));
			}
			_holder.bottomLayout.setBackgroundColor(ThemeManager.getInstance().resolveColor(R.color.transparent_colour));
		}
		
		return view;
	}
	
	/**
	 * Stored as the row view's tag; it keeps the bound product and the title colour captured at
	 * inflation.
	 */
	public static class ViewHolder{
		public portfolio_response_product product;
		public TextView titleView;
		public int titleColour;
		public TextView qtyView;
		public TextView priceView;
		public TextView changeView;
		public TextView avgCostView;
		public TextView plView;
		public TextView coveredQtyView;
		public LinearLayout bottomLayout;
		public ImageView upDownImage;
	}
	/**
	 * Accepts an activity but stores nothing; rows inflate through the shared PrefsHolder
	 * inflater.
	 */
	public void setActivityContext(Activity activity){
	}
}
