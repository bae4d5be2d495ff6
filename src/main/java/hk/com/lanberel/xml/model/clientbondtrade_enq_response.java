/*
 * Maps a message response whose repeated bond trade item elements are gathered into a list.
 * validate walks that list without ever propagating an error.
 */
package hk.com.lanberel.xml.model;

import java.util.ArrayList;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class clientbondtrade_enq_response extends XMLApiResponseMessage {
    /**
     * With inline set, item elements sit directly under message with no wrapper, and the list
     * stays null when none appear.
     */
    @ElementList(required = false, inline =true)
    public ArrayList<clientbondtrade_enq_response_item> item;

    @Override
    public void validate() {
        // Any Throwable raised while reading items is caught and dropped, so validate always
        // returns normally.
        try {
            if(item != null){
                for (int i = 0; i < item.size(); i++) {
                    String message = "BondOrderHistoryFragment : " + item.get(i).name
                            + "----" + item.get(i).order_no;
                }
            }
        } catch (Throwable e) {
        }
    }
}
