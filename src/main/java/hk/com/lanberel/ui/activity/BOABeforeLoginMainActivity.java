/*
 * Specializes the before-login main screen with three drawer pages: home, login and settings. The
 * index that createFragment receives matches the row order built in getLeftDrawerListViewAdapter.
 * afterGoToPage uses the same indices to show the disclaimer footer only on the home page. New
 * intents are rebroadcast inside the app's own package, with their "para" extra, under the
 * swap_tradingToken action.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.fragment.BeforeLoginHomeFragment;
import hk.com.lanberel.ui.fragment.SecNoLogoLoginFragment;
import hk.com.lanberel.ui.fragment.SecSettingFragment;
import hk.com.lanberel.ui.list.DrawerAdapter;

public class BOABeforeLoginMainActivity extends BeforeLoginMainActivity implements MarketInfoFragment.OnFragmentViewCreatedListener {

    @Override
    protected Fragment createFragment(int index){
        Fragment fragment = null;
        if (index == 0) {
            fragment =   new BeforeLoginHomeFragment();
        } else if (index == 1) {
            // The login fragment is given the fully qualified names of the disclaimer activity and
            // the after-login main activity as plain strings.
            fragment =  new SecNoLogoLoginFragment("hk.com.lanberel.ui.activity.SecDisclaimerActivity", "hk.com.lanberel.ui.activity.BOAAfterLoginMainActivity");
        } else if (index == 2) {
            fragment = new SecSettingFragment();
        }

        // Any index other than 0, 1 or 2 returns null.
        return fragment;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_kimeng_before_login_main;
    }

    @Override
    public DrawerAdapter getLeftDrawerListViewAdapter() {
        DrawerAdapter adapter = new DrawerAdapter(R.layout.cell_kimeng_left_drawer);
         // Rows must stay in the order home, login, setting, because createFragment and
         // afterGoToPage treat positions 0, 1 and 2 as those pages; the base initPages also clears
         // one page_ tag per row.
         adapter.addIconItem(getString(R.string.leftdrawer_home_title_text), R.drawable.leftdrawer_home)
                .addIconItem(getString(R.string.leftdrawer_login_title_text), R.drawable.leftdrawer_login)
                .addIconItem(getString(R.string.leftdrawer_setting_title_text), R.drawable.leftdrawer_setting);

        return adapter;
    }

    @Override
    protected void afterGoToPage(int page){
        super.afterGoToPage(page);
        // Pages 1 and 2 hide the footer; any other page index leaves its visibility as it was.
        if ( page  == 0){
            setFooterVisible(true);
            getFooterBarFragment().setText(R.string.disclaimer_providedby_lanberel);
            getFooterBarFragment().setDisclaimerURL(ExtendedApplication.getDisclaimerUrl());

        } else if( page  == 1)  {
            setFooterVisible(false);

        } else if( page  == 2)  {
            setFooterVisible(false);

        }
    }

    @Override
    protected void beforeGoToPage(int page){
        super.beforeGoToPage(page);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The base class stores this intent with setIntent, so the next onResume also checks it
        // for notification extras.
        super.onNewIntent(intent);

        // Forward the "para" extra to listeners of swap_tradingToken.
        Bundle extras = intent.getExtras();
        if(extras != null){
            // A missing extra gives null, and the broadcast is still sent with a null para.
            String fromIntent = extras.getString("para");
            Intent intent1 = new Intent();
            intent1.setAction("swap_tradingToken");
            // setPackage limits delivery to receivers inside this app.
            intent1.setPackage(getPackageName());
            intent1.putExtra("para", fromIntent);
            this.sendBroadcast(intent1);
        }

    }




}
