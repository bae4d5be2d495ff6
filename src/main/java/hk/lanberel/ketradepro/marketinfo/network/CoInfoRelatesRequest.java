/*
 * Requests one of two related-item lists for a stock from the company-info server and returns it
 * sorted. relatedType chooses both the info type sent and the sort applied afterwards by
 * CoInfoRelates.sort. Together with the code it forms toString and the cache key.
 */
package hk.lanberel.ketradepro.marketinfo.network;

import hk.lanberel.ketradepro.AppServiceWrapper;
import hk.lanberel.ketradepro.marketinfo.config.MarketInfoConfig;
import hk.lanberel.ketradepro.util.TextFormat;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoRelates;
import hk.lanberel.ketradepro.marketinfo.retrofitspice.BaseRequest;

public class CoInfoRelatesRequest extends BaseRequest<CoInfoRelates, MarketInfoInterface> {

    /**
     * Only 3 and 4 map to an info type; any other value sends an empty it parameter.
     */
    private int relatedType;
    private String code;

    public CoInfoRelatesRequest(int relatedType, String code) {
        super(CoInfoRelates.class, MarketInfoInterface.class);
        this.relatedType = relatedType;
        this.code = code;
    }

    @Override
    protected String createCacheKey() {
        return toString();
    }

    public String getCode() {
        return code;
    }

    public int getRelatedType() {
        return relatedType;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setRelatedType(int relatedType) {
        this.relatedType = relatedType;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CoInfoRelatesRequest{");
        sb.append("relatedType=").append(relatedType);
        sb.append(", code='").append(code).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public CoInfoRelates loadDataFromNetwork() throws Exception {

        String infoType = "";
        // Example: relatedType 4 sends it=irc, while relatedType 1 sends it="".
        switch (relatedType)
        {
            case 3:
                infoType = "irw";
                break;
            case 4:
                infoType = "irc";
                break;
            default:
                break;
        }

        String serverUrl = MarketInfoConfig.getInstance().mtsWebUrl;
        String authCode = AppServiceWrapper.getWrapperInstance().getLanberelWebServiceAuthCode();
        String language = MarketInfoConfig.getInstance().getLanguageCode();

        CoInfoRelates relates = getService().CoInfoRelates(serverUrl, infoType,
                TextFormat.nullToEmpty(code), language, authCode);

        // Sorting is skipped when no result object came back, and null is then returned as is.
        if(null != relates) {
            // Sorting takes the same relatedType that chose the info type, so the two stay in
            // step.
            relates.sort(relatedType);
        }

        return relates;
    }
}
