/*
 * Binds a list of CNMarketFinanceModel rows to certificate cells, each showing a title, two values
 * and a summary title. The caller passes its list through setDataObject, and getCount, getItem and
 * getView then read that same list directly. getView inflates cell_cn_market_certificate for a new
 * row view and stores a CertificateViewHolder as the view's tag. When a view is recycled, getView
 * finds the holder through getTag and rebinds the texts.
 */
package hk.com.lanberel.ui.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.xml.model.CNMarketFinanceModel;
import base.app.debug.util.DebugLog;

import java.util.ArrayList;

public class MarketCertificateAdapter extends BaseAdapter {
	
	/**
	 * Null until setDataObject is called; in that state getCount reports 0 and getView returns
	 * null.
	 */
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
		// The row id is the position itself, so ids follow list order rather than the entries.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (items == null)
			return null ;

		// A position past the end gets no view instead of an IndexOutOfBoundsException from the
		// list.
		if ( position >= items.size())
			return null ;
		
		CNMarketFinanceModel entryModel = items.get(position) ;

		// Texts are bound when a row is first inflated and again when a view is recycled.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_cn_market_certificate, parent, false);

			CertificateViewHolder holder = new CertificateViewHolder() ;
			
			// The holder is tagged before its fields are filled; the recycle branch finds it only
			// through getTag.
			convertView.setTag(holder) ;
			
			holder.title = (TextView) convertView.findViewById(R.id.tableTitle) ;
			holder.value1 = (TextView) convertView.findViewById(R.id.tableValue1) ;
			holder.value2 = (TextView) convertView.findViewById(R.id.tableValue2) ;
			holder.summaryTitle = (TextView) convertView.findViewById(R.id.layoutTitle) ;

			holder.divider = convertView.findViewById(R.id.titleDivider) ;
			
			
			holder.title.setText(entryModel.getTitle()) ;
			holder.value1.setText(entryModel.getValue1()) ;
			holder.value2.setText(entryModel.getValue2()) ;
			holder.summaryTitle.setText(entryModel.getSummaryTitle()) ;

			// The summary title and divider are shown only for position 0.
			if (position == 0)
			{
				holder.summaryTitle.setVisibility(View.VISIBLE);
				holder.divider.setVisibility(View.VISIBLE);
			}
		}
		else {
			CertificateViewHolder holder = (CertificateViewHolder)convertView.getTag() ;
			
			if (holder == null)
			{
				// A recycled view without a holder is only logged, and its texts stay as they
				// were.
				DebugLog.concat("_holderisnull: why ", position);
			}
			else {
				holder.title.setText(entryModel.getTitle()) ;
				holder.value1.setText(entryModel.getValue1()) ;
				holder.value2.setText(entryModel.getValue2()) ;
				holder.summaryTitle.setText(entryModel.getSummaryTitle()) ;
				// Visibility is set both ways on reuse, so a view that showed row 0 hides the
				// summary title and divider again when it is reused for, say, position 3.
				holder.summaryTitle.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
				holder.divider.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
			}
		}

		return convertView;
	}

	public void setDataObject(ArrayList<CNMarketFinanceModel> items) {
		this.items = items;
	}
	
	
	/**
	 * Caches the cell's text views and divider, so binding a recycled row needs no findViewById
	 * calls.
	 */
	public static class CertificateViewHolder {

		private TextView title ;
		private TextView value1 ;
		private TextView value2 ;
		private TextView summaryTitle ;
		private View divider ;
	}
}
