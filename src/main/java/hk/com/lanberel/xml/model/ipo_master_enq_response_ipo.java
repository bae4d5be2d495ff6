/*
 * Holds one "ipo" element, with every field an optional string named after its child element. It
 * builds the loan-ratio choices from max_margin_ratio and the comma list in other_loan_ratio.
 * getIPOLoanRatioAt indexes that array. getIPOLoanRatioTitleArray turns the same array into
 * display labels, so the indexes line up.
 */
package hk.com.lanberel.xml.model;

import android.content.Context;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Default(value = DefaultType.FIELD, required = false)
@Root(name = "ipo", strict = false)
public class ipo_master_enq_response_ipo implements Serializable {

	private static final long serialVersionUID = 8769733344556512591L;

	public String id;

	public String eipo;

	public String name;

	public String ccy;

	public String product_code;

	public String exchange_code;

	public String max_margin_ratio;

	public String other_loan_ratio;

	public String interest_rate;

	public String interest_day;

	public String charge;

	public String issued_shares;

	public String issue_price_range;

	public String allot_price;

	public String start_time;

	public String close_time;

	public String close_time_eipo;

	public String margin_close_time;

	public String allot_date;

	public String loan_charge;

	public String other_info_url;

	public String info_url;

	public String listing_date;

	public String remark;

	public String allow_web_cancel;

	public String waive_web_charge;

	/**
	 * For example, max "90" and other "50,90,70" give [90,50,70] after de-duplication, then
	 * [90,70,50] after the reverse sort, then [0,90,70,50]. The sort compares strings, not
	 * numbers, so "90" sorts before "100".
	 */
	public String[] getIPOLoanRatioArray() {
		try {
			ArrayList<String> res = new ArrayList<String>();
			String maxRatio = max_margin_ratio;
			String[] maxRatios;
			try {
				// A null other_loan_ratio makes split throw; the catch turns that into no extra
				// ratios.
				maxRatios = other_loan_ratio.split(",");
			} catch (Exception e) {
				maxRatios = new String[0];
			}
			if ((maxRatio != null) && (!maxRatio.equals("0"))) {
				res.add(maxRatio);
			}

			for (int i = 0; i < maxRatios.length; i++) {
				if (!res.contains(maxRatios[i])) {
					res.add(maxRatios[i]);
				}
			}

			Collections.sort(res, Collections.reverseOrder());

			// "0" (no loan) always comes first
			res.add(0, "0");
			return res.toArray(new String[res.size()]);
		} catch (Exception e) {
			e.printStackTrace();
			return new String[] { "0" };
		}
	}

	/**
	 * Rebuilds the whole array on each call. An index out of range is caught and yields "0".
	 */
	public String getIPOLoanRatioAt(int i) {
		try {
			return getIPOLoanRatioArray()[i];
		} catch (Exception e) {
			e.printStackTrace();
			return "0";
		}
	}

	public String[] getIPOLoanRatioTitleArray() {
		String[] loanRatios = getIPOLoanRatioArray();
		String[] titles = new String[loanRatios.length];

		Context context = ExtendedApplication.getAppContext();

		for (int i = 0; i < loanRatios.length; i++) {
			if (loanRatios[i].equals("0")) {
				titles[i] = context.getString(R.string.ipoapp_no_loan_str);
			} else {
				// The %% prints a literal percent sign, so "90" becomes "90 % " followed by the
				// loan string resource.
				titles[i] = String.format("%s %% %s", loanRatios[i], context.getString(R.string.ipoapp_loan_str));
			}
		}
		return titles;
	}

}
