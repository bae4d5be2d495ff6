/*
 * Lists market indexes with the last value, day range and signed change, plus an optional trailing
 * load-more row. When loadMore is set, the count grows by one and the last position becomes view
 * type 1 with its own layout, a null item and no binding. The numeric fields arrive as strings and
 * are parsed on each bind.
 */
package hk.lanberel.ketradepro.marketlist;

import android.view.View;
import android.view.ViewGroup;

import hk.lanberel.ketradepro.marketinfo.config.RiseFallColors;
import hk.lanberel.ketradepro.marketinfo.models.IndexPhillip;
import hk.lanberel.ketradepro.util.AppContext;
import hk.lanberel.ketradepro.util.TextFormat;
import hk.com.lanberel.boa.trade.R;

import java.util.List;

public class IndexAdapter extends BaseListAdapter<IndexPhillip> {

    private boolean loadMore;

    public IndexAdapter(List<IndexPhillip> pItems, boolean loadMore) {

        super(pItems);

        this.loadMore = loadMore;
    }

    @Override
    public int getCount() {
        return super.getCount() + (loadMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {

        if (loadMore && position == getCount() - 1) {
            return 1;
        }

        return 0;
    }

    @Override
    public View createView(int position, ViewGroup parent, ViewHolder holder) {

        if (getItemViewType(position) == 1) {
            return inflateRow(R.layout.list_item_load_more, parent);
        }

        return inflateRow(R.layout.list_item_index, parent);
    }

    @Override
    public IndexPhillip getItem(int position) {

        if (getItemViewType(position) == 1) {
            return null;
        }

        return super.getItem(position);
    }

    @Override
    public void bindView(int position, ViewHolder holder, IndexPhillip item) {

        if (getItemViewType(position) == 1) {
            return;
        }

        // Odd positions get the plain colour and even ones the highlight colour.
        if (position % 2 == 1) {
            holder.getRootView().setBackgroundColor(RiseFallColors.getInstance().backgroundColor);
        } else {
            holder.getRootView().setBackgroundColor(RiseFallColors.getInstance().highlightBackgroundColor);
        }

        AppContext.getGlobalContext().getResources();

        // The same change value picks this text colour and, below, the background resource of the
        // right view. Double.parseDouble throws on null or non-numeric text, so the change, last
        // and percent fields must hold numbers.
        int color = RiseFallColors.getInstance().getRiseFallColor(Double.parseDouble(item.getL_change()));

        holder.findTextView(R.id.left_textview1).setText(item.getS_longname());

        holder.findTextView(R.id.mid_textview1).setText(TextFormat.formatGrouped(Double.parseDouble(item.getL_last()), 3));

        holder.findTextView(R.id.mid_textview1).setTextColor(color);

        // The range is shown as low-high only when both ends are present; otherwise "--" is
        // written so a recycled row drops its old range.
        if (item.getL_day_high() != null &&
                item.getL_day_low() != null
                ) {
            holder.findTextView(R.id.mid_textview2).setText(TextFormat.formatGrouped(Double.parseDouble(item.getL_day_low()), 3)
                    + "-" + TextFormat.formatGrouped(Double.parseDouble(item.getL_day_high()), 3));

        } else {
            holder.findTextView(R.id.mid_textview2).setText("--");
        }

        holder.findView(R.id.right_view).setBackgroundResource(RiseFallColors.getInstance().getRiseFallBackground(Double.parseDouble(item.getL_change())));

        // "%+.3f" always prints a sign and three decimals: 1.5 becomes "+1.500", -0.25 becomes
        // "-0.250"; the percent line wraps the same format in parentheses with a literal percent
        // sign, so 0.42 gives "(+0.420%)".
        holder.findTextView(R.id.right_textview1).setText(String.format("%+.3f", Double.parseDouble(item.getL_change())));
        holder.findTextView(R.id.right_textview2).setText(String.format("(%+.3f%%)", Double.parseDouble(item.getL_chgpct())));
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
