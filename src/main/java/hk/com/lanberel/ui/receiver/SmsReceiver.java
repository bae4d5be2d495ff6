/*
 * Unpacks each PDU in an SMS broadcast into a message and passes its body text to one static
 * listener, which setListener installs for all receiver instances.
 */
package hk.com.lanberel.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

public class SmsReceiver extends BroadcastReceiver {
	private static SmsListener listener;;

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Bundle bundle = intent.getExtras();
			Object[] pdus = (Object[]) bundle.get("pdus");
			// A long SMS can arrive as several PDUs, and each one reaches the listener as a
			// separate body.
			for (int i = 0; i < pdus.length; i++) {
				byte[] pdu = (byte[]) pdus[i];
				SmsMessage message = SmsMessage.createFromPdu(pdu);
				message.getDisplayOriginatingAddress();
				String content = message.getMessageBody();
				// The listener stays null until setListener runs. A null listener or a missing
				// "pdus" extra throws, and the catch below swallows the error, which ends the loop
				// at that PDU.
				listener.onSmsReceived(content);
			}
		} catch (Exception e) {
			String error = "e = " + e.toString();
		}
	}

	public static void setListener(SmsListener smsListener) {
		listener = smsListener;
	}
}
