/*
 * Hosts the settings screen and passes its own visibility on to the SettingFragment in its layout.
 * On pause and on resume it posts a task through AppUtils.postDelayed2 with the value 100. That
 * task finds the fragment by R.id.fragmentSetting and tells it that its children will hide or
 * appear.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.os.Bundle;

import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.com.lanberel.LanberelAuthenticator.settings.AppUtils;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.fragment.SettingFragment;

public class SettingActivity extends ExtendedActivity implements MarketInfoFragment.OnFragmentViewCreatedListener{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onPause() {
        super.onPause();

        // The fragment is looked up when the task runs, not when it is posted, so it always
        // reflects the fragment manager's state at that moment.
        AppUtils.getInstance().postDelayed2(new Runnable() {
            @Override
            public void run() {
                SettingFragment fragment=(SettingFragment)
                        getFragmentManager().findFragmentById(R.id.fragmentSetting);
                fragment.notifyAllChildWillHidden();
            }
        }, 100);
    }

    @Override
    public void onResume() {
        super.onResume();






        // Mirrors onPause, so every hide notice is later matched by an appear notice on return.
        AppUtils.getInstance().postDelayed2(new Runnable() {
            @Override
            public void run() {
                SettingFragment fragment=(SettingFragment)
                        getFragmentManager().findFragmentById(R.id.fragmentSetting);
                fragment.notifyAllChildWillAppear();
            }
        }, 100);
    }

    @Override
    public void initContent(Bundle savedInstanceState){
    }


    @Override
    public int getLayoutResourceId(){
        return R.layout.activity_setting;
    }

    @Override
    public void onFragmentViewCreated(Fragment fragment){
        //NOOP
    }
    @Override
    public boolean handleAction(int anActionId, int anActionType, Object aData){
        //NOOP
        return false;
    }

}
