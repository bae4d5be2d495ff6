/*
 * Reuses the second-password change behaviour of Change2ndPasswordActivity but inflates its own
 * layout. Its other overrides are empty or return false, so it adds no fragment, content or action
 * handling of its own.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.os.Bundle;

import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.api.ConnectionListener;
import hk.com.lanberel.boa.trade.R;

public class SecChange2ndPasswordActivity extends Change2ndPasswordActivity implements MarketInfoFragment.OnFragmentViewCreatedListener, ConnectionListener {
    static {
        String bottomButtonHiddenKey = ExtendedApplication.getAppContext().getPackageName() + ".BOTTOM_BUTTON_HIDDEN";
    }

    @Override
    public void onFragmentViewCreated(Fragment fragment) {
    }

    @Override
    public void initContent(Bundle savedInstanceState) {

    }

    @Override
    public int getLayoutResourceId() {
        // This is the only override that changes what the inherited screen shows.
        return R.layout.activity_sec_change_2ndpassword;
    }

    @Override
    public boolean handleAction(int actionId, int arg1, Object arg2) {
        return false;
    }

}
