package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * One position inside product_pos; no field of it is read.
 */
@Root(name = "product", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class portfolio_phillip_response_product_pos
{
}
