/*
 * Lists the client's orders from today or from fifteen days back in the shared trade-info layout.
 * When the fragment is told it will appear, it registers with SessionManager and asks
 * TradeRequestSender for orders from a start date chosen by the "orderKind" argument. An
 * order_response that reaches onResponse2 is kept in the response field, and updateUI maps each
 * order into a CNTradeQueryEntrustModel row. onActivityCreated sets the column titles and empties
 * the list, so no stale rows show before the first reply.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import base.app.debug.util.DebugLog;
import hk.com.lanberel.api.XmlRequestPacket;
import hk.com.lanberel.api.ConnectionListener;
import hk.com.lanberel.api.ProtocolMessage;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.api.TradeRequestSender;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.list.TradeEntrustAdapter;
import hk.com.lanberel.xml.model.CNTradeQueryEntrustModel;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.order_response;
import hk.com.lanberel.xml.model.order_response_order;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

public class EntrustQueryFragment extends ExtendedFragment implements ConnectionListener {

	protected ListView listView;

	protected TextView titleView1;
	protected TextView titleView2;
	protected TextView titleView3;
	protected TextView titleView4;


	protected ArrayList<CNTradeQueryEntrustModel> entrustModels = null;
	protected order_response response = null;
	protected ArrayList<order_response_order> orders = null;


	@Override
	public void onResponse2(XmlRequestPacket request, XMLApiResponseMessage response, int errorCode) {
		// Logging only. An order_response with a null order list is not logged; updateUI
		// handles it.
		if (response != null)
		{
			if (response instanceof order_response && ((order_response) response).order != null) {
				order_response __temp = (order_response) response;
				DebugLog.log("@#@#@#: ").append(__temp.order.size()).toString();
			}
		}
		// Responses of any other type are ignored, and the current rows stay in place.
		if (response != null && response instanceof order_response) {
			this.response = (order_response) response;
			updateUI();
			return;
		}
	}


	@Override
	public void notifyAllChildWillAppear() {
		// Registration comes before the request is sent, so the listener is set when the reply
		// arrives.
		SessionManager.getInstance().setCallback(this);
		String timeStr = "";
		// Only the exact value "today" picks today's date; any other orderKind falls through to
		// the fifteen-day history branch.
		if (getArguments().getString("orderKind").equals("today")) {
			// Dates are sent as a four-digit year, a two-digit month and a two-digit day, joined
			// by hyphens.
			timeStr = (LocalDate.now()).format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
			DebugLog.log("@#@!! today ").append(timeStr).toString();
			TradeRequestSender.getInstance().requestClientOrderFrom(timeStr);
		} else {
			// History starts fifteen calendar days before today; LocalDate.minusDays crosses month
			// and year boundaries as needed.
			timeStr = (LocalDate.now().minusDays(15)).format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
			DebugLog.log("@#@!! history ").append(timeStr).toString();
			TradeRequestSender.getInstance().requestClientOrderFrom(timeStr);
		}
	}

	@Override
	public void notifyAllChildWillHidden() {
		// Undoes the registration made when the fragment appeared.
		SessionManager.getInstance().setCallback(null);
	}

	@Override
	public void onStarted() {

	}

	@Override
	public void onFragmentViewCreated(Fragment fr) {

	}

	protected TradeEntrustAdapter adapter = null;

	public TradeEntrustAdapter createAdapter() {
		return new TradeEntrustAdapter();
	}


	/**
	 * Gives the adapter a fresh empty list. Any Throwable is caught and only printed, so clearing
	 * never throws to the caller.
	 */
	public void clearList() {
		try {
			entrustModels = new ArrayList<CNTradeQueryEntrustModel>();

			adapter.setDataObject(entrustModels);
			adapter.notifyDataSetChanged();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public void updateUI() {
		// Returns without touching the list when no order_response is stored yet or its order list
		// is null.
		if (response == null || response.order == null)
			return;
		orders = response.order;

		
		entrustModels = new ArrayList<CNTradeQueryEntrustModel>();

		for (int d = 0; d < orders.size(); d++) {
			order_response_order order = orders.get(d);
			// Constructor arguments in order: product name, creation time, order price, executed
			// price, quantity, executed quantity, an empty string, order status and bs_flag.
			entrustModels.add(new CNTradeQueryEntrustModel(order.product_name,
					order.create_time,
					order.price,
					order.exec_price,
					order.qty,
					order.exec_qty,
					"",
					order.order_status,
					order.bs_flag));
		}
		// Replacing the data, attaching the adapter again and notifying makes the ListView redraw
		// with the new rows.
		adapter.setDataObject(entrustModels);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		listView = (ListView) getView().findViewById(R.id.infoListView);
		
		titleView1 = (TextView) getView().findViewById(R.id.infoTextView1);
		titleView2 = (TextView) getView().findViewById(R.id.infoTextView2);
		titleView3 = (TextView) getView().findViewById(R.id.infoTextView3);
		titleView4 = (TextView) getView().findViewById(R.id.infoTextView4);
		ImageView tagImage = (ImageView) getView().findViewById(R.id.tagImage);
		titleView1.setText(R.string.CN_trade_query_entrust_title1);
		titleView2.setText(R.string.CN_trade_query_entrust_title2);

		titleView3.setText(R.string.CN_trade_query_entrust_title3);
		titleView4.setText(R.string.CN_trade_query_entrust_title4);
		{
			// Created once and kept, so a recreated view reuses the same adapter.
			if (adapter == null) {
				adapter = createAdapter();
			}
			listView.setAdapter(adapter);
		}
		// Runs after the adapter is attached, so the list starts empty until a reply arrives.
		clearList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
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




}
