/*
 * Specialises OrderHistoryAdapter by supplying its cancel, close, open and edit icons from the app
 * resources, and by striping rows. Each row view comes from the parent's getView, and only its
 * background is changed here.
 */
package hk.com.lanberel.ui.list;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;

public class OrderHistoryAdapter2 extends OrderHistoryAdapter {

    @Override
    protected Drawable getDeleteDrawable() {
        return ExtendedApplication.getAppContext().getResources().getDrawable(
                R.drawable.orderhistory_cancel);
    }

    @Override
    protected Drawable getMinusDrawable() {
        return ExtendedApplication.getAppContext().getResources().getDrawable(
                R.drawable.orderhistory_close);
    }

    @Override
    protected Drawable getPlusDrawable() {
        return ExtendedApplication.getAppContext().getResources().getDrawable(R.drawable.orderhistory_open);
    }

    @Override
    protected Drawable getCellUpdateDrawable() {
        return ExtendedApplication.getAppContext().getResources().getDrawable(R.drawable.orderhistory_edit);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View _retView = super.getView(position, convertView, parent);
        // Even positions get table colour 1 and odd positions colour 2; for example, position 0
        // gets colour 1 and position 3 gets colour 2. The colour is set on every bind, so recycled
        // rows are recoloured too.
        if (position % 2 == 0) {
            _retView.setBackgroundColor(ExtendedApplication.getInstance()
                    .getApplicationContext().getResources()
                    .getColor(R.color.theme1_general_table_colour_1));
        } else {
            _retView.setBackgroundColor(ExtendedApplication.getInstance()
                    .getApplicationContext().getResources()
                    .getColor(R.color.theme1_general_table_colour_2));
        }
        return _retView;
    }

}
