/*
 * One remark element: a remark_code and its text, each read from the child element of the same
 * name and null if that child is absent.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Root(name = "remark_detail", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class cacc_remark_enq_response_remark_detail
{
    public String remark_code;
    public String remark;
}
