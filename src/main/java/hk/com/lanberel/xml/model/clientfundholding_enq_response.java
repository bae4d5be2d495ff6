/*
 * Collects fund holdings that appear as item elements directly under message and hands them out
 * through getItem, so callers do not get the null the parser leaves when no items arrive.
 */
package hk.com.lanberel.xml.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "message", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class clientfundholding_enq_response extends XMLApiResponseMessage
{
    @ElementList(required = false, inline = true)
    public ArrayList<clientfundholding_enq_response_item> item;

    /**
     * The holdings, or an empty list when the reply has none.
     */
    public List<clientfundholding_enq_response_item> getItem()
    {
        // The empty list is new on every call and is not stored, so the field stays null and
        // anything added to the returned list is dropped.
        if (item == null)
        {
            return new ArrayList<clientfundholding_enq_response_item>();
        }
        return item;
    }
}
