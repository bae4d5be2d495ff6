/*
 * One pg element: exchange_code and pg_code, with names in three variants, each filled from the
 * child element of the same name.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Root(name = "pg", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class pg_list_response_pg
{
    public String exchange_code;
    public String pg_code;
    public String eng_name;
    public String big5_name;
    public String gb_name;
}
