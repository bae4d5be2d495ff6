/*
 * Lays out tab title views in a row and paints the bar's decoration itself: a colored indicator
 * under the selected tab, a thin underline along the bottom, and short vertical dividers between
 * titles. setScrollPosition stores the selected tab and the swipe fraction and requests a redraw;
 * onDraw then slides the indicator and blends its color toward the next tab. Colors come from a
 * TabColorizer passed in by the caller or, when none is set, from the inner TabColors. Its default
 * colors paint the indicator and its selected colors paint the dividers. Each draw also recolors
 * the TextView children.
 */
package hk.com.lanberel.ui.tabbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.util.UiHelper;

class TabStripView extends LinearLayout {

	/**
	 * Picks a color by cycling through its array with position modulo length, so with two colors
	 * position 3 gets index 1. An empty array makes the modulo throw ArithmeticException.
	 */
	private static class TabColors implements SlidingTabLayout.TabColorizer {

		private int[] defaultColors;
		private int[] selectedColors;

		@Override
		public final int getSelectedColor(int position) {
			return selectedColors[position % selectedColors.length];
		}

		@Override
		public final int getDefaultColor(int position) {
			return defaultColors[position % defaultColors.length];
		}

		void setSelectedColors(int... colors) {
			selectedColors = colors;
		}

		void setDefaultColors(int... colors) {
			defaultColors = colors;
		}

	}

	private final int underlineHeight;
	private final int indicatorHeight;
	/**
	 * Share of the strip height used as divider length, clamped to 0..1 in onDraw.
	 */
	private final float dividerHeightRatio;

	private final Paint indicatorPaint;
	private final Paint underlinePaint;
	private final Paint dividerPaint;

	/**
	 * Theme foreground at alpha 0x26, used for the underline.
	 */
	private final int dividerColor;

	private TabColors defaultColors;

	/**
	 * How far, from 0 to 1, the view has moved from selectedTab toward the next tab.
	 */
	private float positionOffset;

	/**
	 * Resource defaults; onDraw overwrites all three colors from the current activity's theme when
	 * newThemeFlag is set.
	 */
	private int textColor = this.getResources().getColor(
			R.color.theme1_tabfragment_tab_text);
	private int selectedTextColor = this.getResources().getColor(
			R.color.theme1_tabfragment_tab_text_selected);

	private int backgroundColor = this.getResources().getColor(
			R.color.theme1_tabfragment_tab_background);

	private boolean highlightEnabled = true;
	private SlidingTabLayout.TabColorizer colorProvider;

	private int selectedTab;

	TabStripView(Context context) {
		super(context, null);

		// ViewGroups skip onDraw by default; without this the indicator, underline and dividers
		// would never be painted.
		this.setWillNotDraw(false);

		final float density = getResources().getDisplayMetrics().density;

		TypedValue outValue = new TypedValue();
		context.getTheme().resolveAttribute(android.R.attr.colorForeground,
				outValue, true);
		final int themeForeground = outValue.data;
		// Keeps the foreground's RGB and sets alpha 0x26, about 15% opacity.
		dividerColor = withAlpha(themeForeground, (byte) 0x26);

		defaultColors = new TabColors();

		// Indicator color depends on the active theme
		if (ExtendedApplication.newThemeFlag) {
			defaultColors.setDefaultColors(new int[] { -538289 });
		} else {
			defaultColors.setDefaultColors(new int[] { -5263441 });
		}
		// The selected colors only color the dividers: the foreground's RGB with alpha 0x20.
		defaultColors.setSelectedColors(new int[] { withAlpha(themeForeground,
				(byte) 0x20) });

		// Heights are dp times density, truncated by the cast: at density 1.5 the underline is 3
		// px and the indicator 6 px.
		underlineHeight = (int) (2 * density);
		underlinePaint = new Paint();
		underlinePaint.setColor(dividerColor);

		indicatorHeight = (int) (4 * density);
		indicatorPaint = new Paint();

		dividerHeightRatio = 0.5f;

		dividerPaint = new Paint();
		dividerPaint.setStrokeWidth((int) (1 * density));
	}

	/**
	 * A provider set here replaces the internal TabColors until setDefaultColors or
	 * setSelectedColors clears it.
	 */
	void setColorProvider(SlidingTabLayout.TabColorizer colorProvider) {
		this.colorProvider = colorProvider;
		invalidate();
	}

	void setDefaultColors(int... colors) {
		colorProvider = null;
		defaultColors.setDefaultColors(colors);
		invalidate();
	}

	public boolean isHighlightEnabled() {
		return highlightEnabled;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// With highlighting off nothing is drawn at all and the title colors are left untouched.
		if (highlightEnabled) {
			final int height = getHeight();
			final int childCount = getChildCount();
			// Example: ratio 0.5 on a 48 px strip gives 24 px dividers, starting 12 px from the
			// top.
			final int dividerHeightPx = (int) (Math.min(Math.max(0f,
					dividerHeightRatio), 1f) * height);
			final SlidingTabLayout.TabColorizer tabColorizer = (colorProvider != null) ? colorProvider
					: defaultColors;
			// Thick colored underline below the current selection
			if (childCount > 0) {
				// selectedTab must be below the child count here, since getChildAt gives null
				// otherwise.
				View selectedTitle = getChildAt(selectedTab);
				int left = selectedTitle.getLeft();
				int right = selectedTitle.getRight();
				int color = tabColorizer.getDefaultColor(selectedTab);

				// With the new theme, tab colors are taken from the current activity's theme
				if (ExtendedApplication.newThemeFlag) {

					// Read again on every draw, so a theme change shows on the next redraw.
					this.textColor = UiHelper
							.getThemeColor(ExtendedApplication
									.getCurrentActivity(), R.attr.cn_tabfragment_tab_text);
					this.backgroundColor = UiHelper
							.getThemeColor(ExtendedApplication
									.getCurrentActivity(), R.attr.cn_tabfragment_tab_background);
					this.selectedTextColor = UiHelper
							.getThemeColor(ExtendedApplication
									.getCurrentActivity(), R.attr.cn_tabfragment_tab_text_selected);
				}

				// Every TextView child is reset to the normal text color first, so only the
				// selected title keeps the color set after this loop.
				for (int i = 0; i < this.getChildCount(); i++) {
					if (this.getChildAt(i) instanceof TextView) {
						((TextView) getChildAt(i))
								.setTextColor(this.textColor);
						// Set the background only when there is text on the tab
						if (!((TextView) this.getChildAt(i)).getText()
								.toString().equals("")) {
							((TextView) this.getChildAt(i))
									.setBackgroundColor(backgroundColor);
						} else {
							// Hide the tab if there is no text on it
							((TextView) this.getChildAt(i))
									.setVisibility(View.GONE);
						}
					}

				}

				if (childCount > 0 && getChildAt(selectedTab) instanceof TextView) {
					((TextView) getChildAt(selectedTab))
							.setTextColor(this.selectedTextColor);
				}

				// If there is an offset and we're not at the last child, blend
				// the indicator color and position toward the next tab
				if (positionOffset > 0f && selectedTab < getChildCount() - 1) {

					int nextColor = tabColorizer
							.getDefaultColor(selectedTab + 1);

					if (color != nextColor) {

						// Each channel is mixed linearly. At offset 0.25, red 200 blending toward
						// a next red of 100 gives 0.25*100 + 0.75*200 = 175. Color.rgb makes the
						// result fully opaque.
						color = Color.rgb(
								(int) (positionOffset * Color.red(nextColor) + (1f - positionOffset)
										* Color.red(color)),
								(int) (positionOffset * Color.green(nextColor) + (1f - positionOffset)
										* Color.green(color)),
								(int) (positionOffset * Color.blue(nextColor) + (1f - positionOffset)
										* Color.blue(color)));
					}

					View nextTitle = getChildAt(selectedTab + 1);
					// Edges move the same way: a left of 0 toward a next left of 120 at offset 0.5
					// gives 60.
					left = (int) (positionOffset * nextTitle.getLeft() + (1.0f - positionOffset)
							* left);
					right = (int) (positionOffset * nextTitle.getRight() + (1.0f - positionOffset)
							* right);
				}

				// Draw the currently selected color under the title
				indicatorPaint.setColor(color);

				// The indicator fills the bottom indicatorHeight pixels; the underline drawn next
				// paints over its lowest underlineHeight pixels.
				canvas.drawRect(left, height - indicatorHeight, right,
						height, indicatorPaint);
			}
			// Thin underline along the entire bottom edge
			canvas.drawRect(0, height - underlineHeight, getWidth(), height,
					underlinePaint);

			// Vertical separators between the titles
			int separatorTop = (height - dividerHeightPx) / 2;
			// One divider at the right edge of each child but the last, colored by that child's
			// selected color.
			for (int i = 0; i < childCount - 1; i++) {
				View child = getChildAt(i);

				dividerPaint.setColor(tabColorizer.getSelectedColor(i));

				canvas.drawLine(child.getRight(), separatorTop,
						child.getRight(), separatorTop + dividerHeightPx,
						dividerPaint);
			}
		}
	}

	/**
	 * Does not invalidate; the change shows on the next draw.
	 */
	public void setHighlightEnabled(boolean highlightEnabled) {
		this.highlightEnabled = highlightEnabled;
	}

	void setSelectedColors(int... colors) {
		colorProvider = null;
		defaultColors.setSelectedColors(colors);
		invalidate();
	}

	/**
	 * position is the page the swipe started from and positionOffset its fraction toward the next
	 * page.
	 */
	void setScrollPosition(int position, float positionOffset) {
		this.selectedTab = position;
		this.positionOffset = positionOffset;
		invalidate();
	}

	private static int withAlpha(int color, byte alpha) {

		return Color.argb(alpha, Color.red(color), Color.green(color),
				Color.blue(color));
	}
}
