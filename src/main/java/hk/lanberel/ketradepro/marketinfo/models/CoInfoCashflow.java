/*
 * Binds one cash-flow period from JSON: the figures are public doubles that stay 0.0 unless set,
 * while date, currency and unit are private with getters that turn null into "".
 */
package hk.lanberel.ketradepro.marketinfo.models;

/**
 * One period of cash-flow and per-share figures; the JSON keys are the field names below.
 */
public class CoInfoCashflow
{
    public double netProfit;
    public double netProfitGrowth;
    public double earningsPerShare;
    public double epsGrowth;
    public double dividendPerShare;
    public double peRatio;
    public double yield;
    public double dividendPayout;
    public double nav;

    /**
     * Period end date, yyyyMMdd.
     */
    private String date;

    private String currency;

    private String unit;

    public String getDate()
    {
        // Gives "" for null, so callers need no null check; currency and unit behave the same.
        return date == null ? "" : date;
    }

    public String getCurrency()
    {
        return currency == null ? "" : currency;
    }

    public String getUnit()
    {
        return unit == null ? "" : unit;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    public void setCurrency(String currency)
    {
        this.currency = currency;
    }

    public void setUnit(String unit)
    {
        this.unit = unit;
    }
}
