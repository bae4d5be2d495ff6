/*
 * Binds one product element of product_io_response; quantity, status, type and approval time are
 * kept as the text sent, without parsing.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Root(name = "product", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class product_io_response_product
{
    public String exchange_code;
    public String product_code;
    public String qty;
    public String status;
    public String tran_type;
    public String approve_time;
}
