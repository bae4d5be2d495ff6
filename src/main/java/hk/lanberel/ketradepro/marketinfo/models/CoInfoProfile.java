/*
 * Adds company profile text fields (description, chairman, industry, shares issued, date), parsed
 * from short JSON keys, onto the Stock identity it extends. Getters return empty text for null.
 */
package hk.lanberel.ketradepro.marketinfo.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CoInfoProfile extends Stock
{
    @JsonProperty("cd")
    private String profile;

    @JsonProperty("cm")
    private String chaireman;

    @JsonProperty("i")
    private String industry;

    @JsonProperty("isc")
    private String shareIssued;

    @JsonProperty("ad")
    private String date;


    public String getChaireman()
    {
        return chaireman == null ? "" : chaireman;
    }

    public String getDate()
    {
        return date == null ? "" : date;
    }

    public String getIndustry()
    {
        return industry == null ? "" : industry;
    }

    public String getProfile()
    {
        return profile == null ? "" : profile;
    }

    public String getShareIssued()
    {
        return shareIssued == null ? "" : shareIssued;
    }

    public void setChaireman(String chaireman)
    {
        this.chaireman = chaireman;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    public void setIndustry(String industry)
    {
        this.industry = industry;
    }

    public void setProfile(String profile)
    {
        this.profile = profile;
    }

    public void setShareIssued(String shareIssued)
    {
        this.shareIssued = shareIssued;
    }

    /**
     * Returns this same object seen as its Stock part, not a copy.
     */
    public Stock getStock()
    {
        return this;
    }

    /**
     * Copies only what Stock.copyFrom handles: code, name, the SHHK and SZHK flags, market, type
     * and sub-type; exchange code, status and the share flags stay as they were.
     */
    public void setStock(Stock s)
    {
        super.copyFrom(s);
    }
}
