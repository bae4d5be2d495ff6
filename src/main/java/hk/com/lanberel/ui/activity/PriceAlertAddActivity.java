/*
 * Lets the user pick a product in an embedded DerivativeSelectFragment3 and submit a price alert
 * with a type and a price. The fragment reports back through onQuoteSelected, which removes it,
 * registers this activity with SessionManager again and fills the labels. The chosen exchange and
 * product are kept in fields that sendPriceAlert reads later. An insert reply with a non-null
 * alert_id shows success, pops the back stack and finishes. A null alert_id shows failure and
 * keeps the screen open.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.androidtreeviewdemo.treeview.TreeItemClickListener;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.api.XmlRequestPacket;
import hk.com.lanberel.api.ConnectionListener;
import hk.com.lanberel.api.ProtocolMessage;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.api.TradeRequestSender;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.fragment.DerivativeSelectFragment3;
import hk.com.lanberel.ui.fragment.dialog.KeyValueInputListDialogFragment;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.insert_price_alert_response;

public class PriceAlertAddActivity extends ExtendedActivity implements KeyValueInputListDialogFragment.ConfirmationCallback, ConnectionListener, TreeItemClickListener.TreeItemCallback {

	static {
		String orderInputModelKey = ExtendedApplication.getAppContext().getPackageName() + ".ORDER_INPUT_MODEL";
	}
	Button selectProductButton;
	TextView productTextView;
	TextView exchangeTextView;
	TextView nameTextView;
	EditText alertPriceEditText;
	RadioGroup alertTypeGroup; 
	
	/**
	 * Null until the select button is tapped. onQuoteSelected ignores callbacks while it is null.
	 */
	DerivativeSelectFragment3 productFragment;
	/**
	 * selectedExchange and selectedProduct stay null until a quote is picked, and sendPriceAlert
	 * sends them as they are.
	 */
	String selectedExchange;
	String selectedProduct;
	
	@Override
	public void onQuoteSelected(String product, String exchange, String name) {
		if (productFragment != null) {
			// Registers this activity as the SessionManager callback again once a selection comes
			// back, as onCreate did.
			SessionManager.getInstance().setCallback(this);
			// Removes the picker and pops the back-stack entry that the select listener added.
			getFragmentManager().beginTransaction().remove(productFragment).commit();
			getFragmentManager().popBackStack();
			String pillLabel = exchange + product + "::" + name;
			selectedExchange = exchange;
			selectedProduct = product;
			exchangeTextView.setText(exchange);
			productTextView.setText(product);
			nameTextView.setText(name);
		}
		
	}
	
	@Override
	public void onConfirmed() {
		// A confirmation from the key-value dialog closes the screen.
		finish();
	}
	
	public void sendPriceAlert() {
		// The alert type sent is the displayed text of the checked radio button. With no button
		// checked, the id is -1, findViewById returns null, and this line throws.
		String alertType = ((RadioButton) findViewById(alertTypeGroup.getCheckedRadioButtonId())).getText().toString();
		// The price is sent as typed.
		TradeRequestSender.getInstance().insertPriceAlert(selectedExchange, selectedProduct, alertType, alertPriceEditText.getText().toString());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registration happens here and again in onQuoteSelected; this class has no onResume or
		// onPause overrides.
		SessionManager.getInstance().setCallback(this);
		
		selectProductButton = (Button) findViewById(R.id.selectProductButton);
		exchangeTextView = (TextView) findViewById(R.id.setExhangeButton);
		productTextView = (TextView) findViewById(R.id.setProdButton);
		nameTextView = (TextView) findViewById(R.id.setNameButton);
		
		alertPriceEditText = (EditText) findViewById(R.id.alert_price_text);
		Button register_button = (Button) findViewById(R.id.register_button);
		alertTypeGroup = (RadioGroup) findViewById(R.id.alertTypeSegmentGroup);
		alertTypeGroup.getCheckedRadioButtonId();
		
		
View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap creates a new picker that replaces the container contents. It is added
				// to the back stack under one tag, so Back closes it.
				productFragment = new DerivativeSelectFragment3() ;
				productFragment.setCallback(PriceAlertAddActivity.this);
				FragmentManager fm = getFragmentManager();
				FragmentTransaction tranaction = fm.beginTransaction();
				tranaction.replace(R.id.priceFragmentContainerLayout, productFragment, "lavasvas");
				tranaction.addToBackStack("lavasvas");
				tranaction.commit();
			}
		};
		selectProductButton.setOnClickListener(listener);
		
		register_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendPriceAlert();
			}
		});
		
		
	}

	@Override
	public void onStarted() {
	}

	@Override
	public void onFragmentViewCreated(Fragment fragment) {
	}

	@Override
	public void initContent(Bundle savedInstanceState) {

	}
	
	@Override
	public void onMessageResult(ProtocolMessage protocolMsg, int requestId, int responseId) {
	}

	@Override
	public boolean handleAction(int code, int which, Object msg) {
		
		return false;
	}

	@Override
	public void onCancelled() {
	}
	

	@Override
	public void onResponse2(XmlRequestPacket request, XMLApiResponseMessage msg, int status) {
		String logMessage = "SecOrderTradesActivity : onClick messageReceviedForRequest : " + msg;
		if (msg != null ) {
			String responseLog = "response not nil2" + msg;
			if (msg instanceof insert_price_alert_response) {
				insert_price_alert_response r = (insert_price_alert_response) msg;
				// A reply with no alert_id counts as failure. The toast is shown and the screen
				// stays open.
				if(r.alert_id == null)
					Toast.makeText(this, R.string.price_alert_add_failed, Toast.LENGTH_LONG).show();
				else{
					Toast.makeText(this, R.string.price_alert_add_success, Toast.LENGTH_LONG).show();
					
					FragmentManager fm = getFragmentManager();
				    // popBackStack only queues asynchronous pops, so the count does not drop
				    // during the loop. One pop is requested per entry before finish.
				    for(int i = 0; i < fm.getBackStackEntryCount(); ++i) {
				        fm.popBackStack();
				    }
				    finish();
				}
			}
		}
	}
	
	@Override
	public int getLayoutResourceId() {
		return R.layout.view_price_alert_add;
	}

}
