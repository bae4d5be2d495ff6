/*
 * Shows A/H share pairs in the shared stock-list row, with no load-more row and the list type
 * fixed to AHShares, so the base class hides the second left label and the right change box. The
 * base bindView sets the row background and click tags, then this subclass fills the name and the
 * H/A price cell.
 */
package hk.lanberel.ketradepro.marketlist;

import android.text.SpannableStringBuilder;

import hk.lanberel.ketradepro.marketinfo.config.RankingType;
import hk.lanberel.ketradepro.marketinfo.config.RiseFallColors;
import hk.lanberel.ketradepro.marketinfo.models.AHStock;
import hk.lanberel.ketradepro.util.TextFormat;
import hk.com.lanberel.boa.trade.R;

import java.util.List;

public class AHSharesAdapter extends StockListAdapter<AHStock> {

    public AHSharesAdapter(List<AHStock> pItems) {
        super(RankingType.AHShares, pItems, false);
    }

    @Override
    public String getStockCode(int position) {
        // Buy, sell, row taps and menu tabs in the base class all act on the H-share code.
        return getItem(position).gethCode();
    }

    @Override
    public void bindView(int position, ViewHolder holder, AHStock item) {
        super.bindView(position, holder, item);

        if (getItemViewType(position) == 1) {
            return;
        }

        holder.findTextView(R.id.left_textview1).setText(item.getFormatedNameString());

        SpannableStringBuilder builder = new SpannableStringBuilder();
        TextFormat.appendColored(builder, TextFormat.formatThreeDecimalsOrEmpty(item.hNominal), RiseFallColors.getInstance().getRiseFallColor(item.hChangePer));
        TextFormat.appendColored(builder, "/", RiseFallColors.getInstance().valueColor);
        // A zero A price is shown as "--". The premium cell below checks the same field, so a pair
        // without an A price shows no premium either.
        if (item.aNominal == 0) {
            TextFormat.appendColored(builder, "--", RiseFallColors.getInstance().getRiseFallColor(item.aChangePer));
        }
        else {
            TextFormat.appendColored(builder, TextFormat.formatThreeDecimalsOrEmpty(item.aNominal), RiseFallColors.getInstance().getRiseFallColor(item.aChangePer));
        }
        holder.findTextView(R.id.mid_textview1).setText(builder);
        if (item.aNominal == 0) {
            holder.findTextView(R.id.mid_textview2).setText("--");
        }
        else {
            // Premium is signed with three decimals and a percent sign, e.g. 12.5 becomes
            // "+12.500%".
            holder.findTextView(R.id.mid_textview2).setText(String.format("%+.3f%%", item.premium));
        }
    }

}
