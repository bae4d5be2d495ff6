/*
 * Shows child fragments as pages of a ViewPager kept in step with a TabBar. A subclass supplies
 * the pages through setFragments before the view exists, and onViewCreated then wires the adapter
 * and the bar and selects tab 0. currentIndex and selectedFragment track the shown page, set
 * either by selectTab or by the bar's onTabSelected callback. Visibility hints are forwarded to
 * the selected child.
 */
package hk.com.lanberel.ui.product.news;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hk.lanberel.ketradepro.marketinfo.tabbar.TabBar;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBarItem;
import hk.com.lanberel.boa.trade.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class TabbedFragment extends TabBarFragment implements
		TabBar.OnTabSelectedListener {
	private TabBar tabBar;
	private ViewPager viewPager;
	private hk.lanberel.ketradepro.marketinfo.fragments.TabbedFragment selectedFragment;// selected
	protected boolean useToolbar = false;

	/**
	 * The fragments of each tab
	 */
	private List<hk.lanberel.ketradepro.marketinfo.fragments.TabbedFragment> fragments = new ArrayList<>();

	/**
	 * Stays -1 until the first selectTab call in onViewCreated.
	 */
	private int currentIndex = -1;

	@Override
	public void notifyAllChildWillAppear() {
		if (getSelectedFragment() != null) {
			getSelectedFragment().onVisible();
		}
	}

	@Override
	public void notifyAllChildWillHidden() {
		if (getSelectedFragment() != null) {
			getSelectedFragment().onHidden();
		}
	}

	public hk.lanberel.ketradepro.marketinfo.fragments.TabbedFragment getSelectedFragment() {
		return selectedFragment;
	}

	/**
	 * Get current index, usually correspond to order of it in the list of items
	 * returned by {@link TabBar#getItems()}
	 * {@link #setFragments(java.util.List)}.
	 */
	protected int getCurrentIndex() {
		return currentIndex;
	}

	protected TabBar getTabBar() {
		return tabBar;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Both layouts must contain the view_pager and tab_bar ids that onViewCreated looks up.
		if (useToolbar == true) {
			return inflater.inflate(R.layout.fragment_cntabbar_toolbar,
					container, false);
		} else {
			return inflater.inflate(R.layout.fragment_cntabbar_tabbar,
					container, false);
		}
	}

	/**
	 * Clears the child fragment manager through reflection after detaching.
	 */
	@Override
	public void onDetach() {
		super.onDetach();

		// A platform Fragment that lacks the private mChildFragmentManager field, or refuses
		// access to it, makes detaching throw a RuntimeException that wraps the cause.
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		viewPager = (ViewPager) view.findViewById(R.id.view_pager);

		final TabPagerAdapter pagerAdapter = new TabPagerAdapter(
				getChildFragmentManager());

		viewPager.setAdapter(pagerAdapter);

		tabBar = (TabBar) view.findViewById(R.id.tab_bar);
		tabBar.setViewPager(viewPager);
		tabBar.setTabBarListener(this);

		// The offscreen limit equals the page count, so every child page stays created and keeps
		// its state while the user switches tabs.
		viewPager.setOffscreenPageLimit(viewPager.getAdapter().getCount());

		// Needs setFragments to have supplied at least one page, because selectTab reads
		// fragments.get(0).
		selectTab(0);
	}

	protected void setFragments(List<hk.lanberel.ketradepro.marketinfo.fragments.TabbedFragment> fragments) {
		this.fragments = fragments;
	}

	protected void selectTab(int index) {
		currentIndex = index;
		// Moves the pager without animation and records the index and the selected child itself.
		// It requires onViewCreated to have set viewPager first.
		viewPager.setCurrentItem(index, false);
		selectedFragment = fragments.get(index);
	}

	@Override
	public void onTabSelected(TabBar bar, TabBarItem item) {
		// The item's position in the bar is used as the fragment index, so the bar's items must be
		// in the same order as fragments.
		currentIndex = bar.getItems().indexOf(item);
		selectedFragment = fragments.get(currentIndex);
	}

	/**
	 * Serves pages, tab bar items and titles from the same fragments list by position, so position
	 * n in the pager, the bar and the list refers to the same child.
	 */
	class TabPagerAdapter extends FragmentPagerAdapter implements
			TabBar.TabBarItemProvider {
		public TabPagerAdapter(final FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public TabBarItem getTabBarItem2(final int position) {
			return fragments.get(position).getTabBarItem();
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(final int position) {
			return (Fragment) fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(final int position) {
			return fragments.get(position).getTabBarItem().getTitle();
		}
	}

}
