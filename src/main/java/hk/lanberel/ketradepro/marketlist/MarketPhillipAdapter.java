/*
 * Lists market stocks with price, day range and signed change, each row carrying buy, sell and
 * stock-cell controls, plus an optional trailing load-more row. The adapter is the one click
 * listener, attached once per created row in onViewHolderCreated. bindView then stores the row's
 * current position in each control's tag, and onClick reads that tag back to fetch the item and
 * pass its symbol to the trade wrapper. The tag must be refreshed on every bind because a recycled
 * row moves to a new position.
 */
package hk.lanberel.ketradepro.marketlist;

import android.view.View;
import android.view.ViewGroup;

import hk.lanberel.ketradepro.AppServiceWrapper;
import hk.lanberel.ketradepro.TradeWrapper;
import hk.lanberel.ketradepro.marketinfo.config.RiseFallColors;
import hk.lanberel.ketradepro.marketinfo.models.MarketPhillip;
import hk.lanberel.ketradepro.util.AppContext;
import hk.lanberel.ketradepro.util.TextFormat;
import hk.com.lanberel.boa.trade.R;

import java.util.List;

public class MarketPhillipAdapter extends BaseListAdapter<MarketPhillip>
        implements View.OnClickListener {

    private boolean loadMore;

    public MarketPhillipAdapter(List<MarketPhillip> pItems, boolean loadMore) {

        super(pItems);

        this.loadMore = loadMore;
    }

    @Override
    public int getCount() {
        // Adds one row for the load-more entry when loadMore is set.
        return super.getCount() + (loadMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {

        // With loadMore set, the last position is the load-more row, type 1; all others are type
        // 0.
        if (loadMore && position == getCount() - 1) {
            return 1;
        }

        return 0;
    }

    @Override
    public void onClick(View v) {

        // Each branch overwrites this from the tapped view's tag before it is used.
        int position = 0;

        if (v.getId() == R.id.buy_imageview) {

            // The tag holds the position written by the latest bindView, so it names the item the
            // row currently shows.
            position = (Integer) v.getTag();

            String productCode_clicked = getItem(position).getS_symbol();

            TradeWrapper wrapper = AppServiceWrapper.getWrapperInstance();
			// The -1 argument is passed through to showOrderInput unchanged.
			wrapper.showOrderInput(null, null, productCode_clicked, -1 );
        }
        else if (v.getId() == R.id.sell_imageview) {

            position = (Integer) v.getTag();

            String productCode_clicked = getItem(position).getS_symbol();

            TradeWrapper wrapper = AppServiceWrapper.getWrapperInstance();
			// The sell control opens the lite order input with the same arguments as the buy path.
			wrapper.showOrderInputLite(null, null, productCode_clicked, -1 );
        }
        else if (v.getId() == R.id.market_stock_cell) {

            // Tapping the stock cell opens the quote page instead of an order form.
            position = (Integer) v.getTag();

            String productCode_clicked = getItem(position).getS_symbol();

            TradeWrapper wrapper = AppServiceWrapper.getWrapperInstance();
            wrapper.gotoQuote(null, productCode_clicked);
        }
    }

    @Override
    public View createView(int position, ViewGroup parent, ViewHolder holder) {

        if (getItemViewType(position) == 1) {
            return inflateRow(R.layout.list_item_load_more, parent);
        }

        return inflateRow(R.layout.list_item_market_phillip, parent);
    }

    @Override
    public MarketPhillip getItem(int position) {

        // The load-more position has no element, so null is returned instead of reading past the
        // list.
        if (getItemViewType(position) == 1) {
            return null;
        }

        return super.getItem(position);
    }

    @Override
    public void onViewHolderCreated(int position, View itemView, ViewHolder holder) {

        // Done once per new row rather than per bind, since the listener does not depend on
        // position; the tag set in bindView carries that.
        holder.findView(R.id.buy_imageview).setOnClickListener(this);
        holder.findView(R.id.sell_imageview).setOnClickListener(this);
        holder.findView(R.id.market_stock_cell).setOnClickListener(this);
    }

    @Override
    public void bindView(int position, ViewHolder holder, MarketPhillip item) {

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

        // The change value sets both this text colour and the right view's background below; the
        // numeric fields must parse as doubles.
        int color = RiseFallColors.getInstance().getRiseFallColor(Double.parseDouble(item.getL_change()));

        holder.findTextView(R.id.left_textview2).setText(item.getS_longname());

        holder.findTextView(R.id.mid_textview1).setText(TextFormat.formatGrouped(Double.parseDouble(item.getL_last()), 3));

        holder.findTextView(R.id.mid_textview1).setTextColor(color);

        // Shows low-high only when both ends exist; otherwise "--" replaces any range left on a
        // recycled row.
        if (item.getL_day_high() != null && item.getL_day_low() != null) {
            holder.findTextView(R.id.mid_textview2).setText(TextFormat.formatGrouped(Double.parseDouble(item.getL_day_low()), 3)
                    + "-" + TextFormat.formatGrouped(Double.parseDouble(item.getL_day_high()), 3));

        } else {
            holder.findTextView(R.id.mid_textview2).setText("--");
        }

        holder.findView(R.id.right_view).setBackgroundResource(RiseFallColors.getInstance().getRiseFallBackground(Double.parseDouble(item.getL_change())));

        // Signed three-decimal format, e.g. -0.25 gives "-0.250" and a percent of 1.2 gives
        // "(+1.200%)".
        holder.findTextView(R.id.right_textview1).setText(String.format("%+.3f", Double.parseDouble(item.getL_change())));

        holder.findTextView(R.id.right_textview2).setText(String.format("(%+.3f%%)", Double.parseDouble(item.getL_chgpct())));

        // onClick casts these tags back to Integer, so they must only ever hold the boxed
        // position.
        holder.findView(R.id.buy_imageview).setTag(position);
        holder.findView(R.id.sell_imageview).setTag(position);
        holder.findView(R.id.market_stock_cell).setTag(position);
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two view types, 0 for data rows and 1 for the load-more row.
        return 2;
    }
}
