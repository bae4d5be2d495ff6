/*
 * A full-screen dialog for finding a managed client account by typed text. Each edit in the search
 * box restarts a short timer, and when it fires a client-account enquiry is sent with the box's
 * current text. The dialog registers itself as the SessionManager's second callback, so the reply
 * arrives in onResponse2. There it becomes id/title/value items in tableData, the status line is
 * updated and the list is rebuilt. statusId and tableData are shared between the watcher, the
 * reply handler and the list code. Tapping a row hands the matching item to the callback and
 * closes the dialog.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.config.MarketInfoConfig;
import hk.lanberel.ketradepro.util.AppContext;
import hk.com.lanberel.api.ConnectionListener;
import hk.com.lanberel.api.ProtocolMessage;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.api.TradeRequestSender;
import hk.com.lanberel.api.XmlRequestPacket;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.id_value_response;
import hk.com.lanberel.xml.model.id_value_response_item;
import hk.com.lanberel.xml.model.managed_client_acc_enq_response;
import hk.com.lanberel.xml.model.managed_client_acc_enq_response_cacc;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ClientAccSearchDialog extends DialogFragment implements AdapterView.OnItemClickListener, ConnectionListener {
	/**
	 * Receives the picked item and back presses. onItemClick skips it when null, but the back
	 * button calls onBack on it directly, so it must be set before back can be pressed.
	 */
	private ClientAccSearchCallback callback;

	private long lastInputTime;
	/**
	 * Holds the single pending search timer; it is replaced on every keystroke, so only the last
	 * pause in typing leads to an enquiry.
	 */
	private Timer searchTimer = null;
	EditText searchBox;
	String selectedExchange;
    /**
     * Holds id_value_response_item elements in list order, or null when the last reply had no
     * accounts; onItemClick indexes it by row position.
     */
    private ArrayList tableData;
	
	int statusId; // 0=empty, 1=loading, 2=has value
	View rootView;

	public static interface ClientAccSearchCallback {
		void onItemSelected(id_value_response_item tableDataItem);

		void onBack();
	}

	/**
	 * Cancels any pending timer, then starts a new one that fires after the configured wait, in
	 * milliseconds. Example with a 500 ms wait: typing "A" at 0 ms and "B" at 200 ms cancels the
	 * first timer, and one enquiry for "AB" is sent at about 700 ms. The Handler is created on the
	 * calling thread, which is the UI thread when called from the text watcher. The timer thread
	 * only posts to it, so the view lookup and the send run on that thread.
	 */
	public void scheduleSearch() {
		final Handler handler = new Handler();
		if (searchTimer != null) {
			searchTimer.cancel();
			searchTimer.purge();
			searchTimer = null;
		}
		searchTimer = new Timer();
		TimerTask doAsyncTask = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						try {
							final String exchange = selectedExchange.equals("") ? null : selectedExchange;
							String exchangeKey = "selectedExchangeString" + exchange;
							String exchangeKeyCopy = "selectedExchangeString" + exchange;
							lastInputTime = System.currentTimeMillis();
							EditText inputBox = (EditText) rootView.findViewById(R.id.serachBox);
							String input = inputBox.getText().toString();
							// The raw box text is sent as typed, with no length check, so an
							// emptied box also triggers an enquiry.
							TradeRequestSender.getInstance().requestManagedClientAccEnquiry(input);
						} catch (Exception e) {
						}
					}
				});

			}

		};
		searchTimer.schedule(doAsyncTask, MarketInfoConfig.getInstance().getAutoCompleteWaitingTime());
	}
	
	
	/**
	 * Each edit sets the status, redraws it and reschedules the search. count is the number of
	 * characters inserted by this edit, not the text length. Deleting the "C" from "ABC" gives
	 * count 0, so the status shows empty while "AB" is still searched.
	 */
	public void addSearchTextWatcher() {
		EditText searchBox2 = (EditText) rootView.findViewById(R.id.serachBox);
		searchBox2.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				if (callback != null) {
				}
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (count > 0) {
					statusId = 1; // Loading
				} else {
					statusId = 0; // Empty
				}
				lastInputTime = System.currentTimeMillis();
				updateStatusViews();
				scheduleSearch();
			}
		});
	}

	/**
	 * Resets the views to the no-result text with the progress bar hidden, then applies statusId;
	 * values other than 1 or 2 keep that reset state.
	 */
	public void updateStatusViews() {
		ProgressBar progressView = (ProgressBar) rootView
				.findViewById(R.id.progressSearchBar);
		TextView statusTextView = (TextView) rootView
				.findViewById(R.id.statusTextView);
		// Init
		statusTextView.setText(R.string.searchdialogfragment_no_result);
		progressView.setVisibility(View.GONE);
		// Act
		if (statusId == 0) {
			// Empty, no action is needed! Set empty above.
		} else if (statusId == 1) {
			// Loading
			progressView.setVisibility(View.VISIBLE);
			statusTextView.setText(R.string.searchdialogfragment_loading);
		} else if (statusId == 2) {
			statusTextView.setText(R.string.searchdialogfragment_hv_result);
		}
	}

	public ClientAccSearchCallback getCallback() {
		return callback;
	}

	public ArrayList getTableDataResult() {
		return tableData;
	}

	/**
	 * Builds the dialog window around search_dialog_fragment. rootView must be inflated first,
	 * because every later step and helper finds its views through it.
	 */
	@Override
	public Dialog onCreateDialog(Bundle arg0) {
		Dialog dialog = new Dialog(getActivity(),
				android.R.style.Theme_Translucent_NoTitleBar);
		rootView = getActivity().getLayoutInflater().inflate(
				R.layout.search_dialog_fragment, null);
		// The arguments Bundle must have been set, or getArguments returns null; a missing key
		// yields "".
		selectedExchange = getArguments().getString("selectedExchangeString", "");
		// White with its alpha set to 130 of 255, about half opaque, shown behind the content
		// while the window behind is dimmed.
		ColorDrawable color = new ColorDrawable(0xFFFFFF);
		color.setAlpha(130);

		dialog.getWindow().setBackgroundDrawable(color);
		dialog.getWindow().setContentView(rootView);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		WindowManager.LayoutParams params = dialog.getWindow()
				.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.TOP;
		dialog.setCanceledOnTouchOutside(false);
		
		addSearchTextWatcher();
		// Also assigns searchBox, which is used two lines below, so it must run before
		// setFocusableInTouchMode.
		setTableView("");
		
		// Routes enquiry replies to this dialog's onResponse2. The back button clears both this
		// and the UI context; closing by tapping an item leaves them set.
		SessionManager.getInstance().setSecondCallback(this);
		SessionManager.getInstance().setUIContext((ExtendedActivity) getActivity());
		searchBox.setFocusableInTouchMode(true);
		updateStatusViews();
		
		Button backbutton = (Button) rootView.findViewById(R.id.backButton);
		backbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SessionManager.getInstance().setSecondCallback(null);
				SessionManager.getInstance().setUIContext(null);
				callback.onBack();
				dismiss();

			}
		});
		return dialog;
	}

	/**
	 * Uses the row position straight as an index into tableData, which lines up because
	 * setTableView adds exactly one row per tableData entry in order. The dialog closes even when
	 * no callback is set.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (callback != null) {
			id_value_response_item tableDataResult = (id_value_response_item) tableData.get(position);
			String itemId = tableDataResult.id;
			String title = tableDataResult.title;
			String value = tableDataResult.value;
			
			new StringBuilder().append("tableDataResult : ").append(itemId).append("")
					.append(title).append(value).toString();
			callback.onItemSelected(tableDataResult);
		}
		dismiss();
	}

	public void setCallback(ClientAccSearchCallback callback) {
		this.callback = callback;
	}

	public void setStatusId(int statusId) {
		this.statusId = statusId;
	}

	public void setTableDataResult(ArrayList tableData) {
		this.tableData = tableData;
	}
	
	/**
	 * Replaces the list adapter with a new one each time, filling it only when type is
	 * "managed_client_acc_enq_response". The first call from onCreateDialog passes "" and so shows
	 * an empty list.
	 */
	public void setTableView(String type) {
		ArrayList<ClientAccItem> items = new ArrayList<ClientAccItem>();
		ArrayAdapter<ClientAccItem> adapter = new ClientAccAdapter(getActivity(),items);
		searchBox = (EditText) rootView.findViewById(R.id.serachBox);
		AppContext.setEditTextFilterDigitAndLetter(searchBox);
		ListView listView = (ListView) rootView.findViewById(R.id.listView);
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		if (type.equals("managed_client_acc_enq_response")) {
			for (int i = 0 ; tableData != null && i < tableData.size();i++) {
				id_value_response_item tableDataResult = (id_value_response_item) tableData.get(i);
				String id = tableDataResult.id;
				String title = tableDataResult.title;
				String value = tableDataResult.value;
				ClientAccItem item = new ClientAccItem(id, title, value);
				adapter.add(item);
			}
		}
		
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onStarted() {
		
	}

	/**
	 * Handles replies sent to the second callback; replies of other types pass through without
	 * effect.
	 */
	@Override
	public void onResponse2(XmlRequestPacket arg0, XMLApiResponseMessage arg1, int arg2) {

		new StringBuilder()
		.append("SearchClientAccFragment : onClick messageReceviedForRequest : ").append(arg1).toString();
		if (arg1 != null) {
			new StringBuilder().append("response not nil1").append(arg1).toString();
			// The enquiry's reply is read as managed_client_acc_enq_response: its accounts become
			// id/title/value items (code, name in the app's language, code).
			if (arg1 instanceof managed_client_acc_enq_response) {
				id_value_response ids = new id_value_response();
				ids.type = arg1.type;
				String lang = MarketInfoConfig.getInstance().getLanguageCode();
				for (int i = 0; ((managed_client_acc_enq_response) arg1).client_accs != null && i < ((managed_client_acc_enq_response) arg1).client_accs.size(); i++) {
					managed_client_acc_enq_response_cacc c = ((managed_client_acc_enq_response) arg1).client_accs.get(i);
					// The account code is used as both id and value. The title depends on the
					// language code: "big5" picks name_big5, "gb" picks name_gb, and any other
					// code picks name_eng.
					ids.items.add(id_value_response_item.itemWith(c.client_acc_code, lang.equals("big5") ? c.name_big5 : lang.equals("gb") ? c.name_gb : c.name_eng, c.client_acc_code));
				}
				// Replacing arg1 lets the id_value_response branch below handle a converted
				// enquiry reply the same way as an id_value_response that arrives directly; the
				// copied type makes the type check below match.
				arg1 = ids;
			}
			if (arg1 instanceof id_value_response){
				id_value_response r = (id_value_response) arg1;
				if (r.type.equals("managed_client_acc_enq_response")) {
					// A reply with accounts shows the has-result status; a missing or empty list
					// sets tableData to null and the empty status, and the list is rebuilt empty.
					if (r.items != null && r.items.size() > 0) {
                        tableData = r.items;
                        setStatusId(2);
						updateStatusViews();
						setTableView(r.type);
					}
					else {
                        tableData = null;
						setStatusId(0);
						updateStatusViews();
						setTableView(r.type);
					}
				}
			}
		}
	}

	@Override
	public void onMessageResult(ProtocolMessage arg0, int arg1, int arg2) {
		
	}
	
}
