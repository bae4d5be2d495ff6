/*
 * Maps a "message" response holding a wrapped list of access-method entries; validate only builds
 * a local string from the class name and checks nothing.
 */
package hk.com.lanberel.xml.model;

import java.util.ArrayList;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "message", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class price_quote_info_enq_response extends XMLApiResponseMessage
{
	@ElementList(required = false, inline = false)
	public ArrayList<price_quote_info_enq_response_method> iv_access_methods;

	@Override
	public void validate()
	{
		String message = "XMLApiResponseMessage " + String.valueOf(price_quote_info_enq_response.class);
	}
}
