/*
 * Holds the state of a bond sell order form: bonds and issuers copied from web response items, the
 * chosen issuer ID and bond code, and the entered amount and quantity. Picker lists come from the
 * code and name getters, which apply the same issuer filter, so a position chosen in one list
 * picks the same bond in the other. Lookups turn the selected code into a currency, name or
 * issuer; they return "" when nothing is selected and "Error" when nothing matches, and
 * isErrorData treats both as invalid. initUIData creates the lists, so it has to run before the
 * list setters or getters. toKeyValueList then builds the confirmation rows.
 */
package hk.com.lanberel.xml.model;

import android.content.Context;

import base.app.debug.util.DebugLog;

import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class sell_bond_model {

	/**
	 * Bonds in response order; null until initUIData creates the list.
	 */
	public ArrayList<bond_model> bondModelList;
	public ArrayList<bond_issuer> bondIssuerList;

	/**
	 * "" means no issuer selected, which turns off the issuer filter in the code and name getters.
	 */
	public String selectedIssuerID;
	public String selectedBondCode;

	// when set, the bond code and name lists are filtered by the selected
	// issuer
	public boolean isSelectByIssuer;
	// input
	public double inputtedAmount;
	/**
	 * Both inputs start at 0 and isValideData accepts only values above 0.
	 */
	public double inputtedQty;

	public static final String NEW_ORDERBUYSELL_ENABLED = "12";
	public static final String NEW_ORDER_BUY_ENABLED = "10";
	public static final String NEW_ORDER_SELL_ENABLED = "11";
	public static final String BS_FLAG_BUY = "B";
	public static final String BS_FLAG_SELL = "S";

	public static final String ORDER_ACTION_ADD = "0";
	public static final String ORDER_ACTION_UPDATE = "1";
	public static final String ORDER_ACTION_CANCEL = "2";

	Context context;

	public sell_bond_model(Context context) {
		this.context = context;
	}

	/**
	 * Maps null or empty response fields to "", so the equals calls made on bond and issuer fields
	 * later never see null.
	 */
	private String inputValue(String source) {
		if (source != null && !source.equals("")) {
			return source;
		} else {
			return "";
		}
	}

	public ArrayList<String> getBondCodeArray() {
		ArrayList<String> entry = new ArrayList<String>();
		// Filtering needs both a non-empty issuer and isSelectByIssuer; for example, issuer "X"
		// with isSelectByIssuer false still lists every bond.
		boolean filterWithIssuerID = (selectedIssuerID != null && !selectedIssuerID
				.equals(""))
				&& isSelectByIssuer;
		DebugLog.builder("bondmodel.bondIssuerID:this.selectedbondIssuerID:  ")
		.append(selectedIssuerID).toString();
		for (bond_model bondModel : bondModelList) {
			if (filterWithIssuerID) {
				DebugLog.builder("bondmodel.bondIssuerID: ")
				.append(bondModel.bondIssuerID).toString();
				// Skipped bonds leave no gap, so list positions count only bonds of the selected
				// issuer.
				if (!bondModel.bondIssuerID.equals(selectedIssuerID)) {
					continue;
				}
			}

			entry.add(bondModel.bondCode);
		}
		return entry;
	}

	public ArrayList<String> getBondIssuerNameArray() {

		ArrayList<String> entry = new ArrayList<String>();
		for (bond_issuer bondIssuer : bondIssuerList) {
			entry.add(bondIssuer.bondIssuerName);
		}
		return entry;
	}

	public ArrayList<String> getBondNameArray() {
		ArrayList<String> entry = new ArrayList<String>();
		boolean filterWithIssuerID = (selectedIssuerID != null && !selectedIssuerID
				.equals(""))
				&& isSelectByIssuer;

		for (bond_model bondModel : bondModelList) {
			if (filterWithIssuerID) {
				if (!bondModel.bondIssuerID.equals(selectedIssuerID)) {
					continue;
				}
			}

			entry.add(bondModel.bondName);
		}
		return entry;
	}

	/**
	 * selectedBondCode must not be null, since equals is called on it; initUIData and reset set it
	 * to "".
	 */
	public String getSelectedBondCode() {
		if (selectedBondCode.equals("")) {
			return "";
		} else {
			return selectedBondCode;
		}
	}

	/**
	 * -1 means no selection; any other position indexes the current filtered code list, so it has
	 * to come from a list built under the same filter, and a position past the end throws
	 * IndexOutOfBoundsException.
	 */
	public String getSelectedBondCodefromCode(int position) {
		String code = "";

		if (position == -1) {
			return "";
		} else {
			ArrayList<String> entry = getBondCodeArray();

			code = entry.get(position);
		}
		return code;
	}

	/**
	 * Reads the code list too, which lines up with the name list by position because both getters
	 * filter the same way.
	 */
	public String getSelectedBondCodefromName(int position) {
		String code = "";
		if (position == -1) {
			return "";
		} else {
			ArrayList<String> entry = getBondCodeArray();

			code = entry.get(position);
		}
		return code;
	}

	/**
	 * The first bond with the selected code supplies the currency; "Error" when no bond carries
	 * that code.
	 */
	public String getSelectedBondCurrency() {
		if (selectedBondCode.equals("")) {
			return "";
		} else {
			for (bond_model bondModel : bondModelList) {
				if (bondModel.bondCode.equals(selectedBondCode)) {
					return bondModel.bondCurrency;
				}
			}
			return "Error";
		}
	}

	/**
	 * The placeholder picker title maps to "" (no issuer); any other name not found among issuers
	 * gives "Error".
	 */
	public String getSelectedBondIssuerID(String name) {
		if (name.equals(context.getResources().getString(
				R.string.orderinput_select_type_title))) {
			return "";
		} else {

			for (bond_issuer bondIssuer : bondIssuerList) {
				if (bondIssuer.bondIssuerName.equals(name)) {
					return bondIssuer.bondIssuerID;
				}
			}
			return "Error";

		}
	}

	/**
	 * There is no empty check, so an empty selection only matches a bond whose code arrived empty
	 * from the response.
	 */
	public String getSelectedBondIssuerIDFromCode() {
		for (bond_model bondModel : bondModelList) {
			if (bondModel.bondCode.equals(selectedBondCode)) {
				return bondModel.bondIssuerID;
			}
		}
		return "Error";
	}

	public String getSelectedBondIssuerNameFromIssuerID() {
		if (selectedIssuerID.equals("")) {
			return "";
		} else {

			for (bond_issuer bondIssuer : bondIssuerList) {
				if (bondIssuer.bondIssuerID.equals(selectedIssuerID)) {
					return bondIssuer.bondIssuerName;
				}
			}
			return "Error";

		}
	}

	public String getSelectedBondNameFromCode() {
		if (selectedBondCode.equals("")) {
			return "";
		} else {
			for (bond_model bondModel : bondModelList) {
				if (bondModel.bondCode.equals(selectedBondCode)) {
					return bondModel.bondName;
				}
			}
			return "Error";
		}
	}

	/**
	 * Replaces both lists with new empty ones and clears the selection and inputs;
	 * isSelectByIssuer is left as it was.
	 */
	public void initUIData() {
		selectedIssuerID = "";
		selectedBondCode = "";
		inputtedAmount = 0;
		inputtedQty = 0;
		bondModelList = new ArrayList<bond_model>();
		bondIssuerList = new ArrayList<bond_issuer>();
	}

	/**
	 * "" and "Error" are the two values the lookup methods return for no selection and no match.
	 */
	public boolean isErrorData(String data) {
		DebugLog.joinToBuilder("----------isErrorData (", data, ")")
		.append(data.equals("") || data.equals("Error")).toString();
		return data.equals("") || data.equals("Error");
	}

	/**
	 * Valid only when an issuer and a bond are set and both amount and quantity are above 0; for
	 * example, amount 1000 with quantity 0 fails.
	 */
	public boolean isValideData() {
		DebugLog.builder("----------isValideData ").append(selectedIssuerID)
		.append("-----").append(selectedBondCode).toString();

		if (isErrorData(selectedIssuerID) || isErrorData(selectedBondCode)) {
			return false;
		}

		DebugLog.builder("inputtedAmount----------isValideData ------")
		.append(inputtedAmount).toString();
		if (inputtedAmount <= 0) {
			return false;
		}

		DebugLog.builder("inputtedQty----------isValideData ------")
		.append(inputtedQty).toString();
		if (inputtedQty <= 0) {
			return false;
		}

		return true;
	}

	/**
	 * Unlike initUIData, keeps the loaded bond and issuer lists.
	 */
	public void reset() {
		selectedIssuerID = "";
		selectedBondCode = "";
		inputtedAmount = 0;
		inputtedQty = 0;
	}

	public void setBondIssuerListFromWeb(List<bond_issuer_enq_response_item> list) {
		// Clearing first means a null list leaves the issuer list empty.
		bondIssuerList.clear();
		if (list != null) {
			for (bond_issuer_enq_response_item item : list) {
				bond_issuer bondIssuer = new bond_issuer();

				bondIssuer.bondIssuerID = inputValue(item.bond_issuer_id);
				bondIssuer.bondIssuerName = inputValue(item.bond_issuer_name);
				bondIssuerList.add(bondIssuer);
			}
		}
	}

	/**
	 * Replaces the bond list in response order; unlike the issuer setter, it expects a non-null
	 * list.
	 */
	public void setBondModelListFromWeb(List<bond_enq_response_item> list) {
		bondModelList.clear();
		for (bond_enq_response_item item : list) {
			bond_model bondModel = new bond_model();
			DebugLog.builder("------bondModel.bondIssuerID  : ")
			.append(item.bond_issuer_id).toString();
			bondModel.bondIssuerID = inputValue(item.bond_issuer_id);
			bondModel.bondCode = inputValue(item.product_code);
			bondModel.bondName = inputValue(item.name);
			bondModel.bondCurrency = inputValue(item.ccy);
			bondModelList.add(bondModel);
		}
	}

	/**
	 * Appends 10 issuers and 80 bonds built by their own testing(i), without clearing the existing
	 * entries.
	 */
	public void testing() {
		for (int i = 0; i < 10; i++) {
			bond_issuer bondIssuer = new bond_issuer();
			bondIssuer.testing(i);
			bondIssuerList.add(bondIssuer);
		}
		for (int i = 0; i < 80; i++) {
			bond_model bondModel = new bond_model();
			bondModel.testing(i);
			bondModelList.add(bondModel);
		}
	}

	/**
	 * Rows come in a fixed order: issuer, code, name, amount, quantity, then two hidden spacers.
	 */
	public ArrayList<KeyValueInputListEntryModel> toKeyValueList(
			String buysell,
			String amount, String qty) {
		ArrayList<KeyValueInputListEntryModel> entryList = new ArrayList<KeyValueInputListEntryModel>();

		entryList.add(KeyValueInputListEntryModel.newInstance("bond_issuer",
				"text", getSelectedBondIssuerNameFromIssuerID(), context
				.getResources().getString(R.string.orderinput_bond_issuer),
				getSelectedBondIssuerNameFromIssuerID()));

		entryList.add(KeyValueInputListEntryModel.newInstance("bond_code",
				"text", selectedBondCode, context.getResources().getString(
						R.string.orderinput_bond_code), selectedBondCode));

		entryList.add(KeyValueInputListEntryModel.newInstance("bond_name",
				"text", getSelectedBondNameFromCode(), context.getResources()
				.getString(R.string.orderinput_bond_name),
				getSelectedBondNameFromCode()));
		String tempAmount = CommonUtils.formatStringThree(amount);
		CommonUtils.formatStringThree(qty);

		// The fourth row shows the currency plus the amount formatted by formatStringThree, while
		// its last argument carries the amount as passed in.
		entryList.add(KeyValueInputListEntryModel.newInstance("order_amount",
				"text", getSelectedBondCurrency() + " " + tempAmount, context
				.getResources().getString(R.string.orderinput_order_amount),
				getSelectedBondCurrency() + " " + amount));
		entryList.add(KeyValueInputListEntryModel.newInstance("qty", "text", ""
				+ qty, context.getResources()
				.getString(R.string.orderinput_qty), DebugLog.join("", qty)));

		entryList.add(KeyValueInputListEntryModel.newInstance("spacer0",
				"hidden", "value", "spacer0", "value"));

		entryList.add(KeyValueInputListEntryModel.newInstance("spacer1",
				"hidden", "value", "spacer1", "value"));
		return entryList;
	}

	/**
	 * Copies the issuer of the bond matching the selected code into selectedIssuerID; if several
	 * bonds match, the last one wins, and if none match the issuer stays unchanged.
	 */
	public void updateSelectedBondIssuerID() {

		if (selectedBondCode.equals("")) {
			selectedBondCode = "";
		}

		for (bond_model bondModel : bondModelList) {
			if (bondModel.bondCode.equals(selectedBondCode)) {
				selectedIssuerID = bondModel.bondIssuerID;
			}
		}

	}
}
