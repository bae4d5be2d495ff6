/*
 * Fetches quotes for a list of index codes in one region and returns them as IndexesQuote. The
 * region chooses the symbol and tag query values and also the target server. China and Global use
 * dzhNextViewUrl from MarketInfoConfig, and any other region uses the quote-meter base URL. Fields
 * are filled by setters or setRequest before execution, and their toString is the cache key.
 */
package hk.lanberel.ketradepro.marketinfo.network;

import android.text.TextUtils;

import hk.lanberel.ketradepro.AppServiceWrapper;
import hk.lanberel.ketradepro.marketinfo.config.IndexRegion;
import hk.lanberel.ketradepro.marketinfo.config.MarketInfoConfig;
import hk.lanberel.ketradepro.marketinfo.models.IndexesQuote;
import hk.lanberel.ketradepro.marketinfo.retrofitspice.BaseRequest;

import java.util.ArrayList;
import java.util.List;

public class IndexesQuoteRequest extends BaseRequest<IndexesQuote, MarketInfoInterface> {

    private IndexRegion indexType;
    /**
     * Starts as an empty list. setRequest and setStockCodes store the caller's list itself, not a
     * copy, so later changes to that list alter this request and its cache key.
     */
    private List<String> stockCodes = new ArrayList<>();
    private boolean isRealTime;

    public IndexesQuoteRequest() {
        super(IndexesQuote.class, MarketInfoInterface.class);
    }

    @Override
    protected String createCacheKey() {
        return toString();
    }

    public IndexRegion getIndexType() {
        return indexType;
    }

    public List<String> getStockCodes() {
        return stockCodes;
    }

    public boolean isRealTime() {
        return isRealTime;
    }

    public void setIndexType(IndexRegion indexType) {
        this.indexType = indexType;
    }

    public void setRealTime(boolean isRealTime) {
        this.isRealTime = isRealTime;
    }

    public void setRequest(IndexRegion indexType, List<String> stockCodes, boolean isRealTime) {
        this.indexType = indexType;
        this.stockCodes = stockCodes;
        this.isRealTime = isRealTime;
    }

    public void setStockCodes(List<String> stockCodes) {
        this.stockCodes = stockCodes;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("IndexesQuoteRequest{");
        sb.append("indexType=").append(indexType);
        sb.append(", stockCodes=").append(stockCodes);
        sb.append(", isRealTime=").append(isRealTime);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public IndexesQuote loadDataFromNetwork() throws Exception {

        String symbol = "";
        String tag = "";
        // indexType has no default and must be set before loading, since switching on null throws
        // NullPointerException. Region values other than HK, Global and China leave symbol and tag
        // empty.
        switch (indexType) {
            case HK:
                symbol = "hk";
                tag = "hkindexs";
                break;
            case Global:
                symbol = "wi";
                tag = "worldindex";
                break;
            case China:
                symbol = "wi";
                tag = "chinaindex";
                break;
            default:
                break;
        }

        String serverUrl;
        // China and Global share symbol "wi" and differ only by tag. They also share this server,
        // while HK keeps the default quote-meter URL, which is passed explicitly in the header.
        if (indexType == IndexRegion.China || indexType == IndexRegion.Global) {
            serverUrl = MarketInfoConfig.getInstance().dzhNextViewUrl;
        } else {
            serverUrl = AppServiceWrapper.getWrapperInstance().getQuoteMeterBaseUrl();
        }

        String authCode = AppServiceWrapper.getWrapperInstance().getNVQuoteWebServiceAuthCode();

        // Joins the codes with commas, e.g. ["HSI", "HSCEI"] becomes "HSI,HSCEI". The list must
        // not be null here.
        String listCodes = TextUtils.join(",", stockCodes);
        // The boolean is sent as text, "1" for real-time and "0" otherwise.
        String realTime = isRealTime ? "1" : "0";
        String returnAsList = "Y";
        String filter = "s_symbol,s_altname1,s_altname2,s_longname,l_day_open,l_day_high,l_day_low,l_last,l_change,l_vol,l_prev,l_timestamp,l_chgpct,l_value";


        return getService().IndexesQuote(serverUrl, symbol, tag, realTime, listCodes, returnAsList, filter, authCode);
    }
}
