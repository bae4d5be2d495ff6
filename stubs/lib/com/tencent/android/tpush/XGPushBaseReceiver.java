// Stand-in for the Tencent push SDK (not served on Maven Central): the app's push receiver is handed a
// pushed message as a broadcast with the extras below and gets it through onTextMessage.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final String EXTRA_TITLE = "com.tencent.android.tpush.title";
    public static final String EXTRA_CONTENT = "com.tencent.android.tpush.content";

    @Override
    public void onReceive(Context context, Intent intent) {
        onTextMessage(context, new XGPushTextMessage(intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_CONTENT),
                intent.getStringExtra(XGPushManager.EXTRA_CUSTOM_CONTENT)));
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);
    public abstract void onUnregisterResult(Context context, int errorCode);
    public abstract void onSetTagResult(Context context, int errorCode, String tagName);
    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);
    public abstract void onTextMessage(Context context, XGPushTextMessage message);
    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);
    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);
}
