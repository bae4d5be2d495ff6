/*
 * Maps one client element, as listed under managed_clients in the auth replies, into public string
 * fields; any element absent from the XML leaves its field null, since nothing is required.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Root(name = "client", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class client_auth_response_client
{
    public String client_acc_code;
    public String client_acc_name;
    public String enable_internet_trading;
    public String enable_mango_trading;
    public String enable_ivr_trading;
    public String enable_mobile_trading;
    public String client_acc_type;
    public String gtsx_acc;
}
