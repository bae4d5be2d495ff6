/*
 * Fragment counterpart of BaseSpiceActivity. Each fragment owns a BaseSpiceManager that is started
 * with the host activity as context in onStart and asked to stop in onStop. Exceptions are
 * printed, and the super call still runs.
 */
package hk.lanberel.ketradepro.marketinfo.retrofitspice;

import android.app.Fragment;

import hk.lanberel.ketradepro.marketinfo.network.MarketInfoService;

public class BaseSpiceFragment extends Fragment {

    private BaseSpiceManager spiceManager = new BaseSpiceManager(MarketInfoService.class);

    public BaseSpiceFragment() {
        super();
    }

    protected BaseSpiceManager getSpiceManager() {
        return spiceManager;
    }


    @Override
    public void onStart() {
        try {
            if (!getSpiceManager().isStarted()) {
                // Uses getActivity() as the context, so the manager is bound to the hosting
                // activity.
                getSpiceManager().start(getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStart();
    }


    @Override
    public void onStop() {
        try {
            if ((getSpiceManager() != null) && (getSpiceManager().isStarted())) {
                // Stops only a manager that reports it is started, which matches the guard in
                // onStart.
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
