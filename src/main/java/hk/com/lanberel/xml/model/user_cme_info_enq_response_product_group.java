/*
 * Binds one group element's exchange code, group pattern and enabled value as text; enabled is not
 * converted here, so callers compare the string.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * product_group is "*" for every group of the exchange, else a product code prefix.
 */
@Root(name = "group", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class user_cme_info_enq_response_product_group
{
    public String exchange_code;
    public String product_group;
    public String enabled;
}
