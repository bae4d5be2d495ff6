/*
 * Builds a company-profile request for one code and loads it through the service BaseRequest
 * supplies, with URL, language and auth code read from the shared singletons on each load.
 */
package hk.lanberel.ketradepro.marketinfo.network;

import hk.lanberel.ketradepro.AppServiceWrapper;
import hk.lanberel.ketradepro.marketinfo.config.MarketInfoConfig;
import hk.lanberel.ketradepro.util.TextFormat;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoProfile;
import hk.lanberel.ketradepro.marketinfo.retrofitspice.BaseRequest;

/**
 * Fetches the company profile of one stock code; toString doubles as the cache key.
 */
public class CoProfileRequest extends BaseRequest<CoInfoProfile, MarketInfoInterface> {

    private String code;

    public CoProfileRequest(String code) {
        super(CoInfoProfile.class, MarketInfoInterface.class);
        this.code = code;
    }

    @Override
    protected String createCacheKey() {
        // Code "00700" gives the key CoProfileRequest{code='00700'}; a null code yields
        // code='null', the same key as the text "null".
        return toString();
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        // createCacheKey calls toString each time, so a changed code changes the key too.
        this.code = code;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CoProfileRequest{");
        sb.append("code='").append(code).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public CoInfoProfile loadDataFromNetwork() throws Exception {

        String serverUrl = MarketInfoConfig.getInstance().mtsWebUrl;
        // Selects the report on the shared company-info endpoint.
        String infoType = "icp";
        String authCode = AppServiceWrapper.getWrapperInstance().getLanberelWebServiceAuthCode();
        // Language is read per load, so a switch in the app's language shows in the next reply.
        String language = MarketInfoConfig.getInstance().getLanguageCode();

        // A null code is sent as an empty string rather than the text "null".
        return getService().CoInfoProfile(serverUrl, infoType, TextFormat.nullToEmpty(code),
                language, authCode);
    }
}
