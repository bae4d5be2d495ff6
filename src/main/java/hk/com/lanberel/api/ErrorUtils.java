/*
 * Renders the printStackTrace output of a non-null throwable, with any causes, into a string
 * instead of writing it to standard error.
 */
package hk.com.lanberel.api;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Error text for the log: the throwable with its stack trace. */
public class ErrorUtils {

    public static String describe(Throwable t) {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
