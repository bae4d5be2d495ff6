/*
 * One held fund. qty is the raw text of the qty element, so callers must parse it, and every
 * missing element leaves its field null.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Root(name = "item", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class clientfundholding_enq_response_item
{
    public String fund_house_id;
    public String product_code;
    public String product_name;
    public String ccy;
    public String dividend_class;
    public String qty;
}
