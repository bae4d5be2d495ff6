/*
 * Because inline is false, trade elements must sit inside a single trades element. Bare trade
 * elements under message are ignored, and a missing wrapper leaves the list null.
 */
package hk.com.lanberel.xml.model;

import java.util.ArrayList;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Client trades inside a trades wrapper element.
 */
@Root(name = "message", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class client_trades_enq_response extends XMLApiResponseMessage
{
    @ElementList(required = false, inline = false)
    public ArrayList<client_trades_enq_response_trade> trades;
}
