/*
 * Converts numbers to and from display text using shared static formatters, and also hashes
 * strings and appends coloured text to spannables. The "OrEmpty" formatters treat zero and
 * negative values as missing and return "". formatGroupedMax reuses a single shared formatter, and
 * formatShort builds its own formatter on first use.
 */
package hk.lanberel.ketradepro.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import base.app.debug.util.DebugLog;

import java.io.UnsupportedEncodingException;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class TextFormat {

	private static DecimalFormat plainFormat;
	private static DecimalFormat groupedFormat;
	private static DecimalFormat shortFormat;

	static {

		DecimalFormatSymbols anotherSymbols = new DecimalFormatSymbols();
		anotherSymbols.setGroupingSeparator(',');
		// Both formatters use the English symbols and the pattern "0", which prints no fractional
		// digits unless a maximum is set later.
		plainFormat = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
		groupedFormat = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));

		groupedFormat.setGroupingUsed(true);
		groupedFormat.setGroupingSize(3);
		// Replacing the symbols keeps the default locale's symbols but forces ',' as the grouping
		// separator.
		groupedFormat.setDecimalFormatSymbols(anotherSymbols);

		groupedFormat.setMinimumFractionDigits(0);
		plainFormat.setMinimumFractionDigits(0);

		shortFormat = null;
	}

	/**
	 * Null, empty or non-integer text, and values outside the int range, all give 0.
	 */
	public static int parseIntOrZero(String s) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Accepts only one or more ASCII digits, so "" and "-1" are false and null throws.
	 */
	public static boolean isNumeric(String str) {
		return str.matches("[0-9]+");
	}

	public static double parseDoubleOrZero(String s) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return 0;
		}
	}

	public static String formatGrouped(double value, int decPlaces) {

		// For decPlaces 2 this builds "%,.2f", so 1234.5 becomes "1,234.50" with the default
		// locale's separators.
		String groupedDecFormatting = String.format("%%,.%df", decPlaces);
		return String.format(groupedDecFormatting, value) + "";
	}

	/**
	 * For example, 12.5 gives "12.500", while 0 and -3 both give "".
	 */
	public static String formatThreeDecimalsOrEmpty(double value) {
		if (value <= 0) {
			return "";
		} else {
			return String.format("%.3f", value);
		}
	}

	/**
	 * As formatThreeDecimalsOrEmpty(double), for a number held as text; text that is not a number
	 * counts as 0 and gives "".
	 */
	public static String formatThreeDecimalsOrEmpty(String value) {
		return formatThreeDecimalsOrEmpty(parseDoubleOrZero(value));
	}

	/**
	 * As formatGrouped, for a number held as text; empty or non-numeric text gives "".
	 */
	public static String formatGroupedString(String value, int decPlaces) {
		try {
			return formatGrouped(Double.parseDouble(value), decPlaces);
		} catch (Exception e) {
			return "";
		}
	}

	public static String formatPercent(double value) {
		return String.format("%.2f%%", value);
	}

	public static String formatTwoDecimals(double value) {
		return String.format("%.2f", value);
	}

	public static String formatTwoDecimalsOrEmpty(double value) {
		if (value <= 0) {
			return "";
		} else {
			return String.format("%.2f", value);
		}
	}

	/**
	 * The span covers only the appended message; INCLUSIVE_INCLUSIVE makes text later inserted at
	 * either edge take the same colour.
	 */
	public static SpannableStringBuilder appendColored(SpannableStringBuilder sb, String message, int colour) {
		/** flag to control the growth of spannable when text is inserted. */
		int spanFlag = Spannable.SPAN_INCLUSIVE_INCLUSIVE;
		sb.append(message);
		sb.setSpan(new ForegroundColorSpan(colour), sb.length() - message.length(), sb.length(), spanFlag);
		return sb;
	}

	/**
	 * Pads bytes below 0x10 with a leading zero so each byte gives two hex digits and the result
	 * has 32 characters; returns null if MD5 or UTF-8 is unavailable.
	 */
	public static String md5Hex(String message) {
		try {
			final MessageDigest digest = MessageDigest.getInstance("MD5");
			final byte[] bytes = digest.digest(message.getBytes("UTF-8"));

			final StringBuilder sb = new StringBuilder(2 * bytes.length);
			for (byte b : bytes) {
				final int intValue = 0xff & b;
				if (intValue < 0x10) {
					sb.append("0");
				}
				sb.append(Integer.toHexString(intValue));
			}

			return sb.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Keeps at most two decimals and rounds half up, so 2.345678 gives "2.35" and 1.5 gives "1.5".
	 */
	public static String formatShort(double value) {
		if (shortFormat == null) {
			shortFormat = new DecimalFormat("#.##");
			shortFormat.setRoundingMode(RoundingMode.HALF_UP);
		}
		return shortFormat.format(value);
	}

	/**
	 * The maximum is set on the shared formatter and stays there, so every call sets it again
	 * first; 1234567.891 with 2 gives "1,234,567.89".
	 */
	public static String formatGroupedMax(double value, int maxDecPlaces) {
		groupedFormat.setMaximumFractionDigits(maxDecPlaces);
		String s = groupedFormat.format(value);
		return s;
	}

	public static String formatAbbreviated(final String strVal) {
		double num = Double.parseDouble(strVal);
		double d = num;
		String ulit = "";
		// The thresholds are strict, so exactly 1000 gives "1000" with no unit, and 1500 gives
		// "1.5K". Values of 1000 or less are shown unabbreviated; non-numeric input throws.
		if (num > 1000000000) {
			// For example, 2345678 takes the M branch: d becomes 2.345678, and formatShort turns
			// it into "2.35".
			d = num / 1000000000;
			ulit = "B";
		} else if (num > 1000000) {
			d = num / 1000000;
			ulit = "M";
		} else if (num > 1000) {
			d = num / 1000;
			ulit = "K";
		}

		return DebugLog.join(formatShort(d), ulit);
	}

	public static String nullToEmpty(String value) {
		return value == null ? "" : value;
	}

}
