/*
 * One bond of the item list. Each field is read from the child element of the same name and stays
 * null when that child is missing.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Root(name = "item", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class bond_enq_response_item
{
    public String bond_issuer_id;
    public String product_code;
    public String name;
    public String ccy;
}
