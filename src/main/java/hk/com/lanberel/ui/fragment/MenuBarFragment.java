/*
 * Supplies the menu bar view for its slot in activity layouts and does nothing else; initialize
 * and the view-created callback are empty.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedFragment;

/**
 * Menu bar placed in activity layouts at menubarFragment. Screens only show or hide it through
 * setVisible.
 */
public class MenuBarFragment extends ExtendedFragment implements MarketInfoFragment.OnFragmentViewCreatedListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.view_menubar, container, false);
    }

    @Override
    public void initialize(Bundle savedInstanceState) {
    }

    @Override
    public void onFragmentViewCreated(Fragment fragment) {

    }
}
