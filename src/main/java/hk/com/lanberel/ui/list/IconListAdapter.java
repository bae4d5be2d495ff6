/*
 * Shows a list of IconTextItem rows, each with a title and a bitmap, in a row layout chosen by the
 * caller. If the row layout has an item_bg container, it also gets the item's background colour.
 * Rows are reused through an IconHolder stored in the view tag.
 */
package hk.com.lanberel.ui.list;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.com.lanberel.boa.trade.R;

import java.util.ArrayList;

public class IconListAdapter extends ArrayAdapter<IconTextItem> {
	/**
	 * Starts empty and is replaced by the constructor's list, which getView indexes by position.
	 */
	ArrayList<IconTextItem> items = new ArrayList<IconTextItem>();
	int layoutResId;
	Context context;

	public IconListAdapter(Context context, int layoutResourceId, ArrayList<IconTextItem> items) {
		// ArrayAdapter receives the same list, which it uses for counting while getView reads
		// items from the field.
		super(context, layoutResourceId, items);
		this.layoutResId = layoutResourceId;
		this.context = context;
		this.items = items;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IconHolder holder;
        View row = convertView;
        
        if (row == null) {
            // The cast needs the constructor's context to be an Activity; any other Context throws
            // ClassCastException on the first inflate.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);
            
            holder = new IconHolder();
            
            holder.titleView = (TextView)row.findViewById(R.id.item_text);
            holder.imageView = (ImageView)row.findViewById(R.id.item_image);
            holder.backgroundView = (LinearLayout)row.findViewById(R.id.item_bg);
            // The holder is stored in the tag so the else branch can fetch it when the row is
            // reused.
            row.setTag(holder);
        } else {
            holder = (IconHolder)row.getTag();
        }

        // Text and image are set on every call, so a reused row shows the current item.
        IconTextItem item = items.get(position);
        holder.titleView.setText(item.getTitle());
        holder.imageView.setImageBitmap(item.getImage());

        // The background container is optional in the row layout
        LinearLayout l = holder.backgroundView;
        if ( l != null ) {
            // The item's background value is applied as a colour int.
            holder.backgroundView.setBackgroundColor(item.getBackground());
        }
        
        return row;
    }

    /**
     * Caches the views of one row so findViewById runs once per inflated row.
     */
    static class IconHolder {
        TextView titleView;
        ImageView imageView;
        LinearLayout backgroundView;
    }
}
