/*
 * Supplies navigation drawer rows from a list of string-keyed maps, each holding a Title plus
 * either an Icon resource id or a SubTitle and Sign. The add methods build these maps and return
 * the adapter so calls can be chained; setDataObject swaps in a whole list instead. The
 * highlighted row lives in a static field, so all drawer adapters share one selection, and the
 * SimpleLeftDrawer flag turns off both the highlight and the icons.
 */
package hk.com.lanberel.ui.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.util.PrefsHolder;
import hk.com.lanberel.util.ThemeManager;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("rawtypes")
public class DrawerAdapter extends BaseAdapter {

	/**
	 * Static, so it is shared by every instance; only the layout-id constructor resets it to -1,
	 * and -1 matches no row.
	 */
	private static int selectedPosition = -1;
	
	private ArrayList<HashMap<String, Object>> items = null;
	protected int layoutId = 0;
	
	public DrawerAdapter() {
		super();
		
		items = new ArrayList<>();
		layoutId = R.layout.cell_left_drawer;
	}
	
	public DrawerAdapter(int layoutId) {
		super();

        selectedPosition = -1;
		this.layoutId = layoutId;
		items = new ArrayList<>();
	}
	
	@Override
	public int getCount() {
		if (items == null) { return 0; }
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Always returns null, so row data cannot be fetched through the adapter.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(int position, View view, ViewGroup parent) {

		// Any failure during binding is swallowed and the view is returned as far as it got, which
		// is null if inflation itself failed.
		try {
			
			if (items == null) { return null; }
			
			if (position >= items.size()) { return null; }

			if (view == null) {
				// The simple drawer inflates with the parent's context; the other style uses the
				// shared inflater from PrefsHolder.
				if(ExtendedApplication.SimpleLeftDrawer)
				{
					view = LayoutInflater.from(parent.getContext())
							.inflate(layoutId, parent, false);
				}
				else
				{
					view = PrefsHolder.getInstance()
							.getLayoutInflater()
							.inflate(layoutId, parent, false);
				}
			}
			
			LinearLayout topLayout = (LinearLayout)view
                    .findViewById(R.id.cellTopLayout);

			ImageView iconImageView = (ImageView)view
                    .findViewById(R.id.iconImageView);

			TextView titleTextView = (TextView)view
                    .findViewById(R.id.titleTextView);

			if (!ExtendedApplication.SimpleLeftDrawer) {
				if(position == selectedPosition) {
					view.setBackgroundColor(ExtendedApplication.getInstance().getApplicationContext().getResources().getColor(R.color.theme1_left_drawer_selected_background_colour));

				}
				else {
					view.setBackgroundColor(ExtendedApplication.getInstance().getApplicationContext().getResources().getColor(R.color.theme1_left_drawer_background_colour));
				}
			}
			
			String title = "";
			int imageId = 0;
			
			HashMap<String, Object> item = items.get(position);
			
			title = (String)item.get("Title");

			if (!ExtendedApplication.SimpleLeftDrawer) {
				// Subtitle items have no "Icon" key, so their icon is left unset.
				Object icon = item.get("Icon");
				if (icon != null) {
					imageId = ((Integer)icon);
					iconImageView.setImageResource(imageId);
				}
			}
			titleTextView.setText(title);


			// Cell layouts without the subtitle or sign views make these lookups null, and the
			// resulting exception is swallowed so icon rows still bind.
			try{
				TextView subTitleTextView = (TextView)view.findViewById(R.id.subTitleTextView);
				TextView signTextView = (TextView)view.findViewById(R.id.signTextView);

				String subTitle = (String)item.
	        		get("SubTitle");

				String sign = (String)item.get("Sign");

				subTitleTextView.setText(subTitle);
				signTextView.setText(sign);
			}catch(Exception e)
			{

			}


		} catch (Throwable throwable) {
			
		}
		
	return view;
	
	}
	
	public void setDataObject(ArrayList<HashMap<String, Object>> obj) {
		
		items = obj;
	}
	
	/**
	 * Redraws the list so the old row loses its highlight and the new one gains it.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}
	
	public DrawerAdapter addIconItem(String text, int iconId) {
		
		HashMap<String, Object> addItem = new HashMap<>();
    	addItem.put("Title", text);
    	addItem.put("Icon", iconId);
    	items.add(addItem);
    	
		return this;	
	}
	
	/** Same as addIconItem; some screens use this name. */
	public DrawerAdapter addItem(String text, int iconId) {
		return addIconItem(text, iconId);
	}

	public DrawerAdapter addNamedIconItem(String text, String iconName) {
		
		HashMap<String, Object> addItem = new HashMap<>();

		// The icon name is turned into a drawable id by ThemeManager when the item is added, not
		// when it is drawn.
		int iconId = ThemeManager.getInstance().getThemeDrawableId(iconName);
		
    	addItem.put("Title", text);
    	addItem.put("Icon", iconId);
    	items.add(addItem);
    	
		return this;	
	}

	public DrawerAdapter addSubtitleItem(String text, String subtitle, String sign) {

		HashMap<String, Object> addItem = new HashMap<>();

		addItem.put("Title", text);
		addItem.put("SubTitle", subtitle);
		addItem.put("Sign", sign);
		items.add(addItem);

		return this;
	}

	/**
	 * Returns the position of the first row whose Title equals the argument, or -1; every map must
	 * hold a Title, since a missing one throws.
	 */
	public int indexOfTitle(final String title) {
		
		for (HashMap m : items) {
			
			final Object itemTitle = m.get("Title");
			
			if (itemTitle.equals(title)) {
	
				return items.indexOf(m);
				
			}
		}
		
		return -1;
	}
}
