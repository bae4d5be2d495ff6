/*
 * One fill of an order. price, qty and charge are unparsed strings, and bs_flag is the side text
 * as sent, so callers must parse and compare these themselves.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * One trade (fill) inside the trades wrapper of an order.
 */
@Root(name = "trade", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class order_response_trade
{
    public String trade_id;
    public String trade_date;
    public String create_time;
    public String bs_flag;
    public String price;
    public String qty;
    public String charge;
}
