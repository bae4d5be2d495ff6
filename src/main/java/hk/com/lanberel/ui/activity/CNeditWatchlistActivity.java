/*
 * Copies the stored watchlist into editable rows and gives buttons to toggle select-all, delete
 * rows and save. Rows change only in the adapter until Done is tapped. An identity map ties each
 * row object back to its stored entry, and saveWatchlist uses it to find which entries were
 * dropped and the order of the rest.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.list.WatchlistEditAdapter;
import hk.com.lanberel.util.WatchlistManager;
import hk.com.lanberel.xml.model.CNEditWatchlistEntryModel;
import hk.com.lanberel.xml.model.WatchlistEntryModel;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * Edits the CN watchlist opened from CnWatchlistFragment: rows can be pinned to the top, ticked
 * (or all selected) and deleted. Done stores the remaining products in the shown order through
 * WatchlistManager and closes the screen; back leaves the stored list as it was.
 */
public class CNeditWatchlistActivity extends ExtendedActivity implements MarketInfoFragment.OnFragmentViewCreatedListener {

    private WatchlistEditAdapter adapter;

    // Rows only carry name and code, so each row is mapped back to its stored entry.
    private IdentityHashMap<CNEditWatchlistEntryModel, WatchlistEntryModel> entries = new IdentityHashMap<CNEditWatchlistEntryModel, WatchlistEntryModel>();

    /**
     * True after an odd number of select-all taps. While it is true, delete takes every row
     * whatever the per-row ticks are, and then resets it.
     */
    private boolean allSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ArrayList<CNEditWatchlistEntryModel> rows = new ArrayList<CNEditWatchlistEntryModel>();
        List<WatchlistEntryModel> items = WatchlistManager.getInstance().getWatchList().item;
        // A null item list gives an empty editor, and Done then syncs an empty list.
        if (items != null) {
            for (WatchlistEntryModel item : items) {
                CNEditWatchlistEntryModel row = new CNEditWatchlistEntryModel(item.product_name, item.product_code);
                entries.put(row, item);
                rows.add(row);
            }
        }

        adapter = new WatchlistEditAdapter();
        adapter.setDataObject(rows);
        ((ListView) findViewById(R.id.editWatchlistListView)).setAdapter(adapter);

        ((Button) findViewById(R.id.selectAllButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips select-all, drops the per-row ticks and passes the new flag to
                // setEditMode.
                allSelected = !allSelected;
                adapter.clearSelection();
                adapter.setEditMode(allSelected);
            }
        });

        ((Button) findViewById(R.id.deleteButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<CNEditWatchlistEntryModel> rows = adapter.getDataObject();
                ArrayList<CNEditWatchlistEntryModel> selected = new ArrayList<CNEditWatchlistEntryModel>();
                SparseBooleanArray selectedIds = adapter.getSelectedIds();
                // Rows are gathered first and removed afterwards, because removing inside this
                // loop would shift the positions that selectedIds is keyed by. Example: ticks at
                // positions 1 and 3 of five rows collect those two rows, then both are removed.
                for (int i = 0; i < rows.size(); i++) {
                    if (allSelected || selectedIds.get(i, false))
                        selected.add(rows.get(i));
                }
                for (CNEditWatchlistEntryModel row : selected)
                    adapter.removeItem(row);
                // Selection state is reset after deleting, so old positions cannot point at rows
                // that moved up.
                allSelected = false;
                adapter.setEditMode(false);
                adapter.clearSelection();
            }
        });

        ((Button) findViewById(R.id.doneButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveWatchlist();
                finish();
            }
        });
    }

    /**
     * Deleted products are removed first, so the stored list and the kept rows have the same size
     * and syncWatchlist takes the new order as it is.
     */
    private void saveWatchlist() {
        ArrayList<WatchlistEntryModel> kept = new ArrayList<WatchlistEntryModel>();
        for (CNEditWatchlistEntryModel row : adapter.getDataObject())
            kept.add(entries.get(row));

        // Example: five stored entries with two rows deleted. kept holds three entries,
        // removeProduct runs twice, and syncWatchlist then gets the three in the order shown.
        for (WatchlistEntryModel entry : entries.values()) {
            if (!kept.contains(entry))
                WatchlistManager.getInstance().removeProduct(entry.exchange_code, entry.product_code);
        }
        WatchlistManager.getInstance().syncWatchlist(kept);
    }

    @Override
    public void onFragmentViewCreated(Fragment fragment) {

    }

    @Override
    public void initContent(Bundle savedInstanceState) {

    }

    @Override
    public boolean handleAction(int sourceId, int actionType, Object object) {
        return false;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_cn_edit_watchlist;
    }
}
