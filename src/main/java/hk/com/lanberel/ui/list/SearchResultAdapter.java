/*
 * Binds MarketInfoItem search results to rows showing code, name and an exchange icon. Item
 * storage and count come from ArrayAdapter.
 */
package hk.com.lanberel.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoItem;
import hk.com.lanberel.boa.trade.R;

import java.util.ArrayList;

public class SearchResultAdapter extends ArrayAdapter<MarketInfoItem> {

    public SearchResultAdapter(Context context,ArrayList<MarketInfoItem> items) {
        // Resource id 0 is passed because getView inflates list_item_cn_search itself rather than
        // using ArrayAdapter's default view creation.
        super(context,0,items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MarketInfoItem itemData = getItem(position);

        if(convertView== null) {
            convertView= LayoutInflater.from(getContext()).inflate(R.layout.list_item_cn_search, parent, false);
        }
        TextView itemCode = (TextView) convertView.findViewById(R.id.itemCode);
        TextView itemName = (TextView) convertView.findViewById(R.id.itemName);
        ImageView itemType = (ImageView) convertView.findViewById(R.id.itemType);

        itemCode.setText(itemData.code);
        itemName.setText(itemData.name);
        // Only the exact exchange string "HKEX" gets the hshare icon; every other exchange gets
        // ashare. The icon is set on every bind, so recycled rows are corrected.
        if (itemData.exchange.equals("HKEX"))
            itemType.setImageDrawable(getContext().getDrawable(R.drawable.hshare));
        else
            itemType.setImageDrawable(getContext().getDrawable(R.drawable.ashare));

        return convertView;
    }
}
