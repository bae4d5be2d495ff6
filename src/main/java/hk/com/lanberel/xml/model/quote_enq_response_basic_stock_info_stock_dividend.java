/*
 * Binds the single div_yield_annual child of a stock_dividend element as text, null when absent.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Root(name = "stock_dividend", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class quote_enq_response_basic_stock_info_stock_dividend
{
    public String div_yield_annual;
}
