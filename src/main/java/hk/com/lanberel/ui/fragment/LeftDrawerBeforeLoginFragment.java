/*
 * Sets up the drawer list when the fragment initializes: the adapter comes from the host activity,
 * and a tap maps the row position to a page. In the before-login main activity the page is shown
 * in place. Any other host is finished, and 300 ms later a QuotePriceToFragment broadcast carries
 * the position through the application context.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.lanberel.ketradepro.util.AppContext;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.activity.BeforeLoginMainActivity;
import hk.com.lanberel.ui.activity.QuotePriceActivity;
import hk.com.lanberel.ui.list.DrawerAdapter;

/**
 * Left drawer content. It fills leftDrawerList with the host activity's drawer rows and turns a
 * tap on a row into the page of the same index: showPage in the main activities, or, from the
 * quote screen, closing it and asking the main activity for that page ("QuotePriceToFragment").
 */
public class LeftDrawerBeforeLoginFragment extends ExtendedFragment implements MarketInfoFragment.OnFragmentViewCreatedListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_left_drawer_before_login, container, false);
        return view;
    }

    @Override
    public void initialize(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        // The list may sit in this fragment's layout or in the activity's; the activity finds both.
        ListView drawerList = (ListView) activity.findViewById(R.id.leftDrawerList);
        // Returns quietly when there is no list or no adapter from a known host, leaving the
        // drawer empty and unresponsive to taps.
        if (drawerList == null) {
            return;
        }

        DrawerAdapter adapter = null;
        if (activity instanceof BeforeLoginMainActivity) {
            adapter = ((BeforeLoginMainActivity) activity).getLeftDrawerListViewAdapter();
        } else if (activity instanceof QuotePriceActivity) {
            adapter = ((QuotePriceActivity) activity).getLeftDrawerListViewAdapter();
        }
        if (adapter == null) {
            return;
        }
        drawerList.setAdapter(adapter);

        // Row positions are page indices (see getLeftDrawerListViewAdapter of each activity).
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Looked up at tap time; a detached fragment gets null here and the tap does
                // nothing.
                Activity host = getActivity();
                if (host instanceof BeforeLoginMainActivity) {
                    // showPage closes the drawers and updates the selected row.
                    ((BeforeLoginMainActivity) host).showPage(position);
                } else if (host != null) {
                    // Every host other than the main activity takes this path, not only the quote
                    // screen.
                    host.finish();
                    // The broadcast leaves 300 ms after finish is called, and goes through the
                    // application context, which outlives the finished host.
                    AppContext.postOnMainThreadDelayed(new Runnable() {
                        public void run() {
                            Intent intent = new Intent();
                            intent.setAction("QuotePriceToFragment");
                            // Sent as a string, so row 2 arrives as "2" and receivers must parse
                            // it.
                            intent.putExtra("position", String.valueOf(position));
                            AppContext.getGlobalContext().sendBroadcast(intent);
                        }
                    }, 300);
                }
            }
        });
    }

    @Override
    public void onFragmentViewCreated(Fragment fragment) {

    }
}
