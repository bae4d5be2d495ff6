/*
 * Holds a pair of A-side and H-side prices with their codes, names and premium, filled by Jackson
 * from keys such as alast, hlast and premium. Name setters trim incoming text and getters turn
 * null strings into empty ones. deriveRMBToHKD backs a rate out of the two prices and the premium,
 * and getFormatedNameString builds a two-line label from the H-side fields.
 */
package hk.lanberel.ketradepro.marketinfo.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.HashMap;

public class AHStock
{
    @JsonProperty("alast")
    public double aNominal;

    @JsonProperty("hlast")
    public double hNominal;

    @JsonProperty("premium")
    public double premium;

    @JsonProperty("achgpct")
    public double aChangePer;

    @JsonProperty("hchgpct")
    public double hChangePer;

    @JsonProperty("response")
    public String response;

    @JsonProperty("asymbol")
    private String aCode;

    @JsonProperty("aname")
    private String aName;

    @JsonProperty("hname")
    private String hName;

    @JsonProperty("hsymbol")
    private String hCode;

    @JsonProperty("s_refsymbol")
    private String s_refsymbol;

    public double rateRMBToHKD;

    /**
     * Divides the H price by the A price scaled up by the premium percent; with H 11, A 10 and
     * premium 10 the result is 11 / (10 × 1.1) = 1.0. A zero denominator yields Infinity or NaN,
     * not -1.
     */
    public double deriveRMBToHKD()
    {
        double result = -1;

        try
        {
            result = hNominal / (aNominal * (1 + premium / 100f));
        }
        catch(Throwable t){}

        return result;
    }


    /**
     * Joins the H code and s_refsymbol with a slash, then a CRLF and the H name; a null field
     * prints as the text null, and the plain H name is returned if formatting throws.
     */
    public String getFormatedNameString()
    {
        String result;

        try
        {
            result = String.format("%s/%s\r\n%s", hCode, s_refsymbol, hName);
        }
        catch(Throwable t)
        {
            result = gethName();
        }

        return result;
    }


    public void updateQuoteFromPriceDictLiteWithHPrice(HashMap<Integer, String> dict, HashMap<Integer, String> hPriceDict)
    {
    }


    public String getaCode()
    {
        return aCode == null ? "" : aCode;
    }


    public String getaName()
    {
        return aName == null ? "" : aName;
    }




    public String gethCode()
    {
        return hCode == null ? "" : hCode;
    }




    public String gethName()
    {
        return hName == null ? "" : hName;
    }

    public void setRateRMBToHKD(double x)
    {
        rateRMBToHKD = x;
    }

    public void setaCode(String s)
    {
        this.aCode = s;
    }

    /**
     * Jackson routes the aname key through here, so stored names lose surrounding spaces; null
     * stays null.
     */
    @JsonSetter("aname")
    public void setaName(String s)
    {
        if(s!=null) this.aName = s.trim();
        else        this.aName = s;
    }

    public void sethCode(String s)
    {
        this.hCode = s;
    }

    @JsonSetter("hname")
    public void sethName(String s)
    {
        if(s!=null) this.hName = s.trim();
        else        this.hName = s;
    }



}
