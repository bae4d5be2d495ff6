/*
 * Binds each MarketInfoItem to a market_item row, writing its code, name and exchange into three
 * text views and reusing a recycled row view when the list supplies one.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import hk.com.lanberel.boa.trade.R;

import java.util.ArrayList;

public class MarketItemAdapter extends ArrayAdapter<MarketInfoItem> {

    public MarketItemAdapter(Context context, ArrayList<MarketInfoItem> items) {
        // Passes resource id 0 because getView inflates its own row layout.
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MarketInfoItem item = getItem(position);
        if (convertView == null) {
            // Inflates with attachToRoot false, leaving it to the list to attach the row.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.market_item, parent, false);
        }

        TextView itemCode = (TextView) convertView.findViewById(R.id.itemCode);
        TextView itemName = (TextView) convertView.findViewById(R.id.itemName);
        TextView itemType = (TextView) convertView.findViewById(R.id.itemType);

        itemCode.setText(item.code);
        itemName.setText(item.name);
        // The exchange value is shown in the view with id itemType.
        itemType.setText(item.exchange);

        return convertView;
    }
}
