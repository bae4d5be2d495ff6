/*
 * Fragment that inflates the pin list layout as its view instead of loading the registration site.
 */
package hk.com.lanberel.LanberelAuthenticator;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hk.com.lanberel.boa.trade.R;

/**
 * Registration page of the builds that register tokens in the broker's own app: it shows the
 * token list in place of the registration site.
 */
public class TokenFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.lanberel_view_pinlist, container, false);
    }
}
