/*
 * Carries an instrument's identity (code, name, exchange code, status, market, type, sub-type and
 * share flags) and is the base of Quote and CoInfoProfile. Jackson can fill it from two key
 * layouts: s_symbol or pc for the code, and pn or the configured name column for the name. Private
 * setters for ec, pt and cpt map the incoming codes into numbers or the sub-type.
 */
package hk.lanberel.ketradepro.marketinfo.models;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

import hk.lanberel.ketradepro.marketinfo.config.MarketInfoConfig;

public class Stock
{
    private String exchange_code;
    @JsonProperty("s_symbol")
    private String code;

    private String name;
    private String itemSubType;
    private String status;
    public int market;
    public int type;

    public boolean isSHHK;
    public boolean isSZHK;
    private boolean isAShare = false;
    private boolean isHShare = false;


    @JsonSetter("pc")
    private void setCode_special(String code)
    {
        setCode(code);
    }

    /**
     * Only the text HKEX sets market to 1; any other value, or null, leaves market unchanged.
     */
    @JsonSetter("ec")
    private void setMarket_special(String code)
    {
        if (code != null && code.equals("HKEX"))
        {
            market = 1;
        }
    }

    @JsonSetter("pn")
    private void setName_special(String name)
    {
        this.setName(name);
    }

    /**
     * Maps W to type 3 and C to type 4; any other value, including null, gives type 2.
     */
    @JsonSetter("pt")
    private void setStockType_special(String stockType)
    {
        if (stockType != null)
        {
            if (stockType.equals("W"))
            {
                this.type = 3;
            }
            else if (stockType.equals("C"))
            {
                this.type = 4;
            }
            else
            {
                this.type = 2;
            }
        }
        else
        {
            this.type = 2;
        }
    }

    @JsonSetter("cpt")
    private void setSubType_special(String subtype)
    {
        this.itemSubType = subtype;
    }

    /**
     * Replaces null with empty text and stores it, so later reads see the same string.
     */
    public String getCode()
    {
        if (code == null) code = "";
        return code;
    }

    public String getExchangeCode()
    {
        return exchange_code;
    }

    public String getName()
    {
        if (name == null) name = "";
        return name;
    }

    public String getStatus()
    {
        return this.status;
    }

    public boolean isAShare()
    {
        return isAShare;
    }

    public boolean isHShare()
    {
        return isHShare;
    }

    /**
     * Matches C or call, ignoring case; the P or put check below works the same way.
     */
    public boolean isItemSubType_C()
    {
        if (this.itemSubType == null) return false;
        return itemSubType.equalsIgnoreCase("C") || itemSubType.equalsIgnoreCase("call");
    }

    public boolean isItemSubType_P()
    {
        if (this.itemSubType == null) return false;
        return itemSubType.equalsIgnoreCase("P") || itemSubType.equalsIgnoreCase("put");
    }

    /**
     * Calling equals on the constant keeps a null status from throwing; null simply reads as not
     * suspended.
     */
    public boolean isSuspended()
    {
        return Status.SUSPEND.equals(status);
    }

    /**
     * Catches every JSON key that has no mapping of its own. Only the key equal to the configured
     * name column sets the trimmed name, and its value must be a String or the cast throws.
     */
    @JsonAnySetter
    public void set(String fieldName, Object fieldValue)
    {
        if(fieldName != null && fieldName.equals(MarketInfoConfig.getInstance().getNameColumn()))
        {
            this.setName((String)fieldValue);
        }
    }



    /**
     * Copies code, name, the SHHK and SZHK flags, market, type and sub-type; exchange code, status
     * and the A and H share flags are left as they were. A null source throws
     * NullPointerException.
     */
    public void copyFrom(Stock s)
    {
        code = s.code;
        name = s.name;
        isSHHK = s.isSHHK;
        isSZHK = s.isSZHK;
        market = s.market;
        type = s.type;
        itemSubType = s.itemSubType;
    }

    public void setAShare(boolean v)
    {
        isAShare = v;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public void setExchangeCode(String code)
    {
        this.exchange_code = code;
    }

    public void setHShare(boolean v)
    {
        isHShare = v;
    }

    public void setName(String name)
    {
        if(name!=null) this.name = name.trim();
        else           this.name = name;
    }

    public void setStatus(String s)
    {
        this.status = s;
    }


    public static class Status
    {
        public static final String ACTIVE  = "A";
        public static final String SUSPEND = "S";
    }
}
