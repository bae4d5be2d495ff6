/*
 * Maps a "message" holding one settings entry per exchange. getPQServerMasterResponse returns the
 * first entry whose exchange code equals the one given. getTargetURLString picks one of that
 * entry's four URL fields.
 */
package hk.com.lanberel.xml.model;

import base.app.debug.util.DebugLog;

import java.util.List;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "message", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class pq_server_enq_response extends XMLApiResponseMessage
{
	/**
	 * inline = true means the entries sit directly under the message element with no wrapper.
	 */
	@ElementList(required = false, inline = true)
	public List<pq_server_enq_response_pmp_settings> pq_server;

	@Override
	public void validate()
	{
		
	}
	
	/**
	 * Returns null when the list is null or nothing matches; an entry with a null exchange_code
	 * throws a NullPointerException that is not caught here.
	 */
	public pq_server_enq_response_pmp_settings getPQServerMasterResponse(String exchangeCode)
	{
		pq_server_enq_response_pmp_settings response = null;
		if(pq_server != null)
		{
		
			for(pq_server_enq_response_pmp_settings current : pq_server)
			{
				if(current.exchange_code.equals(exchangeCode))
				{
					response = current;
					break;
				}
			}
			
		}
		return response;
	}

	/**
	 * isDelay and isFailOver choose the field: false/false gives primary_url, false/true gives
	 * alt_urls, true/false gives primary_delay_url, and true/true gives alt_delay_urls. With no
	 * matching entry, or when a null list throws and is caught, the placeholder default is
	 * returned. A chosen field that is null returns null.
	 */
	public String getTargetURLString(String exchangeCode, boolean isDelay, boolean isFailOver)
	{
		String output = "http://DEFAULT/";
		try
		{
		
			for(pq_server_enq_response_pmp_settings current : pq_server)
			{
				String currentExchangeCode = current.exchange_code;
				
				String normal = current.primary_url;
				String delay = current.primary_delay_url;
				String normalFailOver = current.alt_urls;
				String delayFailOver = current.alt_delay_urls;
				
				if(currentExchangeCode.equals(exchangeCode))
				{
					if(isDelay)
					{
						if(isFailOver)
						{
							output = delayFailOver;
						}
						else
						{
							output = delay;
						}
					}
					else
					{
						if(isFailOver)
						{
							output = normalFailOver;
						}
						else
						{
							output = normal;
						}
					}
					break;
				}
			}
			
		}
		catch(Throwable e)
		{
			// Logs the exception message and falls through to return whatever output held when the
			// exception occurred.
			DebugLog.begin("getTargetURLString : ").append(e.getMessage()).toString();
		}
		return output;
	}
}
