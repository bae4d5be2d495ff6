/*
 * Shows a list of product in/out records for a span of days. Appearing registers the fragment as
 * the SessionManager callback and requests the records. The reply reaches onResponse2, and a
 * product_io_response there is turned by showStockList into CNTradeQueryStockModel rows for the
 * adapter. Hiding clears the callback, so replies arriving while hidden are not delivered here.
 * stockDays, listView and adapter are set in onActivityCreated, which must run before a request or
 * reply uses them.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import hk.com.lanberel.api.ConnectionListener;
import hk.com.lanberel.api.ProtocolMessage;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.api.TradeRequestSender;
import hk.com.lanberel.api.XmlRequestPacket;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.list.CNTradeStockAdapter;
import hk.com.lanberel.xml.model.CNTradeQueryStockModel;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.product_io_response;
import hk.com.lanberel.xml.model.product_io_response_product;
import hk.lanberel.ketradepro.util.JsonUtils;

import java.util.ArrayList;

/**
 * Lists product in/out records for the last stockDays days, loaded through SessionManager when the
 * fragment appears.
 */
public class StockQueryInfoFragment  extends ExtendedFragment implements ConnectionListener {

    protected TextView titleView1;

    protected TextView titleView2;

    protected TextView titleView3;

    protected TextView titleView4;


    protected ListView listView;


    protected ArrayList<CNTradeQueryStockModel> stockModels = null;
    protected product_io_response response = null;
    protected ArrayList<product_io_response_product> products = null;

    protected CNTradeStockAdapter adapter = null;


    //查询多少天的数据
    protected int stockDays;


    /**
     * The "stockdays" key must match the one read in onActivityCreated. For example,
     * newInstance(7) requests 7 days, while the plain constructor leaves no arguments and falls
     * back to 30.
     */
    public static  StockQueryInfoFragment  newInstance(int days)
    {
        StockQueryInfoFragment fragment = new StockQueryInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("stockdays",days);
        fragment.setArguments(bundle);
        return fragment;
    }



    @Override
    public void notifyAllChildWillAppear() {
        // The callback is registered before the request is sent, so the reply can reach
        // onResponse2. stockDays is still 0 if this runs before onActivityCreated.
        SessionManager.getInstance().setCallback(this);

        TradeRequestSender.getInstance().requestProductIo(stockDays);
    }

    @Override
    public void notifyAllChildWillHidden() {

        SessionManager.getInstance().setCallback(null);
    }

    /**
     * Called only when no adapter exists yet, so a subclass can override it to supply its own
     * adapter.
     */
    public CNTradeStockAdapter createAdapter()
    {
        return  new CNTradeStockAdapter();
    }

    /**
     * Rebuilds the whole row list from the latest response and replaces the adapter's data, so
     * earlier rows are dropped. A null response or product list leaves the current rows, and an
     * empty product list clears them.
     */
    public void showStockList()
    {
        if(response != null)
        {
            if(response.product != null)
            {
                // The cast requires the parsed product list to be an ArrayList; any other List
                // type fails here.
                products = (ArrayList<product_io_response_product>) response.product;
                stockModels = new ArrayList<CNTradeQueryStockModel>();
                for(int i=0; i<products.size(); i++)
                {
                    product_io_response_product productResponse = products.get(i);
                    CNTradeQueryStockModel model = new CNTradeQueryStockModel(productResponse.tran_type,
                            productResponse.exchange_code, productResponse.product_code,
                            productResponse.approve_time, productResponse.qty,
                            productResponse.status);

                    stockModels.add(model);
                }

                adapter.setDataObject(stockModels);
                // Relies on listView and adapter being set in onActivityCreated; a reply arriving
                // earlier would find them null.
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = (ListView) getView().findViewById(R.id.infoListView);
        // Defaults to 30 days when the fragment was created without arguments.
        if(getArguments() != null)
        {
            stockDays = getArguments().getInt("stockdays");
        }
        else
        {
            stockDays = 30;
        }

        titleView1 = (TextView) getView().findViewById(R.id.infoTextView1);
        titleView2 = (TextView) getView().findViewById(R.id.infoTextView2);
        titleView3 = (TextView) getView().findViewById(R.id.infoTextView3);
        titleView4 = (TextView) getView().findViewById(R.id.infoTextView4);

        titleView1.setText(R.string.CN_trade_query_stock_title1);
        titleView2.setText(R.string.CN_trade_query_stock_title2);
        titleView3.setText(R.string.CN_trade_query_stock_title3);
        // Only three title columns are used for this list, so the fourth header is removed from
        // layout.
        titleView4.setVisibility(View.GONE);

        // An existing adapter is kept when the view is recreated, so it is only reattached to the
        // new ListView.
        if(adapter == null) {
            adapter = createAdapter();
        }
        listView.setAdapter(adapter);

    }

    public StockQueryInfoFragment() {
        super();
    }


    @Override
    public void onStarted() {

    }

    @Override
    public void onFragmentViewCreated(Fragment childFragment) {

    }

    @Override
    public void initialize(Bundle param) {

    }

    @Override
    public void onMessageResult(ProtocolMessage msg, int responseAction, int errorcode) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.view_cn_trade_info, container, false);
        return v;
    }

    @Override
    public void onResponse2(XmlRequestPacket xmlRequestPacket, XMLApiResponseMessage responseMessage, int errorCode) {

        // The check limits handling to product in/out replies; other messages arriving through the
        // shared callback are ignored.
        if(responseMessage != null && responseMessage instanceof product_io_response)
        {
            response = (product_io_response) responseMessage;
            showStockList();

            String s = "gogoogsdsdf: " + JsonUtils.toJson(responseMessage);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
