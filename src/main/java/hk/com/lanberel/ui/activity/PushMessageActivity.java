/*
 * Lets the signed-in account view and change its push-notification settings: one master bind
 * switch plus three per-type switches for trade, price-alert and inbox messages. On each resume,
 * loadPushSettings asks the push server for the bind status, copies the reply into the string
 * fields and radio buttons, and only then attaches the radio listeners through
 * registerRadioListeners; onPause removes them again. The master switch calls setPushEnabled at
 * once. The per-type switches only change fields, which saveMappings sends when a
 * "savePushMessageMapping" broadcast reaches the receiver registered in onCreate. All three server
 * calls are GET requests that share the same query parameters: platform, app id, version, mapping
 * prefix, push token and device id.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.api.XmlRequestPacket;
import hk.com.lanberel.api.ConnectionListener;
import hk.com.lanberel.api.ProtocolMessage;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.util.DeviceInfo;
import hk.com.lanberel.util.HttpClient2;
import hk.com.lanberel.util.UiHelper;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;
import hk.lanberel.ketradepro.util.AppContext;

public class PushMessageActivity extends ExtendedActivity implements MarketInfoFragment.OnFragmentViewCreatedListener, ConnectionListener {

	/**
	 * Created in the constructor, registered in onCreate and unregistered in onDestroy. The same
	 * instance must be used for both, or unregistering fails.
	 */
	private BroadcastReceiver pushReceiver;
	
	/**
	 * Holds the raw text of the reply's "status" value, which loadPushSettings parses again as a
	 * JSON array; it stays "" until a reply carrying that key arrives.
	 */
	private String status = "";
	/**
	 * Is "" until the first status reply; any value other than "Y", "" included, counts as not
	 * bound.
	 */
	private String bindAccountEnabled = "";
	/**
	 * The three per-type flags start at "N", so a save sent before any reply or click posts
	 * enabled=N,N,N.
	 */
	private String tradeEnabled = "N";
	private String priceEnabled = "N";
	private String inboxEnabled = "N";
	private String bindAccount;
    /**
     * Each action name is appended directly to ExtendedApplication.pushUrl to form the endpoint,
     * for example pushUrl + "get_bind_status" followed by the query string.
     */
    private String bindDeviceAction = "bind_device";
    private String getBindStatusAction = "get_bind_status";
    private String replaceMappingsAction = "replace_mappings";

	/**
	 * Reacts only to the "savePushMessageMapping" action, which is the only action in the filter.
	 * The Throwable catch keeps any failure inside saveMappings from escaping onReceive.
	 */
	private class PushReceiver extends BroadcastReceiver {
		
		public PushReceiver() {
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// safety first
			// if intent is null we really don't know what to do - so no surprises!
			if (intent == null)
				return;
			
			try {
				
				// A broadcast with no action makes the equals call below throw; the catch swallows
				// it and nothing is saved.
				String action = intent.getAction();
				
				if(action.equals("savePushMessageMapping")){
					saveMappings();
				}	
				
			} catch (Throwable e) {
				
				e.printStackTrace();
			}
		}
	}
    
	public PushMessageActivity() {
		
		// Built here, before onCreate, so the object already exists when onCreate registers it.
		pushReceiver = new PushReceiver();
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// The filter has a single action, and registering with AppContext.BROADCAST_PERMISSION
		// limits delivery to senders that hold that permission.
		IntentFilter marketFilter = new IntentFilter();
		marketFilter.addAction("savePushMessageMapping");
		
		// The receiver is registered for each onCreate and removed in onDestroy.
		registerReceiver(pushReceiver, marketFilter, AppContext.BROADCAST_PERMISSION, null);
	}
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		// Pairs with the registration in onCreate so the receiver does not outlive the activity.
		unregisterReceiver(pushReceiver);
	}
	
	@Override
	public void onMessageResult(ProtocolMessage m, int requestId, int sessionId) {

	}

	@Override
	public void onStarted() {

	}

	@Override
	public void onResponse2(final XmlRequestPacket req, final XMLApiResponseMessage message, final int sessionId) {

	}

	@Override
	public void onFragmentViewCreated(Fragment f) {

	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.activity_sec_push_message;
	}

	@Override
	public void initContent(Bundle savedState) {

	}

	@Override
	public boolean handleAction(int actionViewId, int selectedItemId, Object selectedItemValue) {

		return false;
	}

	/**
	 * Hides the per-type rows, then starts an asynchronous status request. Its reply fills the
	 * fields and radio buttons and then attaches the listeners. Setting the checked state before
	 * the listeners exist means these programmatic changes do not call setPushEnabled or overwrite
	 * the fields.
	 */
	void loadPushSettings() {

		final RadioGroup bigPushSwitch = (RadioGroup)findViewById(R.id.BigSwitchPushMessageSegmentGroup);
		final RadioGroup tradeSwitch = (RadioGroup)findViewById(R.id.tradeMessageLayoutrSegmentGroup);
		final RadioGroup priceSwitch = (RadioGroup)findViewById(R.id.priceMessageLayoutrSegmentGroup);
		final RadioGroup inboxSwitch = (RadioGroup)findViewById(R.id.inboxMessageLayoutrSegmentGroup);
		final LinearLayout tradeMessageLayout = (LinearLayout)findViewById(R.id.tradeMessageLayout);
		final LinearLayout priceMessageLayout = (LinearLayout)findViewById(R.id.priceMessageLayout);
		final LinearLayout inboxMessageLayout = (LinearLayout)findViewById(R.id.inboxMessageLayout);

		// The rows stay hidden until the bind state is known, either from the reply or from the
		// delayed check below.
		tradeMessageLayout.setVisibility(View.INVISIBLE);
		priceMessageLayout.setVisibility(View.INVISIBLE);
		inboxMessageLayout.setVisibility(View.INVISIBLE);

		
		/* Get status from server */
		try {

			// Builds, for example, pushUrl +
			// "get_bind_status?platform=Android&app_id=<package>&version=<app
			// version>&mapping=<prefix>&token=<push token>&device_id=<id>".
			String url_link = ExtendedApplication.pushUrl + this.getBindStatusAction;

        	url_link += "?platform=Android";
        	url_link += "&app_id=" + this.getPackageName();
        	url_link += "&version="  + DeviceInfo.getAppVersion();
        	url_link += "&mapping=" + SessionManager.getInstance().getUserSetting().getPushAccountPrefix();
        	url_link += "&token=" + ExtendedApplication.pushToken;
        	url_link += "&device_id=" + DeviceInfo.getUniqueId();
        	
        	String url_message = "url_link = " + url_link;

        	HttpClient2.getInstance().get(url_link, new Callback() {	
				
				@Override
				public void onFailure(Call request, IOException e) {

					// On a connection failure only an alert is shown; the fields and radio buttons
					// keep whatever they held before.
					UiHelper.getInstance().showMessageRes(PushMessageActivity.this, R.string.alert_connectionerror);
				}
				
				@Override
				public void onResponse(Call request, Response response) throws IOException  {

	            	try {

	            		// A non-2xx reply throws here and is caught by the outer catch, which
	            		// prints it and dismisses the progress dialog.
	            		if (!response.isSuccessful()) {

				              throw new IOException("Unexpected code " + response);
				            
						}else{	
							
							try {
								
				            	    String resStr = new String(response.body().bytes(), "UTF-8");
				            	    JSONObject jObject  = new JSONObject(resStr);	
								
				            	    // A missing key leaves that field as it was. On a first load
				            	    // without "status", the field stays "", new JSONArray("")
				            	    // throws, the inner catch takes it, and no radio button is set
				            	    // and no listener is attached.
				            	    if(jObject.has("status")){
										status = jObject.getString("status");
									}

				            	    if(jObject.has("bind_account")){
										bindAccount = jObject.getString("bind_account");
									}

									//bind_account_enabled
									if(jObject.has("bind_account_enabled")){
										bindAccountEnabled = jObject.getString("bind_account_enabled");
									}

									// "status" arrives as an array, so getString returns its JSON
									// text, which is parsed here. For example,
									// [{"msg_type":"TRADE","enabled":"Y"},{"msg_type":"PALERT","enabled":"N"}]
									// sets tradeEnabled to "Y" and priceEnabled to "N", and leaves
									// inboxEnabled as it was.
									JSONArray jsonArray = new JSONArray(status);
									
									for (int count = 0; count < jsonArray.length(); count++) {
										
										// An element that is not an object, or that lacks msg_type
										// or enabled, throws into the inner catch and stops the
										// whole update. An entry with an unknown msg_type is
										// ignored, and for a repeated type the last entry wins.
										JSONObject pushObj = (JSONObject) jsonArray.get(count);
										
										if(pushObj.getString("msg_type").equals("TRADE")){
											tradeEnabled = pushObj.getString("enabled");
										}
										
										if(pushObj.getString("msg_type").equals("PALERT")){
											priceEnabled = pushObj.getString("enabled");
										}
										
										if(pushObj.getString("msg_type").equals("INBOX")){
											inboxEnabled = pushObj.getString("enabled");
										}
										
									}

									RadioButton button;
									// In every switch group, child 0 is the enable button and
									// child 1 the disable button; a value of "Y" picks child 0 and
									// anything else picks child 1.
									if(bindAccountEnabled.equals("Y")) {
										button = (RadioButton) bigPushSwitch.getChildAt(0);
									} else {
										button = (RadioButton) bigPushSwitch.getChildAt(1);
									}
									button.setChecked(true);
									// The per-type rows follow the bind state of this reply, however late it comes.
									int rowsVisibility = bindAccountEnabled.equals("Y") ? View.VISIBLE : View.INVISIBLE;
									tradeMessageLayout.setVisibility(rowsVisibility);
									priceMessageLayout.setVisibility(rowsVisibility);
									inboxMessageLayout.setVisibility(rowsVisibility);

									//tradeEnabled
									if(tradeEnabled.equals("Y")){
										button = (RadioButton)tradeSwitch.getChildAt(0);
									}else{
										button = (RadioButton)tradeSwitch.getChildAt(1);
									}
									button.setChecked(true);

									//priceEnabled
									if(priceEnabled.equals("Y")){
										button = (RadioButton)priceSwitch.getChildAt(0);
									}else{
										button = (RadioButton)priceSwitch.getChildAt(1);
									}
									button.setChecked(true);

									//inboxEnabled
									if(inboxEnabled.equals("Y")){
										button = (RadioButton)inboxSwitch.getChildAt(0);
									}else{
										button = (RadioButton)inboxSwitch.getChildAt(1);
									}
									button.setChecked(true);

									// Attached only after all four groups show the server state.
									// This also means listeners are attached only when the reply
									// parsed fully.
									registerRadioListeners();

								} catch (Exception e1) {

									String eee = "eee = " + e1.toString();

									e1.printStackTrace();
								}
							}

	            	} catch (Exception e2) {

							e2.printStackTrace();
							
							// The error paths close the progress dialog, whether or not a dialog
							// is showing.
							PushMessageActivity.this.dismissProgressDialog();
	            	}
				}
			});
			
           }
           catch (Exception e3) {
				
			// Any exception while building the URL or starting the request ends up here, and the
			// screen keeps the rows hidden unless the delayed check shows them.
			PushMessageActivity.this.dismissProgressDialog();
		   }
		
		// The layouts are shown or hidden 300 ms later, based on whatever bindAccountEnabled holds
		// by then. If the status reply has not arrived yet, the value from the previous load, or
		// "" on the first load, decides visibility ("" counts as not "Y"); the reply sets them
		// again when it comes.
		ExtendedApplication.getInstance().runDelayed(300L, new Runnable() {

	   		@Override
	   		public void run() {
					
	   			if(bindAccountEnabled.equals("Y")){
					tradeMessageLayout.setVisibility(View.VISIBLE);
					priceMessageLayout.setVisibility(View.VISIBLE);
					inboxMessageLayout.setVisibility(View.VISIBLE);
				}else{
					tradeMessageLayout.setVisibility(View.INVISIBLE);
					priceMessageLayout.setVisibility(View.INVISIBLE);
					inboxMessageLayout.setVisibility(View.INVISIBLE);
				}
	   		}	});	
	}
	
	/**
	 * Sends the three per-type flags taken from the fields as they are now. The mapping parameter
	 * lists prefix+TRADE, prefix+PALERT and prefix+INBOX in that order, and enabled lists the
	 * flags in the same order. For a prefix p and flags Y, N, Y this gives
	 * mapping=pTRADE,pPALERT,pINBOX&enabled=Y,N,Y, so the two lists must keep the same order.
	 */
	@SuppressWarnings("deprecation")
	public void saveMappings(){
		
		String tradeSave = tradeEnabled;
		String priceSave = priceEnabled;
		String inboxSave = inboxEnabled;

		String postDataMessage = "TRADE" + " : " + tradeSave;
		String priceMessage = "PALERT : " + priceSave;
		String inboxMessage = "INBOX : " + inboxSave;
		
		/* Send message type settings to server */
		try {

			String url_link = ExtendedApplication.pushUrl + this.replaceMappingsAction;

        	url_link += "?platform=Android";
        	url_link += "&app_id=" + this.getPackageName();
        	url_link += "&version="  + DeviceInfo.getAppVersion();
        	url_link += "&mapping=" + SessionManager.getInstance().getUserSetting().getPushAccountPrefix() + "TRADE," + SessionManager.getInstance().getUserSetting().getPushAccountPrefix() + "PALERT," + SessionManager.getInstance().getUserSetting().getPushAccountPrefix() + "INBOX";
        	url_link += "&token=" + ExtendedApplication.pushToken;
        	url_link += "&device_id=" + DeviceInfo.getUniqueId();
        	url_link += "&enabled=" + tradeSave + "," + priceSave + "," + inboxSave;
        	
        	String url_message = "url_link = " + url_link;

        	// The reply is handled like the one in setPushEnabled: a non-2xx status or an
        	// unreadable body is only printed, and a non-empty "msg" is shown to the user.
        	HttpClient2.getInstance().get(url_link, new Callback() {													
			
				@Override
				public void onFailure(Call request, IOException e) {

					UiHelper.getInstance().showMessageRes(PushMessageActivity.this, R.string.alert_connectionerror);
				}
				
				@Override
				public void onResponse(Call request, Response response) throws IOException  {
		
	            	try {
	            			
	            	  if (!response.isSuccessful()) {

			              throw new IOException("Unexpected code " + response);
			            
			        }else{	
			        	
			        	try {
			        		
			            	String resStr = new String(response.body().bytes(), "UTF-8");
			            	JSONObject jObject = new JSONObject(resStr);	
							
				            String result_code = "";
				            String result_code_message = "";
				            
				            if(jObject.has("code")){
			            		result_code = jObject.getString("code");
				            }
				            
				            if(jObject.has("msg")){
				            	result_code_message = jObject.getString("msg");
				            }
				            
				            String cccc = "result_code = " + result_code;
				            
				            // Only a non-empty "msg" is shown, so a reply without that key gives
				            // the user no feedback.
				            if(!result_code_message.equals("")){
								UiHelper.getInstance().showMessage(PushMessageActivity.this, result_code_message);
				            }
				            
			        	} catch (Exception e1) {

								String eee = "eee = " + e1.toString();
								
								e1.printStackTrace();
						}
					}	
				} catch (Exception e2) {

						e2.printStackTrace();
						
						PushMessageActivity.this.dismissProgressDialog();
				}
			}});
           }catch (Exception e3) {
				
			PushMessageActivity.this.dismissProgressDialog();
		   }
	}
	
	/**
	 * Clears all four listeners so that the next loadPushSettings can set the radio buttons
	 * without firing them. The Throwable catch keeps a failure here from breaking onPause.
	 */
	void unregisterRadioListeners() {
		
		try{
		
			RadioGroup bigPushSwitch = (RadioGroup)findViewById(R.id.BigSwitchPushMessageSegmentGroup);
			RadioGroup tradeSwitch = (RadioGroup)findViewById(R.id.tradeMessageLayoutrSegmentGroup);
			RadioGroup priceSwitch = (RadioGroup)findViewById(R.id.priceMessageLayoutrSegmentGroup);
			RadioGroup inboxSwitch = (RadioGroup)findViewById(R.id.inboxMessageLayoutrSegmentGroup);	
			
			bigPushSwitch.setOnCheckedChangeListener(null);
			tradeSwitch.setOnCheckedChangeListener(null);
			priceSwitch.setOnCheckedChangeListener(null);
			inboxSwitch.setOnCheckedChangeListener(null);
			
		} catch (Throwable e2) {

			e2.printStackTrace();
		}
	}
	
	/**
	 * The master listener calls the server at once and shows or hides the rows. Each per-type
	 * listener only writes its field, and the new value reaches the server only when saveMappings
	 * runs.
	 */
	public void registerRadioListeners() {

		final RadioGroup bigPushSwitch = (RadioGroup)findViewById(R.id.BigSwitchPushMessageSegmentGroup);
		final RadioGroup tradeSwitch = (RadioGroup)findViewById(R.id.tradeMessageLayoutrSegmentGroup);
		final RadioGroup priceSwitch = (RadioGroup)findViewById(R.id.priceMessageLayoutrSegmentGroup);
		final RadioGroup inboxSwitch = (RadioGroup)findViewById(R.id.inboxMessageLayoutrSegmentGroup);	
		final LinearLayout tradeMessageLayout = (LinearLayout)findViewById(R.id.tradeMessageLayout);
		final LinearLayout priceMessageLayout = (LinearLayout)findViewById(R.id.priceMessageLayout);
		final LinearLayout inboxMessageLayout = (LinearLayout)findViewById(R.id.inboxMessageLayout);	

		bigPushSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {

				RadioButton checkedRadioButton = (RadioButton)group.findViewById(checkedId);
		         
				// Acts only for the button that has just become checked, and only for the two
				// known ids in each group.
				if (checkedRadioButton.isChecked()) {
		             
					if(checkedId == R.id.BigSwitchPushMessageEnableButton){
			
						try {
		
							// The bind request is asynchronous, so the rows become visible right
							// away, whatever the server later answers. bindAccountEnabled is not
							// updated here.
							setPushEnabled(true);
							tradeMessageLayout.setVisibility(View.VISIBLE);
							priceMessageLayout.setVisibility(View.VISIBLE);
							inboxMessageLayout.setVisibility(View.VISIBLE);
							
						} catch (Exception e) {

							e.printStackTrace();
						}
					}else if(checkedId == R.id.BigSwitchPushMessageDisableButton){

						try {

							// The rows are hidden at once, and the per-type fields keep their
							// values for a later save.
							setPushEnabled(false);
							tradeMessageLayout.setVisibility(View.INVISIBLE);
							priceMessageLayout.setVisibility(View.INVISIBLE);
							inboxMessageLayout.setVisibility(View.INVISIBLE);
							
						} catch (Exception e) {

							e.printStackTrace();
						}
					}
		         }
		    }
		});
		
		tradeSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {

				RadioButton checkedRadioButton = (RadioButton)group.findViewById(checkedId);
		         
				if (checkedRadioButton.isChecked()) {
		             
					if(checkedId == R.id.tradeMessageLayoutEnableButton){

						try {

							// Nothing is sent here; a later broadcast that triggers saveMappings
							// carries this value to the server.
							tradeEnabled = "Y";
							
						} catch (Exception e) {

							e.printStackTrace();
						}
					}else if(checkedId == R.id.tradeMessageLayoutDisableButton){

						try {

							tradeEnabled = "N";
							
						} catch (Exception e) {

							e.printStackTrace();
						}
					}
		         }
		    }
		});
		
		priceSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {

				RadioButton checkedRadioButton = (RadioButton)group.findViewById(checkedId);
		         
				if (checkedRadioButton.isChecked()) {
		             
					if(checkedId == R.id.priceMessageLayoutEnableButton){

						try {

							priceEnabled = "Y";
							
						} catch (Exception e) {

							e.printStackTrace();
						}
					}else if(checkedId == R.id.priceMessageLayoutDisableButton){

						try {

							priceEnabled = "N";
							
						} catch (Exception e) {

							e.printStackTrace();
						}
					}
		         }
		    }
		});
		
		inboxSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {

				RadioButton checkedRadioButton = (RadioButton)group.findViewById(checkedId);
		         
				if (checkedRadioButton.isChecked()) {
		             
					if(checkedId == R.id.inboxMessageLayoutEnableButton){

						try {

							inboxEnabled = "Y";
							
						} catch (Exception e) {

							e.printStackTrace();
						}
					}else if(checkedId == R.id.inboxMessageLayoutDisableButton){

						try {

							inboxEnabled = "N";
							
						} catch (Exception e) {

							e.printStackTrace();
						}
					}
		         }
		    }
		});
		
	}
	
	@Override
	public void onPause() {
		
		super.onPause();

		// Pairs with loadPushSettings in onResume, which attaches the listeners again once a fresh
		// reply has set the buttons.
		unregisterRadioListeners();

	}

	@Override
	public void onResume() {
		
		super.onResume();
		// Every resume reloads from the server, so per-type changes that were not yet saved are
		// overwritten by the reply.
		loadPushSettings();
    }

	/**
	 * Calls the bind_device endpoint with enabled=Y or enabled=N and shows the server's "msg" if
	 * it is not empty. It changes none of the fields, so the next status load decides what the
	 * master switch shows.
	 */
	public void setPushEnabled(boolean enabled){
		
		/* Bind or unbind this device on the server */
		try {

			String url_link = ExtendedApplication.pushUrl + this.bindDeviceAction;

        	url_link += "?platform=Android";
        	url_link += "&app_id=" + this.getPackageName();
        	url_link += "&version="  +  DeviceInfo.getAppVersion();
        	url_link += "&mapping=" + SessionManager.getInstance().getUserSetting().getPushAccountPrefix();
        	url_link += "&token=" + ExtendedApplication.pushToken;
        	url_link += "&device_id=" + DeviceInfo.getUniqueId();
        	if(enabled){
        		// Only the two literal values Y and N are sent, matching the "Y" test used when
        		// the status reply is read.
        		url_link += "&enabled=Y";
        	}else{
        		url_link += "&enabled=N";
        	}	
        	
        	String url_message = "url_link = " + url_link;

        	HttpClient2.getInstance().get(url_link, new Callback() {													
			
				@Override
				public void onFailure(Call request, IOException e) {

					// A connection failure only shows an alert; the rows were already shown or
					// hidden by the listener.
					UiHelper.getInstance().showMessageRes(PushMessageActivity.this, R.string.alert_connectionerror);
				}
				
				@Override
				public void onResponse(Call request, Response response) throws IOException  {
		
	            	try {
	            			
	            	  if (!response.isSuccessful()) {

			              throw new IOException("Unexpected code " + response);
			            
			        }else{	
			        	
			        	try {
			        		
			            	String resStr = new String(response.body().bytes(), "UTF-8");
			            	JSONObject jObject = new JSONObject(resStr);	
			            	
				            String result_code = "";
				            String result_code_message = "";
				            
				            if(jObject.has("code")){
			            		result_code = jObject.getString("code");
				            }
				                			            
				            if(jObject.has("msg")){
				            	result_code_message = jObject.getString("msg");
				            }
				            
				            String cccc = "result_code = " + result_code;
				            
				            if(!result_code_message.equals("")){
								UiHelper.getInstance().showMessage(PushMessageActivity.this, result_code_message);
				            }
							
			        	} catch (Exception e1) {

								String eee = "eee = " + e1.toString();
								
								e1.printStackTrace();
						}
					}	
				} catch (Exception e2) {

						e2.printStackTrace();
						
						PushMessageActivity.this.dismissProgressDialog();
				}
			}});
           }catch (Exception e3) {
				
			PushMessageActivity.this.dismissProgressDialog();
		   }
	}

}
