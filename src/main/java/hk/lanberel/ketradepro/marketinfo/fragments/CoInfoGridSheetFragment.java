/*
 * Shows a two-column comparison sheet with a title, column headers and a period spinner, and
 * leaves the filling to subclasses. onViewCreated binds the views, wraps the shared items list in
 * the adapter and wires the spinner so each selection stores the chosen period and calls
 * refreshMarketInfo. Subclasses read the period through getPeriod and push headers and rows
 * through setColumnData, which needs onViewCreated to have bound the views first.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.config.ReportPeriod;
import hk.lanberel.ketradepro.marketlist.CoInfoGridSheetAdapter;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoGridSheetItem;
import hk.com.lanberel.boa.trade.R;

import java.util.ArrayList;
import java.util.List;

public class CoInfoGridSheetFragment extends TabbedFragment {

    private ReportPeriod period = ReportPeriod.FullYear;
    private ListView gridListView;
    private CoInfoGridSheetAdapter gridAdapter;
    private Spinner periodSpinner;
    private TextView titleView;
    private TextView col1View;
    private TextView col2View;

    /**
     * Backing list given to the adapter once; setColumnData refills this same list in place rather
     * than replacing it.
     */
    private ArrayList<CoInfoGridSheetItem> items = new ArrayList<>();

    /**
     * Indexed by spinner position, so its order must match the titles array built in
     * onViewCreated: position 0 is full year, 1 is half year.
     */
    private ReportPeriod[] periods = new ReportPeriod[] {
            ReportPeriod.FullYear,
            ReportPeriod.HalfYear
    };

    protected void setTitle(String title){
        titleView.setText(title);
    }

    protected ReportPeriod getPeriod(){
        return period;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_co_info_grid_sheet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        periodSpinner = (Spinner)view.findViewById(R.id.spinner);
        titleView = (TextView)view.findViewById(R.id.title_textview);
        col1View = (TextView)view.findViewById(R.id.col1_textview);
        col2View = (TextView)view.findViewById(R.id.col2_textview);
        gridListView = (ListView)view.findViewById(R.id.listview);
        gridAdapter = new CoInfoGridSheetAdapter(items);
        gridListView.setAdapter(gridAdapter);

        String[] titles = new String[]{
                getActivity().getString(R.string.coinfo_gridsheet_period_fullyear), getActivity().getString(R.string.coinfo_gridsheet_period_halfyear),
        };
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, titles);
        periodSpinner.setAdapter(spinnerArrayAdapter);
        periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Clears the background of the shown spinner item; a missing or non-text first
                // child is ignored so selection still proceeds.
                try {
                    ((TextView)adapterView.getChildAt(0)).setBackgroundColor(Color.TRANSPARENT);
                } catch (Exception e) {
                    // the first child may be missing or not a TextView
                }
                // Position i maps straight into periods, so a spinner title without a matching
                // period entry would overrun this array.
                period = periods[i];
                refreshMarketInfo();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Starts on position 0, full year; the listener, once it fires, stores the period and
        // triggers the refresh.
        periodSpinner.setSelection(0);
    }

    /**
     * Replaces both headers and every row; passing an empty list with empty headers blanks the
     * sheet.
     */
    protected void setColumnData( String col1, String col2, List<CoInfoGridSheetItem> itms ){
        col1View.setText(col1);
        col2View.setText(col2);
        items.clear();
        items.addAll(itms);
        gridAdapter.setItems2(items);
    }
}
