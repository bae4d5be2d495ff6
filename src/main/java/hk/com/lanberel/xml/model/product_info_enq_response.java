/*
 * A message reply carrying one exchange_code and one product_code beside the inherited fields;
 * each stays null when its element is absent.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * status is the inherited element; redeclaring it would clash with the base class.
 */
@Root(name = "message", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class product_info_enq_response extends XMLApiResponseMessage
{
    public String exchange_code;
    public String product_code;
}
