/*
 * Shows a passcode for the client account passed in the intent and lets the user fetch a fresh one
 * with the submit button. When passcode mode is on, each fetch disables the button and starts a
 * 90-second countdown; each tick updates a caption and stores the time left, and at the end the
 * button is enabled again. onStop cancels the timer and onResume restarts it from the stored time,
 * so the countdown continues rather than resets. With passcode mode off there is no timer, and the
 * account is appended to the caption.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.com.lanberel.LanberelAuthenticator.AuthenticatorHelper;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.util.UiHelper;

public class ShowPasscodeActivity extends ExtendedActivity implements MarketInfoFragment.OnFragmentViewCreatedListener
{

	/**
	 * Account from the "chosen_client_acc" extra, or null if the extra is missing; it is passed to
	 * the passcode lookup on every refresh.
	 */
	private String chosenClientAcc;
	private TextView captionView = null;
	private TextView passcodeTextView = null;
	private TextView timerCaptionView = null;
	private Button submitButton = null;
	/**
	 * Milliseconds left as of the last tick; it stays zero until a tick has run, and while it is
	 * zero onResume starts no timer.
	 */
	private long remainingMillis;
	private CountDownTimer countDownTimer;

	@Override
	public int getLayoutResourceId()
	{
		return R.layout.view_show_passcode;
	}

	@Override
	public void initContent(Bundle savedInstanceState)
	{

	}

	@Override
	protected void onCreate(Bundle inState)
	{

		super.onCreate(inState);

		Intent intent = getIntent();

		captionView = (TextView) findViewById(R.id.login_fringerprint_show_passcode_caption2);
		passcodeTextView = (TextView) findViewById(R.id.login_fringerprint_show_passcode_text);
		timerCaptionView = (TextView) findViewById(R.id.login_fringerprint_show_passcode_timer_caption);

		submitButton = (Button) findViewById(R.id.show_passcode_submit_btn);

		chosenClientAcc = intent.getStringExtra("chosen_client_acc");

		if (!ExtendedApplication.passcodeEnabled)
		{
			captionView.append(" " + chosenClientAcc);
		}
		else
		{
			// The button stays disabled until the countdown's onFinish enables it.
			UiHelper.getInstance().setViewEnabled(submitButton, false);

			// Set the 90 seconds timer
			if (countDownTimer != null)
			{
				countDownTimer.cancel();
			}
			startCountDown(90000);
		}

		updatePasscodeText();

		submitButton.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent)
			{
				if (motionEvent.getAction() == MotionEvent.ACTION_UP)
				{
					// The passcode refreshes when the finger is lifted. Returning false below
					// leaves the touch unconsumed, so the button's own touch handling still runs.
					updatePasscodeText();

					if (ExtendedApplication.passcodeEnabled)
					{
						UiHelper.getInstance().setViewEnabled(submitButton, false);

						// Set the 90 seconds timer
						if (countDownTimer != null)
						{
							countDownTimer.cancel();
						}
						startCountDown(90000);
					}
				}
				return false;
			}
		});
	}

	@Override
	public void onFragmentViewCreated(Fragment fragment)
	{
	}

	@Override
	public void onPause()
	{
		super.onPause();

	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Restarts from the time saved by the last tick, because onStop cancelled the running
		// timer.
		if (ExtendedApplication.passcodeEnabled)
		{
			if (remainingMillis > 0)
			{
				startCountDown(remainingMillis);
			}
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();

		if (countDownTimer != null)
		{
			countDownTimer.cancel();
		}
	}

	@Override
	public boolean handleAction(int actionId, int resultCode, Object parameter)
	{
		return false;
	}

	public void startCountDown(long remainingMillis)
	{
		// The extra 100 ms makes the first tick, at about 90100 ms left for a 90000 ms start, show
		// 90 after integer division by 1000 instead of 89.
		countDownTimer = new CountDownTimer(remainingMillis + 100, 1000)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
				// every tick
				UiHelper.getInstance().setViewEnabled(submitButton, false);

				String debugMessage = "millisUntilFinished = " + millisUntilFinished;

				// The caption resource holds a %s placeholder that is replaced with whole seconds
				// left; for example, 45300 ms shows 45.
				String caption = getResources().getText(R.string.login_fringerprint_show_passcode_timer_caption).toString();
				caption = caption.replace("%s", millisUntilFinished / 1000 + "");

				timerCaptionView.setText(caption);
				// Saved so onResume can continue from here after onStop has cancelled this timer.
				ShowPasscodeActivity.this.remainingMillis = millisUntilFinished;
			}

			@Override
			public void onFinish()
			{
				// finish callback
				UiHelper.getInstance().setViewEnabled(submitButton, true);
				// The expired caption replaces the countdown text only when the timer runs out;
				// the button was enabled just above.
				String expiredMessage =	getResources().getText(R.string.login_fringerprint_show_passcode_timer_expired_caption).toString();
				timerCaptionView.setText(expiredMessage);
			}
		}.start();
	}

	public void updatePasscodeText()
	{
			AuthenticatorHelper.getInstance();
			// The passcode comes from the static getPasscode call with this activity, an empty
			// string and the chosen account, and is fetched again on every call.
			passcodeTextView.setText(AuthenticatorHelper.getPasscode(ShowPasscodeActivity.this, "", chosenClientAcc));
	}
}
