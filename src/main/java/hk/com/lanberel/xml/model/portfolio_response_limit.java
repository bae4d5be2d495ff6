/*
 * Simple XML binds each child of a limit element to the string field of the same name. Every field
 * is optional and unknown children are skipped, so a partial limit still parses, with the missing
 * fields null.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * One limit inside the limits wrapper, e.g. limit_code "TRADING-LIMIT". buypass_flag "0" to "3" tells
 * which of the buy and sell limits are bypassed.
 */
@Root(name = "limit", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class portfolio_response_limit
{
    public String limit_code;
    /**
     * Amounts and balances stay as the text sent; callers parse them before any arithmetic.
     */
    public String limit_value;
    public String ccy;
    public String buy_limit;
    public String buy_limit_balance;
    public String sell_limit;
    public String sell_limit_balance;
    public String buypass_flag;
}
