/*
 * Implements a numeric PIN pad whose digit, backspace and OK keys edit a password field and then
 * act according to the shared static AppUtils.pinPadMode. In mode N a first entry is validated and
 * kept in AppUtils.firstPinEntry before switching to R. In R a matching second entry leads, after
 * a 200 ms delay, to a fingerprint prompt and the disclaimer screen. In C and D the entry is
 * checked against the stored secure password and opens the main activity, with the delete_user
 * action in D. A broadcast receiver, registered on setup and on attach and removed on detach,
 * handles fingerprint results with the same navigation.
 */
package hk.com.lanberel.LanberelAuthenticator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import base.app.debug.util.DebugLog;
import hk.com.lanberel.LanberelAuthenticator.settings.AppUtils;
import hk.com.lanberel.boa.trade.R;
import hk.lanberel.ketradepro.util.AppContext;

/**
 * @Class Name LanberelKeyboardView
 * @Description Keyboard View
 */
public class LanberelKeyboardView extends FrameLayout implements View.OnClickListener {

	/**
	 * Password field from the inflated layout, filled by the digit keys and cleared after
	 * successful steps and wrong-password results.
	 */
	private EditText input;
	/**
	 * Non-null exactly while registered with the context, so registration and unregistration both
	 * use it as a guard against doing the work twice.
	 */
	private FingerprintReceiver fingerprintReceiver;
	/**
	 * Built once in setupViews and reused each time the receiver is registered again.
	 */
	private IntentFilter fingerprintFilter;


	/**
	 * Every constructor calls setupViews, so each way of creating the view inflates the layout and
	 * registers the receiver.
	 */
	public LanberelKeyboardView(Context context) {
		super(context);
		setupViews();
	}

	public LanberelKeyboardView (Context context, AttributeSet attrs){
        super(context, attrs);
        setupViews();
    }

    public LanberelKeyboardView (Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        setupViews();
    }

    /**
     * Read fresh on each call, so the delayed runnables see the text as it is when they run, not
     * as it was at the click.
     */
    public String getInputText(){
    	return input.getText().toString();
    }

	// ===================================
	//	OnClickListener
	// ===================================
	
	public void onClick(View v) {
		// Digit keys are recognised by their tag rather than their id; their label is appended, so
		// pressing 1 then 2 gives "12".
		if (v.getTag() != null && "number_button".equals(v.getTag())){
			input.append(((TextView)v).getText());
		}else if (v.getId() == R.id.t9_key_backspace){
			Editable text = input.getText();
			final int length = text.length();
			// Backspace on an empty field does nothing instead of deleting an invalid range.
			if (length > 0){
				text.delete(length-1, length);
			}
		}else if (v.getId() == R.id.t9_key_ok){
			// Progress is shown before the mode dispatch, and each handled outcome below hides it
			// again.
			AppUtils.getInstance().showProgress(this.getContext());
			if(AppUtils.pinPadMode.equals("N"))
			{
				// set password
				if(AppUtils.getInstance().isBlank(getInputText())){
					AppUtils.getInstance().hideProgress(this.getContext());
					AppUtils.getInstance().showAlert(this.getContext(), this.getResources().getString(R.string.error_input_password_empty));
				}else if(getInputText().length() < 6){
					AppUtils.getInstance().hideProgress(this.getContext());
					AppUtils.getInstance().showAlert(this.getContext(), this.getResources().getString(R.string.error_input_password_too_short));
				}else{
					// Keeps the first entry and switches to confirm mode, so the next OK compares
					// against it; the field is cleared for the second entry and a receive_password
					// broadcast tells other components.
					AppUtils.firstPinEntry = getInputText();
					AppUtils.pinPadMode = "R";
					Intent intent = DebugLog.createIntent("receive_password", "receive_password", "receive_password");
					input.setText(null);
					this.getContext().sendBroadcast(intent);
					AppUtils.getInstance().hideProgress(this.getContext());
				}
			}else if(AppUtils.pinPadMode.equals("R")){	
				// confirm password - for set password action only
				if(!getInputText().equals(AppUtils.firstPinEntry)){
					AppUtils.getInstance().hideProgress(this.getContext());
					AppUtils.getInstance().showAlert(this.getContext(), this.getResources().getString(R.string.error_input_password_not_match));
				}else{
					AppUtils.getInstance().postDelayed2(new Runnable() {

						@Override
						public void run() {
							AlertDialog.Builder alert = new AlertDialog.Builder( LanberelKeyboardView.this.getContext());
			
							alert.setTitle(LanberelKeyboardView.this.getResources().getString(R.string.message_set_finger_print_title));
							alert.setMessage(LanberelKeyboardView.this.getResources().getString(R.string.message_set_finger_print));
							// The dialog cannot be dismissed, so one of the two buttons always
							// runs and starts the disclaimer screen.
							alert.setCancelable(false);
							// The negative button is the enable choice and saves true; the
							// positive button below is the cancel choice and saves false.
							alert.setNegativeButton(R.string.alert_ok_enable, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									AppUtils.getInstance().saveFingerPin(LanberelKeyboardView.this.getContext(), true);
									Intent intent = new Intent(LanberelKeyboardView.this.getContext(), LanberelDisclaimerActivity.class);
									// The entry is read before the field is cleared two lines
									// later; clearing first would pass an empty string.
									intent.putExtra("pwd", getInputText());
									LanberelKeyboardView.this.getContext().startActivity(intent);
									AppUtils.getInstance().hideProgress(LanberelKeyboardView.this.getContext());
									input.setText(null);
								}
							});
							alert.setPositiveButton(R.string.alert_cancel_title, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									AppUtils.getInstance().saveFingerPin(LanberelKeyboardView.this.getContext(), false);
									Intent intent = new Intent(LanberelKeyboardView.this.getContext(), LanberelDisclaimerActivity.class);
									intent.putExtra("pwd", getInputText());
									LanberelKeyboardView.this.getContext().startActivity(intent);
									AppUtils.getInstance().hideProgress(LanberelKeyboardView.this.getContext());
									input.setText(null);
								}
							});
							alert.show();
						}
					}, 200);
				}
			}else if(AppUtils.pinPadMode.equals("C")){
				// check password
				AppUtils.getInstance().postDelayed2(new Runnable() {
					@Override
					public void run() {

			 			String password = getInputText();

						// Compares the stored secure password with the entry read when the
						// runnable runs, 200 ms after the click.
						if(!AppUtils.getInstance().getSecureString(LanberelKeyboardView.this.getContext(),AppUtils.passwordKey).equals(password)){

							AppUtils.getInstance().hideProgress(LanberelKeyboardView.this.getContext());
							AppUtils.getInstance().showAlert(LanberelKeyboardView.this.getContext(), LanberelKeyboardView.this.getResources().getString(R.string.error_input_password_wrong));
			                input.setText(null);
						}else {

							((Activity)LanberelKeyboardView.this.getContext()).finish();
							
							// The hosting activity, whose context must be an Activity for the
							// cast, was just finished, so returning from the main screen does not
							// show this PIN pad again.
							Intent intent = new Intent(LanberelKeyboardView.this.getContext(), LanberelFragmentMainActivity.class);
							
							LanberelKeyboardView.this.getContext().startActivity(intent);
							AppUtils.getInstance().hideProgress(LanberelKeyboardView.this.getContext());
							input.setText(null);
						}
						
					}
				}, 200);
			}else if(AppUtils.pinPadMode.equals("D")){
				// Same check as mode C, but the current activity is kept and the main activity is
				// asked to delete the user.
				AppUtils.getInstance().postDelayed2(new Runnable() {
					@Override
					public void run() {
						String inputText = getInputText();
						if (!AppUtils.getInstance().getSecureString(LanberelKeyboardView.this.getContext(),AppUtils.passwordKey).equals(inputText)) {
							AppUtils.getInstance().hideProgress(LanberelKeyboardView.this.getContext());
							AppUtils.getInstance().showAlert(LanberelKeyboardView.this.getContext(), LanberelKeyboardView.this.getResources().getString(R.string.error_input_password_wrong));
							input.setText(null);
						} else {

						Intent intent = new Intent(LanberelKeyboardView.this.getContext(), LanberelFragmentMainActivity.class);
						intent.setAction("delete_user");
						LanberelKeyboardView.this.getContext().startActivity(intent);
						AppUtils.getInstance().hideProgress(LanberelKeyboardView.this.getContext());
						input.setText(null);
						}
					}
				}, 200);
			}
		}
		
		
	}

	// ===================================
	//	private methods
	// ===================================
	private class FingerprintReceiver extends BroadcastReceiver {
		@Override
        public void onReceive(Context context, Intent data) {
        	// Anything thrown while handling the broadcast is printed instead of escaping
        	// onReceive.
        	try{
                if (data == null) {
                    return;
                }
                
                // A fingerprint success mirrors a correct password in mode C; the delete variant
                // mirrors mode D and likewise leaves the current activity open.
                if (data.getAction().equals("receive_fingerprint")) {
					((Activity)LanberelKeyboardView.this.getContext()).finish();
					
					Intent intent = new Intent(LanberelKeyboardView.this.getContext(), LanberelFragmentMainActivity.class);

					LanberelKeyboardView.this.getContext().startActivity(intent);
					AppUtils.getInstance().hideProgress(LanberelKeyboardView.this.getContext());
					input.setText(null);

    			} else if (data.getAction().equals("receive_fingerprint_delete")) {


					Intent intent = new Intent(LanberelKeyboardView.this.getContext(), LanberelFragmentMainActivity.class);
					intent.setAction("delete_user");
					LanberelKeyboardView.this.getContext().startActivity(intent);
					AppUtils.getInstance().hideProgress(LanberelKeyboardView.this.getContext());
					input.setText(null);

        		}
        	}catch (Throwable t){
        		t.printStackTrace();
        	}
        }
    }
	
	private void setupViews(){
		inflate(getContext(), R.layout.lanberel_keyboard_view, this);
		input = findView(R.id.password_field);
		findView(R.id.t9_key_0).setOnClickListener(this);
		findView(R.id.t9_key_1).setOnClickListener(this);
		findView(R.id.t9_key_2).setOnClickListener(this);
		findView(R.id.t9_key_3).setOnClickListener(this);
		findView(R.id.t9_key_4).setOnClickListener(this);
		findView(R.id.t9_key_5).setOnClickListener(this);
		findView(R.id.t9_key_6).setOnClickListener(this);
		findView(R.id.t9_key_7).setOnClickListener(this);
		findView(R.id.t9_key_8).setOnClickListener(this);
		findView(R.id.t9_key_9).setOnClickListener(this);
		findView(R.id.t9_key_backspace).setOnClickListener(this);
		findView(R.id.t9_key_ok).setOnClickListener(this);
	    
	    // The filter only accepts the two fingerprint actions handled by the receiver.
	    IntentFilter intentFilter = new IntentFilter();
	    intentFilter.addAction("receive_fingerprint");
	    intentFilter.addAction("receive_fingerprint_delete");
	    fingerprintFilter = intentFilter;
	    registerFingerprintReceiver();
	}

	private void registerFingerprintReceiver(){
		if (fingerprintReceiver != null) {
			return;
		}
		fingerprintReceiver = new FingerprintReceiver();
	    // From API 33 the receiver is registered as not exported; on older versions senders must
	    // hold AppContext.BROADCAST_PERMISSION.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
	        getContext().registerReceiver(fingerprintReceiver, fingerprintFilter, Context.RECEIVER_NOT_EXPORTED);
	    } else {
	        getContext().registerReceiver(fingerprintReceiver, fingerprintFilter, AppContext.BROADCAST_PERMISSION, null );
	    }
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registers again after the view is reattached, since detaching unregisters; on the first
		// attach the non-null guard skips a second registration.
		registerFingerprintReceiver();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (fingerprintReceiver != null) {
			// Nulling the field lets a later attach register a fresh receiver.
			getContext().unregisterReceiver(fingerprintReceiver);
			fingerprintReceiver = null;
		}
		super.onDetachedFromWindow();
	}
	
	/**
	 * The cast is unchecked, so asking for the wrong view type fails with a ClassCastException
	 * where the result is used.
	 */
	protected <T extends View> T findView(int id) {
        return (T) super.findViewById(id);
    }
}
