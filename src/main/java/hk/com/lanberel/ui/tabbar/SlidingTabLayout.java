/*
 * A horizontally scrolling tab bar that builds one tab view per item of a ViewPager's
 * TabPagerAdapter and keeps the highlighted tab and scroll position in step with the pager.
 * setViewPager fills the strip and installs PageChangeListener, whose callbacks call scrollToTab
 * to recolour every tab and bring the chosen one into view, while TabClickListener turns taps into
 * page changes. A broadcast receiver, registered while the view is attached, lets other code
 * switch pages, record a URL, or show and hide the strip by intent action. The click listener and
 * the receiver share selectedViewPageId, sixthTabActive and pendingWebViewUrl. Mode, colours and
 * rightOffset must be set before setViewPager, since tabs are built only there.
 */
package hk.com.lanberel.ui.tabbar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.lanberel.ketradepro.util.AppContext;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.activity.UOBOWebViewActivity;
import hk.com.lanberel.ui.fragment.ActionBarFragment;
import hk.com.lanberel.util.UiHelper;

public class SlidingTabLayout extends HorizontalScrollView {
    /**
     * Chooses how setViewPager builds each tab: TEXT_IMAGE makes a TextView with the item's icon
     * above the label, TEXT makes a bold TextView with a background resource, and IMAGE makes a
     * plain ImageView.
     */
    public static enum TabbarMode {
    	TEXT_IMAGE,
    	TEXT,
    	IMAGE
    }
	
	public static interface TabColorizer {
		int getSelectedColor(int position);

		int getDefaultColor(int position);
	}

	/**
	 * Pixels taken off the display width before it is shared among tabs; it is read only in
	 * setViewPager, so changing it later leaves existing tabs as they are.
	 */
	public int rightOffset= 0; 
	private TabbarMode tabMode = TabbarMode.TEXT;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Registered on the application context in onAttachedToWindow and unregistered in
	 * onDetachedFromWindow, so it only receives while the view is attached.
	 */
	public BroadcastReceiver tabReceiver = new TabReceiver();
	private class TabReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every branch runs inside the catch of Throwable below, so an intent with no action
			// or a missing extra only prints a stack trace.
			if (intent == null)
				return;
			try {
				TabPagerAdapter tabAdapter = (TabPagerAdapter) viewPager
						.getAdapter();

				// Matches the barID extra against each tab's view page id as a string, records the
				// match as selectedViewPageId and switches without animation; sixthTabActive is
				// cleared even when nothing matches.
				if (intent.getAction().equals("menuBtnClick")) {
					Object obj = intent.getExtras().get("barID");
					String barID = obj.toString();
					if (barID != null) {

						for (int i = 0; i < tabStrip.getChildCount(); i++) {
							if (("" + tabAdapter.getTabItem(i).getViewPageID())
									.equals(barID)) {
								selectedViewPageId = tabAdapter.getTabItem(i)
										.getViewPageID();
								viewPager.setCurrentItem(i,false);
							}
						}
						sixthTabActive = false;
					}
				}
				
				// Returns the pager to the tab whose id is held in selectedViewPageId.
				if (intent.getAction().equals("menuCloseBtnClick")) {

					for (int i = 0; i < tabStrip.getChildCount(); i++) {
						if (("" + tabAdapter.getTabItem(i).getViewPageID()).equals(""
								+ selectedViewPageId)) {
							viewPager.setCurrentItem(i,false);
						}
					}
				}
				// The tabIndex extra is compared with view page ids, not positions, and the work
				// is posted with a 10 ms delay. For example, "6" on a strip where position 3 has
				// id 6 moves to position 3 and sets sixthTabActive, but leaves selectedViewPageId
				// at its earlier value so that tab can be returned to.
				if (intent.getAction().equals("goToPageIndex")) {
					Object obj = intent.getExtras().get("tabIndex");
					final String tabIndex = obj.toString();
					AppContext.postOnMainThreadDelayed(new Runnable() {
						@Override
						public void run() {
							if (tabIndex != null) {

								for (int i = 0; i < tabStrip.getChildCount(); i++) {
									if (("" + tabAdapter.getTabItem(i)
											.getViewPageID()).equals(tabIndex)) {
										viewPager.setCurrentItem(i,false);
										if (tabAdapter.getTabItem(i)
												.getViewPageID() != 6) {
											selectedViewPageId = tabAdapter
													.getTabItem(i)
													.getViewPageID();
											pendingWebViewUrl = "";
											sixthTabActive = false;
										} else {
											sixthTabActive = true;
										}
									}
								}

							}
						}
					}, 10);
				}
				// Stores the URL that TabClickListener opens when the page-id-6 tab is tapped a
				// second time.
				if (intent.getAction().equals("webViewOpened")) {
					Object obj = intent.getExtras().get("webViewOpened");
					pendingWebViewUrl = obj.toString();
				}
				// The strip is shown only when the extra is exactly "show"; the hide branch below
				// needs "hide" and at least one tab with page id 11 or 12.
				if(intent.getAction().equals("goBackToQuickOrderInput")){
					Object obj = intent.getExtras().get("hideTabbar");
					String show = obj.toString();
					if(show.equals("show")){
						tabStrip.setVisibility(View.VISIBLE);
					}
				}
				else if(intent.getAction().equals("hideFragmentHeaderTextView")){
					Object obj = intent.getExtras().get("hideTabbar");
					String hide = obj.toString();
					if(hide.equals("hide")){
						for (int i = 0; i < tabStrip.getChildCount(); i++) {
							if (("" + tabAdapter.getTabItem(i)
									.getViewPageID()).equals("11")||("" + tabAdapter.getTabItem(i)
											.getViewPageID()).equals("12")) {
								tabStrip.setVisibility(View.GONE);
							}
						}
					}
				}

			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * The single child of this scroll view; tabs are added in adapter order, so a child's index
	 * equals its pager position.
	 */
	private final TabStripView tabStrip;
	/**
	 * Set while the page with id 6 is showing through a click or goToPageIndex; a second tap on
	 * that tab then either opens pendingWebViewUrl or goes back.
	 */
	private boolean sixthTabActive = false;

	// 這是選中狀態的viewPageId
	private Integer selectedViewPageId = 2;
	/**
	 * These colours come from fixed resources at construction; setViewPager replaces the
	 * unselected, selected and background values with theme attributes when useThemeTabbarColors
	 * is set.
	 */
	private int unselectedTextColor = getResources().getColor(R.color.theme1_tabfragment_item_text);
	private int selectedTextColor = getResources().getColor(R.color.theme1_tabfragment_item_text_selected);
	private int tabTextColor = getResources().getColor(R.color.theme1_tabfragment_tab_text);

	public boolean isHighlightEnabled() {
		return highlightEnabled;
	}
	
	private int tabBackgroundColor = getResources().getColor(R.color.theme1_tabfragment_item_background);
	private int tabBackgroundResId;
	/**
	 * Pixel edge length used for the icon bounds, both when tabs are built and when scrollToTab
	 * swaps icons.
	 */
	private int iconSize = getContext().getResources().getDimensionPixelSize(R.dimen.drawable_dp);
	

	/**
	 * With tab menu navigation the pager is forced to position 1; otherwise the strip only scrolls
	 * to the current page. The receiver is registered with AppContext.BROADCAST_PERMISSION, so
	 * only senders holding that permission reach it.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		if (viewPager != null) {
			if (ExtendedApplication.tabMenuNavigationEnabled) {
				viewPager.setCurrentItem(1,false);
			} else {
				scrollToTab(viewPager.getCurrentItem(), 0);
			}
		}
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("menuBtnClick");
		filter.addAction("menuCloseBtnClick");
		filter.addAction("goToPageIndex");
		filter.addAction("webViewOpened");
		filter.addAction("hideFragmentHeaderTextView");
		filter.addAction("goBackToQuickOrderInput");
		AppContext.getGlobalContext().registerReceiver(tabReceiver, filter, AppContext.BROADCAST_PERMISSION, null);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Registered on the application context at attach, so released at detach.
		AppContext.getGlobalContext().unregisterReceiver(tabReceiver);
		super.onDetachedFromWindow();
	}

	/**
	 * Field initializers run after super(...) and before this body, so resources are already
	 * readable for the colour fields.
	 */
	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getResources().getColor(R.color.theme1_tabfragment_tab_text_selected);
		
		tabBackgroundResId = R.color.theme1_tabfragment_tab_background;
		
		getResources().getColor(R.color.theme1_tabfragment_menu_text_selected);
				
		// Fill viewport lets the strip stretch to the scroll view's width when the tabs together
		// are narrower.
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		// 滾動條偏移量
		 scrollOffset = (int)(24 * getResources().getDisplayMetrics().density);

		tabStrip = new TabStripView(context);
		addView(tabStrip, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
	}

	private boolean highlightEnabled = true;
	private String pendingWebViewUrl = "";
	/**
	 * textSize is used for TEXT_IMAGE labels and selectedTextSize for every TEXT label, whether or
	 * not that tab is selected; the paddings are raw pixels.
	 */
	private float textSize = 10f;
	private float selectedTextSize = 16f;
	private int horizontalPadding = 0;
	private int verticalPadding = 20;
	
	public void setHighlightEnabled(boolean highlightEnabled) {
		this.highlightEnabled = highlightEnabled;
	}

	public void setCustomTabColorizer(TabColorizer tabColorizer) {
		tabStrip.setColorProvider(tabColorizer);
	}

	public void setDividerColors(int... colors) {
		tabStrip.setSelectedColors(colors);
	}

	private ViewPager.OnPageChangeListener pageChangeListener;

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.pageChangeListener = listener;
	}

	ViewPager viewPager;

	public void setRightOffset(int tabbarRightOffset){
		rightOffset = tabbarRightOffset;
	}
	
	public void setSelectedIndicatorColors(int... colors) {
		tabStrip.setDefaultColors(colors);
	}

	public void setTabbarMode(TabbarMode mode) {
		tabMode = mode;
	}

	/**
	 * The strip is cleared first, so calling this again rebuilds tabs instead of adding
	 * duplicates. The pager's listener is replaced, the adapter must be a TabPagerAdapter and the
	 * context an Activity, or the casts throw.
	 */
	public void setViewPager(ViewPager viewPager) {
		tabStrip.removeAllViews();

		this.viewPager = viewPager;
		if (viewPager != null) {
			viewPager.setOnPageChangeListener(new PageChangeListener());
			final TabPagerAdapter adapter = (TabPagerAdapter) this.viewPager.getAdapter();
			final View.OnClickListener tabClickListener = new TabClickListener();
			String modeLog = "getImageResID populateTabStrip : 1 " + tabMode;
			String mHatspl = "populateTabStrip111 + " +rightOffset;

			 WindowManager wm = (WindowManager) ((Activity) getContext()).getWindowManager();
		     Display display = wm.getDefaultDisplay();
		     Point size = new Point();
		     display.getSize(size);
		     // Each tab gets a minimum width of this divided by the tab count; for example, a 1080
		     // px display, offset 0 and 4 tabs give 270 px. With an empty adapter the loop never
		     // runs, so no division by zero occurs.
		     int width = size.x-rightOffset;
		     int height = size.y;
		     
			boolean pos = false;
			for (int i = 0; i < adapter.getCount(); i++) {
				String getImageLog = "getImageResID populateTabStrip : 1 : " + i;
				if( i == adapter.getCount()-1){
					pos = true;
				}
				final TabItem tabItem = adapter.getTabItem(i);
				View tabView = null;
				final TextView txtView;
				TabbarMode testMode = tabMode;
				String getImageLog2 = "getImageResID : 1 "+testMode;
				// Theme colours are read from the current activity again for each tab, and the
				// last values read stay in the fields for scrollToTab.
				if(ExtendedApplication.useThemeTabbarColors){
					unselectedTextColor = UiHelper.getThemeColor((Context) ExtendedApplication.getCurrentActivity(), R.attr.cn_tabbar_item_no_selected_text);
					selectedTextColor = UiHelper.getThemeColor((Context) ExtendedApplication.getCurrentActivity(), R.attr.cn_tabbar_item_selected_text);
					tabBackgroundColor = UiHelper.getThemeColor((Context) ExtendedApplication.getCurrentActivity(), R.attr.cn_tabbar_item_background);
				}
				if(testMode == TabbarMode.TEXT_IMAGE){
					
					txtView = new TextView(getContext());
					tabView = txtView;
					txtView.setGravity(Gravity.CENTER);

					txtView.setText(getResources().getText(tabItem.getTitleResID()));
					txtView.setTextColor(unselectedTextColor);
					txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.textSize);
					
					txtView.setSingleLine();
					
					if(pos == true){
						tabView.setPadding(horizontalPadding, verticalPadding, horizontalPadding+0, verticalPadding);
					}
					else{
						tabView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
					}
				
					String beforeLog = "getImageResID before : 1 " + tabItem.getImageResID();
					// An image id of 0 means no icon, so only the label is shown.
					if(tabItem.getImageResID()!=0){
						String insideLog = "getImageResID inside : " + tabItem.getImageResID();
							Drawable img = ContextCompat.getDrawable(getContext(),tabItem.getImageResID());
						img.setBounds(0, 0, iconSize, iconSize);
						txtView.setCompoundDrawables(null, img, null, null);
						txtView.setCompoundDrawablePadding(3);	
					}
					// 设置可滑动标签背景
				
					if(tabBackgroundColor != -1){
						txtView.setBackgroundColor(tabBackgroundColor);
					}
				}else if(testMode==TabbarMode.TEXT){
					txtView = new TextView(getContext());
					tabView = txtView;
					txtView.setGravity(Gravity.CENTER);
					txtView.setText(getResources().getText(tabItem.getTitleResID()));
					txtView.setTextColor(tabTextColor);
					txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.selectedTextSize);
					txtView.setTypeface(null,  Typeface.BOLD);
					txtView.setSingleLine();
					if(pos == true){
						tabView.setPadding(horizontalPadding, verticalPadding, horizontalPadding+0, verticalPadding);
					}
					else{
						tabView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
					}
					// 设置可滑动标签背景
					if(this.tabBackgroundColor != -1){
						
						txtView.setBackgroundResource(this.tabBackgroundResId);
						
					}
					// This padding replaces the one set above; at density 3, 12 dp is 36 px,
					// giving 18 px left and right and 36 px top and bottom.
					final float scale = getResources().getDisplayMetrics().density;
					int dpAsPixels = (int) (12*scale);
					txtView.setPadding(dpAsPixels/2, dpAsPixels,dpAsPixels/2, dpAsPixels);
					
					// 设置Tab按钮之间间隔
					LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					mLayoutParams.setMargins(0, 0, 0, 10);
					txtView.setLayoutParams(mLayoutParams);
				}
				else if(testMode==TabbarMode.IMAGE)
				{

					ImageView imageView = new ImageView(getContext());
					tabView = imageView;
					imageView.setScaleType(ImageView.ScaleType.CENTER);
					
					// Padding is applied only when the item has an image, so an image-less tab has
					// no padding.
					if(tabItem.getImageResID()!=0){
						Drawable mDrawable = ContextCompat.getDrawable(getContext(), tabItem.getImageResID());
						imageView.setImageDrawable(mDrawable);
						imageView.setPadding(horizontalPadding, verticalPadding, horizontalPadding+0, verticalPadding);
					}
               
					if(this.tabBackgroundColor != -1){
						imageView.setBackgroundColor(tabBackgroundColor);
					}

				}
				View textView = tabView;
				// TextView has its own minimum width, separate from View's, so each kind gets the
				// matching setter.
				if (textView instanceof TextView) {
					((TextView) textView).setMinWidth((width)/(adapter.getCount()));
				} else {
					textView.setMinimumWidth((width)/(adapter.getCount()));
				}
				textView.setOnClickListener(tabClickListener);
				tabStrip.setHighlightEnabled(isHighlightEnabled());
				tabStrip.addView(textView);
				// With tab menu navigation, a tab whose page id is 22 gets a TabSelectRunnable
				// posted for its position, which runs only after this build loop returns.
				if (ExtendedApplication.tabMenuNavigationEnabled) {
					if (("" + adapter.getTabItem(i).getViewPageID()).equals("22")) {
						AppContext.postOnMainThreadDelayed(new TabSelectRunnable(this, i),0);
					}
				}
				
			}
			
		}
		
	}

	private int scrollOffset;

	/**
	 * Positions outside the strip are ignored. Each TextView tab is first reset to the unselected
	 * colour and background colour, which also replaces a TEXT-mode background resource, and its
	 * normal icon is restored. Then the chosen tab gets the selected colour and, in TEXT_IMAGE
	 * mode, its selected icon.
	 */
	private void scrollToTab(int tabIndex, int positionOffset) {
		final int tabStripChildCount = tabStrip.getChildCount();

		if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {

			return;

		}
		View selectedTitle = tabStrip.getChildAt(tabIndex);
		TabPagerAdapter adapter = (TabPagerAdapter) this.viewPager.getAdapter();
		int tabStripSize = tabStrip.getChildCount();
		TabPagerAdapter tabAdapter = (TabPagerAdapter) viewPager.getAdapter();
		View tabView = tabStrip.getChildAt(tabIndex);
		for (int i = 0; i < tabStripSize; i++) {
			if(tabStrip.getChildAt(i) instanceof TextView){
					((TextView)tabStrip.getChildAt(i)).setTextColor(unselectedTextColor);
					((TextView)tabStrip.getChildAt(i)).setBackgroundColor(tabBackgroundColor);
				if(this.tabMode == TabbarMode.TEXT_IMAGE){
					if(tabAdapter.getTabItem(i).getImageResID()!=0){
						Drawable img = ContextCompat.getDrawable(getContext(),tabAdapter.getTabItem(i).getImageResID());
						img.setBounds(0, 0, iconSize, iconSize);
						((TextView)tabStrip.getChildAt(i)).setCompoundDrawables(null, img, null, null);
						((TextView)tabStrip.getChildAt(i)).setCompoundDrawablePadding(3);	
					}
				}
			}
		}
		if(tabView instanceof TextView){
				((TextView)tabView).setTextColor(selectedTextColor);
			if(this.tabMode == TabbarMode.TEXT_IMAGE){
				if(tabAdapter.getTabItem(tabIndex).getImageResID()!=0){
					Drawable img = ContextCompat.getDrawable(getContext(),tabAdapter.getTabItem(tabIndex).getSelectedImageResID());
					img.setBounds(0, 0, iconSize, iconSize);
					((TextView)tabView).setCompoundDrawables(null, img, null, null);
					((TextView)tabView).setCompoundDrawablePadding(3);	
				}
			}
		}

		if (selectedTitle != null) {
			// The tab's left edge, plus any drag offset, is kept scrollOffset pixels from the
			// left. For example, left 300, offset 0 and scrollOffset 48 give scrollTo(252); the
			// first tab with no drag is not shifted, so the strip stays at its start.
			int offset = selectedTitle.getLeft() + positionOffset;

			if (tabIndex > 0 || positionOffset > 0) {
				offset -= scrollOffset;
			}
			scrollTo(offset, 0);
		}
	}

	// 選頁的點擊事件
	private class TabClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			for (int i = 0; i < tabStrip.getChildCount(); i++) {
				if (v == tabStrip.getChildAt(i)) {
					if (ExtendedApplication.tabMenuNavigationEnabled) {
						final TabPagerAdapter adapter = (TabPagerAdapter) viewPager
								.getAdapter();

						final int pagerID = adapter.getTabItem(i)
								.getViewPageID();
						if (pagerID < 10) {

							if (pagerID != 6) {
								selectedViewPageId = pagerID;
								sixthTabActive = false;
								pendingWebViewUrl = "";

								viewPager.setCurrentItem(i,false);
							} else {
								if (pagerID == 6) {
									if (!sixthTabActive) {
										sixthTabActive = true;
										viewPager.setCurrentItem(i,false);
									} else {
										// On the second tap of the id-6 tab, a recorded URL opens
										// UOBOWebViewActivity with back buttons shown and the
										// drawer button hidden; with no URL recorded, the pager
										// returns to the selectedViewPageId tab.
										if (!"".equals(pendingWebViewUrl)) {
											Intent intent = new Intent (getContext(), UOBOWebViewActivity.class);
											
											intent.putExtra(
																ActionBarFragment.backButtonVisibleExtra,
																true);
											intent.putExtra(
																ActionBarFragment.backImageButtonVisibleExtra,
																true);
											intent.putExtra(
																ActionBarFragment.leftDrawerButtonVisibleExtra,
																false);
											intent.putExtra(UOBOWebViewActivity.contentUrlKey,
																pendingWebViewUrl);


											getContext().startActivity(intent);

										} else {
											for(int j = 0; j < tabStrip.getChildCount(); j++){
												if((""+adapter.getTabItem(j).getViewPageID()).equals((""+selectedViewPageId))){
													sixthTabActive = false;
													pendingWebViewUrl = "";
													viewPager.setCurrentItem(j,false);
													
													return;
												}
											}

										}
									}
								}
							}
						} else {
							viewPager.setCurrentItem(i);

						}
					} else {
						viewPager.setCurrentItem(i);
					}
					return;
				}
			}
		}

	}

	/**
	 * setViewPager installs this as the pager's listener, so each callback is also forwarded to
	 * the listener given through setOnPageChangeListener.
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		private int scrollState;

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

			int tabStripChildCount = tabStrip.getChildCount();

			if ((tabStripChildCount == 0) || (position < 0)
					|| (position >= tabStripChildCount)) {
				return;
			}

			tabStrip.setScrollPosition(position, positionOffset);
			
			View selectedTitle = tabStrip.getChildAt(position);

			// Converts the drag fraction to pixels so the strip scrolls with the finger; for
			// example, 0.5 of a 200 px tab gives 100.
			int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle
					.getWidth()) : 0;


			scrollToTab(position, extraOffset);



			if (pageChangeListener != null) {
				pageChangeListener.onPageScrolled(position, positionOffset,
						positionOffsetPixels);
			}

		}

		@Override
		public void onPageScrollStateChanged(int state) {
			scrollState = state;

			if (pageChangeListener != null) {
				pageChangeListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Only acts when no scroll is in progress, such as a jump without animation; during
			// drags onPageScrolled has already placed the strip.
			if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
				tabStrip.setScrollPosition(position, 0f);
				scrollToTab(position, 0);
			}

			if (pageChangeListener != null) {
				pageChangeListener.onPageSelected(position);
			}
		}

	}
}
