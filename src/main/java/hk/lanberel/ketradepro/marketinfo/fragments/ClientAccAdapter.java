/*
 * Binds each ClientAccItem to a row inflated from client_acc_item, showing the account code and a
 * name picked by the language code in MarketInfoConfig.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.config.MarketInfoConfig;
import hk.com.lanberel.boa.trade.R;

import java.util.ArrayList;

public class ClientAccAdapter extends ArrayAdapter<ClientAccItem> {

    public ClientAccAdapter(Context context, ArrayList<ClientAccItem> clientAccItems) {
        // A resource id of 0 is passed because getView inflates its own layout; ArrayAdapter keeps
        // the given list as its backing store, so add() appends to that same list.
        super(context, 0, clientAccItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        ClientAccItem clientAccItem = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // Only inflated when no recycled row is offered; a reused row is simply overwritten
            // below.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.client_acc_item, parent, false);
        }

        TextView itemClientAccCode = (TextView) convertView.findViewById(R.id.itemClientAccCode);
        TextView itemClientAccName = (TextView) convertView.findViewById(R.id.itemName);

        itemClientAccCode.setText(clientAccItem.clientAccCode);

        // The language code is read again on every bind, so a language change shows on the next
        // redraw. "big5" picks nameBig5, "gb" picks nameGb, and any other code falls back to
        // nameEng.
        if (MarketInfoConfig.getInstance().getLanguageCode().equals("big5")) {
            itemClientAccName.setText(clientAccItem.nameBig5);
        } else if (MarketInfoConfig.getInstance().getLanguageCode().equals("gb")) {
            itemClientAccName.setText(clientAccItem.nameGb);
        } else {//English by default
            itemClientAccName.setText(clientAccItem.nameEng);
        }

        // Return the completed view to render on screen
        return convertView;
    }
}
