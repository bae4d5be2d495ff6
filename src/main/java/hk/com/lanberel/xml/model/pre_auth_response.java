/*
 * A message reply that adds e2ee_sid, public_key and random_code as optional text to the fields
 * inherited from XMLApiResponseMessage.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Root(name = "message", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class pre_auth_response extends XMLApiResponseMessage
{
    public String e2ee_sid;
    public String public_key;
    public String random_code;
}
