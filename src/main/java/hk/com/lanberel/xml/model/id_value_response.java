/*
 * Maps an XML "message" response holding an optional search_keyword and a flat, inline list of
 * id_value_response_item elements. The constructor calls init, so items is non-null both for the
 * parser and for clientAccTestingData.
 */
package hk.com.lanberel.xml.model;

import java.util.ArrayList;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Default(value = DefaultType.FIELD, required = false) @Root(strict = false, name = "message")
public class id_value_response extends XMLApiResponseMessage{
    @Element(required = false)
    public String search_keyword;

    @ElementList(inline=true,required=false)
    public ArrayList<id_value_response_item> items;

    public id_value_response() {
        // default data
        init();
    }

    /**
     * Adds up to 50 items numbered 0 to 49. A non-empty keyword keeps only the labels that contain
     * it. For example, "4" keeps 4, 14, 24, 34 and 40 to 49, which is 14 items.
     */
    public void clientAccTestingData(String keyword) {
        for (int i=0;i<50;i++) {
            String clientAccString = "Client Acc "+i;
            if (keyword != null && !keyword.isEmpty()
                && !clientAccString.contains(keyword)) {
                continue;
            }
            items.add(id_value_response_item.itemWith(""+i,"Client Acc "+i,""+i));
        }
    }

    public void init() {
        // This replaces the list, so calling init again drops any items already added.
        items= new ArrayList<id_value_response_item>();
    }

    @Override
    public void validate() {

    }
}
