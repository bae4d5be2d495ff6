/*
 * One order type of an exchange, with its flags kept as strings; getDefault builds a fresh entry
 * with fixed values when the reply offers none to use.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Root(name = "order_type", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class exchange_master_response_exchange_order_type
{
    public String ordertype;
    public String internet_enabled;
    public String default_order_type;

    /**
     * The order type used when an exchange lists none that is internet-enabled: "PL", the type
     * OrderHelper.getOrderTypeTitle also falls back to.
     */
    public static exchange_master_response_exchange_order_type getDefault()
    {
        // Creates a new object on each call, so a caller may change it without affecting other
        // callers; all three fields are set, making the entry both internet-enabled and the
        // default type.
        final exchange_master_response_exchange_order_type type = new exchange_master_response_exchange_order_type();
        type.ordertype = "PL";
        type.internet_enabled = "Y";
        type.default_order_type = "Y";
        return type;
    }
}
