package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.ui.ExtendedActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PushResultActivity extends ExtendedActivity {

	/**
	 * Handles an opening by a notification for both a fresh start and a new intent. A "type" extra
	 * that parses as a JSON object, or a clicked push with a "type" key in its custom content,
	 * clears the pending help dialog.
	 */
	private void handleNotificationOpening() {
		
		String typeExtra = getIntent().getStringExtra("type");
		
		if(typeExtra != null){
			
			try {
				
				new JSONObject(typeExtra);
				ExtendedApplication.getInstance().clearHelpDialogPending();
		
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
		
		// XGPushManager returns null when the activity was not opened by a notification click. In
		// that case the activity stays open.
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);

	    if (click!= null) {
	        // 獲取自定義key-value
	        try{

					String clickContent = "XGPushClickedResult 1 : " +  click.getCustomContent();

					clickContent = "XGPushClickedResult 1 : " +  click.getCustomContent();
					
					JSONObject jsonObj = new JSONObject(click.getCustomContent());
					
					// getString throws if the key is missing, so the pending help dialog is then
					// left as it is. The null check after it can never be false.
					String clickType = jsonObj.getString("type");
					
					if(clickType != null){
					
						ExtendedApplication.getInstance().clearHelpDialogPending();
						
					}
					
					clickContent = "XGPushClickedResult 2 : " +  click.getCustomContent();

					clickContent = "XGPushClickedResult 2 : " +  click.getCustomContent();
					
	        } catch (Exception e) {
	
						e.printStackTrace();
				}
	        
	        // The activity closes after any notification click, whether or not the parsing
	        // succeeded.
	        finish();
	    }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);	
		
		handleNotificationOpening();
	}
	
	@Override
	public void onNewIntent(Intent intent) {

		// The new intent replaces the stored one, so the new notification's extras are handled.
		setIntent(intent);
		handleNotificationOpening();
	}

	@Override
	public boolean handleAction(int actionViewId, int selectedItemId, Object selectedItemValue) {

		return false;
	}

	@Override
	public void onFragmentViewCreated(Fragment f) {

	}

	@Override
	public void initContent(Bundle savedState) {

	}

}
