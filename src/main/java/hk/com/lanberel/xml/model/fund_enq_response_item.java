/*
 * One fund. Amounts such as min_sub_amount and min_sub_initamount and the risk level arrive as
 * unparsed strings, and any missing child element leaves its field null.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * dividend_class is A (all), N (not applicable), C (cash) or R (reinvest).
 */
@Root(name = "item", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class fund_enq_response_item
{
    public String fund_house_id;
    public String product_code;
    public String product_name;
    public String ccy;
    public String dividend_class;
    public String min_sub_amount;
    public String min_sub_initamount;
    public String fund_inv_risk_level;
}
