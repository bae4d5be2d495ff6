/*
 * Shows a paged list of dividends. refreshMarketInfo loads page 1 and replaces items. Tapping a
 * row of view type 1 asks for page pageNumber + 1, and DividendPageListener appends that page. The
 * loading flag blocks overlapping requests; both listeners clear it on success and on failure. A
 * search in the text box broadcasts a switch to the company-info tab, then 1000 ms later a second
 * broadcast selects its dividend tab with the typed code.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import hk.lanberel.ketradepro.StringUtils;
import hk.lanberel.ketradepro.marketinfo.config.FinancialTab;
import hk.lanberel.ketradepro.marketinfo.config.MarketInfoPage;
import hk.lanberel.ketradepro.marketlist.DividendAdapter;
import hk.lanberel.ketradepro.util.AppContext;
import hk.lanberel.ketradepro.marketinfo.models.Dividend;
import hk.lanberel.ketradepro.marketinfo.models.Dividends;
import hk.lanberel.ketradepro.marketinfo.network.DividendsRequest;
import hk.com.lanberel.boa.trade.R;

import java.util.ArrayList;

public class DividendFragment extends TabbedFragment {

    private EditText searchEdit;
    private DividendAdapter adapter;
    /**
     * True while a request is in flight. It is package-private so that DividendPageListener can
     * clear it.
     */
    boolean loading;
    /**
     * True when the last page returned at least pageSize items. It is passed to the adapter
     * together with items.
     */
    boolean hasMore;
    Dividends dividends;
    /**
     * Last page loaded. The next-page request asks for pageNumber + 1, and the number only moves
     * on after a success, so a failed page is asked for again.
     */
    int pageNumber = 1;
    private int pageSize = 10;
    private ListView listView;
    /**
     * Shared list that both listeners change before calling reloadData.
     */
    ArrayList<Dividend> items = new ArrayList<Dividend>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dividend, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        listView = (ListView) v.findViewById(R.id.listview);

        // hasMore is still false here; it is only updated when a page arrives.
        adapter = new DividendAdapter(items, hasMore, true, true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows of view type 1 start a page load, and only when no other request is
                // running.
                if (adapter.getItemViewType(position) == 1) {
                    if (!loading) {
                        loading = true;

                        DividendsRequest request = new DividendsRequest(pageNumber + 1, pageSize);
                        getSpiceManager().execute(request, new DividendPageListener(DividendFragment.this, request));
                    }
                }
            }
        });

        searchEdit = (EditText) v.findViewById(R.id.search_edittext);
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The && binds tighter than ||, so the Enter key only counts when an event is
                // present. IME search actions can arrive with a null event.
                if (
                        actionId == EditorInfo.IME_ACTION_SEARCH ||
                                event != null &&
                                        event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    AppContext.hideKeyboard(searchEdit);
                    final String code = searchEdit.getText().toString();
                    // Empty input is not handled, and returning false leaves the event to the
                    // default handling.
                    if (StringUtils.isNotEmpty(code)) {
                        searchEdit.clearFocus();
                        AppContext.getGlobalContext().sendBroadcast(AppContext.createIntent("CenterTabAction", "TabItemKey", MarketInfoPage.CoInfo));

                        AppContext.postOnMainThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // code is final, so the delayed task sends the text as it was when
                                // the action fired.
                                AppContext.getGlobalContext().sendBroadcast(AppContext.createIntentWithStringExtra("CoInfoTabAction", "TabItemKey", FinancialTab.Dividend, "StockCodeKey", code));
                            }
                        }, 1000L);
                        // Returning true consumes the action.
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void refreshMarketInfo() {
        // While any request is in flight, including a next-page load, the refresh is dropped
        // rather than queued.
        if (loading) {
            return;
        }

        // Resetting to 1 means the next row tap asks for page 2.
        pageNumber = 1;
        loading = true;
        final DividendsRequest request = new DividendsRequest(pageNumber, pageSize);
        getSpiceManager().execute(request, new RequestListener<Dividends>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                loading = false;
            }

            @Override
            public void onRequestSuccess(Dividends dividends) {
                // A null result or null list leaves items unchanged, but loading is still cleared
                // below.
                if (dividends != null && dividends.getList() != null) {
                    DividendFragment.this.dividends = dividends;

                    items.clear();
                    items.addAll(dividends.getList());

                    // With pageSize 10, a full page of 10 sets hasMore true, and 7 items set it
                    // false.
                    hasMore = dividends.getList().size() >= request.getPageSize();

                    reloadData();
                }
                loading = false;
            }
        });
    }

    @Override
    public void reloadData() {
        adapter.updateItems(items, hasMore);
    }

    @Override
    public void onVisible() {
        // Only the first visit with an empty list loads; later visits keep the current data.
        if (items.size() == 0) {
            refreshMarketInfo();
        }
    }
}
