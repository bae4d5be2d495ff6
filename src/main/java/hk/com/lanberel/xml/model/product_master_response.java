/*
 * Maps a "message" response holding a wrapped products list. The constructor and validate both
 * build a debug string "XMLApiResponseMessage", then the class, " : " and the list size, only when
 * the list is non-null.
 */
package hk.com.lanberel.xml.model;

import base.app.debug.util.DebugLog;

import java.util.ArrayList;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "message", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class product_master_response extends XMLApiResponseMessage
{
	@ElementList(required = false, inline = false)
	public ArrayList<product_master_response_product> products;
	
	/**
	 * products has no initializer and so is still null when this body runs.
	 */
	public product_master_response() 
	{
		if (products != null)
		{
			StringBuilder builder = DebugLog.begin("XMLApiResponseMessage ");
			DebugLog.appendClass(product_master_response.class, builder, " : ");
			builder.append(products.size()).toString();
		}
	}

	/**
	 * Reports the product count only when the list is non-null; no entry is checked.
	 */
	@Override
	public void validate()
	{
		if (products != null)
		{
			StringBuilder builder = DebugLog.begin("XMLApiResponseMessage ");
			DebugLog.appendClass(product_master_response.class, builder, " : ");
			builder.append(products.size()).toString();
		}
	}
}
