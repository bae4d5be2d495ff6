/*
 * Represents one pair linking a Hong Kong product code with a Shanghai or Shenzhen code, built
 * from a JSON object. It matches a query code against either side after padding the query with
 * OrderHelper.padTo5Digits. The fields start as "" and fall back to "" if any JSON key is missing.
 */
package hk.com.lanberel.xml.model;

import hk.com.lanberel.OrderHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class HKSHMappingEntry {							
	
	public String ec1;			//exchange code for 港股
	public String ec2;			//"SHA" or "SZA"
	public String pc1;			//港股股票代碼
	public String pc2;			//滬股或深股代碼

	/**
	 * Private, so instances come only from newInstance.
	 */
	private HKSHMappingEntry() {
		this.initDefault();
	}
	
	private void initDefault() {
		this.ec1 = "";
		this.ec2 = "";
		this.pc1 = "";
		this.pc2 = "";
	}
	
	/**
	 * getString throws JSONException when a key is missing, and the catch then resets all four
	 * fields to "", including any already read. For example, an object with ec1, ec2 and pc1 but
	 * no pc2 gives an entry whose codes are all empty.
	 */
	public static HKSHMappingEntry newInstance(
			JSONObject jsonObj) {
		HKSHMappingEntry retval = new HKSHMappingEntry();
		try {
			retval.ec1 = jsonObj.getString("ec1");
			retval.ec2 = jsonObj.getString("ec2");
			retval.pc1 = jsonObj.getString("pc1");
			retval.pc2 = jsonObj.getString("pc2");
			String tmp = "HKSHMappingEntry : " +  retval.pc1 + " " + retval.pc2;
		} catch (JSONException e) {
			String tmp = "HKSHMappingEntry : " +  e;
			e.printStackTrace();
			tmp = "HKSHMappingEntry : " +  retval.pc1 + " " + retval.pc2;
			retval.initDefault();
		}
		return retval;
	}
	
	
	/**
	 * Only the query is padded before it is compared with the stored pc2, so a match needs the
	 * feed to supply pc2 in that padded form. Returns pc1 on a match; returns null on no match or
	 * on any exception.
	 */
	public String getHKEXProductCodeFromSHAProductCode(String pc2_) {			 
																				
		try {
			String pc22 = OrderHelper.getInstance().padTo5Digits(pc2_);
			String tmp = "ahShareToggleImageView shaProductCode 2 " + "|" + pc2 + "||" + pc22  +"|";
			if (this.pc2.equals(pc22)) {
				tmp = "ahShareToggleImageView shaProductCode 1 " + "|" + pc2 + "||" + pc22  +"|";
				return this.pc1;
			}
		} catch (Throwable e) {
		}
		return null;
		
	}
	
	/**
	 * Mirror of the method above: pads the query, compares it with the stored pc1, and returns pc2
	 * on a match or null otherwise.
	 */
	public String getSHAProductCodeFromHKEXProductCode(String pc1_) {			
																				
		try {
			String pc12 =  OrderHelper.getInstance().padTo5Digits(pc1_);
			String tmp = "ahShareToggleImageView hkexProductCode 2 " + "|" + pc1 + "||" + pc12 +"|";
			if (this.pc1.equals(pc12)) {
				tmp = "ahShareToggleImageView hkexProductCode 1 " + "|" + pc1 + "||" + pc12 +"|";
				return this.pc2;
			}
		} catch (Throwable e) {
		}
		return null;
	}
	
}
