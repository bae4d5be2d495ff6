/*
 * Fills a list with one row per cash balance, showing the currency code and the amount rounded to
 * at most two decimals. Items arrive either one at a time through addItem or as a whole
 * replacement list through setDataObject, and getCount and getView both read that same list by
 * position. When the app-wide colouring flag is on, numeric amounts are tinted by sign with the
 * theme's up or down colour.
 */
package hk.com.lanberel.ui.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import base.app.debug.util.DebugLog;
import hk.com.lanberel.CommonUtils;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.util.PrefsHolder;
import hk.com.lanberel.util.ThemeManager;
import hk.com.lanberel.util.UiHelper;
import hk.com.lanberel.xml.model.portfolio_response_cash;

import java.util.ArrayList;

public class AccountCashListAdapter extends BaseAdapter {
	/**
	 * Shared by addItem and setDataObject; setDataObject swaps in the caller's list reference, so
	 * later addItem calls add to that caller's list.
	 */
	private ArrayList<portfolio_response_cash> cashItems = null;
	
	public AccountCashListAdapter(){
		cashItems = new ArrayList<portfolio_response_cash>();
	}
	
	public void addItem(portfolio_response_cash item){
		cashItems.add(item);
	}
	
	@Override
	public int getCount() {
		if(cashItems == null) return 0;
		return cashItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null; getView reads rows straight from cashItems by position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View oldView, ViewGroup parent) {
		
		
	
		View view = oldView;
		ViewHolder holder = null;
		
		if(cashItems == null) return null;
		
		// A row is inflated only when no recycled view is passed in, and its holder is stored as
		// the view's tag so later reuse skips the findViewById lookups.
		if (view == null){
				view = PrefsHolder.getInstance().getLayoutInflater().inflate(R.layout.cell_account_summary_cash_pos, parent, false);
				holder = new ViewHolder();
				view.setTag(holder);
				holder.titleView = (TextView) view.findViewById(R.id.cellBottomLayoutTitleView);
				holder.valueView = (TextView) view.findViewById(R.id.cellBottomLayoutValueView);
		} else {
			holder = (ViewHolder) view.getTag();
			if (holder == null){
				DebugLog.concat("_holderisnull: why " , position);
			}
		}
		
		holder.cash = cashItems.get(position);
		
		//init
		holder.titleView.setText("");
		holder.valueView.setText("");
		
		portfolio_response_cash item = holder.cash;
		String currency = item.ccy;
		String amt = item.amt;
		
		String titleView = currency;
		
		String valueView = CommonUtils.formatWithMaxDecimals(amt, 2);
		
		holder.titleView.setText(titleView);
		holder.valueView.setText(valueView);

		if(ExtendedApplication.colourCashAmounts && UiHelper.isNumeric(amt)){
			int currFontColor=0;
			// Commas are stripped before parsing, so "-1,234.5" becomes -1234.5, falls below
			// -1e-12 and gets the down colour; an amount of exactly zero keeps the view's current
			// colour.
			if((Double.parseDouble(amt.replace(",", "")))==0){
				currFontColor = holder.valueView.getCurrentTextColor();
			}else if(Double.parseDouble(amt.replace(",", "")) > 1e-12){
				currFontColor = ThemeManager.getInstance().getUpTextColour();
			}else if(Double.parseDouble(amt.replace(",", "")) < -1e-12){
				currFontColor = ThemeManager.getInstance().getDownTextColour();
			}
			holder.valueView.setTextColor(currFontColor);
		}
		
		return view;
	}
	
	public void setDataObject(ArrayList<portfolio_response_cash> inputData){
		this.cashItems = inputData;
		
	}
	
	public static class ViewHolder {
		public TextView titleView;
		public TextView valueView;
		public portfolio_response_cash cash;
	}

}
