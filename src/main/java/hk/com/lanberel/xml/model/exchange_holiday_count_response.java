/*
 * Reply to a holiday-count query. day_offset is kept as one string, and each exchange element
 * directly under message becomes an entry in the exchange list, which getExchangeHolidayCount
 * searches by code.
 */
package hk.com.lanberel.xml.model;

import java.util.List;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Answer to exchange_holiday_count: day_offset echoes the trading days asked for, and each exchange
 * entry gives holiday_count for it.
 */
@Root(name = "message", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class exchange_holiday_count_response extends XMLApiResponseMessage
{
    public String day_offset;

    @ElementList(required = false, inline = true)
    public List<exchange_holiday_count_response_exchange> exchange;

    public String getDay_offset()
    {
        return day_offset;
    }

    /**
     * The holiday_count of the given exchange, or null when the reply does not list it.
     */
    public String getExchangeHolidayCount(String exchangeCode)
    {
        // The list is null when no exchange elements arrived, so this guard turns that case into a
        // null result instead of an exception.
        if (exchange != null)
        {
            for (final exchange_holiday_count_response_exchange entry : exchange)
            {
                // Matching uses equals, so it is exact and case-sensitive, and the first matching
                // entry wins over any duplicate. Entries without a code are skipped, and a null
                // exchangeCode matches nothing.
                if (entry.exchange_code != null && entry.exchange_code.equals(exchangeCode))
                {
                    return entry.holiday_count;
                }
            }
        }
        return null;
    }
}
