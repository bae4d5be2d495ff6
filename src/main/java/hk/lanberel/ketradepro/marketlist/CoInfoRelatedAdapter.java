/*
 * Lists related product codes in two groups of three cells per row and opens a quote screen when a
 * cell is tapped. The adapter itself is the click listener for all six cells; onClick reads the
 * tapped cell's text as the product code, so the text shown in a cell is exactly the code that is
 * passed on.
 */
package hk.lanberel.ketradepro.marketlist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hk.lanberel.ketradepro.AppServiceWrapper;
import hk.lanberel.ketradepro.TradeWrapper;
import hk.lanberel.ketradepro.marketinfo.config.RiseFallColors;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoRelatedItem;
import hk.lanberel.ketradepro.util.TextFormat;
import hk.com.lanberel.boa.trade.R;

import java.util.List;

public class CoInfoRelatedAdapter extends BaseListAdapter<CoInfoRelatedItem>
        implements View.OnClickListener {

    public CoInfoRelatedAdapter(List<CoInfoRelatedItem> pItems) {
        super(pItems);
    }

    @Override
    public void onClick(View v) {

        // The code is taken from the cell's displayed text, not from the item, so no position tag
        // is needed.
        String productCode_clicked = (String) ((TextView) v).getText();

        // bindView writes "" for null entries, so tapping an empty cell returns here without
        // opening a quote.
        if (productCode_clicked == null || productCode_clicked.equals(""))
            return;

        String message = "------ productCode_clicked : " + productCode_clicked;

        TradeWrapper wrapper = AppServiceWrapper.getWrapperInstance();
        wrapper.gotoQuote(null, productCode_clicked);
    }

    @Override
    public View createView(int position, ViewGroup parent, ViewHolder holder) {
        return inflateRow(R.layout.list_item_coinfo_related, parent);
    }

    @Override
    public void bindView(int position, ViewHolder holder, CoInfoRelatedItem item) {

        // Striping runs the opposite way to the grid sheet: even positions get the highlight
        // colour.
        if (position % 2 == 0) {
            holder.getRootView().setBackgroundColor(RiseFallColors.getInstance().highlightBackgroundColor);
        } else {
            holder.getRootView().setBackgroundColor(RiseFallColors.getInstance().backgroundColor);
        }

        // Both arrays are read at indexes 0 to 2, so each must hold at least three entries; null
        // entries show as empty text.
        holder.findTextView(R.id.col00_textview).setText(TextFormat.nullToEmpty(item.leftItems[0]));

        holder.findTextView(R.id.col01_textview).setText(item.leftItems[1] == null ? "" : item.leftItems[1]);
        holder.findTextView(R.id.col02_textview).setText(item.leftItems[2] == null ? "" : item.leftItems[2]);

        // right

        holder.findTextView(R.id.col10_textview).setText(item.rightItems[0] == null ? "" : item.rightItems[0]);
        holder.findTextView(R.id.col11_textview).setText(item.rightItems[1]== null? "": item.rightItems[1]);
        holder.findTextView(R.id.col12_textview).setText(item.rightItems[2]== null? "": item.rightItems[2]);

        // Every cell, empty or not, routes taps to onClick, which decides from the text whether to
        // act.
        holder.findTextView(R.id.col00_textview).setOnClickListener(this);
        holder.findTextView(R.id.col01_textview).setOnClickListener(this);
        holder.findTextView(R.id.col02_textview).setOnClickListener(this);

        holder.findTextView(R.id.col10_textview).setOnClickListener(this);
        holder.findTextView(R.id.col11_textview).setOnClickListener(this);
        holder.findTextView(R.id.col12_textview).setOnClickListener(this);
    }
}
