/*
 * Holds the state behind a bond order form: issuer and bond lists loaded from enquiry responses,
 * the user's current issuer and bond selection, and the entered amount and quantity. initUIData
 * must run before any list method, because the constructor leaves both lists null. The web setters
 * rebuild the lists, and the getters then filter bonds by the selected issuer and resolve codes,
 * names, currency and issuer IDs by linear search. Lookups return "" when nothing is selected and
 * "Error" when no entry matches, and isValideData rejects either value. toKeyValueList turns the
 * current selection into labelled rows for display.
 */
package hk.com.lanberel.xml.model;

import android.content.Context;

import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class buy_bond_model {


    /**
     * Used only to read string resources, in getSelectedBondIssuerID and toKeyValueList.
     */
    Context context;

    public static final String NEW_ORDER_BUY_ENABLED = "10";
    public static final String NEW_ORDER_SELL_ENABLED = "11";
    public static final String NEW_ORDERBUYSELL_ENABLED = "12";

    public String selectedIssuerID;
    public String selectedBondCode;
    public double inputtedAmount = 0;
    public double inputtedQty = 0;
    /**
     * Neither initUIData nor reset changes this flag, so issuer filtering stays in the same mode
     * across resets.
     */
    public boolean isSelectByIssuer;
    public static final String BS_FLAG_BUY = "B";
    public static final String BS_FLAG_SELL = "S";
    public static final String ORDER_ACTION_ADD = "0";
    public static final String ORDER_ACTION_UPDATE = "1";
    public static final String ORDER_ACTION_CANCEL = "2";


    public ArrayList<bond_model> bondModelList;
    public ArrayList<bond_issuer> bondIssuerList;


    public buy_bond_model(Context context) {
        this.context = context;
    }


    public void initUIData() {
        selectedIssuerID = "";
        selectedBondCode = "";
        inputtedAmount = 0;
        inputtedQty = 0;
        bondModelList = new ArrayList<bond_model>();
        bondIssuerList = new ArrayList<bond_issuer>();
    }


    public ArrayList<String> getBondCodeArray() {
        ArrayList<String> output = new ArrayList<>();
        // Filtering applies only when the flag is set and an issuer ID is non-empty. Example:
        // bonds X(A), Y(B), Z(A) with selected issuer A give [X, Z]; with the flag off they give
        // [X, Y, Z].
        boolean bondIssuerIdWorkableValue = selectedIssuerID != null && !selectedIssuerID.equals("") && isSelectByIssuer;
        // Debug message is built but not logged
        new StringBuilder().append("bondmodel.bondIssuerID:" + "this.selectedBondIssuerID:  ").append(this.selectedIssuerID).toString();
        for (bond_model bondModeltem : bondModelList) {
            if (bondIssuerIdWorkableValue) {
                new StringBuilder().append("bondmodel.bondIssuerID: ").append(bondModeltem.bondIssuerID).toString();
                if (!bondModeltem.bondIssuerID.equals(this.selectedIssuerID)) {
                    continue;
                }
            }
            output.add(bondModeltem.bondCode);
        }
        return output;
    }


    /**
     * Uses the same filter and list order as getBondCodeArray, so position i in both arrays refers
     * to the same bond.
     */
    public ArrayList<String> getBondNameArray() {
        ArrayList<String> output = new ArrayList<>();
        boolean bondIssuerIdWorkableValue = selectedIssuerID != null && !selectedIssuerID.equals("") && isSelectByIssuer;

        for (bond_model bondModeltem : bondModelList) {
            if (bondIssuerIdWorkableValue) {
                if (!bondModeltem.bondIssuerID.equals(this.selectedIssuerID)) {
                    continue;
                }
            }
            output.add(bondModeltem.bondName);
        }
        return output;
    }

    public ArrayList<String> getBondIssuerNameArray() {
        ArrayList<String> output = new ArrayList<>();
        for (bond_issuer bondModeltem : bondIssuerList) {
            output.add(bondModeltem.bondIssuerName);
        }
        return output;
    }

    /**
     * -1 means no choice and yields "". Any other index reads the filtered code array, so it must
     * come from a list built under the same filter state. An index past the end throws
     * IndexOutOfBoundsException.
     */
    public String getSelectedBondCodefromName(int selectedIndex) {
        if (selectedIndex == -1) return "";
        return getBondCodeArray().get(selectedIndex);
    }

    public String getSelectedBondCodefromCode(int selectedIndex) {
        if (selectedIndex == -1) return "";
        return getBondCodeArray().get(selectedIndex);
    }

    public String getSelectedBondCode() {
        return selectedBondCode.equals("") ? "" : this.selectedBondCode;
    }

    /**
     * Returns "" when no bond is selected and "Error" when the code is not in the list. Otherwise
     * the first bond with that code supplies the currency.
     */
    public String getSelectedBondCurrency() {
        if (selectedBondCode.equals("")) return "";
        for (bond_model bondModeltem : bondModelList) {
            if (bondModeltem.bondCode.equals(selectedBondCode)) {
                return bondModeltem.bondCurrency;
            }
        }
        return "Error";
    }

    public String getSelectedBondIssuerNameFromIssuerID() {
        if (selectedIssuerID.equals("")) return "";
        for (bond_issuer bondModeltem : bondIssuerList) {
            if (bondModeltem.bondIssuerID.equals(selectedIssuerID)) {
                return bondModeltem.bondIssuerName;
            }
        }
        return "Error";
    }

    public String getSelectedBondNameFromCode() {
        if (selectedBondCode.equals("")) return "";
        for (bond_model bondModeltem : bondModelList) {
            if (bondModeltem.bondCode.equals(selectedBondCode)) {
                return bondModeltem.bondName;
            }
        }
        return "Error";
    }


    /**
     * Has no empty-code guard. An empty selected code matches a bond whose code arrived empty from
     * the response.
     */
    public String getSelectedBondIssuerIDFromCode() {

        for (bond_model bondModeltem : bondModelList) {
            if (bondModeltem.bondCode.equals(selectedBondCode)) {
                return bondModeltem.bondIssuerID;
            }
        }
        return "Error";
    }


    /**
     * The loop does not stop at a match, so the last bond with the selected code sets the issuer.
     * If no bond matches, selectedIssuerID keeps its old value.
     */
    public void updateSelectedBondIssuerID() {
        if (selectedBondCode.equals("")) selectedBondCode = "";
        for (bond_model bondModeltem : bondModelList) {
            if (bondModeltem.bondCode.equals(selectedBondCode)) {
                selectedIssuerID = bondModeltem.bondIssuerID;
            }
        }
    }

    /**
     * The placeholder title from resources counts as no issuer chosen. Otherwise the first issuer
     * whose name matches supplies the ID.
     */
    public String getSelectedBondIssuerID(String selectedBondIssuerName) {
        if (selectedBondIssuerName.equals(context.getResources().getString(R.string.orderinput_select_type_title)))
            return "";
        for (bond_issuer bondModeltem : bondIssuerList) {
            if (bondModeltem.bondIssuerName.equals(selectedBondIssuerName)) {
                return bondModeltem.bondIssuerID;
            }
        }
        return "Error";
    }


    /**
     * Clears the list before rebuilding it. inputValue turns null fields into "", so the later
     * equals calls on bond fields never receive null.
     */
    public void setBondModelListFromWeb(List<bond_enq_response_item> pList) {

        bondModelList.clear();
        for (bond_enq_response_item element : pList) {
            bond_model bondModelItem = new bond_model();
            new StringBuilder().append("------bondModel.bondIssuerID  : ").append(element.bond_issuer_id).toString();
            bondModelItem.bondIssuerID = inputValue(element.bond_issuer_id);
            bondModelItem.bondCode = inputValue(element.product_code);
            bondModelItem.bondName = inputValue(element.name);
            bondModelItem.bondCurrency = inputValue(element.ccy);
            bondModelList.add(bondModelItem);
        }
    }

    public void setBondIssuerListFromWeb(List<bond_issuer_enq_response_item> pList) {
        bondIssuerList.clear();
        // A null pList leaves the issuer list empty.
        if (pList != null)
            for (bond_issuer_enq_response_item element : pList) {
                bond_issuer bondIssuerItem = new bond_issuer();
                bondIssuerItem.bondIssuerID = inputValue(element.bond_issuer_id);
                bondIssuerItem.bondIssuerName = inputValue(element.bond_issuer_name);
                bondIssuerList.add(bondIssuerItem);
            }
    }

    /**
     * Unlike initUIData, this keeps the loaded lists, so a new selection can be made without
     * reloading them.
     */
    public void reset() {
        selectedIssuerID = "";
        selectedBondCode = "";
        inputtedAmount = 0;
        inputtedQty = 0;
    }

    /**
     * The issuer, the bond and both numbers must all be valid. Example: issuer "A", code "X",
     * amount 1000 and quantity 0 pass the first three checks and fail at the quantity check.
     */
    public boolean isValideData() {
        new StringBuilder().append("----------isValideData ").append(selectedIssuerID).append("-----").append(selectedBondCode).toString();
        if (isErrorData(selectedIssuerID)) return false;
        if (isErrorData(selectedBondCode)) return false;
        new StringBuilder().append("inputtedAmount----------isValideData ------").append(inputtedAmount).toString();
        if (inputtedAmount <= 0) return false;
        new StringBuilder().append("inputtedQty----------isValideData ------").append(inputtedQty).toString();
        if (inputtedQty <= 0) return false;
        return true;
    }

    /**
     * Treats both the empty string and the "Error" result of the lookups as invalid.
     */
    public boolean isErrorData(String data) {
        new StringBuilder().append("----------isErrorData (").append(data).append(")").append(data.equals("") || data.equals("Error")).toString();
        if (data.equals("")) return true;
        if (data.equals("Error")) return true;
        return false;
    }

    /**
     * Both null and the empty string become "", and any other value is returned unchanged.
     */
    private String inputValue(String inputString) {
        if (inputString != null && !inputString.equals("")) {
            return inputString;
        } else {
            return "";
        }
    }

    /**
     * Appends 10 issuers and 80 bonds, each filled by its own testing(i), without clearing the
     * lists first.
     */
    public void testing() {
        for (int i = 0; i < 10; i++) {
            bond_issuer bondIssuerItem = new bond_issuer();
            bondIssuerItem.testing(i);
            bondIssuerList.add(bondIssuerItem);
        }
        for (int i = 0; i < 80; i++) {
            bond_model bondModelItem = new bond_model();
            bondModelItem.testing(i);
            bondModelList.add(bondModelItem);
        }
    }


    /**
     * The issuer, name and currency come from the lookup methods, so they can read "" or "Error".
     * The order_amount row shows the currency plus the amount formatted by CommonUtils, while its
     * value field keeps the raw amount string. Two hidden spacer rows end the list.
     */
    public ArrayList<KeyValueInputListEntryModel> toKeyValueList(String bs_flag, String orderAmount, String qty) {
        ArrayList<KeyValueInputListEntryModel> list = new ArrayList<KeyValueInputListEntryModel>();
//input
        list.add(KeyValueInputListEntryModel.newInstance("bond_issuer", "text", getSelectedBondIssuerNameFromIssuerID(), context.getResources().getString(R.string.orderinput_bond_issuer), getSelectedBondIssuerNameFromIssuerID()));
        list.add(KeyValueInputListEntryModel.newInstance("bond_code", "text", selectedBondCode, context.getResources().getString(R.string.orderinput_bond_code), selectedBondCode));
        list.add(KeyValueInputListEntryModel.newInstance("bond_name", "text", getSelectedBondNameFromCode(), context.getResources().getString(R.string.orderinput_bond_name), getSelectedBondNameFromCode()));
        String orderAmountFormatted = CommonUtils.formatStringThree(orderAmount);
        list.add(KeyValueInputListEntryModel.newInstance("order_amount", "text", getSelectedBondCurrency() + " " + orderAmountFormatted, context.getResources().getString(R.string.orderinput_order_amount), getSelectedBondCurrency() + " " + orderAmount));
        list.add(KeyValueInputListEntryModel.newInstance("qty", "text", "" + qty, context.getResources().getString(R.string.orderinput_qty), "" + qty));
        list.add(KeyValueInputListEntryModel.newInstance("spacer0", "hidden", "value", "spacer0", "value"));
        list.add(KeyValueInputListEntryModel.newInstance("spacer1", "hidden", "value", "spacer1", "value"));

        return list;
    }

}
