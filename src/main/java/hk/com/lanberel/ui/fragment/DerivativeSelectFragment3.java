/*
 * Builds a tree-style product list whose item clicks go to a callback supplied by the caller.
 * setupTreeAdapter creates fresh root and visible node lists, hands them to a TreeViewAdapter, and
 * attaches that adapter and a click listener to the list view.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.androidtreeviewdemo.treeview.TreeItemClickListener;
import com.example.androidtreeviewdemo.treeview.TreeViewAdapter;
import hk.com.lanberel.boa.trade.R;

import java.util.ArrayList;

public class DerivativeSelectFragment3 extends DerivativeSelectFragment2 {

	TreeItemClickListener.TreeItemCallback callback;
	
	@Override
	protected void setupTreeAdapter()
	{
		Activity activity = this.getActivity();
		
		rootNodes = new ArrayList<>();
		visibleNodes = new ArrayList<>();
		// The list is looked up through the activity, so this fragment's layout must already be in
		// the activity's view hierarchy.
		ListView treeView = (ListView) activity.findViewById(R.id.productSelectListView);
		LayoutInflater mInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TreeViewAdapter adapter = new TreeViewAdapter(rootNodes, visibleNodes, mInflater);
		// The callback field is read only here, so a later setCallback does not reach this
		// listener.
		TreeItemClickListener listener = new TreeItemClickListener(adapter, callback);
		
		treeView.setAdapter(adapter);
		treeView.setOnItemClickListener(listener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.view_derivative_select_2_with_callback, container, false);
	}

	public void setCallback(TreeItemClickListener.TreeItemCallback callback){
		this.callback = callback;
	}
}
