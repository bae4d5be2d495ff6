/*
 * Maps the second-stage authentication reply into flat public string fields plus two lists,
 * mirroring client_auth_response. copyFrom overlays non-null values from a first-stage
 * client_auth_response onto this object. is2ndAuthSuccess judges success only by whether an
 * account code is present.
 */
package hk.com.lanberel.xml.model;

import java.util.ArrayList;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "message", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class client_2nd_auth_response extends XMLApiResponseMessage
{
    public String client_acc_code;
    public String client_acc_name;
    public String enable_internet_trading;
    public String enable_mobile_trading;
    public String alert_change_pwd;
    public String force_change_pwd;
    public String pwd_expiry_date;
    public String last_login_time;
    public String last_logout_time;
    public String gtsx_acc;
    public String client_acc_type;
    public String price_entitlement;
    public String master_user;
    public String rtquotes;
    public String two_factor_mode;
    public String second_pwd_hints;
    public String random_code;
    public String source_user_name;
    public String account_name;
    public String msg_tag;
    public String default_acc;
    public String email;
    public String mobile;
    public String managed_clients_skipped;
    /**
     * Not inline, so the client entries are read from inside a managed_clients wrapper element,
     * while the response_msg entries below repeat directly under message.
     */
    @ElementList(required = false)
    public ArrayList<client_auth_response_client> managed_clients;
    @ElementList(required = false, inline = true)
    public ArrayList<client_auth_response_msg> response_msg;

    public String swtoken_activate;
    public String swtoken_activation_date;
    public String swtoken_activate_expiry_date;
    public String client_session_id;
    public String restrict_activation_setup;

    /**
     * A source field overwrites a field here only when it is non-null, so a sparse response never
     * clears values already set, while an empty string does overwrite. source_user_name,
     * managed_clients_skipped, client_session_id and response_msg are not copied. A null argument
     * throws NullPointerException on the first field read.
     */
    public void copyFrom(final client_auth_response response)
    {
        if (response.client_acc_code != null)
        {
            client_acc_code = response.client_acc_code;
        }
        if (response.client_acc_name != null)
        {
            client_acc_name = response.client_acc_name;
        }
        if (response.enable_internet_trading != null)
        {
            enable_internet_trading = response.enable_internet_trading;
        }
        if (response.enable_mobile_trading != null)
        {
            enable_mobile_trading = response.enable_mobile_trading;
        }
        if (response.alert_change_pwd != null)
        {
            alert_change_pwd = response.alert_change_pwd;
        }
        if (response.force_change_pwd != null)
        {
            force_change_pwd = response.force_change_pwd;
        }
        if (response.pwd_expiry_date != null)
        {
            pwd_expiry_date = response.pwd_expiry_date;
        }
        if (response.last_login_time != null)
        {
            last_login_time = response.last_login_time;
        }
        if (response.last_logout_time != null)
        {
            last_logout_time = response.last_logout_time;
        }
        if (response.gtsx_acc != null)
        {
            gtsx_acc = response.gtsx_acc;
        }
        if (response.client_acc_type != null)
        {
            client_acc_type = response.client_acc_type;
        }
        if (response.price_entitlement != null)
        {
            price_entitlement = response.price_entitlement;
        }
        if (response.master_user != null)
        {
            master_user = response.master_user;
        }
        if (response.rtquotes != null)
        {
            rtquotes = response.rtquotes;
        }
        if (response.two_factor_mode != null)
        {
            two_factor_mode = response.two_factor_mode;
        }
        if (response.restrict_activation_setup != null)
        {
            restrict_activation_setup = response.restrict_activation_setup;
        }
        if (response.second_pwd_hints != null)
        {
            second_pwd_hints = response.second_pwd_hints;
        }
        if (response.random_code != null)
        {
            random_code = response.random_code;
        }
        if (response.swtoken_activate != null)
        {
            swtoken_activate = response.swtoken_activate;
        }
        if (response.swtoken_activation_date != null)
        {
            swtoken_activation_date = response.swtoken_activation_date;
        }
        if (response.swtoken_activate_expiry_date != null)
        {
            swtoken_activate_expiry_date = response.swtoken_activate_expiry_date;
        }
        if (response.account_name != null)
        {
            account_name = response.account_name;
        }
        if (response.msg_tag != null)
        {
            msg_tag = response.msg_tag;
        }
        if (response.default_acc != null)
        {
            default_acc = response.default_acc;
        }
        // The same list object is assigned rather than a copy, so later changes to it through
        // either response show in both.
        if (response.managed_clients != null)
        {
            managed_clients = response.managed_clients;
        }
        if (response.email != null)
        {
            email = response.email;
        }
        if (response.mobile != null)
        {
            mobile = response.mobile;
        }
    }

    /**
     * Both null and an empty code count as failure, e.g. client_acc_code "" gives false and "C123"
     * gives true.
     */
    public boolean is2ndAuthSuccess()
    {
        return client_acc_code != null && client_acc_code.length() > 0;
    }

}
