/*
 * Binds one quote reply as four inline lists beside the inherited XMLApiResponseMessage fields;
 * each list collects its same-named elements found directly under message.
 */
package hk.com.lanberel.xml.model;

import java.util.List;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Quote of one counter; each part is an inline element list and callers read the first entry.
 */
@Root(name = "message", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class quote_enq_response extends XMLApiResponseMessage
{
    /**
     * An absent part leaves its list null rather than empty, so check it before reading the first
     * entry.
     */
    @ElementList(required = false, inline = true)
    public List<quote_enq_response_trade_info> trade_info;

    @ElementList(required = false, inline = true)
    public List<quote_enq_response_counter_info> counter_info;

    @ElementList(required = false, inline = true)
    public List<quote_enq_response_market_depth> market_depth;

    @ElementList(required = false, inline = true)
    public List<quote_enq_response_basic_stock_info> basic_stock_info;
}
