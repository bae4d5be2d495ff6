/*
 * Fills eight text views with account figures from a portfolio_response. When it appears, it
 * registers and requests the portfolio. showSummary copies most figures straight from the reply,
 * looks up the credit limit in the reply's limits list, and computes the total value as market
 * value plus cash. The views are found in onActivityCreated and must exist before a reply is
 * shown.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hk.com.lanberel.CommonUtils;
import hk.com.lanberel.api.XmlRequestPacket;
import hk.com.lanberel.api.ConnectionListener;
import hk.com.lanberel.api.ProtocolMessage;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.api.TradeRequestSender;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.portfolio_response;
import hk.com.lanberel.xml.model.portfolio_response_limit;

/**
 * Uses the second SessionManager callback, so it can listen alongside a main-callback screen.
 * setFragmentLiveCycle(true) is set when the fragment is constructed.
 */
public class PortfolioSummaryFragment extends ExtendedFragment implements ConnectionListener {

    protected TextView totalCashView;
    protected TextView availCashView;
    protected TextView creditLimitView;
    protected TextView usedPpView;
    protected TextView availLimitView;
    protected TextView mktValueView;
    protected TextView totalValueView;
    protected TextView marginValueView;


    public PortfolioSummaryFragment() {
        setFragmentLiveCycle(true);
    }

    @Override
    public void initialize(Bundle args) {
        getActivity();
    }

    @Override
    public void notifyAllChildWillAppear() {
        SessionManager.getInstance().setSecondCallback(this);
        TradeRequestSender.getInstance().requestPortfolio();
    }

    @Override
    public void notifyAllChildWillHidden() {
        // Hiding clears only the second callback and leaves the main and logout callbacks
        // untouched.
        SessionManager.getInstance().setSecondCallback(null);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        totalCashView = (TextView)getView().findViewById(R.id.textView6);
        availCashView = (TextView)getView().findViewById(R.id.textView10);
        creditLimitView = (TextView)getView().findViewById(R.id.textView14);
        usedPpView = (TextView)getView().findViewById(R.id.textView18);
        availLimitView = (TextView)getView().findViewById(R.id.textView8);
        mktValueView = (TextView)getView().findViewById(R.id.textView12);
        totalValueView = (TextView)getView().findViewById(R.id.textView16);
        marginValueView = (TextView)getView().findViewById(R.id.textView20);
    }


    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        return paramLayoutInflater.inflate(R.layout.cell_cn_trade_dropdown_info, paramViewGroup, false);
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

    /**
     * The credit limit starts as "0" and stays so when limits is null or no entry's limit_code
     * equals the user's CreditLimitCode. A matching entry with a value is divided by the HKD
     * exchange rate through CommonUtils.divideAndFormat, while a matching entry with no value
     * shows an empty string. If several entries match, the last one wins.
     */
    public void showSummary(portfolio_response response) {

        String creditLimitCode = SessionManager.getInstance().getUserSetting().CreditLimitCode();
        String tempsum = "0";
        if (response.limits != null) {
            for (int i = 0; i < response.limits.size(); i++) {
                portfolio_response_limit modelObject = (portfolio_response_limit) response.limits.get(i);
                if (modelObject.limit_code.equals(creditLimitCode)) {
                    if (modelObject.limit_value != null) {
                        tempsum = CommonUtils.divideAndFormat(modelObject.limit_value, SessionManager.getInstance().getExchangeRate("HKD"));
                    } else {
                        tempsum = "";
                    }

                }
            }
        }

        // total_cash and total_mkt_value must be numeric strings: null throws NullPointerException
        // and other text throws NumberFormatException, in both cases before any view is updated.
        // For total_cash "1000.50" and total_mkt_value "2000", the total shown is 3000.50.
        double dTotalCash = Double.parseDouble(response.total_cash);
        double dcTotalValue = Double.parseDouble(response.total_mkt_value) + dTotalCash;

        // The other figures are shown exactly as received, with no formatting.
        totalCashView.setText(response.total_cash);

        availCashView.setText(response.total_avail_cash);

        creditLimitView.setText(tempsum);
        usedPpView.setText(response.used_pp);
        availLimitView.setText(response.avail_limit_e);
        mktValueView.setText(response.total_mkt_value);
        // %.2f rounds to two decimals using the default locale, so the decimal separator follows
        // the device setting.
        totalValueView.setText(String.format("%.2f", dcTotalValue));
        marginValueView.setText(response.total_margin_value);



    }

    /**
     * Only portfolio replies are shown; errorCode is not checked.
     */
    @Override
    public void onResponse2(XmlRequestPacket request, XMLApiResponseMessage response, int errorCode) {

        if (response != null) {
            if (response instanceof portfolio_response) {
                showSummary((portfolio_response)response);
            }
        }

    }

    @Override
    public void onMessageResult(ProtocolMessage request, int messageCode, int errorCode) {


    }
}
