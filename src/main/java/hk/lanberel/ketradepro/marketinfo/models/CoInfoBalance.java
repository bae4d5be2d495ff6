/*
 * Binds one balance sheet period from JSON. The items are public doubles that stay 0.0 unless the
 * reply sets them, while date, currency and unit are private and read through getters that turn
 * null into "".
 */
package hk.lanberel.ketradepro.marketinfo.models;

/**
 * One period of a balance sheet; the JSON keys are the field names below, numbers in the statement's unit.
 */
public class CoInfoBalance
{
    public double fixedAssets;
    public double currentAssets;
    public double totalAssets;
    public double otherLiabilities;
    public double currentLiabilities;
    public double equity;
    public double liquidFunds;
    public double loans;
    public double deposits;
    public double longTermDebt;
    public double cashOnHand;

    /**
     * Period end date, yyyyMMdd.
     */
    private String date;

    private String currency;

    private String unit;

    public String getDate()
    {
        // Gives "" for null, so callers can display or compare an absent date without a null
        // check; currency and unit do the same.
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
