/*
 * Quick-order product picker that reuses the parent's tree-selection behaviour but inflates its
 * own layout. It wires item clicks to an externally supplied callback and adds a back button that
 * broadcasts a return-to-watchlist intent.
 */
package hk.com.lanberel.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.example.androidtreeviewdemo.treeview.TreeItemClickListener;
import com.example.androidtreeviewdemo.treeview.TreeItemClickListener.TreeItemCallback;
import com.example.androidtreeviewdemo.treeview.TreeViewAdapter;

import hk.com.lanberel.boa.trade.R;
import base.app.debug.util.DebugLog;

import java.util.ArrayList;

/**
 * Quick Order Fragment
 *
 */
public class QuickOrderInputFragment2 extends DerivativeSelectFragment2 {

    TreeItemCallback callback;

    /**
     * Starts with fresh empty node lists shared by the adapter and the click listener. The
     * callback is captured now, so setCallback must run before this method for clicks to reach it;
     * if it has not run, null is passed on.
     */
    @Override
    protected void setupTreeAdapter() {
        rootNodes = new ArrayList<>();
        visibleNodes = new ArrayList<>();
        final ListView mainListView = (ListView) getView().findViewById(R.id.productSelectListView);
        LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        TreeViewAdapter tva = new TreeViewAdapter(rootNodes, visibleNodes, mInflater);
        TreeItemClickListener tic = new TreeItemClickListener(tva, callback);

        mainListView.setAdapter(tva);
        mainListView.setOnItemClickListener(tic);
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        // The button is looked up after the parent setup and may be absent from the layout. A
        // click sends, through the activity, a broadcast built from the goBackToWatchList strings.
        Button actionButton = (Button) getView().findViewById(R.id.quick_order_backActionButton);

        if (actionButton != null) {
            actionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent i = DebugLog.createIntent("goBackToWatchList", "goBackToWatchList", "goBackToWatchList");
                    getActivity().sendBroadcast(i);
                }
            });
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View yourFragmentView = inflater.inflate(R.layout.view_quick_order_input_with_callback, container, false);

        return yourFragmentView;
    }

    public void setCallback(TreeItemCallback callback) {
        this.callback = callback;
    }
}
