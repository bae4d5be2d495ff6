/*
 * Middle level of the login reply: every account element directly inside detail is collected in
 * order, and the list stays null when detail has none.
 */
package hk.com.lanberel.xml.model;

import java.util.List;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "detail", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class client_auth_response_msg_detail
{
    @ElementList(required = false, inline = true)
    public List<client_auth_response_msg_detail_account> account;
}
