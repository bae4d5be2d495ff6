/*
 * A login screen variant that reuses the parent's login flow and view wiring, supplies its own
 * layout, and hides the banner image when the package name contains "itrade".
 */
package hk.com.lanberel.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import hk.com.lanberel.api.ConnectionListener;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.view.AdsView;

public class SecNoLogoLoginFragment extends LoginFragment implements ConnectionListener{
	
	@Override
	protected void openDisclaimerOrLogin() {
		
		super.openDisclaimerOrLogin();

	}
	
	/**
	 * This override is left empty, so the parent's initialize body does not run for this fragment.
	 */
	@Override
	public void initialize(Bundle savedInstanceState) {

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The superclass builds and wires this fragment's layout (getLayoutResourceId).
		View convertView = super.onCreateView(inflater, container, savedInstanceState);
		// The cast throws if the view with this id is not an AdsView.
		ImageView imageView = (AdsView) convertView.findViewById(R.id.kimengBannerImageView);
		
		if (this.getContext().getPackageName().contains("itrade")){
			imageView.setVisibility(View.GONE);
		}
	
		return convertView;
	}
	
	@Override
	public int getLayoutResourceId() {
		return R.layout.view_sec_no_logo_login;
	}

	public SecNoLogoLoginFragment(String username, String password) {
		super(username, password);
		
	}

	public SecNoLogoLoginFragment()	{
		super();
	}
}
