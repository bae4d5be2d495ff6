/*
 * Shows one ranked list, either AH shares or stock quotes for a ranking type or an industry code,
 * and fetches it through the spice manager. refreshMarketInfo picks the request from stockType and
 * industryCode. Its listeners fill the shared ahShares or quotes list and lastUpdateTime, then
 * call reloadData. reloadData sets the bottom tip from the license type and pushes the data into
 * the adapter that setupAdapter attached. The loading flag is set before each request and blocks
 * new refreshes and page loads while it is true. onViewCreated must have run before reloadData,
 * since reloadData writes bottomTextView and the adapters.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import hk.lanberel.ketradepro.AppServiceWrapper;
import hk.lanberel.ketradepro.marketinfo.config.MarketInfoConfig;
import hk.lanberel.ketradepro.marketinfo.config.RankingType;
import hk.lanberel.ketradepro.marketinfo.config.RiseFallColors;
import hk.lanberel.ketradepro.marketlist.AHSharesAdapter;
import hk.lanberel.ketradepro.marketlist.QuoteAdapter2;
import hk.lanberel.ketradepro.util.AppContext;
import hk.lanberel.ketradepro.marketinfo.models.AHShares;
import hk.lanberel.ketradepro.marketinfo.models.StocksQuote;
import hk.lanberel.ketradepro.marketinfo.network.AHSharesRequest;
import hk.lanberel.ketradepro.marketinfo.network.StocksQuoteRequest;
import hk.com.lanberel.boa.trade.R;

public class MarketTableStockFragment extends TabbedFragment {

    private TextView bottomTextView;

    private RankingType stockType;
    private String industryCode;

    /**
     * Each adapter is created lazily by setupAdapter and then reused, so switching between AH
     * shares and other types keeps both instances alive.
     */
    private QuoteAdapter2 stockAdapter;
    private AHSharesAdapter ahSharesAdapter;


    /**
     * Set after each industry page-1 response, true when that page came back full; passed to
     * QuoteAdapter2 along with the quotes.
     */
    boolean hasMore;
    /**
     * True from the moment a request is sent until a listener here clears it on success or
     * failure; refreshMarketInfo and the footer click both check it first.
     */
    boolean loading;
    StocksQuote quotes = new StocksQuote();
    private AHShares ahShares = new AHShares();

    /**
     * Stamped only when a response is non-null; shown after the realtime tip when the license type
     * is 2.
     */
    String lastUpdateTime = "";

    /**
     * Paging
     */
    int page = 1;
    /**
     * Rows requested per industry page; also the threshold for hasMore, so a page of 20 rows means
     * more may follow.
     */
    private int pageSize = 20;

    public MarketTableStockFragment() {

    }

    /**
     * Creates a new instance of this fragment with empty arguments.
     *
     * @return A new instance of fragment MarketTableStockFragment.
     */
    public static MarketTableStockFragment newInstance() {
        MarketTableStockFragment fragment = new MarketTableStockFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }


    private ListView listView;
    /**
     * Needs listView to be set. Each adapter is built once, so later calls reattach the same
     * instance. QuoteAdapter2 sees hasMore only at construction; later values reach it through
     * updateAdapter.
     */
    private void setupAdapter() {
        if (stockType == RankingType.AHShares) {
            if (ahSharesAdapter == null) ahSharesAdapter = new AHSharesAdapter(getAhShares());
            listView.setAdapter(ahSharesAdapter);
        } else {
            if (stockAdapter == null) stockAdapter = new QuoteAdapter2(stockType, getQuotes(), hasMore);
            listView.setAdapter(stockAdapter);
        }
    }

    /**
     * Writes the default quote header, then overrides it for AHShares and Industry; other types
     * keep the default. It returns early until the view exists, which is why onViewCreated and the
     * setters both call it.
     */
    private void applyHeaderStyle() {
        View view = getView();
        if (view == null) return;

        View layout = view.findViewById(R.id.listview_header);

        TextView leftTextView1 = (TextView) view.findViewById(R.id.left_textview1);
        TextView leftTextView2 = (TextView) view.findViewById(R.id.left_textview2);

        TextView midTextView1 = (TextView) view.findViewById(R.id.mid_textview1);
        TextView midTextView2 = (TextView) view.findViewById(R.id.mid_textview2);

        TextView rightTextView1 = (TextView) view.findViewById(R.id.right_textview1);
        TextView rightTextView2 = (TextView) view.findViewById(R.id.right_textview2);

        TextView toggleTextView = (TextView) view.findViewById(R.id.toggle_textview);

        View rightLayout = view.findViewById(R.id.right_view);
        rightLayout.setBackground(null);

        int quoteTitleColor = RiseFallColors.getInstance().quoteTitleColor;
        int marketTitleColor = RiseFallColors.getInstance().marketTitleColor;

        leftTextView1.setTextColor(marketTitleColor);
        leftTextView2.setTextColor(marketTitleColor);

        midTextView1.setTextColor(marketTitleColor);
        midTextView2.setTextColor(marketTitleColor);

        rightTextView1.setTextColor(marketTitleColor);
        rightTextView2.setTextColor(marketTitleColor);
        toggleTextView.setTextColor(marketTitleColor);

        leftTextView1.setText(R.string.market_stock_quote_header_code);
        leftTextView2.setText(R.string.market_stock_quote_header_name);
        midTextView1.setText(R.string.market_stock_quote_header_nominal);
        midTextView2.setText(R.string.market_stock_quote_header_today_change);
        rightTextView1.setText(R.string.market_stock_quote_header_chg);
        rightTextView2.setText(R.string.market_stock_quote_header_chgper);

        View alertLayout = view.findViewById(R.id.right_toolbar);
        alertLayout.setVisibility(View.GONE);

        toggleTextView.setVisibility(View.VISIBLE);
        toggleTextView.setText(R.string.market_stock_quote_header_action);

        // AH shares use a single name column on the left, H/A and premium headers in the middle,
        // and no right column.
        if (stockType == RankingType.AHShares) {

            leftTextView1.setText(R.string.market_stock_quote_header_name);
            leftTextView2.setVisibility(View.GONE);

            midTextView1.setText(R.string.market_stock_quote_header_ahshare_ha);
            midTextView2.setText(R.string.market_stock_quote_header_ahshare_premium);

            View rightLayout2 = view.findViewById(R.id.right_view);
            rightLayout2.setVisibility(View.GONE);

        } else if (stockType == RankingType.Industry) {

            leftTextView2.setVisibility(View.GONE);
            leftTextView1.setText(R.string.market_stock_quote_header_industry_symbol);
            midTextView1.setText(R.string.market_stock_quote_header_industry_last);

        }
    }

    /**
     * Decides whether becoming visible should trigger a fetch.
     */
    @Override
    public void onVisible() {

        // No refresh on becoming visible for license type 2
        if (MarketInfoConfig.getInstance().getLicenseType() == 2) {
            return;
        }

        // With an industry code, a fetch happens only while the list is empty, so returning to the
        // tab keeps the pages already loaded. Ranking types fetch on every visit.
        if (getIndustryCode() != null) {
            if (quotes.size() == 0) {
                refreshMarketInfo();
            }
        } else {
            refreshMarketInfo();
        }
    }

    /**
     * Relies on setupAdapter having created the adapter that matches stockType; it replaces the
     * adapter's data with the current shared list.
     */
    protected void updateAdapter() {
        if (stockType == RankingType.AHShares) {
            ahSharesAdapter.setItems2(ahShares);
        } else {
            stockAdapter.setData(stockType, quotes, hasMore);
        }
    }

    public String getIndustryCode() {
        return industryCode;
    }

    public RankingType getStockType() {
        return stockType;
    }


    /**
     * Checks only the response field of the first item through isDelayedResponse. Any Throwable
     * raised while reading that item is swallowed, and the answer is then false.
     */
    public boolean isResponseQuoteFromRealtimeSnapshotToDelay() {
        try {
            if (stockType == RankingType.AHShares) {
                return isDelayedResponse(ahShares.get(0).response);
            } else {
                return isDelayedResponse(quotes.get(0).response);
            }
        } catch (Throwable e) {

        }
        return false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_market_table_stock, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bottomTextView = (TextView) view.findViewById(R.id.bottom_textview);

        listView = (ListView) view.findViewById(R.id.listview);
        setupAdapter();
        // A click acts only on a footer row (view type 1) and only when an industry code is set.
        // It requests page + 1 with the same pageSize and leaves the page field unchanged here.
        // The result is handed to StocksQuoteRequestListener.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A footer row (view type 1) loads the next page of industry quotes
                if (stockType == RankingType.AHShares) {
                    if (ahSharesAdapter.getItemViewType(position) == 1) {
                        if (stockType != RankingType.AHShares && loading == false && getIndustryCode() != null) {
                            if (AppServiceWrapper.getWrapperInstance().isLoginPending()) {
                                return;
                            }
                            loading = true;
                            StocksQuoteRequest request = new StocksQuoteRequest();
                            request.setRequest(getIndustryCode(), MarketInfoConfig.getInstance().getLicenseType());
                            request.setRequest(page + 1, pageSize);
                            getSpiceManager().execute(request, new StocksQuoteRequestListener(MarketTableStockFragment.this, request));
                        }
                    }
                } else {
                    if (stockAdapter.getItemViewType(position) == 1) {
                        if (stockType != RankingType.AHShares && loading == false && getIndustryCode() != null) {
                            if (AppServiceWrapper.getWrapperInstance().isLoginPending()) {
                                return;
                            }
                            loading = true;
                            StocksQuoteRequest request = new StocksQuoteRequest();
                            request.setRequest(getIndustryCode(), MarketInfoConfig.getInstance().getLicenseType());
                            request.setRequest(page + 1, pageSize);
                            getSpiceManager().execute(request, new StocksQuoteRequestListener(MarketTableStockFragment.this, request));
                        }
                    }
                }
            }
        });

        applyHeaderStyle();
    }


    @Override
    public void refreshMarketInfo() {
        // While any request from this fragment is pending, including a page load, refreshes are
        // dropped rather than queued.
        if (loading) {
            return;
        }
        if (stockType == RankingType.AHShares) {
            // The login check comes before loading is set, so a skipped refresh leaves the flag
            // false and a later call can retry.
            if (AppServiceWrapper.getWrapperInstance().isLoginPending()) {
                return;
            }
            loading = true;
            getSpiceManager().execute(new AHSharesRequest(MarketInfoConfig.getInstance().getLicenseType()), new RequestListener() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    loading = false;
                }

                @Override
                public void onRequestSuccess(Object o) {
                    AHShares result = (AHShares) o;
                    if (result != null) {
                        ahShares = (AHShares) result;
                        // Debug messages are built but not logged
                        String aCodeMessage = "registerRealtimeSreamingQuote onRequestSuccess AHShares : " + ahShares.get(0).getaCode();
                        String hCodeMessage = "registerRealtimeSreamingQuote onRequestSuccess AHShares : " + ahShares.get(0).gethCode();
                        String hNominalMessage = "registerRealtimeSreamingQuote onRequestSuccess AHShares : " + ahShares.get(0).hNominal;
                        String aNominalMessage = "registerRealtimeSreamingQuote onRequestSuccess AHShares : " + ahShares.get(0).aNominal;

                        // Stamped after the list is replaced, so reloadData can show the time of
                        // this response.
                        lastUpdateTime = AppContext.getDefaultYYYYMMDDHHMMSSTimeString();

                        reloadData();
                    }
                    // Cleared even when the result is null; the previous list then stays on
                    // screen.
                    loading = false;
                }
            });
        } else {
            if (getIndustryCode() != null) {
                // An empty industry code sends no request. It clears the list, sets hasMore to
                // false and redraws at once, so the view must already exist.
                if (getIndustryCode().length() == 0) {
                    hasMore = false;
                    quotes.clear();
                    reloadData();
                    return;
                } else {
                    if (AppServiceWrapper.getWrapperInstance().isLoginPending()) {
                        return;
                    }
                    loading = true;
                    // A refresh always restarts from page 1 and replaces the whole list, dropping
                    // any pages added later.
                    page = 1;
                    final StocksQuoteRequest request = new StocksQuoteRequest();
                    request.setRequest(getIndustryCode(), MarketInfoConfig.getInstance().getLicenseType());
                    request.setRequest(page, pageSize);

                    getSpiceManager().execute(request, new RequestListener() {
                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            loading = false;
                        }

                        @Override
                        public void onRequestSuccess(Object o) {
                            StocksQuote result = (StocksQuote) o;
                            if (result != null) {
                                // For example, with pageSize 20, a reply of 20 rows sets hasMore
                                // to true, while 13 rows sets it to false.
                                hasMore = result.size() >= request.getPageSize();
                                quotes.clear();
                                quotes.addAll(result);

                                lastUpdateTime = AppContext.getDefaultYYYYMMDDHHMMSSTimeString();
                                reloadData();
                            }
                            loading = false;
                        }
                    });
                }
            } else {
                if (AppServiceWrapper.getWrapperInstance().isLoginPending()) {
                    return;
                }
                loading = true;
                // Ranking-type lists are fetched in one request without paging, so hasMore and
                // page are left as they were.
                StocksQuoteRequest request = new StocksQuoteRequest();
                request.setRequest(stockType, MarketInfoConfig.getInstance().getLicenseType());

                getSpiceManager().execute(request, new RequestListener() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        loading = false;
                    }

                    @Override
                    public void onRequestSuccess(Object o) {
                        StocksQuote result = (StocksQuote) o;
                        if (result != null) {
                            quotes.clear();
                            quotes.addAll(result);

                            lastUpdateTime = AppContext.getDefaultYYYYMMDDHHMMSSTimeString();
                            reloadData();
                        }
                        loading = false;
                    }
                });
            }
        }
    }

    /**
     * Updates the bottom tip for the current license type and then pushes the shared list into the
     * adapter.
     */
    @Override
    public void reloadData() {

        // Debug message is built but not logged
        String licenseMessage = "LicenseTypeRealtimeSnapshot Market Table " + MarketInfoConfig.getInstance().getLicenseType();

        // License type 1 shows the realtime tip without a time. Type 2 shows the delayed tip if
        // the first response is delayed, otherwise the realtime tip plus lastUpdateTime. Type 0
        // shows the delayed tip. Any other value leaves the previous text, but the adapter is
        // still updated.
        if (MarketInfoConfig.getInstance().getLicenseType() == 1) {
            bottomTextView.setText(String.format("%s", getString(R.string.index_rt_tip)));
            bottomTextView.setVisibility(View.VISIBLE);
        } else if (MarketInfoConfig.getInstance().getLicenseType() == 2) {
            if (isResponseQuoteFromRealtimeSnapshotToDelay()) {
                bottomTextView.setText(getString(R.string.index_delayed_tip));
                bottomTextView.setVisibility(View.VISIBLE);
            } else {
                bottomTextView.setText(String.format("%s %s", getString(R.string.index_rt_tip), lastUpdateTime));
                bottomTextView.setVisibility(View.VISIBLE);
            }
        } else if (MarketInfoConfig.getInstance().getLicenseType() == 0) {
            bottomTextView.setText(getString(R.string.index_delayed_tip));
            bottomTextView.setVisibility(View.VISIBLE);
        }
        updateAdapter();
    }


    /**
     * Forces stockType to Industry without calling setupAdapter, so the adapter already attached
     * stays. It refreshes only when the code differs by reference (!=): the same String object
     * causes no fetch, while an equal string in another object does. The header is reapplied in
     * every case.
     */
    public void setIndustryCode(String industryCode) {

        stockType = RankingType.Industry;

        if (this.industryCode != industryCode) {
            this.industryCode = industryCode;
            refreshMarketInfo();
        }
        applyHeaderStyle();
    }

    /**
     * Acts only when the type changes. Clearing industryCode makes the next refresh use the
     * ranking request. The adapter is swapped only once listView exists; before that,
     * onViewCreated's setupAdapter picks the adapter for the type set here.
     */
    public void setStockType(RankingType stockType) {

        if (this.stockType != stockType) {
            this.stockType = stockType;
            industryCode = null;
            applyHeaderStyle();
            if (listView != null) {
                applyHeaderStyle();
                setupAdapter();
            }
        }
    }


    protected AHShares getAhShares() {
        return ahShares;
    }

    protected StocksQuote getQuotes() {
        return quotes;
    }

    /**
     * Returns false for null, "", "OK" and "OK1"; any other value counts as delayed, so "X" gives
     * true.
     */
    public static boolean isDelayedResponse(String r) {
        return r == null ? false : r.equals("") ? false : (r.equals("OK") || r.equals("OK1")) ? false : true;
    }
}
