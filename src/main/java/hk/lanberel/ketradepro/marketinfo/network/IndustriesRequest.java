/*
 * Requests the industry list from the company-info web server with a fixed marketPage value and
 * returns it as Industries. Because mp never changes, every instance has the same toString and so
 * the same cache key, IndustriesRequest{mp='N'}.
 */
package hk.lanberel.ketradepro.marketinfo.network;

import hk.lanberel.ketradepro.AppServiceWrapper;
import hk.lanberel.ketradepro.marketinfo.config.MarketInfoConfig;
import hk.lanberel.ketradepro.marketinfo.models.Industries;
import hk.lanberel.ketradepro.marketinfo.retrofitspice.BaseRequest;

public class IndustriesRequest extends BaseRequest<Industries, MarketInfoInterface> {

    /**
     * Sent as the mp query parameter. No setter exists, so it stays "N".
     */
    private String mp = "N";

    public IndustriesRequest() {
        super(Industries.class, MarketInfoInterface.class);
    }

    @Override
    protected String createCacheKey() {
        return toString();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("IndustriesRequest{");
        sb.append("mp='").append(mp).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public Industries loadDataFromNetwork() throws Exception {

        String serverUrl = MarketInfoConfig.getInstance().mtsWebUrl;
        String authCode = AppServiceWrapper.getWrapperInstance().getLanberelWebServiceAuthCode();

        return getService().Industries(serverUrl, mp, authCode);
    }
}
