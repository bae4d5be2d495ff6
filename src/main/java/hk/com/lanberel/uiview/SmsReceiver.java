/*
 * Joins the message bodies of every PDU in an SMS broadcast and passes the text to one static
 * listener. That listener is shared by all instances and must be set before a message arrives.
 * Empty text is not passed on, and any exception ends handling without output.
 */
package hk.com.lanberel.uiview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

public class SmsReceiver extends BroadcastReceiver {

	private static SmsListener listener;

	public static void setListener(SmsListener smsListener) {
		listener = smsListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Bundle pudsBundle = intent.getExtras();
			Object[] pdus = (Object[]) pudsBundle.get("pdus");
			String messages = "";
			// A long SMS arrives as several PDUs; joining the bodies in order rebuilds it, so
			// parts "Code 12" and "34" give "Code 1234".
			for (int i = 0; i < pdus.length; i++) {
				SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdus[i]);
				sms.getDisplayOriginatingAddress();
				messages += sms.getMessageBody();
			}

			if (!messages.equals(""))
				listener.onSmsReceived(messages);
		} catch (Exception e) {
			String error = "e = " + e.toString();
		}
	}
}
