/*
 * Simple XML binds a cash element's ccy and amt children by name; unknown children are skipped,
 * and absent ones leave their field null.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * One currency balance inside the cash_pos wrapper of portfolio_response.
 */
@Root(name = "cash", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class portfolio_response_cash
{
    public String ccy;
    public String amt;
}
