/*
 * Handles one page of stock quotes for a MarketTableStockFragment by writing directly into its
 * page, hasMore, quotes, lastUpdateTime and loading fields. On success, incoming quotes whose
 * stock code is already listed are dropped, and the rest are appended. The listener then records
 * the page, whether more pages may exist and the update time, and redraws. The loading flag is
 * cleared on success, failure and null results alike, so a new page can be requested.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import hk.lanberel.ketradepro.util.AppContext;
import hk.lanberel.ketradepro.marketinfo.models.Quote;
import hk.lanberel.ketradepro.marketinfo.models.StocksQuote;
import hk.lanberel.ketradepro.marketinfo.network.StocksQuoteRequest;

import java.util.ArrayList;
import java.util.Iterator;

class StocksQuoteRequestListener implements RequestListener {

    final MarketTableStockFragment fragment;
    final StocksQuoteRequest request;

    StocksQuoteRequestListener(MarketTableStockFragment fragment, StocksQuoteRequest request) {
        this.fragment = fragment;
        this.request = request;
    }

    @Override
    public void onRequestFailure(SpiceException e) {
        fragment.loading = false;
    }

    @Override
    public void onRequestSuccess(Object o) {
        ArrayList stockQuotes = (StocksQuote) o;
        if (stockQuotes != null) {
            fragment.page = request.getPageNumber();
            // Worked out before duplicates are removed. With a page size of 20, receiving 20
            // quotes means more may exist, and receiving 13 means this is the last page.
            fragment.hasMore = (stockQuotes.size() >= request.getPageSize());
            // Removal goes through the iterator so the list can shrink while it is being walked.
            // Each incoming quote is checked against every existing quote by stock code.
            Iterator iter = stockQuotes.iterator();
            while (iter.hasNext()) {
                Quote quoteResp = (Quote) iter.next();
                for (Quote quote : fragment.quotes) {
                    if (quoteResp.getStock().getCode().equals(quote.getStock().getCode())) {
                        iter.remove();
                        break;
                    }
                }
            }
            fragment.quotes.addAll(stockQuotes);

            fragment.lastUpdateTime = AppContext.getDefaultYYYYMMDDHHMMSSTimeString();
            fragment.reloadData();
        }
        // Cleared even when the result is null, so loading never stays stuck.
        fragment.loading = false;
    } // onRequestSuccess

} //end class
