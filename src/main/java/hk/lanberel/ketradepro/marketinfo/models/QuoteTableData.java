/*
 * Holds one row that pairs a call entry and a put entry at one strike price, which is kept as
 * text. Each side has a name, product code, exchange code, net position and an Integer-keyed price
 * map. Getters return the stored values unchanged, including null. The price maps are stored and
 * handed back as the same HashMap objects, so changes made through either the setter's caller or
 * the getter's caller are shared.
 */
package hk.lanberel.ketradepro.marketinfo.models;

import java.util.HashMap;

public class QuoteTableData
{
    private String strike_price;

    private String callProductName;
    private String callProductCode;
    private String callExchangeCode;
    private String callNetPosition;
    private HashMap<Integer, String> callPriceQuoteData;

    private String putProductName;
    private String putProductCode;
    private String putExchangeCode;
    private String putNetPosition;
    private HashMap<Integer, String> putPriceQuoteData;

    public String getCallExchangeCode()
    {
        return callExchangeCode;
    }

    public String getCallNetPosition()
    {
        return callNetPosition;
    }

    public HashMap<Integer, String> getCallPriceQuoteData()
    {
        return callPriceQuoteData;
    }

    public String getCallProductCode()
    {
        return callProductCode;
    }

    /**
     * Builds an ID by joining the exchange code and product code with no separator, so X and 123
     * give X123; returns null when either part is missing.
     */
    public String getCallProductID()
    {
        if(callExchangeCode == null || callProductCode == null) return null;
        return callExchangeCode + callProductCode;
    }

    public String getCallProductName()
    {
        return callProductName;
    }

    public String getPutExchangeCode()
    {
        return putExchangeCode;
    }

    public String getPutNetPosition()
    {
        return putNetPosition;
    }

    public HashMap<Integer, String> getPutPriceQuoteData()
    {
        return putPriceQuoteData;
    }

    public String getPutProductCode()
    {
        return putProductCode;
    }

    /**
     * Same joining rule as getCallProductID, applied to the put fields.
     */
    public String getPutProductID()
    {
        if(putExchangeCode == null || putProductCode == null) return null;
        return putExchangeCode + putProductCode;
    }

    public String getPutProductName()
    {
        return putProductName;
    }

    /**
     * The strike price stays as text; nothing here parses it as a number.
     */
    public String getStrike_price()
    {
        return strike_price;
    }

    public void setCallExchangeCode(String callExchangeCode)
    {
        this.callExchangeCode = callExchangeCode;
    }

    public void setCallNetPosition(String callNetPosition)
    {
        this.callNetPosition = callNetPosition;
    }

    /**
     * Keeps the caller's map itself, not a copy.
     */
    public void setCallPriceQuoteData(HashMap<Integer, String> callPriceQuoteData)
    {
        this.callPriceQuoteData = callPriceQuoteData;
    }

    public void setCallProductCode(String callProductCode)
    {
        this.callProductCode = callProductCode;
    }

    public void setCallProductName(String callProductName)
    {
        this.callProductName = callProductName;
    }

    public void setPutExchangeCode(String putExchangeCode)
    {
        this.putExchangeCode = putExchangeCode;
    }

    public void setPutNetPosition(String putNetPosition)
    {
        this.putNetPosition = putNetPosition;
    }

    public void setPutPriceQuoteData(HashMap<Integer, String> putPriceQuoteData)
    {
        this.putPriceQuoteData = putPriceQuoteData;
    }

    public void setPutProductCode(String putProductCode)
    {
        this.putProductCode = putProductCode;
    }

    public void setPutProductName(String putProductName)
    {
        this.putProductName = putProductName;
    }

    public void setStrike_price(String strike_price)
    {
        this.strike_price = strike_price;
    }
}
