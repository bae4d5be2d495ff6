/*
 * Lists portfolio positions, one CNTradeInfoModel per entry of portfolio_response.product_pos.
 * Data arrives in one of two ways: through showProducts, called by PortfolioFragment2, or through
 * its own onResponse2 when it is the registered main callback after requesting the portfolio
 * itself. onActivityCreated must have run before showProducts, since the list view and adapter are
 * set there.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import hk.com.lanberel.api.XmlRequestPacket;
import hk.com.lanberel.api.ConnectionListener;
import hk.com.lanberel.api.ProtocolMessage;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.api.TradeRequestSender;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.list.CNTradeInfoAdapter;
import hk.com.lanberel.xml.model.CNTradeInfoModel;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.portfolio_response;
import hk.com.lanberel.xml.model.portfolio_response_product;

import java.util.ArrayList;

public class PortfolioProductFragment extends ExtendedFragment implements ConnectionListener {

    protected ListView productList;
    protected ArrayList<CNTradeInfoModel> productItems = null;
    protected CNTradeInfoAdapter productAdapter = null;

    /**
     * A null reply or a null product_pos leaves the list as it was, and an empty product_pos shows
     * an empty list. Each call replaces productItems with a new list and rebinds the adapter.
     */
    public void showProducts(portfolio_response portfolioResponse) {
        if(portfolioResponse != null) {
            if (portfolioResponse.product_pos != null) {
                productItems = new ArrayList<CNTradeInfoModel>();

                for (int i = 0; i < portfolioResponse.product_pos.size(); i++) {
                    portfolio_response_product p = portfolioResponse.product_pos.get(i);


                    // The fifth and ninth values are fixed literals, not taken from the response;
                    // the others are copied from the position in order.
                    productItems.add(new CNTradeInfoModel(p.product_name, p.ccy, p.mv, p.pl, "-0.5", p.qty, p.avg_cost, p.price, ""));

                }

                productAdapter.setDataObject(productItems);
                productList.setAdapter(productAdapter);
                productAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void notifyAllChildWillAppear() {
        SessionManager.getInstance().setCallback(this);
        TradeRequestSender.getInstance().requestPortfolio();
    }

    @Override
    public void notifyAllChildWillHidden() {
        // Clears the main and logout callbacks and leaves the second callback untouched.
        SessionManager.getInstance().setCallback(null);
        SessionManager.getInstance().setLogoutCallback(null);
    }

    public CNTradeInfoAdapter createAdapter() {
        return new CNTradeInfoAdapter();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        productList = (ListView)getView().findViewById(R.id.infoListView);

        // Created only once, so the same adapter is reused if the view is recreated.
        if (productAdapter == null) {
            productAdapter = createAdapter();
        }

        productList.setAdapter(productAdapter);

    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        return paramLayoutInflater.inflate(R.layout.view_cn_trade_info, paramViewGroup, false);
    }

    @Override
    public void onSaveInstanceState(Bundle paramBundle) {
        super.onSaveInstanceState(paramBundle);

    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onFragmentViewCreated(Fragment f) {

    }

    @Override
    public void initialize(Bundle args) {
    }

    /**
     * Handles only portfolio replies, passing them straight to showProducts; errorCode is not
     * checked.
     */
    @Override
    public void onResponse2(XmlRequestPacket request, XMLApiResponseMessage response, int errorCode) {
        if (response != null) {
            if (response instanceof portfolio_response) {
                showProducts((portfolio_response)response);
            }
        }
    }

    @Override
    public void onMessageResult(ProtocolMessage request, int messageCode, int errorCode) {


    }


}
