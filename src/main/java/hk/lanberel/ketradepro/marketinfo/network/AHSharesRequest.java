/*
 * Fetches the A/H share listing from the quote-meter server as an AHShares model through
 * MarketInfoInterface. The license type is set at construction or by setter and sent as the real
 * query value. The language is read from MarketInfoConfig only when loadDataFromNetwork runs.
 */
package hk.lanberel.ketradepro.marketinfo.network;

import hk.lanberel.ketradepro.AppServiceWrapper;
import hk.lanberel.ketradepro.marketinfo.config.MarketInfoConfig;
import hk.lanberel.ketradepro.marketinfo.models.AHShares;
import hk.lanberel.ketradepro.marketinfo.retrofitspice.BaseRequest;

public class AHSharesRequest extends BaseRequest<AHShares, MarketInfoInterface> {

    private int licenseType;
    /**
     * Starts empty and is overwritten with the configured locale tag on every load.
     */
    private String language = "";

    public AHSharesRequest(int licenseType) {
        super(AHShares.class, MarketInfoInterface.class);
        this.licenseType = licenseType;
    }

    @Override
    protected String createCacheKey() {
        // The key is the toString text, so a key taken before the first load reads e.g.
        // AHSharesRequest{licenseType=1, language=''} and differs from one taken after it.
        return toString();
    }

    public int getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(int licenseType) {
        this.licenseType = licenseType;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AHSharesRequest{");
        sb.append("licenseType=").append(licenseType);
        sb.append(", language='").append(language).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public AHShares loadDataFromNetwork() throws Exception {

        String serverUrl = AppServiceWrapper.getWrapperInstance().getQuoteMeterBaseUrl();
        language = MarketInfoConfig.getInstance().getLocaleTag();
        String authCode = AppServiceWrapper.getWrapperInstance().getNVQuoteWebServiceAuthCode();

        return getService().AHShares(serverUrl, licenseType, language, authCode);
    }
}
