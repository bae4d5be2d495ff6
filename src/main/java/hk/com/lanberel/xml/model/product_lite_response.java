/*
 * Binds a message reply with a timestamp string and the wrapped product rows, beside the inherited
 * XMLApiResponseMessage fields.
 */
package hk.com.lanberel.xml.model;

import java.util.ArrayList;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Answer to product_enq (search) and product_expiry_enq (watchlist check): products inside a
 * products wrapper element.
 */
@Root(name = "message", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class product_lite_response extends XMLApiResponseMessage
{
    /**
     * Kept as the text sent; nothing here parses it as a time.
     */
    public String last_process_product_master_time;

    /**
     * With inline false, Simple XML expects one products wrapper element holding the rows; a
     * missing wrapper leaves the list null.
     */
    @ElementList(required = false, inline = false)
    public ArrayList<product_lite_response_product> products;
}
