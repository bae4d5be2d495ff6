/*
 * One exchange of the master list with its code, the disallow_order_input text and its order
 * types. Order types must sit inside an ordertypes wrapper, or the list stays null.
 */
package hk.com.lanberel.xml.model;

import java.util.List;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "exchange", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class exchange_master_response_exchange
{
    public String exchange_code;
    public String disallow_order_input;

    /**
     * The order types of this exchange, inside an ordertypes wrapper element.
     */
    @ElementList(required = false, inline = false)
    public List<exchange_master_response_exchange_order_type> ordertypes;
}
