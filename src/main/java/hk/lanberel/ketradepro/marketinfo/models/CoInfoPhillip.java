/*
 * Bean for one company-information reply whose fields are all text. Values enter through setters.
 * Only group_row, long_desc, partition and titlevalue have getters, and those return the stored
 * string unchanged, null when never set.
 */
package hk.lanberel.ketradepro.marketinfo.models;

/**
 * Company information of the Phillip coinfo_enq reply. group_row, partition and titlevalue hold JSON array text, parsed by the screens.
 */
public class CoInfoPhillip
{
    private String coinfo_type;
    private String counter_id;
    private String exchange_code;
    private String product_code;
    private String name;
    private String group_row;
    private String desc;
    private String long_desc;
    private String partition_desc;
    private String partition;
    private String titlevalue;

    public void setCoinfo_type(String coinfo_type)
    {
        this.coinfo_type = coinfo_type;
    }

    public void setCounter_id(String counter_id)
    {
        this.counter_id = counter_id;
    }

    public void setExchange_code(String exchange_code)
    {
        this.exchange_code = exchange_code;
    }

    public void setProduct_code(String product_code)
    {
        this.product_code = product_code;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * The JSON array text as received; the caller parses it, so malformed text can only fail
     * there.
     */
    public String getGroup_row()
    {
        return group_row;
    }

    public void setGroup_row(String group_row)
    {
        this.group_row = group_row;
    }

    public void setDesc(String desc)
    {
        this.desc = desc;
    }

    /**
     * Plain text, not JSON, returned as stored.
     */
    public String getLong_desc()
    {
        return long_desc;
    }

    public void setLong_desc(String long_desc)
    {
        this.long_desc = long_desc;
    }

    public void setPartition_desc(String partition_desc)
    {
        this.partition_desc = partition_desc;
    }

    /**
     * Raw JSON array text, returned without parsing; null when never set.
     */
    public String getPartition()
    {
        return partition;
    }

    public void setPartition(String partition)
    {
        this.partition = partition;
    }

    /**
     * Like group_row, this is array text handed to the caller unparsed, null when never set.
     */
    public String getTitlevalue()
    {
        return titlevalue;
    }

    public void setTitlevalue(String titlevalue)
    {
        this.titlevalue = titlevalue;
    }
}
