/*
 * Exposes the generated TabBar styleable array and the index of its tabAsToolbar attribute as
 * constants for the custom views.
 */
package hk.lanberel.ketradepro;

import hk.com.lanberel.boa.trade.R;

/**
 * Styleable attribute arrays of the market-info custom views. TabBar reads TAB_BAR by position:
 * 0 android:background (not read), 1 tabAsToolbar, 2 tabItemBackground, 3 tabItemHorizontalPadding,
 * 4 tabItemVerticalPadding, 5 tabBarMode, 6 tabBarSelectedTextColor, 7 tabSelectionAtCenter,
 * 8 tabShouldExpandItems, 9 tabBarTextColor, 10 tabTextSize, 11 tabViewPager.
 */
public final class AttrStyleables {

    private AttrStyleables() {
    }

    /**
     * Refers to the generated array itself, not a copy, so the attribute positions listed above
     * follow the resource definition.
     */
    public static final int[] TAB_BAR = R.styleable.TabBar;

    public static final int TAB_BAR_AS_TOOLBAR = R.styleable.TabBar_tabAsToolbar;
}
