/*
 * Binds the single pe_ratio child of a stock_valuation element as text, null when absent.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Root(name = "stock_valuation", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class quote_enq_response_basic_stock_info_stock_valuation
{
    public String pe_ratio;
}
