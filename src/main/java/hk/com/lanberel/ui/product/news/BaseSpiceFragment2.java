/*
 * Gives each fragment its own request manager for the market info service, which is started when
 * the fragment starts and asked to stop when it stops.
 */
package hk.com.lanberel.ui.product.news;

import android.app.Fragment;
import android.os.Bundle;

import hk.lanberel.ketradepro.marketinfo.network.MarketInfoService;
import hk.lanberel.ketradepro.marketinfo.retrofitspice.BaseSpiceManager;
import hk.com.lanberel.ui.ExtendedFragment;

public class BaseSpiceFragment2 extends ExtendedFragment {

    private BaseSpiceManager spiceManager = new BaseSpiceManager(
            MarketInfoService.class);

    protected BaseSpiceManager getSpiceManager() {
        return spiceManager;
    }

    @Override
    public void onStart() {

        // The isStarted check keeps a repeated onStart from starting the manager twice, and
        // exceptions are printed and swallowed so super.onStart still runs.
        try {
            if (!getSpiceManager().isStarted())
                getSpiceManager().start(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    public void onStop() {

        try {
            // Only a started manager is told to stop, and failures are printed so that
            // super.onStop is still reached.
            if (getSpiceManager() != null && getSpiceManager().isStarted()) {
                getSpiceManager().shouldStop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    public void initialize(Bundle savedInstanceState) {

    }

    @Override
    public void onFragmentViewCreated(Fragment fragment) {

    }

}
