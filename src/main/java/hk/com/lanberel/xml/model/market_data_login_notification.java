/*
 * Simple XML mapping of a "message" carrying user type, user code and session id; validate only
 * builds a label from the class.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Default(value = DefaultType.FIELD, required = false)
@Root(name = "message", strict = false)
public class market_data_login_notification extends XMLApiResponseMessage {

	public String cacc_user_type;
	public String cacc_user_code;
	public String session_id;

	@Override
	public void validate() {
		String message = "XMLApiResponseMessage " + market_data_login_notification.class;

	}

}
