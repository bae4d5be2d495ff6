/*
 * Maps a session reply message that declares no fields of its own; validate only builds a string,
 * performing no checks and changing no state.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Root(name = "message", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class client_auth_session_response extends XMLApiResponseMessage
{
    @Override
    public void validate()
    {
        // The built message is not used further.
        final String message = "XMLApiResponseMessage " + client_auth_session_response.class;
    }
}
