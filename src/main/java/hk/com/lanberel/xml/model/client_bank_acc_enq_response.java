/*
 * Maps a bank-account enquiry reply, holding a wrapped list of bank accounts, and turns each
 * account into one display line. validate only builds a count string, and only when the list
 * exists.
 */
package hk.com.lanberel.xml.model;

import base.app.debug.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "message", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class client_bank_acc_enq_response extends XMLApiResponseMessage
{
    /**
     * inline = false means the entries are read from inside a bank_accs wrapper element under
     * message.
     */
    @ElementList(required = false, inline = false)
    public List<client_bank_acc_enq_response_bank_acc> bank_accs;

    public String[] getClientBankAccForDisplay()
    {
        final List<String> list = new ArrayList<String>();
        if (bank_accs != null)
        {
            for (final client_bank_acc_enq_response_bank_acc bank_acc : bank_accs)
            {
                // Produces "ccy : bank_code account", e.g. HKD, 004 and 123456 give "HKD : 004
                // 123456"; a null part is printed as "null". A null list yields an empty array.
                list.add(String.format("%s : %s %s", bank_acc.ccy, bank_acc.payee_bank_code, bank_acc.payee_bank_acc));
            }
        }
        final String[] arr = list.toArray(new String[list.size()]);
        return arr;
    }

    @Override
    public void validate()
    {
        if (bank_accs != null)
        {
            // The built message is not used further.
            final StringBuilder builder = DebugLog.startMessage("XMLApiResponseMessage bank_accs ");
            DebugLog.appendClassName(client_bank_acc_enq_response.class, builder, " : ");
            builder.append(bank_accs.size()).toString();
        }
    }
}
