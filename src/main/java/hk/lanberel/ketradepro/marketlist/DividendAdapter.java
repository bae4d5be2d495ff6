/*
 * Lists dividend records, optionally followed by one extra load-more row at the end. The loadMore
 * flag drives getCount, getItemViewType, getItem, createView and bindView together: the last
 * position becomes view type 1, gets its own layout and is never bound to data. The striped and
 * showStock flags, fixed at construction, choose row background colours and whether the stock
 * block is shown. updateItems replaces the data and the load-more flag together before the list
 * redraws.
 */
package hk.lanberel.ketradepro.marketlist;

import android.view.View;
import android.view.ViewGroup;

import hk.lanberel.ketradepro.marketinfo.config.RiseFallColors;
import hk.lanberel.ketradepro.marketinfo.models.Dividend;
import hk.com.lanberel.boa.trade.R;

import java.util.List;

public class DividendAdapter extends BaseListAdapter<Dividend> {

    private boolean loadMore;
    private boolean striped;
    private boolean showStock;

    public DividendAdapter(List<Dividend> pItems, boolean loadMore, boolean striped, boolean showStock) {

        super(pItems);

        this.loadMore = loadMore;
        this.showStock = showStock;
        this.striped = striped;
    }

    @Override
    public int getCount() {
        // Example: five dividends with loadMore true give six rows, positions 0 to 5, the last one
        // being the load-more row.
        return super.getCount() + (loadMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {

        // In that example position 5 equals getCount() - 1 and is type 1; with loadMore false
        // every position is type 0.
        if (loadMore && position == getCount() - 1) {
            return 1;
        }

        return 0;
    }

    public void updateItems(List<Dividend> pItems, boolean loadMore) {

        // The flag is set before setItems2 notifies, so the redraw already uses the new count.
        this.loadMore = loadMore;

        super.setItems2(pItems);
    }

    @Override
    public Dividend getItem(int position) {

        // The load-more position has no element in the list, so returning null here keeps
        // super.getItem from reading past the end.
        if (getItemViewType(position) == 1) {
            return null;
        }

        return super.getItem(position);
    }

    @Override
    public View createView(int position, ViewGroup parent, ViewHolder holder) {

        // Because getViewTypeCount declares two types, the list view only hands a recycled
        // load-more row back for the load-more position, so the layout chosen here still holds on
        // reuse.
        if (getItemViewType(position) == 1) {
            return inflateRow(R.layout.list_item_load_more, parent);
        }

        return inflateRow(R.layout.list_item_dividend_v2, parent);
    }

    @Override
    public void bindView(int position, ViewHolder holder, Dividend item) {

		String message = "DividendListAdapter_setItemViewData : " + position;

        if (getItemViewType(position) == 1) {
            // The load-more row's item is null and it has nothing to bind.
            return;
        }

        // Striped lists give odd positions the dividend colour and even ones the highlight colour;
        // unstriped lists use the highlight colour everywhere.
        if (striped) {

            if (position % 2 == 1) {
                holder.getRootView().setBackgroundColor(RiseFallColors.getInstance().dividendBackgroundColor);
            } else {
                holder.getRootView().setBackgroundColor(RiseFallColors.getInstance().highlightBackgroundColor);
            }

        } else {

            holder.getRootView().setBackgroundColor(RiseFallColors.getInstance().highlightBackgroundColor);
        }

        // Visibility is set in both branches so a recycled row never keeps the other setting.
        if (showStock) {
            holder.findView(R.id.stock_view).setVisibility(View.VISIBLE);
        } else {
            holder.findView(R.id.stock_view).setVisibility(View.GONE);
        }

        if (showStock) {

            // The stock block follows the same odd/even alternation whether or not the list is
            // striped.
            if (position % 2 == 1) {
                holder.findView(R.id.stock_view).setBackgroundColor(RiseFallColors.getInstance().dividendBackgroundColor);
            } else {
                holder.findView(R.id.stock_view).setBackgroundColor(RiseFallColors.getInstance().highlightBackgroundColor);
            }
        }

        holder.findTextView(R.id.stock_code_textview).setText(item.getStockCode());
        holder.findTextView(R.id.stock_name_textview).setText(item.getStockName());

        holder.findTextView(R.id.announceTextView).setText(item.getAnnounce());
        holder.findTextView(R.id.yearEndedTextView).setText(item.getYearEnded());
        holder.findTextView(R.id.eventTextView).setText(item.getEvent());

        holder.findTextView(R.id.typeTextView).setText(item.getType());
        holder.findTextView(R.id.particularTextView).setText(item.getParticular());
        holder.findTextView(R.id.bookCloseTextView).setText(item.getBookClose());

        holder.findTextView(R.id.exDateTextView).setText(item.getEXDate());

        holder.findTextView(R.id.payableTextView).setText(item.getPayable());
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
