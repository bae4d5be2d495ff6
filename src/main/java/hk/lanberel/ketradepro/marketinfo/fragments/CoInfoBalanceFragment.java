/*
 * Shows a two-column balance sheet for one stock, comparing the first two periods in the response.
 * The parent CoInfoFragment passes the stock code through setStockCode. A changed code triggers
 * refreshMarketInfo, which runs a CoInfoBalancesRequest for that code and the current period
 * through the spice manager. On success the result is stored in balances, reloadData turns it into
 * rows for setColumnData, and the Stock from the response is handed back to the parent. A failure
 * or a blank code clears the sheet. The sheet also refreshes each time the fragment becomes
 * visible.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.os.Bundle;
import android.view.View;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import hk.lanberel.ketradepro.StringUtils;
import hk.lanberel.ketradepro.util.DateUtils;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoBalance;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoBalances;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoGridSheetItem;
import hk.lanberel.ketradepro.marketinfo.models.Stock;
import hk.lanberel.ketradepro.marketinfo.network.CoInfoBalancesRequest;
import hk.com.lanberel.boa.trade.R;

import java.util.ArrayList;
import java.util.List;

public class CoInfoBalanceFragment extends CoInfoGridSheetFragment implements CoInfoFragment.StockCodeListener {

    /**
     * Null means there is nothing to show; reloadData then renders an empty sheet.
     */
    private CoInfoBalances balances;
    private String stockCode;

    public static CoInfoBalanceFragment newInstance() {
        CoInfoBalanceFragment fragment = new CoInfoBalanceFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Fetches again each time this page becomes visible, so the sheet follows the latest period
     * choice.
     */
    @Override
    public void onVisible() {
        refreshMarketInfo();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(getActivity().getString(R.string.coinfo_balance));

    }// onViewCreated

    @Override
    public void refreshMarketInfo() {
        // A null or blank code skips the network call and clears the sheet instead.
        if (StringUtils.isNotBlank(stockCode)) {
            getSpiceManager().execute(new CoInfoBalancesRequest(stockCode, getPeriod()), new RequestListener() {

                @Override
                public void onRequestSuccess(Object result) {
                    CoInfoBalances response = (CoInfoBalances) result;
                    balances = response;
                    reloadData();
                    // Runs after reloadData, so the parent receives the Stock only once the sheet
                    // holds the new figures.
                    pushStockToParent(response.getStock());
                }

                @Override
                public void onRequestFailure(SpiceException e) {
                    // Clear the sheet so no stale data is shown.
                    balances = null;
                    reloadData();
                }
            });
        } else {
            balances = null;
            reloadData ();
        }
    }//refreshMarketInfo

    @Override
    public void reloadData() {

        // Empty titles and no rows; setColumnData still runs so the old figures are removed.
        if (balances == null) {
            setColumnData("", "", new ArrayList<CoInfoGridSheetItem>());
            return;
        }

        ArrayList<CoInfoGridSheetItem> sheetItems = new ArrayList<>();

        String currentColumnTitle = "";
        String previousColumnTitle = "";

        // Needs at least two entries: index 0 fills the current column and index 1 the previous
        // one. With fewer entries the titles stay empty and no rows are added. Each yyyyMMdd date
        // is shown as yyyy/MM, dropping the day.
        if (balances.getList() != null && balances.getList().size() >= 2) {
            List<CoInfoBalance> bs = balances.getList();
            currentColumnTitle = DateUtils.formatDate(DateUtils.parseDate(bs.get(0).getDate(), "yyyyMMdd"), "yyyy/MM");
            previousColumnTitle = DateUtils.formatDate(DateUtils.parseDate(bs.get(1).getDate(), "yyyyMMdd"), "yyyy/MM");
            // Banks get 11 rows, including liquid funds, loans and deposits. Non-banks get 10
            // rows, which add long-term debt and cash on hand instead. Both end with the currency
            // and unit rows.
            if (balances.isBank()) {
                sheetItems.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_balance_fixed_assets), bs.get(0).fixedAssets, bs.get(1).fixedAssets));
                sheetItems.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_balance_current_assets), bs.get(0).currentAssets, bs.get(1).currentAssets));
                sheetItems.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_balance_total_asssets), bs.get(0).totalAssets, bs.get(1).totalAssets));
                sheetItems.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_balance_other_liabilities), bs.get(0).otherLiabilities, bs.get(1).otherLiabilities));
                sheetItems.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_balance_current_liabilities), bs.get(0).currentLiabilities, bs.get(1).currentLiabilities));
                sheetItems.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_balance_equity), bs.get(0).equity, bs.get(1).equity));
                sheetItems.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_balance_liquid_funds), bs.get(0).liquidFunds, bs.get(1).liquidFunds));
                sheetItems.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_balance_loans), bs.get(0).loans, bs.get(1).loans));
                sheetItems.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_balance_deposits), bs.get(0).deposits, bs.get(1).deposits));
                sheetItems.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_balance_currency), bs.get(0).getCurrency(), bs.get(1).getCurrency()));
                sheetItems.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_balance_unit), bs.get(0).getUnit(), bs.get(1).getUnit()));

            } else { // for non-bank
                sheetItems.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_balance_fixed_assets), bs.get(0).fixedAssets, bs.get(1).fixedAssets));
                sheetItems.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_balance_current_assets), bs.get(0).currentAssets, bs.get(1).currentAssets));
                sheetItems.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_balance_total_asssets), bs.get(0).totalAssets, bs.get(1).totalAssets));
                sheetItems.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_balance_total_long_term_debt), bs.get(0).longTermDebt, bs.get(1).longTermDebt));
                sheetItems.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_balance_other_liabilities), bs.get(0).otherLiabilities, bs.get(1).otherLiabilities));
                sheetItems.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_balance_current_liabilities), bs.get(0).currentLiabilities, bs.get(1).currentLiabilities));
                sheetItems.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_balance_equity), bs.get(0).equity, bs.get(1).equity));
                sheetItems.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_balance_total_cash_on_hand), bs.get(0).cashOnHand, bs.get(1).cashOnHand));
                sheetItems.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_balance_currency), bs.get(0).getCurrency(), bs.get(1).getCurrency()));
                sheetItems.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_balance_unit), bs.get(0).getUnit(), bs.get(1).getUnit()));
            }

        }// if loaded

        setColumnData(currentColumnTitle, previousColumnTitle, sheetItems);
    } // reloadData

    @Override
    public void setStockCode(String stockCode) {
        // Refreshes when either code is null or the codes differ. Setting "0005" twice fetches
        // only once, while setting null always triggers a refresh, which then clears the sheet.
        if ((this.stockCode == null || stockCode == null) || !this.stockCode.equals(stockCode)) {
            this.stockCode = stockCode;
            refreshMarketInfo();
        }
    }

    /**
     * Does nothing unless the parent fragment is a CoInfoFragment.
     */
    public void pushStockToParent(Stock stock) {
        if (getParentFragment() instanceof CoInfoFragment) {
            ((CoInfoFragment) getParentFragment()).setStock(stock);
        }
    }

}
