/*
 * A full-screen dialog for finding a product by typed text, optionally limited to one exchange
 * passed in through newInstance. Each edit in the search box restarts a short timer, and when it
 * fires a product enquiry is sent with the box text and exchange. The reply reaches onResponse2
 * because the dialog is SessionManager's second callback. There the products replace results, the
 * status line is updated and the list is rebuilt. Tapping a row passes the matching product to the
 * callback and closes the dialog.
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
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.api.ConnectionListener;
import hk.com.lanberel.api.ProtocolMessage;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.api.TradeRequestSender;
import hk.com.lanberel.api.XmlRequestPacket;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.product_lite_response;
import hk.com.lanberel.xml.model.product_lite_response_product;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ProductSearchDialog extends DialogFragment  implements AdapterView.OnItemClickListener, ConnectionListener {
	private ProductSearchCallback callback;

	private long lastInputTime;
	private Timer searchTimer = null;
	EditText searchBox;
	String selectedExchange;
	/**
	 * Holds product_lite_response_product elements in list order, or null when the last reply had
	 * none; onItemClick indexes it by row position.
	 */
	private ArrayList results;
	
	int statusId; // 0=empty, 1=loading, 2=has value
	View rootView;

	public static interface ProductSearchCallback {
		void onProductSelected(product_lite_response_product product);
	}

	/**
	 * Debounces typing the same way as the client-account search: each call cancels the pending
	 * timer and starts a new one for the configured wait. When the timer fires, a Handler on the
	 * calling thread sends the enquiry.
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
							// An empty selectedExchange is sent as null; any other value is passed
							// to the enquiry as given.
							final String exchange = selectedExchange.equals("") ? null : selectedExchange;
							String exchangeKey = "selectedExchangeString" + exchange;
							String exchangeKeyCopy = "selectedExchangeString" + exchange;
							lastInputTime = System.currentTimeMillis();
							EditText inputBox = (EditText) rootView.findViewById(R.id.serachBox);
							String input = inputBox.getText().toString();
							TradeRequestSender.getInstance().requestProductEnquiry(input, exchange);
						} catch (Exception e) {
						}
					}
				});

			}

		};
		searchTimer.schedule(doAsyncTask, MarketInfoConfig.getInstance().getAutoCompleteWaitingTime());
	}

	/**
	 * Replaces the list adapter with a new one built from results, one row per product in order,
	 * so row positions match results indexes. It also assigns searchBox, which onCreateDialog uses
	 * afterwards.
	 */
	public void populateList() {
		ArrayList<MarketInfoItem> items = new ArrayList<MarketInfoItem>();
		ArrayAdapter<MarketInfoItem> adapter = new MarketItemAdapter(getActivity(),items);
		searchBox = (EditText) rootView.findViewById(R.id.serachBox);
		ListView listView = (ListView) rootView.findViewById(R.id.listView);
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		for (int i = 0 ; results != null && i < results.size();i++) {
			product_lite_response_product tableDataResult = (product_lite_response_product) results.get(i);
			String productName = tableDataResult.name;
			String productCode = tableDataResult.product_code;
			String exchangeType = tableDataResult.exchange_code;
			// The MarketInfoItem arguments are in the order code, name, exchange code.
			MarketInfoItem item = new MarketInfoItem(productCode, productName, exchangeType);
			adapter.add(item);
		}
		adapter.notifyDataSetChanged();
	}
	
	
	
	/**
	 * The status follows the characters inserted by this edit, not the text length: a deletion
	 * gives count 0 and shows empty, while a search is still scheduled.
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
	 * Resets to the no-result text with the progress bar hidden, then shows loading for 1 or the
	 * has-result text for 2.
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

	public ProductSearchCallback getCallback() {
		return callback;
	}

	public ArrayList getTableDataResult() {
		return results;
	}

	/**
	 * rootView must be inflated first, and populateList must run before the focus setup, because
	 * it assigns searchBox.
	 */
	@Override
	public Dialog onCreateDialog(Bundle arg0) {
		Dialog dialog = new Dialog(getActivity(),
				android.R.style.Theme_Translucent_NoTitleBar);
		rootView = getActivity().getLayoutInflater().inflate(
				R.layout.search_dialog_fragment, null);
		// Missing arguments make getArguments return null; a missing key gives "".
		selectedExchange = getArguments().getString("selectedExchangeString", "");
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
		populateList();
		
		// Routes product replies to onResponse2; the back button clears this and the UI context,
		// but closing by tapping an item does not.
		SessionManager.getInstance().setSecondCallback(this);
		SessionManager.getInstance().setUIContext((ExtendedActivity) getActivity());
		
		// When searchBoxTouchFocusDisabled is set, the search box cannot take focus by touch.
		if (!ExtendedApplication.searchBoxTouchFocusDisabled)
			searchBox.setFocusableInTouchMode(true);
		else {
			searchBox.setFocusableInTouchMode(false);
		}
		
		updateStatusViews();
		
		Button backbutton = (Button) rootView.findViewById(R.id.backButton);
		// Only clears the session hooks and closes; the callback is not told about a back press.
		backbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SessionManager.getInstance().setSecondCallback(null);
				SessionManager.getInstance().setUIContext(null);
				dismiss();

			}
		});
		return dialog;
	}

	/**
	 * Uses the row position straight as an index into results. The dialog closes even when no
	 * callback is set.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (callback != null) {
			product_lite_response_product tableDataResult = (product_lite_response_product) results.get(position);
			String productName = tableDataResult.name;
			String productCode = tableDataResult.product_code;
			String exchangeType = tableDataResult.exchange_code;
			
			new StringBuilder().append("tableDataResult : ").append(productCode).append(" ")
					.append(exchangeType).toString();
			callback.onProductSelected(tableDataResult);
		}
		dismiss();
	}

	public void setCallback(ProductSearchCallback callback) {
		this.callback = callback;
	}

	public void setStatusId(int statusId) {
		this.statusId = statusId;
	}

	public void setTableDataResult(ArrayList tableDataResult) {
		this.results = tableDataResult;
	}

	/**
	 * Stores the exchange under the key read in onCreateDialog; a null exchange is read back there
	 * as the default "".
	 */
	public static ProductSearchDialog newInstance(String exchange) {
		ProductSearchDialog f = new ProductSearchDialog();
		Bundle args = new Bundle();
		args.putString("selectedExchangeString", exchange);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onStarted() {
		
	}

	@Override
	public void onResponse2(XmlRequestPacket arg0, XMLApiResponseMessage arg1, int arg2) {

		new StringBuilder()
		.append("SearchDialogFragment : onClick messageReceviedForRequest : ").append(arg1).toString();
		if (arg1 != null) {
			new StringBuilder().append("response not nil1").append(arg1).toString();
			// Only product_lite_response replies are handled. A non-empty product list shows the
			// has-result status; a missing or empty list sets results to null and the empty
			// status.
			if (arg1 instanceof product_lite_response){
				product_lite_response r = (product_lite_response) arg1;

				if (r.products != null && r.products.size() > 0) {
					(new StringBuilder("000000 + 0000 { " )).append(r.products).toString();;
					new StringBuilder().append("MyResponse").append(r.products).toString();
					results = r.products;
					setStatusId(2);
					updateStatusViews();
					populateList();
				}
				else {
					results = null;
					setStatusId(0);
					updateStatusViews();
					populateList();
				}
				// The timer reference is dropped without cancelling it, so the next scheduleSearch
				// skips its cancel step and just starts a new timer.
				searchTimer = null;
			}
		}
	}

	@Override
	public void onMessageResult(ProtocolMessage arg0, int arg1, int arg2) {
		
	}
	
}
