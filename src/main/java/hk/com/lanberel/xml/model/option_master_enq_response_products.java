/*
 * Simple XML mapping of one "product" element in an option master reply; each field is an optional
 * string read from the same-named child element.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Default(value= DefaultType.FIELD, required=false)
@Root(name="product",strict=false)
public class option_master_enq_response_products {
	public String product_sub_type;
	public String product_code;
	public String product_name;
	public String net_position;
	public String strike_price;
	public String exchange_code;
	
}
