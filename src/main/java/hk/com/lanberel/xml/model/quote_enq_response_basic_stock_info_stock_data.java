/*
 * Binds stock_data's market cap and 52-week high and low as unparsed text; each is null when
 * absent.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * market_cap is in millions.
 */
@Root(name = "stock_data", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class quote_enq_response_basic_stock_info_stock_data
{
    public String market_cap;
    public String week_52_high;
    public String week_52_low;
}
