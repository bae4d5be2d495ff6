/*
 * A tab that lists warrants or CBBCs related to one stock. The parent passes the stock code
 * through setStockCode, and a changed code starts an asynchronous CoInfoRelatesRequest. On
 * success, the left and right result arrays are packed into rows of up to three entries per side
 * and shown through the adapter. The stock returned with the result is then passed back to a
 * CoInfoFragment parent. relatedType must be set before the view is created, because the headings
 * are chosen from it then.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import hk.lanberel.ketradepro.StringUtils;
import hk.lanberel.ketradepro.marketlist.CoInfoRelatedAdapter;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoRelatedItem;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoRelates;
import hk.lanberel.ketradepro.marketinfo.models.Stock;
import hk.lanberel.ketradepro.marketinfo.network.CoInfoRelatesRequest;
import hk.com.lanberel.boa.trade.R;

import java.util.ArrayList;

public class CoInfoRelatedFragment extends TabbedFragment implements CoInfoFragment.StockCodeListener {

	/**
	 * Selects both the headings (3 for warrants, 4 for CBBCs) and the kind of data requested;
	 * other values leave the layout's default heading texts.
	 */
	private int relatedType;
	private String stockCode;
	private CoInfoRelatedAdapter adapter;

	private CoInfoRelates relates;
	/**
	 * The same list object is given to the adapter and refilled in place on each refresh.
	 */
	private ArrayList<CoInfoRelatedItem> items = new ArrayList<CoInfoRelatedItem>();

	private TextView titleView;
	private TextView leftView;
	private TextView rightView;
	private ListView listView;

	/**
	 * Use this factory method to create a new instance of
	 * this fragment.
	 *
	 * @return A new instance of fragment CoInfoRelatedFragment.
	 */
	public static CoInfoRelatedFragment newInstance() {
		CoInfoRelatedFragment fragment = new CoInfoRelatedFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	public CoInfoRelatedFragment() {
		// Required empty public constructor
	}

	@Override public void onVisible() {
		refreshMarketInfo();
	}

	public int getRelatedType() {
		return relatedType;
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_co_info_related, container, false);
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		titleView = (TextView) view.findViewById(R.id.title_textview);
		leftView = (TextView) view.findViewById(R.id.left_textview);
		rightView = (TextView) view.findViewById(R.id.right_textview);

		titleView.setTextColor(getResources().getColor(R.color.TopToolbarTitleColor));

		// Cases 3 and 4 label the left column call/bull and the right column put/bear.
		switch (relatedType) {
			case 3: // warrants
				titleView.setText(R.string.coinfo_related_warrants);
				leftView.setText(R.string.coinfo_related_call);
				rightView.setText(R.string.coinfo_related_put);
				break;
			case 4: // CBBCs
				titleView.setText(R.string.coinfo_related_cbbcs);
				leftView.setText(R.string.coinfo_related_bull);
				rightView.setText(R.string.coinfo_related_bear);
				break;
		}

		listView = (ListView) view.findViewById(R.id.listview);
		adapter = new CoInfoRelatedAdapter(items);
		listView.setAdapter(adapter);
	}

	/**
	 * An empty or null stock code clears the list without any request. Otherwise the list stays as
	 * it is until the request succeeds or fails.
	 */
	@Override public void refreshMarketInfo() {
		if (StringUtils.isNotEmpty(stockCode)) {
			// Request failures clear the list, so no earlier list stays on screen.
			getSpiceManager().execute(new CoInfoRelatesRequest(relatedType, stockCode), new RequestListener() {
				@Override public void onRequestFailure(SpiceException e) {
					relates = null;
					items.clear();
					reloadData();
				}

				@Override public void onRequestSuccess(Object o) {
					CoInfoRelates a = (CoInfoRelates) o;
					relates = a;
					items.clear();

					int i = 0;
					// Each pass builds one row from indexes i, i+1 and i+2 of both sides. It stops
					// once i passes the end of both arrays. Example: arr0 size 5 and arr1 size 2
					// gives rows at i=0 and i=3, and the loop stops at i=6. Indexes past the end
					// of the shorter array are still passed to getLeft and getRight.
					while (i < relates.arr0.size() || i < relates.arr1.size()) {
						CoInfoRelatedItem item =
						new CoInfoRelatedItem(relates.getLeft(i), relates.getLeft(i + 1), relates.getLeft(i + 2),
						                      relates.getRight(i), relates.getRight(i + 1), relates.getRight(i + 2));

						items.add(item);
						i += 3;
					}

					reloadData();
					// Runs after the list is reloaded, so the parent receives the stock returned
					// with this result.
					pushStockToParent(a.getStock());
				}
			});
		} else {
			relates = null;
			items.clear();
			reloadData();
		}
	}

	/**
	 * Needs the adapter, which onViewCreated creates.
	 */
	@Override public void reloadData() {
		adapter.setItems2(items);
	}

	public void setRelatedType(int relatedType) {
		this.relatedType = relatedType;
	}

	@Override public void setStockCode(String stockCode) {
		// Refreshes only when the code changes. Setting "0005" twice requests once. A null on
		// either side always counts as a change.
		if (this.stockCode == null || stockCode == null || !this.stockCode.equals(stockCode)) {
			this.stockCode = stockCode;
			refreshMarketInfo();
		}
	}

	/**
	 * Does nothing when the parent fragment is not a CoInfoFragment.
	 */
	public void pushStockToParent(Stock stock) {
		if (getParentFragment() instanceof CoInfoFragment) {
			((CoInfoFragment) getParentFragment()).setStock(stock);
		}
	}

}
