/*
 * Lists index quotes for one region, showing a localized index name, the nominal value coloured by
 * its change, a day range for regions other than Global, and signed change figures. The region and
 * list can be replaced together through updateIndexAndItems; each bind then sets the range line's
 * visibility again, so recycled rows follow the new region.
 */
package hk.lanberel.ketradepro.marketlist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.config.IndexRegion;
import hk.lanberel.ketradepro.marketinfo.config.RiseFallColors;
import hk.lanberel.ketradepro.marketinfo.models.Quote;
import hk.lanberel.ketradepro.util.AppContext;
import hk.lanberel.ketradepro.util.TextFormat;
import hk.com.lanberel.boa.trade.R;
import base.app.debug.util.DebugLog;

import java.util.List;

public class QuoteAdapter extends BaseListAdapter<Quote> {

    /**
     * Decides whether the day-range line is shown; Global hides it.
     */
    private IndexRegion indexType;

    public QuoteAdapter(IndexRegion indexType, List<Quote> pItems) {

        super(pItems);

        this.indexType = indexType;
    }

    public void updateIndexAndItems(IndexRegion indexType, List<Quote> pItems) {

        // The region is stored before setItems2 notifies, so rows bound during the redraw already
        // use it.
        this.indexType = indexType;

        super.setItems2(pItems);
    }

    @Override
    public View createView(int position, ViewGroup parent, ViewHolder holder) {
        return inflateRow(R.layout.list_item_market_index, parent);
    }

    @Override
    public void onViewHolderCreated(int position, View itemView, ViewHolder holder) {
        // Visibility is set here when the row is created and set again in bindView, so a recycled
        // row follows the region set by updateIndexAndItems.
        if (indexType == IndexRegion.Global) {
            holder.findView(R.id.mid_textview2).setVisibility(View.GONE);
        }
    }

    @Override
    public void bindView(int position, ViewHolder holder, Quote item) {

        // Even positions get the highlight colour and odd ones the plain colour.
        if (position % 2 == 0) {
            holder.getRootView().setBackgroundColor(RiseFallColors.getInstance().highlightBackgroundColor);
        } else {
            holder.getRootView().setBackgroundColor(RiseFallColors.getInstance().backgroundColor);
        }


        // Stock name
        String indexNameCode_field = DebugLog.message("index_").append(item.getStock().getCode().replace("^", "up_").replace("-", "_").toLowerCase()).toString();
        // The resource name built above comes from the code: "^" becomes "up_", "-" becomes "_",
        // the result is lowercased and prefixed "index_", so a code "^AB-C" gives "index_up_ab_c";
        // the raw code is passed as the second argument.
        holder.findTextView(R.id.left_textview1).setText(AppContext.getStringByName(indexNameCode_field, item.getStock().getCode()));


        // The change picks this text colour and the right view's background resource below.
        int color = RiseFallColors.getInstance().getRiseFallColor(item.change);

        TextView nominalView = holder.findTextView(R.id.mid_textview1);
        nominalView.setTextColor(color);

        String nominal_text = TextFormat.formatGrouped(item.nominal, 3);
        nominalView.setText(nominal_text);


        // The range is formatted with 0 as formatGrouped's second argument, unlike the 3 used for
        // the nominal value.
        if (indexType != IndexRegion.Global) {
            holder.findView(R.id.mid_textview2).setVisibility(View.VISIBLE);
            holder.findTextView(R.id.mid_textview2).setText(String.format("%s-%s",
                    TextFormat.formatGrouped(item.low, 0),
                    TextFormat.formatGrouped(item.high, 0)));
        } else {
            holder.findView(R.id.mid_textview2).setVisibility(View.GONE);
        }

        holder.findView(R.id.right_view).setBackgroundResource(RiseFallColors.getInstance().getRiseFallBackground(item.change));
        // "%+.3f" forces a sign: 2 becomes "+2.000"; the percent line adds parentheses and a
        // percent sign, e.g. "(-0.150%)".
        holder.findTextView(R.id.right_textview1).setText(String.format("%+.3f", item.change));
        holder.findTextView(R.id.right_textview2).setText(String.format("(%+.3f%%)", item.changePer));
    }
}
