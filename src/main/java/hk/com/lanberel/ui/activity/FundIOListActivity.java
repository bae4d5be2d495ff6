/*
 * Hosts the fund in/out list fragment declared in its layout. Each time the screen resumes and the
 * client is authenticated, it tells that fragment its children are about to appear, so the list
 * can refresh on every return.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.fragment.FundIOListFragment;

public class FundIOListActivity extends ExtendedActivity implements MarketInfoFragment.OnFragmentViewCreatedListener  {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Any throwable here is swallowed so resume still completes. This includes a null result
        // from findFragmentById when the layout lacks the fragment.
        try {

			if (SessionManager.getInstance().getClientAuthResponse().isUserAuth()) {
				FragmentManager fragmentMgr = this.getFragmentManager();
				FundIOListFragment fundIOListFragment = (FundIOListFragment) fragmentMgr.findFragmentById(R.id.fundIOListFragment);
				// Not called for unauthenticated clients, so the fragment is not told to appear
				// before login.
				fundIOListFragment.notifyAllChildWillAppear();
			}

		} catch (Throwable e) {
			
		}
        
    }
    
	@Override
	public int getLayoutResourceId() {
		return R.layout.activity_fundiolist;
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		
	}
	
	@Override
	public void onFragmentViewCreated(Fragment fragmentName) {
	
	}
	
	@Override
	public boolean handleAction(int sourceId, int actionType, Object object) {
		return false;
	}
}
