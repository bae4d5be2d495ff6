/*
 * Hosts one fragment whose class name arrives in the "ClassName" intent extra. onCreate
 * instantiates that class by reflection through its no-argument constructor and marks it with
 * setFragmentLiveCycle(true). It then places the fragment into fragmentCNtradeHome. The other
 * callbacks are empty or return fixed values.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.ExtendedFragment;

public class CNTradeHomeActivity extends ExtendedActivity implements MarketInfoFragment.OnFragmentViewCreatedListener  {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExtendedFragment extendedFragment = null;

        try {
            // The named class must be an ExtendedFragment subclass with a public no-argument
            // constructor. Load, instantiation and cast exceptions are caught and printed.
            extendedFragment =  (ExtendedFragment) Class.forName(getIntent().getStringExtra("ClassName")).newInstance();


        } catch (Exception e) {
            e.printStackTrace();
        }

        extendedFragment.setFragmentLiveCycle(true);


        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragmentCNtradeHome, extendedFragment);
        ft.commit();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onFragmentViewCreated(Fragment fragment) {

    }

    @Override
    public void initContent(Bundle savedInstanceState) {

    }

    /**
     * Always returns false regardless of its arguments.
     */
    @Override
    public boolean handleAction(int resendTimes, int msgID, Object fTag) {

        return false;

    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_cn_trade_home;
    }
}
