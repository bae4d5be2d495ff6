/*
 * Shows a two-column cash-flow grid sheet for a single stock. Setting a new stock code, or the tab
 * becoming visible, sends a cash-flow request for that code and the current period through the
 * spice manager. The reply is kept in the cashflows field and turned into grid rows by reloadData,
 * where the first two list entries become the two columns. After a successful load, the stock in
 * the reply is passed up to a CoInfoFragment parent. An empty code, a failed request or too few
 * entries all end in an empty sheet.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.os.Bundle;
import android.view.View;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import hk.lanberel.ketradepro.StringUtils;
import hk.lanberel.ketradepro.marketinfo.config.RiseFallColors;
import hk.lanberel.ketradepro.util.DateUtils;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoCashflow;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoCashflows;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoGridSheetItem;
import hk.lanberel.ketradepro.marketinfo.models.Stock;
import hk.lanberel.ketradepro.marketinfo.network.CoInfoCashflowsRequest;
import hk.com.lanberel.boa.trade.R;

import java.util.ArrayList;
import java.util.List;

public class CashflowFragment extends CoInfoGridSheetFragment implements CoInfoFragment.StockCodeListener {
    /**
     * Set only through setStockCode. A null or empty value means no request is sent.
     */
    private String stockCode;
    /**
     * The last reply received. Null means the sheet is shown without headers or rows.
     */
    private CoInfoCashflows cashflows;

    public static CashflowFragment newInstance() {
        Bundle args = new Bundle();
        CashflowFragment fragment = new CashflowFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onVisible() {
        refreshMarketInfo();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String title = getActivity().getString(R.string.coinfo_cash_flow);
        setTitle(title);
    }

    @Override
    public void refreshMarketInfo() {

        // A null or empty code sends nothing, and the else branch clears the sheet instead.
        if (StringUtils.isNotEmpty(stockCode)) {
            // The period comes from the grid sheet base class, so the same stock can be asked for
            // again with a different period.
            CoInfoCashflowsRequest getCoInfoCashflowsRequest =
                    new CoInfoCashflowsRequest(this.stockCode,
                            this.getPeriod());
            // On failure the sheet is cleared, so no data from the previous load stays on screen.
            getSpiceManager().execute(getCoInfoCashflowsRequest, new RequestListener() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    cashflows = null;
                    reloadData();
                }

                @Override
                public void onRequestSuccess(Object o) {
                    // reloadData runs before notifyStockChanged, so the grid is filled before the
                    // parent hears about the stock.
                    CoInfoCashflows cashflows = (CoInfoCashflows) o;
                    CashflowFragment.this.cashflows = cashflows;
                    reloadData();
                    notifyStockChanged(cashflows.getStock());
                }
            });

        } else {
            this.cashflows = null;
            reloadData();
        }
    }

    @Override
    public void reloadData() {
        // No reply means blank headers and an empty row list are pushed to the sheet.
        if (cashflows == null) {
            setColumnData("", "", new ArrayList<CoInfoGridSheetItem>());
            return;
        }

        List<CoInfoCashflow> list = null;
        ArrayList<CoInfoGridSheetItem> dataSource = new ArrayList<CoInfoGridSheetItem>();
        String header1 = "";
        String header2 = "";



        // A list with fewer than two entries skips the whole block, so the headers stay blank and
        // the row list stays empty. Entry 0 fills column 1 and entry 1 fills column 2.
        if (cashflows.getList() != null && cashflows.getList().size() >= 2) {
            list = cashflows.getList();
            final String parsePattern = "yyyyMMdd";
            final String formatPattern = "yyyy/MM";
            // Each column header is the entry's date, parsed as an eight-digit year-month-day
            // string and shown as year/month, which drops the day.
            header1 = DateUtils.formatDate(DateUtils.parseDate(list.get(0).getDate(), parsePattern), formatPattern);
            header2 = DateUtils.formatDate(DateUtils.parseDate(list.get(1).getDate(), parsePattern), formatPattern);
            // The numeric rows pass 4 as the last constructor argument. The growth rows and the
            // currency row use the three-argument form instead.
            dataSource.add(new CoInfoGridSheetItem(getString(R.string.coinfo_etprofit_mn),
                    list.get(0).netProfit,
                    list.get(1).netProfit,
                    4));

            // Growth is shown signed with two decimals, so 12.345 becomes "+12.35" and -3.2
            // becomes "-3.20". Each cell's text colour comes from RiseFallColors, using the raw
            // value.
            CoInfoGridSheetItem cii3 = new CoInfoGridSheetItem(getString(R.string.coinfo_netprofit_growth),
                    String.format("%+.2f", list.get(0).netProfitGrowth),
                    String.format("%+.2f", list.get(1).netProfitGrowth));
            cii3.col1_TextColor = RiseFallColors.getInstance().getRiseFallColor(list.get(0).netProfitGrowth);
            cii3.col2_TextColor = RiseFallColors.getInstance().getRiseFallColor(list.get(1).netProfitGrowth);
            dataSource.add(cii3);

            dataSource.add(new CoInfoGridSheetItem(getString(R.string.coinfo_earnings_per_share),
                    list.get(0).earningsPerShare,
                    list.get(1).earningsPerShare,
                    4));

            CoInfoGridSheetItem cii5 = new CoInfoGridSheetItem(getString(R.string.coinfo_eps_growth),
                    String.format("%+.2f", list.get(0).epsGrowth),
                            String.format("%+.2f", list.get(1).epsGrowth));
            cii5.col1_TextColor = RiseFallColors.getInstance().getRiseFallColor(list.get(0).epsGrowth);
            cii5.col2_TextColor = RiseFallColors.getInstance().getRiseFallColor(list.get(1).epsGrowth);
            dataSource.add(cii5);
            dataSource.add(new CoInfoGridSheetItem(getString(R.string.coinfo_dividend_per_share),
                    list.get(0).dividendPerShare,
                    list.get(1).dividendPerShare,
                    4));
            dataSource.add(new CoInfoGridSheetItem(getString(R.string.coinfo_pe_ratio),
                    list.get(0).peRatio,
                    list.get(1).peRatio,
                    4));
            dataSource.add(new CoInfoGridSheetItem(getString(R.string.coinfo_yield),
                    list.get(0).yield,
                    list.get(1).yield,
                    4));
            dataSource.add(new CoInfoGridSheetItem(getString(R.string.coinfo_dividend_payout),
                    list.get(0).dividendPayout,
                    list.get(1).dividendPayout,
                    4));
            dataSource.add(new CoInfoGridSheetItem(getString(R.string.coinfo_nav),
                    list.get(0).nav,
                    list.get(1).nav,
                    4));
            // The currency row is plain text with no colour or extra argument.
            dataSource.add(new CoInfoGridSheetItem(getString(R.string.coinfo_currency),
                    list.get(0).getCurrency(),
                    list.get(1).getCurrency()));
        }

        // The sheet gets all the rows in a single call, so the headers and rows always come from
        // the same reply.
        setColumnData(header1, header2, dataSource);
    }

    @Override
    public void setStockCode(String stockCode) {
        // A request is sent only when the code really changes. If either the old or the new code
        // is null, it always goes ahead. Setting "0005" twice sends one request, but setting null
        // twice clears the sheet each time.
        if (this.stockCode == null ||
                stockCode == null ||
                !this.stockCode.equals(stockCode)) {
            this.stockCode = stockCode;
            refreshMarketInfo();
        }
    }

    /**
     * If the parent is not a CoInfoFragment, the stock is dropped.
     */
    public void notifyStockChanged(Stock stock) {
        if (getParentFragment() instanceof CoInfoFragment) {
            CoInfoFragment parent = (CoInfoFragment) getParentFragment();
            parent.setStock(stock);
        }
    }
}
