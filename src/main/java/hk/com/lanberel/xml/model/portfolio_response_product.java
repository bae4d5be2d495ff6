/*
 * Maps one "product" element of a portfolio response, each field holding the raw element text. It
 * also offers a profit/loss helper that works only on its arguments and reads no field of the
 * object.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Root(name = "product", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class portfolio_response_product
{
    public String product_code;
    public String product_name;
    public String product_group;
    public String exchange_code;
    public String ccy;
    public String prev_qty;
    public String today_buy;
    public String today_sell;
    public String today_trade_net_qty;
    public String uncleared_qty;
    public String qty;
    public String cover_qty;
    public String avail_qty;
    public String avail_sell_qty;
    public String os_sell_qty;
    public String odd_lot_qty;
    public String mv;
    public String rate;
    public String prev_close;
    public String price;
    public String avg_cost;
    public String contract_size;
    public String contract_month;
    public String pl;
    public String loan_percent;
    public String loan_counter_limit;

    /**
     * Returns (price − average cost) × quantity × rate as a decimal string. For example price
     * "10.5", cost "10", quantity "1000" and rate "1" give 0.5 × 1000 × 1 = "500.0". A null or
     * non-numeric argument throws from Double.parseDouble, and the exception is not caught.
     */
    public String calculatePL(String currentPrice, String avgCostString, String qtyString, String rateString)
    {
        double price = Double.parseDouble(currentPrice);
        double avg_cost = Double.parseDouble(avgCostString);
        double qty = Double.parseDouble(qtyString);
        double rate = Double.parseDouble(rateString);

        double multiplyFirst = price - avg_cost;
        double multiplySecond = multiplyFirst * qty;
        double multiplyThird = multiplySecond * rate;
        return String.valueOf(multiplyThird);
    }
}
