/*
 * Fetches a page of stock quotes in one of two modes, chosen by whether industryCode is null. In
 * ranking mode, stockType is mapped to a ranking code and a row limit and sent to StocksQuote. In
 * industry mode, the industry code and paging are sent to StocksQuote_industry. Both calls ask
 * AppServiceWrapper for an auth code on every load and request the same column list. The cache key
 * is the toString text.
 */
package hk.lanberel.ketradepro.marketinfo.network;

import hk.lanberel.ketradepro.AppServiceWrapper;
import hk.lanberel.ketradepro.marketinfo.config.RankingType;
import hk.lanberel.ketradepro.marketinfo.models.StocksQuote;
import hk.lanberel.ketradepro.marketinfo.retrofitspice.BaseRequest;

public class StocksQuoteRequest extends BaseRequest<StocksQuote, MarketInfoInterface> {
    /**
     * Used only when industryCode is null; it selects the ranking code and limit.
     */
    private RankingType stockType;
    private int licenseType;
    /**
     * A null value selects ranking mode and any other value selects industry mode.
     */
    private String industryCode;

    private int pageNumber;
    private int pageSize;
    public StocksQuoteRequest() {
        super(StocksQuote.class, MarketInfoInterface.class);
    }

    /**
     * Sets both modes' inputs at once. A non-null industryCode makes stockType irrelevant at load
     * time.
     */
    public StocksQuoteRequest(RankingType stockType, int licenseType, String industryCode, int pageNumber, int pageSize) {
        super(StocksQuote.class, MarketInfoInterface.class);
        this.stockType = stockType;
        this.licenseType = licenseType;
        this.industryCode = industryCode;
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
    }


    @Override
    protected String createCacheKey() {
        return toString();
    }

    public int getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(int licenseType) {
        this.licenseType = licenseType;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * Clearing industryCode here is what forces the ranking branch in loadDataFromNetwork.
     */
    public void setRequest(RankingType stockType, int licenseType) {
        this.stockType = stockType;
        this.licenseType = licenseType;
        this.industryCode = null ; //set to null when is stockType
    }
    /**
     * Passing a null industryCode still leads to the ranking branch, where None matches no case
     * and sends an empty ranking code with limit 20.
     */
    public void setRequest(String industryCode , int licenseType) {
        this.industryCode = industryCode;
        this.licenseType = licenseType;
        this.stockType = RankingType.None; //set to None when search post by IndustryCode
    }
    /**
     * Read only by the industry branch. The ranking branch sends a fixed "1" and its own limit
     * instead.
     */
    public void setRequest(int pageNumber,int pageSize){
        this.pageNumber =  pageNumber;
        this.pageSize = pageSize;
    }
    @Override
    public String toString() {
        return "StocksQuoteRequest{" +
                "stockType=" + stockType +
                ", licenseType=" + licenseType +
                ", industryCode='" + industryCode + '\'' +
                ", pageNumber=" + pageNumber +
                ", pageSize=" + pageSize +
                '}';
    }

    @Override
    public StocksQuote loadDataFromNetwork() throws Exception {
        // Fetched fresh on each load rather than stored in the request.
        String authCode = AppServiceWrapper.getWrapperInstance().getNVQuoteWebServiceAuthCode();
        // The default of 20 rows applies to the Top20 types and to unmatched types. BlueChips,
        // RedChips and HShares raise it to 100.
        String limit = "20";
        String rankingcode = "";
        if (null == this.industryCode) {
            // A stockType with no case here, such as None, leaves rankingcode empty.
            switch (stockType) {

                case BlueChips: {
                    rankingcode = "hsicomp";
                    limit = "100";
                    break;
                }
                case Top20Warrant: {
                    rankingcode = "topgainerw%";
                    break;
                }
                case Top20CBBC: {
                    rankingcode = "topgainerc%";
                    break;
                }
                case Top20Stock: {
                    rankingcode = "topgainer20%";
                    break;
                }
                case RedChips: {
                    rankingcode = "REDCHIP";
                    limit = "100";
                    break;
                }
                case HShares: {
                    rankingcode = "HSHARES";
                    limit = "100";
                    break;
                }
            }
            // The column list here matches the one in the industry call; keep the two in step when
            // fields change.
            return getService().StocksQuote(
                    limit,
                    "1",
                    "hk",
                    rankingcode,
                    this.licenseType,
                    "Y",
                    "s_symbol,s_altname1,s_altname2,s_longname,l_day_open,l_day_high,l_day_low,l_last,l_change,l_vol,l_prev,l_timestamp,l_chgpct,l_value",
                    authCode);
        } else {

           return getService().StocksQuote_industry(
                   "hk",
                   null != this.industryCode ? this.industryCode : "",
                   this.licenseType,
                   this.pageNumber,
                   this.pageSize,
                   "Y",
                   "s_symbol,s_altname1,s_altname2,s_longname,l_day_open,l_day_high,l_day_low,l_last,l_change,l_vol,l_prev,l_timestamp,l_chgpct,l_value",
                   authCode);
        }

    }




}
