/*
 * Hosts a swipe-lockable pager of tab fragments under a sliding tab strip and tells each tab when
 * it becomes visible or hidden. Items must be set through setPageItems, and layout, ids, mode and
 * flags through the setters, before the view is created. onViewCreated reads them to build the
 * adapter and wire the strip, with this fragment as page-change listener. Page selection, resume
 * and pause drive willHide and willAppear. These recurse into a tab that is itself a
 * TabbarFragment; for any other tab they notify the fragment and send broadcasts keyed by the
 * tab's viewPageID. selectedPosition, -1 until known, records the last page shown.
 */
package hk.com.lanberel.ui.tabbar;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.view.PressedEffectImageButton;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.UiHelper;
import hk.com.lanberel.xml.model.user_setting_response;

import java.util.ArrayList;

public class TabbarFragment extends ExtendedFragment implements
		ViewPager.OnPageChangeListener {

	/**
	 * Tab page id last broadcast by willAppear.
	 */
	private Integer barID = 0;

	private ArrayList<TabItem> items;
	protected int layoutID;

	protected int tabBarID;

	private Button disclaimerButton;
	protected int viewPagerID;
	private SlidingTabLayout tabLayout;
	private SlidingTabLayout.TabbarMode tabbarMode;
	private ViewPager viewPager;
	private boolean highlightEnabled;
	protected boolean swipeAble;
	private Fragment footerFragment;

	/**
	 * selectedPosition starts at -1, meaning no page has been shown yet, which keeps
	 * onPageSelected from hiding a page that never appeared.
	 */
	public TabbarFragment() {
		tabbarMode = SlidingTabLayout.TabbarMode.TEXT_IMAGE;
		highlightEnabled = true;
		this.selectedPosition = -1;
		viewPagerID = R.id.viewpager;
		tabBarID = R.id.sliding_tabs;
		layoutID = R.layout.view_top_bar;
		swipeAble = true;
	}

	/* To show disclaimer page */
	protected void showDisclaimer() {
		String disclaimerURL = null;
		String rawDisclaimerURL = SessionManager.getInstance().getUserSetting()
				.getMobileDisclaimerURL();

		// If reading the user setting or the language key throws, the default disclaimer URL is
		// used with the same language key.
		try {
			disclaimerURL = rawDisclaimerURL
					+ AppLanguage.getInstance().getXMLMessageLanguageKey();
		} catch (Throwable ex) {
			disclaimerURL = user_setting_response
					.getDefaultMobileDisclaimerURL()
					+ AppLanguage.getInstance().getXMLMessageLanguageKey();
		}

		if (disclaimerURL != null) {

			UiHelper.openWebPage(this.getActivity(), disclaimerURL);
		}

	}

	public int getLayoutID() {
		return layoutID;
	}

	public int getViewPagerID() {
		return viewPagerID;
	}

	protected int getTabBarID() {
		return tabBarID;
	}

	/**
	 * True when this fragment is itself a page of an outer pager; needs the view to exist.
	 */
	protected boolean isInViewPager() {
		return this.getView().getParent() instanceof ViewPager;
	}

	public boolean isHighlightEnabled() {
		return highlightEnabled;
	}

	public boolean isSwipeAble() {
		return swipeAble;
	}

	/**
	 * Uses the pager's current item, not a passed position, to find the tab to announce.
	 */
	protected void willAppear() {
		ExtendedFragment fragment = items.get(viewPager.getCurrentItem()).getFragment();
		if (fragment instanceof TabbarFragment) {
			((TabbarFragment) fragment).willAppear();
		} else {
			String message = "ex_willAppear_1112 : " + fragment.getClass().getName();
			fragment.notifyAllChildWillAppear();

			TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();

			// The barID extra goes out as an Integer here but as a String in the two broadcasts
			// below, so receivers must read each with the matching type.
			if (ExtendedApplication.tabbarFlag) {

				barID = adapter.getTabItem(viewPager.getCurrentItem())
						.getViewPageID();

				Intent intent = new Intent();
				intent.setAction("changeBtnBackground");
				intent.putExtra("barID", barID);
				getActivity().sendBroadcast(intent);

			}

			// When both flags are set, all three broadcasts go out.
			if (ExtendedApplication.newThemeFlag) {

				barID = adapter.getTabItem(viewPager.getCurrentItem())
						.getViewPageID();
				/* Change title of tabbar content */
				Intent changeTitleIntent = new Intent();
				changeTitleIntent.setAction("changeActionBarTitleText");
				changeTitleIntent
						.putExtra(
								"barID",
								barID.toString());

				getActivity().sendBroadcast(changeTitleIntent);

				/* Announce the selected tab bar */
				Intent selectedTabIntent = new Intent();
				selectedTabIntent
						.setAction("gotoQueryDetail");
				selectedTabIntent
						.putExtra(
								"barID",
								barID.toString());

				getActivity().sendBroadcast(selectedTabIntent);

			}

		}
	}

	@Override
	public void initialize(Bundle savedState) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(layoutID, container, false);
		return view;
	}

	@Override
	public void onFragmentViewCreated(Fragment fragment) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		String message = "onPageScrollStateChanged LanberelTabFragment LanberelTabFragment : "
				+ state;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		String message = "onPageScrolled LanberelTabFragment LanberelTabFragment : "
				+ position + " " + positionOffset
				+ " "
				+ positionOffsetPixels;
	}

	@Override
	public void onPageSelected(int position) {
		String message = "onPageSelected LanberelTabFragment LanberelTabFragment : "
				+ position;
		try {

			// Hides the previous page only when one is known and differs from the new one. Any
			// exception from the hide or appear calls is swallowed, and the position is still
			// recorded.
			if (selectedPosition != position && selectedPosition != -1) {
				String hiddenMessage = "ex_willHidden_11 : "
						+ getClass().getName();
				String hiddenFragmentMessage = "ex_willHidden_11 : "
						+ items.get(selectedPosition).getFragment().getClass()
								.getName();
				willHide(selectedPosition);
			}
			willAppear();
		} catch (Throwable e) {
		}
		selectedPosition = position;
	}

	/**
	 * @see android.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		// A nested instance is not hidden here because the outer fragment's willHide recurses into
		// it.
		if (!isInViewPager()) {
			willHide(-1);
		}
	}

	/**
	 * @see android.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();

		// A nested instance only records its current page; its appear notice comes through the
		// outer fragment's willAppear recursion.
		if (this.isInViewPager()) {
			ExtendedApplication.getInstance().runDelayed(500,
					new Runnable() {

						@Override
						public void run() {
							if (selectedPosition == -1) {
								selectedPosition = viewPager.getCurrentItem();
							}
						}
					});
		} else {
			ExtendedApplication.getInstance().runDelayed(200,
					new Runnable() {

						@Override
						public void run() {
							if (selectedPosition == -1) {
								selectedPosition = viewPager.getCurrentItem();
							}
							// A screen left within the delay has no activity to broadcast from; the
							// next resume schedules this again.
							if (isAdded()) {
								willAppear();
							}
						}
					});

		}

		// Looks up the footer in the same fragment manager. When it has a disclaimer button, that
		// button's click opens showDisclaimer.
		footerFragment = this.getFragmentManager().findFragmentById(
				R.id.footbarFragment);

		if (this.getFragmentManager().findFragmentById(R.id.footbarFragment) != null) {
			footerFragment = this.getFragmentManager().findFragmentById(
					R.id.footbarFragment);
			if (footerFragment.getView().findViewById(
					R.id.leftFooterBarDisclaimerButton) != null) {
				disclaimerButton = (Button) footerFragment
						.getView()
						.findViewById(R.id.leftFooterBarDisclaimerButton);
				disclaimerButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showDisclaimer();
					}
				});
			}
		}

	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {

		// The pager view must be a LockableViewPager, or the cast throws.
		viewPager = (LockableViewPager) view.findViewById(this.getViewPagerID());

		((LockableViewPager) viewPager).setSwipeable(isSwipeAble());

		String result = "LanberelTabFragment onViewCreated : " + items.size();

		// items must already be set, since their count sizes the pager; a limit equal to that
		// count keeps every tab's page created once loaded.
		viewPager.setOffscreenPageLimit(items.size());
		// The child fragment manager makes the tab fragments children of this fragment; the
		// adapter shares the same list object.
		viewPager.setAdapter(new TabPagerAdapter(this.getChildFragmentManager(),
				this.items, this.getContext()));

		tabLayout = (SlidingTabLayout) view.findViewById(this.getTabBarID());

		// The back button is optional in the layout. When present, it finishes the activity, and
		// only then does the strip get a right offset of 200.
		ImageButton btn = (PressedEffectImageButton) getView().findViewById(
				R.id.tabbarBackActionImageButton);
		if (btn != null) {
			String message = "ActionBarFragment : onClick _backImageButton not null "
					+ btn.getWidth();

			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					getActivity().finish();
				}
			});

			tabLayout.setRightOffset(200);
		}

		// Mode and highlight are copied only here, so setters called after view creation do not
		// reach the strip.
		tabLayout.setHighlightEnabled(this.isHighlightEnabled());
		tabLayout.setTabbarMode(this.tabbarMode);

		tabLayout.setViewPager(viewPager);
		tabLayout.setOnPageChangeListener(this);

	}

	public void setHighlightEnabled(boolean highlightEnabled) {
		this.highlightEnabled = highlightEnabled;
	}

	/**
	 * Read in onCreateView; the layout must hold views with the pager and tab-bar ids.
	 */
	public void setLayoutID(int layoutID) {
		this.layoutID = layoutID;
	}

	/**
	 * @param items
	 *            the items to set
	 */
	public void setPageItems(ArrayList<TabItem> items) {
		this.items = items;
	}

	/**
	 * @param swipeAble
	 *            the swipeAble to set
	 */
	public void setSwipeAble(boolean swipeAble) {
		this.swipeAble = swipeAble;
	}

	public void setTabBarID(int tabBarID) {
		this.tabBarID = tabBarID;
	}

	public void setTabbarMode(SlidingTabLayout.TabbarMode tabbarMode) {
		this.tabbarMode = tabbarMode;
	}

	public void setViewPagerID(int viewPagerID) {
		this.viewPagerID = viewPagerID;
	}

	/**
	 * The fragment is stored directly, so getFragment returns it without reflection. This overload
	 * leaves viewPageID at 0, which willAppear would then broadcast.
	 */
	public static TabItem createTabItem(int titleResID, int imageResID,
			int selectedImagesResID, ExtendedFragment fragment) {
		TabItem item = new TabItem();
		item.setFragment(fragment);
		item.setTitleResID(titleResID);
		item.setImageResID(imageResID);
		item.setSelectedImagesResID(selectedImagesResID);
		return item;
	}

	public static TabItem createTabItem(int titleResID, int imageResID,
			int selectedImagesResID, ExtendedFragment fragment, int viewPageID) {
		TabItem item = new TabItem();
		item.setFragment(fragment);
		item.setTitleResID(titleResID);
		item.setImageResID(imageResID);
		item.setSelectedImagesResID(selectedImagesResID);
		item.setViewPageID(viewPageID);
		return item;
	}

	/**
	 * Leaves both image ids at 0.
	 */
	public static TabItem createTabItem(int titleResID, ExtendedFragment fragment,
			int viewPageID) {
		TabItem item = new TabItem();
		item.setFragment(fragment);
		item.setTitleResID(titleResID);
		item.setViewPageID(viewPageID);
		return item;
	}

	private int selectedPosition;

	/**
	 * -1 means the pager's current item; any other value is used as the tab index.
	 */
	protected void willHide(int target_idx) {

		String message = "ex_willHidden_1112 l_target_idx : "
				+ target_idx;

		int i_target_idx;

		if (target_idx == -1) {
			i_target_idx = viewPager.getCurrentItem();
		} else {
			i_target_idx = target_idx;
		}
		ExtendedFragment fragment = items.get(i_target_idx).getFragment();

		// A nested tab bar hides its own current tab in turn.
		if (fragment instanceof TabbarFragment) {

			((TabbarFragment) fragment).willHide(-1);

		} else {
			String hiddenMessage = "ex_willHidden_1112 : "
					+ fragment.getClass().getName();

			// The match is on the exact class name string, so a subclass does not trigger this
			// broadcast.
			if (ExtendedApplication.tabbarFlag && fragment.getClass().getName()
					.equals("hk.com.lanberel.ui.fragment.QuickEnterOrderFragment")) {
				Intent intent = new Intent();
				intent.setAction("goBackToQuickOrderInput");
				intent.putExtra(
						"goBackToQuickOrderInput",
						"goBackToQuickOrderInput");
				intent.putExtra(
						"hideTabbar",
						"show");

				getActivity().sendBroadcast(intent);
			}

			fragment.notifyAllChildWillHidden();
		}

	}

}
