/*
 * Runs a full-screen client account search dialog. Each edit of the search box sets a status and
 * restarts a debounce timer. When the timer fires, an enquiry is sent with the box's current text.
 * The reply comes back through onResponse2, because onCreateDialog registers this fragment as the
 * session manager's second callback; it replaces tableDataResult, updates the status label and
 * rebuilds the list. Tapping a row hands the matching result record to the callback and dismisses.
 * onCreateDialog must inflate dialogView before the other helpers run, since all of them look up
 * their views inside it.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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

import base.app.debug.util.DebugLog;
import hk.lanberel.ketradepro.marketinfo.config.MarketInfoConfig;
import hk.com.lanberel.api.ConnectionListener;
import hk.com.lanberel.api.ProtocolMessage;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.api.TradeRequestSender;
import hk.com.lanberel.api.XmlRequestPacket;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.managed_client_acc_enq_response;
import hk.com.lanberel.xml.model.managed_client_acc_enq_response_cacc;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ClientAccSearchDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener, ConnectionListener {

    /**
     * Holds managed_client_acc_enq_response_cacc records in the order populateList adds them as
     * rows, so a list position indexes this list directly.
     */
    private ArrayList tableDataResult;

    private ClientAccSelectCallback callback;
    View dialogView;
    EditText searchBox;
    String selectedAccString;
    /**
     * 0 shows the no-result text, 1 shows the loading text with the progress bar, and 2 shows the
     * has-result text; see updateStatus.
     */
    int statusCode;

    /**
     * The single pending debounce timer; it is replaced on each keystroke.
     */
    private Timer searchTimer = null;
    private long lastSearchTime;

    /**
     * Debounces searches by cancelling any pending timer before starting a new one, so only the
     * last edit within the configured wait sends a request. With a 500 ms wait, for example, edits
     * at 0, 200 and 400 ms cancel the first two timers, and one request goes out at about 900 ms.
     */
    public void scheduleSearch() {
        // Created on the calling thread, the UI thread when called from onTextChanged. Timer tasks
        // run on the Timer's own background thread, so the work is posted back here before any
        // view is touched.
        final Handler handler = new Handler(); // run on UiThread
        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer.purge();
            searchTimer = null;
        }
        // A cancelled Timer cannot schedule again, so a new one is built each time.
        searchTimer = new Timer();

        TimerTask doAsyncTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String selectedAcc = selectedAccString;
                            // An empty selection from the arguments is treated as no selection.
                            if(selectedAccString.equals("")){
                                selectedAcc = null;
                            }
                            String selectionString = "selectedClientAccString" + selectedAcc;

                            String identifier = "selectedClientAccString" + selectedAcc;

                            lastSearchTime = System.currentTimeMillis();
                            EditText searchBoxTmp = (EditText) dialogView.findViewById(R.id.serachBox);
                            // Reads the box when the timer fires, not when it was scheduled, so
                            // the request carries the latest text. The answer arrives in
                            // onResponse2.
                            TradeRequestSender.getInstance().requestManagedClientAccEnquiry(searchBoxTmp.getText().toString());
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        searchTimer.schedule(doAsyncTask, MarketInfoConfig.getInstance().getAutoCompleteWaitingTime());
    }

    /**
     * Builds a new adapter on each call and installs it on the list. A null tableDataResult gives
     * an empty list. It also sets the searchBox field, which onCreateDialog uses later, so it must
     * run before that use.
     */
    public void populateList() {
        ArrayList<ClientAccItem> clientAccItemArrayList = new ArrayList<>();
        ArrayAdapter adapter = new ClientAccAdapter(getActivity(), clientAccItemArrayList);

        searchBox = (EditText) dialogView.findViewById(R.id.serachBox);

        ListView listView = (ListView) dialogView.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        for (int i = 0; tableDataResult != null && i < tableDataResult.size(); i++) {
            managed_client_acc_enq_response_cacc cacc = (managed_client_acc_enq_response_cacc) tableDataResult.get(i);
            final String clientAccCode =  cacc.client_acc_code;
            String clientAccName = cacc.name_eng;
            final String nameBig5 = cacc.name_big5;
            final String nameGb = cacc.name_gb;
            // The ClientAccItem arguments are, in order, code, English name, Big5 name and GB
            // name.
            adapter.add(new ClientAccItem(clientAccCode, clientAccName, nameBig5, nameGb));
        }
        adapter.notifyDataSetChanged();
    }

    public void bindSearchBox() {
        EditText serachBoxTextView = (EditText) dialogView.findViewById(R.id.serachBox);
        serachBoxTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (callback == null) {
                    return;
                }

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters inserted. Typing one letter gives 1 and shows
                // loading; a pure deletion gives 0 and shows the no-result text, yet a search is
                // still scheduled.
                if (count > 0) {
                    statusCode = 1;
                } else {
                    statusCode = 0;
                }

                lastSearchTime = System.currentTimeMillis();
                updateStatus();
                scheduleSearch();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * First resets to the no-result text with the bar hidden, then overrides that for codes 1 and
     * 2. Any other code keeps the reset state.
     */
    public void updateStatus() {
        ProgressBar progressBar = (ProgressBar) dialogView.findViewById(R.id.progressSearchBar);
        TextView statusLabel = (TextView) dialogView.findViewById(R.id.statusTextView);

        statusLabel.setText(R.string.searchdialogfragment_no_result);
        progressBar.setVisibility(View.GONE);

        if (statusCode == 1) {
            progressBar.setVisibility(View.VISIBLE);
            statusLabel.setText(R.string.searchdialogfragment_loading);
        } else if (statusCode == 2) {
            statusLabel.setText(R.string.searchdialogfragment_hv_result);
        }
    }

    public ClientAccSelectCallback getCallback() {
        return callback;
    }

    public ArrayList getTableDataResult() {
        return tableDataResult;
    }

    /**
     * Inflates the view, reads the arguments, styles the window, then wires the search box, list,
     * session callback, status and back button.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);

        dialogView = getActivity().getLayoutInflater().inflate(R.layout.search_dialog_fragment, null);

        Bundle bundle = this.getArguments();
        // The fragment must be given an arguments Bundle before it is shown. A missing key yields
        // an empty string.
        selectedAccString = bundle.getString("selectedClientAccString", "");

        // Dialog window background
        Drawable transparentDrawable = new ColorDrawable(0xFFFFFF);
        transparentDrawable.setAlpha(130);
        dialog.getWindow().setBackgroundDrawable(transparentDrawable);

        dialog.getWindow().setContentView(dialogView);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.TOP;
        dialog.setCanceledOnTouchOutside(false);
        bindSearchBox();
        populateList();

        // Set connect listener
        SessionManager.getInstance().setSecondCallback(this);
        SessionManager.getInstance().setUIContext((ExtendedActivity) getActivity());

        searchBox.setFocusableInTouchMode(true);

        updateStatus();

        Button dlgBtnClt = (Button) dialogView.findViewById(R.id.backButton);
        dlgBtnClt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Remove connect listener
                SessionManager.getInstance().setSecondCallback(null);
                SessionManager.getInstance().setUIContext(null);

                ClientAccSearchDialogFragment.this.dismiss();
            }
        });

        return dialog;
    }// end method

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        managed_client_acc_enq_response_cacc data;
        // report the chosen client account
        if (callback != null) {
            // The row position indexes the results directly because populateList adds rows in
            // result order.
            data = (managed_client_acc_enq_response_cacc) tableDataResult.get(position);
            final String clientAccCode = data.client_acc_code;
            final String nameEng = data.name_eng;
            final String nameBig5 = data.name_big5;
            final String nameGb = data.name_gb;
            DebugLog.concat("tableDataResult : ", clientAccCode, " ", nameEng, " ").append(nameBig5).append(" ").append(nameGb).toString();
            callback.onClientAccSelected(data);
        }
        // dismiss fragment
        dismiss();
    }

    /**
     * If no callback is set, a row tap only dismisses the dialog.
     */
    public void setCallback(ClientAccSelectCallback callback) {
        this.callback = callback;
    }

    /**
     * Takes effect at the next updateStatus call, such as the one in onCreateDialog.
     */
    public void setStatusId(int statusId) {
        statusCode = statusId;
    }

    /**
     * Results set before the dialog is shown are listed by the populateList call in
     * onCreateDialog.
     */
    public void setTableDataResult(ArrayList tableDataResult) {
        this.tableDataResult = tableDataResult;
    }

    /**
     * Only managed_client_acc_enq_response replies are handled; null and other message types are
     * ignored. A non-empty account list is stored with status 2, and an empty or null list clears
     * the results with status 0. The list is rebuilt in both cases.
     */
    @Override
    public void onResponse2(XmlRequestPacket packet, XMLApiResponseMessage messageReceviedForRequest, int requestId) {

        String receivedText = "SearchDialogFragment : onClick messageReceviedForRequest : " + messageReceviedForRequest;

        if (messageReceviedForRequest != null) {
            String notNilText = "response not nil1" + messageReceviedForRequest;
            if (messageReceviedForRequest instanceof managed_client_acc_enq_response) {
                managed_client_acc_enq_response resp = (managed_client_acc_enq_response) messageReceviedForRequest;
                ArrayList<managed_client_acc_enq_response_cacc> clientAccResults = resp.client_accs;

                if ((clientAccResults != null) && (clientAccResults.size() > 0)) {
                    DebugLog.concat("000000 + 0000 { ").append(resp.client_accs).toString();

                    String response = "MyResponse" + resp.client_accs;

                    tableDataResult = resp.client_accs;
                    statusCode = 2;
                    updateStatus();
                    populateList();
                } else {
                    tableDataResult = null;
                    statusCode = 0;
                    updateStatus();
                    populateList();
                }
                searchTimer = null;
            }
        }
    }

    /**
     * No-op; required by ConnectionListener.
     */
    @Override
    public void onStarted() {

    }

    @Override
    public void onMessageResult(ProtocolMessage msgToSend, int msgTypeCode, int msgStatusCode) {

    }

    /**
     * Receives the raw result record of the tapped row.
     */
    public interface ClientAccSelectCallback {
        void onClientAccSelected(managed_client_acc_enq_response_cacc cacc);
    }
}
