/*
 * Holds the state of a fund redemption form: fund holdings loaded from a client holding response,
 * the selected fund code, the entered quantity and the chosen dividend type. Fund house ID and
 * name come from the session-wide fund and fund house lists in SessionManager, not from the
 * holdings. A quantity of -1 means nothing has been entered: initUIData and reset set it,
 * isValideData rejects it, and toKeyValueList shows 0. The dividend label and code lists run in
 * parallel, so one position picks both. ExtendedApplication.bociEnabled switches quantity
 * precision, makes the quantity row editable and adds the dividend and trailer fee rows.
 */
package hk.com.lanberel.xml.model;

import android.content.Context;

import base.app.debug.util.DebugLog;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.CommonUtils;
import hk.com.lanberel.api.SessionManager;

import java.util.ArrayList;
import java.util.List;

public class sell_fund_model {

	/**
	 * Holdings in response order; null until initUIData creates the list.
	 */
	public ArrayList<fund_model> fundModelList;

	public String selectedFundCode;

	public double inputtedQty;

	/**
	 * One-letter dividend code; selectedDividendName holds the label at the same list position.
	 */
	public String selectedDividend;
	public String selectedDividendName;
	public String selectedFundQty;

	/**
	 * Cleared to "" by initUIData and reset.
	 */
	public String BOCI_edit_amount_temp;
	/**
	 * When true and bociEnabled is set, toKeyValueList makes the quantity row an "input" row
	 * instead of a "text" row.
	 */
	public boolean BOCI_edit_amount = false;

	public static final String NEW_ORDERBUYSELL_ENABLED = "12";
	public static final String NEW_ORDER_BUY_ENABLED = "10";
	public static final String NEW_ORDER_SELL_ENABLED = "11";
	public static final String BS_FLAG_BUY = "B";
	public static final String BS_FLAG_SELL = "S";

	public static final String ORDER_ACTION_ADD = "0";
	public static final String ORDER_ACTION_UPDATE = "1";
	public static final String ORDER_ACTION_CANCEL = "2";

	Context context;

	/**
	 * Maps null or empty response fields to "", so the later equals calls on fund fields never see
	 * null.
	 */
	private String inputValue(String source) {
		if (source != null && !source.equals("")) {
			return source;
		} else {
			return "";
		}
	}

	public sell_fund_model(Context context) {
		this.context = context;
	}

	/**
	 * Four labels whose order matches the codes A, R, C, N in getDividendTypeArray; index 1 pairs
	 * the reinvest label with "R".
	 */
	public ArrayList<String> getDividendArray() {
		ArrayList<String> entry = new ArrayList<String>();
		entry.add(context.getResources().getString(
				R.string.orderinput_dividend_all));
		entry.add(context.getResources().getString(
				R.string.orderinput_dividend_reinvest));
		entry.add(context.getResources().getString(
				R.string.orderinput_dividend_cash));
		entry.add(context.getResources().getString(
				R.string.orderinput_dividend_na));
		return entry;
	}

	public ArrayList<String> getDividendTypeArray() {
		ArrayList<String> entry = new ArrayList<String>();
		entry.add("A");
		entry.add("R");
		entry.add("C");
		entry.add("N");
		return entry;
	}

	public ArrayList<String> getFundCodeArray() {
		ArrayList<String> entry = new ArrayList<String>();

		for (fund_model fundModel : fundModelList) {
			entry.add(fundModel.fundCode);
		}
		return entry;
	}

	public ArrayList<String> getFundNameArray() {
		ArrayList<String> entry = new ArrayList<String>();

		for (fund_model fundModel : fundModelList) {
			entry.add(fundModel.fundName);
		}
		return entry;
	}

	/**
	 * Quantity strings listed by position in step with getFundCodeArray, so one index refers to
	 * one holding in both.
	 */
	public ArrayList<String> getFundQtyArray() {
		ArrayList<String> entry = new ArrayList<String>();

		for (fund_model fundModel : fundModelList) {
			entry.add(fundModel.fundQty);
		}
		return entry;
	}

	public String getSelectedFundCode() {
		if (selectedFundCode.equals("")) {
			return "";
		} else {
			return selectedFundCode;
		}
	}

	/**
	 * -1 means no selection; any other position indexes the code list and throws
	 * IndexOutOfBoundsException past its end.
	 */
	public String getSelectedFundCodefromCode(int position) {
		String code = "";

		if (position == -1) {
			return "";
		} else {
			ArrayList<String> entry = getFundCodeArray();

			code = entry.get(position);
		}
		return code;
	}

	/**
	 * Also indexes the code list, which lines up with the name list by position.
	 */
	public String getSelectedFundCodefromName(int position) {
		String code = "";
		if (position == -1) {
			return "";
		} else {
			ArrayList<String> entry = getFundCodeArray();

			code = entry.get(position);
		}
		return code;
	}

	/**
	 * Finds the first session fund whose product code equals the selected code; "Error" when none
	 * does.
	 */
	public String getSelectedFundHouseID() {
		for (fund_enq_response_item fund : SessionManager.getInstance().getFundList()) {
			if (fund.product_code.equals(selectedFundCode)) {
				return fund.fund_house_id;
			}
		}
		return "Error";
	}

	/**
	 * Resolves the fund house ID first, then its name; returns "" when no fund house matches
	 * (including when the ID is "Error"), and any Throwable's message when a lookup throws.
	 */
	public String getSelectedFundHouseName() {
		try {
			List<fundhouse_enq_response_item> fundhouseArrayList = SessionManager.getInstance().getFundHouseList();
			String selectedFundHouseID = getSelectedFundHouseID();
			String closing = "--------RUN-selectedFundHouseID : "
					+ selectedFundHouseID;

			for (fundhouse_enq_response_item fundhouse : fundhouseArrayList) {
				if (fundhouse.fund_house_id.equals(selectedFundHouseID)) {
					closing = "--------RUN-selectedFundHouseID : "
							+ selectedFundHouseID;
					return fundhouse.fund_house_name;
				}
			}
			return "";
		} catch (Throwable e) {
			return e.getMessage();
		}
	}

	/**
	 * Returns "Error" when no holding has the selected code.
	 */
	public String getSelectedFundNameFromCode() {
		for (fund_model fundModel : fundModelList) {
			if (fundModel.fundCode.equals(selectedFundCode)) {
				return fundModel.fundName;
			}
		}
		return "Error";
	}

	/**
	 * Returns the fund house name of the selected holding.
	 */
	public String getSelectedFundHouseNamefromCode() {
		for (fund_model fundModel : fundModelList) {
			if (fundModel.fundCode.equals(selectedFundCode)) {
				return fundModel.fundHouseName;
			}
		}
		return "Error";
	}

	/**
	 * -1 gives ""; otherwise reads the holding quantity at that position.
	 */
	public String getSelectedFundQtyfromCode(int position) {
		String qty = "";
		if (position == -1) {
			return "";
		} else {
			ArrayList<String> entry = getFundQtyArray();

			qty = entry.get(position);
		}
		return qty;
	}

	/**
	 * Starts the quantity at -1 (not entered) and the dividend at index 1, which gives code "R"
	 * with the reinvest label.
	 */
	public void initUIData() {
		selectedFundCode = "";

		inputtedQty = -1;
		fundModelList = new ArrayList<fund_model>();
		BOCI_edit_amount_temp = "";

		selectedDividend = getDividendTypeArray().get(1);
		selectedDividendName = getDividendArray().get(1);

	}

	public boolean isErrorData(String data) {
		// "" and "Error" are the values the lookups return for no selection and no match.
		return data.equals("") || data.equals("Error");
	}

	/**
	 * Needs a selected fund and a quantity above 0, which also rules out the -1 "not entered"
	 * value.
	 */
	public boolean isValideData() {
		DebugLog.builder("----------isValideData sell selectedFundCode------")
		.append(selectedFundCode).toString();
		if (isErrorData(selectedFundCode)) {
			return false;
		}
		DebugLog.builder("----------isValideData sell ------")
		.append(inputtedQty).toString();

		if (inputtedQty <= 0) {
			return false;
		}

		return true;
	}

	/**
	 * Keeps the holdings and the dividend choice; only the selection, quantity and edit value are
	 * cleared.
	 */
	public void reset() {
		selectedFundCode = "";
		inputtedQty = -1;
		BOCI_edit_amount_temp = "";
	}

	/**
	 * Replaces the holdings from responseData.getItem(), copying currency, dividend class, code,
	 * name and quantity of each item.
	 */
	public void setFundListFromWeb(clientfundholding_enq_response responseData) {
		fundModelList.clear();
		String message = "sell------setFundListFromWeb : " + responseData;
		for (clientfundholding_enq_response_item item : responseData.getItem()) {
			fund_model fundModel = new fund_model();
			fundModel.fundCurrency = inputValue(item.ccy);

			fundModel.fundDividend = inputValue(item.dividend_class);
			fundModel.fundCode = inputValue(item.product_code);
			fundModel.fundName = inputValue(item.product_name);
			fundModel.fundQty = inputValue(item.qty);
			String itemMessage = "sell------setFundListFromWeb : " + responseData
					+ "<<>>" + fundModel.fundHouseID;
			fundModelList.add(fundModel);
		}
	}

	/**
	 * Appends 40 holdings built by fund_model.testing(i) without clearing the list.
	 */
	public void testing() {
		for (int i = 0; i < 40; i++) {
			fund_model fundModel = new fund_model();
			fundModel.testing(i);
			fundModelList.add(fundModel);
		}
	}

	/**
	 * Row order: fund house, code, name, quantity, then, when bociEnabled, dividend class; then
	 * redemption fee, then, when bociEnabled, trailer fee; then the optional disclaimer and two
	 * hidden spacers.
	 */
	public ArrayList<KeyValueInputListEntryModel> toKeyValueList(
			String dividend, String fee) {
		ArrayList<KeyValueInputListEntryModel> entryList = new ArrayList<KeyValueInputListEntryModel>();

		entryList
		.add(KeyValueInputListEntryModel
				.newInstance("fund_house", "text",
						getSelectedFundHouseName(),
						context.getResources().getString(
								R.string.orderinput_fund_house),
								getSelectedFundHouseName()));
		entryList.add(KeyValueInputListEntryModel.newInstance("fund_code",
				"text", selectedFundCode, context.getResources().getString(
						R.string.orderinput_fund_code), selectedFundCode));
		entryList.add(KeyValueInputListEntryModel.newInstance("fund_name",
				"text", getSelectedFundNameFromCode(), context.getResources()
				.getString(R.string.orderinput_fund_name),
				getSelectedFundNameFromCode()));

		// -1 means no quantity has been entered yet
		Object displayQty;
		if (inputtedQty != -1) {
			// Formats the quantity to 4 digits when bociEnabled and to 6 otherwise, through its
			// string form; for example, 12.5 is passed as "12.5".
			if (ExtendedApplication.bociEnabled) {
				displayQty = CommonUtils.formatStringWithDigits(DebugLog.builder("")
						.append(inputtedQty).toString(), 4);
			} else {
				displayQty = CommonUtils.formatStringWithDigits(DebugLog.builder("")
						.append(inputtedQty).toString(), 6);
			}
		} else {
			displayQty = "0";
		}

		if (ExtendedApplication.bociEnabled) {
			if (!BOCI_edit_amount) {
				// The third argument shows "0" for an unentered quantity and the formatted value
				// otherwise; the last argument carries the raw double, or "0.0" when unentered.
				entryList.add(KeyValueInputListEntryModel.newInstance("qty",
						"text", DebugLog.builder("").append(inputtedQty == -1
								? Integer.valueOf(0) : displayQty).toString(),
						context.getResources().getString(R.string.orderinput_qty),
						DebugLog.builder("").append(inputtedQty != -1
								? inputtedQty : 0.0).toString()));
			} else {
				// Same values as the read-only row but typed "input", so the quantity can be
				// edited here.
				entryList.add(KeyValueInputListEntryModel.newInstance("qty",
						"input", DebugLog.builder("").append(inputtedQty == -1
								? Integer.valueOf(0) : displayQty).toString(),
						context.getResources().getString(R.string.orderinput_qty),
						DebugLog.builder("").append(inputtedQty != -1
								? inputtedQty : 0.0).toString()));
			}

		} else {
			entryList.add(KeyValueInputListEntryModel.newInstance("qty",
					"text", DebugLog.builder("").append(inputtedQty == -1
							? Integer.valueOf(0) : displayQty).toString(),
					context.getResources().getString(R.string.orderinput_qty),
					DebugLog.builder("").append(inputtedQty != -1
							? inputtedQty : 0.0).toString()));
		}
		if (ExtendedApplication.bociEnabled) {
			// Shows the dividend label and passes the one-letter code as its last argument.
			entryList.add(KeyValueInputListEntryModel.newInstance(
					"dividend_class", "text", selectedDividendName, context
					.getResources().getString(
							R.string.orderinput_dividend_class),
							selectedDividend));
		}

		// The fee string is shown and passed on exactly as the caller supplied it.
		entryList.add(KeyValueInputListEntryModel.newInstance("redempetion_free",
				"text", fee, context.getResources().getString(
						R.string.orderinput_redempetion_free), fee));

		if (ExtendedApplication.bociEnabled) {
			entryList.add(KeyValueInputListEntryModel.newInstance(
					"trailer_fee",
					"text",
					context.getResources().getString(
							R.string.BOCI_popup_trailer_fee_disclaimer),
					context.getResources()
					.getString(R.string.orderinput_trailer_fee),
							context.getResources().getString(
									R.string.BOCI_popup_trailer_fee_disclaimer)));
		}
		// The disclaimer row is added only when its title resource is not blank after trimming.
		if (!context
				.getResources()
				.getString(R.string.popup_fund_order_bottom_disclaimer_title)
				.trim().equals("")) {
			entryList.add(KeyValueInputListEntryModel
					.newInstance(
							"dummy buy",
							"text",
							context.getResources().getString(
									R.string.popup_fund_order_bottom_disclaimer),
									context.getResources()
									.getString(
											R.string.popup_fund_order_bottom_disclaimer_title),
											context.getResources()
											.getString(
													R.string.popup_fund_order_bottom_disclaimer)));
		}
		entryList.add(KeyValueInputListEntryModel.newInstance("spacer0",
				"hidden", "value", "spacer0", "value"));
		entryList.add(KeyValueInputListEntryModel.newInstance("spacer1",
				"hidden", "value", "spacer1", "value"));

		return entryList;
	}

	/**
	 * The position indexes both four-entry lists, so it must lie between 0 and 3.
	 */
	public void setSelecteeDividend(int position) {
		selectedDividendName = this.getDividendArray().get(position);
		selectedDividend = this.getDividendTypeArray().get(position);
	}

	/**
	 * Offers only the options whose amount is positive: cash when cost > 0, then reinvest when
	 * units > 0; for example, cost 0 and units 5 give just the reinvest label at index 0.
	 */
	public ArrayList<String> getDividendArray(double cost, double units) {

		ArrayList<String> entry = new ArrayList<String>();
		if (Double.compare(cost, 0) > 0)
			entry.add(context.getResources().getString(
					R.string.orderinput_dividend_cash));
		if (Double.compare(units, 0) > 0)
			entry.add(context.getResources().getString(
					R.string.orderinput_dividend_reinvest));
		return entry;
	}

	/**
	 * Codes in the same order as the labels from getDividendArray(cost, units).
	 */
	public ArrayList<String> getDividendTypeArray(double cost, double units) {

		ArrayList<String> entry = new ArrayList<String>();
		if (Double.compare(cost, 0) > 0)
			entry.add("C");
		if (Double.compare(units, 0) > 0)
			entry.add("R");
		return entry;
	}

	/**
	 * Both lists are rebuilt from valuea and valueb, so these must be the same values used to fill
	 * the shown list, or the position picks a different option or throws.
	 */
	public void setSelecteeDividend(int position, double valuea, double valueb) {
		selectedDividendName = this.getDividendArray(valuea, valueb)
				.get(position);
		selectedDividend = this.getDividendTypeArray(valuea, valueb).get(
				position);
	}

}
