/*
 * Extends DerivativeSelectFragment2 with a layout that has a back button, and wires its product
 * tree to a callback supplied by the caller. setupTreeAdapter builds new empty node lists, a
 * TreeViewAdapter over them, and a TreeItemClickListener that holds the adapter and the current
 * callback. The back button sends a broadcast intent, which asks for the tab bar to be shown when
 * ExtendedApplication.hideTabbarEnabled is set.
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

import base.app.debug.util.DebugLog;
import com.example.androidtreeviewdemo.treeview.TreeItemClickListener;
import com.example.androidtreeviewdemo.treeview.TreeViewAdapter;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.fragment.DerivativeSelectFragment2;

import java.util.ArrayList;

public class QuickOrderInputFragment extends DerivativeSelectFragment2 {
	
	
	@Override
	protected void setupTreeAdapter() {
		// Fresh empty lists replace any earlier ones before they are handed to the adapter.
		this.rootNodes = new ArrayList<>();
        this.visibleNodes = new ArrayList<>();

        ListView list = (ListView) getView().findViewById(R.id.productSelectListView);
        LayoutInflater inflater = (LayoutInflater ) getActivity().getSystemService
            (Context.LAYOUT_INFLATER_SERVICE);
        TreeViewAdapter adapter = new TreeViewAdapter (rootNodes, visibleNodes, inflater);
        
        // The listener gets the callback reference held right now, so setCallback must run before
        // setupTreeAdapter for clicks to reach that callback.
        TreeItemClickListener click = new TreeItemClickListener(adapter, callback);
        
        list.setAdapter(adapter);
        list.setOnItemClickListener(click);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Button quickOrderBackActionButton = (Button) getView().findViewById(R.id.quick_order_backActionButton);
		// The button is optional: when the layout has no such view, no listener is attached.
		if (quickOrderBackActionButton != null) {
			quickOrderBackActionButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = DebugLog.createIntent("goBackToQuickOrderInput", "goBackToQuickOrderInput", "goBackToQuickOrderInput");
					// The "hideTabbar" extra is added only when the flag is true; otherwise the
					// broadcast goes out without it.
					if (ExtendedApplication.hideTabbarEnabled == true) {
						intent.putExtra("hideTabbar", "show");
					}
					
					getActivity().sendBroadcast(intent);
				}
			});
		}
	}
	
	TreeItemClickListener.TreeItemCallback callback;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View returnedView = inflater.inflate(R.layout.view_quick_order_input_with_callback, container, false);
		return returnedView;
	}
	
	/**
	 * Setting a callback after setupTreeAdapter has run does not change the listener that was
	 * already built.
	 */
	public void setCallback(TreeItemClickListener.TreeItemCallback callback) {
		this.callback = callback;
	}
	
}
