/*
 * Plain string holder for one product element, with no logic. Every value is text, and each field
 * name doubles as its element name, so renaming a field changes which element it binds.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * One product inside the products wrapper; also written to and read back from the product
 * master cache.
 */
@Root(name = "product", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class product_master_response_product
{
    public String product_code;
    public String name;
    public String exchange_code;
    public String product_group;
    public String product_type;
    public String product_sub_type;
    public String contract_month;
    public String contract_size;
    public String eng_name;
    public String big5_name;
    public String gb_name;
}
