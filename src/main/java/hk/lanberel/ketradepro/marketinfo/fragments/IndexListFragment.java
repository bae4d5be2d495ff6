/*
 * Shows index quotes for one IndexRegion (HK, Global or China), chosen through setIndexType. Each
 * onVisible calls refreshMarketInfo, which takes that region's index codes and real-time flag from
 * MarketInfoConfig and runs an IndexesQuoteRequest on the spice manager. On success it stores the
 * quote and a timestamp, and reloadData updates the footer and the QuoteAdapter. realTime, quote
 * and lastUpdateTime are shared between the request callback and reloadData. setIndexType has to
 * be called before the view is created, because onViewCreated builds the adapter and header from
 * indexType.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import base.app.debug.util.DebugLog;
import hk.lanberel.ketradepro.marketinfo.config.IndexRegion;
import hk.lanberel.ketradepro.marketinfo.config.MarketInfoConfig;
import hk.lanberel.ketradepro.marketinfo.config.RiseFallColors;
import hk.lanberel.ketradepro.marketlist.QuoteAdapter;
import hk.lanberel.ketradepro.util.AppContext;
import hk.lanberel.ketradepro.marketinfo.models.IndexesQuote;
import hk.lanberel.ketradepro.marketinfo.network.IndexesQuoteRequest;
import hk.com.lanberel.boa.trade.R;

import java.util.Arrays;

public class IndexListFragment extends TabbedFragment
{
    /**
     * Null until setIndexType is called; with null, refreshMarketInfo finds no codes and only
     * hides the footer.
     */
    private IndexRegion indexType;
    /**
     * Starts empty so the adapter has a quote object before the first response arrives.
     */
    private IndexesQuote quote = new IndexesQuote();
    private QuoteAdapter adapter;
    private ListView listView;
    private TextView bottomTextView;
    private String lastUpdateTime = "";
    /**
     * Copied from the request when it is sent; reloadData uses it to choose the real-time or the
     * delayed footer.
     */
    private boolean realTime;

    public IndexListFragment() {
        super();
    }

    public static IndexListFragment newInstance()
    {
        IndexListFragment fragment = new IndexListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sends a fresh request each time the tab becomes visible.
     */
    @Override
    public void onVisible()
    {
        refreshMarketInfo();
    }


    public IndexRegion getIndexType() {
        return indexType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_market_table_index, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        bottomTextView = (TextView)view.findViewById(R.id.bottom_textview);

        // Built with indexType as it is when the view is created; reloadData passes the region
        // again on each update.
        adapter = new QuoteAdapter(indexType,quote);

        listView = (ListView)view.findViewById(R.id.listview);
        listView.setAdapter(adapter);

        View rootView = getView();
        View listViewHeader = rootView.findViewById(R.id.listview_header);
        TextView leftTextView1 = (TextView)
            rootView.findViewById(R.id.left_textview1);
        TextView midTextView1 = (TextView)rootView.findViewById(R.id.mid_textview1);
        TextView midTextView2 = (TextView)rootView.findViewById(R.id.mid_textview2);
        TextView rightTextView1 = (TextView)rootView.findViewById(R.id.right_textview1);
        TextView rightTextView2 = (TextView)rootView.findViewById(R.id.right_textview2);
        View rightView = rootView.findViewById(R.id.right_view);
        rightView.setBackground(null);

        // The Global region hides the second middle header column.
        if (indexType == IndexRegion.Global)
        {
            midTextView2.setVisibility(View.GONE);
        }

        int textColor = RiseFallColors.getInstance().quoteTitleColor;
        leftTextView1.setTextColor(textColor);
        midTextView1.setTextColor(textColor);
        rightTextView1.setTextColor(textColor);
        rightTextView2.setTextColor(textColor);

        leftTextView1.setText(R.string.market_index_header_code);
        midTextView1.setText(R.string.market_index_header_last);
        midTextView2.setText(R.string.market_index_header_todayrange);
        rightTextView1.setText(R.string.market_index_header_chg);
        rightTextView2.setText(R.string.market_index_header_chgper);
    }

    @Override
    public void refreshMarketInfo()
    {
        IndexesQuoteRequest indexQuoteRequest = new IndexesQuoteRequest();

        String[] indexCodes = null;

        // Each region takes its own code list and real-time flag; any other value, including null,
        // leaves indexCodes null.
        if (indexType == IndexRegion.HK)
        {
            DebugLog.message("---------indexrt status isHKIndexesRealTime 1 : ").append(MarketInfoConfig.getInstance().isHKIndexesRealTime()).toString();
            indexCodes = MarketInfoConfig.getInstance().getHKIndexesCode();
            indexQuoteRequest.setRequest(indexType, Arrays.asList(indexCodes), MarketInfoConfig.getInstance().isHKIndexesRealTime());

        }
        else if (indexType == IndexRegion.Global)
        {
            DebugLog.message("---------indexrt status isWorldIndexesRealTime 2 : ").append(MarketInfoConfig.getInstance().isWorldIndexesRealTime()).toString();
            indexCodes = MarketInfoConfig.getInstance().getWorldIndexCode();
            indexQuoteRequest.setRequest(indexType, Arrays.asList(indexCodes), MarketInfoConfig.getInstance().isWorldIndexesRealTime());

        }
        else if (indexType == IndexRegion.China)
        {
            DebugLog.message("---------indexrt status isChinaIndexesRealTime 3 : ").append(MarketInfoConfig.getInstance().isChinaIndexesRealTime()).toString();
            indexCodes = MarketInfoConfig.getInstance().getChinaIndexesCode();
            indexQuoteRequest.setRequest(indexType, Arrays.asList(indexCodes), MarketInfoConfig.getInstance().isChinaIndexesRealTime());

        }

        // When there are no codes, no request is sent and the footer is hidden.
        if (indexCodes != null && indexCodes.length > 0) {

            // Taken when the request is sent, so the footer describes the request that produced
            // the data.
            realTime = indexQuoteRequest.isRealTime();

            getSpiceManager().execute(indexQuoteRequest, new RequestListener()
            {
                // A failure leaves the previous quote and footer as they were.
                @Override
                public void onRequestFailure(SpiceException spiceException)
                {
                }

                @Override
                public void onRequestSuccess(Object o)
                {
                    IndexesQuote indexesQuote = (IndexesQuote) o;
                    // A null result also keeps the previous quote.
                    if (indexesQuote != null) {
                        quote = indexesQuote;

                        lastUpdateTime = AppContext.getDefaultYYYYMMDDHHMMSSTimeString();
                        reloadData();
                    }
                }
            });



        } else {
            bottomTextView.setVisibility(View.GONE);
        }





    }

    /**
     * Sets the footer to the real-time tip plus the last update time, or to the delayed tip;
     * either way it is made visible again after refreshMarketInfo may have hidden it.
     */
    @Override
    public void reloadData()
    {
        if (realTime) {
            bottomTextView.setText(String.format("%s %s", getString(R.string.index_rt_tip), lastUpdateTime));

             bottomTextView.setVisibility(View.VISIBLE);
        } else {
            bottomTextView.setText(getString(R.string.index_delayed_tip));
            bottomTextView.setVisibility(View.VISIBLE);
        }

        adapter.updateIndexAndItems(indexType, quote);
    }

    public void setIndexType(IndexRegion indexType) {
        this.indexType = indexType;
    }
}
