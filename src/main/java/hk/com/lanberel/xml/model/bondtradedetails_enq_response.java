/*
 * Bond trade detail response. It turns its optional fields into an ordered list of key/value rows
 * for display. Each row is added only when its source field is non-empty. Labels come from string
 * resources through the application context. When orderAction is "1", the quantity and price rows
 * are of input type instead of text. Three hidden rows at the end carry bs_flag, orderAction and
 * product_id back with the list.
 */
package hk.com.lanberel.xml.model;

import base.app.debug.util.DebugLog;

import hk.com.lanberel.CommonUtils;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;

import java.util.ArrayList;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class bondtradedetails_enq_response extends XMLApiResponseMessage {

	/**
	 * Mapped from XML elements of the same names through the inherited field defaults; any of them
	 * may be null.
	 */
	public String orderStatus;
	public String order_no;
	public String trade_date;
	public String product_code;
	public String create_time;
	public String input_channel;
	public String updated_time;
	public String ccy;
	public String trade_amt_client;
	public String trade_price_client;
	public String qty;
	public String bs_flag;
	public String create_user;
	public String updated_user;
	public String name;
	public String bond_issuer_name;
	public String product_id;
	
	/**
	 * Rows are appended in display order. Each passes a key, a row type of text, input or hidden,
	 * a value, a label, and the value again.
	 */
	public ArrayList<KeyValueInputListEntryModel> toKeyValueList(String orderAction) {

		ArrayList<KeyValueInputListEntryModel> tempList = new ArrayList<KeyValueInputListEntryModel>();

		if ((this.order_no != null) && (this.order_no.length() > 0)) {

			tempList.add(KeyValueInputListEntryModel.newInstance("order_no", "text", this.order_no, ExtendedApplication.getAppContext().getString(R.string.orderhistory_orderno_text), this.order_no));
		}
		
		DebugLog.newBuilder("trade_date = ").append(trade_date).toString();

		if ((this.trade_date != null) && (this.trade_date.length() > 0)) {

			// A trade date containing 1/1/0001 is shown as the to-be-confirmed text in both value
			// positions instead of the raw date.
			if (this.trade_date.contains("1/1/0001")) {

				tempList.add(KeyValueInputListEntryModel.newInstance("trade_Date", "text", ExtendedApplication.getAppContext().getString(R.string.to_be_confirm_text), ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_bs_trade_day), ExtendedApplication.getAppContext().getString(R.string.to_be_confirm_text)));

			} else {

				tempList.add(KeyValueInputListEntryModel.newInstance("trade_Date", "text", this.trade_date, ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_bs_trade_day), this.trade_date));
			}

		}
		
		if ((this.bond_issuer_name != null) && (this.bond_issuer_name.length() > 0)) {

			tempList.add(KeyValueInputListEntryModel.newInstance("bond_issuer_name", "text", this.bond_issuer_name, ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_bs_bond_issuer_name), this.bond_issuer_name));
		}
		
		if ((this.name != null) && (this.name.length() > 0)) {

			tempList.add(KeyValueInputListEntryModel.newInstance("name", "text", this.name, ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_bs_bond_name), this.name));
		}
		
		if ((this.product_code != null) && (this.product_code.length() > 0)) {

			tempList.add(KeyValueInputListEntryModel.newInstance("product_code", "text", this.product_code, ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_bs_bond_product_code), this.product_code));
		}
		
		if ((this.ccy != null) && (this.ccy.length() > 0)) {

			tempList.add(KeyValueInputListEntryModel.newInstance("ccy", "text", this.ccy, ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_bs_order_ccy), this.ccy));
		}

		if ((this.bs_flag != null) && (this.bs_flag.length() > 0)) {

			// Amount, quantity and price rows appear only for a "B" or "S" flag; any other flag
			// skips all three.
			if (this.bs_flag.equals("B") || this.bs_flag.equals("S")) {

				if ((this.trade_amt_client != null) && (this.trade_amt_client.length() > 0)) {

					// The amount is formatted with 4 as the digit argument and prefixed with "$".
					tempList.add(KeyValueInputListEntryModel.newInstance("order_amount", "text", DebugLog.newBuilder("$").append(CommonUtils.formatStringWithDigits(this.trade_amt_client, 4)).toString(), ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_bs_order_amount), DebugLog.newBuilder("$").append(CommonUtils.formatStringWithDigits(this.trade_amt_client, 4)).toString()));
				}
		
				if ((this.qty != null) && (this.qty.length() > 0)) {

					String tempMessage = "";

					tempMessage = "orderAction : 1 1 " + orderAction;

					// orderAction must be non-null here, since equals is called on it and nothing
					// catches the exception.
					if (orderAction.equals("1")) {

						tempList.add(KeyValueInputListEntryModel.newInstance("qty", "input", this.qty, ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_bs_qty), this.qty));

					} else {

						// The text-type quantity is formatted with 4 digits, while the input-type
						// quantity keeps the raw string.
						tempList.add(KeyValueInputListEntryModel.newInstance("qty", "text", CommonUtils.formatStringWithDigits(this.qty, 4), ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_bs_qty), CommonUtils.formatStringWithDigits(this.qty, 4)));
					}
				}

				if ((this.trade_price_client != null) && (this.trade_price_client.length() > 0)) {

					String tempMessage = "";

					tempMessage = "orderAction : 1 1 " + orderAction;

					if (orderAction.equals("1")) {

						tempList.add(KeyValueInputListEntryModel.newInstance("trade_price_client", "input", this.trade_price_client, ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_bs_price), this.trade_price_client));

					} else {

						// The price stays unformatted in both branches; only the row type changes.
						tempList.add(KeyValueInputListEntryModel.newInstance("trade_price_client", "text", this.trade_price_client, ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_bs_price), this.trade_price_client));
					}
				}

			}
		}
		
		if ((this.create_user != null) && (this.create_user.length() > 0)) {

			tempList.add(KeyValueInputListEntryModel.newInstance("create_user", "text", this.create_user, ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_bs_create_by), this.create_user));
		}

		if ((this.create_time != null) && (this.create_time.length() > 0)) {

			tempList.add(KeyValueInputListEntryModel.newInstance("create_time", "text", this.create_time, ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_bs_create_date), this.create_time));
		}

		if ((this.updated_time != null) && (this.updated_time.length() > 0)) {

			tempList.add(KeyValueInputListEntryModel.newInstance("updated_time", "text", this.updated_time, ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_bs_updated_time), this.updated_time));
		}

		if ((this.input_channel != null) && (this.input_channel.length() > 0)) {

			tempList.add(KeyValueInputListEntryModel.newInstance("input_channel", "text", this.input_channel, ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_bs_channel), this.input_channel));
		}

		// Hidden rows have an empty label and are added after all visible rows.
		if ((this.bs_flag != null) && (this.bs_flag.length() > 0)) {

			tempList.add(KeyValueInputListEntryModel.newInstance("bs_flag_hidden", "hidden", this.bs_flag, "", this.bs_flag));
		}

		// Unlike the quantity and price checks, this row is guarded against a null or empty
		// orderAction.
		if ((orderAction != null) && (orderAction.length() > 0)) {

			tempList.add(KeyValueInputListEntryModel.newInstance("order_action_hidden", "hidden", orderAction, "", orderAction));
		}

		if ((this.product_id != null) && (this.product_id.length() > 0)) {

			tempList.add(KeyValueInputListEntryModel.newInstance("product_id_hidden", "hidden", this.product_id, "", this.product_id));
		}
	

		return tempList;
	}


	
}
