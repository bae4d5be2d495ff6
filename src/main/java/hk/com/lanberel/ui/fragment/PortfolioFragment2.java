/*
 * Builds a portfolio screen from four child fragments: a position list, two CnTradeTableFragment
 * tables each set up with a title and a colour, and a TradeInputFragment. When shown, it registers
 * as the main SessionManager callback and requests the portfolio. Each portfolio_response is
 * stored and passed to the position list and the input fragment, and then the children are placed
 * again. onActivityCreated must create the children before showTabs or refreshAll runs, because
 * both use them without null checks.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hk.com.lanberel.api.XmlRequestPacket;
import hk.com.lanberel.api.ConnectionListener;
import hk.com.lanberel.api.ProtocolMessage;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.api.TradeRequestSender;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.portfolio_response;

public class PortfolioFragment2 extends ExtendedFragment implements ConnectionListener {

    protected PortfolioProductFragment productFragment;
    protected CnTradeTableFragment buyFragment;
    protected CnTradeTableFragment sellFragment;

    protected TradeInputFragment orderInputFragment;

    protected portfolio_response portfolioResponse;

    /**
     * The market code is stored in the arguments under "currentMarket", so it is kept when the
     * framework recreates the fragment.
     */
    public static PortfolioFragment2 newInstance(String marketCode) {
        PortfolioFragment2 fragment2 = new PortfolioFragment2();
        Bundle arguments = new Bundle();
        arguments.putString("currentMarket", marketCode);

        fragment2.setArguments(arguments);
        return fragment2;
    }

    public PortfolioFragment2() {

    }


    @Override
    public void notifyAllChildWillAppear() {
        SessionManager.getInstance().setCallback(this);
        TradeRequestSender.getInstance().requestPortfolio();
    }

    @Override
    public void notifyAllChildWillHidden() {
        SessionManager.getInstance().setLogoutCallback(null);
        SessionManager.getInstance().setCallback(null);
    }

    /**
     * Each replace swaps whatever is in that container for the child. commitAllowingStateLoss lets
     * the commit go through even after the activity has saved its state, which can happen because
     * refreshAll runs whenever a response arrives.
     */
    public void showTabs() {

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.replace(R.id.fragmentInput, orderInputFragment);

        transaction.replace(R.id.fragmentTable1, buyFragment);
        transaction.replace(R.id.fragmentTable2, sellFragment);

        transaction.replace(R.id.fragmentInfo, productFragment);

        transaction.commitAllowingStateLoss();
    }

    /**
     * productFragment's own view must already exist, because showProducts uses its list and
     * adapter; the children are placed again afterwards.
     */
    public void refreshAll() {
        productFragment.showProducts(portfolioResponse);
        orderInputFragment.applyPortfolio(portfolioResponse);
        showTabs();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        productFragment = new PortfolioProductFragment();

        // The buy and sell tables differ only in the title string and colour passed as arguments:
        // red for one, blue for the other.
        buyFragment = new CnTradeTableFragment();
        Bundle buyargs = new Bundle();
        buyargs.putString("title", "即買");
        buyargs.putInt("color", Color.RED);
        buyFragment.setArguments(buyargs);

        sellFragment = new CnTradeTableFragment();
        Bundle sellargs = new Bundle();
        sellargs.putString("title", "即賣");
        sellargs.putInt("color", Color.BLUE);
        sellFragment.setArguments(sellargs);

        orderInputFragment = new TradeInputFragment();

        showTabs();
        getArguments().getString("currentMarket");

    }



    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        return paramLayoutInflater.inflate(R.layout.view_cn_trade_detail, paramViewGroup, false);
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

        getArguments();


    }

    @Override
    public void onFragmentViewCreated(Fragment f) {

    }

    @Override
    public void initialize(Bundle args) {
        getActivity();
    }

    /**
     * Only portfolio responses are handled; errorCode and all other types are ignored.
     */
    @Override
    public void onResponse2(XmlRequestPacket request, XMLApiResponseMessage response, int errorCode) {

        if (response != null) {
            if (response instanceof portfolio_response) {

                portfolioResponse = (portfolio_response)response;

                refreshAll();
            }
        }

    }

    @Override
    public void onMessageResult(ProtocolMessage request, int messageCode, int errorCode) {


    }


}
