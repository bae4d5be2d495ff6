/*
 * Hosts a list of child TabbedFragments as ViewPager pages, with a TabBar bound to the pager, and
 * keeps track of which child is selected so visibility and refresh calls reach it. Subclasses fill
 * the list through setFragments before onViewCreated runs, because the adapter, the tab items and
 * the first selectTab(0) all read it then. The adapter takes each page's fragment and TabBarItem
 * from that same list, and onTabSelected keeps selectedIndex and selectedFragment matched to the
 * pager.
 */
package hk.lanberel.ketradepro.marketinfo.tabbar;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hk.lanberel.ketradepro.marketinfo.fragments.TabbedFragment;
import hk.com.lanberel.boa.trade.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * <h1>TabBarFragment</h1>
 * TabBarFragment is a fragment that contains a ViewPager and a TabBar showing its child TabbedFragments
 */
public class TabBarFragment extends TabbedFragment implements TabBar.OnTabSelectedListener {
    private ViewPager viewPager;
    private TabBar tabBar;
    /**
     * Read only in onCreateView, so it must be set before the view is created; either layout has
     * to contain view_pager and tab_bar.
     */
    protected boolean useToolbarLayout = false;
    private List<TabbedFragment> fragments = new ArrayList();
    private TabbedFragment selectedFragment;
    /**
     * Stays -1 until selectTab or onTabSelected sets it.
     */
    private int selectedIndex = -1;

    /**
     * <h1>OnVisible(),OnHidden()</h1>
     * Forwards the visible and hidden events to the selected fragment
     */
    @Override
    public void onVisible() {
        // Only the selected child is notified; the other pages get no visibility events from here.
        if(this.getSelectedFragment()!=null) this.getSelectedFragment().onVisible();
    }

    @Override
    public void onHidden(){
        if(this.getSelectedFragment()!=null) this.getSelectedFragment().onHidden();
    }

    protected List<TabbedFragment> getFragments() {
        return this.fragments;
    }

    protected int getSelectedIndex() {
        return this.selectedIndex;
    }

    protected TabBar getTabBar() {
        return this.tabBar;
    }

    public TabbedFragment getSelectedFragment() {
        return this.selectedFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(this.useToolbarLayout ? R.layout.fragment_toolbar : R.layout.fragment_tab_bar, container, false);
        return view;
    }

    /**
     * <h1>onDetach</h1>
     * Clears the child fragment manager through reflection when detached
     */
    @Override
    public void onDetach() {
        // Sets the private mChildFragmentManager field of the platform Fragment to null after
        // detaching. If that field is missing or cannot be written, the error is rethrown as a
        // RuntimeException.
        super.onDetach();
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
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

        this.viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // The adapter must be set before setViewPager, which throws if the pager has no adapter or
        // the adapter does not implement TabBarItemProvider.
        this.viewPager.setAdapter(new TabBarFragment.TabPagerAdapter(this.getChildFragmentManager()));
        this.tabBar = (TabBar) view.findViewById(R.id.tab_bar);
        this.tabBar.setViewPager(this.viewPager);
        this.tabBar.setTabBarListener(this);
        // An offscreen limit equal to the page count keeps every child fragment's page alive on
        // both sides of the current one.
        this.viewPager.setOffscreenPageLimit(this.viewPager.getAdapter().getCount());
        // Index 0 requires at least one fragment, since selectTab reads fragments.get(0).
        this.selectTab(0);
    }

    /*
    *<h1>refreshMarketInfo</h1>
    * refresh the current marketinfo and that of the selected fragment
     */
    @Override
    public void refreshMarketInfo() {
        super.refreshMarketInfo();
        if(this.getSelectedFragment()!=null) {
            this.getSelectedFragment().refreshMarketInfo();
        }
    }

    protected void setFragments(List<TabbedFragment> fragments) {
        this.fragments = fragments;
    }

    protected void selectTab(int index) {
        // Sets both fields directly, and jumps the pager without animation.
        this.selectedIndex = index;
        this.viewPager.setCurrentItem(index, false);
        this.selectedFragment = (TabbedFragment) this.fragments.get(index);
    }

    @Override
    public void onTabSelected(TabBar ts, TabBarItem item) {
        // Finds the position in the TabBar's item list, which setViewPager built from the
        // fragments in the same order, so that position also indexes fragments.
        this.selectedIndex = ts.getItems().indexOf(item);
        this.selectedFragment = (TabbedFragment) this.fragments.get(this.selectedIndex);
    }

    /**
     * Every method reads the fragments list at call time, so the pages, titles and tab items all
     * come from one ordered list.
     */
    class TabPagerAdapter extends FragmentPagerAdapter implements TabBar.TabBarItemProvider {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public TabBarItem getTabBarItem2(int index) {
            return ((TabbedFragment) TabBarFragment.this.fragments.get(index)).getTabBarItem();
        }

        @Override
        public int getCount() {
            return TabBarFragment.this.fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) TabBarFragment.this.fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return ((TabbedFragment) TabBarFragment.this.fragments.get(position)).getTabBarItem().getTitle();
        }
    }
}
