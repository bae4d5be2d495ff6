/*
 * Reply message with no fields of its own; anything XMLApiResponseMessage does not map is ignored
 * because strict is false.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Root(name = "message", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class device_unregister_response extends XMLApiResponseMessage
{
}
