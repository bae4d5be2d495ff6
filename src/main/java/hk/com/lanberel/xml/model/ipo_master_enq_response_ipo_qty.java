/*
 * One ipo_qty row. Implementing Serializable lets it be stored or passed in Java serialized form,
 * which works because every field is a String.
 */
package hk.com.lanberel.xml.model;

import java.io.Serializable;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * One row of the quantity/amount table of an IPO; id is the IPO it belongs to.
 */
@Root(name = "ipo_qty", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class ipo_master_enq_response_ipo_qty implements Serializable
{
    public String id;
    public String qty;
    public String amount;
}
