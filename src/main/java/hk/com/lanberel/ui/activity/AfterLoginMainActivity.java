/*
 * Switches between logged-in pages by index inside one container, creating each page's fragment
 * once and reusing it from a cache keyed by index. Index 0 opens QuotePriceActivity instead of a
 * fragment. Indexes 1 to 6 replace the container content and record the current page. onCreate
 * creates the cache and opens page 4.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.fragment.AccountSummaryFragment;
import hk.com.lanberel.ui.fragment.ActionBarFragment;
import hk.com.lanberel.ui.fragment.DerivativeSelectFragment;
import hk.com.lanberel.ui.fragment.OrderHistoryFragment;
import hk.com.lanberel.ui.fragment.PortfolioFragment;
import hk.com.lanberel.ui.fragment.SettingFragment;
import hk.com.lanberel.ui.fragment.WatchListFragment;
import hk.com.lanberel.util.AppLanguage;

import java.util.HashMap;

public class AfterLoginMainActivity extends ExtendedActivity implements MarketInfoFragment.OnFragmentViewCreatedListener {

    /**
     * -1 means no page is shown yet, so the first showPage call is never skipped.
     */
    private int currentPage = -1;

    private HashMap<Integer, Fragment> fragmentCache;

    /**
     * The action bar is updated before any check, even when the call returns early or opens
     * another activity.
     */
    public void showPage(int index) {
        updateActionBar();

        if (index == 0) {
            Intent intent = new Intent(this, QuotePriceActivity.class);
            intent.putExtra(ActionBarFragment.backButtonVisibleExtra, true);
            intent.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
            intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
            intent.putExtra(OrderHistoryFragment.HEADER_VISIBLE_EXTRA, false);
            startActivity(intent);
        } else {
            FragmentTransaction ft = getFragmentManager().beginTransaction();


            // Re-selecting the current page returns after only the action-bar update.
            if (this.currentPage == index) {
                return;
            }

            // A cached fragment is reused, so its state survives page switches; pages 2 and 3
            // share one class but get separate instances.
            Fragment fragment = fragmentCache.get(index);

            if (index == 0)
                getActionBarFragment().setRightDrawerVisible(true);
            else
                getActionBarFragment().setRightDrawerVisible(false);
            if (index ==0) {
                getFooterBarFragment().setVisible(false);
            }else{
                getFooterBarFragment().setVisible(true);
            }
            if (fragment == null) {
                if (index == 0) {
                    fragment = new DerivativeSelectFragment();
                } else if (index == 1) {
                    fragment = new WatchListFragment();
                } else if (index == 2) {
                    fragment = new OrderHistoryFragment();
                    ((OrderHistoryFragment) fragment).setFilter(OrderHistoryFragment.FILTER_OS_ORDERS);
                    ((OrderHistoryFragment) fragment).setHeaderText(AppLanguage.getInstance().getStringRes(R.string.orderhistory_pending_header_text));

                } else if (index == 3) {
                    fragment = new OrderHistoryFragment();
                    ((OrderHistoryFragment) fragment).setFilter(OrderHistoryFragment.FILTER_CLIENT_ORDERS);
                    ((OrderHistoryFragment) fragment).setHeaderText(AppLanguage.getInstance().getStringRes(R.string.orderhistory_journal_header_text));
                }else if (index == 4) {
                    fragment = new AccountSummaryFragment();
                }else if (index == 5) {
                    fragment = new PortfolioFragment();
                }else if (index == 6) {
                    fragment = new SettingFragment();
                }
                fragmentCache.put(index, fragment);
            } else {
                // Reapplies the filter to a cached order history fragment; its header text was set
                // when it was created.
                if (index == 2) {
                    ((OrderHistoryFragment) fragment).setFilter(OrderHistoryFragment.FILTER_OS_ORDERS);
                } else if (index == 3) {
                    ((OrderHistoryFragment) fragment).setFilter(OrderHistoryFragment.FILTER_CLIENT_ORDERS);
                }
            }
            // replace removes whatever fragment is in the container before adding this one, and
            // commit schedules the change to run later.
            ft.replace(R.id.fragmentContainerLayout, fragment);
            ft.commit();

            // Page 0 never reaches this line, so after the quote screen is opened from page 4,
            // currentPage is still 4 and showPage(4) returns early.
            this.currentPage = index;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before showPage runs, because showPage reads and fills it.
        fragmentCache = new HashMap<>();

        // Page 4 creates an AccountSummaryFragment, so that is the first page shown.
        showPage(4);
    }

    @Override
    public void initContent(Bundle bundle) {

    }

    /**
     * Handles no actions: every call returns false.
     */
    @Override
    public boolean handleAction(int id, int rid, Object o) {
        return false;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_after_login_main;
    }

    @Override
    public void onFragmentViewCreated(Fragment fragment) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
