/*
 * Logged-in variant of BeforeLoginMainActivity. It supplies ten pages through createFragment, sets
 * the footer disclaimer and action bar for each page in afterGoToPage, and builds a ten-item left
 * drawer in page order. A session that is not logged in is logged out on creation. An intent whose
 * "fromPath" extra is "fcm" opens the order journal page while logged in.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import hk.lanberel.ketradepro.marketinfo.config.MarketInfoPage;
import hk.lanberel.ketradepro.util.AppContext;
import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoTabFragment;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.ui.fragment.AccountPortfolioFragment;
import hk.com.lanberel.ui.fragment.CashioFragment;
import hk.com.lanberel.ui.fragment.LoggedInHomeFragment;
import hk.com.lanberel.ui.fragment.OrderHistoryFragment;
import hk.com.lanberel.ui.fragment.SecIPOAppListFragment;
import hk.com.lanberel.ui.fragment.SecOrderHistoryFragment;
import hk.com.lanberel.ui.fragment.SecSettingFragment;
import hk.com.lanberel.ui.fragment.ExchangeTabWatchListFragment;
import hk.com.lanberel.ui.list.DrawerAdapter;
import hk.com.lanberel.util.AppLanguage;

public class BOAAfterLoginMainActivity extends BeforeLoginMainActivity implements MarketInfoFragment.OnFragmentViewCreatedListener {

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_kimeng_after_login_main;
    }

    @Override
    public void onFragmentViewCreated(Fragment fragment) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate, so the base activity is set up before a missing login
        // triggers the silent logout.
        if(!SessionManager.getInstance().isLoggedIn())
            ExtendedApplication.getInstance().logoutSilently();

    }

    @Override
    public void onNewIntent(Intent intent){
        // Keeps getIntent current (BeforeLoginMainActivity), so the next resume handles this intent.
        super.onNewIntent(intent);

        // The extra is compared only after the null checks, so an intent without it does not
        // throw. Page 5 is the journal list of client orders.
        if(intent != null && intent.getStringExtra("fromPath") != null && intent.getStringExtra("fromPath").equals("fcm")){
            if(SessionManager.getInstance().isLoggedIn())
                showPage(5);

        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected Fragment createFragment(int pageIndex) {

        Fragment frag = null;

        // Maps a page index to a new fragment. Pages 2 and 3 both take
        // MarketInfoTabFragment.getInstance, and an index outside 0 to 9 returns null.
        switch(pageIndex)
        {
            case 0:
                frag = new LoggedInHomeFragment();
                break;
            case 1:
                frag = new ExchangeTabWatchListFragment();
                break;
            case 2:
                frag = MarketInfoTabFragment.getInstance();
                break;
            case 3:
                frag = MarketInfoTabFragment.getInstance();
                break;
            case 4:
                frag = new AccountPortfolioFragment();
                break;
            // Pages 5 and 6 use the same class with different filters: 5 lists client orders under
            // the journal header, 6 lists outstanding orders under the pending header.
            case 5:
                frag = new SecOrderHistoryFragment();
                ((OrderHistoryFragment) frag).setFilter(OrderHistoryFragment.FILTER_CLIENT_ORDERS);
                ((OrderHistoryFragment) frag).setHeaderText(AppLanguage.getInstance().getStringRes(R.string.orderhistory_journal_header_text));
                break;
            case 6:
                frag = new SecOrderHistoryFragment();
                ((OrderHistoryFragment) frag).setFilter(OrderHistoryFragment.FILTER_OS_ORDERS);
                ((OrderHistoryFragment) frag).setHeaderText(AppLanguage.getInstance().getStringRes(R.string.orderhistory_pending_header_text));
                break;
            case 7:
                frag = new SecIPOAppListFragment();
                break;
            case 8:
                frag = new CashioFragment();
                break;
            case 9:
                frag = new SecSettingFragment();
                break;
        }

        return frag;
    }

    @Override
    protected void afterGoToPage(int pageIndex) {
        super.afterGoToPage(pageIndex);

        // Hidden first on every page switch, so only page 4 ends with the portfolio refresh button
        // shown.
        getActionBarFragment().setPortfolioRefreshButtonVisible(false);

        switch(pageIndex)
        {
            // Pages 0 and 5 to 8 share one disclaimer text resource and the link from
            // ExtendedApplication.getDisclaimerUrl.
            case 0:
                getFooterBarFragment().setText(R.string.disclaimer_providedby_lanberel);
                getFooterBarFragment().setVisible(true);
                getFooterBarFragment().setDisclaimerURL(ExtendedApplication.getDisclaimerUrl());
                break;

            case 2:

                // The two broadcasts are posted to the main thread 150 and 300 ms after the
                // switch, so the center tab is set to Quote before the order action message is
                // sent.
                AppContext.postOnMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {

                        new StringBuilder().append("aftergotopage 1 ").append(MarketInfoPage.Quote).toString();
                        AppContext.getGlobalContext().sendBroadcast(AppContext.createIntent("CenterTabAction", "TabItemKey", MarketInfoPage.Quote) );

                        String afterLog = "aftergotopage 2 " + MarketInfoPage.Quote;
                    }
                }, 150);

                AppContext.postOnMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppContext.getGlobalContext().sendBroadcast(AppContext.createIntent("AYQuoteOrderAction", "AYOrderActionEnabled", "12") );
                    }
                }, 300);

                // falls through to share the market data footer
            case 1:
            // Pages 1, 2 and 3 show the market data disclaimer text. Its URL is built from the
            // market disclaimer base and the current language key.
            case 3:
                getFooterBarFragment().setText(R.string.disclaimer_providedby_dzhi);
                getFooterBarFragment().setVisible(true);
                getFooterBarFragment().setDisclaimerURL(ExtendedApplication.marketDisclaimerUrl + AppLanguage.getInstance().getXMLMessageLanguageKey());
                break;

            // Page 4 only makes the footer visible and keeps whatever text and link the previous
            // page left.
            case 4:
                getFooterBarFragment().setVisible(true);
                getActionBarFragment().setPortfolioRefreshButtonVisible(true);
                break;
            case 5:
            case 6:
            case 7:
            case 8:
                getFooterBarFragment().setText(R.string.disclaimer_providedby_lanberel);
                getFooterBarFragment().setVisible(true);
                getFooterBarFragment().setDisclaimerURL(ExtendedApplication.getDisclaimerUrl());
                break;
            // Page 9 is the only page that hides the footer.
            case 9:
                getFooterBarFragment().setVisible(false);
                break;
        }
    }

    /**
     * Adds nothing to the base behaviour.
     */
    @Override
    protected void beforeGoToPage(int pageIndex) {
        super.beforeGoToPage(pageIndex);
    }

    @Override
    public DrawerAdapter getLeftDrawerListViewAdapter() {
        // Ten icon items whose titles follow the page order of createFragment. For example, the
        // items at positions 5 and 6 carry the order journal and pending order titles, matching
        // pages 5 and 6.
        DrawerAdapter la = new DrawerAdapter(R.layout.cell_kimeng_left_drawer);
        la
                .addIconItem(getString(R.string.leftdrawer_home_title_text), R.drawable.leftdrawer_home)
                .addIconItem(getString(R.string.leftdrawer_watchlist_title_text), R.drawable.leftdrawer_watchlist)
                .addIconItem(getString(R.string.leftdrawer_bs_title_text), R.drawable.leftdrawer_bs)
                .addIconItem(getString(R.string.leftdrawer_quote_title_text), R.drawable.leftdrawer_market)
                .addIconItem(getString(R.string.leftdrawer_accountprofolio_title_text), R.drawable.leftdrawer_accountprofolio)
                .addIconItem(getString(R.string.leftdrawer_orderjournal_title_text), R.drawable.leftdrawer_orderjournal)
                .addIconItem(getString(R.string.leftdrawer_pendingorder_title_text), R.drawable.leftdrawer_pendingorder)
                .addIconItem(getString(R.string.leftdrawer_ipoapplist_title_text), R.drawable.leftdrawer_ipoapplist)
                .addIconItem(getString(R.string.leftdrawer_cashinout_title_text), R.drawable.leftdrawer_cashinout)
                .addIconItem(getString(R.string.leftdrawer_setting_title_text), R.drawable.leftdrawer_setting);

        return la;
    }

}
