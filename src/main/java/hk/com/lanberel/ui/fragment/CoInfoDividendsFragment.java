/*
 * Shows a stock's dividend list in a ListView and loads the data through the SpiceManager whenever
 * the stock code changes. setStockCode stores the new code and calls requestDividends. That method
 * either runs a CoInfoDividendsRequest or, for an empty code, clears the list. On success the
 * result is stored, refreshList rebuilds the adapter, and the returned stock is passed up to a
 * parent CoInfoFragment. refreshList uses listView, so onViewCreated must run before any request
 * completes or any clear happens. Failures are ignored and leave the list as it was.
 */
package hk.com.lanberel.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import hk.lanberel.ketradepro.StringUtils;
import hk.lanberel.ketradepro.marketinfo.fragments.CoInfoFragment;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoDividends;
import hk.lanberel.ketradepro.marketinfo.models.Stock;
import hk.lanberel.ketradepro.marketinfo.network.CoInfoDividendsRequest;
import hk.lanberel.ketradepro.marketlist.DividendAdapter;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.product.news.TabBarFragment;

import java.util.ArrayList;

public class CoInfoDividendsFragment extends TabBarFragment implements CoInfoFragment.StockCodeListener {

	private ListView listView;
	private DividendAdapter adapter;
	private String stockCode;
	private CoInfoDividends dividends;

	public CoInfoDividendsFragment() {
		super();
		setFragmentLiveCycle(true);
	}

	@Override
	public void notifyAllChildWillAppear() {
		// Requests with the current code first. If the arguments carry a different "stockcode",
		// setStockCode then requests again for it. A non-null arguments bundle is expected.
		requestDividends();
		if (getArguments().getString("stockcode") != null) {
			setStockCode(getArguments().getString("stockcode"));
		}
	}

	public void requestDividends() {

		if (StringUtils.isNotEmpty(this.stockCode)) {
			// The listener runs once the request finishes; its result is cast to CoInfoDividends.
			getSpiceManager().execute(new CoInfoDividendsRequest(this.stockCode), new RequestListener() {
				
				@Override
				public void onRequestSuccess(Object rs) {
					
					CoInfoDividends co = (CoInfoDividends) rs;
					CoInfoDividendsFragment.this.dividends = co;
					CoInfoDividendsFragment.this.refreshList();
					notifyParentStock(co.getStock());
				}
				
				@Override
				public void onRequestFailure(SpiceException e) {

				}
			});
		} else {
			dividends = null;
			refreshList();
		}
	}

	public void refreshList() {
		// A null result, a null list or an empty list all show a fresh empty adapter, so old rows
		// never remain on screen.
		if (dividends == null || dividends.getList() == null || dividends.getList().size() == 0) {
			adapter = new DividendAdapter(new ArrayList<>(), false, true, false);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			adapter = new DividendAdapter(dividends.getList(), false, true, false);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_co_info_dividend, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (ListView) view.findViewById(R.id.listview);
		// Starts with an empty adapter so the list is valid before the first request returns.
		adapter = new DividendAdapter(new ArrayList<>(), false, true, false);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				CoInfoDividendsFragment.this.adapter.getItemViewType(position);
			}
		});

	}

	@Override
	public void setStockCode(String _stockCode) {
		
		// Reloads when either code is null or the two differ. For example, "5" then "5" does
		// nothing, and "5" then "11" requests again. Passing null always reaches requestDividends,
		// which then clears the list.
		if (stockCode == null || _stockCode == null || (stockCode != null && !stockCode.equals(_stockCode))) {
			this.stockCode = _stockCode;
			requestDividends();
		}
	}

	public void notifyParentStock(Stock stock) {
		// The returned stock goes only to a CoInfoFragment parent; any other parent, or none, is
		// skipped.
		if (getParentFragment() != null && getParentFragment() instanceof CoInfoFragment) {
			CoInfoFragment fragment = (CoInfoFragment) this.getParentFragment();
			fragment.setStock(stock);
		}
	}


}
