/*
 * Builds hex-encoded Blowfish tokens for web service requests from values held by SessionManager.
 * Each token is pipe-separated text, padded with spaces to a multiple of 8 characters, encrypted
 * through CipherUtil with a caller-chosen key and then hex-encoded. One eagerly created instance
 * serves all callers and holds no state of its own.
 */
package hk.com.lanberel;

import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.CipherUtil;
import hk.com.lanberel.api.SessionManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class WebServiceAuth {
  private static final WebServiceAuth instance = new WebServiceAuth();
  public static WebServiceAuth getInstance() {
    return instance;
  }

  
  public String getLanberelWebServiceAuthCode() {
	  // The literal site ID and the encryption key's initial value are kept when their session
	  // lookups throw, because those failures are swallowed.
	  String siteId = "KimEng";
	try {
		siteId = SessionManager.getInstance().getConnectionSessionSetting().SiteID;
	} catch (Throwable t) {
	}
	  // UTC with a fixed English locale gives the same 14-digit yyyyMMddHHmmss stamp whatever the
	  // device's time zone.
	  SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
      sdf.setTimeZone(TimeZone.getTimeZone("UTC"));


      String timeStamp = sdf.format(new Date());
      
      String encryptionKey = "";
      try {
    	  encryptionKey = SessionManager.getInstance().getUserSetting().LanberelSHKWSEncryptionKey();
	} catch (Throwable t) {
	}
      return buildAuthCode(siteId, "*", timeStamp,encryptionKey);
  }
  
  public String getLanberelWebServiceLanguage(){
	  return AppLanguage.getInstance().getXMLMessageLanguageKey();
  }

  public String getNVQuoteWebServiceAuthCode() {
      // None of these lookups is guarded, so a missing session or user setting throws to the
      // caller.
      String siteCode = SessionManager.getInstance().getUserSetting().QuoteMeterSiteCode;
      String category = SessionManager.getInstance().getPriceEntitlementValue("HKEX");
      String timeStamp = SessionManager.getInstance().getUserSetting().QuoteMeterDateTime();
      final String itemPrice = "---------- getNVQuoteWebServiceAuthCode timestamp : "+timeStamp;
      
      return buildAuthCode(siteCode, category, timeStamp,
              SessionManager.getInstance().getUserSetting().QuoteMeterSecretKey);
  }
  
  
  public String buildPpsAuthCode(String encryptionKey, String subscriptionCode, String subscriptionItem, String streamingProduct, String delayType, String productCode){
	  
	  // Seconds since the epoch plus a random int, which may be negative, make every token differ
	  // even for identical inputs.
	  long timestamp = System.currentTimeMillis() / 1000;
	  
      String authCode = "";
      String inputStr = String.format("%s|%s|%s|%s|%s|%s|%s", subscriptionCode, subscriptionItem, streamingProduct, delayType, "" + timestamp, productCode, "" + (new Random()).nextInt());
      try {
          // Padding counts characters, which equals the UTF-8 byte count only for ASCII text; a
          // 37-character string gets 3 spaces to reach 40. Any failure leaves authCode as "".
          int paddingLen = 8 - (inputStr.length() % 8);
          for (int i=0; i<paddingLen; i++)
        	  inputStr = inputStr + " ";
          final String itemPrice = "PPS_input : " + inputStr;

          byte[] encrypted = encryptBytes(inputStr.getBytes("UTF-8"), encryptionKey);
          authCode = encodeEncrypted(encrypted);
          final String itemPrice1 = "PPS_encrypted : "+authCode;
      } catch (Throwable t) {
      }

      return authCode;
  }
  
  private String buildAuthCode(String subscriptionCode,
          String subscriptionItem, String timeStamp, String encryptionKey) {
      try {
          // Format the text string to be encrypted
              String toEncrypt = String.format("%s|%s|%s", subscriptionCode,
                      subscriptionItem, timeStamp);
          // Pad to multiple of 8
          int paddingLen = 8 - (toEncrypt.length() % 8);
          for (int i = 0; i < paddingLen; i++)
              toEncrypt = toEncrypt + " ";
          
          // Encrypt
          byte[] encrypted = encryptBytes(toEncrypt.getBytes("UTF-8"), encryptionKey);
          
          // Encode Encrypted byte array
          String res = encodeEncrypted(encrypted);
          
          return res;
      } catch (Exception e) {
          e.printStackTrace();
          return "";
      }
  }
  
  /**
   * Delegates to CipherUtil with the given key, so the input length must suit its Blowfish mode.
   */
  public final byte[] encryptBytes(byte[] byteData, String encryptionKey) {
	    return CipherUtil.getInstance().encryptBlowfish(byteData, encryptionKey);
  }
  
  /**
   * Delegates the byte-to-hex conversion to CipherUtil.
   */
  public String encodeEncrypted(byte[] bytes) {
  	return CipherUtil.getInstance().toHexString(bytes);
  }

}
