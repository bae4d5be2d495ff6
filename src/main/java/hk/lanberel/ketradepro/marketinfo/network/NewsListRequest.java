/*
 * Runs one paged news-list fetch. Callers set paging with setRequest and a query with
 * setQueryLatestNews or setQueryCompanyNews, and then loadDataFromNetwork is called. The Company
 * category goes to NewsList_Company with an argument built from the stock code, and every other
 * category goes to NewsList with a fixed market code. The cache key is the toString text, so it
 * covers every field that toString prints.
 */
package hk.lanberel.ketradepro.marketinfo.network;

import hk.lanberel.ketradepro.StringUtils;
import hk.lanberel.ketradepro.marketinfo.config.MarketInfoConfig;
import hk.lanberel.ketradepro.marketinfo.config.NewsCategory;
import hk.lanberel.ketradepro.marketinfo.models.Newses;
import hk.lanberel.ketradepro.marketinfo.retrofitspice.BaseRequest;

import java.util.Date;

public class NewsListRequest extends BaseRequest<Newses, MarketInfoInterface> {
    private int pageNumber;
    private int pageSize;
    /**
     * Picks the endpoint in loadDataFromNetwork; either query setter assigns it.
     */
    private NewsCategory listType;
    private Date date;
    private String stockCode;
    private int market;

    public NewsListRequest() {
        super(Newses.class, MarketInfoInterface.class);
    }

    @Override
    protected String createCacheKey() {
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
        return "NewsListRequest{" +
                "listType=" + listType +
                ", date=" + date +
                ", stockCode='" + stockCode + '\'' +
                ", market=" + market +
                ", pageNumber=" + pageNumber +
                ", pageSize=" + pageSize +
                '}';
    }

    /**
     * Paging is sent unchanged to both endpoints.
     */
    public void setRequest(int pageNumber, int pageSize) {
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
    }

    /**
     * This does not clear stockCode or market, so values left by an earlier company query stay in
     * toString and in the cache key.
     */
    public void setQueryLatestNews(NewsCategory category, Date date) {
        this.listType = category;
        this.date = date;
    }

    /**
     * This does not clear date. The date is not sent to the company endpoint but still shows in
     * the cache key.
     */
    public void setQueryCompanyNews(String stockCode, int market) {
        this.listType = NewsCategory.Company;
        this.stockCode = stockCode;
        this.market = market;
    }

    @Override
    public Newses loadDataFromNetwork() throws Exception {
        if (listType == NewsCategory.Company) {
            // Stays empty when stockCode is null or empty, so the endpoint gets an empty value
            // rather than a padded code.
            String timestamp = "";
            if (StringUtils.isNotEmpty(stockCode)) {
                String stockCodeFiller = MarketInfoConfig.padStockCode(stockCode);
                // The padded code gets the suffix ".hk", for example padded code P becomes "P.hk".
                timestamp = String.format("%s.%s", stockCodeFiller, "hk");
            }
            return getService().NewsList_Company(
                    MarketInfoConfig.standInUrl("http://hk1.dzhintl.com/dzhi_news/"),
                    pageNumber,
                    pageSize,
                    timestamp,
                    MarketInfoConfig.getInstance().getLocaleTag());

        } else {

            // Any category without a case below, including Company's siblings not listed, keeps
            // this default.
            String timestamp = "HKEX";
            switch (listType) {

                case HGT: {
                    timestamp = "SHHK-SHS";
                    break;
                }
                case CN: {
                    timestamp = "A-SHS-MKT";
                    break;
                }
                case GGT: {
                    timestamp = "HKSH-SHS";
                    break;
                }
                case HK: {
                    timestamp = "HK-SHS-MKT";
                    break;
                }
            }
            return getService().NewsList(
                    MarketInfoConfig.getInstance().keUrl,
                    pageNumber,
                    pageSize,
                    timestamp,
                    MarketInfoConfig.getInstance().getLocaleTag());
        }
    }

}
