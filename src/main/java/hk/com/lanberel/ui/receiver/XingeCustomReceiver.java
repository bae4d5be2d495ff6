/*
 * Handles callbacks from the Tencent XG push library; only the text-message callback has an
 * effect, turning each push into a system notification that opens PushResultActivity.
 * onTextMessage builds the launch intent with the custom JSON attached and wraps it in a
 * PendingIntent. It then builds a notification on one shared channel and group. On API 26 and up
 * it creates that channel before posting. On API 24 and up it also posts a group summary so the
 * messages stack together.
 */
package hk.com.lanberel.ui.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.activity.PushResultActivity;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 继承 XGPushBaseReceiver
 * 
 */
public class XingeCustomReceiver extends XGPushBaseReceiver {
	/**
	 * Group key shared by every message notification and the summary, so the system bundles them
	 * under one summary.
	 */
	private static final String groupName = ExtendedApplication.packageName + ".notify.gp";
	/**
	 * Channel id given to both builders; on API 26 and up, onTextMessage registers a channel with
	 * this id before notifying.
	 */
	private static final String channelId = ExtendedApplication.packageName + ".notify.channel";
	/** 注册结果 **/
	@Override
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
	}
	/** 反注册结果 **/
	@Override
	public void onUnregisterResult(Context context, int errorCode) {
	}
	
	/** 标签设置结果 **/
	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
	}

	/** 标签删除结果 **/
	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
	}

	/** 点击通知结果 **/
	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
		String temp = "BBBBBB" + "1onNotifactionClickedResult" + message;
	}

	/** 通知展示结果 **/
	@Override
	public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
	}
	
	/** 文本推送结果 **/
	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		XGLocalMessage localMessage = new XGLocalMessage();
		localMessage.setTitle(message.getTitle());
		localMessage.setContent(message.getContent());
		Intent intent = new Intent(context, PushResultActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		try {
			// If the custom content is not valid JSON or lacks a "type" key, a JSONException is
			// thrown and printed. The notification is still posted, just without the extra.
			JSONObject object = new JSONObject(message.getCustomContent());
            String type = object.getString("type");
            if(type != null){
                // The extra holds the whole JSON object as text, not only the "type" value.
                intent.putExtra("type", object.toString());
            }
		} catch (JSONException e) {
            e.printStackTrace();
        }
		// A request code taken from the current time gives each notification its own PendingIntent,
		// so each one opens with its own message's extras.
		PendingIntent resultIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// 从系统服务中获得通知管理器
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder;
		Notification n;

		builder = new NotificationCompat.Builder(context, channelId)
				.setSmallIcon(R.drawable.leftdrawer_bs)
				.setContentTitle(message.getTitle())
				.setContentText(message.getContent())
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
				.setAutoCancel(false)
				.setDefaults(Notification.DEFAULT_ALL)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message.getContent()))
				.setContentIntent(resultIntent)
				.setPriority(Notification.PRIORITY_MAX)
				.setGroup(groupName);
		builder.setPriority(999999);

		if(Build.VERSION.SDK_INT >= 26){
			try {
				// With GROUP_ALERT_SUMMARY, the child notifications in the group stay silent and
				// only the summary alerts.
				builder.setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY);
				int importance = NotificationManager.IMPORTANCE_HIGH;
				CharSequence name = "Trade message";
				String description = "Trade message";
				NotificationChannel mChannel =  new NotificationChannel(channelId, name, importance);
				mChannel.setDescription(description);
				mChannel.setImportance(importance);
				mChannel.enableLights(true);
				mChannel.enableVibration(true);
				// Creating a channel whose id already exists does not add a second one, so running
				// this on every message is allowed.
				mNotificationManager.createNotificationChannel(mChannel);
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		n = builder.build();
		// nextInt(8999) yields 0 to 8998, so ids run from 1000 to 9998. Most messages get a new
		// entry, but a clashing id replaces the earlier notification.
		mNotificationManager.notify(new Random().nextInt(8999) + 1000, n);

		if(Build.VERSION.SDK_INT >= 24) {
			NotificationCompat.Builder summaryBuilder= new NotificationCompat.Builder(context, channelId)
					.setContentTitle(message.getTitle())
					.setContentText(message.getContent())
					.setSmallIcon(R.drawable.app_icon)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(message.getContent()))
					.setGroup(groupName)
					.setPriority(Notification.PRIORITY_MAX)
					.setContentIntent(resultIntent)
					.setGroupSummary(true);
	        // The fixed id -1 never clashes with the child ids, which start at 1000, and each new
	        // summary replaces the previous one.
	        mNotificationManager.notify(-1, summaryBuilder.build());
		}
	}
}
