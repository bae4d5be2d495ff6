/*
 * Requests one stock's company-info report of type "ibs" from the company-info web server and
 * returns it as CoInfoBalances. The stock code and report period in the fields make up toString,
 * which is also the cache key. The period becomes a one-letter frequency only when the load runs.
 * The server URL, language and auth code are read from the config singletons at that moment.
 */
package hk.lanberel.ketradepro.marketinfo.network;

import hk.lanberel.ketradepro.AppServiceWrapper;
import hk.lanberel.ketradepro.marketinfo.config.ReportPeriod;
import hk.lanberel.ketradepro.marketinfo.config.MarketInfoConfig;
import hk.lanberel.ketradepro.util.TextFormat;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoBalances;
import hk.lanberel.ketradepro.marketinfo.retrofitspice.BaseRequest;

public class CoInfoBalancesRequest extends BaseRequest<CoInfoBalances, MarketInfoInterface> {

    private String code;
    private ReportPeriod period;

    public CoInfoBalancesRequest(String code, ReportPeriod period) {
        super(CoInfoBalances.class, MarketInfoInterface.class);
        this.code = code;
        this.period = period;
    }

    @Override
    protected String createCacheKey() {
        // Equal code and period give equal keys, e.g. CoInfoBalancesRequest{code='00005',
        // period=FullYear}.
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
        final StringBuilder sb = new StringBuilder("CoInfoBalancesRequest{");
        sb.append("code='").append(code).append('\'');
        sb.append(", period=").append(period);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public CoInfoBalances loadDataFromNetwork() throws Exception {

        String frequency = "";
        // period must not be null, since a switch on a null enum throws NullPointerException.
        // FullYear maps to "a", HalfYear to "i", and any other period leaves frequency empty.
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
        String infoType = "ibs";
        String authCode = AppServiceWrapper.getWrapperInstance().getLanberelWebServiceAuthCode();
        String language = MarketInfoConfig.getInstance().getLanguageCode();

        // A null code goes out as an empty string, and the frequency is sent as the frt query
        // parameter.
        return getService().CoInfoBalances(serverUrl, infoType, TextFormat.nullToEmpty(code),
               language, frequency, authCode);
    }
}
