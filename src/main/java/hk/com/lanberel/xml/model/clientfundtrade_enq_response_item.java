/*
 * Adds fund_name to the inherited order fields; it is filled from a fund_name child element and
 * stays null if that element is missing.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * One fund order of clientfundtrade_enq_response; the order fields are inherited.
 */
@Root(name = "item", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class clientfundtrade_enq_response_item extends order_response_order
{
    public String fund_name;
}
