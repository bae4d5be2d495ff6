/*
 * Static helpers that turn numbers and numeric strings into display text under several rounding
 * rules, parse strings and JSON fields without throwing, detect and inflate gzip data, run
 * Blowfish with the session cipher key, hash with MD5 and read app assets. Fixed-pattern formats
 * are built on first use and then cached in static fields shared by all callers. getHalfUpFormat
 * and getFloorFormat instead build a fresh US-locale NumberFormat on each call, so their output
 * groups thousands with commas and drops trailing zeros. Most string helpers catch every Throwable
 * and fall back to the input, "", 0 or null instead of throwing.
 */
package hk.com.lanberel;

import hk.com.lanberel.api.ErrorUtils;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.context.ContextHolder;
import hk.com.lanberel.logging.AppLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import base.app.debug.util.DebugLog;

public class CommonUtils {
	
	/**
	 * Cached formatters, each created on the first call of the one method that uses it. The
	 * exception is df, which getTwoDecimalFormat also hands out to callers.
	 */
	static private DecimalFormat df8;
	static private DecimalFormat signed8Format;
	static private DecimalFormat df3;
	static private DecimalFormat signed3Format;
	static private DecimalFormat df;
	static private DecimalFormat integerFormat;
	static private DecimalFormat groupedFormat;
	static private DecimalFormat twoDecimalDownFormat;
	
	/**
	 * round down to integer
	 *
	 */
	public static String formatInteger(double num){
		// DOWN truncates toward zero, so 3.9 gives "3" and -3.9 gives "-3".
		if (integerFormat == null) {
			integerFormat = new DecimalFormat("#");
		    integerFormat.setRoundingMode(RoundingMode.DOWN);
		}
		return integerFormat.format(num);
	}
	/**
	 * round to 2 digits decimal
	 *
	 */
	public static DecimalFormat getTwoDecimalFormat(){
		// The same instance backs formatTwoDecimals, so a caller that changes the returned format
		// also changes that method's output. The #.## pattern drops trailing zeros: 1.125 gives
		// "1.13" and 1.10 gives "1.1".
		if (df == null) {
			df = new DecimalFormat("#.##");
		    df.setRoundingMode(RoundingMode.HALF_UP);
		}
		return df;
	}
	public static String formatGrouped(double num){
		if (groupedFormat == null) {
			// Always prints two fraction digits, groups thousands with the default locale's
			// symbols and cuts off extra digits. In a US locale 1234.567 gives "1,234.56".
			groupedFormat = new DecimalFormat("###,###,###,###,##0.00");
		    groupedFormat.setRoundingMode(RoundingMode.DOWN);
		}
		return groupedFormat.format(num);
	}
	
	public static String formatSigned3(double num){
		if (signed3Format == null) {
			// The positive subpattern adds an explicit plus sign, so 2.5 gives "+2.5" and -2.5
			// gives "-2.5", with at most three fraction digits.
			signed3Format = new DecimalFormat("+#.###;-#.###");
			signed3Format.setRoundingMode(RoundingMode.HALF_UP);
		}
		return signed3Format.format(num);
	}

	public static String formatSigned8(double num){
		if (signed8Format == null) {
			// Same signing as formatSigned3, but keeps up to eight fraction digits.
			signed8Format = new DecimalFormat("+#.########;-#.########");
			signed8Format.setRoundingMode(RoundingMode.HALF_UP);
		}
		return signed8Format.format(num);
	}

	public static String formatTwoDecimals(double value) {
		return getTwoDecimalFormat().format(value);
	}
	public static String formatThreeDecimals(double value) {
		if (df3 == null) {
			df3 = new DecimalFormat("#.###");
			df3.setRoundingMode(RoundingMode.HALF_UP);
		}
		return df3.format(value);
	}
	

	public static String formatEightDecimals(double value) {
		if (df8 == null) {
			df8 = new DecimalFormat("#.########");
			df8.setRoundingMode(RoundingMode.HALF_UP);
		}
		return df8.format(value);
	}
	
    public static double roundTwoDecimals(final double value) {
        try {
        	// The US format inserts grouping commas, which Double.parseDouble rejects, so they are
        	// stripped first: 1234.567 becomes "1,234.57" and then 1234.57. Any failure falls
        	// through to 0.
        	final String val = getHalfUpFormat(2).format(value).replace(",", "");
        	final String itemPrice = "------------ roundToXX A : "+value;
        	final String itemPrice1 = "------------ roundToXX B : "+val;
        	return Double.parseDouble(val);
        } catch (final Throwable th) {
        	th.printStackTrace();
        }
        return 0;
    } 

	
	public static boolean isNullOrEmpty(String str)
	{
		// Whitespace counts as content, so " " is not empty.
		if (str != null && !str.isEmpty())
			return false;
		return true;
	}

	/**
	 * @param value
	 * - Numeric String
	 * @return String format <num><K|M|B>, or the value itself if it is not above one thousand;
	 */
	public static String abbreviateNumber(String value) {
		double num = Double.parseDouble(value);
		num = num*1.0;
		double x;
		String unit = "";
		// The thresholds are strict, so exactly 1000 stays "1000" with no unit, while 1500 becomes
		// "1.5K" and 2500000 becomes "2.5M". The quotient goes through formatTwoDecimals. A null
		// or non-numeric input throws from parseDouble, because nothing here catches it.
		if(num>1000000000){
			x = num/1000000000.0;
			unit ="B";
		}else if(num>1000000){
			x = num/1000000.0;		
			unit ="M";
		}else if(num>1000){
			x = num/1000.0;			
			unit ="K";
		}else{
			x =num;
		}
		return DebugLog.concat(formatTwoDecimals(x), unit);
	}

	/**
	 * return pretty number format with three digits after dot
	 */
	public static String formatStringThree(String num) {
		// Rounds half up to at most three fraction digits with US grouping, so "1234.5678" gives
		// "1,234.568". Input that parseDouble rejects, including text that already holds commas,
		// comes back unchanged, and null gives "".
		try {
			Double dVal = Double.parseDouble(num); 
			final String val = getHalfUpFormat(3).format(dVal);
			final String itemPrice = "prettyFormatedNumericString  "+num+" : "+val;
			return val;
		} catch (final Throwable th) {
			th.printStackTrace();
			//-- If format fail return org val
			if(num != null)			
				return num;
			
			return "";
		}   
    }

	/**
	 * @param value
	 * @return formatted string with two digital, round-down
	 */
	public static String formatTwoDecimalsDown(double value) {
		// Truncates toward zero: 1.239 gives "1.23" and -1.239 gives "-1.23".
		if (twoDecimalDownFormat == null) {
			twoDecimalDownFormat = new DecimalFormat("#.##");
		    twoDecimalDownFormat.setRoundingMode(RoundingMode.DOWN);
		}
		return twoDecimalDownFormat.format(value);
	}



	public static String subtractStrings(String val1, String val2) {
		try
		{
			Double d1 = Double.parseDouble(val1);
			Double d2 = Double.parseDouble(val2);
			
			double sub = d1 - d2;
			// The difference is rounded half up to seven fraction digits in US format, so "10.5"
			// minus "0.25" gives "10.25", and a result of 1000 or more carries a comma. Any parse
			// failure gives "".
			return getHalfUpFormat(7).format(sub);
		}catch(Throwable t){
			return "";
		}
	}

	public static long jsonToLong(JSONObject jo, String key) {
		try {
			// A missing key and a value Long.parseLong rejects, such as "1.5", both yield 0, so a
			// 0 result cannot be told apart from a failure.
			return Long.parseLong(jo.getString(key));
		}catch(Throwable t){
			final String itemPrice = "jsonConvert jsonToDouble Error : "+key;
			t.printStackTrace();
		}
		return 0;
	}

	public static String jsonToFormattedString(JSONObject jo, String key) {
		try {
			// Runs the field through abbreviateNumber, so "2500" gives "2.5K". A missing key or
			// non-numeric value gives "".
			return abbreviateNumber(jo.getString(key));
		}catch(Throwable t){
			final String itemPrice = "jsonConvert jsonToDouble Error : "+key;
			t.printStackTrace();
		}
		return "";
	}

	public static int parseIntSafe(String val) {
		try {
			return Integer.parseInt(val);
		}catch(Throwable t){

		}
		// Falls back to parsing as a double and truncating, so "12.9" gives 12. Out-of-range
		// values clamp on the cast, so "3000000000" gives Integer.MAX_VALUE. Null or non-numeric
		// text gives 0.
		try {
			return (int)Double.parseDouble(val);
		}catch(Throwable t){

		}
		return 0;
	}

	/**
	 * return the input itself if it is not a number ("" if null), otherwise the formatted string
	 */
	public static String formatStringTwo(String num) {
		// Same fallbacks as formatStringThree, but rounds half up to two fraction digits.
		try {
			Double dVal = Double.parseDouble(num);
			final String val = getHalfUpFormat(2).format(dVal);
			final String itemPrice = "prettyFormatedNumericString  "+num+" : "+val;
			return val;
		} catch (final Throwable th) {
			th.printStackTrace();
			//-- If format fail return org val
			if(num != null)			
				return num;
			
			return "";
		}
	}



	public static String formatStringSix(String num) {
		try {
			// Text ending in "." is returned as is, before any parsing. An empty string makes
			// substring throw, and the catch returns it unchanged.
			if(num.substring(num.length()-1, num.length()).equals(".") ){
				return num;
			}
			else{
				// Commas are stripped before parsing, and FLOOR rounds toward negative infinity at
				// six digits. So "1,234.5678919" gives "1,234.567891" and "-0.0000005" gives
				// "-0.000001".
				Double dVal = Double.parseDouble(num.replace(",", ""));
				final String val = getFloorFormat(6).format(dVal);
				final String itemPrice = "prettyFormatedNumericString  "+num+" : "+val;
				return val;
			}
		} catch (final Throwable th) {
			th.printStackTrace();
			//-- If format fail return org val
			if(num != null)			
				return num;
			
			return "";
		}
	}
	
	/** returns the input unchanged if it is not a number, "" if null */
	public static String formatStringEight(String num) {
		// Rounds half up to at most seven fraction digits with US grouping and, unlike the similar
		// helpers, prints no stack trace on failure.
		try {
			Double dVal = Double.parseDouble(num);
			return getHalfUpFormat(7).format(dVal);
		} catch (final Throwable th) {
			if(num != null)			
				return num;
			
			return "";
		}
	}

	
	public static boolean isGzipped(byte[] bytes) throws IOException {
		// Checks the two-byte gzip header. The magic constant's low byte comes first in the
		// stream, hence the shift for the second byte. Null or shorter input gives false.
		return (bytes != null) && (bytes.length >= 2) && (bytes[0] == (byte) (GZIPInputStream.GZIP_MAGIC))
				&& (bytes[1] == (byte) (GZIPInputStream.GZIP_MAGIC >> 8));
	}

	/**
	 * Null or unparseable text gives 0.
	 */
	public static double parseDoubleSafe(String val) {
		try {
			return Double.parseDouble(val);
		}catch(Throwable t){

		}
		return 0;
	}

	public static String addStrings(String val1, String v2) {
		try {
			Double d1 = Double.parseDouble(val1);
			Double d2 = Double.parseDouble(v2);
			
			// The sum is rounded half up to seven fraction digits, with the same format and ""
			// fallback as subtractStrings.
			return getHalfUpFormat(7).format((d1 + d2));
		}catch(Throwable t){
			return "";
		}
	}

	/**
	 * Builds a new instance per call, so callers never share state. Minimum fraction digits stay
	 * at the default, so 2.50 prints as "2.5".
	 */
	private static NumberFormat getHalfUpFormat(int precision) {
		NumberFormat numberFormat = 
			  NumberFormat.getNumberInstance(Locale.US);
		numberFormat.setRoundingMode(RoundingMode.HALF_UP);		
		numberFormat.setMaximumFractionDigits(precision);
		return numberFormat;
	}
	
	/**
	 * Returns "" when md5Hex cannot get an MD5 digest.
	 */
	public static final String md5Lower(final String s) {
		return md5Hex(s).toLowerCase();
	}

	public static String substringBeforeLast(final String input, String substring) {
		try {
			// Cuts at the last match: "a/b/c" with "/" gives "a/b". No match gives null, and a
			// null input throws inside the try and also gives null.
			int indexOf = input.lastIndexOf(substring);
			if (indexOf != -1)
				return input.substring(0, indexOf);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * numStr/d, then format 2 digitals
	 * return the input itself if it is not a number ("" if null), otherwise the formatted string
	 */
	public static String divideAndFormat(String numStr, double d) {
		try {
			// Divides before rounding half up to two fraction digits, so "1500" with d of 1000
			// gives "1.5". Unparseable input is returned unchanged, and null gives "".
			Double dVal = Double.parseDouble(numStr) / d;
			String val = getHalfUpFormat(2).format(dVal);
			final String itemPrice = "prettyFormatedNumericString  "+numStr+" : "+val;
			return val;
		} catch (final Throwable th) {
			th.printStackTrace();
		}
		if(numStr != null)
			return numStr;
		return "";
	}

	/**
	 * Like getHalfUpFormat, but FLOOR rounds toward negative infinity, which differs from
	 * truncation only for negative values.
	 */
	private static NumberFormat getFloorFormat(int precision) {
		NumberFormat numberFormat = 
			  NumberFormat.getNumberInstance(Locale.US);
		numberFormat.setRoundingMode(RoundingMode.FLOOR);
		numberFormat.setMaximumFractionDigits(precision);
		return numberFormat;
	}


	/**
	 * @param numStr pure numberic string without comma
	 * @param digits
	 * @return formated number string
	 */
	public static String formatStringWithDigits(String numStr,
			int digits) {
		// Unlike formatStringSix, commas are not stripped here, so "1,234" fails to parse and is
		// returned unchanged.
		try {
			Double dVal = Double.parseDouble(numStr);
			String val = getHalfUpFormat(digits).format(dVal);
			final String itemPrice = "prettyFormatedNumericString  "+numStr+" : "+val;
			return val;
		} catch (final Throwable th) {
			th.printStackTrace();
		}
		if(numStr != null)
			return numStr;
		return "";
	}

	public static String formatWithMaxDecimals(String num, int digits) {
		try {
			int count = 0;
			// Counts the dots so that a trailing dot after an earlier one, as in "1.2.", can be
			// dropped to give "1.2".
			for(int i=0 ; i<num.length() ; i++){
				if (num.charAt(i) == '.'){
					count++;
				}
			}
			if(num.substring(num.length()-1, num.length()).equals(".") && count > 1){
				return num.substring(0,num.length()-1);
			}
			
			// Parsing up front sends invalid text such as "1.2.3" to the catch, which returns it
			// unchanged. A single trailing dot, as in "12.", does parse, but its split has no
			// fraction element, so the index throws and that input also comes back unchanged.
			BigDecimal bd = new BigDecimal(num.replace(",", ""));
			String prettyNum = num;
			if(num.contains(".")){
				String[] splitStr = num.split("\\.");
				// The fraction is cut as text, so "1.23456" with 2 digits becomes "1.23".
				if(splitStr[1].length()>digits){
					num = splitStr[0]+"."+splitStr[1].substring(0, digits);
				}
				// A cut string ending in 0 is returned as text, which keeps zeros such as in
				// "1.50". Otherwise bd, parsed from the uncut value, is floored and regrouped, so
				// "-1.23456" gives "-1.24" and "1234.56" gives "1,234.56".
				if(num.substring(num.length()-1, num.length()).equals(".") || num.substring(num.length()-1, num.length()).equals("0")){
					prettyNum = num;
				}else{
					prettyNum = getFloorFormat(digits).format(bd);
				}
			}
			else{
				// Whole numbers are only regrouped: "1234" gives "1,234".
				prettyNum = getFloorFormat(digits).format(bd);
			}
			final String itemPrice = "prettyFormatedNumericString  "+num+" : "+prettyNum;
			return prettyNum;
		} catch (final Throwable th) {
			th.printStackTrace();
		}
		if(num != null)
			return num;
		return "";
	}
	
	public static final byte[] decryptBlowfish(byte[] encrypted, int offset, int length) {
		try { 
			// The key is the UTF-8 bytes of the session cipher key. ECB without padding needs the
			// length to be a multiple of the 8-byte Blowfish block; otherwise, or if any step
			// fails, the result is null.
			SecretKeySpec skeySpec = new SecretKeySpec(
					SessionManager.getInstance().getCipherKey().getBytes("UTF-8"), "Blowfish");
			Cipher cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			return cipher.doFinal(encrypted, offset, length);
		} catch (Throwable th) {
			th.printStackTrace();
		}
		return null;
	}

	public static double jsonToDouble(JSONObject jo, String key) {
		try {
			// Same fallbacks as jsonToLong, but parses a double and returns 0.0 on failure.
			return Double.parseDouble(jo.getString(key));
		}catch(Throwable t){
			final String itemPrice = "jsonConvert jsonToDouble Error : "+key;
			t.printStackTrace();
		}
		return 0.0;
	}
	
	public static byte[] gunzip(byte[] content) throws IOException {
		// The output buffer starts at the compressed size and grows as needed. A null content
		// throws here, before the try.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(content.length);
		GZIPInputStream gzip = null;
		try {
			gzip = new GZIPInputStream(new ByteArrayInputStream(content));
			byte[] buf = new byte[10240];
        
			int n;
			// Copies in 10240-byte chunks until read reports the end of the stream. A malformed
			// stream throws IOException, which propagates after the finally closes both streams.
			while ((n = gzip.read(buf, 0, 10240)) > 0)
				bos.write(buf, 0, n);
			bos.flush();
        	return bos.toByteArray();
		} finally {
			bos.close();
			if (gzip != null) gzip.close();
		}
    }
	
	public static final byte[] encryptBlowfish(byte[] dataToEncrypt) {
    	try {
    		// Uses the same session key and cipher mode as decryptBlowfish, so the data length
    		// must be a multiple of 8 bytes. Any failure gives null.
    		SecretKeySpec skeySpec = new SecretKeySpec(
					SessionManager.getInstance().getCipherKey().getBytes("UTF-8"), "Blowfish");
            final Cipher cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
            final String itemPrice = "encryptHexStringToBytes : "+cipher.getClass();
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            final String itemPrice1 = "encryptHexStringToBytes : "+dataToEncrypt.length;
			return cipher.doFinal(dataToEncrypt);
		} catch (Throwable t) {
			t.printStackTrace();
		}
        return null;
    }
	
	public static int jsonToInt(JSONObject jo, String key) {
		try {
			// Values that Integer.parseInt rejects, such as "1.5" or numbers beyond int range,
			// give 0, as do missing keys.
			return Integer.parseInt(jo.getString(key));
		}catch(Throwable t){
			final String itemPrice = "jsonConvert jsonToDouble Error : "+key;
			t.printStackTrace();
		}
		return 0;
	}

	public static void logMemoryUsage() {
		final StringBuilder memoryMsg = DebugLog.builder("------- dumpMemoryUsage maxMemory :  ");
		memoryMsg.append(Runtime.getRuntime().maxMemory() / (1024 * 1024d));
		memoryMsg.append(" , freeMemory : ");
		memoryMsg.append(Runtime.getRuntime().freeMemory() / (1024 * 1024d));
		memoryMsg.append(" , totalMemory : ");
		memoryMsg.append(Runtime.getRuntime().totalMemory() / (1024 * 1024d));
		memoryMsg.toString();
	}
	
	/**
     * Generate a MD5 hash from a string.
     * 
     * @param s
     *                String
     * @return String
     */
    public static final String md5Hex(final String s) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes() encodes with the platform default charset, so non-ASCII input hashes the
            // same only where that charset matches.
            digest.update(s.getBytes());
            final byte messageDigest[] = digest.digest();

            // Create Hex String
            final StringBuilder hexString = new StringBuilder();
            for (final byte b : messageDigest) {
                // Masking with 0xFF turns the signed byte into 0 to 255, so -1 becomes "ff". The
                // loop then pads single digits, giving "0a" for 10, for 32 hex characters in all.
                String hex = Integer.toHexString(0x00FF & b);
                while (hex.length() < 2)
                    hex = '0' + hex;
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (final NoSuchAlgorithmException ex) {
				AppLogger.getAGlobal().reportError(ErrorUtils.describe(ex));
				ex.printStackTrace();
        }
        return "";
    }

    public static final String readAssetAsString(String file) {
    	try {
	    	// Reads the named file from the app's assets through the activity context and decodes
	    	// it as UTF-8. An IOException gives null.
	    	InputStream is = ContextHolder.getActivityContext().getAssets().open(file);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			return new String(buffer, "UTF-8"); 
		} catch(IOException ex) {
			ex.printStackTrace();
    	}
    	return null;
    }
}
