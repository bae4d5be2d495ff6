/*
 * Backs a watchlist list view with WatchlistEntryModel rows and reports row and delete taps to an
 * ActionHandler. The caller's list arrives through setDataObject, and getView, removeAt and
 * insertAt read and change it in place; removeAt and insertAt then call notifyDataSetChanged so
 * the list redraws. getView inflates either the layout from getCellLayoutResourceId or
 * cell_watchlist and caches its views in a WatchlistViewHolder. It then fills the code, name,
 * volume, nominal and change texts and colours the price fields by the sign of the change. The
 * editing flag, set through setEditing, switches rows between a drag handle and a clickable delete
 * button.
 */
package hk.com.lanberel.ui.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ActionHandler;
import hk.com.lanberel.util.PrefsHolder;
import hk.com.lanberel.util.ThemeManager;
import hk.com.lanberel.xml.model.WatchlistEntryModel;
import base.app.debug.util.DebugLog;

import java.util.ArrayList;

/***
 * 
 * This class is the Base for the Watchlist, it wraps a ArrayList of
 * WatchlistEntryModel items and provides convenience methods for custom created subclasses
 * 
 */
public class WatchlistAdapter extends BaseAdapter {

	/**
	 * Holds the caller's own list as passed in, not a copy; removeAt and insertAt modify it
	 * directly.
	 */
	private ArrayList<WatchlistEntryModel> items = null ;
	/**
	 * Set by either setCallback or setListActionInterface; while it is null, taps are ignored.
	 */
	private ActionHandler callback  ;

	/**
	 * Read on every getView call; protected so subclasses can see it.
	 */
	protected boolean editing ;
	
	/**
	 * A value of 0 selects cell_watchlist; any positive id replaces it.
	 */
	protected  int cellLayoutResourceId = 0; 
	@Override
	public int getCount() {
		if (items == null)
			return 0 ;
		return items.size();
	}

	public ArrayList<WatchlistEntryModel> getDataObject() {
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
        DebugLog.joinBuilder("Watchlist 1 : start ", position, " ").append(items).toString();

		if (items == null)
			return null ;

		if ( position >= items.size())
			return null ;
		WatchlistViewHolder holder = null;
		if (convertView == null) {
			// Subclasses can override getCellLayoutResourceId to supply their own cell layout;
			// only positive ids are used.
			if (getCellLayoutResourceId() > 0 )
				convertView = PrefsHolder.getInstance().getLayoutInflater().inflate(getCellLayoutResourceId(), parent, false);
			else
				convertView = PrefsHolder.getInstance().getLayoutInflater().inflate(R.layout.cell_watchlist, parent, false);

			holder = new WatchlistViewHolder() ;

			convertView.setTag(holder) ;
			// Any custom cell layout needs all these ids, because every bind writes to each of
			// these views.
			holder.deleteButton = (ImageButton) convertView.findViewById(R.id.cellDeleteButton) ;
			holder.topLeft = (TextView) convertView.findViewById(R.id.cellTextView1_1);
			holder.bottomLeft =  (TextView) convertView.findViewById(R.id.cellTextView2_1);
			holder.topMiddle = (TextView) convertView.findViewById(R.id.cellTextView1_mid);
			holder.topRight = (TextView) convertView.findViewById(R.id.cellTextView1_2);
			
			holder.bottomRight = (TextView) convertView.findViewById(R.id.cellTextView2_2);
			holder.dragHandle = (ImageView) convertView.findViewById(R.id.dragHandleButton);
			// holder.position is set here and again on every bind below.
			holder.position = position;

		}
		else {
			holder = (WatchlistViewHolder)convertView.getTag() ;
			if (holder == null)
			{
				DebugLog.concat("_holderisnull: why ", position);
			}
		}
            
		DebugLog.startWith("Watchlist 1 : start 4 : ").append(items.get(position)).append(" holder ").append(holder).toString();

		WatchlistEntryModel entryModel = items.get(position) ;
		holder.model = entryModel;
		holder.position = position;
		
		// Texts are cleared first, so if a later step throws, the recycled view does not keep
		// showing the previous row's values.
		holder.clearTexts();
		
		// The model and index are stored in the delete button's tags, so its listener reads the
		// row the view shows now.
		holder.deleteButton.setTag(R.id.tag_cell_model, entryModel) ;
		holder.deleteButton.setTag(R.id.tag_cell_index, new Integer(position)) ;

		// set texts
		try { 
			
			holder.clearTexts();
			
			// Example: exchange code "A" and product code "123" show as "A 123".
			holder.topLeft.setText(String.format("%s %s", holder.model.exchange_code, holder.model.product_code));
			holder.bottomLeft.setText(holder.model.product_name);
			
			
			String volMessage = ExtendedApplication.getAppContext().getString(R.string.watchlist_vol_cell_text);
			// A null volume shows only the label and a trailing space.
			holder.topMiddle.setText(String.format("%s %s",volMessage ,holder.model.volume==null?"":holder.model.volume));
			
			holder.topRight.setText(holder.model.nominal);
			
			
			if((holder.model.changesInValueStr != null) && (holder.model.changesInPercentStr != null))
			{
				// "+0" is rewritten to "0" in the model itself, so the value stays unsigned on
				// later binds as well.
				if(holder.model.changesInValueStr.equals("+0"))
					holder.model.changesInValueStr = "0";
				
				if (holder.model.changesInPercentStr.equals("+0")) {
					holder.model.changesInPercentStr = "0";
				}
				
				// Example: "+1.5" and "+2.1" give "+1.5(+2.1%)"; if either string is null, this
				// field stays empty after clearTexts.
				holder.bottomRight.setText(String.format("%s(%s%%)", holder.model.changesInValueStr, holder.model.changesInPercentStr));
			}
		int changesColour;

		// changes within 1.0e-12 of zero count as unchanged
		if (entryModel.changesInValue > 1.0e-12) {
				changesColour = ThemeManager.getInstance().getUpTextColour();
			}
		else if (entryModel.changesInValue < -1.0e-12) {
				changesColour = ThemeManager.getInstance().getDownTextColour();			
		}
		else {
			// With no change, both price fields take the name field's current text colour.
			changesColour = holder.bottomLeft.getCurrentTextColor();
		}
		holder.topRight.setTextColor(changesColour) ;			
		holder.bottomRight.setTextColor(changesColour) ;	
		
		
		
		}catch (Exception e) {
			// An exception while binding the texts is only printed; the listeners and editing
			// state below are still applied.
			e.printStackTrace();
		}
		
		// A new listener is set on each bind; it sends action code 2 with the index and model read
		// from the button's tags.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WatchlistEntryModel tag = (WatchlistEntryModel) v.getTag(R.id.tag_cell_model) ;
				int index = ((Integer)v.getTag(R.id.tag_cell_index)).intValue() ;
				if ( callback != null) {
					callback.handleAction(2, index, tag) ;
				}
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				WatchlistViewHolder holder = (WatchlistViewHolder)view.getTag() ;
				// The index comes from holder.position, which is updated on every bind.
				int index = holder.position ;

				// Action code 1 carries the holder's current position and model.
				if ( callback != null)
					callback.handleAction(1, index, holder.model) ;
			}
		});
		// in editing mode show the drag handle and disable the delete button and row clicks
		if ( editing ) {
			holder.dragHandle.setVisibility(View.VISIBLE);
			holder.deleteButton.setVisibility(View.INVISIBLE);
			holder.deleteButton.setClickable(false);
			// While editing, taps on the row itself are ignored as well.
			convertView.setClickable(false);
		}
		else {
			holder.dragHandle.setVisibility(View.INVISIBLE);
			holder.deleteButton.setVisibility(View.VISIBLE);
			holder.deleteButton.setClickable(true);
			convertView.setClickable(true);

		}
		return convertView;
	}
	
	/**
	 * Public fields let subclasses and callers reach the bound model and views; position records
	 * the row last bound to this view.
	 */
	public static class WatchlistViewHolder {
		
		public WatchlistEntryModel model ;	
		public TextView topLeft ;
		public TextView bottomLeft ;
		public TextView topMiddle ;
		public TextView topRight ;
		public TextView bottomRight ;
		public ImageButton deleteButton ;
		public ImageView dragHandle ;
		public int position = 0; 
		
		/**
		 * Empties the five text fields; colours and visibility are left unchanged.
		 */
		public void clearTexts () {
			this.topLeft.setText("") ;
			this.topLeft.setText("") ;
			this.bottomLeft.setText("") ;
			this.topMiddle.setText("");
			this.topRight.setText("") ;
			this.bottomRight.setText("") ;

		}
	}

	public void setCallback(ActionHandler callback) {
		this.callback = callback;
	}

	public void setCellLayoutResourceId(int cellLayoutResourceId) {
		this.cellLayoutResourceId = cellLayoutResourceId;
	}

	public void setDataObject(ArrayList< WatchlistEntryModel> items) {
		this.items = items;
	}

	/**
	 * Redraws every row so each switches between drag handle and delete button; an exception from
	 * the refresh is only printed.
	 */
	public void setEditing(boolean editing) {
		try {
			this.editing = editing;
			notifyDataSetChanged();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
}
	
	/**
	 * Does the same as setCallback; both write the single callback field.
	 */
	public void setListActionInterface ( ActionHandler callback ) {
		this.callback = callback ;
	}
	
	/**
	 * Later entries move down one index; an index outside the list makes ArrayList throw.
	 */
	public void removeAt(int index) {
		items.remove(index);
		notifyDataSetChanged();
	}
	
	/**
	 * An index equal to the list size appends the item; later entries move up one index.
	 */
	public void insertAt(WatchlistEntryModel item, int index) {
		items.add(index, item);
		notifyDataSetChanged();
	}
	/**
	 * Returns the custom cell layout resource, or 0 to use the default cell layout.
	 * 
	 * @return
	 */
	protected int getCellLayoutResourceId() {
		return cellLayoutResourceId;
	}

}
