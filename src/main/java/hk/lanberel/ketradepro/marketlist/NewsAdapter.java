/*
 * Lists news headlines, optionally followed by one extra load-more row. The showLoadMore flag adds
 * that row to the count and gives it view type 1, a null item and its own layout, and bindView
 * leaves it untouched. The other rows get alternating backgrounds, a title and a date.
 */
package hk.lanberel.ketradepro.marketlist;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import hk.lanberel.ketradepro.marketinfo.config.RiseFallColors;
import hk.lanberel.ketradepro.marketinfo.models.News;
import hk.lanberel.ketradepro.util.AppContext;
import hk.com.lanberel.boa.trade.R;

import java.util.List;

public class NewsAdapter extends BaseListAdapter<News> {

    private boolean showLoadMore;

    public NewsAdapter(List<News> pItems, boolean pHasLoadMore) {
        super(pItems);
        showLoadMore = pHasLoadMore;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        // With 10 news items and load-more on, the count is 11 and position 10 is the load-more
        // row.
        return super.getCount() + (showLoadMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (showLoadMore && position == getCount() - 1) {
            return 1;
        }
        else {
            return 0;
        }
    }

    public void updateItems(List<News> pItems, boolean pHasLoadMore) {
        // The flag is set before the items are replaced, so any count taken once the new list is
        // in place already includes or drops the load-more row.
        showLoadMore = pHasLoadMore;
        super.setItems2(pItems);
    }

    @Override
    public News getItem(int position) {
        if (getItemViewType(position) == 1) {
            // Callers must handle null here, since the load-more row has no news item behind it.
            return null;
        }
        return super.getItem(position);
    }

    @Override
    public View createView(int position, ViewGroup parent, ViewHolder holder) {
        if (getItemViewType(position) == 1) {
            return inflateRow(R.layout.list_item_load_more, parent);
        }
        return inflateRow(R.layout.list_item_news, parent);
    }

    @Override
    public void bindView(int position, ViewHolder holder, News item) {
        if (getItemViewType(position) == 1) {
            return;
        }
        // Odd positions get the highlight colour here, the opposite of StockListAdapter, which
        // highlights even ones.
        if (position % 2 == 1) {
            // highlighted background
            holder.getRootView().setBackgroundColor(RiseFallColors.getInstance().highlightBackgroundColor);
        }
        else {
            holder.getRootView().setBackgroundColor(RiseFallColors.getInstance().backgroundColor);
        }
        Resources resources = AppContext.getGlobalContext().getResources();
        holder.findTextView(R.id.textview).setTextColor(resources.getColor(R.color.MKT_news_list_title_text_color));
        holder.findTextView(R.id.textview).setText(item.getTitle());
        holder.findTextView(R.id.date_textview).setText(item.getDate());

    }

}
