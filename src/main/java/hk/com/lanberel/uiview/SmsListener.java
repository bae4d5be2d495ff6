/*
 * Callback that receives the joined body text of one incoming SMS broadcast.
 */
package hk.com.lanberel.uiview;

public interface SmsListener {
	void onSmsReceived(String smsContent);
}
