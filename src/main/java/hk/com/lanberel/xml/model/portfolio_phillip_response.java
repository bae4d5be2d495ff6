/*
 * Reply message with two wrapped lists: product entries inside product_pos and limit entries
 * inside limits. Because inline is false, entries outside those wrappers are ignored, and a
 * missing wrapper leaves its list null.
 */
package hk.com.lanberel.xml.model;

import java.util.ArrayList;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Portfolio reply in account-name login mode: positions in product_pos and the buy/sell limits in
 * limits, both as wrapper elements like in portfolio_response.
 */
@Root(name = "message", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class portfolio_phillip_response extends XMLApiResponseMessage
{
    @ElementList(required = false, inline = false)
    public ArrayList<portfolio_phillip_response_product_pos> product_pos;

    /**
     * Reuses the limit type of portfolio_response, so both portfolio replies parse limits the same
     * way.
     */
    @ElementList(required = false, inline = false)
    public ArrayList<portfolio_response_limit> limits;
}
