/*
 * Lists the client's executed trades from today or from fifteen days back in the shared trade-info
 * layout. notifyAllChildWillAppear registers the fragment with SessionManager and requests trades
 * from a start date picked by the "dataKind" argument. A client_trades_enq_response that reaches
 * onResponse2 is stored. updateUI logs it as JSON and maps each trade into a CNTradeInfoModel row
 * for the CNTradeInfoAdapter. Hiding the fragment removes the registration.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import base.app.debug.util.DebugLog;
import hk.lanberel.ketradepro.util.JsonUtils;
import hk.com.lanberel.api.XmlRequestPacket;
import hk.com.lanberel.api.ConnectionListener;
import hk.com.lanberel.api.ProtocolMessage;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.api.TradeRequestSender;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.list.CNTradeInfoAdapter;
import hk.com.lanberel.xml.model.CNTradeInfoModel;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.client_trades_enq_response;
import hk.com.lanberel.xml.model.client_trades_enq_response_trade;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

public class TradeInfoFragment extends ExtendedFragment implements ConnectionListener {

	protected ListView listView;

	protected TextView titleView1;
	protected TextView titleView2;
	protected TextView titleView3;
	protected TextView titleView4;

	
	protected client_trades_enq_response response = null;
	protected ArrayList<client_trades_enq_response_trade> trades = null;
	protected ArrayList<CNTradeInfoModel> models = null;
	

	@Override
	public void onResponse2(XmlRequestPacket message, XMLApiResponseMessage response, int errorCode) {
		// Replies of any other type are ignored, so the rows from the last trade response stay
		// shown.
		if (response != null && response instanceof client_trades_enq_response) {
			this.response = (client_trades_enq_response) response;
			updateUI();
			return;
		}
	}

	@Override
	public void notifyAllChildWillAppear() {
		// Registration comes before the request, so the listener is in place for its reply.
		SessionManager.getInstance().setCallback(this);
		String timeStr = "";
		// Any dataKind other than exactly "today" selects the fifteen-day history start.
		if (getArguments().getString("dataKind").equals("today")) {
			timeStr = (LocalDate.now()).format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
			TradeRequestSender.getInstance().requestClientTrades(timeStr);
		} else {
			// The start date is fifteen days before today, formatted as year-month-day with a
			// two-digit month and day.
			timeStr = (LocalDate.now().minusDays(15)).format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
			TradeRequestSender.getInstance().requestClientTrades(timeStr);
		}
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


	protected CNTradeInfoAdapter adapter = null;
	public CNTradeInfoAdapter createAdapter() {
		return new CNTradeInfoAdapter();
	}
	
	public void updateUI() {
		// Logging runs before the null check, so every call writes a log line even when nothing is
		// redrawn.
		DebugLog.log("@@@reloadUIFromModel: ").append(JsonUtils.toJson(response)).toString();
		
		// With no stored response, or a null trade list, the existing rows are kept.
		if (response == null || response.trades == null)
			return;
		trades = (ArrayList<client_trades_enq_response_trade>) response.trades;
		
		models = new ArrayList<CNTradeInfoModel>();

		for (int d = 0; d < trades.size(); d++) {
			client_trades_enq_response_trade trade = trades.get(d);
			// Arguments in order: exchange code, an empty string, creation time, price, an empty
			// string, quantity, bs_flag, the value from calculateDeal, and bs_flag again.
			models.add(new CNTradeInfoModel(trade.exchange_code, 
					"",
					trade.create_time,
					trade.price,
					"",
					trade.qty,
					trade.bs_flag,
							trade.calculateDeal(),
					trade.bs_flag));
		}
		// Replacing the data, attaching the adapter again and notifying makes the ListView redraw
		// with the new rows.
		adapter.setDataObject(models);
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
		titleView1.setText(R.string.CN_trade_query_deal_title1);
		titleView2.setText(R.string.CN_trade_query_deal_title2);

		titleView3.setText(R.string.CN_trade_query_deal_title3);
		titleView4.setText(R.string.CN_trade_query_deal_title4);
		{
			// Created once and kept, so a recreated view reuses the same adapter and its rows.
			if (adapter == null) {
				adapter = createAdapter();
			}
			listView.setAdapter(adapter);
		}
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
