/*
 * Maps one access-method entry of connection, broker and login fields, and builds a login URL from
 * them. getDZHILoginURL appends getDZHIQuoteLoginWebServiceAuthCode to getDZHILoginBaseURL and
 * returns null unless both are non-null. The auth code packs broker code, login, password, a fixed
 * "1" and a GMT+8 timestamp into one string. That string is padded, encrypted with the secret key
 * from the session's user settings, then encoded.
 */
package hk.com.lanberel.xml.model;

import hk.com.lanberel.WebServiceAuth;
import hk.com.lanberel.api.SessionManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Root(name = "method", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class price_quote_info_enq_response_method extends XMLApiResponseMessage
{
	public String md_ivcode;
	public String md_exchange_code;
	public String md_offset_time;
	public String md_brokername;
	public String md_brokercode;
	public String md_login;
	public String md_password;
	public String md_gts_acc;
	public String md_mob_conn_info;
	public String md_iv_conn_info;	
	public String md_iv_distributor_id;
	
	/**
	 * Appends "?ac=" to md_iv_conn_info, so the auth code can follow it directly; returns null
	 * when the connection info is absent.
	 */
	public String getDZHILoginBaseURL()
	{
		String loginURL = null;
		String iv_conn_info = this.md_iv_conn_info;
		
		if(iv_conn_info != null)
		{
			loginURL = String.format("%s?ac=", iv_conn_info);
		}
		
		return loginURL;
	}

	public String getDZHILoginURL()
	{
		String loginURL = null;
		String baseURL = this.getDZHILoginBaseURL();
		String webServiceAuthCode = this.getDZHIQuoteLoginWebServiceAuthCode();
		
		if((baseURL != null) && (webServiceAuthCode != null))
		{
			loginURL = String.format("%s%s", baseURL, webServiceAuthCode);
		}
		
		return loginURL;
	}

	/**
	 * Returns null when md_login is null or when encoding, encryption or encoding of the result
	 * throws.
	 */
	public String getDZHIQuoteLoginWebServiceAuthCode()
	{
		String webServiceAuthCode = null;
		
		String userName = this.md_login;
		String password = this.md_password;
		
		if(userName != null)
		{
			String quoteMeterInboundIdentifier = "1";
			String secretKey = SessionManager.getInstance().getUserSetting().QuoteMeterSecretKey;
			String ds = this.md_brokercode;
			
			int offsetTime = 0;
			
			// md_offset_time is read as seconds; a null or non-numeric value leaves the offset at
			// 0.
			try { offsetTime = Integer.parseInt(this.md_offset_time); } catch(Throwable e) {}
			
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);			
			formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			
			// An offset of 30 makes the timestamp 30 seconds after the current time, written in
			// GMT+8 as year to second with no separators.
			String timeString = formatter.format(new Date(System.currentTimeMillis() + 1000 * offsetTime));

			String transformString = String.format("%s|%s|%s|%s|%s", ds, userName, password, quoteMeterInboundIdentifier, timeString);
			byte[] transformBytes;
			
			// Pads to a multiple of 8 characters: length 37 leaves remainder 5, so 3 spaces make
			// 40. At length 40 the remainder is 0, so a full 8 spaces are added, giving 48; the
			// padding is always 1 to 8 spaces.
			int reminder = transformString.length() % 8;
			int paddingLength = 8 - reminder;
			int i = 0;
			
			for(i=0; i<paddingLength; i++)
			{
				transformString += " ";
			}
			
			try
			{
				transformBytes = transformString.getBytes("UTF-8");
				
				byte[] encryptedBytes = WebServiceAuth.getInstance().encryptBytes(transformBytes, secretKey);
				
				webServiceAuthCode = WebServiceAuth.getInstance().encodeEncrypted(encryptedBytes);
			}
			catch(Throwable e) {}
		}
		
		return webServiceAuthCode;
	}
	
	/**
	 * Builds a local string from the class name only; nothing is checked.
	 */
	@Override
	public void validate()
	{
		String message = "XMLApiResponseMessage " + String.valueOf(price_quote_info_enq_response_method.class);
	}
}
