/*
 * Maps an XML "message" order reply, whose repeated inline "order" elements become the order list.
 * validate walks each order and reads its trades count when trades is present.
 */
package hk.com.lanberel.xml.model;

import java.util.ArrayList;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Default(value = DefaultType.FIELD, required = false)
@Root(name = "message", strict = false)
public class order_response extends XMLApiResponseMessage {

	@ElementList(inline = true, required = false)
	public ArrayList<order_response_order> order;

	@Override
	public void validate() {
		// A reply with no order elements leaves the list null, and the walk is skipped.
		if (order != null) {
			String summary = "XMLApiResponseMessage " + order_response.class + " : " + order.size();
			for (order_response_order o : order) {
				if (o.trades != null) {
					String tradesMessage = "XMLApiResponseMessage trades " + order_response.class + " : " + o.trades.size();
				} else {
					String tradesMessage = "XMLApiResponseMessage trades " + order_response.class + " : ";
				}
			}
		}
	}

	public void merge(order_trade_notification_response order_trade_notification_response) {

	}

}
