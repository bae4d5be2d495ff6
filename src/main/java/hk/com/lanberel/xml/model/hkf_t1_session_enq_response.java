/*
 * Reply message that adds only t1_session, kept as raw text and null when the element does not
 * appear.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Root(name = "message", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class hkf_t1_session_enq_response extends XMLApiResponseMessage
{
    public String t1_session;
}
