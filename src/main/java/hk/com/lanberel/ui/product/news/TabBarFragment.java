/*
 * Base for tabbed pages that holds the tab bar entry describing the page and turns visibility
 * hints into appear and hide callbacks. Those callbacks are empty here and are overridden by
 * subclasses.
 */
package hk.com.lanberel.ui.product.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.tabbar.TabBarItem;

public class TabBarFragment extends BaseSpiceFragment2 {

    private TabBarItem tabBarItem;

    /**
     * Lazily supplies a placeholder item with an empty title when none was set, so callers never
     * get null.
     */
    public TabBarItem getTabBarItem() {
        if (tabBarItem == null) {
            tabBarItem = new TabBarItem("", 0);
        }

        return tabBarItem;
    }

    public void setTabBarItem(TabBarItem tabBarItem) {
        this.tabBarItem = tabBarItem;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The callbacks fire only once the fragment is resumed; a hint that arrives earlier is
        // recorded by super but notifies nothing.
        if (this.isResumed()) {
            if (isVisibleToUser) {
                notifyAllChildWillAppear();
            } else {
                notifyAllChildWillHidden();
            }
        }
    }

    @Override
    public void notifyAllChildWillAppear() {
    }

    @Override
    public void notifyAllChildWillHidden() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final TextView view = new TextView(getActivity());
        view.setText("BaseFragment");

        return view;
    }

}
