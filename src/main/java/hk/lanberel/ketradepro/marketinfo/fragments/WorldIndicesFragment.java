/*
 * Shows a list of world indices with a delayed-data tip. Each time the fragment becomes visible,
 * onVisible sends a request through the HttpConnectionManager singleton. IndicesReceiver is
 * registered in onCreate for the QUOTE_ENQ_WORLD_INDICES_CALL action and unregistered in
 * onDestroy. On that broadcast it reads the stored result from the manager's resultObj map, builds
 * a new IndexAdapter and attaches it to listView one second later on the main thread. The posted
 * runnable relies on onViewCreated having assigned listView.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.joanzapata.pdfview.HttpConnectionManager;

import hk.lanberel.ketradepro.marketinfo.config.MarketInfoConfig;
import hk.lanberel.ketradepro.marketinfo.config.RiseFallColors;
import hk.lanberel.ketradepro.marketlist.IndexAdapter;
import hk.lanberel.ketradepro.util.AppContext;
import hk.lanberel.ketradepro.marketinfo.models.IndexPhillip;
import hk.com.lanberel.boa.trade.R;

import java.util.ArrayList;

public class WorldIndicesFragment extends TabbedFragment {

	private ListView listView;
	private IndexAdapter adapter;
	private IndicesReceiver receiver;

	/**
	 * Replaced as a whole by each broadcast, not appended to; the adapter is built around the new
	 * list.
	 */
	private ArrayList<IndexPhillip> indices = new ArrayList<IndexPhillip>();
	
	public WorldIndicesFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();

		// Passing AppContext.BROADCAST_PERMISSION means only senders holding that permission can
		// deliver this action to the receiver.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("QUOTE_ENQ_WORLD_INDICES_CALL");
		// Registered for the life of this fragment (unregistered in onDestroy).
		getActivity().registerReceiver(receiver = new IndicesReceiver(), intentFilter, AppContext.BROADCAST_PERMISSION, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Must stay paired with the registration in onCreate; Context.unregisterReceiver throws
		// IllegalArgumentException for a receiver that is not registered.
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_index_phillip, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		
		View layout = getView();
    	if (layout != null) {
    		
    		TextView leftTextView1 = (TextView) layout.findViewById(R.id.left_textview1);	      		
    	      		
    		TextView midTextView1 = (TextView) layout.findViewById(R.id.mid_textview1);
    		TextView midTextView2 = (TextView) layout.findViewById(R.id.mid_textview2);
    		
    		TextView rightTextView1 = (TextView) layout.findViewById(R.id.right_textview1);
    		TextView rightTextView2 = (TextView) layout.findViewById(R.id.right_textview2);
    		
    		int quoteTitleColor = RiseFallColors.getInstance().quoteTitleColor;
        	int marketTitleColor = RiseFallColors.getInstance().marketTitleColor;
    		
    		leftTextView1.setTextColor(marketTitleColor);    		
    		midTextView1.setTextColor(marketTitleColor);
    		midTextView2.setTextColor(marketTitleColor);    		
    		rightTextView1.setTextColor(marketTitleColor);
    		rightTextView2.setTextColor(marketTitleColor);
    		
        	View rightLayout = layout.findViewById(R.id.right_view);
    		rightLayout.setBackground(null);
    		
    		leftTextView1.setText(R.string.market_index_header_code);    		
    		midTextView1.setText(R.string.market_index_header_last);
    		midTextView2.setText(R.string.market_stock_quote_header_today_change);
    		rightTextView1.setText(R.string.market_stock_quote_header_chg);
    		rightTextView2.setText(R.string.market_stock_quote_header_chgper);
    	
    	}
    	
		// The bottom tip is always the delayed text; this screen has no realtime variant.
		layout = getView();
		if (layout != null){
			TextView textViewBottom = (TextView) layout.findViewById(R.id.textviewBottom);
			textViewBottom.setText(R.string.index_delayed_tip);
		}

		listView = (ListView)view.findViewById(R.id.listView);
	}

	/**
	 * Sends a new request on every visit. The device id is appended with "&", so the base URL is
	 * expected to already carry a query part. Send errors are only printed, leaving the current
	 * list as it was.
	 */
	@Override
	public void onVisible() {

		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append(MarketInfoConfig.getWorldIndicesUrl());
		sBuilder.append("&device_id=");
		sBuilder.append(MarketInfoConfig.getInstance().getDevice_id());
		try {
			HttpConnectionManager.getInstance().sendHttpRequest(getActivity(),
					sBuilder.toString(),HttpConnectionManager.getInstance().QUOTE_ENQ_WORLD_INDICES);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private class IndicesReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) return;
			try {
				// The result comes from the connection manager singleton, not from the intent: the
				// last one stored under this action.
				Object result = HttpConnectionManager.getInstance().resultObj.get(intent.getAction());
				// If the stored result is not an ArrayList, the cast throws and the catch below
				// only prints it, leaving the current list unchanged.
				indices       = (ArrayList<IndexPhillip>) result;
				adapter = new IndexAdapter(indices, false);
				// Each broadcast schedules its own one-second delayed attach on the main thread,
				// so two quick broadcasts attach two adapters in turn.
				AppContext.postOnMainThreadDelayed(new Runnable() {
					@Override
					public void run() {
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				}, 1000L);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
}
