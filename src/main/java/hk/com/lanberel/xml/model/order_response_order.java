/*
 * Holds one order read from an XML "order" element by Simple XML. Orders also come from
 * order/trade notifications: initWithNotificationData builds a fresh order from one, and merge
 * overwrites this order only when isSameOrder finds matching order numbers. copyFrom copies one
 * order into another, trades list included. Neither path touches the fund and bond flags, so a
 * caller must set them through their setters.
 */
package hk.com.lanberel.xml.model;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * With strict false, XML elements that have no matching field are skipped rather than failing the
 * read. With required false, any element absent from the XML leaves its field null.
 */
@Root(name = "order", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class order_response_order implements Serializable {

	/**
	 * Keep this value fixed so that previously serialized instances still deserialize; changing it
	 * makes those instances fail with an InvalidClassException.
	 */
	private static final long serialVersionUID = -2395735367590741238L;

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

	public String contract_month;

	public String contract_size;

	public String t1_session;

	public String exec_amt;

	public String last_timestamp;

	/**
	 * With inline false the trade entries sit inside a wrapping element rather than directly under
	 * the order. Notifications carry no trades, so merge never changes this list, and it stays
	 * null for orders built by initWithNotificationData.
	 */
	@ElementList(required = false,inline = false)
	public List<order_response_trade> trades;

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
	
	/**
	 * No method in this class except its setter changes this flag or bondOrder, so copyFrom and
	 * merge keep the target order's own values.
	 */
	private boolean fundOrder = false;
	
	private boolean bondOrder = false;
	
	public String lot_size;
	
	public String big5_name;
	
	public String gb_name;
	
	public String eng_name;

	public boolean isBondOrder() {
		return bondOrder;
	}

	public boolean isFundOrder() {
		return fundOrder;
	}

	/**
	 * Overwrite this order's details with the given notification details
	 * @param newDetails
	 *        new order details from order/trade notification
	 */
	private void overwriteWithNotificationData(order_trade_notification_response newDetails){
		// Every field is assigned unconditionally, so a field missing from the notification, and
		// therefore null there, clears the stored value here. The notification's
		// product_group_names has no counterpart in this class and is dropped.
		this.reference = newDetails.reference;
		this.reference1 = newDetails.reference1;
		this.updated_time = newDetails.updated_time;
		this.create_time = newDetails.create_time;
		this.price = newDetails.price;
		this.qty = newDetails.qty;
		this.outstand_qty = newDetails.outstand_qty;
		this.exec_qty = newDetails.exec_qty;
		this.exec_price = newDetails.exec_price;
		this.order_status= newDetails.order_status;
		this.order_sub_status= newDetails.order_sub_status;
		this.order_no= newDetails.order_no;
		this.reject_reason= newDetails.reject_reason;
		this.last_order_action_code= newDetails.last_order_action_code;
		this.bs_flag= newDetails.bs_flag;
		this.client_acc_code= newDetails.client_acc_code;
		this.exchange_code= newDetails.exchange_code;
		this.product_code= newDetails.product_code;
		this.product_name= newDetails.product_name;
		this.order_type= newDetails.order_type;
		this.input_channel= newDetails.input_channel;
		this.cr_action_code= newDetails.cr_action_code;
		this.hold_release_condition= newDetails.hold_release_condition;
		this.last_history_id= newDetails.last_history_id;
		this.order_validity= newDetails.order_validity;
		this.order_expiry_date= newDetails.order_expiry_date;
		this.ccy= newDetails.ccy;
		this.last_release_condition= newDetails.last_release_condition;
		this.product_group= newDetails.product_group;
		this.contract_month= newDetails.contract_month;
		this.contract_size= newDetails.contract_size;
		this.t1_session= newDetails.t1_session;
		this.exec_amt= newDetails.exec_amt;
		this.last_timestamp= newDetails.last_timestamp;
		this.b2b_remisier_code= newDetails.b2b_remisier_code;
		this.b2b_acct_no= newDetails.b2b_acct_no;
		this.b2b_order_ref= newDetails.b2b_order_ref;
		this.market= newDetails.market;
		this.c_order_no= newDetails.c_order_no;
		this.counter_id= newDetails.counter_id;
		this.name= newDetails.name;
		this.order_status_desc= newDetails.order_status_desc;
		this.settle_ccy= newDetails.settle_ccy;
		this.b2b_settle_ccy= newDetails.b2b_settle_ccy;
		this.msg= newDetails.msg;
		this.by= newDetails.by;
		this.channel= newDetails.channel;
		this.lot_size= newDetails.lot_size;
		this.big5_name= newDetails.big5_name;
		this.gb_name= newDetails.gb_name;
		this.eng_name= newDetails.eng_name;
	}
	
	/**
	 * Shallow copy: the trades list is shared by reference, so adding to or removing from it
	 * through either order shows in both. A null argument throws NullPointerException on the first
	 * field access.
	 */
	public void copyFrom(order_response_order anotherOrder){
		this.reference = anotherOrder.reference;
		this.reference1 = anotherOrder.reference1;
		this.updated_time = anotherOrder.updated_time;
		this.create_time = anotherOrder.create_time;
		this.price = anotherOrder.price;
		this.qty = anotherOrder.qty;
		this.outstand_qty = anotherOrder.outstand_qty;
		this.exec_qty = anotherOrder.exec_qty;
		this.exec_price = anotherOrder.exec_price;
		this.order_status= anotherOrder.order_status;
		this.order_sub_status= anotherOrder.order_sub_status;
		this.order_no= anotherOrder.order_no;
		this.reject_reason= anotherOrder.reject_reason;
		this.last_order_action_code= anotherOrder.last_order_action_code;
		this.bs_flag= anotherOrder.bs_flag;
		this.client_acc_code= anotherOrder.client_acc_code;
		this.exchange_code= anotherOrder.exchange_code;
		this.product_code= anotherOrder.product_code;
		this.product_name= anotherOrder.product_name;
		this.order_type= anotherOrder.order_type;
		this.input_channel= anotherOrder.input_channel;
		this.cr_action_code= anotherOrder.cr_action_code;
		this.hold_release_condition= anotherOrder.hold_release_condition;
		this.last_history_id= anotherOrder.last_history_id;
		this.order_validity= anotherOrder.order_validity;
		this.order_expiry_date= anotherOrder.order_expiry_date;
		this.ccy= anotherOrder.ccy;
		this.last_release_condition= anotherOrder.last_release_condition;
		this.product_group= anotherOrder.product_group;
		this.contract_month= anotherOrder.contract_month;
		this.contract_size= anotherOrder.contract_size;
		this.t1_session= anotherOrder.t1_session;
		this.exec_amt= anotherOrder.exec_amt;
		this.last_timestamp= anotherOrder.last_timestamp;
		this.trades= anotherOrder.trades;
		this.b2b_remisier_code= anotherOrder.b2b_remisier_code;
		this.b2b_acct_no= anotherOrder.b2b_acct_no;
		this.b2b_order_ref= anotherOrder.b2b_order_ref;
		this.market= anotherOrder.market;
		this.c_order_no= anotherOrder.c_order_no;
		this.counter_id= anotherOrder.counter_id;
		this.name= anotherOrder.name;
		this.order_status_desc= anotherOrder.order_status_desc;
		this.settle_ccy= anotherOrder.settle_ccy;
		this.b2b_settle_ccy= anotherOrder.b2b_settle_ccy;
		this.msg= anotherOrder.msg;
		this.by= anotherOrder.by;
		this.channel= anotherOrder.channel;
		this.lot_size= anotherOrder.lot_size;
		this.big5_name= anotherOrder.big5_name;
		this.gb_name= anotherOrder.gb_name;
		this.eng_name= anotherOrder.eng_name;
	}
	
	/**
	 * Init with given notification details 
	 * @param notificationOrder
	 *        order details from order/trade notification
	 * @return a new order filled from the notification
	 */
	public static order_response_order initWithNotificationData(order_trade_notification_response notificationOrder){
		// The new instance starts with both flags false and trades null before the notification
		// fields are copied in.
		order_response_order convertedOrder = new order_response_order();
		convertedOrder.overwriteWithNotificationData(notificationOrder);
		return convertedOrder;
	}
	
	/**
	 * Compare if the given notification details is relative to this order by the order_no
	 * @param newDetails
	 *        new order details from order/trade notification
	 * @return true if the same order
	 */
	public boolean isSameOrder(order_trade_notification_response newDetails){
		// Both order numbers must be non-null, so a notification without one never matches, even
		// against an order that also lacks one. The comparison is case-sensitive: "A1" against
		// "a1" gives false. A null argument throws NullPointerException.
		if(this.order_no != null && newDetails.order_no != null) {
			return this.order_no.equals(newDetails.order_no);
		}
		return false;
	}
	
	/**
	 * Merge the given details into this order if they belong to the same order
	 * @param newDetails
	 *        new order details from order/trade notification
	 * @return true if merge the order
	 */
	public boolean merge(order_trade_notification_response newDetails){
		// When the numbers differ the order is left unchanged and false is returned, so the caller
		// can tell whether the notification was applied.
		if(this.isSameOrder(newDetails)){
			overwriteWithNotificationData(newDetails);
			return true;
		}
		return false;
	}
	
	public void setBondOrder(boolean bondOrder) {
		this.bondOrder = bondOrder;
	}

	

	public void setFundOrder(boolean fundOrder) {
		this.fundOrder = fundOrder;
	}

}
