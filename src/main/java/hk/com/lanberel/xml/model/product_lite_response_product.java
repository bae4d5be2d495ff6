/*
 * Maps a compact "product" element with code, name, counter id and exchange code; isExpired
 * reports false regardless of field values.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Root(name = "product", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class product_lite_response_product
{
    public String product_code;
    public String name;
    public String counter_id;
    public String exchange_code;
    
    public boolean isExpired()
    {
    	return false;
    }

    public void merge(product_master_response_product targetProduct)
    {
    }
}
