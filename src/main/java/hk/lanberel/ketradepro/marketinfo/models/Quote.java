/*
 * Extends the Stock identity with one instrument's price snapshot. Jackson fills the last price,
 * high, low, open, previous close, change, volume and turnover from l_ keys, while the depth
 * arrays, broker lists and extra statistics are public fields set by other code. calculate derives
 * change, percent change and a market-cap label from the last price, previous close and isc, so
 * those must be set before it runs.
 */
package hk.lanberel.ketradepro.marketinfo.models;

import android.util.Pair;

import com.fasterxml.jackson.annotation.JsonProperty;

import hk.lanberel.ketradepro.marketinfo.config.QuoteField;
import hk.lanberel.ketradepro.util.TextFormat;

import java.util.ArrayList;
import java.util.HashMap;

public class Quote extends Stock
{
    @JsonProperty("response")
    public String response;

    @JsonProperty("l_last")
    public double nominal;

    @JsonProperty("l_day_high")
    public double high;

    @JsonProperty("l_day_low")
    public double low;

    @JsonProperty("l_day_open")
    public double open;

    @JsonProperty("l_prev")
    public double close;

    @JsonProperty("l_change")
    public double change;

    @JsonProperty("l_chgpct")
    public double changePer;

    @JsonProperty("l_timestamp")
    public String date;

    @JsonProperty("l_vol")
    private String volume;

    @JsonProperty("l_value")
    private String turnover;

    private String marketCap;

    public double callPrice;
    public double spreadUp;
    public double spreadDown;
    public double egRatio;
    public double i_v;
    public double e_price;
    public double p_e;
    public int daysToExp;
    public double month1High;
    public double month1Low;
    public double week52High;
    public String week52HighDate;
    public double week52Low;
    public String week52LowDate;
    public double yield;
    public int lot;

    public String command;


    public boolean isRealTime;


    private String pmp_topic = null;
    private String counter_id = null;
    private String ccy;

    /**
     * Each side has 11 fixed order-book slots; askVolumeAt and bidVolumeAt index these directly,
     * so an index outside 0 to 10 throws.
     */
    public double[] bidPrices = new double[11];
    public double[] askPrices = new double[11];
    public String[] bidVolumes = new String[11];
    public String[] askVolumes = new String[11];
    public int[] bidBrokers = new int[11];
    public int[] askBrokers = new int[11];


    public ArrayList<String> transTimes = new ArrayList<>();
    public ArrayList<String> bidBrokerIDs = new ArrayList<>();
    public ArrayList<String> askBrokerIDs = new ArrayList<>();
    public boolean isRealTimeEntitlement = false;

    public long isc = 0;
    public boolean isQuoteLocal = false;

    public Quote()
    {}

    /**
     * Copies over only the two real-time flags; all price data starts at defaults, and a null
     * source gives a plain empty quote.
     */
    public Quote(Quote q)
    {
    	if(q != null)
    	{
	    	this.isRealTime          = q.isRealTime;
	    	this.isRealTimeEntitlement = q.isRealTimeEntitlement;
    	}
    }


    public String askVolumeAt(int index)
    {
        String result = askVolumes[index];
        if(result == null) result = "";
        return result;
    }

    public String bidVolumeAt(int index)
    {
        String result = bidVolumes[index];
        if(result == null) result = "";
        return result;
    }

    /**
     * Change is last minus previous close, and the percent is change over close times 100: last
     * 10.5 and close 10 give 0.5 and 5.0. The percent's sign is then forced to match the change. A
     * zero close gives an infinite or NaN percent.
     */
    public void calculate()
    {
        this.change = nominal - close;
        changePer = change / close * 100.f;

        if(change > 0) changePer = Math.abs(changePer);
        else if(change < 0) changePer = -Math.abs(changePer);

        //market cap

        if(isc > 0 && nominal > 0)
        {
            // This branch runs only when isc and the last price are both positive; otherwise the
            // earlier market-cap label stays.
            double value = (double) isc * nominal;
            double d = 0;
            String units = "";

            // Scales by the largest unit strictly exceeded, so 3,000,000,000 gives 3 with B; a
            // value of 1,000 or less keeps d at 0 with no unit.
            if(value > 1_000_000_000){ d = value / 1_000_000_000; units = "B";}
            else if(value > 1_000_000){ d = value / 1_000_000; units = "M";}
            else if(value > 1_000) { d = value / 1_000; units = "K";}

            marketCap = TextFormat.formatShort(d) + units;
        }
    }

    public String getCCY()
    {
        return ccy;
    }

    public String getCounterId()
    {
        return counter_id;
    }

    public String getMarketCap()
    {
        // Stores empty text in place of null, as getTurnover and getVolume also do.
        if(marketCap == null) marketCap = "";
        return marketCap;
    }

    public String getPmpTopic()
    {
        return pmp_topic;
    }

    public String getTurnover()
    {
        if(turnover == null) turnover = "";
        return turnover;
    }

    public String getVolume()
    {
        if(volume == null) volume = "";
        return volume;
    }

    public void setStock(Stock s)
    {
        super.copyFrom(s);
    }

    public void setCCY(String ccy)
    {
        this.ccy = ccy;
    }

    public void setCounterId(String counter_id)
    {
        this.counter_id = counter_id;
    }

    public void setMarketCap(String marketCap)
    {
        this.marketCap = marketCap;
    }

    /**
     * Formats the amount text through TextFormat.formatAbbreviated; if that throws, the previous
     * label is kept.
     */
    public void setMarketCapDoubleString(String amt)
    {
        try
        {
            marketCap = TextFormat.formatAbbreviated(amt);
        }
        catch(Throwable t){}
    }

    public void setPmpTopic(String pmpTopic)
    {
        this.pmp_topic = pmpTopic;
    }

    public void setTurnover(String turnover)
    {
        this.turnover = turnover;
    }

    public void setVolume(String volume)
    {
        this.volume = volume;
    }



    public Stock getStock()
    {
        return this;
    }



    /**
     * Pairs two QuoteField values through the Android Pair base, which exposes them as first and
     * second.
     */
    public static class PropertyPair extends Pair<QuoteField, QuoteField>
    {
        public PropertyPair(QuoteField f1, QuoteField f2)
        {
            super(f1, f2);
        }
    }

    public void updateQuoteFromPriceDictLite(HashMap<Integer, String> dict)
    {
    }

}
