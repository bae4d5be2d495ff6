/*
 * Feeds a ViewPager one page per TabItem, taking each page's fragment from the item and its title
 * from the item's title resource.
 */
package hk.com.lanberel.ui.tabbar;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v13.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class TabPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<TabItem> items;
	private Context context;

	public TabPagerAdapter(FragmentManager fm, ArrayList<TabItem> items,
			Context context) {
		super(fm);
		this.items = items;
		this.context = context;
	}

	public TabItem getTabItem(int index) {
		return (items.get(index));
	}

	@Override
	public int getCount() {
		return (items.size());
	}

	@Override
	public Fragment getItem(int index) {
		// Gives null when the item's fragment cannot be built.
		return (items.get(index).getFragment());
	}

	/**
	 * Set custom PageTitle of tab
	 */
	@Override
	public CharSequence getPageTitle(int position) {

		int id = items.get(position).getTitleResID();
		// An item whose title id was never set holds 0, and getString throws for that id.
		return context.getString(id);

	}

	/**
	 * @param items
	 *            the items to set
	 */
	public void setPageItems(ArrayList<TabItem> items) {
		// Replacing the list does not notify the pager.
		this.items = items;
	}
}
