/*
 * Maps an IPO enquiry reply whose application elements sit directly under message, and exposes
 * them through a null-tolerant getter; validate only builds a count string when the list exists.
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
public class client_ipo_enq_response extends XMLApiResponseMessage
{
    @ElementList(required = false, inline = true)
    public List<client_ipo_enq_response_application> application;

    /**
     * Returns the parsed list itself, so a caller's changes alter this response. When the list is
     * absent, a new empty list is returned each call and never stored, so anything added to it is
     * lost.
     */
    public List<client_ipo_enq_response_application> getApplication()
    {
        if (application != null)
        {
            return application;
        }

        return new ArrayList<client_ipo_enq_response_application>();
    }

    @Override
    public void validate()
    {
        if (application != null)
        {
            // The built message is not used further.
            final StringBuilder builder = DebugLog.startMessage("XMLApiResponseMessage application ");
            DebugLog.appendClassName(client_ipo_enq_response.class, builder, " : ");
            builder.append(application.size()).toString();
        }
    }
}
