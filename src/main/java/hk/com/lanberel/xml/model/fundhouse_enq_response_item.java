/*
 * A fund house as an id and a display name, both read from child elements with the same names.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Root(name = "item", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class fundhouse_enq_response_item
{
    public String fund_house_id;
    public String fund_house_name;
}
