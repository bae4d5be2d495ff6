/*
 * Groups a basic_stock_info element's stock_data, stock_dividend and stock_valuation children into
 * three inline lists, each holding every repeat of its element.
 */
package hk.com.lanberel.xml.model;

import java.util.List;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "basic_stock_info", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class quote_enq_response_basic_stock_info
{
    /**
     * Each list stays null when its element is missing from the reply.
     */
    @ElementList(required = false, inline = true)
    public List<quote_enq_response_basic_stock_info_stock_data> stock_data;

    @ElementList(required = false, inline = true)
    public List<quote_enq_response_basic_stock_info_stock_dividend> stock_dividend;

    @ElementList(required = false, inline = true)
    public List<quote_enq_response_basic_stock_info_stock_valuation> stock_valuation;
}
