package app.parser;

import java.util.ArrayList;

/**
 * A JSON array as JsonDecoder returns it; elements are decoded values.
 */
public class JsonArray extends ArrayList<Object> {

	private static final long serialVersionUID = 1L;

}
