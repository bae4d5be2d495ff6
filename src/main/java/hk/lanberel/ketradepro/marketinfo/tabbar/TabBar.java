/*
 * Shows a horizontally scrolling strip of tab views built from a list of TabBarItem objects, and
 * keeps them in step with one selected index. The items come from setItems or, when a ViewPager is
 * attached, from an adapter that implements TabBarItemProvider. populateTabs rebuilds one TextView
 * or ImageView per item inside a single horizontal LinearLayout, so child index i always matches
 * item index i. A click, setSelectedItem or a page change sets selectedIndex, recolours the
 * children, scrolls the chosen child into view and notifies the OnTabSelectedListener. When a
 * pager is attached, clicks only move the pager and PageChangeListener does the rest.
 */
package hk.lanberel.ketradepro.marketinfo.tabbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.lanberel.ketradepro.AttrStyleables;
import hk.lanberel.ketradepro.marketinfo.config.MarketInfoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * <h1>TabBar</h1>
 * TabBar shows a scrollable row of selectable tab items
 *
 */
public class TabBar extends HorizontalScrollView {

    /**
     * The mode to show text/image in the TabBar
     */
    public enum Mode {
        TEXT_IMAGE(0x00), TEXT(0x01), IMAGE(0x02);

        /**
         * Numeric code compared with the integer mode attribute in the constructor's switch, where
         * 0, 1 and 2 pick TEXT_IMAGE, TEXT and IMAGE.
         */
        final int text;

        Mode(int text) {
            this.text = text;
        }
    }

    /**
     * The index of selected tab item
     */
    private int selectedIndex;

    /**
     * The mode of the TabBar, default : TEXT_IMAGE
     */
    private Mode   mode               = Mode.TEXT_IMAGE;
    /**
     * Determine the TabBar should behave as a ToolBar. If the TabBar behaves as a ToolBar, clicking the already selected item is handled as well.
     */
    private boolean         asToolbar        = false;
    /**
     * The items shown in the TabBar
     */
    private List<TabBarItem> items            = new ArrayList<TabBarItem>();

    /**
     * The TabBar listener to inform the TabBar be selected
     */
    private OnTabSelectedListener tabBarListener;

    /**
     * The ViewPager attached to the TabBar. There are differences between using ViewPager and not using it.<p></p>
     * <p>If using ViewPager to specify the views in viewPager, then when clicking the items in TabBar is like scrolling the ViewPager. The view will be changed.</p>
     * <p>If not using ViewPager, the view will not be changed. To inform the views to be changed, it must call OnTabSelectedListener.</p>
     */
    private ViewPager             viewPager;

    /**
     * Called when scrolling the ViewPager.
     */
    private PageChangeListener  pageChangeListener;
    /**
     * Selected item in TabBar
     */
    private TabBarItem          selectedItem;
    /**
     * View container of all items
     */
    private LinearLayout        tabContainer;

    /**
     * Shared by every child: wrapParams sizes a tab to its content, while expandParams adds weight
     * 1 so spare width in the container is split equally among the tabs.
     */
    private LinearLayout.LayoutParams wrapParams;
    private LinearLayout.LayoutParams expandParams;

    /**
     * Display metrics of the resources
     */
    final DisplayMetrics displayMetrics;
    /**
     * Styled attributes read from XML
     */
    final TypedArray     styledAttributes;

    /**
     * Whether the selected item is scrolled to the center
     */
    private boolean selectionAtCenter;
    /**
     * Whether the items are expanded to fill the width or keep their wrap size
     */
    private boolean shouldExpandTabItems;

    /* tab bar item attributes */
    private int   itemHorizontalPadding;
    private int   itemVerticalPadding;
    /**
     * Held in pixels because it comes from getDimension, and it is applied with COMPLEX_UNIT_PX in
     * TEXT_IMAGE mode only.
     */
    private float textSize;
    /**
     * The color of all text items in TabBar
     */
    private int   textColor;

    /**
     * The color of the selected text item in TabBar
     */
    private int selectedTextColor;
    /**
     * The background resource ID of the items in TabBar
     */
    private int itemBackgroundRes;

    public TabBar(Context context) {
        this(context, null);
    }

    public int getItemHorizontalPadding() {
        return itemHorizontalPadding;
    }

    public int getItemVerticalPadding() {
        return itemVerticalPadding;
    }

    public List<TabBarItem> getItems() {
        return items;
    }

    public Mode getMode() {
        return mode;
    }

    /**
     * Set only by setSelectedItem; clicks and page changes update selectedIndex but leave this
     * field unchanged.
     */
    public TabBarItem getSelectedItem() {
        return selectedItem;
    }

    public int getSelectedTextColor() {
        return selectedTextColor;
    }

    public OnTabSelectedListener getTabBarListener() {
        return tabBarListener;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public boolean isAsToolbar() {
        return asToolbar;
    }

    public boolean isSelectionAtCenter() {
        return selectionAtCenter;
    }

    public boolean isShouldExpandTabItems() {
        return shouldExpandTabItems;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Expects the SavedState built by onSaveInstanceState. Only the index is restored, and the
        // tab colours change on the next updateTabColors call.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        selectedIndex = ss.savedIndex;
        requestLayout();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable       superState = super.onSaveInstanceState();
        // Wraps the HorizontalScrollView's own state and adds the selected index, so both survive
        // a save and restore.
        SavedState       ss         = new SavedState(superState);
        ss.savedIndex = selectedIndex;
        return ss;
    }

    public void setAsToolbar(boolean asToolbar) {

        this.asToolbar = asToolbar;
    }

    public void setItemHorizontalPadding(int itemHorizontalPadding) {
        this.itemHorizontalPadding = itemHorizontalPadding;
    }

    public void setItemVerticalPadding(int itemVerticalPadding) {
        this.itemVerticalPadding = itemVerticalPadding;
    }

    public void setItems(List<TabBarItem> items) {
        // Stores the list by reference and rebuilds the child views at once; selectedIndex keeps
        // its old value and is not checked against the new size.
        this.items = items;
        populateTabs();
    }

    public void setMode(Mode mode) {
        // Mode, padding, text size and background only affect views created by the next
        // populateTabs run, which happens in setItems or setViewPager.
        this.mode = mode;
    }

    public void setSelectedItem(TabBarItem selectedItem) {
        // Null, and items not in the list, are ignored. contains and indexOf use equals, which
        // TabBarItem does not override, so the same instance must be passed.
        if (selectedItem == null) {
            return;
        }
        if (items.contains(selectedItem)) {
            this.selectedItem = selectedItem;
            selectedIndex = items.indexOf(selectedItem);
            // With a pager, only the page is moved, and PageChangeListener handles colours,
            // scrolling and the callback; without one, those steps are done here.
            if (viewPager != null) {
                viewPager.setCurrentItem(selectedIndex, false);
            }
            else {
                updateTabColors();
                scrollToTab(selectedIndex, 0);
                if (tabBarListener != null) {
                    tabBarListener.onTabSelected(this, items.get(selectedIndex));
                }
            }

        }
    }

    public void setSelectedTextColor(int selectedTextColor) {
        // Like textColor, this takes effect on the next updateTabColors call rather than
        // immediately.
        this.selectedTextColor = selectedTextColor;
    }

    public void setSelectionAtCenter(boolean selectionAtCenter) {
        this.selectionAtCenter = selectionAtCenter;
    }

    public void setShouldExpandTabItems(boolean shouldExpandTabItems) {
        this.shouldExpandTabItems = shouldExpandTabItems;
    }

    public void setTabBarListener(OnTabSelectedListener tabBarListener) {
        this.tabBarListener = tabBarListener;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setViewPager(final ViewPager viewPager) {
        // Passing null only clears the reference; the current items, views and the listener
        // registered on the old pager stay as they are.
        this.viewPager = viewPager;
        if (viewPager != null) {

            if (viewPager.getAdapter() == null) {
                throw new IllegalStateException("ViewPager does not have adapter instance.");
            }
            if (!(viewPager.getAdapter() instanceof TabBarItemProvider)) {
                throw new IllegalStateException("ViewPager adapter must implement TabBarItemProvider.");
            }
            if (pageChangeListener == null) {
                pageChangeListener = new PageChangeListener();
            }
            // Replaces any single listener already set on the pager through this older ViewPager
            // API.
            viewPager.setOnPageChangeListener(pageChangeListener);

            // Clears the current list in place, so a list handed in earlier through setItems is
            // emptied too.
            items.clear();

            // Builds one item per page, in page order, so that a page index from onPageSelected
            // can be used directly as a tab index.
            for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                TabBarItem item = ((TabBarItemProvider) viewPager.getAdapter()).getTabBarItem2(i);
                items.add(item);
            }
            populateTabs();
            // Waits for the first layout so the children have real left and right positions before
            // scrollToTab reads them. The listener removes itself, so it runs only once.
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    selectedIndex = viewPager.getCurrentItem();
                    updateTabColors();
                    scrollToTab(selectedIndex, 0);
                }
            });
        }
    }

    public TabBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void updateTabColors() {
        // With an empty list nothing is touched. A selectedIndex outside the child range leaves
        // every tab unselected.
        if (items.size() == 0) {
            return;
        }
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            View child = tabContainer.getChildAt(i);
            if (i == selectedIndex) {
                // Only TextView children are recoloured; ImageView children get only the selected
                // flag.
                if (child instanceof TextView) {
                    ((TextView) child).setTextColor(selectedTextColor);
                }
                child.setSelected(true);
            }
            else {
                if (child instanceof TextView) {
                    ((TextView) child).setTextColor(textColor);
                }
                child.setSelected(false);
            }
        }
    }

    public TabBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Lets the container stretch to at least the visible width, so the weights in expandParams
        // can fill the bar when the tabs together are narrower than it.
        setFillViewport(true);
        setWillNotDraw(false);

        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabContainer);

        wrapParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        expandParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f);

        displayMetrics = getResources().getDisplayMetrics();
        final float density = displayMetrics.density;

        // The numeric indexes below are positions in AttrStyleables.TAB_BAR.
        styledAttributes = context.obtainStyledAttributes(attrs, AttrStyleables.TAB_BAR, defStyle, 0);

        switch (styledAttributes.getInt(5, Mode.TEXT_IMAGE.text)) {
            case 0x00:
                this.mode = Mode.TEXT_IMAGE;
                break;
            case 0x01:
                this.mode = Mode.TEXT;
                break;
            case 0x02:
                this.mode = Mode.IMAGE;
                break;
            default:
                this.mode = null;
        }
        this.asToolbar = styledAttributes.getBoolean(AttrStyleables.TAB_BAR_AS_TOOLBAR, false);
        this.selectionAtCenter = styledAttributes.getBoolean(7, false);
        this.shouldExpandTabItems = styledAttributes.getBoolean(8, true);

        // The default is 10 dp in pixels; for example, a density of 2.0 gives a padding of 20 px.
        this.itemHorizontalPadding = styledAttributes.getDimensionPixelSize(3, (int) (10 * density));
        this.itemVerticalPadding = styledAttributes.getDimensionPixelSize(4, (int) (0 * density));

        // The 10 sp default is converted to pixels here, so that textSize is always in pixels.
        this.textSize = styledAttributes.getDimension(10,
                                                      TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, displayMetrics));

        this.textColor = styledAttributes.getColor(9, 0xFFFFFFFF);
        this.selectedTextColor = styledAttributes.getColor(6, 0xFFFFFF00);

        // -1 means no background resource, and populateTabs checks for it before setting one.
        itemBackgroundRes = styledAttributes.getResourceId(2, -1);

        final int pagerId = styledAttributes.getResourceId(11, -1);
        if (pagerId != -1) {
            // The pager stands elsewhere in the layout, so it is looked up from the root once this
            // view is attached; a pager set in code by then is kept.
            post(new Runnable() {
                @Override
                public void run() {
                    if (viewPager == null) {
                        setViewPager((ViewPager) getRootView().findViewById(pagerId));
                    }
                }
            });
        }
    }

    private void populateTabs() {
        // Clears the old views first, so a rebuild never leaves duplicate tabs. A single shared
        // click listener finds the tab from the clicked view's child index.
        tabContainer.removeAllViews();

        /**
         * Listening to TabClick
         */
        TabClickListener tabClickListener = new TabClickListener();
        for (int i = 0; i < items.size(); i++) {
            TabBarItem item = items.get(i);
            View       view = null;
            if (mode == Mode.TEXT_IMAGE) {

                TextView text = new TextView(getContext());
                view = text;
                // The text sits at the bottom, and a non-zero image id adds the image as a top
                // compound drawable above the text with no gap.
                text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                text.setText(item.getTitle());
                text.setTextColor(textColor);
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                text.setSingleLine();
                text.setPadding(itemHorizontalPadding, itemVerticalPadding, itemHorizontalPadding, itemVerticalPadding);
                if (item.getImageResId() != 0) {
                    Drawable img = ContextCompat.getDrawable(getContext(), item.getImageResId());
                    text.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
                    text.setCompoundDrawablePadding(0);
                }

                if (itemBackgroundRes != -1) {
                    text.setBackgroundResource(itemBackgroundRes);
                }
            }
            else if (mode == Mode.TEXT) {

                TextView text = new TextView(getContext());
                view = text;
                text.setGravity(Gravity.CENTER);
                text.setText(item.getTitle());
                text.setTextColor(textColor);
                // TEXT mode takes its font size from MarketInfoConfig, in the TextView's default
                // unit, instead of from the textSize attribute.
                text.setTextSize(MarketInfoConfig.getInstance().getscrollTitlebarfontSize());
                text.setSingleLine();
                text.setPadding(itemHorizontalPadding, itemVerticalPadding, itemHorizontalPadding, itemVerticalPadding);

                if (itemBackgroundRes != -1) {
                    text.setBackgroundResource(itemBackgroundRes);
                }
            }
            else if (mode == Mode.IMAGE) {

                ImageView img = new ImageView(getContext());
                view = img;
                img.setScaleType(ImageView.ScaleType.CENTER);
                // Padding is set only when an image is present, so an image tab with id 0 has no
                // padding.
                if (item.getImageResId() != 0) {
                    img.setImageDrawable(ContextCompat.getDrawable(getContext(), item.getImageResId()));
                    img.setPadding(itemHorizontalPadding,
                                   itemVerticalPadding,
                                   itemHorizontalPadding,
                                   itemVerticalPadding);
                }

                if (itemBackgroundRes != -1) {
                    img.setBackgroundResource(itemBackgroundRes);
                }
            }

            view.setOnClickListener(tabClickListener);
            // Inserting at index i keeps the child order identical to the items list.
            tabContainer.addView(view, i, shouldExpandTabItems ? expandParams : wrapParams);
        }

        updateTabColors();
    }

    /**
     * Scrolls the bar so the tab at tabIndex becomes visible. Every shown caller passes a
     * positionOffset of 0, and the method needs laid-out children to read their edges.
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        if (items.size() == 0) {
            return;
        }
        int tabStrip_left  = getScrollX();
        int tabStrip_right = tabStrip_left + (getWidth());

        View selectedTab       = tabContainer.getChildAt(tabIndex);
        int  selectedTab_left  = selectedTab.getLeft() + positionOffset;
        int  selectedTab_right = selectedTab.getRight() + positionOffset;

        // Centres the tab. For example, a tab from 300 to 400 in a 500-wide bar gives (700 - 500)
        // / 2 = 100, which puts its middle, 350, at 100 + 250.
        if (selectionAtCenter) {
            smoothScrollTo((selectedTab_right + selectedTab_left - getWidth()) / 2, 0);
            return;
        }

        // Widths of the neighbouring tabs, so that a tab counts as fully visible only when the tab
        // beside it is visible as well.
        int extraOffset_left    = (tabIndex > 0 ? tabContainer.getChildAt(tabIndex - 1).getWidth() : 0);
        int extraOffset_right   = (tabIndex < items.size() - 1 ? tabContainer.getChildAt(tabIndex + 1).getWidth() : 0);
        int offset_from_scrollX = 0;
        // Example with scrollX 0 and width 500: a tab from 450 to 550 whose right neighbour is 100
        // wide passes 550 > 400, so the target is 550 - 500 + 100 = 150.
        if (selectedTab_left < tabStrip_left + extraOffset_left) {
            offset_from_scrollX = selectedTab_left;
            extraOffset_right = -extraOffset_left;
        }
        else if (selectedTab_right > tabStrip_right - extraOffset_right) {
            offset_from_scrollX = selectedTab_right - getWidth();
        }
        else {
            offset_from_scrollX = 0;
            extraOffset_right = 0;
        }
        offset_from_scrollX += (tabIndex > 0 || positionOffset > 0 ? extraOffset_right : 0);
        // This only decides whether to scroll. The scroll itself centres the tab, so the example
        // above scrolls to 500 - 250 = 250; a tab from 100 to 200 with 100-wide neighbours gives a
        // target of 0 and does not move at scrollX 0.
        if (offset_from_scrollX != tabStrip_left) {
            smoothScrollTo((selectedTab_left + selectedTab_right) / 2 - getWidth() / 2, 0);
        }
    }

    /**
     * setViewPager requires the pager's adapter to implement this, and calls it once for each page
     * from 0 to getCount() - 1.
     */
    public interface TabBarItemProvider {
        TabBarItem getTabBarItem2(int index);
    }

    public interface OnTabSelectedListener {
        /**
         * Called after a tab is selected, and also when a non-transiting item is clicked without
         * changing the selection.
         */
        void onTabSelected(TabBar ts, TabBarItem item);
    }

    /**
     * <p>Listening to onClicked tab</p>
     */
    private class TabClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Relies on the child order matching the items list, as populateTabs builds it.
            int tabIndex = tabContainer.indexOfChild(v);
            // Clicking the tab that is already selected does nothing, unless the bar acts as a
            // toolbar.
            if (asToolbar || tabIndex != selectedIndex) {
                if (items.get(tabIndex).getShouldTransit()) {
                    selectedIndex = tabIndex;
                    if (viewPager != null) {
                        // Only the pager is moved here; its onPageSelected then updates the
                        // colours, scrolls and notifies, so the selection is handled once.
                        viewPager.setCurrentItem(selectedIndex, false);
                    }
                    else {
                        updateTabColors();
                        scrollToTab(tabIndex, 0);
                        if (tabBarListener != null) {
                            tabBarListener.onTabSelected(TabBar.this, items.get(selectedIndex));
                        }
                    }
                }
                else {
                    // Items that do not transit keep the selection unchanged and only notify the
                    // listener, if one is set.
                    if (tabBarListener != null) {
                        tabBarListener.onTabSelected(TabBar.this, items.get(tabIndex));
                    }
                }

            }
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // The page index doubles as the tab index, because setViewPager built one item per
            // page in order.
            selectedIndex = arg0;
            updateTabColors();
            scrollToTab(arg0, 0);
            if (tabBarListener != null) {
                tabBarListener.onTabSelected(TabBar.this, items.get(selectedIndex));
            }
        }

    }

    /**
     * Keeps only the selected index next to the parent view state. The Parcel constructor reads
     * the parent state first and then the int, in the same order writeToParcel writes them.
     */
    static class SavedState extends BaseSavedState {
        int savedIndex;

        public SavedState(Parcelable p) {
            super(p);
        }

        public SavedState(Parcel in) {
            super(in);
            savedIndex = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(savedIndex);
        }

        /**
         * Parcelable needs this to rebuild a SavedState from a parcel when the view state is
         * restored.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
