/*
 * Callback that receives the body text of an incoming SMS.
 */
package hk.com.lanberel.ui.receiver;

public interface SmsListener {
	public abstract void onSmsReceived(String msg);
}
