/*
 * Shows a spinner of industries above a child stock table and pushes the chosen industry's code
 * into that table. refreshMarketInfo fetches the industry list asynchronously and repopulates the
 * adapter. reloadData selects the first entry while no code is chosen, and onVisible triggers a
 * refresh. The child table is looked up by id in the child fragment manager when first needed and
 * then cached.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import hk.lanberel.ketradepro.marketinfo.models.Industries;
import hk.lanberel.ketradepro.marketinfo.models.Industry;
import hk.lanberel.ketradepro.marketinfo.network.IndustriesRequest;
import hk.com.lanberel.boa.trade.R;

public class IndustryFragment extends TabbedFragment {

    /**
     * Cached child table, null until a spinner selection first finds it.
     */
    private MarketTableStockFragment stockFragment;

    private Spinner spinner;

    private ArrayAdapter<Industry> industryAdapter;

    /**
     * Starts as a default Industry; reloadData replaces it with the first loaded entry while its
     * code is empty.
     */
    private Industry selectedIndustry = new Industry();

    public IndustryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_industry, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        spinner = (Spinner) view.findViewById(R.id.spinner);
        industryAdapter = new ArrayAdapter<Industry>(getActivity(), R.layout.spinner_item);
        spinner.setAdapter(industryAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Clears the background of the spinner's first child view; a failed cast or a
                    // missing child is caught and ignored.
                    TextView tv = (TextView) parent.getChildAt(0);
                    tv.setBackgroundColor(Color.TRANSPARENT);
                } catch (Exception e) {

                }
                // Each selection finds the child table on first use and passes it the new industry
                // code.
                selectedIndustry = industryAdapter.getItem(position);
                if (stockFragment == null) {
                    stockFragment = (MarketTableStockFragment) getChildFragmentManager().findFragmentById(R.id.fragment_industry_market_stock);
                }
                if (stockFragment != null) {
                    stockFragment.setIndustryCode(selectedIndustry.getCode());
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if (stockFragment != null) {
            stockFragment = (MarketTableStockFragment) getChildFragmentManager().findFragmentById(R.id.fragment_industry_market_stock);
            stockFragment.setIndustryCode(selectedIndustry.getCode());
        }
    }

    @Override
    public void refreshMarketInfo() {
        // The request runs through the spice manager; on success the adapter contents are replaced
        // only when the response holds a non-null list, and failures are ignored.
        getSpiceManager().execute(new IndustriesRequest(), new RequestListener() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            @Override
            public void onRequestSuccess(Object o) {
                Industries industries = (Industries) o;
                if (industries.getIndustries() != null) {
                    industryAdapter.clear();
                    industryAdapter.addAll(industries.getIndustries());
                    industryAdapter.notifyDataSetChanged();
                }
            }
        });

        // The child table is refreshed immediately, alongside the industry request rather than
        // after it completes.
        if (stockFragment != null) {
            stockFragment.refreshMarketInfo();
        }
    }

    @Override
    public void reloadData() {
        // Acts only when the current code is empty and the adapter has items, then moves the
        // spinner to the first entry as well.
        if (selectedIndustry.getCode().length() == 0 && industryAdapter.getCount() > 0) {
            selectedIndustry = industryAdapter.getItem(0);
            spinner.setSelection(0);
        }
    }

    @Override
    public void onVisible() {
        // Every time the tab becomes visible, both the industry list and the child table are
        // requested again.
        refreshMarketInfo();
    }
}
