/*
 * Reads the PRIMARY attribute and the element text into two strings. Either may be null when
 * absent, and a_PRIMARY keeps the attribute text as written, such as "TRUE".
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * An account number as element text, e.g. <account_no PRIMARY="TRUE">C001</account_no>. It has no
 * @Default: with it the parser leaves the @Text value null.
 */
@Root(name = "account_no", strict = false)
public class client_auth_response_msg_detail_account_no
{
    @Attribute(name = "PRIMARY", required = false)
    public String a_PRIMARY;

    @Text(required = false)
    public String value;
}
