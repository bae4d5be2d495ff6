/*
 * Parses an industry entry. The code comes from the ic key, and the name comes from whichever JSON
 * key equals the configured input language code; other unknown keys are dropped.
 */
package hk.lanberel.ketradepro.marketinfo.models;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonProperty;

import hk.lanberel.ketradepro.marketinfo.config.MarketInfoConfig;

public class Industry
{
    private String code;
    private String name;

    @JsonProperty("ic")
    public String getCode()
    {
        return code == null ? "" : code;
    }

    public String getName()
    {
        return name == null ? "" : name;
    }

    /**
     * The value is cast to String, so a non-text value under the language key throws
     * ClassCastException.
     */
    @JsonAnySetter
    public void set(String fieldName, Object fieldValue)
    {
        if(fieldName != null && fieldName.equals(MarketInfoConfig.getInstance().getInputLanguageCode()))
        {
            this.setName((String)fieldValue);
        }
    }


    public void setCode(String code)
    {
        this.code = code;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        return getName();
    }
}
