/*
 * Lists IPO records in a ListView, one row each, showing product code, name, start time and close
 * time. Each row keeps a ViewHolder in its tag. A tap on a row passes action code 4, the row
 * position and its record to the ActionHandler. setCallback and setListActionInterface both set
 * that same listener field. A positive cellLayoutResourceId replaces the default row layout.
 */
package hk.com.lanberel.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ActionHandler;
import hk.com.lanberel.util.UiHelper;
import hk.com.lanberel.util.PrefsHolder;
import hk.com.lanberel.xml.model.ipo_master_enq_response_ipo;

import java.util.ArrayList;

public class IpoListAdapter extends BaseAdapter {
	private ArrayList<ipo_master_enq_response_ipo> dataObjects = null;
	private ActionHandler listener;
	/**
	 * 0 selects cell_sec_current_ipo. Any positive id is inflated instead and must contain the
	 * same view ids.
	 */
	protected int cellLayoutResourceId = 0;

	@Override
	public int getCount() {
		if (dataObjects == null) {
			return 0;
		}
		return dataObjects.size();
	}

	@Override
	public Object getItem(int position) {
		return dataObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		if (dataObjects == null) {
			return null;
		}
		if (position >= dataObjects.size()) {
			return null;
		}

		ViewHolder holder = null;

		if (convertView == null) {

			LayoutInflater inflater;
			if (getCellLayoutResourceId() > 0) {
				inflater = PrefsHolder.getInstance().getLayoutInflater();
				row = inflater.inflate(getCellLayoutResourceId(), parent, false);
			} else {
				inflater = PrefsHolder.getInstance().getLayoutInflater();
				row = inflater.inflate(R.layout.cell_sec_current_ipo, parent,
						false);
			}

			holder = new ViewHolder();
			row.setTag(holder);

			holder.productCodeView = (TextView) row
					.findViewById(R.id.productCodeTextView);
			holder.productNameView = (TextView) row
					.findViewById(R.id.productNameTextView);
			holder.startDateView = (TextView) row
					.findViewById(R.id.startDateTextView);
			holder.closeDateView = (TextView) row
					.findViewById(R.id.closeDateTextView);
			holder.ipoImageView = (TextView) row.findViewById(R.id.IPOImageVIew);
			// The image view is hidden only when the row is first inflated, and a recycled row
			// keeps that state.
			if (ExtendedApplication.useCnMarketStyle) {
				holder.ipoImageView.setVisibility(View.GONE);
			}
			holder.position = position;
		} else {
			holder = (ViewHolder) row.getTag();
		}

		ipo_master_enq_response_ipo entry = dataObjects.get(position);
		holder.model = entry;
		// Position and model are rewritten on every bind because the click listener reads them
		// from the tag at tap time. A recycled row therefore reports the entry it now shows, not
		// the one it was inflated for.
		holder.position = position;

		// Fields are blanked first, so if setting a value throws, the row shows blanks instead of
		// another entry's text.
		holder.productCodeView.setText("");
		holder.productNameView.setText("");
		holder.startDateView.setText("");
		holder.closeDateView.setText("");

		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View row) {

				ViewHolder holder2 = (ViewHolder) row.getTag();
				int position = holder2.position;

				// Taps are ignored while no listener is set.
				if (listener != null) {
					listener.handleAction(4, position, holder2.model);
				}
			}
		});

		try {

			holder.productCodeView.setText("");
			holder.productNameView.setText("");
			holder.startDateView.setText("");
			holder.closeDateView.setText("");

			holder.productCodeView.setText(holder.model.product_code);
			holder.productNameView.setText(holder.model.name);
			holder.startDateView.setText(holder.model.start_time);
			holder.closeDateView.setText(holder.model.close_time);

			// In CN market style, both date fields take the theme's inactive tab colour, resolved
			// against the current activity.
			if (ExtendedApplication.useCnMarketStyle) {
				holder.startDateView.setTextColor(UiHelper.getThemeColor((Context) ExtendedApplication.getCurrentActivity(),R.attr.cn_market_buttontab_inactive_color));
				holder.closeDateView.setTextColor(UiHelper.getThemeColor((Context) ExtendedApplication.getCurrentActivity(),R.attr.cn_market_buttontab_inactive_color));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return row;
	}

	public void setCallback(ActionHandler callback) {
		listener = callback;
	}

	public void setCellLayoutResourceId(int _cellLayoutResourceId) {
		cellLayoutResourceId = _cellLayoutResourceId;
	}

	public void setDataObject(ArrayList<ipo_master_enq_response_ipo> _list) {
		dataObjects = _list;
	}

	public void setListActionInterface(ActionHandler callback) {
		listener = callback;
	}

	// PROTECTED METHODS
	protected int getCellLayoutResourceId() {
		// Subclasses can override this to choose the row layout instead of calling
		// setCellLayoutResourceId.
		return cellLayoutResourceId;
	}

	/**
	 * Holds a row's views, the entry last bound to it and that entry's position, stored in the
	 * row's tag.
	 */
	public static class ViewHolder {
		public ipo_master_enq_response_ipo model;

		public TextView productCodeView;

		public TextView productNameView;

		public TextView startDateView;

		public TextView closeDateView;

		public TextView ipoImageView;

		// cache the row position
		public int position = 0;

	}

}
