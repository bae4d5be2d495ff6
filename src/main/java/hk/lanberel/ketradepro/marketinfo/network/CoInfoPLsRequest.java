/*
 * Requests one stock's company-info report of type "ipl" and returns it as CoInfoPLs. Code and
 * period, set in the constructor or by setters, form toString and hence the cache key. At load
 * time the period is mapped to a frequency letter and sent together with server URL, language and
 * auth code read from the config singletons.
 */
package hk.lanberel.ketradepro.marketinfo.network;

import hk.lanberel.ketradepro.AppServiceWrapper;
import hk.lanberel.ketradepro.marketinfo.config.ReportPeriod;
import hk.lanberel.ketradepro.marketinfo.config.MarketInfoConfig;
import hk.lanberel.ketradepro.util.TextFormat;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoPLs;
import hk.lanberel.ketradepro.marketinfo.retrofitspice.BaseRequest;

public class CoInfoPLsRequest extends BaseRequest<CoInfoPLs, MarketInfoInterface> {

    private String code;
    private ReportPeriod period;

    public CoInfoPLsRequest(String code, ReportPeriod period) {
        super(CoInfoPLs.class, MarketInfoInterface.class);
        this.code = code;
        this.period = period;
    }

    @Override
    protected String createCacheKey() {
        // Two requests for the same code and period share a key, e.g.
        // CoInfoPLsRequest{code='00001', period=FullYear}.
        return toString();
    }

    public String getCode() {
        return code;
    }

    public ReportPeriod getPeriod() {
        return period;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setPeriod(ReportPeriod period) {
        this.period = period;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CoInfoPLsRequest{");
        sb.append("code='").append(code).append('\'');
        sb.append(", period=").append(period);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public CoInfoPLs loadDataFromNetwork() throws Exception {

        String frequency = "";
        // The period needs to be non-null because switching on null throws NullPointerException.
        // FullYear sends "a", HalfYear "i", and anything else an empty string.
        switch (period) {
            case FullYear:
                frequency = "a";
                break;
            case HalfYear:
                frequency = "i";
                break;
            default:
                break;
        }

        String serverUrl = MarketInfoConfig.getInstance().mtsWebUrl;
        String infoType = "ipl";
        String authCode = AppServiceWrapper.getWrapperInstance().getLanberelWebServiceAuthCode();
        String language = MarketInfoConfig.getInstance().getLanguageCode();

        // The stock code is passed through nullToEmpty, so a null code is sent as an empty pc
        // value.
        return getService().CoInfoPLs(serverUrl, infoType, TextFormat.nullToEmpty(code),
                language, frequency, authCode);
    }
}
