/*
 * One currency element with its three fields kept as strings; callers must parse rate themselves,
 * and a missing element leaves its field null.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * One currency of ccy_enq_response. base_ccy is "Y" for the base currency; rate converts an
 * amount in ccy to the base currency.
 */
@Root(name = "currency", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class ccy_enq_response_currency
{
    public String ccy;
    public String base_ccy;
    public String rate;
}
