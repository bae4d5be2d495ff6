/*
 * Binds the one settle_ccy_value child of a settle_ccy element as text, null when absent.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Root(name = "settle_ccy", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class quote_enq_response_trade_info_settle_ccy
{
    public String settle_ccy_value;
}
