/*
 * One exchange entry that pairs exchange_code with holiday_count as raw strings;
 * getExchangeHolidayCount matches on the code and returns the count.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Root(name = "exchange", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class exchange_holiday_count_response_exchange
{
    public String exchange_code;
    public String holiday_count;
}
