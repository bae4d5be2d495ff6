package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * One bond order of clientbondtrade_enq_response. It is an order, so order_history can list it
 * with the other orders; the order fields, name among them, are inherited.
 */
@Root(name = "item", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class clientbondtrade_enq_response_item extends order_response_order
{
}
