/*
 * Carries one row of the top-counters reply as plain strings, so no number is parsed and a value
 * the server formats oddly is kept exactly as sent. A key missing from the reply leaves its field
 * null, the Java default, and callers must handle that before parsing.
 */
package hk.lanberel.ketradepro.marketinfo.models;

/**
 * One top-counter row of the Phillip quote_enq_top_counters reply; values are kept as the text the server sent.
 */
public class MarketPhillip
{
    /**
     * A mapper that binds by setter name reads setL_day_open as the property l_day_open, the same
     * spelling as this field.
     */
    private String l_day_open;
    private String l_day_high;
    private String l_day_low;
    private String l_last;
    private String l_change;
    private String l_vol;
    private String l_value;
    private String l_prev;
    private String l_timestamp;
    /**
     * Like every field here, the text is returned unchanged by its getter, so sorting rows by it
     * compares strings and "10" sorts before "9" unless the caller parses first.
     */
    private String l_chgpct;
    private String s_symbol;
    private String s_longname;
    private String s_altname1;
    private String s_altname2;
    private String delay_indicator;

    public void setL_day_open(String l_day_open)
    {
        this.l_day_open = l_day_open;
    }

    public String getL_day_high()
    {
        return l_day_high;
    }

    public void setL_day_high(String l_day_high)
    {
        this.l_day_high = l_day_high;
    }

    public String getL_day_low()
    {
        return l_day_low;
    }

    public void setL_day_low(String l_day_low)
    {
        this.l_day_low = l_day_low;
    }

    /**
     * Returns the stored text or null; it never falls back to another field.
     */
    public String getL_last()
    {
        return l_last;
    }

    public void setL_last(String l_last)
    {
        this.l_last = l_last;
    }

    public String getL_change()
    {
        return l_change;
    }

    public void setL_change(String l_change)
    {
        this.l_change = l_change;
    }

    public void setL_vol(String l_vol)
    {
        this.l_vol = l_vol;
    }

    public void setL_value(String l_value)
    {
        this.l_value = l_value;
    }

    public void setL_prev(String l_prev)
    {
        this.l_prev = l_prev;
    }

    public void setL_timestamp(String l_timestamp)
    {
        this.l_timestamp = l_timestamp;
    }

    public String getL_chgpct()
    {
        return l_chgpct;
    }

    public void setL_chgpct(String l_chgpct)
    {
        this.l_chgpct = l_chgpct;
    }

    public String getS_symbol()
    {
        return s_symbol;
    }

    public void setS_symbol(String s_symbol)
    {
        this.s_symbol = s_symbol;
    }

    public String getS_longname()
    {
        return s_longname;
    }

    public void setS_longname(String s_longname)
    {
        this.s_longname = s_longname;
    }

    public void setS_altname1(String s_altname1)
    {
        this.s_altname1 = s_altname1;
    }

    public void setS_altname2(String s_altname2)
    {
        this.s_altname2 = s_altname2;
    }

    public void setDelay_indicator(String delay_indicator)
    {
        this.delay_indicator = delay_indicator;
    }
}
