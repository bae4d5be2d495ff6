/*
 * Maps a duplicate login message carrying a client account id and a user code, both optional
 * strings that stay null when absent.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class duplicate_login_notification extends XMLApiResponseMessage {
    public String client_acc_id;
    public String user_code;

    @Override
    public void validate() {
        String message = "XMLApiResponseMessage " + String.valueOf(duplicate_login_notification.class);
    }
}
