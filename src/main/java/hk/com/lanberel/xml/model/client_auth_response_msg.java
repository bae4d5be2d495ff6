/*
 * Top of a three-level nesting: each detail element becomes a client_auth_response_msg_detail,
 * which in turn holds the account and account_no lists. All of them are inline, so no wrapper
 * elements sit between the levels.
 */
package hk.com.lanberel.xml.model;

import java.util.List;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Broker-mode part of the login replies: detail, then account, then the account numbers, one of
 * them marked PRIMARY="TRUE".
 */
@Root(name = "response_msg", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class client_auth_response_msg
{
    @ElementList(required = false, inline = true)
    public List<client_auth_response_msg_detail> detail;
}
