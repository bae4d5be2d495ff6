/*
 * Maps a currency enquiry reply, read with Simple XML, into a list of currency entries and derives
 * display data from it. getBaseCCY picks the base currency code, and getCCYForDisplay uses that
 * code to put the base currency first in an array. validate only builds a count string, and only
 * when the list exists.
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
public class ccy_enq_response extends XMLApiResponseMessage
{
    /**
     * inline = true means the currency elements sit directly under message, with no wrapper
     * element.
     */
    @ElementList(required = false, inline = true)
    public List<ccy_enq_response_currency> currency;

    /**
     * Returns the code of the first entry whose base_ccy is exactly "Y" (case-sensitive) and whose
     * ccy is non-null, so a null list or no match yields "HKD".
     */
    public String getBaseCCY()
    {
        if (currency != null)
        {
            for (final ccy_enq_response_currency ccy : currency)
            {
                if ("Y".equals(ccy.base_ccy) && ccy.ccy != null)
                {
                    return ccy.ccy;
                }
            }
        }
        return "HKD";
    }

    public String[] getCCYForDisplay()
    {
        final String baseCCY = this.getBaseCCY();
        final List<String> list = new ArrayList<String>();
        if (currency != null)
        {
            for (final ccy_enq_response_currency ccy : currency)
            {
                // baseCCY is never null, so an entry with a null ccy lands in the else branch and
                // is appended as null.
                if (baseCCY.equals(ccy.ccy))
                {
                    // Inserting at index 0 moves the base currency to the front, e.g. [USD,
                    // HKD(base), CNY] becomes [HKD, USD, CNY].
                    list.add(0, ccy.ccy);
                }
                else
                {
                    list.add(ccy.ccy);
                }
            }
        }
        final String[] arr = list.toArray(new String[list.size()]);
        return arr;
    }

    @Override
    public void validate()
    {
        if (currency != null)
        {
            // The built message is not used further.
            final StringBuilder builder = DebugLog.startMessage("XMLApiResponseMessage ");
            DebugLog.appendClassName(ccy_enq_response.class, builder, " : ");
            builder.append(currency.size()).toString();
        }
    }
}
