/*
 * Shows one section of company information for a stock code as a list of title and value rows.
 * setStockCode or onVisible calls refreshMarketInfo, which shows a loading dialog and 500 ms later
 * sends a request carrying the device id, the section type infoType and the stock code. The reply
 * comes back as a "QUOTE_ENQ_CO_INFO" broadcast to the receiver registered in onCreate. The
 * receiver hides the dialog, parses the nested title and value JSON, and fills the list: as one
 * flat list for types 1, 2, 3 and 6, or as one list per partition picked with the spinner for
 * types 4 and 5. The fragment fields stockCode, infoType, adapter and partitions are shared by the
 * request side and the receiver.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.joanzapata.pdfview.HttpConnectionManager;

import hk.lanberel.ketradepro.StringUtils;
import hk.lanberel.ketradepro.marketinfo.config.MarketInfoConfig;
import hk.lanberel.ketradepro.marketlist.TitleValueAdapter;
import hk.lanberel.ketradepro.util.AppContext;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoPhillip;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoProfile;
import hk.lanberel.ketradepro.marketinfo.models.TitleValuePhillip;
import hk.com.lanberel.boa.trade.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoInfoFragment2 extends TabbedFragment implements CoInfoFragment.StockCodeListener {
    /**
     * Section code, sent as coinfo_type and used by the receiver to choose a layout. It stays 0
     * unless the "CoInfoIndex" argument sets it, and 0 matches no branch in the receiver, so
     * replies are then ignored.
     */
    private int infoType = 0;
    private ListView listView;
    private TitleValueAdapter adapter;
    private Spinner spinner;
    /**
     * Partition names from the result's partition JSON array, one per spinner entry. Entry n names
     * the n-th inner list built in the receiver.
     */
    private String[] partitions;
    /**
     * Last code given to setStockCode. No request is sent while it is null or empty.
     */
    private String stockCode;
    private CoInfoProfile profile;
    /**
     * Kept so that onDestroy unregisters the same instance that onCreate registered.
     */
    private CoInfoReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.infoType = bundle.getInt("CoInfoIndex", 0);
        }
        IntentFilter intentFilter = new IntentFilter();
        // The receiver uses this action name as the key when it reads the result from
        // HttpConnectionManager.
        intentFilter.addAction("QUOTE_ENQ_CO_INFO");
        // Registered for the life of this fragment (unregistered in onDestroy).
        getActivity().registerReceiver(receiver = new CoInfoReceiver(), intentFilter, AppContext.BROADCAST_PERMISSION, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate and uses the same Activity through
        // getActivity().
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_co_info_phillip_two_column, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These views are only filled in later, when a broadcast arrives.
        this.listView = (ListView) view.findViewById(R.id.listView);
        ScrollView svInfo = (ScrollView) view.findViewById(R.id.scrollView);
        this.spinner = (Spinner) view.findViewById(R.id.spinner);
    }

    /**
     * Registration passes a null Handler, so onReceive runs on the main thread and can touch the
     * views directly.
     */
    private class CoInfoReceiver extends BroadcastReceiver {
        CoInfoReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent == null) {
                    return;
                }
                try {
                    // The payload is not in the intent; it is read from the shared
                    // HttpConnectionManager result, so whichever company-info request finished
                    // last decides what is shown.
                    final CoInfoPhillip objectValue = (CoInfoPhillip) HttpConnectionManager.getInstance().resultObj.get(intent.getAction());
                    // The dialog is hidden before any parsing, so it closes even when the result
                    // is null, the type is unsupported or the JSON fails to parse.
                    MarketInfoConfig.getInstance().hideLoadingDialog(getActivity());
                    int i;
                    int i2;
                    // Types 1, 2, 3 and 6 show a single list; types 4 and 5 are split into partitions chosen with the spinner
                    if (CoInfoFragment2.this.infoType != 1) {
                        if (CoInfoFragment2.this.infoType != 2) {
                            if (CoInfoFragment2.this.infoType != 3) {
                                if (CoInfoFragment2.this.infoType != 6) {
                                    int i3 = CoInfoFragment2.this.infoType;
                                    MarketInfoConfig.getInstance();
                                    if (i3 != 4) {
                                        i = CoInfoFragment2.this.infoType;
                                        MarketInfoConfig.getInstance();
                                        if (i != 5) {
                                            // Any other type, including the default 0, leaves the
                                            // list as it was.
                                            return;
                                        }
                                    }
                                    if (objectValue != null) {
                                        // The title and value text is a JSON array of arrays, each
                                        // inner array holding objects with "title" and "value".
                                        // Example: [[{"title":"A","value":"1"}],[{"title":"B"}]]
                                        // gives two inner lists, and the second item has a null
                                        // value.
                                        JSONArray jSONArray = new JSONArray(objectValue.getTitlevalue());
                                        final List arrayList = new ArrayList(jSONArray.length());
                                        for (int i4 = 0; i4 < jSONArray.length(); i4++) {
                                            List arrayList2 = new ArrayList();
                                            // Each element is parsed again from its text form, so
                                            // every element must itself be an array; otherwise a
                                            // JSONException ends the handling.
                                            JSONArray jSONArray2 = new JSONArray(jSONArray.get(i4).toString());
                                            for (i = 0; i < jSONArray2.length(); i++) {
                                                JSONObject jSONObject = jSONArray2.getJSONObject(i);
                                                TitleValuePhillip phillipTitleValue = new TitleValuePhillip();
                                                // A missing key gives null instead of an exception,
                                                // so a row can have only a title or only a value.
                                                String string = jSONObject.has("title") ? jSONObject.getString("title") : null;
                                                String string2 = jSONObject.has("value") ? jSONObject.getString("value") : null;
                                                phillipTitleValue.setTitle(string);
                                                phillipTitleValue.setValue(string2);
                                                arrayList2.add(phillipTitleValue);
                                            }
                                            // Inner list i4 is kept at index i4. Later the spinner
                                            // position is used directly as an index into
                                            // arrayList, which pairs it with partition i4.
                                            arrayList.add(arrayList2);
                                        }
                                        // When the partition is null or the literal text "null",
                                        // no spinner adapter is set here and this branch does not
                                        // fill the list.
                                        if (objectValue.getPartition() != null && !objectValue.getPartition().equals("null")) {
                                            JSONArray jSONArray3 = new JSONArray(objectValue.getPartition());
                                            CoInfoFragment2.this.partitions = new String[jSONArray3.length()];
                                            for (i2 = 0; i2 < jSONArray3.length(); i2++) {
                                                // toString gives the text form of any entry that is
                                                // not a string.
                                                CoInfoFragment2.this.partitions[i2] = jSONArray3.get(i2).toString();
                                            }
                                            spinner.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.spinner_item, CoInfoFragment2.this.partitions));
                                            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                @Override
                                                public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {
                                                    try {
                                                        ((TextView) adapterView.getChildAt(0)).setBackgroundColor(0);
                                                    } catch (Exception e) {
                                                    }
                                                    // A new adapter is built on each selection from that
                                                    // partition's rows, using the same group_row and
                                                    // infoType as the flat case.
                                                    adapter = new TitleValueAdapter((List) arrayList.get(index), false, objectValue.getGroup_row(), infoType);
                                                    listView.setAdapter(adapter);
                                                    adapter.notifyDataSetChanged();
                                                }

                                                @Override
                                                public void onNothingSelected(AdapterView<?> adapterView) {

                                                }
                                            });
                                            // Selects the first partition, and the listener then
                                            // shows its rows.
                                            spinner.setSelection(0);
                                        }
                                        spinner.setVisibility(View.VISIBLE);
                                        listView.setBackground(getResources().getDrawable(R.drawable.borderline_phillip));
                                        return;
                                    }
                                    return;
                                }
                            }
                        }
                    }
                    List arrayList3;
                    if (objectValue != null) {
                        arrayList3 = new ArrayList();
                        // Flattens every inner array into one list in order. Example: [[a,b],[c]]
                        // becomes [a,b,c].
                        JSONArray jSONArray4 = new JSONArray(objectValue.getTitlevalue());
                        for (i2 = 0; i2 < jSONArray4.length(); i2++) {
                            JSONArray jSONArray5 = new JSONArray(jSONArray4.get(i2).toString());
                            for (i = 0; i < jSONArray5.length(); i++) {
                                JSONObject jSONObject2 = jSONArray5.getJSONObject(i);
                                TitleValuePhillip phillipTitleValue2 = new TitleValuePhillip();
                                String string3 = jSONObject2.has("title") ? jSONObject2.getString("title") : null;
                                String string4 = jSONObject2.has("value") ? jSONObject2.getString("value") : null;
                                phillipTitleValue2.setTitle(string3);
                                phillipTitleValue2.setValue(string4);
                                arrayList3.add(phillipTitleValue2);
                            }
                        }
                        // There are no partitions in this layout, so the spinner is removed from
                        // the layout.
                        spinner.setVisibility(View.GONE);
                        listView.setBackground(getResources().getDrawable(R.drawable.borderline_phillip));
                        adapter = new TitleValueAdapter(arrayList3, false, objectValue.getGroup_row(), CoInfoFragment2.this.infoType);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    return;
                } catch (JSONException e) {
                    // A JSON failure ends handling with the list unchanged, but the dialog is
                    // already hidden.
                    String message = "JSONException = " + e.toString();
                }
            } catch (Exception e2) {
                // Other failures are only logged, for example a ClassCastException when the stored
                // result is not the expected model.
                e2.printStackTrace();
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    @Override
    public void refreshMarketInfo() {
        new StringBuilder().append("reloadData textView :").append("refreshMarketInfo").append(this.profile).toString();
        // With no stock code there is no dialog and no request, so onVisible before setStockCode
        // does nothing.
        if (StringUtils.isNotEmpty(this.stockCode)) {
            // Only the broadcast receiver hides this dialog.
            MarketInfoConfig.getInstance().showLoadingDialog(getActivity());
            // The URL is built inside run, so stockCode and infoType are read when the task fires
            // 500 ms later, not when it is scheduled.
            AppContext.postOnMainThreadDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Example URL: base +
                                // "&device_id=D&coinfo_type=4&counter_id=00005". The receiver
                                // reads the reply under the "QUOTE_ENQ_CO_INFO" action name.
                                HttpConnectionManager.getInstance().sendHttpRequest(getActivity(), new StringBuilder()
                                                .append(MarketInfoConfig.getCoInfoUrl())
                                                .append("&device_id=")
                                                .append(MarketInfoConfig.getInstance().getDevice_id())
                                                .append("&coinfo_type=")
                                                .append(infoType)
                                                .append("&counter_id=").append(stockCode)
                                                .toString(),
                                        HttpConnectionManager.getInstance().QUOTE_ENQ_CO_INFO);
                            } catch (Exception e) {
                                // A failure here is only logged, and this method does not hide the
                                // loading dialog.
                                e.printStackTrace();
                            }
                        }
                    },
                    500L);
        }
    }

    @Override
    public void setStockCode(String stockCode) {
        // Refreshes only when the code changes. Null on either side counts as a change, so calling
        // it with null twice refreshes both times, and refreshMarketInfo then returns early.
        if (this.stockCode == null || stockCode == null || !this.stockCode.equals(stockCode)) {
            this.stockCode = stockCode;
            refreshMarketInfo();
        }
    }

    @Override
    public void onVisible() {
        // Every visit reloads, even for an unchanged stock code.
        refreshMarketInfo();
    }

    public static CoInfoFragment2 newInstance() {
        CoInfoFragment2 fragment = new CoInfoFragment2();
        Bundle args = new Bundle();

        // The bundle is empty, so infoType keeps its default of 0 unless other arguments are set
        // before onCreate.
        fragment.setArguments(args);

        return fragment;
    }
}
