/*
 * Shows a paged list of news for one category, or for one stock when the category is Company,
 * fetched through the RoboSpice spice manager. refreshMarketInfo loads page one and replaces the
 * list. Tapping the adapter's "load more" row fetches the next page through NewsListCallback,
 * which appends. Both paths share the news list, pageNumber, hasMore and the loading flag, which
 * keeps a second request from starting while one is in flight. onVisible also broadcasts a
 * disclaimer string chosen by category.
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

import hk.lanberel.ketradepro.AppServiceWrapper;
import hk.lanberel.ketradepro.StringUtils;
import hk.lanberel.ketradepro.marketinfo.config.MarketInfoConfig;
import hk.lanberel.ketradepro.marketinfo.config.NewsCategory;
import hk.lanberel.ketradepro.marketlist.NewsAdapter;
import hk.lanberel.ketradepro.util.AppContext;
import hk.lanberel.ketradepro.marketinfo.models.News;
import hk.lanberel.ketradepro.marketinfo.models.Newses;
import hk.lanberel.ketradepro.marketinfo.network.NewsListRequest;
import hk.com.lanberel.boa.trade.R;

import java.util.ArrayList;
import java.util.Date;

public class NewsListFragment extends TabbedFragment {

    private EditText searchEditText;
    private ListView listView;
    private NewsAdapter newsAdapter;
    private NewsCategory listType;
    /**
     * Package-visible so that NewsListCallback can append to it. It is passed to the adapter on
     * each reloadData.
     */
    ArrayList<News> news = new ArrayList<News>();
    /**
     * The last page loaded, counted from 1. A refresh resets it to 1, and each load-more success
     * sets it to that request's page.
     */
    int pageNumber = 1;
    private int pageSize = 20;
    /**
     * True while a request is in flight. Both request paths return early while it is set, and
     * every listener clears it on success or failure.
     */
    boolean loading;
    boolean hasMore;

    private Date date;

    /**
     * Sent with stockCode in company-news queries. A typed search sets it to 1, and
     * showCompanyNews sets whatever value the caller passes.
     */
    private int searchType;
    private String stockCode;

    public NewsCategory getListType() {
        return listType;
    }

    public static NewsListFragment newInstance() {
        NewsListFragment fragment = new NewsListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The top layout holding the search box is shown only for company news, so listType must
        // be set before the view is created.
        if (listType == NewsCategory.Company) {
            view.findViewById(R.id.top_layout).setVisibility(View.VISIBLE);
        }

        listView = (ListView) view.findViewById(R.id.listview);
        newsAdapter = new NewsAdapter(news, hasMore);
        listView.setAdapter(newsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // view type 1 is the "load more" row
                if (newsAdapter.getItemViewType(position) == 1) {
                    if (!loading) {
                        NewsListRequest request = new NewsListRequest();
                        // Asks for the page after the last one loaded, for example page 3 after
                        // pages 1 and 2. pageNumber advances only when the reply arrives.
                        request.setRequest(pageNumber + 1, pageSize);
                        if (listType == NewsCategory.Company) {
                            // Without a stock code there is nothing to query, so the list is only
                            // redrawn and no request is sent.
                            if(StringUtils.isEmpty(stockCode)) {
                                reloadData();
                                return;
                            }
                            request.setQueryCompanyNews(stockCode, searchType);
                        } else {
                            request.setQueryLatestNews(listType, date);
                        }
                        loading = true;
                        getSpiceManager().execute(request, new NewsListCallback(NewsListFragment.this, request));
                    }
                } else {
                    News news = newsAdapter.getItem(position);
                    onNewsClick(news);
                }
            }
        });

        searchEditText = (EditText) view.findViewById(R.id.search_edittext);
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the box clears its text so a new code can be typed.
                if (hasFocus) {
                    searchEditText.setText("");
                }
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
                final String text = v.getText().toString();
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() ==
                        KeyEvent.KEYCODE_ENTER)) {
                    AppContext.hideKeyboard(searchEditText);
                    // After half a second, the typed text is padded by
                    // MarketInfoConfig.padStockCode, written back into the box, and used for a
                    // fresh company search.
                    AppContext.postOnMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            searchType = 1;
                            stockCode = MarketInfoConfig.padStockCode(text);
                            String message = "1 news_stockCode : " + stockCode;
                            searchEditText.setText(stockCode);
                            searchEditText.clearFocus();
                            refreshMarketInfo();
                        }

                    }, 500);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void refreshMarketInfo() {
        // A refresh that arrives during any request, including a load-more one, is dropped rather
        // than queued.
        if (loading) {
            return;
        }
        pageNumber = 1;
        final NewsListRequest request = new NewsListRequest();
        request.setRequest(pageNumber, pageSize);
        if (listType == NewsCategory.Company) {
            if(StringUtils.isEmpty(stockCode)) {
                reloadData();
                return;
            }
            request.setQueryCompanyNews(stockCode, searchType);
        } else {
            request.setQueryLatestNews(listType, date);
        }
        loading = true;
        getSpiceManager().execute(request, new RequestListener() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                loading = false;
            }

            @Override
            public void onRequestSuccess(Object o) {
                Newses newses = (Newses) o;
                if (newses != null) {
                    // Page one replaces the whole list, unlike load-more, which appends and
                    // removes duplicates. A null reply keeps the old items.
                    news.clear();
                    news.addAll(newses);
                    hasMore = newses.size() >= request.getPageSize();
                    reloadData();
                }
                loading = false;
            }
        });
    }

    @Override
    public void reloadData() {
        // Requires the view, because newsAdapter is only created in onViewCreated.
        newsAdapter.updateItems(news, hasMore);
    }

    public void setListType(NewsCategory listType) {
        this.listType = listType;
    }

    public NewsListFragment() {
    }

    @Override
    public void onVisible() {
        try {
            // Company and Latest share one disclaimer string and every other category gets the
            // second one. The broadcast is sent 100 ms later, and any exception thrown while
            // scheduling it is printed rather than rethrown.
            if(listType == NewsCategory.Company || listType == NewsCategory.Latest) {
                AppContext.postOnMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppContext.getGlobalContext().sendBroadcast(AppContext.createIntent("AYUpdateDisclaimerAction", "AYUpdateDisclaimerActionKey", getString(R.string.disclaimer_providedby_news1)));
                    }
                }, 100);
            }
            else {
                AppContext.postOnMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppContext.getGlobalContext().sendBroadcast(AppContext.createIntent("AYUpdateDisclaimerAction", "AYUpdateDisclaimerActionKey", getString(R.string.disclaimer_providedby_news2)));
                    }
                }, 100);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Loads only while the list is still empty, so later visits keep the items already loaded.
        if (news.size() == 0) {
            refreshMarketInfo();
        }
    }

    @Override
    public void onHidden() {
    }

    public void showCompanyNews(String stockCode, int searchType) {
        listType = NewsCategory.Company;
        this.stockCode = stockCode;
        this.searchType = searchType;

        // Before the view exists, only the fields are stored; the first onVisible, finding the
        // list empty, performs the load.
        if (listView != null) {
            searchEditText.setText(stockCode);
            searchEditText.clearFocus();
            refreshMarketInfo();
        }
    }

    /**
     * Opens the detail screen for a tapped item; subclasses can override this to handle taps
     * differently.
     */
    protected void onNewsClick(News news) {
        AppServiceWrapper.getWrapperInstance().openNewsDetail(this, news);
    }
}
