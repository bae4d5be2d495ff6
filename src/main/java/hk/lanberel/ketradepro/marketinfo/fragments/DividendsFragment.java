/*
 * Lists the dividend records of one stock in a ListView. Setting a new stock code, or the tab
 * becoming visible, sends a dividends request through the spice manager. The reply is kept in the
 * dividends field, and reloadData puts a new DividendAdapter on the list each time. After a
 * successful load, the stock in the reply is passed up to a CoInfoFragment parent.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import hk.lanberel.ketradepro.StringUtils;
import hk.lanberel.ketradepro.marketlist.DividendAdapter;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoDividends;
import hk.lanberel.ketradepro.marketinfo.models.Stock;
import hk.lanberel.ketradepro.marketinfo.network.CoInfoDividendsRequest;
import hk.com.lanberel.boa.trade.R;

import java.util.ArrayList;

public class DividendsFragment extends TabbedFragment implements CoInfoFragment.StockCodeListener {
    private ListView listView;
    private DividendAdapter adapter;
    private String stockCode;
    /**
     * The last reply received. Null means the list shows no rows.
     */
    private CoInfoDividends dividends;

    public static DividendsFragment newInstance() {
        Bundle args = new Bundle();
        DividendsFragment fragment = new DividendsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onVisible() {
        refreshMarketInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_co_info_dividend, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // An empty adapter is set right away, so the list is valid before any data arrives.
        // reloadData uses listView, so onViewCreated must have run first.
        listView = (ListView) view.findViewById(R.id.listview);
        adapter = new DividendAdapter(new ArrayList<>(), false, true, false);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                adapter.getItemViewType(i);
            }
        });
    }

    /**
     * Failures clear the list, and an empty stock code clears it instead of sending a request.
     */
    @Override
    public void refreshMarketInfo() {
        if (StringUtils.isNotEmpty(this.stockCode)) {
            CoInfoDividendsRequest getCoInfoDividendsRequest =
                    new CoInfoDividendsRequest(this.stockCode);
            getSpiceManager().execute(getCoInfoDividendsRequest, new RequestListener() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    dividends = null;
                    reloadData();
                }

                @Override
                public void onRequestSuccess(Object o) {
                    // reloadData runs before the parent is told about the stock, so the list is
                    // updated first.
                    CoInfoDividends dividends = (CoInfoDividends) o;
                    DividendsFragment.this.dividends = dividends;
                    reloadData();
                    notifyStockChanged(dividends.getStock());
                }
            });

        } else {
            this.dividends = null;
            reloadData();
        }
    }

    @Override
    public void reloadData() {
        // A null reply, a null list and an empty list are all treated the same way.
        if (dividends == null ||
                dividends.getList() == null ||
                dividends.getList().size() == 0) {
            // A new adapter replaces the old one rather than having its contents changed.
            adapter = new DividendAdapter(new ArrayList<>(), false, true, false);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            return;
        }

        // The adapter is handed the model's list itself, with the same flags as the empty case.
        adapter = new DividendAdapter(dividends.getList(), false, true, false);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setStockCode(String stockCode) {
        // A request is sent only on a real change. If either side is null, it always goes ahead,
        // so a repeated null clears the list again.
        if (this.stockCode == null ||
                stockCode == null ||
                !this.stockCode.equals(stockCode)) {
            this.stockCode = stockCode;
            refreshMarketInfo();
        }
    }

    /**
     * If the parent is not a CoInfoFragment, the stock is ignored.
     */
    public void notifyStockChanged(Stock stock) {
        if (getParentFragment() instanceof CoInfoFragment) {
            CoInfoFragment parent = (CoInfoFragment) getParentFragment();
            parent.setStock(stock);
        }
    }
}
