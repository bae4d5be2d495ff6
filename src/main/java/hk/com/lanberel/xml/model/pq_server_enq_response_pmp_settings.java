/*
 * Holds one pq_server element's URL settings as text; alt_urls and alt_delay_urls arrive as one
 * string each rather than as element lists.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * Price push server URLs of one exchange.
 */
@Root(name = "pq_server", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class pq_server_enq_response_pmp_settings
{
    public String exchange_code;
    public String primary_url;
    public String primary_delay_url;
    public String alt_urls;
    public String alt_delay_urls;
}
