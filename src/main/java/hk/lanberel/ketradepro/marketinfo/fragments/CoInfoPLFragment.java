/*
 * Profit-and-loss tab that fetches statements for the current stock code and spinner period and
 * lays the first two entries side by side in the grid sheet. A code arrives through setStockCode,
 * and a refresh also runs when the tab becomes visible or the period changes. Each fetch result is
 * stored in profitLoss, then reloadData turns it into headers and rows. On success the stock from
 * the response is handed up to a parent CoInfoFragment when there is one.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.os.Bundle;
import android.view.View;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import hk.lanberel.ketradepro.StringUtils;
import hk.lanberel.ketradepro.util.DateUtils;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoGridSheetItem;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoPL;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoPLs;
import hk.lanberel.ketradepro.marketinfo.models.Stock;
import hk.lanberel.ketradepro.marketinfo.network.CoInfoPLsRequest;
import hk.com.lanberel.boa.trade.R;

import java.util.ArrayList;
import java.util.List;

public class CoInfoPLFragment
        extends CoInfoGridSheetFragment
        implements CoInfoFragment.StockCodeListener{

    private String stockCode;
    private CoInfoPLs profitLoss;

    public static CoInfoPLFragment
    newInstance() {
        CoInfoPLFragment ret = new CoInfoPLFragment();
        // An empty arguments bundle is attached so getArguments returns a bundle rather than null.
        ret.setArguments(new Bundle());
        return ret;
    }

    @Override
    public void onVisible() {
        refreshMarketInfo();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(getActivity().getString(R.string.coinfo_profitloss));
    }

    @Override
    public void refreshMarketInfo() {
        // With no code, the stored statements are dropped and the sheet is blanked without any
        // network call.
        if(! StringUtils.isNotEmpty(stockCode)){
            profitLoss = null;
            reloadData();
            return;
        }
        // The request carries whichever period the spinner last selected.
        CoInfoPLsRequest request = new CoInfoPLsRequest(stockCode, getPeriod());
        // On failure the sheet is cleared, so no earlier figures stay on screen.
        getSpiceManager().execute(request, new RequestListener() {
            @Override
            public void onRequestSuccess(Object o) {
                CoInfoPLs coInfoPLs = (CoInfoPLs)o;
                profitLoss = coInfoPLs;
                reloadData();
                // Passes the response stock up so the parent can show it; runs after the sheet has
                // been rebuilt.
                pushStock(coInfoPLs.getStock());
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                profitLoss = null;
                reloadData();
            }
        });
    }

    @Override
    public void reloadData() {
        // null means either no code or a failed request, and both clear the headers and rows.
        if(profitLoss == null){
            setColumnData("","",new ArrayList<CoInfoGridSheetItem>());
            return;
        }
        String col1 = "";
        String col2 = "";
        ArrayList<CoInfoGridSheetItem> items = new ArrayList<>();
        // Fewer than two entries leaves both headers empty and no rows, since each row needs a
        // value for both columns.
        if(profitLoss.getList()!=null && profitLoss.getList().size() >= 2){
            List<CoInfoPL> list = profitLoss.getList();
            // Dates arrive as eight digits, year then month then day, and are shown as year/month;
            // column 1 takes the first entry and column 2 the second.
            col1 = DateUtils.formatDate(DateUtils.parseDate(list.get(0).getDate(), "yyyyMMdd"), "yyyy/MM");
            col2 = DateUtils.formatDate(DateUtils.parseDate(list.get(1).getDate(), "yyyyMMdd"), "yyyy/MM");
            // Banks get six rows led by net interest income; other companies get seven rows with
            // turnover and the two growth figures. Both sets end with currency and unit.
            if(profitLoss.isBank()){
                items.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_pl_net_interest_income), list.get(0).netInterestIncome, list.get(1).netInterestIncome));
                items.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_pl_other_operating_income), list.get(0).otherOperatingIncome, list.get(1).otherOperatingIncome));
                items.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_pl_operating_profit), list.get(0).operatingProfit, list.get(1).operatingProfit));
                items.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_pl_net_profit), list.get(0).netProfit, list.get(1).netProfit));
                items.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_pl_currency), list.get(0).getCurrency(), list.get(1).getCurrency()));
                items.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_pl_unit), list.get(0).getUnit(), list.get(1).getUnit()));
            }else {
                items.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_pl_turnover), list.get(0).turnover, list.get(1).turnover));
                items.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_pl_operating_profit), list.get(0).operatingProfit, list.get(1).operatingProfit));
                items.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_pl_net_profit), list.get(0).netProfit, list.get(1).netProfit));
                items.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_pl_turnover_growth), list.get(0).turnoverGrowth, list.get(1).turnoverGrowth));
                items.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_pl_net_profit_growth), list.get(0).netProfitGrowth, list.get(1).netProfitGrowth));
                items.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_pl_currency), list.get(0).getCurrency(), list.get(1).getCurrency()));
                items.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_pl_unit), list.get(0).getUnit(), list.get(1).getUnit()));
            }
        }
        setColumnData(col1, col2, items);
    }

    @Override
    public void setStockCode(String c) {
        // Refreshes when the code changes, and also whenever the old or the new code is null, so
        // repeated null calls clear the sheet each time.
        if(stockCode == null || c == null || ! stockCode.equals(c)){
            stockCode = c;
            refreshMarketInfo();
        }
    }

    public void pushStock(Stock stock){
        // Only a parent of type CoInfoFragment receives the stock; under any other parent the call
        // does nothing.
        if(getParentFragment() instanceof CoInfoFragment){
            CoInfoFragment p = (CoInfoFragment) getParentFragment();
            p.setStock(stock);
        }
    }
}
