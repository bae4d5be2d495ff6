package hk.lanberel.ketradepro.marketinfo.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import hk.com.lanberel.boa.trade.R;

import java.util.ArrayList;

/**
 * Shows each pair as "title - value" in a single text view.
 */
public class IdValueAdapter extends ArrayAdapter<IdValuePair> {
    public IdValueAdapter(Context context, ArrayList<IdValuePair> values) {
        // The resource id 0 is fine because getView always inflates its own layout.
        super(context, 0, values);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        IdValuePair p = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // Recycled views are reused as they are; only their text is overwritten.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.id_value_item, parent, false);
        }
        // Lookup view for data population
        TextView t = (TextView) convertView.findViewById(R.id.itemValue);
        // Populate the data into the template view using the data object
        t.setText(p.title + " - " +   p.value);
        // Return the completed view to render on screen
        return convertView;
    }
}
