/*
 * Keeps one shared alert dialog for the main activity, with a message view and three buttons; each
 * button click posts a stored runnable to a stored handler. The view fields are only assigned in
 * onCreate, which runs when the dialog is first shown. dismissOnUiThread runs dismissAction on the
 * activity's UI thread, which clears every stored handler and action, blanks the message, hides
 * the buttons and closes the dialog. clearInstance drops the cached dialog, so the next
 * getInstance builds one from the current main activity.
 */
package com.gartador.stocktrader.ui.isl.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.util.AppManager;
import hk.com.lanberel.boa.trade.R;

public class AlertViewDialog extends Dialog {

    /**
     * Created lazily by getInstance and dropped, without being dismissed, by clearInstance.
     */
    private static AlertViewDialog instance;

    private TextView messageView;
    private Button centerButton;
    private Button leftButton;
    private Button rightButton;

    private Runnable centerAction;
    private Runnable leftAction;
    private Runnable rightAction;

    private Handler centerHandler;
    private Handler leftHandler;
    private Handler rightHandler;

    private AlertViewDialog(Activity activity) {
        super(activity);

        new Runnable() {

            @Override
            public void run() {
                dismissOnUiThread();
            }
        };

        // Touches views, so it must run on the UI thread and only after onCreate has assigned the
        // view fields. The buttons are made invisible rather than gone, so the layout keeps their
        // space.
        dismissAction = new Runnable() {

            @Override
            public void run() {
                centerHandler = null;
                leftHandler = null;
                rightHandler = null;

                centerAction = null;
                leftAction = null;
                rightAction = null;

                messageView.setText("");
                centerButton.setVisibility(View.INVISIBLE);
                leftButton.setVisibility(View.INVISIBLE);
                rightButton.setVisibility(View.INVISIBLE);
                dismiss();
            }
        };
    }

    /**
     * Synchronized so that concurrent first calls build a single dialog. The dialog stays bound to
     * whichever activity was main at that first call until clearInstance.
     */
    public synchronized static AlertViewDialog getInstance() {
        if (instance == null) {
            instance = new AlertViewDialog(AppManager.getInstance()
                    .getMainActivity());
        }

        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is set, so this stays
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_alertview);

        centerButton = (Button) findViewById(R.id.alertview_buttonAlertCenter);
        leftButton = (Button) findViewById(R.id.alertview_buttonAlertLeft);
        rightButton = (Button) findViewById(R.id.alertview_buttonAlertRight);
        messageView = (TextView) findViewById(R.id.alertview_textFieldAlertMessage);

        centerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabling the button first means further taps cannot post the same action again
                // before it runs.
                centerButton.setEnabled(false);
                centerHandler.post(centerAction);
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rightButton.setEnabled(false);
                rightHandler.post(rightAction);
            }
        });

        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                leftButton.setEnabled(false);
                leftHandler.post(leftAction);
            }
        });

        setCanceledOnTouchOutside(false);
    }

    public synchronized static void clearInstance() {
        instance = null;
    }

    @Override
    public void onBackPressed() {
    }

    private Runnable dismissAction;

    /**
     * Callable from any thread: runOnUiThread runs the action at once when already on the UI
     * thread and queues it otherwise.
     */
    public void dismissOnUiThread() {
        Activity activity = AppManager.getInstance().getMainActivity();
        activity.runOnUiThread(dismissAction);
    }

}
