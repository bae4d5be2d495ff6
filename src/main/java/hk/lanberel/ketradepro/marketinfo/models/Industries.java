/*
 * Holds the industry rows that Jackson fills from the reply's "list" key; getIndustries returns
 * that same list, which is null until it is set.
 */
package hk.lanberel.ketradepro.marketinfo.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Industry list from ri.aspx: "list", the industry rows.
 */
public class Industries
{
    @JsonProperty("list")
    private List<Industry> industries;

    public List<Industry> getIndustries()
    {
        return industries;
    }

    public void setIndustries(List<Industry> industries)
    {
        this.industries = industries;
    }
}
