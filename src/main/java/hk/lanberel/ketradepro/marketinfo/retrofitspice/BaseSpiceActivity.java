/*
 * Activity base that owns a BaseSpiceManager for MarketInfoService and ties it to the activity
 * lifecycle. It starts the manager in onStart and asks it to stop in onStop, and subclasses reach
 * it through getSpiceManager. Exceptions from either step are printed and swallowed, so the super
 * lifecycle call still runs.
 */
package hk.lanberel.ketradepro.marketinfo.retrofitspice;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import hk.lanberel.ketradepro.marketinfo.network.MarketInfoService;

public abstract class BaseSpiceActivity extends Activity {
    /**
     * Created with the activity, so each activity instance has its own manager.
     */
    private BaseSpiceManager spiceManager = new BaseSpiceManager(MarketInfoService.class);

    public BaseSpiceActivity() {
        super();
    }

    protected BaseSpiceManager getSpiceManager() {
        return spiceManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onStart() {
        try {
            // The isStarted check keeps a repeated onStart from starting the same manager twice.
            if (!getSpiceManager().isStarted()) {
                getSpiceManager().start(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logs the class name at error level on every start.
        Log.e("CurrenActivity", getClass().getName());
        super.onStart();
    }


    @Override
    protected void onStop() {
        try {
            if ((getSpiceManager() != null) && (getSpiceManager().isStarted())) {
                // shouldStop is only reached when the manager reports it is started.
                getSpiceManager().shouldStop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStop();
    }

    /**
     * Empty hooks that subclasses override.
     */
    public void refreshMarketInfo() {
    }

    public void reloadData() {
    }
}
