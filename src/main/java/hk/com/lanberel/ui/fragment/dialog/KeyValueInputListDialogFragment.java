/*
 * Confirmation dialog base that lists key/value entries, pins itself to the top of the screen and
 * delays acceptance for a configured timeout counted from construction. onCreateView binds the
 * entries to an adapter, wires the buttons and starts a once-per-second countdown that shows the
 * remaining seconds on the OK label. Subclasses supply the entries, layout, title, colours, button
 * texts and the onConfirmed, onAccepted and onCancelled hooks. getKeyValueDataAsHashMap turns the
 * entries into the submitted values.
 */
package hk.com.lanberel.ui.fragment.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.util.AppSettings;
import hk.com.lanberel.ui.ActionHandler;
import hk.com.lanberel.ui.list.KeyValueAdapter;
import hk.com.lanberel.xml.model.KeyValueInputListEntryModel;
import base.app.debug.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class KeyValueInputListDialogFragment extends DialogFragment implements ActionHandler {

    public interface ConfirmationCallback {
        public void onCancelled();
        public void onConfirmed();
    }
    private Button okButton = null;
    private Button cancelButton = null;
    /**
     * Set in the constructor, so the timeout runs from object creation rather than from when the
     * dialog is shown.
     */
    private long createdTime = 0;
    private ConfirmationCallback callback = null;
    
    protected ArrayList<KeyValueInputListEntryModel> entries = null;
    protected KeyValueAdapter adapter = null;

    protected KeyValueInputListDialogFragment() {
        this.createdTime = System.currentTimeMillis();
    }

    public KeyValueAdapter createAdapter() {
        return new KeyValueAdapter();
    }
    
    public ConfirmationCallback getCallback() {
        return callback;
    }

    public Button getCancelButton() {
        return cancelButton;
    }
    
    /**
     * Requires entries to be set. For text, input and password entries, a non-null hidden value
     * wins over the visible value; hidden entries use value only. Other types, and entries with a
     * null key or no value, are left out. A later entry with the same key overwrites an earlier
     * one.
     */
    public HashMap<String, String> getKeyValueDataAsHashMap() {
        //get value from the model
        HashMap<String, String> ret = new HashMap<String, String>();
        for (int i=0; i< this.entries.size(); i++) {
            KeyValueInputListEntryModel m = this.entries.get(i);
            String key = m.key;
            String value = null;
            if (m.type.equals("text")) {
                if (m.hidden != null && m.hidden.length() >= 0) {
                    value = m.hidden;
                } else if (m.value != null && m.value.length() >= 0){
                    value = m.value;
                }
            } else if (m.type.equals("input") || m.type.equals("password")) {
                if (m.hidden != null && m.hidden.length() >= 0) {
                    value = m.hidden;
                } else if (m.value != null && m.value.length() >= 0){
                    value = m.value;
                }
            } else if (m.type.equals("hidden")) {
                if (m.value != null && m.value.length() >= 0){
                    value = m.value;
                }
            }            
            if (key != null && value != null) {
                ret.put(key, value);
            }
        }
        return ret;
    }

    public Button getOKButton() {
        return okButton;
    }

    /**
     * Remaining time is createdTime + timeout + 500 - now, rounded up to whole seconds. For
     * example, a 3000 ms timeout checked 1200 ms after creation gives 2300 ms, and so 3. A timeout
     * of -1 means no delay and returns 0; past the deadline the result drops to zero or below.
     */
    protected long getRemainingSeconds() {
        long currentTime = System.currentTimeMillis();
        long timeout = AppSettings.getInstance().getComfirmationTimeout();
        if (timeout == -1) {
            return 0;
        }
        long maxTime = currentTime - (timeout + 500);
        long remainingTime = this.createdTime - maxTime;
        return (long) Math.ceil(remainingTime / 1000.0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog must be non-null here, so the fragment has to be shown as a dialog; the window
        // is anchored top-centre.
        WindowManager.LayoutParams wlp = this.getDialog().getWindow().getAttributes();
        wlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        this.getDialog().getWindow().setAttributes(wlp);
        View rootView = inflater.inflate(this.getLayoutId(), container, false);
        TextView headerTextView = (TextView) rootView.findViewById(R.id.headerTextView);
        ListView listView = (ListView) rootView.findViewById(R.id.keyValueListView);
        okButton = (Button) rootView.findViewById(R.id.okButton);
        cancelButton =(Button)rootView.findViewById(R.id.cancelButton);
        // The header and both buttons are used without null checks, so subclass layouts must
        // provide them; the later null checks only guard the listener setup.
        headerTextView.setBackgroundColor(this.getHeaderColor());

        headerTextView.setText(getTitle());
        okButton.setText(getOkTextId());
        cancelButton.setText(getCancelTextId());

        if (listView != null) {
            DebugLog.log("onActivityCreated __listView").append(this.getClass().getSimpleName()).toString();
            // The adapter is created once, kept across view rebuilds, and rebound to the current
            // entries each time.
            if (this.adapter == null) {
                this.adapter = this.createAdapter();
            }
            this.adapter.setDataObject(this.entries);
            listView.setAdapter(this.adapter);
            this.adapter.notifyDataSetChanged();
        }

        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Order on cancel: dismiss, then the subclass hook, then the external
                    // callback.
                    KeyValueInputListDialogFragment.this.dismiss();
                    KeyValueInputListDialogFragment.this.onCancelled();
                    if (callback != null) {
                        callback.onCancelled();
                    }
                }
            });
        }

        if (okButton != null) {
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Treating -1 as no delay, a press is accepted only when more than timeout +
                    // 1000 ms have passed since creation, because the 500 ms buffer is subtracted
                    // twice. With a 3000 ms timeout, presses before 4000 ms do nothing.
                    long timeout = AppSettings.getInstance().getComfirmationTimeout();
                    if (timeout == -1) {
                        timeout = 0;
                    }
                    String params = "timeout" + timeout;
                    
                    long currentTime = System.currentTimeMillis();
                    long buffer = 500;
                    long maxTime = currentTime - buffer;

                    // only accept once the confirmation delay has passed
                    if (maxTime - (timeout + buffer) > createdTime) {
                        // Order on accept: the onConfirmed hook runs before dismissal, then
                        // onAccepted, then the external callback.
                        KeyValueInputListDialogFragment.this.onConfirmed();
                        KeyValueInputListDialogFragment.this.dismiss();
                        KeyValueInputListDialogFragment.this.onAccepted();

                        if (callback != null) {
                            callback.onConfirmed();
                        }
                    }
                }
            });
        }

        this.startCountdown(true);

        return rootView;
    }

    public void setCallback(ConfirmationCallback callback) {
        this.callback = callback;
    }

    protected void setEntries(ArrayList<KeyValueInputListEntryModel> entries) {
        this.entries = entries;
    }

    protected String getTitle() {
        return ExtendedApplication.getAppContext().getString(R.string.accountportfolio_avail_pp);
    }

    /**
     * Reschedules itself every 1000 ms through runDelayed while seconds remain, rewriting the OK
     * label each time. When the count reaches zero on a later pass, it writes the final zero
     * label; a first call with nothing remaining leaves the plain label untouched.
     */
    protected void startCountdown(boolean firstTime) {
        try {
            long remaining = this.getRemainingSeconds();
            if (remaining > 0) {

                this.updateOkText(remaining);
                ExtendedApplication.getInstance().runDelayed(1000, new Runnable() {
                    @Override
                    public void run() {
                        KeyValueInputListDialogFragment.this.getRemainingSeconds();
                        KeyValueInputListDialogFragment.this.startCountdown(false);
                    }
                });
            } else {
                if (firstTime == false) {
                    this.updateOkText(remaining);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    protected void updateOkText(long remaining) {
        try {
            // Formats the OK string followed by the count in brackets, e.g. label(3). Any failure
            // is printed and ignored, so a pending countdown tick does not crash.
            String okText = String.format("%s(%d)", this.getString(this.getOkTextId()), remaining);
            this.okButton.setText(okText);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Empty defaults for subclasses; the button handlers above fix when each one runs.
     */
    protected void onConfirmed() {
    }
    
    protected void onCancelled() {
        
    }
    
    protected void onAccepted() {
        
    }

    protected int getHeaderColor() {
        return ExtendedApplication.getAppContext().getResources().getColor(R.color.DarkGray);
    }

    /**
     * Consumes no actions.
     */
    @Override
    public boolean handleAction(int actionCode, int requestCode, Object data) {
        return false;
    }
    
    protected int getLayoutId() {
        return R.layout.dialog_keyviewinputlist;
    }
    
    protected int getCancelTextId() {
        return R.string.alert_cancel_title;
    }
    
    protected int getOkTextId() {
        return R.string.alert_ok_title;
    }
}
