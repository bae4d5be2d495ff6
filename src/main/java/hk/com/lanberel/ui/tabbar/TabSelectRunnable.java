/*
 * When run, moves the tab layout's pager to a fixed page without scroll animation, so the switch
 * can be posted for later.
 */
package hk.com.lanberel.ui.tabbar;

class TabSelectRunnable implements Runnable {
		private final int position;
		private final SlidingTabLayout tabLayout;

		TabSelectRunnable(SlidingTabLayout tabLayout, int position) {
			this.tabLayout = tabLayout;
			this.position = position;
		}

		@Override
		public void run() {
			tabLayout.viewPager.setCurrentItem(position, false);
		}
	}
