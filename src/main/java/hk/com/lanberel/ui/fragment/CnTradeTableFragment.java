/*
 * Shows a titled list of trade rows inside a fragment. onCreateView inflates the layout, then
 * onActivityCreated reads the "title" and "color" arguments into the header, binds an adapter to
 * the list, and loads rows. loadSampleData runs again each time notifyAllChildWillAppear is
 * called, and it needs the adapter field to be set first.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.list.CNTradeTableAdapter;
import hk.com.lanberel.xml.model.CNTradeTableModel;

import java.util.ArrayList;

public class CnTradeTableFragment extends ExtendedFragment {

    protected TextView headerView;
    protected ListView tradeTableView;

    /**
     * Replaced with a new list on each load rather than appended to.
     */
    protected ArrayList<CNTradeTableModel> tradeRecords = null;
    protected CNTradeTableAdapter adapter = null;

    @Override
    public void onFragmentViewCreated(Fragment view) {

    }

    @Override
    public void initialize(Bundle bundle) {

    }

    @Override
    public void notifyAllChildWillHidden() {

    }

    @Override
    public void notifyAllChildWillAppear() {

        loadSampleData();
    }

    // Fills the table with fixed placeholder rows.
    public void loadSampleData(){
        // If the adapter is still null, the call to setDataObject throws. That exception is caught
        // below and only printed, so the table stays unchanged.
        try {
            this.tradeRecords = new ArrayList<>();
            this.tradeRecords.add(new CNTradeTableModel("買五", "102100", "257.5K", "(151)", "B"));
            this.tradeRecords.add(new CNTradeTableModel("買五", "102100", "257.5K", "(151)", "B"));
            this.tradeRecords.add(new CNTradeTableModel("買五", "102100", "257.5K", "(151)", "B"));
            this.tradeRecords.add(new CNTradeTableModel("買五", "102100", "257.5K", "(151)", "B"));
            this.tradeRecords.add(new CNTradeTableModel("買五", "102100", "257.5K", "(151)", "B"));
            this.tradeRecords.add(new CNTradeTableModel("買五", "102100", "257.5K", "(151)", "B"));
            this.adapter.setDataObject(this.tradeRecords);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Called through this in onActivityCreated, so a subclass can override it to bind a different
     * adapter.
     */
    public CNTradeTableAdapter createAdapter(){
        CNTradeTableAdapter adapter = new CNTradeTableAdapter();
        return adapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.headerView = (TextView) getView().findViewById(R.id.headerTitle);

        // getArguments must be non-null here. A missing "color" gives 0, which is a fully
        // transparent background.
        String title = this.getArguments().getString("title");
        int color = this.getArguments().getInt("color");

        this.headerView.setText(title);
        this.headerView.setBackgroundColor(color);

        this.tradeTableView = (ListView) getView().findViewById(R.id.tradeTable);
        // Keeps an existing adapter, and the rows it holds, when the view is created again.
        if(this.adapter==null){
            this.adapter = this.createAdapter();
        }
        this.tradeTableView.setAdapter(this.adapter);

        this.loadSampleData();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false because the fragment's container attaches the returned view itself.
        View view = inflater.inflate(R.layout.view_cn_trade_table, container, false);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
