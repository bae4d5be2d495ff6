/*
 * Formats and parses dates with a SimpleDateFormat pattern supplied on each call, creating a new
 * formatter every time.
 */
package hk.lanberel.ketradepro.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	static {
		new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		new SimpleDateFormat("yyyy-MM-dd");
	}

	/**
	 * An invalid pattern or a null date makes this return "" rather than throw.
	 */
	public static String formatDate(Date date, String format) {
		String dateString = "";
		try {
			SimpleDateFormat simpleDate = new SimpleDateFormat(format);
			dateString = simpleDate.format(date);
		} catch (Exception ex) {
			dateString = "";
		}
		return dateString;
	}

	/**
	 * Returns null when the text or the pattern cannot be parsed.
	 */
	public static Date parseDate(String date, String format) {
		Date dd = null;
		SimpleDateFormat simpleDate = new SimpleDateFormat(format);
		try {
			dd = simpleDate.parse(date);
		} catch (Exception ex) {
			dd = null;
		}
		return dd;
	}

}
