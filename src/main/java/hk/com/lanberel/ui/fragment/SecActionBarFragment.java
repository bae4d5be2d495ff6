/*
 * Action bar fragment that inflates one of two layouts, chosen by the application's cnVersion
 * flag.
 */
package hk.com.lanberel.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;

public class SecActionBarFragment extends ActionBarFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (ExtendedApplication.cnVersion) {
            // The cn layout is used when cnVersion is set; the other layout is used otherwise.
            return inflater.inflate(R.layout.view_cn_sec_actionbar, container,
                    false);
        } else {
            return inflater.inflate(R.layout.view_sec_actionbar, container,
                    false);
        }
    }
}
