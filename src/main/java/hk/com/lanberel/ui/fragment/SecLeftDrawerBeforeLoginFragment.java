/*
 * Inflates the securities drawer layout shown before login and inherits everything else unchanged
 * from LeftDrawerBeforeLoginFragment.
 */
package hk.com.lanberel.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hk.com.lanberel.boa.trade.R;

public class SecLeftDrawerBeforeLoginFragment extends LeftDrawerBeforeLoginFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the view to the container.
        View view = inflater.inflate(R.layout.view_sec_left_drawer_before_login, container, false);
        return view;
    }
}
