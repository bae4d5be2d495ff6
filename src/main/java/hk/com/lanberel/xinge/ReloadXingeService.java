/*
 * IntentService whose onHandleIntent does nothing with its intents; its Handler field binds to the
 * looper of the thread that constructs the service.
 */
package hk.com.lanberel.xinge;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;

public class ReloadXingeService extends IntentService {

    final Handler handler = new Handler();

    public ReloadXingeService() {
        super("ReloadXingeService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

}
