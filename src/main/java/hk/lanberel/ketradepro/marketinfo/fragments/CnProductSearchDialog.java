/*
 * Builds a full-screen translucent dialog in which each edit of the search box restarts a delay
 * timer; when the timer fires, the box text and the chosen exchange are sent as a product enquiry
 * through TradeRequestSender. onCreateDialog registers the dialog as SessionManager's second
 * callback, so the product_lite_response arrives in onResponse2, which stores the products, sets
 * statusId and rebuilds the list. statusId is shared by the text watcher, onResponse2 and
 * updateStatus, which turns it into the progress bar and status text. Tapping a row dismisses the
 * dialog and, if a ProductSelectListener was set through setCallback, hands it the product at that
 * position.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import base.app.debug.util.DebugLog;
import hk.lanberel.ketradepro.marketinfo.config.MarketInfoConfig;
import hk.lanberel.ketradepro.util.JsonUtils;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.api.ConnectionListener;
import hk.com.lanberel.api.ProtocolMessage;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.api.TradeRequestSender;
import hk.com.lanberel.api.XmlRequestPacket;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.list.SearchResultAdapter;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.product_lite_response;
import hk.com.lanberel.xml.model.product_lite_response_product;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Full-screen search dialog that sends product enquiries to SessionManager after a typing pause and
 * lists the products that come back.
 */
public class CnProductSearchDialog extends DialogFragment implements AdapterView.OnItemClickListener, ConnectionListener
{

    /**
     * Receives the tapped product; if none is set through setCallback, a tap only dismisses the
     * dialog.
     */
    public interface ProductSelectListener
    {
        public void onProductSelected(product_lite_response_product product);
    }
    EditText searchBox;
    View dialogView ;
    /**
     * Products from the last response or from setTableDataResult; a row position indexes straight
     * into this list, so it must match what populateList last drew.
     */
    private ArrayList productResults;
    private ProductSelectListener callback;
    private String selectedExchange;
    /**
     * Holds one of status_none, status_searching or status_hv_result, and updateStatus reads it.
     */
    int statusId;
    private long lastInputTime;
    /**
     * The pending delay timer; scheduleSearch cancels it before starting a new one, so only the
     * latest edit leads to an enquiry.
     */
    private Timer searchTimer = null;

    /**
     * Clearing the second callback and the UI context before dismissing keeps later product
     * responses from reaching this dialog.
     */
    public void setupBackButton() {

        ImageButton backButton = (ImageButton)dialogView.findViewById(R.id.backActionImageButton);
        backButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SessionManager.getInstance().setSecondCallback(null);
                        SessionManager.getInstance().setUIContext(null);
                        CnProductSearchDialog.this.dismiss();

                    }
                });
    }

    /**
     * Rebuilds the list from scratch on each call: a new adapter is created and attached, then
     * filled with one MarketInfoItem per product, built from its code, name and exchange code.
     */
    public void populateList() {
        ArrayList<MarketInfoItem> items = new ArrayList<MarketInfoItem>();
        ArrayAdapter<MarketInfoItem> adapter = new SearchResultAdapter(this.getActivity(), items);
        // Sets the searchBox field that onCreateDialog uses after this call; setupSearchBox only
        // fills a local variable of the same name.
        searchBox = (EditText) dialogView.findViewById(R.id.serachBox);


        ListView listView = (ListView) dialogView.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);


        // A null productResults skips the loop and leaves an empty list.
        for (int i = 0; this.productResults != null && i < this.productResults.size(); i++) {
            product_lite_response_product product = (product_lite_response_product)this.productResults.get(i);

            String product_name = product.name;
            String stock_code = product.product_code;
            String product_type = product.exchange_code;


            adapter.add(new MarketInfoItem(stock_code, product_name, product_type));
        }


        adapter.notifyDataSetChanged();
    }

    public void setupSearchBox() {

        EditText searchBox = (EditText)dialogView.findViewById(R.id.serachBox);
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // count is the number of characters just inserted, so typing "a" (count 1) sets
                // searching while a backspace (count 0) sets none; either way a new search is
                // scheduled.
                if (count > 0) {
                    statusId = status_searching;
                } else {
                    statusId = status_none;
                }
                lastInputTime = System.currentTimeMillis();
                updateStatus();

                scheduleSearch();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (callback == null) return;

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Starts from the default text with the spinner hidden, then switches to spinner plus loading
     * text for searching or to the results text for hv_result; status_none keeps the default.
     */
    public void updateStatus() {
        ProgressBar statusProgressBar = (ProgressBar)dialogView.findViewById(R.id.progressSearchBar);
        TextView statusTextView = (TextView)dialogView.findViewById(R.id.statusTextView);
        String previousResult = "Previous Result";

        statusTextView.setText(previousResult);
        statusProgressBar.setVisibility(View.GONE);
        if (statusId == status_searching) {
            statusProgressBar.setVisibility(View.VISIBLE);
            statusTextView.setText(R.string.searchdialogfragment_loading);
        } else if (statusId == status_hv_result) {
            statusTextView.setText(R.string.searchdialogfragment_hv_result);
        }

    }


    public ProductSelectListener getCallback() {
        return this.callback;
    }

    public ArrayList getTableDataResult() {
        return this.productResults;
    }

    /**
     * Inflation and SessionManager registration come first because setupSearchBox, populateList,
     * setupBackButton and updateStatus all look up views in dialogView, and populateList must run
     * before searchBox is used on the last line.
     */
    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog builder = new Dialog(this.getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialogView = this.getActivity().getLayoutInflater().inflate(R.layout.cn_product_search_dialog_fragment, null);

        // Registers this dialog as SessionManager's second callback so product responses arrive in
        // onResponse2; the back button undoes it.
        SessionManager.getInstance().setSecondCallback(this);
        SessionManager.getInstance().setUIContext((ExtendedActivity)this.getActivity());

        Bundle args = this.getArguments();
        SharedPreferences sharedPreferences = ExtendedApplication.getAppContext().getSharedPreferences(ExtendedApplication.getAppContext().getPackageName(), Context.MODE_PRIVATE);
        // Reads the bundle from newInstance; a missing key gives an empty string, which
        // scheduleSearch sends as a null exchange.
        selectedExchange = (String) args.getString("selectedExchangeString", "");
        String selectedClientAcc = (String) args.getString("selectedClientAccString", "");

        //Set the screen to transparent
        Drawable d = new ColorDrawable(Color.TRANSPARENT);
        d.setAlpha(130);
        builder.getWindow().setBackgroundDrawable(d);

        builder.getWindow().setContentView(dialogView);

        //Change the dialog size follow the screen
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        WindowManager.LayoutParams layoutParams = builder.getWindow().getAttributes();
        // Matching the parent in both directions and pinning the gravity to the top makes the
        // window cover the screen.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;



        layoutParams.gravity = Gravity.TOP;

        builder.setCanceledOnTouchOutside(false);
        this.setupSearchBox();
        this.populateList();
        this.setupBackButton();
        this.updateStatus();
        searchBox.setFocusableInTouchMode(true);

        //return the dialog
        return builder;
    }



    /**
     * position indexes productResults directly, which works because populateList adds the rows in
     * the list's own order.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (callback != null) {
            product_lite_response_product product = (product_lite_response_product)this.productResults.get(position);
            DebugLog.message("@#@#@#: ").append(JsonUtils.toJson(product)).toString();
            this.dismiss();
            callback.onProductSelected(product);
        }

        this.dismiss();
    }

    /**
     * DialogFragment needs a public no-argument constructor for re-creation, so data is passed
     * through the arguments set in newInstance.
     */
    public CnProductSearchDialog() {
    }

    public void setCallback(ProductSelectListener callback)
    {
        this.callback = callback;
    }

    public void setStatusId(int statusId)
    {
        this.statusId = statusId;
    }

    public void setTableDataResult(ArrayList result)
    {
        this.productResults = result;
    }

    /**
     * Each call cancels the pending timer and starts a new one for getAutoCompleteWaitingTime
     * milliseconds; with a 500 ms wait and keys at 0, 200 and 400 ms, only one enquiry is sent, at
     * about 900 ms.
     */
    public void scheduleSearch() {
        // Created on the calling UI thread, so the Timer thread posts the work back here and the
        // EditText is read on the UI thread.
        final Handler handler = new Handler();
        if (this.searchTimer != null) {
            this.searchTimer.cancel();
            this.searchTimer.purge();
            this.searchTimer = null;
        }
        this.searchTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {

                    @Override
                    public void run() {

                        try {
                            String strSelectedExchange = null;

                            // An empty exchange is sent as null instead of an empty string.
                            if(!selectedExchange.equals(""))
                                strSelectedExchange = selectedExchange;

                            String exchangeMessage = "selectedExchangeString" + strSelectedExchange;
                            String exchangeMessage2 = "selectedExchangeString" + strSelectedExchange;
                            lastInputTime = System.currentTimeMillis();
                            EditText edit = (EditText) CnProductSearchDialog.this.dialogView.findViewById(R.id.serachBox);


                            // The text is read when the timer fires, not when it was scheduled, so
                            // the latest input is sent; any exception here is caught and dropped.
                            TradeRequestSender.getInstance().requestProductEnquiry(edit.getText().toString(), strSelectedExchange);
                        } catch (Exception ex) {

                        }
                    }
                });
            }
        };
        this.searchTimer.schedule(timerTask, MarketInfoConfig.getInstance().getAutoCompleteWaitingTime());

    }

    /**
     * Values for statusId, compared in updateStatus.
     */
    private static final int status_none = 0;
    private static final int status_searching = 1;
    private static final int status_hv_result = 2;

    /**
     * Stores both values under the keys that onCreateDialog reads back.
     */
    public static CnProductSearchDialog newInstance(String selectedExchange, String selectedClientAcc) {
        CnProductSearchDialog dialog = new CnProductSearchDialog();
        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putString("selectedExchangeString", selectedExchange);
        args.putString("selectedClientAccString", selectedClientAcc);
        dialog.setArguments(args);

        return dialog;
    }


    /**
     * Only product_lite_response is handled. A non-empty products list replaces productResults and
     * shows the results status; an empty or missing list clears the results and the status, and
     * both paths rebuild the list.
     */
    @Override
    public void onResponse2(XmlRequestPacket requestPacket, XMLApiResponseMessage extra, int totalFiles) {
        String dumpPrintln = "CNStockSearchDialogFragment : onClick messageReceviedForRequest : " + extra;

        if (extra != null) {
            dumpPrintln = "response not nil1" + extra;

            if (extra instanceof product_lite_response) {
                product_lite_response response = (product_lite_response)extra;
                if ((response.products != null) && (response.products.size() > 0)) {
                    DebugLog.message("000000 + 0000 { ").append(response.products).toString();
                    dumpPrintln = "MyResponse" + response.products;
                    this.productResults = response.products;
                    this.statusId = status_hv_result;
                    updateStatus();
                    this.populateList();
                } else {
                    this.productResults = null;
                    this.statusId = status_none;
                    updateStatus();
                    this.populateList();
                }

                // Drops the reference without cancelling it, so the next scheduleSearch skips the
                // cancel step and creates a new Timer.
                this.searchTimer = null;

            }
        }
    }

    /**
     * Neither ConnectionListener callback below acts on anything here.
     */
    @Override
    public void onStarted()
    {

    }

    @Override
    public void onMessageResult(ProtocolMessage requestPacket, int resultCode, int id)
    {

    }
}
