/*
 * Binds one profit and loss period from JSON: the figures are public doubles that stay 0.0 unless
 * set, while date, currency and unit are private with getters that turn null into "".
 */
package hk.lanberel.ketradepro.marketinfo.models;

/**
 * One period of a profit and loss statement; the JSON keys are the field names below, numbers in the statement's unit.
 */
public class CoInfoPL
{
    public double turnover;
    public double operatingProfit;
    public double netProfit;
    public double turnoverGrowth;
    public double netProfitGrowth;
    public double netInterestIncome;
    public double otherOperatingIncome;

    /**
     * Period end date, yyyyMMdd.
     */
    private String date;

    private String currency;

    private String unit;

    public String getDate()
    {
        // Gives "" for null, so callers need no null check; currency and unit below do the same.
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
