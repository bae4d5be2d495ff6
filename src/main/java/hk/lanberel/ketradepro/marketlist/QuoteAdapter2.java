/*
 * Fills the shared stock-list row for plain quotes: code and name on the left, price and day range
 * in the middle, and the signed change on a rise/fall coloured box. It also fills labelled
 * turnover and volume lines, which the base class shows only for Top20 lists. Load-more rows are
 * skipped after the base bindView has coloured them.
 */
package hk.lanberel.ketradepro.marketlist;

import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.config.RankingType;
import hk.lanberel.ketradepro.marketinfo.config.RiseFallColors;
import hk.lanberel.ketradepro.marketinfo.models.Quote;
import hk.lanberel.ketradepro.util.AppContext;
import hk.lanberel.ketradepro.util.TextFormat;
import hk.com.lanberel.boa.trade.R;

import java.util.List;

public class QuoteAdapter2 extends StockListAdapter<Quote> {

    public QuoteAdapter2(RankingType pListType, List<Quote> pItems, boolean pHasLoadMore) {
        super(pListType, pItems, pHasLoadMore);
    }

    @Override
    public String getStockCode(int position) {
        // Buy, sell, row taps and menu tabs in the base class use this code.
        return getItem(position).getStock().getCode();
    }

    @Override
    public void bindView(int position, ViewHolder holder, Quote item) {
        super.bindView(position, holder, item);
        if (getItemViewType(position) == 1) {
            return;
        }
        holder.findTextView(R.id.left_textview1).setText(item.getStock().getCode());
        // trim() only strips ASCII whitespace and control characters, so ideographic spaces
        // (U+3000) anywhere in the name are removed separately.
        holder.findTextView(R.id.left_textview2).setText(item.getStock().getName().trim().replaceAll("(\\u3000)", ""));
        // The same change value picks both the price text colour and the right-hand background, so
        // the two always agree in sign.
        int backColorId = RiseFallColors.getInstance().getRiseFallColor(item.change);
        TextView mid_textView1 = holder.findTextView(R.id.mid_textview1);
        mid_textView1.setTextColor(backColorId);
        mid_textView1.setText(TextFormat.formatGrouped(item.nominal, 3));
        holder.findTextView(R.id.mid_textview2).setText(String.format("%s-%s", TextFormat.formatGrouped(item.low, 3), TextFormat.formatGrouped(item.high, 3)));
        holder.findView(R.id.right_view).setBackgroundResource(RiseFallColors.getInstance().getRiseFallBackground(item.change));
        // A change of 0.25 shows as "+0.250", and a changePer of -1.5 shows below as "(-1.500%)".
        holder.findTextView(R.id.right_textview1).setText(String.format("%+.3f", item.change));

        holder.findTextView(R.id.right_textview2).setText(String.format("(%+.3f%%)", item.changePer));
        holder.findTextView(R.id.turnover_textview).setText(AppContext.getGlobalContext().getString(R.string.cell_mkt_infoturnover) + "   " + TextFormat.formatGroupedString(TextFormat.formatThreeDecimalsOrEmpty(item.getTurnover()), 0));
        holder.findTextView(R.id.volume_textview).setText(AppContext.getGlobalContext().getString(R.string.cell_mkt_infovolume) + "   " + TextFormat.formatGroupedString(TextFormat.formatThreeDecimalsOrEmpty(item.getVolume()), 0));
    }

}
