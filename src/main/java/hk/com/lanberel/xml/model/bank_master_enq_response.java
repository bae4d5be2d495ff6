/*
 * Bank master response that adds a list of bank accounts to the common message fields. It turns
 * that list into display strings.
 */
package hk.com.lanberel.xml.model;

import base.app.debug.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class bank_master_enq_response extends XMLApiResponseMessage {

	@ElementList(required = false, inline = true)
	public List<bank_master_enq_response_bank_acc>			bank;
	
	/**
	 * Builds one line per account: "ccy : name acc" when a bank name is present, else "ccy : acc".
	 * For example, ccy HKD with an empty name and acc 123 gives "HKD : 123". A null list gives an
	 * empty array, never null.
	 */
	public String[] getBankMasterForDisplay()
	{
		String[] result = null;
		
		ArrayList<String> arr = new ArrayList<String>();
		
		if (bank!=null)
		{
			for (bank_master_enq_response_bank_acc item : bank)
			{
				String temp = "";
				
				if ((item.bank_name != null) && (item.bank_name.length() > 0))
					temp = String.format("%s : %s %s", item.ccy, item.bank_name, item.bank_acc);
				else
					temp = String.format("%s : %s", item.ccy, item.bank_acc);
						
				arr.add(temp);
			}
		}
		
		result = arr.toArray(new String[arr.size()]);
		
		return result;
	}

	@Override
	public void validate() {

		if (this.bank != null) {

			StringBuilder builder = DebugLog.newBuilder("XMLApiResponseMessage bank ");
			DebugLog.appendClass(bank_master_enq_response.class, builder, " : ");
			builder.append(this.bank.size()).toString();
		}

	}
}
