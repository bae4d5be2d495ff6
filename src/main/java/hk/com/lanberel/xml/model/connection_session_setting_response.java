/*
 * Reply message carrying three strings: PubKey, SiteID and ConnectionKey. Field names act as
 * case-sensitive element names, so the elements must match this capitalization exactly.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * Pushed by the server when the connection opens; until it arrives requests are held back.
 */
@Root(name = "message", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class connection_session_setting_response extends XMLApiResponseMessage
{
    public String PubKey;
    public String SiteID;
    public String ConnectionKey;
}
