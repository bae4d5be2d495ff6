/*
 * Backs an editable watchlist where each row shows a product name and code, a selection checkbox,
 * and a sticky button that moves the row to the top. Selection lives in selectedIds, keyed by row
 * index. Rows with no entry show editMode as their checked state. Pinning a row first remaps
 * selectedIds, then removes the model and reinserts it at index 0, so selections follow their
 * rows.
 */
package hk.com.lanberel.ui.list;

import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ActionHandler;
import hk.com.lanberel.xml.model.CNEditWatchlistEntryModel;

import java.util.ArrayList;

public class WatchlistEditAdapter extends BaseAdapter {
	private ArrayList<CNEditWatchlistEntryModel> dataObjects 		= null;
	/**
	 * The default checked state for rows absent from selectedIds. setEditMode changes it and
	 * refreshes, so every unrecorded row shows the new state.
	 */
	private boolean 			   editMode = false;
	private SparseBooleanArray    selectedIds = new SparseBooleanArray();

	// PUBLIC INTERFACE
	@Override
	public int getCount() {
		if (dataObjects==null) {
			return 0;
		}
		return dataObjects.size();
	}

	public ArrayList<CNEditWatchlistEntryModel> getDataObject() {
		return this.dataObjects;
	}

	@Override
	public Object getItem(int position) {
		return dataObjects.get(position);
	}

	/**
	 * Keys are row indexes; pinning a row to the top updates them, removing rows does not.
	 */
	public SparseBooleanArray getSelectedIds() {
		return selectedIds;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (dataObjects==null) {
			return null;
		}
		if (position>=dataObjects.size()) {
			return null;
		}

		CNEditWatchlistEntryModel    _model = (CNEditWatchlistEntryModel)dataObjects.get(position);
		View 							row = convertView;
		WatchlistCellHolder 			holder;

		/* Pick a view for the list item */
		if(row==null)
		{
			// Inflate the base view and register the holder.
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			row = inflater.inflate(R.layout.cell_cn_edit_watchlist,parent,false);
			holder = new WatchlistCellHolder();
			row.setTag(holder);

			holder.productNameView 	= (TextView)row.findViewById(R.id.productName);
			holder.productCodeView 	= (TextView)row.findViewById(R.id.productCode);
			holder.checkBox 		= (CheckBox)row.findViewById(R.id.checkBoxButton);
			holder.stickyButton 	= (RelativeLayout)row.findViewById(R.id.stickyButton);
			holder.index = position;
		}
		else
		{
			holder = (WatchlistCellHolder)row.getTag();
			if (holder==null) {
				String temp = "_holderisnull: why " + position;
			}
		}

		CNEditWatchlistEntryModel    entry = (CNEditWatchlistEntryModel)dataObjects.get(position);
		holder.model = entry;
		holder.index = position;
		// Fields are cleared and then bound, so they always show this entry and never a recycled
		// row's.
		holder.clearFields();

		/* Activate any listeners and feed in some data */
		holder.stickyButton.setTag(R.id.tag_cell_model, entry);
		// Model and index are stored as keyed tags on the sticky button and the checkbox, so
		// handlers read the values from the latest bind rather than the first.
		holder.stickyButton.setTag(R.id.tag_cell_index, new Integer(position));
		holder.checkBox.setTag(R.id.tag_cell_model, entry);
		holder.checkBox.setTag(R.id.tag_cell_index, new Integer(position));
		holder.bindFields();

		/* Create the callback listener for the sticky button */
		holder.stickyButton.setOnClickListener
		(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CNEditWatchlistEntryModel _model = (CNEditWatchlistEntryModel)v.getTag(R.id.tag_cell_model);
						Integer cellIndex = (Integer)v.getTag(R.id.tag_cell_index);
						// The row to move is looked up again from the current list at the tagged
						// index.
						CNEditWatchlistEntryModel _model2 = (CNEditWatchlistEntryModel)getItem(cellIndex);
						if(_model2!=null)
						{
							/* Move the item to the top of the list */
							WatchlistEditAdapter.this.moveSelectionToTop(cellIndex);
							WatchlistEditAdapter.this.removeAt(cellIndex);
							WatchlistEditAdapter.this.insertAt(_model2, 0);
							WatchlistEditAdapter.this.notifyDataSetChanged();
						}
					}
				}
				);

		//set the checkbox based on the current states
		holder.checkBox.setOnCheckedChangeListener(null);
		// The previous listener was detached just before this, so this programmatic setChecked
		// does not store the default as a user choice. For example, with editMode true and no
		// entry, the box shows checked and the map stays unchanged.
		holder.checkBox.setChecked(selectedIds.get(position, editMode));

		final WatchlistCellHolder capturedHolder = holder;

		// Records each user toggle under the holder's current index, so a recycled row writes to
		// the row it now shows.
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					WatchlistEditAdapter.this.selectedIds.put(capturedHolder.index, true);
				} else {
					WatchlistEditAdapter.this.selectedIds.put(capturedHolder.index, false);
				}
			}
		});

		/* Return the completed view */
		return row;
	}

	public void setCallback(ActionHandler callback) {
	}

	public void setDataObject(ArrayList<CNEditWatchlistEntryModel> _list) {
		this.dataObjects = _list;
	}

	public void setEditMode(boolean isInEditMode) {
		try {
			this.editMode = isInEditMode;
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void removeAt(int position) {
		this.dataObjects.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * Rebuilds selectedIds as if the row at from moved to index 0: that key becomes 0, keys below
	 * it shift up by one, and keys above it stay. For example, from 3 with keys {0, 3, 5} gives
	 * {1, 0, 5}. Entries are copied out first because the map is cleared before the new keys are
	 * put back.
	 */
	private void moveSelectionToTop(int from) {
		int n = selectedIds.size();
		int[] keys = new int[n];
		boolean[] values = new boolean[n];
		for (int i = 0; i < n; i++) {
			keys[i] = selectedIds.keyAt(i);
			values[i] = selectedIds.valueAt(i);
		}
		selectedIds.clear();
		for (int i = 0; i < n; i++) {
			int key = keys[i] == from ? 0 : (keys[i] < from ? keys[i] + 1 : keys[i]);
			selectedIds.put(key, values[i]);
		}
	}

	public void insertAt(CNEditWatchlistEntryModel _model, int position) {
		this.dataObjects.add(position, _model);
		notifyDataSetChanged();
	}

	public void removeItem (CNEditWatchlistEntryModel _model) {
		this.dataObjects.remove(_model);
		notifyDataSetChanged();
	}

	public void clearSelection() {
		// Replaces the map rather than clearing it, so an array obtained earlier from
		// getSelectedIds no longer sees new selections.
		selectedIds = new SparseBooleanArray();
		WatchlistEditAdapter.this.notifyDataSetChanged();
	}


	/**
	 * Holds a row's views and the entry bound to it, kept in the row's tag.
	 */
	public static class WatchlistCellHolder {
		public CNEditWatchlistEntryModel model;

		public int index = 0;

		private TextView 		      productNameView;
		private TextView 		      productCodeView;
		private CheckBox 			  checkBox;
		private RelativeLayout 		  stickyButton;

		public void bindFields() {
			productNameView.setText(model.getProductName());
			productCodeView.setText(model.getProductCode());
		}

		public void clearFields() {
			productNameView.setText("");
			productCodeView.setText("");
		}
	}
}
