/*
 * Lets a user ask for a password reset by entering a username and an email address. A button click
 * checks that both fields are filled and asks for confirmation. After confirmation it shows a
 * progress dialog and sends the request through TradeRequestSender. onResume registers this screen
 * as the SessionManager callback and UI context, and onPause clears both, so the screen is
 * registered only while it is in the foreground. A successful reply that carries a non-empty
 * prompt closes the screen three seconds later.
 */
package hk.com.lanberel.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.api.ProtocolMessage;
import hk.com.lanberel.api.XmlRequestPacket;
import hk.com.lanberel.api.ConnectionListener;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.api.TradeRequestSender;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.util.UiHelper;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;

public class ResetPasswordActivity
    extends ExtendedActivity
    implements MarketInfoFragment.OnFragmentViewCreatedListener, ConnectionListener
{   
    static
    {
        String bottomButtonHiddenKey = ExtendedApplication.getAppContext().getPackageName() + ".BOTTOM_BUTTON_HIDDEN";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        TextView headerTextView = (TextView)findViewById(R.id.headerTextView);
        final Button resetButton = (Button)findViewById(R.id.resetPasswordButton);
        EditText usernameEditText = (EditText)findViewById(R.id.usernameEditText);
        EditText emailEditText = (EditText)findViewById(R.id.emailEditText);
        
        // The click handler looks up both fields again through the activity at click time, so it
        // reads whatever text they hold at that moment.
        resetButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                try
                {  
                    Activity activity = ResetPasswordActivity.this;
                    EditText usernameEditText = (EditText)activity.findViewById(R.id.usernameEditText);
                    EditText emailEditText = (EditText)activity.findViewById(R.id.emailEditText);
                    
                    // If either field has length 0, an alert is shown and nothing is sent; text
                    // made only of spaces still counts as filled.
                    if (usernameEditText.getText().length() == 0 || emailEditText.getText().length() == 0)
                    {
                        UiHelper.getInstance().showMessageRes(activity, R.string.alert_change_passwoed_empty_field);

                    }
                    else
                    {
                        // The reset request is sent only from this positive button, so dismissing
                        // the confirmation sends nothing and shows no progress dialog.
                        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id) 
                            {
                                ResetPasswordActivity activity = ResetPasswordActivity.this;
                                EditText usernameEditText = (EditText)activity.findViewById(R.id.usernameEditText);
                                EditText emailEditText = (EditText)activity.findViewById(R.id.emailEditText);
                                
                                activity.showProgressDialog();
                                TradeRequestSender.getInstance().resetPasswordByEmail(usernameEditText.getText().toString(), emailEditText.getText().toString());
                            }
                        };
                                
                        // The dialog is attached to the application's current activity, with the
                        // alert_reset_password string as its message.
                        UiHelper.getInstance().showConfirmDialog(ExtendedApplication.getCurrentActivity(), getResources().getString(R.string.alert_reset_password), positiveListener);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        
        // The pressed and released background swap is installed only when the app's package name
        // matches this one build.
        if(getPackageName().toString().equals("hk.com.lanberel.run.trade")){
			resetButton.setOnTouchListener(new View.OnTouchListener()
			{			
				@Override
				public boolean onTouch(View view, MotionEvent event)
				{

					if(event.getAction() ==  MotionEvent.ACTION_DOWN){
						resetButton.setBackground(getResources().getDrawable(R.drawable.sec_login_btn_pressed));
					}
					else if(event.getAction() ==  MotionEvent.ACTION_UP){
						resetButton.setBackground(getResources().getDrawable(R.drawable.sec_login_btn));
					}				
									
					// Returning false leaves the touch event unconsumed, so the click listener
					// above still fires.
					return false;
				}
			});
		}
        
        // This runs for every build, so the button always starts with the unpressed background and
        // the forgot-password text colour.
        resetButton.setBackground(getResources().getDrawable(R.drawable.sec_login_btn));
        resetButton.setTextColor(getResources().getColor(R.color.theme1_forget_pw_button_text_colour));
    }
    
    @Override
    public void onStarted(){
        
    }
    
    @Override
    public void onPause() 
    {
        super.onPause();
        
        // Both are cleared on pause and set again in onResume, so the session holds this screen
        // only while it is visible.
        SessionManager.getInstance().setCallback(null);
        SessionManager.getInstance().setUIContext(null);
        
    }
    
    @Override
    public void onResume()
    {
        super.onResume();

        SessionManager.getInstance().setCallback(this);
        SessionManager.getInstance().setUIContext(this);
    }

    @Override
    public void onFragmentViewCreated(Fragment fragment)
    {
    }

    @Override
    public void initContent(Bundle savedInstanceState)
    {
        
    }

    @Override
    public int getLayoutResourceId()
    {
        return R.layout.activity_reset_password;
    }
    
    @Override
    public void onResponse2(final XmlRequestPacket request, final XMLApiResponseMessage responseMessage, final int ack)
    {
        try
        {
        // A status of 0 means success; a null or non-numeric status makes parseInt throw, the
        // catch below swallows it, and the screen stays open.
        if (Integer.parseInt(responseMessage.status) == 0)
        {
            // Success with a null or empty prompt leaves the screen open; only a non-empty prompt
            // schedules the close.
            if (responseMessage.message_prompt != null && responseMessage.message_prompt.length() > 0)
            {
                // Close the screen shortly after a successful reset
                ExtendedApplication.getInstance().runDelayed(3000L, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ResetPasswordActivity.this.finish();
                    }
                });
            }
        }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    @Override
    public void onMessageResult(ProtocolMessage message, int messageType, int ack)
    {
        
    }

    @Override
    public boolean handleAction(int actionId, int arg1, Object arg2)
    {
        return false;
    }
}
