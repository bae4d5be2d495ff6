/*
 * Shows the post-login home screen as a grid of nine icon tiles with a version label. Tapping a
 * tile or the optional login or setting button asks the hosting BeforeLoginMainActivity to show a
 * page chosen by number. The root view is inflated once and reused whenever the view is created
 * again.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment.OnFragmentViewCreatedListener;
import hk.com.lanberel.BOAApplication;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.activity.BeforeLoginMainActivity;
import hk.com.lanberel.ui.activity.SecWebViewActivity;
import hk.com.lanberel.ui.list.IconListAdapter;
import hk.com.lanberel.ui.list.IconTextItem;
import hk.com.lanberel.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class LoggedInHomeFragment extends ExtendedFragment implements OnFragmentViewCreatedListener {
	/**
	 * Inflated once and kept for the fragment's lifetime, so the grid and its listeners are not
	 * rebuilt from XML each time the view is created again.
	 */
	private View contentView;
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		final Activity activity = getActivity();
		// Tile order fixes page numbers: the click handler requests page position + 1, so the
		// watchlist tile asks for page 1 and the account portfolio tile, at position 3, asks for
		// page 4.
		ArrayList<IconTextItem> list = new ArrayList<IconTextItem>();
		GridView gridView = (GridView)getView().findViewById(R.id.kimengHomeGridView);
		IconListAdapter adapter = new IconListAdapter(activity, R.layout.cell_kimeng_custom_grid_after_login, list);
		list.add(new IconTextItem(BOAApplication.landingBitmap7, getString(R.string.leftdrawer_watchlist_title_text)));
		list.add(new IconTextItem(BOAApplication.landingBitmap8, getString(R.string.leftdrawer_bs_title_text)));
		list.add(new IconTextItem(BOAApplication.landingBitmap9, getString(R.string.leftdrawer_quote_title_text)));
		list.add(new IconTextItem(BOAApplication.landingBitmap10, getString(R.string.leftdrawer_accountprofolio_title_text)));
		list.add(new IconTextItem(BOAApplication.landingBitmap11, getString(R.string.leftdrawer_orderjournal_title_text)));
		list.add(new IconTextItem(BOAApplication.landingBitmap12, getString(R.string.leftdrawer_pendingorder_title_text)));
		list.add(new IconTextItem(BOAApplication.landingBitmap13, getString(R.string.leftdrawer_ipoapplist_title_text)));
		list.add(new IconTextItem(BOAApplication.landingBitmap14, getString(R.string.leftdrawer_cashinout_title_text)));
		list.add(new IconTextItem(BOAApplication.landingBitmap15, getString(R.string.leftdrawer_setting_title_text)));
		gridView.setAdapter(adapter);
		
		// Every tile, like both buttons, casts the host to BeforeLoginMainActivity, so this
		// fragment works only inside that activity; any other host throws ClassCastException.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), SecWebViewActivity.class);
				intent.putExtra(ActionBarFragment.backButtonVisibleExtra, true);
	        	intent.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
	        	intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
        		((BeforeLoginMainActivity)getActivity()).showPage(position + 1);
        	}
		});
		
		// Both buttons are looked up in the activity's layout, not in this fragment's view. Either
		// one may be absent, so a listener is set only on a button that was found.
		Button loginButton = (Button)activity.findViewById(R.id.loginButton);
		Button settingButton = (Button)activity.findViewById(R.id.settingButton);
                
		if(loginButton != null){
			loginButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					((BeforeLoginMainActivity)getActivity()).showPage(1);
				}
			
			});
		}
		if(settingButton != null){
			settingButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					((BeforeLoginMainActivity)getActivity()).showPage(2);
				}
			
			});
		}
				
		((TextView) getView().findViewById(R.id.versionNumberTextView)).setText(DeviceInfo.getVersionLabel());
	}
	
	/**
	 * A View can have only one parent, so a reused view is first removed from its old parent;
	 * adding it while still attached would throw IllegalStateException.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (contentView != null) {
			ViewGroup parentView = (ViewGroup)contentView.getParent();
			if (parentView != null) {
				parentView.removeView(contentView);
			}
        } else {
        	contentView = inflater.inflate(R.layout.view_kimeng_home_after_login, container, false);
        }
		return contentView;
    }

	@Override
	public void initialize(Bundle args) {}

	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
	@Override
	public void onStart() {
		super.onStart();
		getArguments();
	}
	
	@Override
	public void onFragmentViewCreated(Fragment f) {}

	/**
	 * Unlike the account summary screen, this screen registers no callbacks, so there is nothing
	 * to do when it is shown or hidden.
	 */
	@Override
	public void notifyAllChildWillAppear() {}

	@Override
	public void notifyAllChildWillHidden() {}
	
}
