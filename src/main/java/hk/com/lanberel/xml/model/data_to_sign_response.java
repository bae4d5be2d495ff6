/*
 * Reply message that adds no fields; it parses only what XMLApiResponseMessage maps and ignores
 * other elements because strict is false.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Root(name = "message", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class data_to_sign_response extends XMLApiResponseMessage
{
}
