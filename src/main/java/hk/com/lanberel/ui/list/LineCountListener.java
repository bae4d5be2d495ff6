/*
 * Switches a key-value row to a vertical layout once its value text wraps onto two or more lines.
 */
package hk.com.lanberel.ui.list;

import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

class LineCountListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final KeyValueAdapter.ViewHolder holder;

    LineCountListener(KeyValueAdapter.ViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onGlobalLayout() {
        // Zero lines means the text is not laid out yet, so the listener waits for a later pass
        // and removes itself after the first real count.
        if (holder.valueText.getLineCount() >= 1) {
            if (holder.valueText.getLineCount() >= 2) {
                holder.topLayout.setOrientation(LinearLayout.VERTICAL);
            }
            holder.valueText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
