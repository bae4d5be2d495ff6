/*
 * Reads cacc entries only from inside a client_accs wrapper element, because inline is false.
 * Entries keep document order, and with no wrapper the list stays null.
 */
package hk.com.lanberel.xml.model;

import java.util.ArrayList;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Accounts a user may trade for, inside a client_accs wrapper element.
 */
@Root(name = "message", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class managed_client_acc_enq_response extends XMLApiResponseMessage
{
    @ElementList(required = false, inline = false)
    public ArrayList<managed_client_acc_enq_response_cacc> client_accs;
}
