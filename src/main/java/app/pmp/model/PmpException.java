/*
 * Checked exception with a message and an integer error code. The code stays 0 unless the
 * two-argument constructor sets it.
 */
package app.pmp.model;

/**
 * 异常信息类
 */
public class PmpException extends Exception {

	private int errorCode;

	public PmpException() {

	}

	public int getErrorCode() {
		return errorCode;
	}

	public PmpException(String msg) {
		super(msg);
	}

	public PmpException(String msg, int errorCode) {
		super(msg);
		this.errorCode = errorCode;
	}

}
