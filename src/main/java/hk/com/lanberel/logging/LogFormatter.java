/*
 * Formats each log record as one newline-ended line: local time to the millisecond, the level
 * name, then the message after formatMessage fills in its parameters.
 */
package hk.com.lanberel.logging;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/** One line per log record in the file log: time, level, message. */
public class LogFormatter extends Formatter {

    @Override
    public String format(LogRecord record) {
        // A new formatter is made on each call, so threads logging at the same time share no
        // SimpleDateFormat state.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(record.getMillis()));
        return time + " " + record.getLevel() + " " + formatMessage(record) + "\n";
    }
}
