/*
 * Handles the reply for a further page of dividends. It appends rows whose stock code is not
 * already in the fragment's items, updates the page number and hasMore, and clears the fragment's
 * loading flag.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import hk.lanberel.ketradepro.marketinfo.models.Dividend;
import hk.lanberel.ketradepro.marketinfo.models.Dividends;
import hk.lanberel.ketradepro.marketinfo.network.DividendsRequest;

import java.util.Iterator;

class DividendPageListener implements RequestListener<Dividends> {

    final DividendsRequest request;

    final DividendFragment owner;

    DividendPageListener(DividendFragment owner, DividendsRequest request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public void onRequestFailure(SpiceException e) {
        owner.loading = false;
    }

    @Override
    public void onRequestSuccess(Dividends result) {

        if (result != null && result.getList() != null) {
            owner.dividends = result;
            // The page number moves on only here, on success.
            owner.pageNumber = request.getPageNumber();
            owner.hasMore = result.getList().size() >= request.getPageSize();

            // Drop entries whose stock code is already listed
            for (Iterator<Dividend> iterator = result.getList().iterator(); iterator.hasNext(); ) {
                Dividend dividend = iterator.next();
                for (Dividend d : owner.items) {
                    if (dividend.getStockCode().equals(d.getStockCode())) {
                        iterator.remove();
                        break;
                    }
                }
            }
            owner.items.addAll(result.getList());

            owner.reloadData();
        }
        // Cleared even for a null result, so a later tap can retry.
        owner.loading = false;
    }
}
