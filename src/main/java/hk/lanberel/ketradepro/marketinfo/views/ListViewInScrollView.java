/*
 * List view that grows to the full height of its rows instead of scrolling, for use inside a
 * scrolling parent. The height is set both at measure time and explicitly from the adapter
 * whenever one is attached.
 */
package hk.lanberel.ketradepro.marketinfo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewInScrollView extends ListView {
    public ListViewInScrollView(Context context) {
        super(context);
    }

    public ListViewInScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewInScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sums each row's measured height at the view's current width, adds the dividers between rows
     * and writes the total into the layout params; for example, three 40px rows with a 2px divider
     * give 120 + 2×2 = 124. A new row view is built for each position because no convertView is
     * passed.
     */
    public void adjustHeightToContent() {
        ListAdapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }
        int maxWidthMeasureSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
        int totalHeight = 0;
        int itemHeight;
        for (int i = 0, len = adapter.getCount(); i < len; i++) {
            View item = adapter.getView(i, null, this);
            item.measure(maxWidthMeasureSpec, MeasureSpec.UNSPECIFIED);
            itemHeight = item.getMeasuredHeight();
            totalHeight += itemHeight;
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        int dividerHeight = getDividerHeight();
        params.height = totalHeight + dividerHeight * (adapter.getCount() - 1);
        setLayoutParams(params);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps its mode in the top two bits, so the size must fit in the lower 30;
        // MAX_VALUE >> 2 is the largest such size, and with AT_MOST the list takes its whole
        // content height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The height is recomputed each time an adapter is set; later changes to the adapter's
        // data do not trigger it here.
        adjustHeightToContent();
    }

}
