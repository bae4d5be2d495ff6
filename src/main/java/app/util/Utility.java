/*
 * Provides a lazily created shared instance with helpers for AES encryption and decryption of text
 * carried as hex, screen width in density-independent units, and loading key-value XML and JSON
 * raw resources by name. The resource and screen helpers reach the Android Context through
 * AppManager, so its main Activity must already be set. The first getInstance call also builds
 * fifteen static DecimalFormat objects covering whole, three-to-five, one, two and six decimal
 * places, each in plain, forced-minus and forced-plus variants, all forced to US separators.
 * Failures in the crypto and resource helpers are caught and turned into a null or empty result
 * rather than thrown.
 */
package app.util;

import android.content.res.XmlResourceParser;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.InputStream;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import app.error.AppException;

//Utility methods for static data manipulation

public class Utility {
	private static Utility instance;

	/**
	 * These static formats stay null until the first getInstance call fills them.
	 */
	private static DecimalFormat wholeNumberNegFormat;
	private static DecimalFormat wholeNumberPosFormat;
	private static DecimalFormat wholeNumberFormat;
	private static DecimalFormat preciseNegFormat;
	private static DecimalFormat precisePosFormat;
	private static DecimalFormat preciseFormat;
	private static DecimalFormat oneDecimalNegFormat;
	private static DecimalFormat oneDecimalPosFormat;
	private static DecimalFormat oneDecimalFormat;
	private static DecimalFormat twoDecimalNegFormat;
	private static DecimalFormat twoDecimalPosFormat;
	private static DecimalFormat twoDecimalFormat;
	private static DecimalFormat sixDecimalNegFormat;
	private static DecimalFormat sixDecimalPosFormat;
	private static DecimalFormat sixDecimalFormat;

	/**
	 * Singleton controller
	 */
	private Utility() { }

	/**
	 * Gets the singleton, creating the shared number formats on first use
	 * @return Utility singleton
	 */
	public static synchronized Utility getInstance() {
		if(instance == null) {
			instance = new Utility();

			wholeNumberNegFormat = new DecimalFormat();
			// Keeps the usual minus sign, with rounding to whole numbers and grouping; for example
			// -1234.6 formats as "-1,235".
			wholeNumberNegFormat.setNegativePrefix("-");
			wholeNumberNegFormat.setMinimumFractionDigits(0);
			wholeNumberNegFormat.setMaximumFractionDigits(0);
			Utility.useUsSymbols(wholeNumberNegFormat);

			wholeNumberPosFormat = new DecimalFormat();
			// Adds a plus sign to non-negative values, so 1234.4 formats as "+1,234" and 0 as
			// "+0", while negatives keep the default minus.
			wholeNumberPosFormat.setPositivePrefix("+");
			wholeNumberPosFormat.setMinimumFractionDigits(0);
			wholeNumberPosFormat.setMaximumFractionDigits(0);
			Utility.useUsSymbols(wholeNumberPosFormat);

			wholeNumberFormat = new DecimalFormat();
			wholeNumberFormat.setMinimumFractionDigits(0);
			wholeNumberFormat.setMaximumFractionDigits(0);
			Utility.useUsSymbols(wholeNumberFormat);

			preciseNegFormat = new DecimalFormat();
			preciseNegFormat.setNegativePrefix("-");
			// Shows at least three and at most five decimals, so 1.2 becomes "1.200" and 1.234567
			// rounds to "1.23457".
			preciseNegFormat.setMinimumFractionDigits(3);
			preciseNegFormat.setMaximumFractionDigits(5);
			Utility.useUsSymbols(preciseNegFormat);

			precisePosFormat = new DecimalFormat();
			precisePosFormat.setPositivePrefix("+");
			precisePosFormat.setMinimumFractionDigits(3);
			precisePosFormat.setMaximumFractionDigits(5);
			Utility.useUsSymbols(precisePosFormat);

			preciseFormat = new DecimalFormat();
			preciseFormat.setMinimumFractionDigits(3);
			preciseFormat.setMaximumFractionDigits(5);
			Utility.useUsSymbols(preciseFormat);

			oneDecimalNegFormat = new DecimalFormat();
			oneDecimalNegFormat.setNegativePrefix("-");
			// Exactly one decimal: 2 becomes "2.0", and 2.25 rounds half-even to "2.2".
			oneDecimalNegFormat.setMaximumFractionDigits(1);
			oneDecimalNegFormat.setMinimumFractionDigits(1);
			Utility.useUsSymbols(oneDecimalNegFormat);

			oneDecimalPosFormat = new DecimalFormat();
			oneDecimalPosFormat.setPositivePrefix("+");
			oneDecimalPosFormat.setMaximumFractionDigits(1);
			oneDecimalPosFormat.setMinimumFractionDigits(1);
			Utility.useUsSymbols(oneDecimalPosFormat);

			oneDecimalFormat = new DecimalFormat();
			oneDecimalFormat.setMaximumFractionDigits(1);
			oneDecimalFormat.setMinimumFractionDigits(1);
			Utility.useUsSymbols(oneDecimalFormat);

			twoDecimalNegFormat = new DecimalFormat();
			twoDecimalNegFormat.setNegativePrefix("-");
			twoDecimalNegFormat.setMaximumFractionDigits(2);
			twoDecimalNegFormat.setMinimumFractionDigits(2);
			Utility.useUsSymbols(twoDecimalNegFormat);

			twoDecimalPosFormat = new DecimalFormat();
			twoDecimalPosFormat.setPositivePrefix("+");
			twoDecimalPosFormat.setMaximumFractionDigits(2);
			twoDecimalPosFormat.setMinimumFractionDigits(2);
			Utility.useUsSymbols(twoDecimalPosFormat);

			twoDecimalFormat = new DecimalFormat();
			twoDecimalFormat.setMaximumFractionDigits(2);
			twoDecimalFormat.setMinimumFractionDigits(2);
			Utility.useUsSymbols(twoDecimalFormat);

			// Exactly six decimals, padding with zeros, so 0.5 becomes "0.500000".
			sixDecimalNegFormat = new DecimalFormat();
			sixDecimalNegFormat.setNegativePrefix("-");
			sixDecimalNegFormat.setMaximumFractionDigits(6);
			sixDecimalNegFormat.setMinimumFractionDigits(6);
			Utility.useUsSymbols(sixDecimalNegFormat);

			sixDecimalPosFormat = new DecimalFormat();
			sixDecimalPosFormat.setPositivePrefix("+");
			sixDecimalPosFormat.setMaximumFractionDigits(6);
			sixDecimalPosFormat.setMinimumFractionDigits(6);
			Utility.useUsSymbols(sixDecimalPosFormat);

			sixDecimalFormat = new DecimalFormat();
			sixDecimalFormat.setMaximumFractionDigits(6);
			sixDecimalFormat.setMinimumFractionDigits(6);
			Utility.useUsSymbols(sixDecimalFormat);
		}
		return instance;
	}

	/**
	 *  Translate AES encrypted data
	 *	@param encrypted  hex encoded encrypted data; raw bytes are used if it is not valid hex
	 *	@param key  AES key
	 *	@return decrypted data in string format
	 */
	public String decryptAes(String encrypted, String key) {
		byte[] rawData;
		// Input is tried as hex first; odd-length or non-hex text raises DecoderException and
		// falls back to its raw bytes in the platform default charset.
		try { rawData = org.apache.commons.codec.binary.Hex.decodeHex(encrypted.toCharArray()); }
		catch(org.apache.commons.codec.DecoderException ex) { rawData = encrypted.getBytes(); }

		// The key bytes are used directly as the AES key, so they must be 16, 24 or 32 bytes long;
		// any other length fails in cipher init, which is caught and ends in null, while a null
		// key throws here uncaught.
		byte[] rawKey = key.getBytes();
		SecretKeySpec skeySpec = null;
		byte[] decipher = null;

		try {
			SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
			KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
			keyGenerator.init(128, secureRandom);
			skeySpec = new SecretKeySpec(rawKey, "AES");
		} catch (Exception ex) {
			if(ServerConfig.DEBUG_LOGGING) Log.e("Utility", "AES secret key spec error");
		}

		try {
			// encryptAes uses the same transformation name, so hex produced there with the same
			// key decrypts here.
			Cipher d_cipher = Cipher.getInstance("AES");
			d_cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			decipher = d_cipher.doFinal(rawData);
		} catch (Exception ex) {
			if(ServerConfig.DEBUG_LOGGING) Log.e("Utility", "AES decryption error");
		}

		// Null is the only failure signal for a bad key, bad padding or bad data, so callers must
		// check for it.
		if(decipher == null) return null;
		return new String(decipher);
	}

	public String encryptAes(String data, String key) {
		// A null key throws here uncaught, while a null data throws inside the try below and
		// yields null.
		byte[] rawKey = key.getBytes();

		SecretKeySpec skeySpec = null;
		byte[] encrypted = null;

		try {
			SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
			KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
			keyGenerator.init(128, secureRandom);
			skeySpec = new SecretKeySpec(rawKey, "AES");
		} catch (Exception ex) {
			if(ServerConfig.DEBUG_LOGGING) Log.e("Utility", "AES secret key spec error");
		}

		try {
			Cipher d_cipher = Cipher.getInstance("AES");
			d_cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			encrypted = d_cipher.doFinal(data.getBytes("UTF-8"));
		} catch (Exception ex) {
			if(ServerConfig.DEBUG_LOGGING) Log.e("Utility", "AES encryption error");
		}

		if(encrypted == null) return null;
		// The ciphertext is returned as two lowercase hex characters per byte, which decryptAes
		// decodes back to bytes before decrypting.
		return new String(org.apache.commons.codec.binary.Hex.encodeHex(encrypted));
	}

	/**
	 * Gets the screen width for the current device
	 */
	public Integer getScreenWidth() {
		DisplayMetrics displayMetrics = AppManager.getInstance().getContext().getResources().getDisplayMetrics();
		// Divides pixels by density and truncates toward zero, so 1080 pixels at density 2.625
		// gives 411.
		return (int)((displayMetrics.widthPixels) / displayMetrics.density);
	}
	
	/**
	 *  Maps an XML file inside the res folder as KVP
	 *  @param fileName Name of the file
	 *  @return Map<String,String> KVP
	 */
	public Map<String,String> loadXmlMap(String fileName) {
		Map<String,String> xmlMap = new HashMap<String, String>();

		// getIdentifier gives 0 for an unknown name, and getXml then throws outside the try, so a
		// missing resource propagates instead of yielding an empty map.
		int resourceID = AppManager.getInstance().getContext().getResources().getIdentifier(fileName, "xml", AppManager.getInstance().getContext().getPackageName());
		XmlResourceParser xml = AppManager.getInstance().getContext().getResources().getXml(resourceID);

		String key = null;
		String value = null;

		try {
			// -1 matches no parser event constant, so the first pass only calls next to move to
			// the first real event.
			int eventType = -1;

			// Find Record Tags
			while (eventType != XmlResourceParser.END_DOCUMENT) {
				if (eventType == XmlResourceParser.START_TAG) {

					// Only entry tags set key; any other start tag leaves the previous key in
					// place.
					if (xml.getName().equals("entry")) {
						key = xml.getAttributeValue(null, "key");
						if(key == null) {
							throw new AppException("Key is NULL");
						}
					}
				} else if(eventType == XmlResourceParser.TEXT) {
					value = xml.getText();
					if(value == null) {
						throw new AppException("Value is NULL");
					}
				} else if(eventType == XmlResourceParser.END_TAG) {
					// Every end tag, including the root's, needs a key and value already seen, and
					// neither is reset after a put; for "<map><entry key="a">1</entry><entry
					// key="b">2</entry></map>" the map ends as a=1, b=2, with the closing map tag
					// re-putting b=2, and a repeated key keeps its last value.
					if(value != null && key != null) {
						xmlMap.put(key, value);
					} else {
						throw new AppException("Key or Value is NULL");
					}
				}
				eventType = xml.next();
			}
		}  catch(Exception e) {
			if(ServerConfig.DEBUG_LOGGING) Log.e("Utility", "Exception while mapping - " + e.getMessage());
		} finally { xml.close(); }

		return xmlMap;
	}

	/**
	 *  Loads a raw file inside the res folder as JSON
	 *  @param fileName Name of the file
	 *  @return JSONObject JSON object
	 */
	public JSONObject loadRawJson(String fileName) {
		JSONObject json = null;

		InputStream is = AppManager.getInstance().getContext().getResources().openRawResource(
				AppManager.getInstance().getContext().getResources().getIdentifier(fileName,"raw", AppManager.getInstance().getContext().getPackageName()));
		try {
			int size = Integer.valueOf(is.available());
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();

			json = new JSONObject(new String(buffer, "utf-8"));

		} catch (Exception e) {
			if(ServerConfig.DEBUG_LOGGING) Log.e("Utility", "Exception while reading " + fileName + " - " + e.getMessage());
		}

		// A read or parse failure still yields an empty JSONObject, though a missing resource
		// throws from openRawResource before the try.
		if(json == null) {
			json = new JSONObject();
		}

		return json;
	}

	/**
	 * Swaps in US symbols only when the grouping separator is not a comma or the decimal separator
	 * is not a period; under a German default locale 1234.5 would show as "1.234,5" and after the
	 * swap shows as "1,234.5".
	 */
	public static void useUsSymbols(DecimalFormat format) {
		if(format.getDecimalFormatSymbols().getGroupingSeparator() != ',' ||
				format.getDecimalFormatSymbols().getDecimalSeparator() != '.') {

			format.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
		}
	}
}
