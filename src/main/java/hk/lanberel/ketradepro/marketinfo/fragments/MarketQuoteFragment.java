/*
 * Shows a list of top stocks for one market. onCreate reads the market index from the arguments
 * and registers a receiver for the QUOTE_ENQ_TOP_COUNTER broadcast. onVisible asks the shared
 * HttpConnectionManager to fetch the top-stock URL for that index. When the broadcast arrives, the
 * receiver takes the response list from the manager's result map. It then sets a new adapter on
 * the list, on the main thread after a one-second delay. onViewCreated sets the column header
 * labels, their colours and the footer tip.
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
import android.widget.ListView;
import android.widget.TextView;

import com.joanzapata.pdfview.HttpConnectionManager;

import hk.lanberel.ketradepro.marketinfo.config.MarketInfoConfig;
import hk.lanberel.ketradepro.marketinfo.config.RiseFallColors;
import hk.lanberel.ketradepro.marketlist.MarketPhillipAdapter;
import hk.lanberel.ketradepro.util.AppContext;
import hk.lanberel.ketradepro.marketinfo.models.MarketPhillip;
import hk.com.lanberel.boa.trade.R;

import java.util.ArrayList;

public class MarketQuoteFragment extends TabbedFragment {

    private ListView listView;
    private MarketPhillipAdapter adapter;
    private QuoteCounterReceiver receiver;

    /**
     * Replaced by the list taken from the manager on each broadcast.
     */
    private ArrayList<MarketPhillip> quotes = new ArrayList<>();
    /**
     * Sent as the type parameter of the request. newInstance passes an empty bundle, so through
     * that path it stays 0.
     */
    private int marketIndex = 0;

    public static MarketQuoteFragment newInstance() {

        Bundle args = new Bundle();

        MarketQuoteFragment fragment = new MarketQuoteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            Bundle args = getArguments();
            if (args != null) {
                // If the "MarketIndex" key is missing, the value falls back to 0.
                this.marketIndex = args.getInt("MarketIndex", 0);
            }
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("QUOTE_ENQ_TOP_COUNTER");
        // Registered for the life of this fragment (unregistered in onDestroy).
        getActivity().registerReceiver(receiver = new QuoteCounterReceiver(), intentFilter, AppContext.BROADCAST_PERMISSION, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_market_phillip, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The header labels are, from left to right, code and name, nominal and today's change,
        // then change and change percent. All of them use the market title colour.
        View rootView = getView();
        if (rootView != null) {
            TextView leftTextView1 = (TextView) rootView.findViewById(R.id.left_textview1);
            TextView leftTextView2 = (TextView) rootView.findViewById(R.id.left_textview2);
            TextView midTextView1 = (TextView) rootView.findViewById(R.id.mid_textview1);
            TextView midTextView2 = (TextView) rootView.findViewById(R.id.mid_textview2);
            TextView rightTextView1 = (TextView) rootView.findViewById(R.id.right_textview1);
            TextView rightTextView2 = (TextView) rootView.findViewById(R.id.right_textview2);

            TextView toggleTextView = (TextView) rootView.findViewById(R.id.toggle_textview);

            int quoteTitleColor = RiseFallColors.getInstance().quoteTitleColor;
            int marketTitleColor = RiseFallColors.getInstance().marketTitleColor;
            leftTextView1.setTextColor(marketTitleColor);
            leftTextView2.setTextColor(marketTitleColor);
            midTextView1.setTextColor(marketTitleColor);
            midTextView2.setTextColor(marketTitleColor);
            rightTextView1.setTextColor(marketTitleColor);
            rightTextView2.setTextColor(marketTitleColor);
            toggleTextView.setTextColor(marketTitleColor);

            // The background of the right header area is removed.
            View v = rootView.findViewById(R.id.right_view);
            v.setBackground(null);

            leftTextView1.setText(R.string.market_stock_quote_header_code);
            leftTextView2.setText(R.string.market_stock_quote_header_name);
            midTextView1.setText(R.string.market_stock_quote_header_nominal);
            midTextView2.setText(R.string.market_stock_quote_header_today_change);
            rightTextView1.setText(R.string.market_stock_quote_header_chg);
            rightTextView2.setText(R.string.market_stock_quote_header_chgper);

            // The right toolbar is hidden, and the toggle label shows the action header in its
            // place.
            View rightToolbar = rootView.findViewById(R.id.right_toolbar);
            rightToolbar.setVisibility(View.GONE);
            toggleTextView.setVisibility(View.VISIBLE);
            toggleTextView.setText(R.string.market_stock_quote_header_action);
        }

        View rootView2 = getView();
        if (rootView2 != null) {
            // The footer shows the delayed-quote tip.
            TextView bottomTextView = (TextView) rootView2.findViewById(R.id.textviewBottom);
            bottomTextView.setText(R.string.index_delayed_tip);
        }

        // The receiver's posted task uses this field, so the view must exist before a broadcast is
        // handled.
        listView = (ListView) view.findViewById(R.id.listView);
    }

    @Override
    public void onVisible() {
        // Each parameter is added with a leading '&', so a market index of 2 ends the URL with
        // "&type=2".
        String url = MarketInfoConfig.getTopStockUrl() + "&device_id=" + MarketInfoConfig.getInstance().getDevice_id() + "&type=" + marketIndex;

        // Any exception is only printed. No broadcast follows, so the list keeps what it showed
        // before.
        try {
            HttpConnectionManager.getInstance().sendHttpRequest(getActivity(),
                    url,
                    HttpConnectionManager.getInstance().QUOTE_ENQ_TOP_COUNTER);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class QuoteCounterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            // The result is read from the shared manager, not from the intent, so it holds
            // whatever response of this action was stored last.
            try {
                // The response list is held by the shared connection manager
                quotes = (ArrayList<MarketPhillip>) HttpConnectionManager.getInstance().resultObj.get(intent.getAction());
                // A new adapter is built for each broadcast. The cast is not checked at compile
                // time, so a wrong type ends up in the catch below.
                adapter = new MarketPhillipAdapter(quotes, false);
                // The posted task reads the adapter field when it runs, not when it is posted. If
                // two broadcasts arrive within the one second, both tasks set the later adapter.
                AppContext.postOnMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                }, 1000);
            } catch (Throwable e) {
                // Every throwable is caught, so a bad or missing result leaves the previous
                // adapter in place.
                e.printStackTrace();
            }
        }
    }
}
