/*
 * Shows title/value pairs in two columns, optionally followed by a load-more row, split into
 * sections by a JSON array of starting positions. The constructor turns that array into ranges, a
 * list of boundaries that begins with "0"; bindView uses it to drop the title border on rows that
 * start a section and to alternate background colours from section to section. Rows whose value is
 * null or the text "null" are shown as bold headings with an empty value column. The mode number,
 * fixed at construction, changes only the border rules.
 */
package hk.lanberel.ketradepro.marketlist;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import hk.lanberel.ketradepro.marketinfo.config.RiseFallColors;
import hk.lanberel.ketradepro.marketinfo.models.TitleValuePhillip;
import hk.lanberel.ketradepro.util.AppContext;
import hk.com.lanberel.boa.trade.R;
import base.app.debug.util.DebugLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TitleValueAdapter extends BaseListAdapter<TitleValuePhillip> {

    private boolean loadMore;
    /**
     * Boundaries as text, "0" first and then each JSON element; stays null when pRanges is null or
     * cannot be parsed.
     */
    private String[] ranges;

    private int mode = 0;

    public TitleValueAdapter(List<TitleValuePhillip> pItems, boolean loadMore, String pRanges, int mode) {

        super(pItems);

        this.loadMore = loadMore;
        this.mode = mode;

        if (pRanges != null) {

            try {

                // Example: pRanges "[3,7]" gives ranges {"0","3","7"}. Elements must be whole
                // numbers, since bindView reads them with Integer.parseInt.
                JSONArray obj = new JSONArray(pRanges);

                ranges = new String[obj.length() + 1];

                ranges[0] = "0";

                for (int i = 0; i < obj.length(); i++) {

                    Object item = obj.get(i);

                    ranges[i + 1] = item.toString();
                }

            } catch (JSONException e) {

				// On a parse failure ranges stays null, so bindView uses the unsectioned rules.
				DebugLog.message("JSONException = ").append(e.toString()).toString();
            }
        }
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

        return inflateRow(R.layout.list_item_coinfo_two_column, parent);
    }

    @Override
    public TitleValuePhillip getItem(int position) {

        if (getItemViewType(position) == 1) {
            return null;
        }

        return super.getItem(position);
    }

    @Override
    public void bindView(int position, ViewHolder holder, TitleValuePhillip item) {

        // The load-more row has a null item and nothing to bind.
        if (getItemViewType(position) == 1) {
            return;
        }

        Resources res = AppContext.getGlobalContext().getResources();

        // reset the borderline drawable ( as it may be changed by convertView )
        holder.findTextView(R.id.title_textview).setBackground(res.getDrawable(R.drawable.borderline_phillip_right));

        if (ranges != null) {

            // With ranges set and a mode other than 6, any row whose position equals a boundary
            // loses its title border; with {"0","3","7"} that is positions 0, 3 and 7.
            if (mode != 6) {

                for (int i = 0; i < ranges.length; i++) {

                    if (position == Integer.parseInt(ranges[i])) {

                        holder.findTextView(R.id.title_textview).setBackground(null);
                    }
                }
            }

        } else {
            // Without ranges, modes 2 and 3 drop the border only on the first row.
            if (mode == 2 || mode == 3) {

                if (position == 0) {

                    holder.findTextView(R.id.title_textview).setBackground(null);

                }
            }
        }

        if (ranges != null) {

            // Each pair of neighbouring boundaries is one section; even pair indexes get the plain
            // colour and odd ones the highlight colour. With {"0","3","7"}, rows 0 to 2 are plain
            // and rows 3 to 6 highlighted.
            for (int i = 0; i < ranges.length - 1; i++) {

                if (i % 2 == 0) {

                    if (position >= Integer.parseInt(ranges[i]) && position < Integer.parseInt(ranges[i + 1])) {

                        holder.getRootView().setBackgroundColor(RiseFallColors.getInstance().backgroundColor);
                    }
                } else {

                    if (position >= Integer.parseInt(ranges[i]) && position < Integer.parseInt(ranges[i + 1])) {

                        holder.getRootView().setBackgroundColor(RiseFallColors.getInstance().highlightBackgroundColor);
                    }
                }
            }

        } else {

            // Without ranges every row gets the plain colour.
            holder.getRootView().setBackgroundColor(RiseFallColors.getInstance().backgroundColor);
        }

        // Both branches set the typeface and both text fields, so a recycled row never keeps bold
        // styling or an old value.
        if (item.getValue() == null || item.getValue().equals("null")) {

            holder.findTextView(R.id.title_textview).setTypeface(null, Typeface.BOLD);

            holder.findTextView(R.id.title_textview).setText(item.getTitle());

            holder.findTextView(R.id.value_textview).setText("");

        } else {

            holder.findTextView(R.id.title_textview).setTypeface(null, Typeface.NORMAL);

            holder.findTextView(R.id.title_textview).setText(item.getTitle());

            holder.findTextView(R.id.value_textview).setText(item.getValue());
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

}
