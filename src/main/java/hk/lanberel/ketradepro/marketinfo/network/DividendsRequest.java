/*
 * Requests one page of dividend announcements, sized by the caller, and loads it through the
 * service given by BaseRequest. Both page fields are fixed at construction, having no setters, so
 * the cache key never changes for a request.
 */
package hk.lanberel.ketradepro.marketinfo.network;

import hk.lanberel.ketradepro.AppServiceWrapper;
import hk.lanberel.ketradepro.marketinfo.config.MarketInfoConfig;
import hk.lanberel.ketradepro.marketinfo.models.Dividends;
import hk.lanberel.ketradepro.marketinfo.retrofitspice.BaseRequest;

/**
 * Fetches one page of the market's dividend announcements; page numbers start at 1. toString
 * doubles as the cache key.
 */
public class DividendsRequest extends BaseRequest<Dividends, MarketInfoInterface> {

    private int pageNumber;
    private int pageSize;

    public DividendsRequest(int pageNumber, int pageSize) {
        super(Dividends.class, MarketInfoInterface.class);
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
    }

    @Override
    protected String createCacheKey() {
        // Page 2 of size 20 gives DividendsRequest{pageNumber=2, pageSize=20}, so each page and
        // size pair is cached apart.
        return toString();
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getPageSize() {
        return pageSize;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DividendsRequest{");
        sb.append("pageNumber=").append(pageNumber);
        sb.append(", pageSize=").append(pageSize);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public Dividends loadDataFromNetwork() throws Exception {

        // Served beside the company-info reports.
        String serverUrl = MarketInfoConfig.getInstance().mtsWebUrl;
        // Read per load, like the language below.
        String authCode = AppServiceWrapper.getWrapperInstance().getLanberelWebServiceAuthCode();
        String language = MarketInfoConfig.getInstance().getLanguageCode();

        // Page number and size go to the service unchecked; zero or negative values are passed as
        // given.
        return getService().Dividends(serverUrl, pageNumber, pageSize, language, authCode);
    }
}
