/*
 * Binds a message reply whose product rows repeat directly under the root element, beside the
 * inherited XMLApiResponseMessage fields.
 */
package hk.com.lanberel.xml.model;

import java.util.ArrayList;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Stock deposits and withdrawals, one inline product element each.
 */
@Root(name = "message", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class product_io_response extends XMLApiResponseMessage
{
    /**
     * With no product elements the list is never filled and stays null, so check it before
     * iterating.
     */
    @ElementList(required = false, inline = true)
    public ArrayList<product_io_response_product> product;
}
