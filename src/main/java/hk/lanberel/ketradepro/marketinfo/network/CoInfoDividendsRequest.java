/*
 * Builds a dividend-history request for one code and loads it through the MarketInfoInterface
 * service that BaseRequest supplies. The cache key comes from toString, and loadDataFromNetwork
 * reads the server URL, language and auth code at call time.
 */
package hk.lanberel.ketradepro.marketinfo.network;

import hk.lanberel.ketradepro.AppServiceWrapper;
import hk.lanberel.ketradepro.marketinfo.config.MarketInfoConfig;
import hk.lanberel.ketradepro.util.TextFormat;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoDividends;
import hk.lanberel.ketradepro.marketinfo.retrofitspice.BaseRequest;

/**
 * Fetches the dividend history of one stock code; toString doubles as the cache key.
 */
public class CoInfoDividendsRequest extends BaseRequest<CoInfoDividends, MarketInfoInterface> {

    private String code;

    public CoInfoDividendsRequest(String code) {
        super(CoInfoDividends.class, MarketInfoInterface.class);
        this.code = code;
    }

    @Override
    protected String createCacheKey() {
        // For code "00700" the key is CoInfoDividendsRequest{code='00700'}; a null code gives
        // code='null', so null and the text "null" share one key.
        return toString();
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        // The key is built on each call, so setCode also changes the key.
        this.code = code;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CoInfoDividendsRequest{");
        sb.append("code='").append(code).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public CoInfoDividends loadDataFromNetwork() throws Exception {

        String serverUrl = MarketInfoConfig.getInstance().mtsWebUrl;
        // Selects the report on the shared company-info endpoint.
        String infoType = "idv";
        // Fetched on every load, so a newer auth code is used on the next request.
        String authCode = AppServiceWrapper.getWrapperInstance().getLanberelWebServiceAuthCode();
        String language = MarketInfoConfig.getInstance().getLanguageCode();

        // A null code is sent as an empty string rather than the text "null".
        return getService().CoInfoDividends(serverUrl, infoType, TextFormat.nullToEmpty(code),
                language, authCode);
    }
}
