/*
 * Fetches one news item by ID through the Newses endpoint, using a cache key built from the ID.
 * The ID is passed through TextFormat.nullToEmpty before sending, and the call uses the locale tag
 * from MarketInfoConfig.
 */
package hk.lanberel.ketradepro.marketinfo.network;

import hk.lanberel.ketradepro.marketinfo.config.MarketInfoConfig;
import hk.lanberel.ketradepro.util.TextFormat;
import hk.lanberel.ketradepro.marketinfo.models.Newses;
import hk.lanberel.ketradepro.marketinfo.retrofitspice.BaseRequest;

public class NewsesRequest extends BaseRequest<Newses, MarketInfoInterface> {

    private String newsID;

    public NewsesRequest(String newsID) {
        super(Newses.class, MarketInfoInterface.class);
        this.newsID = newsID;
    }

    @Override
    protected String createCacheKey() {
        return toString();
    }

    public String getNewsID() {
        return newsID;
    }

    /**
     * If getCacheKey has already run, BaseRequest keeps the memoized key with the old ID until
     * setCacheKey resets it.
     */
    public void setNewsID(String id) {
        this.newsID = id;
    }

    @Override
    public String toString() {
        return "NewsesRequest{" +
                "newsID='" + newsID + '\'' +
                '}';
    }

    @Override
    public Newses loadDataFromNetwork() throws Exception {
        return getService().Newses(MarketInfoConfig.standInUrl("http://hk1.dzhintl.com/dzhi_news/"), TextFormat.nullToEmpty(this.newsID), MarketInfoConfig.getInstance().getLocaleTag());
    }

}
