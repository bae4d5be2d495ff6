/*
 * Shows a list of cash in/out records for a number of days in the shared trade-info layout.
 * onActivityCreated reads the day count from the fragment arguments. When the fragment is told it
 * will appear, it registers itself with SessionManager and asks TradeRequestSender for records
 * over that many days. A cash_io_enq_response that reaches onResponse2 is stored, and updateUI
 * turns it into CNTradeQueryCashModel rows for the adapter. Being hidden removes the registration.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import hk.com.lanberel.api.XmlRequestPacket;
import hk.com.lanberel.api.ConnectionListener;
import hk.com.lanberel.api.ProtocolMessage;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.api.TradeRequestSender;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.list.CNTradeCashAdapter;
import hk.com.lanberel.xml.model.CNTradeQueryCashModel;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.cash_io_enq_response;
import hk.com.lanberel.xml.model.cash_io_enq_response_cash;

import java.util.ArrayList;

public class CashInfoFragment extends ExtendedFragment implements ConnectionListener {

	protected ListView listView;
	/**
	 * Days of history to request: read from the "cashdays" argument, or 30 when the fragment has
	 * no arguments bundle.
	 */
	protected int cashDays;

	protected TextView titleView1;
	protected TextView titleView2;
	protected TextView titleView3;
	protected TextView titleView4;

	/**
	 * The day count goes into the arguments bundle, which Android keeps across fragment
	 * recreation, and onActivityCreated reads it back; newInstance(7) makes each request cover 7
	 * days.
	 */
	public static CashInfoFragment newInstance(int days) {
		CashInfoFragment fragment = new CashInfoFragment();
		Bundle args = new Bundle();
		args.putInt("cashdays", days);
		fragment.setArguments(args);
		return fragment;
	}

	protected ArrayList<CNTradeQueryCashModel> cashModels = null;
	protected cash_io_enq_response cashResponse = null;
	protected ArrayList<cash_io_enq_response_cash> cashList = null;



	@Override
	public void notifyAllChildWillAppear() {
		// Registers this fragment before the request goes out, so the listener is in place when
		// the reply comes back.
		SessionManager.getInstance().setCallback(this);
		TradeRequestSender.getInstance().requestCashIo(cashDays);
	}

	@Override
	public void notifyAllChildWillHidden() {
		// Undoes the registration made in notifyAllChildWillAppear.
		SessionManager.getInstance().setCallback(null);
	}

	@Override
	public void onStarted() {

	}


	@Override
	public void onFragmentViewCreated(Fragment fr) {

	}


	protected CNTradeCashAdapter adapter = null;

	public CNTradeCashAdapter createAdapter() {
		return new CNTradeCashAdapter();
	}

	public void updateUI() {
		// Nothing changes when no response has arrived yet or it has no cash list, so the previous
		// rows stay on screen.
		if (cashResponse == null || cashResponse.cash == null)
			return;
		cashList = (ArrayList<cash_io_enq_response_cash>) cashResponse.cash;

		cashModels = new ArrayList<CNTradeQueryCashModel>();

		for (int d = 0; d < cashList.size(); d++) {
			cash_io_enq_response_cash cash = cashList.get(d);
			// Each row keeps the record's type, time, amount and status, and the third column gets
			// the same fixed label for every record.
			cashModels.add(new CNTradeQueryCashModel(cash.tran_type,
					cash.create_time, "支票", cash.amount, cash.status));
		}
		// The new list replaces the adapter's data, and setting the adapter again and notifying
		// makes the ListView redraw from it.
		adapter.setDataObject(cashModels);
		listView.setAdapter(adapter);

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		{
			// Bundle.getInt returns 0 when the bundle exists but lacks the key, so only a missing
			// bundle gives the 30-day default.
			cashDays = getArguments() != null ? getArguments().getInt("cashdays")
					: 30;
		}
		listView = (ListView) getView().findViewById(R.id.infoListView);

		titleView1 = (TextView) getView().findViewById(R.id.infoTextView1);
		titleView2 = (TextView) getView().findViewById(R.id.infoTextView2);
		titleView3 = (TextView) getView().findViewById(R.id.infoTextView3);
		titleView4 = (TextView) getView().findViewById(R.id.infoTextView4);
		titleView1.setText(R.string.CN_trade_query_cash_title1);
		titleView2.setText(R.string.CN_trade_query_cash_title2);

		titleView3.setText(R.string.CN_trade_query_cash_title3);
		titleView4.setText(R.string.CN_trade_query_cash_title4);
		{
			// The adapter is created once and then reused, so a recreated view gets the existing
			// adapter with its data.
			if (adapter == null) {
				adapter = createAdapter();
			}
			listView.setAdapter(adapter);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The entrust and trade fragments inflate this same layout; they differ only in their
		// title strings and adapter.
		View v = inflater.inflate(R.layout.view_cn_trade_info, container, false);
		return v;
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}


	@Override
	public void onStart() {
		super.onStart();

	}


	@Override
	public void initialize(Bundle savedInstanceState) {
	}

	@Override
	public void onMessageResult(ProtocolMessage msg, int result, int errCode) {

	}

	@Override
	public void onResponse2(XmlRequestPacket message, XMLApiResponseMessage response, int errorCode) {
		if (response != null && response instanceof cash_io_enq_response) {
			cashResponse = (cash_io_enq_response) response;
			updateUI();
			return;
		}
	}
}
