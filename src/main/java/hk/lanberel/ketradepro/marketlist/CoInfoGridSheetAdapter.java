/*
 * Shows a three-column sheet in which each row's text and text colours come from one grid-sheet
 * item, over alternating background colours.
 */
package hk.lanberel.ketradepro.marketlist;

import android.view.View;
import android.view.ViewGroup;

import hk.lanberel.ketradepro.marketinfo.config.RiseFallColors;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoGridSheetItem;
import hk.com.lanberel.boa.trade.R;

import java.util.List;

public class CoInfoGridSheetAdapter extends BaseListAdapter<CoInfoGridSheetItem> {

	public CoInfoGridSheetAdapter(List<CoInfoGridSheetItem> pItems) {
        super(pItems);
    }

    @Override
    public View createView(int position, ViewGroup parent, ViewHolder holder) {
        return inflateRow(R.layout.list_item_coinfo_gridsheet, parent);
    }

    @Override
    public void bindView(int position, ViewHolder holder, CoInfoGridSheetItem item) {

        // Odd positions get the highlight colour and even ones the plain colour; since both
        // branches set a colour, a recycled row never keeps the stripe of its earlier position.
        if (position % 2 == 1) {
            holder.getRootView().setBackgroundColor(RiseFallColors.getInstance().highlightBackgroundColor);
        } else {
            holder.getRootView().setBackgroundColor(RiseFallColors.getInstance().backgroundColor);
        }

        holder.findTextView(R.id.col0_textview).setText(item.getCol0_Text());
        holder.findTextView(R.id.col1_textview).setText(item.getCol1_Text());
        holder.findTextView(R.id.col2_textview).setText(item.getCol2_Text());
        // Each column's text colour is taken from the item on every bind, so a colour used by one
        // row does not carry over when the row is recycled.
        holder.findTextView(R.id.col0_textview).setTextColor(item.col0_TextColor);
        holder.findTextView(R.id.col1_textview).setTextColor(item.col1_TextColor);
        holder.findTextView(R.id.col2_textview).setTextColor(item.col2_TextColor);
    }

}
