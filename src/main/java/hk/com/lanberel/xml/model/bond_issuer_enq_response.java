/*
 * Collects bond issuers from item elements that sit directly under message, with no wrapper; the
 * list is null rather than empty when the reply has none.
 */
package hk.com.lanberel.xml.model;

import java.util.ArrayList;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "message", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class bond_issuer_enq_response extends XMLApiResponseMessage
{
    @ElementList(required = false, inline = true)
    public ArrayList<bond_issuer_enq_response_item> item;
}
