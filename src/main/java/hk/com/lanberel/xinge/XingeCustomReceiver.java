/*
 * Turns each Xinge push text message into a local notification that opens PushResultActivity. When
 * the message's custom JSON has a "type" key, that JSON is passed along as the "type" extra. Every
 * notification joins one group and one channel, both named from AppConfig.NOTIFY_PREFIX. On API
 * 26+ the channel is created before posting, and on API 24+ a group summary with the fixed id -1
 * follows each child. The click, show, register, unregister and tag callbacks take no action.
 */
package hk.com.lanberel.xinge;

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

import hk.com.lanberel.LanberelAuthenticator.config.AppConfig;
import hk.com.lanberel.ui.activity.PushResultActivity;
import hk.com.lanberel.boa.trade.R;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class XingeCustomReceiver extends XGPushBaseReceiver {

    /**
     * Shared by the child and summary notifications; a summary only collapses children that carry
     * the same group key.
     */
    private static final String notifyGroup = AppConfig.NOTIFY_PREFIX + ".notify.gp";
    private static final String notifyChannel = AppConfig.NOTIFY_PREFIX + ".notify.channel";

    @Override
    public void onNotifactionClickedResult(Context context,
                                           XGPushClickedResult message) {

        String text = "BBBBBB1" + "onNotifactionClickedResult" + message;
    }

    @Override
    public void onNotifactionShowedResult(Context context,
                                          XGPushShowedResult notifiShowedRlt) {

    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {

        XGLocalMessage xgLocalMessage = new XGLocalMessage();
        xgLocalMessage.setTitle(message.getTitle());
        xgLocalMessage.setContent(message.getContent());

        Intent dialogIntent = new Intent(context, PushResultActivity.class);
        // NEW_TASK is needed to start an activity from a receiver's non-activity context;
        // SINGLE_TOP delivers to an instance already on top instead of stacking a new one.
        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        try {
            // Custom content that is missing or not JSON, or JSON without "type", throws
            // JSONException, so the intent goes out with no extra. For content {"type":"T1"}, the
            // "type" extra holds the whole object text, not just "T1".
            JSONObject object = new JSONObject(message.getCustomContent());
            String messageType = object.getString("type");
            if (messageType != null)
                dialogIntent.putExtra("type", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A request code taken from the current time gives each notification its own
        // PendingIntent, so each one opens with its own message's extras.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(context,
                        (int) System.currentTimeMillis(),
                        dialogIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // setAutoCancel(false) keeps the notification in the shade after it is tapped.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, notifyChannel)
                .setSmallIcon(R.drawable.row_icon)
                .setContentTitle(message.getTitle())
                .setContentText(message.getContent())
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ic_launcher))
                .setAutoCancel(false)
                .setDefaults(Notification.DEFAULT_ALL)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message.getContent()))
                .setContentIntent(resultPendingIntent)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setGroup(notifyGroup);

        mBuilder.setPriority(999999);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            try {
                // With GROUP_ALERT_SUMMARY, group children stay silent and only the summary sounds
                // or vibrates.
                mBuilder.setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY);
                // Channels exist from API 26. The builder above already names this channel id, and
                // on those versions a notification whose channel was never created is not shown.
                NotificationChannel notificationChannel = new NotificationChannel(notifyChannel, "Trade message", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription("Trade message");
                notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(notificationChannel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Notification notify = mBuilder.build();

        Random rand = new Random();

        // nextInt(8999) yields 0 to 8998, so ids run from 1000 to 9998; a draw of 42, for example,
        // posts under id 1042.
        int randomNum = rand.nextInt(8999) + 1000;

        notificationManager.notify(randomNum, notify);

        // Group summaries are shown from API 24. The fixed id -1 makes each new summary replace
        // the last one instead of adding another.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // Reuses this message's PendingIntent, so tapping the summary opens the latest
            // message.
            Notification summaryNotification = new NotificationCompat.Builder(context, notifyChannel)
                    .setContentTitle(message.getTitle())
                    .setContentText(message.getContent())
                    .setSmallIcon(R.drawable.row_icon)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message.getContent()))
                    .setGroup(notifyGroup)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentIntent(resultPendingIntent)
                    .setGroupSummary(true)
                    .build();

            notificationManager.notify(-1, summaryNotification);
        }

    }

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
    }
}
