/*
 * Maps an XML "message" response describing one fund order onto public String fields, and turns
 * those fields into an ordered list of KeyValueInputListEntryModel rows for display.
 * toKeyValueList emits rows in a fixed order: common order details, then amount, quantity, fee and
 * price rows when bs_flag is "B" or "S", then creator and time rows, then two titled switch-out
 * and switch-in sections when bs_flag is "W", and last the hidden rows. A field becomes a row only
 * when it is non-null and non-empty. Visible labels come from string resources through
 * ExtendedApplication.getAppContext(), so the application context must be available when the list
 * is built. The action argument decides whether quantity and amount rows are editable "input" rows
 * or formatted "text" rows.
 */
package hk.com.lanberel.xml.model;

import hk.com.lanberel.CommonUtils;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;

import java.util.ArrayList;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * Every field maps by its own name to an optional element. The non-strict root lets the parser
 * skip elements and attributes that have no matching field instead of failing, so a response
 * missing any field simply leaves it null.
 */
@Default(value = DefaultType.FIELD, required = false) @Root(strict = false, name = "message")
public class fundtradedetails_enq_response extends XMLApiResponseMessage {
    public String order_no;
    public String create_by;
    public String create_date;
    public String updated_time;
    /**
     * This code drives which section toKeyValueList builds. "B" shows order_amount, "S" shows qty,
     * and both also show the fee and price rows. "W" shows the switch sections. Any other value
     * shows neither block, but the value is still sent as a hidden row.
     */
    public String bs_flag;
    /**
     * The element name must match this mixed-case field name exactly, because field names are used
     * as element names.
     */
    public String trade_Date;
    public String broker_name;
    public String broker_id;
    public String product_code;
    /**
     * This value is never shown to the user. It only travels as the product_id_hidden row.
     */
    public String product_id;
    public String order_ccy;
    public String order_amount;
    public String qty;
    public String fee_rate;
    public String fee_amount;
    public String price;
    public String price_date;
    public String order_statua;
    public String updated_by;
    public String channel;
    public String fund_name;
    public String dividend_class;
    public String product_dividend_class;
    public String settlement_date;
    public String is_unamended;
    // below fields are for W Switch
    public String switchout_broker_id;
    public String switchout_broker_name;
    public String switchout_product_code;
    public String switchout_product_id;
    public String switchin_broker_id;
    public String switchin_broker_name;
    public String switchin_product_code;
    public String switchin_product_id;
    public String switchout_order_no;
    public String switchout_qty;
    public String switchout_price;
    public String switchout_fee_amount;
    public String switchin_order_no;
    /**
     * This value is shown exactly as received, with no "$" prefix and no digit formatting.
     */
    public String switchin_percentage;
    public String switchin_price;
    public String switchin_fee_amount;
    public String switchin_switch_fee_rate;
    public String switchin_buy_fee_rate;
    public String switchin_product_ccy;
    public String switchout_dividend_class;
    public String switchout_fund_name;
    public String switchout_product_ccy;
    public String switchin_dividend_class;
    public String switchin_fund_name;
    public String switchout_sell_fee_rate;


    /**
     * Builds the rows in display order from the parsed fields. When action is "1", order_amount,
     * qty and switchout_qty become "input" rows holding the raw value. Any other action gives
     * "text" rows with formatted values. action must be non-null whenever one of those three
     * fields is reached, because action.equals is called on it directly.
     */
    public ArrayList<KeyValueInputListEntryModel> toKeyValueList(String action) {
        // A new list is built on each call, so callers can change it without affecting later
        // calls. With every field empty and an empty action, the method returns an empty list.
        ArrayList<KeyValueInputListEntryModel> array_list = new ArrayList<KeyValueInputListEntryModel>();

        // Each row passes its key first, its row type second and, fourth, a label looked up from
        // string resources. An empty string is treated the same as null, so it yields no row.
        if (order_no!= null && order_no.length() >0) {
            //使用 data 鍵名 => 取得語言資源
            array_list.add(KeyValueInputListEntryModel.newInstance("order_no", "text", order_no, ExtendedApplication.getAppContext().getString(R.string.orderhistory_orderno_text), order_no));
        }
        if (trade_Date!= null && trade_Date.length() >0) {
            array_list.add(KeyValueInputListEntryModel.newInstance("trade_Date", "text", trade_Date, ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_bs_trade_day), trade_Date));
        }
        if (broker_name!= null && broker_name.length() >0) {
            array_list.add(KeyValueInputListEntryModel.newInstance("broker_name", "text", broker_name, ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_bs_broker_name), broker_name));
        }

        if (fund_name!= null && fund_name.length() >0) {
            array_list.add(KeyValueInputListEntryModel.newInstance("fund_name", "text", fund_name, ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_bs_fund_name), fund_name));
        }
        // Codes "R" and "C" are shown as localized text, while the raw code is passed as the last
        // argument. "N" and any other code produce no visible row. The raw code still reaches the
        // dividend_class_hidden row further down.
        if (dividend_class!= null && dividend_class.length() >0) {
            if(dividend_class.equals("R")){
                array_list.add(KeyValueInputListEntryModel.newInstance(
                                "dividend_class",
                                "text",
                                (ExtendedApplication.getAppContext().getString(R.string.orderhistory_dividend_class_R)),
                                (ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_bs_dividend_class)),
                                dividend_class)
                );
            } else if (dividend_class.equals("C")){
                array_list.add(KeyValueInputListEntryModel.newInstance(
                        "dividend_class",
                        "text",
                        (ExtendedApplication.getAppContext().getString(R.string.orderhistory_dividend_class_C)),
                        (ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_bs_dividend_class)),
                        dividend_class)
                );
            }else if (dividend_class.equals("N")){

            }
        }
        // Product code and currency are placed after the fund and dividend rows and before any
        // amount rows, which fixes their position in the displayed list.
        if (product_code!= null && product_code.length() >0) {
            array_list.add(KeyValueInputListEntryModel.newInstance("product_code", "text", product_code, ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_bs_product_code), product_code));
        }

        if (order_ccy!= null && order_ccy.length() >0) {
            array_list.add(KeyValueInputListEntryModel.newInstance("order_ccy", "text", order_ccy, ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_bs_order_ccy), order_ccy));
        }


        // The block admits only "B" or "S", so "W" orders get none of the fee, price or price-date
        // rows below. The length check adds nothing beyond the equals tests.
        if (bs_flag != null && bs_flag.length() > 0 &&  ( bs_flag.equals("B") || bs_flag.equals("S"))) {
            if (bs_flag.equals("B")) {
                if (order_amount!= null && order_amount.length() >0) {
                    // In edit mode the unformatted amount is kept so the user edits the real
                    // value. Otherwise the shown value is "$" followed by
                    // CommonUtils.formatStringWithDigits(order_amount, 4), and the same string is
                    // passed as the last argument.
                    if(action.equals("1")){
                        array_list.add(KeyValueInputListEntryModel.newInstance("order_amount", "input", order_amount, ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_bs_order_amount), order_amount));
                    }else{
                        array_list.add(KeyValueInputListEntryModel.newInstance("order_amount", "text", "$"+CommonUtils.formatStringWithDigits(order_amount,4), ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_bs_order_amount), "$"+CommonUtils.formatStringWithDigits(order_amount,4)));
                    }
                }
            } else {
                // This else branch is reached only for "S", because the outer test admits only "B"
                // or "S". Unlike the amount, the formatted quantity has no "$" prefix.
                if (qty!= null && qty.length() >0) {
                    if(action.equals("1")){
                        array_list.add(KeyValueInputListEntryModel.newInstance("qty", "input", qty, ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_bs_qty), qty));
                    }else{
                        array_list.add(KeyValueInputListEntryModel.newInstance("qty", "text", CommonUtils.formatStringWithDigits(qty,4), ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_bs_qty), CommonUtils.formatStringWithDigits(qty,4)));
                    }
                }
            }
            // The fee rate is shown as received, without a currency prefix or formatting.
            if (fee_rate!= null && fee_rate.length() >0) {
                array_list.add(KeyValueInputListEntryModel.newInstance("fee_rate", "text", fee_rate, ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_bs_fee_rate), fee_rate));
            }

            if (fee_amount!= null && fee_amount.length() >0) {
                // Fee amount and price are formatted the same way as order_amount in text mode.
                // They are always text, whatever the action.
                array_list.add(KeyValueInputListEntryModel.newInstance("fee_amount", "text", "$"+CommonUtils.formatStringWithDigits(fee_amount,4), ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_bs_fee_amount), "$"+CommonUtils.formatStringWithDigits(fee_amount,4)));
            }
            if (price!= null && price.length() >0) {
                array_list.add(KeyValueInputListEntryModel.newInstance("price", "text", "$"+CommonUtils.formatStringWithDigits(price,4), ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_bs_price), "$"+CommonUtils.formatStringWithDigits(price,4)));
            }


            // The price date is shown only for "B" and "S" orders, since this check sits inside
            // that block.
            if (price_date!= null && price_date.length() >0) {
                array_list.add(KeyValueInputListEntryModel.newInstance("price_date", "text", price_date, ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_bs_price_date), price_date));
            }


        }


        // The creator, creation date and update time rows are added for every bs_flag value. They
        // sit after the buy/sell rows and before any switch rows.
        if (create_by!= null && create_by.length() >0) {
            array_list.add(KeyValueInputListEntryModel.newInstance("create_by", "text", create_by, ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_bs_create_by), create_by));
        }

        if (create_date!= null && create_date.length() >0) {
            array_list.add(KeyValueInputListEntryModel.newInstance("create_date", "text", create_date, ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_bs_create_date), create_date));
        }


        if (updated_time!= null && updated_time.length() >0) {
            array_list.add(KeyValueInputListEntryModel.newInstance("updated_time", "text", updated_time, ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_bs_updated_time), updated_time));
        }


        // The switch section has two parts, each opened by a title row. All switch-out rows come
        // between bs_flag_ws and bs_flag_wb, and all switch-in rows come after bs_flag_wb.
        if (bs_flag != null && bs_flag.length() > 0 &&  bs_flag.equals("W") ) {


            // This title row passes null for both values and carries only a label. It is added for
            // every "W" order, even when all switch fields are empty.
            array_list.add(KeyValueInputListEntryModel.newInstance("bs_flag_ws", "text", null,ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_title_ws),null));


            if (switchout_broker_name!= null && switchout_broker_name.length() >0) {
                array_list.add(KeyValueInputListEntryModel.newInstance("switchout_broker_name", "text", switchout_broker_name, ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_w_switchout_broker_name), switchout_broker_name));
            }
            if (switchout_fund_name!= null && switchout_fund_name.length() >0) {
                array_list.add(KeyValueInputListEntryModel.newInstance("switchout_fund_name", "text", switchout_fund_name, ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_w_switchout_fund_name), switchout_fund_name));
            }
            if (switchout_product_ccy!= null && switchout_product_ccy.length() >0) {
                array_list.add(KeyValueInputListEntryModel.newInstance("switchout_product_ccy", "text", switchout_product_ccy, ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_w_switchout_product_ccy), switchout_product_ccy));
            }
            // This follows the same mapping as dividend_class: "R" and "C" become localized text,
            // and "N" or any other code gives no row. The switch-out code has no hidden row later.
            if (switchout_dividend_class!= null && switchout_dividend_class.length() >0) {
                if(switchout_dividend_class.equals("R")){
                    array_list.add(KeyValueInputListEntryModel.newInstance(
                                    "switchout_dividend_class",
                                    "text",
                                    (ExtendedApplication.getAppContext().getString(R.string.orderhistory_dividend_class_R)),
                                    (ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_w_switchout_dividend_class)),
                                    switchout_dividend_class)
                    );
                } else if (switchout_dividend_class.equals("C")){
                    array_list.add(KeyValueInputListEntryModel.newInstance(
                            "switchout_dividend_class",
                            "text",
                            (ExtendedApplication.getAppContext().getString(R.string.orderhistory_dividend_class_C)),
                            (ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_w_switchout_dividend_class)),
                            switchout_dividend_class)
                    );
                }else if (switchout_dividend_class.equals("N")){

                }
            }
            if (switchout_product_code!= null && switchout_product_code.length() >0) {
                array_list.add(KeyValueInputListEntryModel.newInstance("switchout_product_code", "text", switchout_product_code, ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_w_switchout_product_code), switchout_product_code));
            }

            // switchout_qty is the only switch field that turns into an editable input row when
            // action is "1". Every switch-in row stays text.
            if (switchout_qty!= null && switchout_qty.length() >0) {
                if(action.equals("1")){
                    array_list.add(KeyValueInputListEntryModel.newInstance("switchout_qty", "input", switchout_qty, ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_w_switchout_qty), switchout_qty));
                }else{
                    array_list.add(KeyValueInputListEntryModel.newInstance("switchout_qty", "text", CommonUtils.formatStringWithDigits(switchout_qty,4), ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_w_switchout_qty), CommonUtils.formatStringWithDigits(switchout_qty,4)));
                }
            }
            // Prices and fee amounts in both switch sections get the "$" prefix and four-digit
            // formatting. Fee rates are shown raw.
            if (switchout_price!= null && switchout_price.length() >0) {
                array_list.add(KeyValueInputListEntryModel.newInstance("switchout_price", "text", "$"+CommonUtils.formatStringWithDigits(switchout_price,4), ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_w_switchout_price), "$"+CommonUtils.formatStringWithDigits(switchout_price,4)));
            }
            if (switchout_sell_fee_rate!= null && switchout_sell_fee_rate.length() >0) {
                array_list.add(KeyValueInputListEntryModel.newInstance("switchout_sell_fee_rate", "text", switchout_sell_fee_rate, ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_w_switchout_sell_fee_rate), switchout_sell_fee_rate));
            }
            if (switchout_fee_amount!= null && switchout_fee_amount.length() >0) {
                array_list.add(KeyValueInputListEntryModel.newInstance("switchout_fee_amount", "text", "$"+CommonUtils.formatStringWithDigits(switchout_fee_amount,4), ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_w_switchout_fee_amount), "$"+CommonUtils.formatStringWithDigits(switchout_fee_amount,4)));
            }

            // The second title row always separates the two parts when bs_flag is "W", even if
            // there are no switch-in fields to follow.
            array_list.add(KeyValueInputListEntryModel.newInstance("bs_flag_wb", "text", null,ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_title_wb),null));

            if (switchin_broker_name!= null && switchin_broker_name.length() >0) {
                array_list.add(KeyValueInputListEntryModel.newInstance("switchin_broker_name", "text", switchin_broker_name, ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_w_switchin_broker_name), switchin_broker_name));
            }
            if (switchin_fund_name!= null && switchin_fund_name.length() >0) {
                array_list.add(KeyValueInputListEntryModel.newInstance("switchin_fund_name", "text", switchin_fund_name, ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_w_switchin_fund_name), switchin_fund_name));
            }
            if (switchin_product_ccy!= null && switchin_product_ccy.length() >0) {
                array_list.add(KeyValueInputListEntryModel.newInstance("switchin_product_ccy", "text", switchin_product_ccy, ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_w_switchin_product_ccy), switchin_product_ccy));
            }
            // This is the same dividend mapping as above, but for the switch-in product. The raw
            // code also goes out as switchin_dividend_class_hidden.
            if (switchin_dividend_class!= null && switchin_dividend_class.length() >0) {
                if(switchin_dividend_class.equals("R")){
                    array_list.add(KeyValueInputListEntryModel.newInstance(
                                    "switchin_dividend_class",
                                    "text",
                                    (ExtendedApplication.getAppContext().getString(R.string.orderhistory_dividend_class_R)),
                                    (ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_w_switchin_dividend_class)),
                                    switchin_dividend_class)
                    );
                } else if (switchin_dividend_class.equals("C")){
                    array_list.add(KeyValueInputListEntryModel.newInstance(
                            "switchin_dividend_class",
                            "text",
                            (ExtendedApplication.getAppContext().getString(R.string.orderhistory_dividend_class_C)),
                            (ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_w_switchin_dividend_class)),
                            switchin_dividend_class)
                    );
                }else if (switchin_dividend_class.equals("N")){

                }
            }
            if (switchin_product_code!= null && switchin_product_code.length() >0) {
                array_list.add(KeyValueInputListEntryModel.newInstance("switchin_product_code", "text", switchin_product_code, ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_w_switchin_product_code), switchin_product_code));
            }

            // The percentage is passed as received, so any percent sign or decimal formatting must
            // already be present in the response.
            if (switchin_percentage!= null && switchin_percentage.length() >0) {
                array_list.add(KeyValueInputListEntryModel.newInstance("switchin_percentage", "text", switchin_percentage, ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_w_switchin_percentage), switchin_percentage));
            }
            if (switchin_price!= null && switchin_price.length() >0) {
                array_list.add(KeyValueInputListEntryModel.newInstance("switchin_price", "text", "$"+CommonUtils.formatStringWithDigits(switchin_price,4), ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_w_switchin_price), "$"+CommonUtils.formatStringWithDigits(switchin_price,4)));
            }
            // The buy fee rate is listed before the switch fee rate, and both come before the
            // switch-in fee amount, which fixes their display order.
            if (switchin_buy_fee_rate!= null && switchin_buy_fee_rate.length() >0) {
                array_list.add(KeyValueInputListEntryModel.newInstance("switchin_buy_fee_rate", "text", switchin_buy_fee_rate, ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_w_switchin_buy_fee_rate), switchin_buy_fee_rate));
            }
            if (switchin_switch_fee_rate!= null && switchin_switch_fee_rate.length() >0) {
                array_list.add(KeyValueInputListEntryModel.newInstance("switchin_switch_fee_rate", "text", switchin_switch_fee_rate, ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_w_switchin_switch_fee_rate), switchin_switch_fee_rate));
            }
            if (switchin_fee_amount!= null && switchin_fee_amount.length() >0) {
                array_list.add(KeyValueInputListEntryModel.newInstance("switchin_fee_amount", "text", "$"+CommonUtils.formatStringWithDigits(switchin_fee_amount,4), ExtendedApplication.getAppContext().getString(R.string.orderhistory_enquiry_w_switchin_fee_amount), "$"+CommonUtils.formatStringWithDigits(switchin_fee_amount,4)));
            }



        }
        // add hidden field

        if (order_no!= null && order_no.length() >0) {
            // Hidden rows have an empty label and carry the raw value in both value positions.
            // They are appended after all visible rows, whatever bs_flag is. The "_hidden" suffix
            // keeps their keys distinct from the visible keys, such as "order_no".
            array_list.add(KeyValueInputListEntryModel.newInstance("order_no_hidden", "hidden", order_no, "", order_no));
        }
        if (bs_flag!= null && bs_flag.length() >0) {
            // The raw flag is sent even for values other than "B", "S" or "W", which showed no
            // order-type block above.
            array_list.add(KeyValueInputListEntryModel.newInstance("bs_flag_hidden", "hidden", bs_flag, "",bs_flag));
        }
        if (dividend_class!= null && dividend_class.length() >0) {
            // This carries the raw code, including "N", which has no visible row.
            array_list.add(KeyValueInputListEntryModel.newInstance("dividend_class_hidden", "hidden", dividend_class, "",dividend_class));
        }
        if (product_id!= null && product_id.length() >0) {
            array_list.add(KeyValueInputListEntryModel.newInstance("product_id_hidden", "hidden", product_id, "",product_id));
        }
        // The switch ids and order numbers are emitted whenever they are present, not only when
        // bs_flag is "W".
        if (switchout_product_id!= null && switchout_product_id.length() >0) {
            array_list.add(KeyValueInputListEntryModel.newInstance("switchout_product_id_hidden", "hidden", switchout_product_id, "",switchout_product_id));
        }
        if (switchin_product_id!= null && switchin_product_id.length() >0) {
            array_list.add(KeyValueInputListEntryModel.newInstance("switchin_product_id_hidden", "hidden", switchin_product_id, "",switchin_product_id));
        }
        if (switchin_order_no!= null && switchin_order_no.length() >0) {
            array_list.add(KeyValueInputListEntryModel.newInstance("switchin_order_no_hidden", "hidden", switchin_order_no, "",switchin_order_no));
        }
        if (switchout_order_no!= null && switchout_order_no.length() >0) {
            array_list.add(KeyValueInputListEntryModel.newInstance("switchout_order_no_hidden", "hidden", switchout_order_no, "",switchout_order_no));
        }
        if (switchin_dividend_class!= null && switchin_dividend_class.length() >0) {
            array_list.add(KeyValueInputListEntryModel.newInstance("switchin_dividend_class_hidden", "hidden", switchin_dividend_class, "",switchin_dividend_class));
        }
        // Only this row checks action for null. The earlier action.equals calls are unguarded and
        // throw a NullPointerException for a null action when their branches run.
        if (action!= null && action.length() >0) {
            array_list.add(KeyValueInputListEntryModel.newInstance("order_action_hidden", "hidden", action, "",action));
        }

        // The list holds the visible rows first, then the hidden rows.
        return array_list;
    }
}
