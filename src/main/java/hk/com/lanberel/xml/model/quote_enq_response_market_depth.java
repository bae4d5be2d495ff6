/*
 * Binds the single pmp_topic child of a market_depth element as text; an absent child leaves it
 * null.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * An empty pmp_topic means there is no real-time depth.
 */
@Root(name = "market_depth", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class quote_enq_response_market_depth
{
    public String pmp_topic;
}
