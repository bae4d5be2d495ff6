/*
 * Handles the reply to a "load more" news request for a NewsListFragment. On success it records
 * the page number, decides whether more pages exist, drops items already in the list and appends
 * the rest. On success or failure it clears the fragment's loading flag so another page can be
 * requested.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import hk.lanberel.ketradepro.marketinfo.models.News;
import hk.lanberel.ketradepro.marketinfo.models.Newses;
import hk.lanberel.ketradepro.marketinfo.network.NewsListRequest;

import java.util.Iterator;

class NewsListCallback implements RequestListener {
    final NewsListFragment fragment;
    final NewsListRequest request;

    NewsListCallback(NewsListFragment f, NewsListRequest r) {
        fragment = f;
        request = r;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        fragment.loading = false;
    }

    @Override
    public void onRequestSuccess(Object result) {
        Newses newses = (Newses) result;
        if (newses != null) {
            fragment.pageNumber = request.getPageNumber();
            // A full page means more may follow. With a page size of 20, a reply of 20 items gives
            // true and 15 gives false; the count is taken before duplicates are removed.
            fragment.hasMore = newses.size() >= request.getPageSize();
            Iterator<News> iterator = newses.iterator();
            while(iterator.hasNext()) {
                News n1 = iterator.next();
                for(News n2 : fragment.news) {
                    // Compares each new item's id against every item already shown and removes any
                    // match from the reply before appending.
                    if(n1.getId().equals(n2.getId())) {
                        iterator.remove();
                        break;
                    }
                }
            }
            fragment.news.addAll(newses);
            fragment.reloadData();
        }
        fragment.loading = false;
    }
}
