/*
 * Maps an XML "message" element that carries an order or trade notification into optional string
 * fields. Unknown elements are ignored and missing ones stay null. order_response_order reads
 * these fields to build or overwrite orders, matching them on order_no. The field set mirrors that
 * class, except that this one adds product_group_names and has no trades list.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class order_trade_notification_response extends XMLApiResponseMessage {

	public String reference;

	public String reference1;

	public String updated_time;

	public String create_time;

	public String price;

	public String qty;

	public String outstand_qty;

	public String exec_qty;

	public String exec_price;

	public String order_status;

	public String order_sub_status;

	/**
	 * isSameOrder compares this value with the order's own number, so a notification whose value
	 * is null here can never be merged into an existing order.
	 */
	public String order_no;

	public String reject_reason;

	public String last_order_action_code;

	/** bs_flag : Buy/Sell Indicator */
	public String bs_flag;

	public String client_acc_code;

	public String exchange_code;

	public String product_code;

	public String product_name;

	public String order_type;

	public String input_channel;

	public String cr_action_code;

	public String hold_release_condition;

	public String last_history_id;

	public String order_validity;

	public String order_expiry_date;

	public String ccy;

	public String last_release_condition;

	public String product_group;

	/**
	 * No counterpart exists in order_response_order, so this value is lost when a notification is
	 * converted or merged into an order.
	 */
	public String product_group_names;

	public String contract_month;

	public String contract_size;

	public String t1_session;

	public String exec_amt;

	public String last_timestamp;

	public String b2b_remisier_code;

	public String b2b_acct_no;

	public String b2b_order_ref;
	
	public String market;
	
	public String c_order_no;
	
	public String counter_id;
	
	public String name;
	
	public String order_status_desc;
	
	public String settle_ccy;
	
	public String b2b_settle_ccy;
	
	public String msg;
	
	public String by;
	
	public String channel;
	
	public String lot_size;
	
	public String big5_name;
	
	public String gb_name;
	
	public String eng_name;

	@Override
	public void validate() {
		String message = "XMLApiResponseMessage " + order_trade_notification_response.class;
	}
}
