/*
 * Base type for XML responses with a message root. It maps the common status, error and prompt
 * elements and the msgnum, msg_tag and type attributes, all of them optional. Each instance also
 * records a local timestamp when it is constructed. Subclasses add their own payload fields and
 * override validate.
 */
package hk.com.lanberel.xml.model;

import base.app.debug.util.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class XMLApiResponseMessage {

	@Element(required = false)
	public String																		error;

	@Element(required = false)
	public String																		error_code;

	@Element(required = false)
	public String																		information;

	@Element(required = false)
	public String																		message_prompt;

	@Element(required = false)
	public String																		status;

	@Element(required = false)
	public String																		target_url;
	
	@Element(required = false)
	public String																		errorCode;
	
	@Element(required = false)
	public String																		errorBasicStockInfo;	

	@Attribute(required = false)
	public String																		msgnum;

	@Attribute(required = false)
	public String																		msg_tag;

	@Attribute(required = false)
	public String																		type;

	/**
	 * Set by the constructor, so a parsed response records when this object was created, not
	 * anything sent in the XML.
	 */
	public String																		__lastUpdated						= null;

	public XMLApiResponseMessage() {

		this.generateLastUpdated();
	}

	private void generateLastUpdated() {

		// Locale.ENGLISH keeps the digits and separators fixed regardless of the device locale.
		this.__lastUpdated = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
	}

	public String getLastUpdated() {

		return this.__lastUpdated;
	}

	public String getStatus() {

		return this.status;
	}

	public void print() {

	}

	/**
	 * Only passes the runtime class name to DebugLog's builder.
	 */
	public void validate() {

		DebugLog.newBuilder("XMLApiResponseMessage ").append(this.getClass()).toString();
	}
}
