/*
 * Binds counter_name and pmp_topic of a counter_info element as optional text; unknown children
 * are skipped.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Root(name = "counter_info", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class quote_enq_response_counter_info
{
    public String counter_name;
    public String pmp_topic;
}
