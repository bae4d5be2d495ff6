/*
 * Keeps one shared spinner dialog for the main activity that shows the message field and cannot be
 * closed by back or outside touches. getInstance builds it lazily, and show copies the message
 * into its text view each time it appears. dismissInstance closes and forgets it, so the next
 * getInstance builds a new one.
 */
package com.gartador.stocktrader.ui.isl.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import app.util.AppManager;
import hk.com.lanberel.boa.trade.R;

public class LoadSpinnerDialog extends Dialog {
    private static LoadSpinnerDialog instance;
    private TextView messageView;
    private String message;

    private LoadSpinnerDialog(Activity activity) {
        super(activity);

        new Runnable() {

            @Override
            public void run() {
                if (isShowing()) {
                    dismiss();
                }
                show();
            }
        };

    }

    public synchronized static LoadSpinnerDialog getInstance() {
        if (instance == null) {
            instance = new LoadSpinnerDialog(AppManager.getInstance()
                    .getMainActivity());
        }

        return instance;
    }

    /**
     * Works when no dialog exists, and clears the cached instance in both cases.
     */
    public synchronized static void dismissInstance() {
        if (instance != null) {
            instance.dismiss();
        }

        instance = null;
    }

    public String getMessage() {
        return message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loadspinner);

        messageView = (TextView) findViewById(R.id.loadspinner_textViewMessage);

        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        // super.show runs onCreate on the first display, so messageView is assigned before the
        // text is set.
        super.show();
        messageView.setText(message);
    }

    @Override
    public void onBackPressed() {
    }
}
