/*
 * Simple XML bean for one <cash> entry. Every field is an optional string, and
 * cash_io_enq_response parses amount to sort entries into deposits or withdrawals.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Root(name="cash", strict=false)
@Default(value=DefaultType.FIELD, required=false)
public class cash_io_enq_response_cash {
	
	
	public String id;
	public String tran_type;
	public String status;
	public String amount;
	public String ccy;
	public String create_time;
	public String create_user;
	public String approve_time;
	public String approve_user;
	public String remark;
	
	public cash_io_enq_response_cash() {}

}
