/*
 * Binds CNMarketFinanceModel rows to finance cells that show a title, two values and a select
 * button. setDataObject stores the caller's list, and getView reads from it directly. New row
 * views are inflated from cell_cn_market_finance with a FinanceViewHolder as their tag. Each
 * holder's select button gets a PeriodClickListener, which opens the period dialog and writes the
 * chosen label back onto that button.
 */
package hk.com.lanberel.ui.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import hk.com.lanberel.CommonUtils;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.xml.model.CNMarketFinanceModel;
import base.app.debug.util.DebugLog;

import java.util.ArrayList;

public class MarketFinanceAdapter extends BaseAdapter {
	
	
	private ArrayList<CNMarketFinanceModel> items = null ;

	@Override
	public int getCount() {
		if (items == null)
			return 0 ;
		return items.size();
	}

	public ArrayList<CNMarketFinanceModel> getDataObject() {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (items == null)
			return null ;

		if ( position >= items.size())
			return null ;
		
		CNMarketFinanceModel entryModel = items.get(position) ;
		
		// Views and the click listener are set up only at inflation; row data is bound on
		// every call so recycled views show the current row.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_cn_market_finance, parent, false);

			FinanceViewHolder holder = new FinanceViewHolder() ;
			
			convertView.setTag(holder) ;
			
			holder.title = (TextView) convertView.findViewById(R.id.tableTitle) ;
			holder.value1 = (TextView) convertView.findViewById(R.id.tableValue1) ;
			holder.value2 = (TextView) convertView.findViewById(R.id.tableValue2) ;
			holder.selectButton = (Button) convertView.findViewById(R.id.selectButton) ;
			// Records the button visibility set by the layout, so rows other than 0 can be reset
			// to it when a view that served row 0 is reused.
			holder.defaultVisibility = holder.selectButton.getVisibility() ;

			// bind event
			holder.selectButton.setOnClickListener(new PeriodClickListener(this, holder));
		}
		else {
			FinanceViewHolder holder = (FinanceViewHolder)convertView.getTag() ;
			if (holder == null)
			{
				// A missing holder is only logged; the binding step below then skips this view.
				DebugLog.concat("_holderisnull: why ", position);		}
		}

		// The holder is read again here, so new and recycled views share a single binding path.
		FinanceViewHolder holder = (FinanceViewHolder) convertView.getTag() ;
		if (holder != null) {
			holder.title.setText(entryModel.getTitle()) ;
			holder.value1.setText(entryModel.getValue1()) ;
			holder.value2.setText(entryModel.getValue2()) ;
			holder.selectButton.setVisibility(position == 0 ? View.VISIBLE : holder.defaultVisibility);

			// For numeric rows, the raw values set just above are replaced by the output of
			// CommonUtils.formatStringThree; other rows keep the raw text.
			if(entryModel.getIsNumber())
			{
				holder.value1.setText(CommonUtils.formatStringThree(entryModel.getValue1())) ;
				holder.value2.setText(CommonUtils.formatStringThree(entryModel.getValue2())) ;
			}
		}

		return convertView;
	}

	public void setDataObject(ArrayList<CNMarketFinanceModel> items) {
		this.items = items;
	}
	
	
	
	/**
	 * selectButton is package-visible so PeriodChoiceListener can set its text.
	 */
	public static class FinanceViewHolder {

		private TextView title ;
		private TextView value1 ;
		private TextView value2 ;
		Button selectButton ;
		int defaultVisibility ;
	}
}
