/*
 * Models one dividend or corporate-action record parsed by Jackson from short JSON keys. Dates
 * arrive as yyyyMMdd text and are shown as yyyy/MM/dd through DateUtils. The type code becomes a
 * localised label by looking up an Android string resource named after it, and most text getters
 * give empty text for null.
 */
package hk.lanberel.ketradepro.marketinfo.models;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonProperty;

import hk.lanberel.ketradepro.util.AppContext;
import hk.lanberel.ketradepro.util.DateUtils;

public class Dividend
{
    @JsonProperty("ad")
    private String announceDate;

    @JsonProperty("bdf")
    private String bookCloseFrom;

    @JsonProperty("bdt")
    private String bookCloseTo;

    @JsonProperty("dc")
    private String currency;

    @JsonProperty("di")
    private String dividendInformation;

    @JsonProperty("dp")
    private String dividendPeriod;

    @JsonProperty("dt")
    private String dividendType;

    @JsonProperty("ed")
    private String exDate;

    @JsonProperty("ec")
    private String exchangeCode;

    @JsonProperty("pd")
    private String payable;

    @JsonProperty("dr")
    public double rate;

    @JsonProperty("pc")
    private String stockCode;

    @JsonProperty("pn")
    private String stockName;

    @JsonProperty("yed")
    private String yearEndDate;


    public String getAnnounce()
    {
        return DateUtils.formatDate(DateUtils.parseDate(announceDate, "yyyyMMdd"), "yyyy/MM/dd");
    }

    /**
     * Each end is formatted separately; an empty start keeps the -- placeholder and a non-empty
     * end is appended after a spaced dash, so an end alone gives "-- - end" and neither gives
     * "--".
     */
    public String getBookClose()
    {
        String from = DateUtils.formatDate(DateUtils.parseDate(bookCloseFrom, "yyyyMMdd"), "yyyy/MM/dd");
        String to   = DateUtils.formatDate(DateUtils.parseDate(bookCloseTo,   "yyyyMMdd"), "yyyy/MM/dd");

        String result = "--";
        if(!from.equals("")) result = from;
        if(!to  .equals("")) result = result + " - " + to;

        return result;
    }



    /**
     * Lowercases the code and looks up the string resource named ca_type_ plus that code in the
     * app package. An unknown name gives id 0, so getString throws and the lowercased code is
     * returned; a null code also lands in the catch and returns null.
     */
    public String getCATypeString(String code)
    {
        try{
            code = code.toLowerCase();
            String key = String.format("ca_type_%s", code);
            Context c = AppContext.getGlobalContext();
            int id = AppContext.getGlobalContext().getResources().getIdentifier(key, "string", c.getPackageName());
            return c.getString(id);
        }
        catch(Exception ex)
        {
            return code;
        }
    }

    public String getCurrency()
    {
        return currency == null ? "" : currency;
    }

    /**
     * Prints the currency, then the rate to three decimals, so a rate of 0.35 shows as 0.350; an
     * unset currency leaves a leading space.
     */
    public String getD()
    {
        return String.format("%s %.3f", getCurrency(), rate);
    }


    /**
     * A null ex-date gives empty text without calling the date parser; getPayable follows the same
     * rule.
     */
    public String getEXDate()
    {
        return exDate == null ? "" : DateUtils.formatDate(DateUtils.parseDate(exDate, "yyyyMMdd"), "yyyy/MM/dd");
    }


    public String getEvent()
    {
        return dividendPeriod == null ? "" : dividendPeriod;
    }


    public String getParticular()
    {
        return dividendInformation == null ? "" : dividendInformation;
    }


    public String getPayable()
    {
        return payable == null ? "" : DateUtils.formatDate(DateUtils.parseDate(payable, "yyyyMMdd"), "yyyy/MM/dd");
    }


    public String getStockCode()
    {
        return stockCode == null ? "" : stockCode;
    }


    public String getStockName()
    {
        return stockName == null ? "" : stockName;
    }


    public String getType()
    {
        return getCATypeString(dividendType);
    }


    public String getYearEnded()
    {
        return DateUtils.formatDate(DateUtils.parseDate(yearEndDate, "yyyyMMdd"), "yyyy/MM/dd");
    }
}
