/*
 * A tab that shows a company's long description for the current stock code. A code change or
 * becoming visible shows a loading dialog and, after a 500 ms delay, sends an HTTP company-info
 * request through HttpConnectionManager. The result comes back as a "QUOTE_ENQ_CO_INFO" broadcast,
 * caught by SummaryReceiver. The receiver reads the stored result, sets the text and hides the
 * loading dialog. The receiver is registered in onViewCreated and unregistered in onDestroyView,
 * so these two calls must stay paired.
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
import android.widget.TextView;

import com.joanzapata.pdfview.HttpConnectionManager;

import hk.lanberel.ketradepro.StringUtils;
import hk.lanberel.ketradepro.marketinfo.config.MarketInfoConfig;
import hk.lanberel.ketradepro.util.AppContext;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoPhillip;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoProfile;
import hk.com.lanberel.boa.trade.R;

public class CoInfoSummaryFragment extends TabbedFragment implements CoInfoFragment.StockCodeListener {

	public CoInfoSummaryFragment() {
		// Required empty public constructor
	}

	private CoInfoProfile profile;
	private String stockCode;
	private TextView summaryView;
	private SummaryReceiver receiver;

	/**
	 * Use this factory method to create a new instance of
	 * this fragment.
	 *
	 * @return A new instance of fragment CoInfoSummaryFragment.
	 */
	public static CoInfoSummaryFragment newInstance() {
		CoInfoSummaryFragment fragment = new CoInfoSummaryFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_co_info_summary, container, false);
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Add filters.
		IntentFilter mainFliter = new IntentFilter();
		// The action string also serves as the key under which SummaryReceiver looks up the result
		// in resultObj.
		mainFliter.addAction("QUOTE_ENQ_CO_INFO");
		// Registered while the view exists (unregistered in onDestroyView).
		getActivity().registerReceiver(receiver = new SummaryReceiver(), mainFliter, AppContext.BROADCAST_PERMISSION, null);

		summaryView = (TextView) view.findViewById(R.id.textview);
	}

	@Override public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(receiver);
	}

	@Override public void onVisible() {
		refreshMarketInfo();
	}

	/**
	 * With an empty or null code, no request is made and no loading dialog is shown; the profile
	 * is set to null before reloadData runs.
	 */
	@Override public void refreshMarketInfo() {
		new StringBuilder().append("reloadData textView :").append("refreshMarketInfo").append(profile).toString();
		if (StringUtils.isNotEmpty(stockCode)) {
			// Shown here and hidden only in SummaryReceiver, so it stays up until a result
			// broadcast arrives.
			MarketInfoConfig.getInstance().showLoadingDialog(getActivity());
			AppContext.postOnMainThreadDelayed(new Runnable() {
				@Override public void run() {
					// The parameters are appended with "&", so they follow whatever query the base
					// URL carries. For code "0005" the URL ends with
					// "&coinfo_type=8&counter_id=0005". stockCode is read when the delayed task
					// runs, not when it was posted.
					String urlString = MarketInfoConfig.getCoInfoUrl();
					urlString += "&device_id=" + MarketInfoConfig.getInstance().getDevice_id();
					MarketInfoConfig.getInstance();
					urlString += "&coinfo_type=8";
					urlString += "&counter_id=" + stockCode;
					try {
						HttpConnectionManager.getInstance().sendHttpRequest(getActivity(), urlString,
						                                                    HttpConnectionManager.getInstance().QUOTE_ENQ_CO_INFO);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 500);
		} else {
			profile = null;
			reloadData();
		}
	}

	/**
	 * Same change test as in the related tab: an equal code is ignored, and null on either side
	 * triggers a refresh.
	 */
	@Override public void setStockCode(String stockCode) {
		if (this.stockCode == null || stockCode == null || !this.stockCode.equals(stockCode)) {
			this.stockCode = stockCode;
			refreshMarketInfo();
		}

	}

	/**
	 * Runs on each "QUOTE_ENQ_CO_INFO" broadcast; any error while reading or showing the result is
	 * printed and the loading dialog is left as it is.
	 */
	private class SummaryReceiver extends BroadcastReceiver {
		@Override public void onReceive(Context context, Intent intent) {
			if (intent == null)
				return;

			try {
				// The result is read from HttpConnectionManager.resultObj rather than from the
				// intent, so it reflects whichever company-info request finished last. A null result
				// clears the text.
				CoInfoPhillip profile = (CoInfoPhillip) HttpConnectionManager.getInstance().resultObj.get(intent.getAction());
				String longdesc = "";
				if (profile != null) {
					longdesc = profile.getLong_desc();
				}

				// A missing profile leaves longdesc as "", which clears the text.
				summaryView.setText(longdesc);

				MarketInfoConfig.getInstance().hideLoadingDialog(getActivity());
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
}
