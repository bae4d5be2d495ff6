/*
 * Maps a trade element onto string fields with Simple XML, and derives a deal value from price and
 * quantity.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Root(name = "trade", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class client_trades_enq_response_trade {
    public String bs_flag;
    public String charge;
    public String create_time;
    public String exchange_code;
    public String order_id;
    public String order_no;
    public String price;
    public String product_code;
    public String qty;

    /**
     * Parses price and qty as doubles and returns their product as text; price "2.5" with qty
     * "400" gives "1000.0". A null or unparsable value throws instead of returning.
     */
    public String calculateDeal() {
        double dprice = Double.valueOf(price);
        return String.valueOf(dprice * Double.valueOf(qty));
    }
}
