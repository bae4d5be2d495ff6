/*
 * Holds the state of one order being entered on screen and turns it into trade requests. Quote
 * updates fill the best bid and ask, the lot size and the tick size. The step methods then move
 * the price, quantity, trigger price or hit-tick offset by a tick or a lot. toKeyValueList
 * flattens the order into a list of KeyValueInputListEntryModel rows, including a hidden
 * order_action row. The static handleOrderRetrun reads those keys back from a key-value map and
 * sends an add, update, cancel or release request through TradeRequestSender. Both the constructor
 * and resetOrder read the exchange master and user setting from SessionManager.
 */
package hk.com.lanberel.xml.model;

import hk.lanberel.ketradepro.util.TextFormat;
import hk.com.lanberel.CommonUtils;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.OrderHelper;
import hk.com.lanberel.api.PriceStreamingManager;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.api.TradeRequestSender;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.util.AppLanguage;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderInputOrderModel extends order_response_order {
	private static final long serialVersionUID = 5067451698789276310L;
	/**
	 * Values for enabled_order_action. Nothing in this class branches on them.
	 */
	public static final String NEW_ORDERBUYSELL_ENABLED = "12";
	public static final String NEW_ORDER_BUY_ENABLED = "10";
	public static final String NEW_ORDER_SELL_ENABLED = "11";
	public static final String NEW_ORDERBUYSELL_DISABLED = "13";
	/**
	 * Action codes. toKeyValueList writes one into the hidden order_action row, and
	 * handleOrderRetrun dispatches on it; READONLY has no handler there.
	 */
	public static final String ORDER_ACTION_ADD = "0";
	public static final String ORDER_ACTION_UPDATE = "1";
	public static final String ORDER_ACTION_CANCEL = "2";
	public static final String ORDER_ACTION_READONLY = "3";
	public static final String ORDER_ACTION_RELEASE = "14";
	/**
	 * Step codes accepted by updatePrice, updateQty and updateTriggerPrice.
	 */
	public static final int STEP_UP = 0;
	public static final int STEP_DOWN = 1;
	public static final int STEP_ROUNDONLY = 2;
	public static final String BS_FLAG_BUY = "B";
	public static final String BS_FLAG_SELL = "S";
	public static final String BS_FLAG_SWITCH = "W";

	public String bs_flag_order;
	public String condition_code = "";
	public String trigger_price = "";
	public String stop_price = "";
	public String backup_price;
	/**
	 * Quantity step for updateQty. resetExchange sets it to 100 for SHA and SZA and 0 otherwise,
	 * and updateQuote replaces it with the streamed value.
	 */
	public int lot_size = 100;
	public String tick_size = "0";
	/**
	 * Price offset kept as a string: added to the best bid by getHitBuy and subtracted from the
	 * best ask by getHitSell, and moved by tick_size in upTick and downTick.
	 */
	public String hitTicks = "0";
	public String bestBidPriceString = "";
	public String bestAskPriceString = "";
	public String bestBidVolumeString = "";
	public String bestAskVolumeString = "";
	/**
	 * When true, toKeyValueList sends the hit price instead of the typed price and forces order
	 * type "PL".
	 */
	public boolean useHitTicksMode = false;
	/**
	 * Snapshot taken by backupConditionOrderSetting and written back by
	 * restoreConditionOrderSetting.
	 */
	public String last_condition_code = "";
	public String last_trigger_price = "";
	public String last_stop_price = "";
	public String enabled_order_action = NEW_ORDERBUYSELL_ENABLED;

	public OrderInputOrderModel() {
		// resetOrder catches failures from the exchange lookup, so construction succeeds even when
		// SessionManager has no exchange master yet.
		this.resetOrder();
	}

	/**
	 * Reads the keys written by toKeyValueList. The qty value has its thousands separators
	 * removed, so "1,000" is sent as "1000"; a missing qty key throws, and handleOrderRetrun
	 * catches that.
	 */
	public static void handleAddOrder(HashMap<String, String> keyvaluemap) {
		final String bs_flag = keyvaluemap.get("bs_flag");
		final String broker_id = SessionManager.getInstance().getClientAccCode();
		final String exchange_code = keyvaluemap.get("exchange_code");
		final String product_code = keyvaluemap.get("product_code");
		final String order_type = keyvaluemap.get("order_type");
		final String price = keyvaluemap.get("price");
		final String qty = keyvaluemap.get("qty").replace(",", "");
		final String t1_session = keyvaluemap.get("t1_session");

		final String order_validity = keyvaluemap.get("order_validity");
		final String hold_release_condition = keyvaluemap.get("hold_release_condition");
		final String trigger_price = keyvaluemap.get("trigger_price");
		final String stop_price = keyvaluemap.get("stop_price");
		final String condition_code = keyvaluemap.get("condition_code");
		final String order_expiry_date = keyvaluemap.get("order_expiry_date");
		final String login_id = SessionManager.getInstance().get__phillip_login_id();
		final String session_id = SessionManager.getInstance().get__phillip_session_id();
		final String counter_id = keyvaluemap.get("counter_id");
		final String ccy = keyvaluemap.get("ccy");
		final String dialog_pwd = keyvaluemap.get("password");

		// With the application mode flag set, the request carries login id, session id,
		// counter_id, ccy and the typed password. Otherwise it carries hold_release_condition
		// instead.
		if (ExtendedApplication.phillipMode) {
			TradeRequestSender.getInstance().addOrderWithSession(bs_flag, exchange_code, product_code, order_type, price, qty, order_validity, trigger_price, stop_price, condition_code, order_expiry_date, t1_session, login_id, session_id, counter_id, ccy, dialog_pwd);
		} else {
			TradeRequestSender.getInstance().addOrder(bs_flag, exchange_code, product_code, order_type, price, qty, order_validity, trigger_price, stop_price, condition_code, order_expiry_date, t1_session, hold_release_condition);
		}
	}

	public static void handleCancelOrder(HashMap<String, String> keyvaluemap) {
		final String order_no = keyvaluemap.get("order_no");
		final String c_order_no = keyvaluemap.get("c_order_no");
		final String login_id = SessionManager.getInstance().get__phillip_login_id();
		final String session_id = SessionManager.getInstance().get__phillip_session_id();
		final String counter_id = keyvaluemap.get("counter_id");
		// The flagged mode also sends the client order number, login and session ids and
		// counter_id; the other mode cancels by order_no alone.
		if (ExtendedApplication.phillipMode) {
			TradeRequestSender.getInstance().cancelOrderWithIds(order_no, c_order_no, login_id, session_id, counter_id);
		} else {
			TradeRequestSender.getInstance().cancelOrder(order_no);
		}
	}

	/**
	 * Dispatches on the hidden order_action row. A missing action throws inside the try, and every
	 * failure from the handlers is only printed. An action matching no branch, such as READONLY,
	 * sends nothing.
	 */
	public static void handleOrderRetrun(HashMap<String, String> keyvaluemap) {
		try {
			final String action = keyvaluemap.get("order_action");
			if (action.equals(OrderInputOrderModel.ORDER_ACTION_ADD)) {
				OrderInputOrderModel.handleAddOrder(keyvaluemap);
			} else if (action.equals(OrderInputOrderModel.ORDER_ACTION_UPDATE)) {
				OrderInputOrderModel.handleUpdateOrder(keyvaluemap);
			} else if (action.equals(OrderInputOrderModel.ORDER_ACTION_CANCEL)) {
				OrderInputOrderModel.handleCancelOrder(keyvaluemap);
			} else if (action.equals(OrderInputOrderModel.ORDER_ACTION_RELEASE)) {
				OrderInputOrderModel.handleReleaseOrder(keyvaluemap);
			}
		} catch (final Throwable e) {
			e.printStackTrace();
		}
	}

	public static void handleReleaseOrder(HashMap<String, String> keyvaluemap) {
		final String order_no = keyvaluemap.get("order_no");
		TradeRequestSender.getInstance().releaseHoldOrder(order_no);
	}

	/**
	 * Sends only order_no, price, qty, trigger price and hold release condition, with the same
	 * separator stripping on qty; there is no mode branch here.
	 */
	public static void handleUpdateOrder(HashMap<String, String> keyvaluemap) {
		final String order_no = keyvaluemap.get("order_no");
		final String price = keyvaluemap.get("price");
		final String qty = keyvaluemap.get("qty").replace(",", "");
		final String trigger_price = keyvaluemap.get("trigger_price");
		final String hold_release_condition = keyvaluemap.get("hold_release_condition");
		TradeRequestSender.getInstance().placeOrderUpdate(order_no, price, qty, trigger_price, hold_release_condition);
	}

	private void resetConditionOrder() {
		// Takes the first entry of the default condition list as the starting condition code.
		final OrderHelper.OrderHistoryType condType_default_value = OrderHelper.OrderHistoryType.getDefault()[0];
		this.condition_code = condType_default_value.code;
	}

	private void resetOrderValidity() {
		// The first default validity is used. The expiry date, trigger price and stop price are
		// cleared together, so any condition values entered before a reset are lost.
		final OrderHelper.OrderValidity validityItem = OrderHelper.OrderValidity.getDefault()[0];
		this.order_validity = validityItem.code;
		this.order_expiry_date = "";
		this.trigger_price = "";
		this.stop_price = "";
	}

	/**
	 * Null fields are left null here; validInput turns them into empty strings afterwards.
	 */
	private void trimUserInput() {
		if (this.product_code != null) {
			this.product_code = this.product_code.trim();
		}
		if (this.trigger_price != null) {
			this.trigger_price = this.trigger_price.trim();
		}
		if (this.stop_price != null) {
			this.stop_price = this.stop_price.trim();
		}
		if (this.price != null) {
			this.price = this.price.trim();
		}
		if (this.qty != null) {
			this.qty = this.qty.trim();
		}
	}

	public void backupConditionOrderSetting() {
		this.last_condition_code = this.condition_code;
		this.last_trigger_price = this.trigger_price;
		this.last_stop_price = this.stop_price;
	}

	public void downTick() {
		this.hitTicks = this.getDownTick();
	}

	public String getAskPriceWithTicks() {
		return "askprice";
	}

	public String getBidPriceWithTicks() {
		return "bidprice";
	}

	/**
	 * Uses string subtraction through CommonUtils. An empty result or any exception gives "0", so
	 * hitTicks never ends up empty or unparsable after a step.
	 */
	public String getDownTick() {
		try {
			final String result = CommonUtils.subtractStrings(this.hitTicks, this.tick_size);
			return result.equals("") ? "0" : result;
		} catch (final Throwable e) {
			return "0";
		}
	}

	/**
	 * Works in doubles; parseDoubleSafe is applied to both strings. For example, a bid of "10.50"
	 * and hitTicks "0.02" give 10.52 before formatting.
	 */
	public String getHitBuy() {
		final double bidprice = CommonUtils.parseDoubleSafe(this.bestBidPriceString);
		final double buy = bidprice + CommonUtils.parseDoubleSafe(this.hitTicks);
		return (CommonUtils.formatEightDecimals(buy));
	}

	/**
	 * Best ask minus the tick offset, formatted to eight decimals: the price getPrettyFormatHitSell
	 * shows on the sell button.
	 */
	public String getHitSell() {
		// For example, an ask of "10.60" and hitTicks "0.02" give 10.58.
		final double askprice = CommonUtils.parseDoubleSafe(this.bestAskPriceString);
		final double sell = askprice - CommonUtils.parseDoubleSafe(this.hitTicks);
		return (CommonUtils.formatEightDecimals(sell));
	}

	/**
	 * Uses CommonUtils string addition instead of double arithmetic and eight-decimal formatting.
	 */
	public String getPrettyFormatHitBuy() {
		return CommonUtils.addStrings(this.bestBidPriceString, this.hitTicks);
	}

	public String getPrettyFormatHitSell() {
		return CommonUtils.subtractStrings(this.bestAskPriceString, this.hitTicks);
	}

	/**
	 * Mirror of getDownTick, adding tick_size instead of subtracting it.
	 */
	public String getUpTick() {
		try {
			final String result = CommonUtils.addStrings(this.hitTicks, this.tick_size);
			return result.equals("") ? "0" : result;
		} catch (final Throwable e) {
			return "0";
		}
	}

	/**
	 * validInput uses this to decide whether the trigger and stop prices are kept.
	 */
	public boolean isConditionEnabled() {
		return this.condition_code != null && !this.condition_code.equals("");
	}

	public void resetExchange() {
		// Lot size is chosen by exchange code first, so it is set even if the order-type lookup
		// below throws.
		if ("SHA".equals(this.exchange_code)) {
			this.lot_size = 100;
		} else if ("SZA".equals(this.exchange_code)) {
			this.lot_size = 100;
		} else {
			this.lot_size = 0;
		}

		// The first order type the exchange master lists for this exchange becomes the default. An
		// exchange with no types leaves order_type empty.
		final ArrayList<exchange_master_response_exchange_order_type> orderTypes = SessionManager.getInstance().getExchangeMaster().getExchangeOrderType(this.exchange_code);
		final ArrayList<String> arratTypeTitle = new ArrayList<String>();
		final ArrayList<String> ordertypeArray = new ArrayList<String>();
		for (final exchange_master_response_exchange_order_type type : orderTypes) {
			ordertypeArray.add(type.ordertype);
			arratTypeTitle.add(OrderHelper.getInstance().getOrderTypeTitle(type.ordertype));
		}
		if (ordertypeArray.size() > 0) {
			this.order_type = ordertypeArray.get(0);
		} else {
			this.order_type = "";
		}
	}

	/**
	 * Price and quantity are cleared before the exchange reset, so they are empty even when that
	 * reset throws. Validity and condition are reset after it.
	 */
	public void resetOrder() {
		this.price = "";
		this.qty = "";
		try {
			this.resetExchange();
		} catch (final Exception e) {
			e.printStackTrace();
		}

		this.resetOrderValidity();
		this.resetConditionOrder();
	}

	public void restoreConditionOrderSetting() {
		this.condition_code = this.last_condition_code;
		this.trigger_price = this.last_trigger_price;
		this.stop_price = this.last_stop_price;
	}

	/**
	 * Rounds to the closest multiple of step. For example, 10.53 with step 0.05 gives round(210.6)
	 * = 211, so 10.55. A zero step yields 0.0, because the quotient is infinite or NaN and the
	 * product with zero is 0.
	 */
	public double roundToNearest(double value, double step) {
		double resultValue = 0;
		long iLotCnt = 0;
		iLotCnt = Math.round((value / step));
		resultValue = iLotCnt * step;
		return resultValue;
	}

	public void saveConditionOrderSetting(String condition_code, String trigger_price, String stop_price) {
		this.condition_code = condition_code;
		this.trigger_price = trigger_price;
		this.stop_price = stop_price;
	}

	public ArrayList<KeyValueInputListEntryModel> toCancelOrderModel() {
		return new ArrayList<KeyValueInputListEntryModel>();
	}

	/**
	 * Builds the rows in display order, then hidden rows whose keys match what handleAddOrder,
	 * handleUpdateOrder and handleCancelOrder read back. Titles come from the app context's string
	 * resources.
	 */
	public ArrayList<KeyValueInputListEntryModel> toKeyValueList(String enderModelAction) {
		final ArrayList<KeyValueInputListEntryModel> keyValueList = new ArrayList<KeyValueInputListEntryModel>();

		KeyValueInputListEntryModel entryModel = new KeyValueInputListEntryModel();
		String inputType = "text";

		// Add key, title and then value here
		if (enderModelAction.equals(OrderInputOrderModel.ORDER_ACTION_UPDATE) || enderModelAction == OrderInputOrderModel.ORDER_ACTION_CANCEL || enderModelAction == OrderInputOrderModel.ORDER_ACTION_RELEASE) {
			// The order number is shown only for update, cancel and release, and only when one
			// exists.
			if (this.order_no != null && this.order_no.length() > 0) {
				entryModel = KeyValueInputListEntryModel.newInstance("order_no", "text", this.order_no, ExtendedApplication.getAppContext().getString(R.string.orderhistory_orderno_text), this.order_no);
				keyValueList.add(entryModel);
			}
		}

		entryModel = KeyValueInputListEntryModel.newInstance("exchange_code", "text", this.exchange_code, ExtendedApplication.getAppContext().getString(R.string.order_exchange), this.exchange_code);
		keyValueList.add(entryModel);

		entryModel = KeyValueInputListEntryModel.newInstance("product_code", "text", this.product_code, ExtendedApplication.getAppContext().getString(R.string.order_product), this.product_code);
		keyValueList.add(entryModel);

		// No name row is added when all four names are null. If any of the three language names is
		// missing, product_name is used. Otherwise language 3 selects gb_name, 2 selects
		// big5_name, and anything else selects eng_name.
		if (!(this.product_name == null && this.gb_name == null && this.big5_name == null && this.eng_name == null)) {
			if (this.gb_name == null || this.big5_name == null || this.eng_name == null) {
				entryModel = KeyValueInputListEntryModel.newInstance("product_name", "text", this.product_name, ExtendedApplication.getAppContext().getString(R.string.order_name), this.product_name);
				keyValueList.add(entryModel);
			} else {
				if (AppLanguage.getInstance().getCurrentAppLangauge() == 3) {
					entryModel = KeyValueInputListEntryModel.newInstance("product_name", "text", this.gb_name, ExtendedApplication.getAppContext().getString(R.string.order_name), this.gb_name);
					keyValueList.add(entryModel);
				} else if (AppLanguage.getInstance().getCurrentAppLangauge() == 2) {
					entryModel = KeyValueInputListEntryModel.newInstance("product_name", "text", this.big5_name, ExtendedApplication.getAppContext().getString(R.string.order_name), this.big5_name);
					keyValueList.add(entryModel);
				} else {
					entryModel = KeyValueInputListEntryModel.newInstance("product_name", "text", this.eng_name, ExtendedApplication.getAppContext().getString(R.string.order_name), this.eng_name);
					keyValueList.add(entryModel);
				}
			}
		}

		// Contract size and the t1_session row further down depend on showContractSize in opposite
		// ways, so at most one of them appears.
		if (this.contract_size != null && this.contract_size.length() > 0 && ExtendedApplication.showContractSize) {
			entryModel = KeyValueInputListEntryModel.newInstance("contract_size", "text", this.contract_size, ExtendedApplication.getAppContext().getString(R.string.quoteprice_contractsize_title), this.contract_size);
			keyValueList.add(entryModel);
		}

		try {
			// The client account row is added only for an authenticated user. Any failure while
			// checking is ignored, and the row is simply left out.
			if (SessionManager.getInstance().getClientAuthResponse().isUserAuth()) {
				entryModel = KeyValueInputListEntryModel.newInstance("client_acc_code", "text", SessionManager.getInstance().getClientAccCode(), ExtendedApplication.getAppContext().getString(R.string.orderinput_client_acc_code_caption),
						SessionManager.getInstance().getClientAccCode());
				keyValueList.add(entryModel);
			}
		} catch (final Throwable e) {
			// Do Nothing
		}

		// Only the update action makes qty, price and trigger price editable; every other action
		// shows them as text.
		inputType = enderModelAction == ORDER_ACTION_UPDATE ? "input" : "text";

		// In the flagged mode a password row is added for new orders only, and the currency row
		// for every action.
		if (ExtendedApplication.phillipMode) {
			if (enderModelAction.equals(OrderInputOrderModel.ORDER_ACTION_ADD)) {
				entryModel = KeyValueInputListEntryModel.newInstance("password", "password", "", ExtendedApplication.getAppContext().getString(R.string.loginview_password_text), "");
				keyValueList.add(entryModel);
			}
			entryModel = KeyValueInputListEntryModel.newInstance("ccy", "text", this.ccy, ExtendedApplication.getAppContext().getString(R.string.quoteprice_ccy_text), this.ccy);
			keyValueList.add(entryModel);
		}

		entryModel = KeyValueInputListEntryModel.newInstance("qty", inputType, this.qty, ExtendedApplication.getAppContext().getString(R.string.quoteprice_qty_text), this.qty);
		keyValueList.add(entryModel);
		String orderPriceStr = "";
		// The price row exists only for limit order types. In hit-ticks mode its value comes from
		// getHitBuy or getHitSell by bs_flag, or is empty for any other flag, such as switch.
		if (OrderHelper.getInstance().isLimitType(this.order_type)) {
			orderPriceStr = this.price;
			if (this.useHitTicksMode) {
				if (this.bs_flag.equals(OrderInputOrderModel.BS_FLAG_BUY)) {
					orderPriceStr = this.getHitBuy();
				} else if (this.bs_flag.equals(OrderInputOrderModel.BS_FLAG_SELL)) {
					orderPriceStr = this.getHitSell();
				} else {
					orderPriceStr = "";
				}
			}

			entryModel = KeyValueInputListEntryModel.newInstance("price", inputType, orderPriceStr, ExtendedApplication.getAppContext().getString(R.string.quoteprice_price_text), orderPriceStr);
			keyValueList.add(entryModel);

			// The total amount row is skipped for the two package names listed. It is shown only
			// in securities mode when adding an order.
			if (!(ExtendedApplication.getCurrentActivity().getPackageName().equals("hk.com.lanberel.posang.trade")) && !(ExtendedApplication.getCurrentActivity().getPackageName().equals("hk.com.lanberel.kdf.trade.de"))) {
				try {
					if (!SessionManager.getInstance().getUserSetting().isSecuritiesMode()) {
					} else if (enderModelAction.equals(OrderInputOrderModel.ORDER_ACTION_ADD)) {
						// Separators are stripped before parsing. For example, qty "1,000" and
						// price "2.5" give 2500.0 before formatting; an empty or non-numeric field
						// throws, and the row is omitted.
						final String qtyValue = this.qty.replace(",", "");
						final String priceValue = this.price.replace(",", "");
						final String amount = CommonUtils.formatStringThree(TextFormat.formatThreeDecimalsOrEmpty(Double.parseDouble(qtyValue) * Double.parseDouble(priceValue)));
						entryModel = KeyValueInputListEntryModel.newInstance("total_amount", "text", "$" + amount, ExtendedApplication.getAppContext().getString(R.string.total_amount), amount);
						keyValueList.add(entryModel);
					}
				} catch (final Throwable e) {
					e.printStackTrace();
				}
			}
		}

		// Condition rows show the condition title but submit the code. A stop price row is added
		// only when OrderHelper reports the condition as OCO.
		if (this.condition_code != null && this.condition_code.length() > 0) {

			final String conditionOrderTitle = OrderHelper.OrderHistoryType.titleForCode(this.condition_code);
			entryModel = KeyValueInputListEntryModel.newInstance("condition_code", "text", conditionOrderTitle, ExtendedApplication.getAppContext().getString(R.string.orderinput_send_condition_title), this.condition_code);
			keyValueList.add(entryModel);

			entryModel = KeyValueInputListEntryModel.newInstance("trigger_price", "text", this.trigger_price, ExtendedApplication.getAppContext().getString(R.string.orderinput_trigger_price_title), this.trigger_price);
			keyValueList.add(entryModel);

			if (OrderHelper.getInstance().isOco(this.condition_code)) {
				entryModel = KeyValueInputListEntryModel.newInstance("stop_price", "text", this.stop_price, ExtendedApplication.getAppContext().getString(R.string.orderinput_stop_limit_price_title), this.stop_price);
				keyValueList.add(entryModel);
			}
		}

		// Hide the control if the hold release condition is null or empty.
		if (this.hold_release_condition != null && this.hold_release_condition.length() > 0) {
			// For any value other than "HOLD", a trigger price row is built from the text after
			// the separator in the condition string. That row is read-only when the user setting
			// limits conditional updates to price and quantity. It can repeat the trigger_price
			// key already added by the condition block above.
			if (!this.hold_release_condition.equals("HOLD")) {
				final String quote_mkt_trigger_price_string_double = OrderHelper.getInstance().getValueAfterSeparator(this.hold_release_condition);
				final String Trigger_price_inputType = SessionManager.getInstance().getUserSetting().ConditionalOrderUpdatePriceAndQtyOnly() ? "text" : inputType;
				entryModel = KeyValueInputListEntryModel.newInstance("trigger_price", Trigger_price_inputType, quote_mkt_trigger_price_string_double, ExtendedApplication.getAppContext().getString(R.string.quoteprice_trigger_price_text),
						quote_mkt_trigger_price_string_double);
				keyValueList.add(entryModel);
			}
			entryModel = KeyValueInputListEntryModel.newInstance("hold_release_condition", "text", this.hold_release_condition, ExtendedApplication.getAppContext().getString(R.string.quoteprice_rc), this.hold_release_condition);
			keyValueList.add(entryModel);
		}

		String quote_input_order_type = "";
		// Hit-ticks mode always submits order type "PL", whatever order_type holds.
		if (this.useHitTicksMode) {
			quote_input_order_type = "PL";
		} else {
			quote_input_order_type = this.order_type;
		}

		entryModel = KeyValueInputListEntryModel.newInstance("order_type", "text", OrderHelper.getInstance().getOrderTypeTitle(quote_input_order_type), ExtendedApplication.getAppContext().getString(R.string.quoteprice_ordertype_title),
				quote_input_order_type);
		keyValueList.add(entryModel);

		entryModel = KeyValueInputListEntryModel.newInstance("order_validity", "text", OrderHelper.OrderValidity.titleForCode(this.order_validity), ExtendedApplication.getAppContext().getString(R.string.quoteprice_ordervalidity_title), this.order_validity);
		keyValueList.add(entryModel);

		// The expiry date row appears only for validities OrderHelper treats as good-till.
		if (OrderHelper.getInstance().isGoodTillOrder(this.order_validity)) {
			entryModel = KeyValueInputListEntryModel.newInstance("order_expiry_date", "text", this.order_expiry_date, ExtendedApplication.getAppContext().getString(R.string.orderinput_order_expiry_date_title), this.order_expiry_date);
			keyValueList.add(entryModel);
		}

		if (this.t1_session != null && this.t1_session.length() > 0 && !ExtendedApplication.showContractSize) {
			entryModel = KeyValueInputListEntryModel.newInstance("t1_session", "text", this.t1_session, ExtendedApplication.getAppContext().getString(R.string.quoteprice_t1_text), this.t1_session);
			keyValueList.add(entryModel);
		}

		// A "HOLD" condition is shown as an inactive flag with value "Y" under the
		// hold_release_condition key.
		if (this.hold_release_condition != null && this.hold_release_condition.length() > 0 && this.hold_release_condition.equals("HOLD")) {
			entryModel = KeyValueInputListEntryModel.newInstance("hold_release_condition", "text", "Y", ExtendedApplication.getAppContext().getString(R.string.quoteprice_inactive_text), "Y");
			keyValueList.add(entryModel);
		}

		// Hidden controls, not visible to the user

		entryModel = KeyValueInputListEntryModel.newInstance("bs_flag", "hidden", this.bs_flag, "", this.bs_flag);
		keyValueList.add(entryModel);

		// Carries the action so that handleOrderRetrun can route the submitted map to the right
		// request.
		entryModel = KeyValueInputListEntryModel.newInstance("order_action", "hidden", String.valueOf(enderModelAction), "", "" + enderModelAction);
		keyValueList.add(entryModel);

		if (this.c_order_no != null && this.c_order_no.length() > 0) {
			entryModel = KeyValueInputListEntryModel.newInstance("c_order_no", "hidden", this.c_order_no, "", this.c_order_no);
			keyValueList.add(entryModel);
		}

		if (this.counter_id != null && this.counter_id.length() > 0) {
			entryModel = KeyValueInputListEntryModel.newInstance("counter_id", "hidden", this.counter_id, "", this.counter_id);
			keyValueList.add(entryModel);
		}

		return keyValueList;
	}

	public ArrayList<KeyValueInputListEntryModel> toUpdateOrderModel() {
		return new ArrayList<KeyValueInputListEntryModel>();
	}

	public void upTick() {
		this.hitTicks = this.getUpTick();
	}

	/**
	 * Stepping up uses tickSizeStrict at the current price, and stepping down uses tickSize. The
	 * result is clamped at zero and rounded to that same tick. For example, 10.00 with a 0.02 tick
	 * goes up to 10.02. STEP_ROUNDONLY returns with the price unchanged.
	 */
	public void updatePrice(int step) {
		double dprice_updated = CommonUtils.parseDoubleSafe(this.price);
		double rounding_step = 0;

		if (step == OrderInputOrderModel.STEP_UP) {
			rounding_step = OrderHelper.getInstance().tickSizeStrict(this.exchange_code, dprice_updated);
			dprice_updated += rounding_step;
		} else if (step == OrderInputOrderModel.STEP_DOWN) {
			rounding_step = OrderHelper.getInstance().tickSize(this.exchange_code, dprice_updated);
			dprice_updated -= rounding_step;
		} else if (step == OrderInputOrderModel.STEP_ROUNDONLY) {
			return;
		}
		// Any other step is rounded with a zero rounding step

		dprice_updated = (dprice_updated < 0.0) ? 0.00 : dprice_updated;
		dprice_updated = this.roundToNearest(dprice_updated, rounding_step);
		this.price = CommonUtils.formatThreeDecimals(dprice_updated);
	}

	/**
	 * Adds or subtracts one lot, clamps at zero and rounds to the lot. For example, "1,200" with
	 * lot 100 goes up to 1300, and 50 stepped down becomes 0. With lot_size 0 the rounding makes
	 * the quantity 0.
	 */
	public void updateQty(int step) {
		double dqty_updated = CommonUtils.parseDoubleSafe(this.qty.replace(",", ""));
		if (step == OrderInputOrderModel.STEP_UP) {
			dqty_updated += this.lot_size;
		} else if (step == OrderInputOrderModel.STEP_DOWN) {
			dqty_updated -= this.lot_size;
		} else if (step == OrderInputOrderModel.STEP_ROUNDONLY) {
			return;
		}

		dqty_updated = (dqty_updated < 0.0) ? 0.00 : dqty_updated;
		dqty_updated = this.roundToNearest(dqty_updated, this.lot_size);
		this.qty = CommonUtils.formatThreeDecimals(dqty_updated);
	}

	/**
	 * Returns false and changes nothing when the default text entry is missing or empty. Otherwise
	 * it overwrites the exchange, product, name and price, then clears the best bid and ask before
	 * parsing the depth strings. An exception after that returns false, but leaves the fields
	 * already set.
	 */
	public boolean updateQuote(HashMap<Integer, String> quoteprice) {

		try {
			if ((quoteprice.get(PriceStreamingManager.DEFAULT_TEXT_KEY) == null) || quoteprice.get(PriceStreamingManager.DEFAULT_TEXT_KEY).equals("")) {
				return false;
			}

			this.exchange_code = quoteprice.get(PriceStreamingManager.EXCHANGE_KEY);
			this.product_code = quoteprice.get(PriceStreamingManager.PRODUCT_CODE_KEY);
			this.product_name = quoteprice.get(PriceStreamingManager.DESCRIPTION_KEY);
			this.price = quoteprice.get(PriceStreamingManager.DEFAULT_TEXT_KEY);
			this.bestBidPriceString = "";
			this.bestAskPriceString = "";
			this.bestBidVolumeString = "";
			this.bestAskVolumeString = "";

			// Best bid: first "@"-separated level, "x,price,volume"
			final String orderprice7 = quoteprice.get(PriceStreamingManager.RESERVED_KEY_18);
			if (orderprice7 != null) {
				final String[] order_buy_arr = orderprice7.split("@");
				if (order_buy_arr != null) {
					// Caps the loop at one, so only the first depth level is read. A row with
					// fewer than three comma-separated parts leaves the best bid empty.
					final int total_count = order_buy_arr.length < 1 ? order_buy_arr.length : 1;
					for (int i = 0; i < total_count; i++) {
						final String[] order_buy_arr_row = order_buy_arr[i].split(",");
						if (order_buy_arr_row.length >= 3) {
							this.bestBidPriceString = order_buy_arr_row[1];
							this.bestBidVolumeString = order_buy_arr_row[2];
						}
					}
				}
			}

			// Best ask: first "@"-separated level, "x,price,volume"
			final String orderprice8 = quoteprice.get(PriceStreamingManager.RESERVED_KEY_19);
			if (orderprice8 != null) {
				final String[] order_sell_arr = orderprice8.split("@");
				if (order_sell_arr != null) {
					// Same one-level cap as for the bid side.
					final int total_count = order_sell_arr.length < 1 ? order_sell_arr.length : 1;
					for (int i = 0; i < total_count; i++) {
						final String[] order_sell_arr_row = order_sell_arr[i].split(",");
						if (order_sell_arr_row.length >= 3) {
							this.bestAskPriceString = order_sell_arr_row[1];
							this.bestAskVolumeString = order_sell_arr_row[2];
						}
					}
				}
			}

			// Quote summary texts; not used further
			final String bidPriceText = "UpdateQuote : " + this.bestBidPriceString;
			final String askPriceText = "UpdateQuote : " + this.bestAskPriceString;
			final String bidVolumeText = "UpdateQuote : " + this.bestBidVolumeString;
			final String bidPriceTextAgain = "UpdateQuote : " + this.bestBidPriceString;
			final String lotsize_str = quoteprice.get(PriceStreamingManager.LEVEL_KEY);
			// A missing or unparsable lot size is handled by parseIntSafe. The tick size is taken
			// as given and may be null, in which case upTick and downTick fall back to "0".
			this.lot_size = CommonUtils.parseIntSafe(lotsize_str);
			this.tick_size = quoteprice.get(PriceStreamingManager.RESERVED_KEY_10);
			this.calculate();
			return true;
		} catch (final Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Same stepping, clamping and rounding as updatePrice, applied to trigger_price.
	 */
	public void updateTriggerPrice(int step) {
		double dtrigger_price_updated = CommonUtils.parseDoubleSafe(this.trigger_price);
		double rounding_step = 0;
		if (step == OrderInputOrderModel.STEP_UP) {
			rounding_step = OrderHelper.getInstance().tickSizeStrict(this.exchange_code, dtrigger_price_updated);
			dtrigger_price_updated += rounding_step;
		} else if (step == OrderInputOrderModel.STEP_DOWN) {
			rounding_step = OrderHelper.getInstance().tickSize(this.exchange_code, dtrigger_price_updated);
			dtrigger_price_updated -= rounding_step;
		} else if (step == OrderInputOrderModel.STEP_ROUNDONLY) {
			return;
		}
		// Any other step is rounded with a zero rounding step

		dtrigger_price_updated = dtrigger_price_updated < 0.0 ? 0.00 : dtrigger_price_updated;

		dtrigger_price_updated = this.roundToNearest(dtrigger_price_updated, rounding_step);
		this.trigger_price = CommonUtils.formatThreeDecimals(dtrigger_price_updated);
	}

	public void calculate() {
	}

	public void validate() {
	}

	/**
	 * Run before sending. Trimming happens first, so the later checks see trimmed values. Trigger
	 * and stop prices are dropped when no condition is set, and every null text field becomes "",
	 * so later string calls on them do not fail.
	 */
	public void validInput() {
		this.trimUserInput();
		if (!this.isConditionEnabled()) {
			this.trigger_price = "";
			this.stop_price = "";
		}

		// The expiry date is kept only when
		// order_validity is "GTD" or "GTW".
		if (!"GTD".equals(this.order_validity) && !"GTW".equals(this.order_validity)) {
			this.order_expiry_date = "";
		}

		if (this.price == null) {
			this.price = "";
		}

		if (this.qty == null) {
			this.qty = "";
		}
		if (this.trigger_price == null) {
			this.trigger_price = "";
		}
		if (this.stop_price == null) {
			this.stop_price = "";
		}
		if (this.product_code == null) {
			this.product_code = "";
		}
		if (this.product_name == null) {
			this.product_name = "";
		}
	}
}
