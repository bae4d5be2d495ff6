package app.error;

/**
 * Error raised by the app's own helpers, e.g. a malformed resource map in Utility.loadXmlMap.
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;

	public AppException(String message) {
		super(message);
	}
}
