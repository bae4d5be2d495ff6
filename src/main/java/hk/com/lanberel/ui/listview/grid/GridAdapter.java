/*
 * Declares a data source addressed by row and column: grid size, row heights, view types per cell
 * and per row, cell views built from a recyclable convertView, and change observers.
 */
package hk.com.lanberel.ui.listview.grid;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface GridAdapter {
    int getCellViewType(int row, int column);

    View getView(int row, int column, View convertView, ViewGroup parent);

    int getRowHeight(int row);

    int getColumnCount();

    int getRowCount();

    int getViewTypeCount();

    int getRowViewType(int row);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
