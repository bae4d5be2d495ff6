package app.parser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Decodes JSON text: objects become Map (keys in order), arrays JsonArray, integers Long, other
 * numbers Double, true/false Boolean, null null and strings String. Malformed text throws
 * IllegalArgumentException.
 */
public class JsonDecoder {

	private String src;
	private int pos;

	public Object decode(String text) {
		src = text;
		pos = 0;
		Object value = readValue();
		skipBlanks();
		if (pos != src.length()) {
			throw error("unexpected text");
		}
		return value;
	}

	private IllegalArgumentException error(String what) {
		return new IllegalArgumentException(what + " at " + pos);
	}

	private void skipBlanks() {
		while (pos < src.length() && Character.isWhitespace(src.charAt(pos))) {
			pos++;
		}
	}

	private Object readValue() {
		skipBlanks();
		if (pos >= src.length()) {
			throw error("unexpected end");
		}
		char c = src.charAt(pos);
		if (c == '{') {
			return readObject();
		} else if (c == '[') {
			return readArray();
		} else if (c == '"') {
			return readString();
		} else if (src.startsWith("true", pos)) {
			pos += 4;
			return Boolean.TRUE;
		} else if (src.startsWith("false", pos)) {
			pos += 5;
			return Boolean.FALSE;
		} else if (src.startsWith("null", pos)) {
			pos += 4;
			return null;
		}
		return readNumber();
	}

	private Map<String, Object> readObject() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		pos++;
		skipBlanks();
		if (pos < src.length() && src.charAt(pos) == '}') {
			pos++;
			return map;
		}
		while (true) {
			skipBlanks();
			if (pos >= src.length() || src.charAt(pos) != '"') {
				throw error("key expected");
			}
			String key = readString();
			skipBlanks();
			if (pos >= src.length() || src.charAt(pos) != ':') {
				throw error("':' expected");
			}
			pos++;
			map.put(key, readValue());
			skipBlanks();
			if (pos < src.length() && src.charAt(pos) == ',') {
				pos++;
			} else if (pos < src.length() && src.charAt(pos) == '}') {
				pos++;
				return map;
			} else {
				throw error("',' or '}' expected");
			}
		}
	}

	private JsonArray readArray() {
		JsonArray array = new JsonArray();
		pos++;
		skipBlanks();
		if (pos < src.length() && src.charAt(pos) == ']') {
			pos++;
			return array;
		}
		while (true) {
			array.add(readValue());
			skipBlanks();
			if (pos < src.length() && src.charAt(pos) == ',') {
				pos++;
			} else if (pos < src.length() && src.charAt(pos) == ']') {
				pos++;
				return array;
			} else {
				throw error("',' or ']' expected");
			}
		}
	}

	private String readString() {
		StringBuilder sb = new StringBuilder();
		pos++;
		while (pos < src.length()) {
			char c = src.charAt(pos++);
			if (c == '"') {
				return sb.toString();
			}
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			if (pos >= src.length()) {
				break;
			}
			char e = src.charAt(pos++);
			switch (e) {
			case 'b': sb.append('\b'); break;
			case 'f': sb.append('\f'); break;
			case 'n': sb.append('\n'); break;
			case 'r': sb.append('\r'); break;
			case 't': sb.append('\t'); break;
			case 'u':
				if (pos + 4 > src.length()) {
					throw error("bad \\u escape");
				}
				sb.append((char) Integer.parseInt(src.substring(pos, pos + 4), 16));
				pos += 4;
				break;
			default: sb.append(e);
			}
		}
		throw error("unterminated string");
	}

	private Object readNumber() {
		int start = pos;
		boolean integer = true;
		while (pos < src.length()) {
			char c = src.charAt(pos);
			if (c == '.' || c == 'e' || c == 'E') {
				integer = false;
			} else if (!(c == '-' || c == '+' || (c >= '0' && c <= '9'))) {
				break;
			}
			pos++;
		}
		if (start == pos) {
			throw error("value expected");
		}
		String text = src.substring(start, pos);
		try {
			if (integer) {
				return Long.valueOf(text);
			}
			return Double.valueOf(text);
		} catch (NumberFormatException e) {
			throw error("bad number " + text);
		}
	}
}
