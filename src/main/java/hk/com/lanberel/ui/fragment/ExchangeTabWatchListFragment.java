/*
 * Watchlist screen that shows one tab button per exchange in the inherited exchanges list and
 * labels how fresh the current exchange's quotes are. onCreateView builds the tabs only in
 * securities mode and collapses the tab bar otherwise. rebuildTabs clears and recreates every
 * button, clamps the selected index, refreshes the time label and the refresh button, then
 * resubscribes quotes through the parent. A tab click selects the exchange by the button's id,
 * which is its list index, and rebuilds. Each incoming quote goes to the parent first and is then
 * used to rewrite the time label.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.api.PriceStreamingManager;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.ui.activity.ActivityMarker;
import hk.com.lanberel.ui.list.StripedWatchlistAdapter;
import hk.com.lanberel.ui.list.WatchlistAdapter;
import hk.com.lanberel.util.DzhiPriceSso;
import base.app.debug.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class ExchangeTabWatchListFragment extends WatchListFragment implements ActivityMarker {
    View rootView;
    ArrayList<Button> tabButtons;

    @Override
    public void onQuotesReceived(HashMap<Integer, String> quote) {
        super.onQuotesReceived(quote);
        updateTimeLabel(quote);
    }

    /**
     * Blanks the label while a DzhiPriceSso login is pending for HKEX, or when the user setting
     * applies the price filter for this exchange. Realtime exchanges show the realtime text.
     * Otherwise the quote map decides: a QUOTE_DLY type shows the delayed text, any other type
     * shows the realtime text plus the quote's timestamp, and a null quote blanks the label. Any
     * error, including a null rootView or a quote with no type entry, is swallowed and leaves the
     * label as it was.
     */
    void updateTimeLabel(HashMap<Integer, String> quote) {
        try {
            String exchange = getCurrentExchagne();
            if (exchange == null) return;
            TextView timeUpdateTextView = (TextView) rootView.findViewById(R.id.timeUpdateTextView);
            if (timeUpdateTextView == null) return;
            if (DzhiPriceSso.getInstance().isLoginPending() && exchange.equals("HKEX")) {
                timeUpdateTextView.setText("");
                return;
            }
            if (SessionManager.getInstance().getUserSetting().shouldApplyPriceFilterAfterSearch(exchange)) {
                timeUpdateTextView.setText("");
            } else if (SessionManager.getInstance().isRealtimeQuote(exchange)) {
                timeUpdateTextView.setText(this.getString(R.string.quote_realtime));
            } else {
                if (quote != null) {
                    if (quote.get(PriceStreamingManager.TYPE_KEY).equals("QUOTE_DLY")) {
                        timeUpdateTextView.setText(this.getString(R.string.quote_delayed));
                    } else {
                        timeUpdateTextView.setText(String.format("%s %s", this.getString(R.string.quote_realtime), quote.get(PriceStreamingManager.TIMESTAMP_KEY)));
                    }
                } else {
                    timeUpdateTextView.setText("");
                }
            }
        } catch (Throwable t) {
        }
    }

    @Override
    public void initialize(Bundle savedInstanceState) {

    }

    @Override
    public void notifyAllChildWillAppear() {
        super.reloadData();
        this.rebuildTabs();
    }

    @Override
    public void onWatchlistChanged() {
        refresh();
    }

    /**
     * Returns null instead of throwing when the list is null or the index is out of range; the
     * callers in this class treat null as no exchange selected.
     */
    @Override
    public String getCurrentExchagne() {
        try {
            return this.exchanges.get(this.exchangeIndex);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }

    @Override
    public WatchlistAdapter createAdapter() {
        WatchlistAdapter adapter = new StripedWatchlistAdapter();
        adapter.setCellLayoutResourceId(R.layout.cell_sec_watchlist);
        return adapter;
    }

    public void refresh() {
        this.rebuildTabs();
    }

    /**
     * Needs rootView from onCreateView, an attached activity and a non-null exchanges list.
     * Buttons are removed and recreated on every call rather than updated, so tabButtons is
     * replaced as well.
     */
    public void rebuildTabs() {
        LinearLayout tablinearLayout = (LinearLayout) this.rootView.findViewById(R.id.linearTabWatchListLayout);

        ViewGroup.LayoutParams newParams = tablinearLayout.getLayoutParams();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;

        // The bar is forced to 80 pixels high and the full display width. Its weight sum equals
        // the tab count, so each button's weight of 1 takes an equal share.
        newParams.height = 80;
        getActivity().getWindowManager().getDefaultDisplay().getSize(size);
        newParams.width = size.x;
        tablinearLayout.setLayoutParams(newParams);

        tablinearLayout.setWeightSum(exchanges.size());
        while (tablinearLayout.getChildCount() > 0) {
            tablinearLayout.removeView(tablinearLayout.getChildAt(0));
        }
        this.tabButtons = new ArrayList<Button>();
        // Keeps the selection valid when the list shrinks; for example, index 3 with two exchanges
        // falls back to the first tab.
        if (this.exchangeIndex >= exchanges.size()) {
            this.exchangeIndex = 0;
        }
        TextView timeUpdateTextView = (TextView) this.rootView.findViewById(R.id.timeUpdateTextView);
        // The label stays hidden when there are no exchanges, because only a loop pass makes it
        // visible again. An empty list also never reaches the width division below.
        timeUpdateTextView.setVisibility(View.GONE);
        for (int i = 0; i < exchanges.size(); i++) {
            timeUpdateTextView.setVisibility(View.VISIBLE);
            Button btnTag = new Button(this.rootView.getContext());
            // Width is the screen width split evenly, e.g. 1080 / 3 = 360 pixels per tab, with the
            // fixed 80 pixel height.
            btnTag.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / exchanges.size(), newParams.height, 1f));
            btnTag.setText(exchanges.get(i));
            btnTag.setBackgroundResource(R.drawable.tab_buttonstyle);
            if (i == this.exchangeIndex) {
                btnTag.setTextColor(this.getResources().getColor(R.color.theme1_watchlist_market_selected_text_colour));
            } else {
                btnTag.setTextColor(this.getResources().getColor(R.color.theme1_watchlist_market_no_selected_text_colour));
            }
            // The id is the list index, which onTabClicked hands to selectExchange.
            btnTag.setId(i);
            btnTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClicked(v);
                }
            });
            this.tabButtons.add(btnTag);
            tablinearLayout.addView(btnTag);
        }
        // With no quote yet, this shows text only for realtime exchanges; otherwise the label
        // stays blank until the next quote arrives.
        updateTimeLabel(null);
        ImageButton refreshImageButton = (ImageButton) this.rootView.findViewById(R.id.refreshImageButton);
        if (refreshImageButton != null) {
            // The refresh button is hidden when isDelayedQuote is true, that is for exchanges not
            // flagged as snapshot quotes, and shown for snapshot ones.
            if (isDelayedQuote()) {
                refreshImageButton.setVisibility(View.INVISIBLE);
            } else {
                refreshImageButton.setVisibility(View.VISIBLE);
            }
        }
        super.subscribeQuotes();
    }

    /**
     * Returns the negation of the session's snapshot flag for the current exchange, and defaults
     * to true when no exchange is selected or the lookup throws.
     */
    boolean isDelayedQuote() {
        boolean isSnapshot = true;
        try {
            String exchange = getCurrentExchagne();
            if (exchange != null) {
                isSnapshot = !SessionManager.getInstance().isSnapshotQuote(exchange);
            }
        } catch (Throwable t) {

        }

        return isSnapshot;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.view_sec_watchlist, container, false);
        DebugLog.log("testing 0").append(this.exchanges).toString();
        // A null list is skipped here, so in that case the tabs are left for a later rebuildTabs
        // call.
        if (SessionManager.getInstance().getUserSetting().isSecuritiesMode()) {
            if (this.exchanges != null) {
                this.rebuildTabs();
            }
        } else {
            // hide the exchange tab bar outside securities mode
            LinearLayout tabLinearLayout = (LinearLayout) this.rootView.findViewById(R.id.linearTabWatchListLayout);
            ViewGroup.LayoutParams tabLinearParams = tabLinearLayout.getLayoutParams();
            tabLinearParams.height = 0;
            tabLinearLayout.setLayoutParams(tabLinearParams);
        }

        return this.rootView;
    }

    public void onTabClicked(View v) {
        this.selectExchange(v.getId());
        this.rebuildTabs();
    }
}
