/*
 * Binds one trade_info element: the identifiers, delay flag, last price, lot size and price limits
 * as text, plus a wrapped list of settlement currencies. Nothing is parsed here, so any numeric
 * use needs conversion by the caller.
 */
package hk.com.lanberel.xml.model;

import java.util.List;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * delay_indicator "*" means no real-time entitlement.
 */
@Root(name = "trade_info", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class quote_enq_response_trade_info
{
    public String counter_id;
    public String delay_indicator;
    public String exchange;
    public String symbol;
    public String last_done;
    public String lot_size;
    public String upper_limit;
    public String lower_limit;

    /**
     * The currencies an order may settle in, inside a settle_ccys wrapper element.
     */
    @ElementList(required = false, inline = false)
    public List<quote_enq_response_trade_info_settle_ccy> settle_ccys;
}
