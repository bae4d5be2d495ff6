/*
 * Base class for tab pages that holds the TabBarItem shown for the page. It turns visibility-hint
 * changes into onVisible and onHidden calls, which subclasses override.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.retrofitspice.BaseSpiceFragment;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBarItem;

public class TabbedFragment extends BaseSpiceFragment {
	
	private TabBarItem tabBarItem;

	public TabBarItem getTabBarItem() {
		// Creates an item with an empty title and 0 on first access, so this getter never returns
		// null.
		if(tabBarItem==null){
			tabBarItem = new TabBarItem("", 0);
		}
		
		return tabBarItem;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A placeholder text view; subclasses supply their own layout.
		TextView text = new TextView(getActivity());
		text.setText("BaseFragment");
		return text;
	}


	public void setTabBarItem(TabBarItem tabBarItem) {
		this.tabBarItem = tabBarItem;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Hint changes are not forwarded before the fragment is resumed, so subclasses get
		// onVisible or onHidden only while resumed.
		if (this.isResumed()) {
			if (isVisibleToUser) {
				onVisible();
			} else {
				onHidden();
			}
		}
	}
	
	public void onVisible(){
		
	}
	
	public void onHidden(){
		
	}

}
