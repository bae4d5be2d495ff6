/*
 * A message reply adding an upload end point, generate_seq and token_info as optional text to the
 * inherited fields.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Root(name = "message", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class upload_info_enq_response extends XMLApiResponseMessage
{
    public String file_upload_service_end_point;
    public String generate_seq;
    public String token_info;
}
