/*
 * Hosts one CN trade query list. onCreate picks a fragment from the intent's content extra, gives
 * it the kind extra under the argument key that fragment reads, and swaps it into the detail
 * container. onResume then sets the action bar title. The remaining interface methods are empty,
 * so the activity itself handles no actions.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.fragment.CashInfoFragment;
import hk.com.lanberel.ui.fragment.EntrustQueryFragment;
import hk.com.lanberel.ui.fragment.StockQueryInfoFragment;
import hk.com.lanberel.ui.fragment.TradeInfoFragment;

/**
 * Shows one CN trade query opened from TradeQueryFragment. The "content" extra picks the list
 * (Deal, Entrust, Cash or Stock), "kind" picks today or history for deals and entrusts, and
 * "title" is the string resource id shown in the action bar.
 */
public class CNTradeQueryDetailActivity extends ExtendedActivity implements MarketInfoFragment.OnFragmentViewCreatedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String content = getIntent().getStringExtra("content");
        String kind = getIntent().getStringExtra("kind");

        // Matching is exact and case-sensitive. A missing or unknown content leaves fragment null
        // and the container empty.
        ExtendedFragment fragment = null;
        if ("Deal".equals(content)) {
            fragment = new TradeInfoFragment();
            Bundle arguments = new Bundle();
            // kind is null when the extra is missing; it is passed on unchanged.
            arguments.putString("dataKind", kind);
            fragment.setArguments(arguments);
        } else if ("Entrust".equals(content)) {
            fragment = new EntrustQueryFragment();
            Bundle arguments = new Bundle();
            arguments.putString("orderKind", kind);
            fragment.setArguments(arguments);
        } else if ("Cash".equals(content)) {
            // Without arguments the list covers its default number of days.
            fragment = new CashInfoFragment();
        } else if ("Stock".equals(content)) {
            fragment = new StockQueryInfoFragment();
        }

        if (fragment != null) {
            fragment.setFragmentLiveCycle(true);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // replace rather than add, so whatever already sits in the container is removed and
            // only one list is shown.
            ft.replace(R.id.fragmentCNtradeQueryDetail, fragment);
            ft.commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // 0 is getIntExtra's fallback for a missing extra, and no Android resource id is 0, so the
        // title is then left unchanged. Reading it in onResume sets it again each time the screen
        // returns.
        int title = getIntent().getIntExtra("title", 0);
        if (title != 0 && getActionBarFragment() != null)
            getActionBarFragment().setheaderLogoTextViewStr(getString(title));
    }

    @Override
    public void onFragmentViewCreated(Fragment fragment) {

    }

    @Override
    public void initContent(Bundle savedInstanceState) {

    }

    @Override
    public boolean handleAction(int sourceId, int actionType, Object object) {
        return false;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_cn_trade_query_detail;
    }
}
