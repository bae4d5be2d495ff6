/*
 * Generic id/title/value item parsed from item elements. itemWith builds the same kind of entry in
 * code, with each field set exactly as passed, nulls included.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Root(name = "item", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class id_value_response_item
{
    public String id;
    public String title;
    public String value;

    public static id_value_response_item itemWith(String id, String title, String value)
    {
        final id_value_response_item item = new id_value_response_item();
        item.id = id;
        item.title = title;
        item.value = value;
        return item;
    }
}
