/*
 * Shows a menu of six query entries, and each one opens CNTradeQueryDetailActivity with extras
 * that choose what it lists: deals or entrusted orders for today or history, cash, or stock.
 * onCreateView inflates the layout, and onActivityCreated then finds the six entry views and
 * attaches one listener to each. Listeners are attached there because getView() returns null until
 * onCreateView has returned a view. Every launch also asks for the back button and hides the left
 * drawer button through the ActionBarFragment extras.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.activity.CNTradeQueryDetailActivity;

public class TradeQueryFragment extends ExtendedFragment {
	/**
	 * Entry views are kept only to attach listeners. Note that view 2 opens entrust today and view
	 * 3 opens deal history.
	 */
	private View queryView1;
	private View queryView2;
	private View queryView3;
	private View queryView4;
	private View queryView5;
	private View queryView6;

	/**
	 * Delegates to reload, whose body is empty, so nothing is refreshed when children appear.
	 */
	@Override
	public void notifyAllChildWillAppear() {
		reload();
	}

	public void reload() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// findViewById returns null if the layout lacks an id, and setOnClickListener below would
		// then throw.
		queryView1 = (View) getView().findViewById(R.id.queryView1);
		queryView2 = (View) getView().findViewById(R.id.queryView2);
		queryView3 = (View) getView().findViewById(R.id.queryView3);
		queryView4 = (View) getView().findViewById(R.id.queryView4);
		queryView5 = (View) getView().findViewById(R.id.queryView5);
		queryView6 = (View) getView().findViewById(R.id.queryView6);
		FrameLayout fragmentQueryDetail = (FrameLayout) getView().findViewById(R.id.fragmentQueryDetail);

		queryView1.setOnClickListener(dealTodayListener);
		queryView3.setOnClickListener(dealHistoryListener);
		queryView2.setOnClickListener(entrustTodayListener);
		queryView4.setOnClickListener(entrustHistoryListener);
		queryView5.setOnClickListener(cashListener);
		queryView6.setOnClickListener(stockListener);

	}

	/**
	 * content chooses Deal or Entrust, and kind chooses today or history. title is passed as a
	 * string resource id, which is an int extra, so the detail activity must read it as an int.
	 */
	private View.OnClickListener dealTodayListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), CNTradeQueryDetailActivity.class);
			intent.putExtra("content", "Deal");
			intent.putExtra("kind", "today");
			intent.putExtra("title", R.string.CN_trade_query_main_title1);

			intent.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
			intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
			startActivity(intent);

		}
	};
	/**
	 * Same as dealTodayListener except that kind is history, with its own title.
	 */
	private View.OnClickListener dealHistoryListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), CNTradeQueryDetailActivity.class);
			intent.putExtra("content", "Deal");
			intent.putExtra("kind", "history");
			intent.putExtra("title", R.string.CN_trade_query_main_title3);
			intent.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
			intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
			startActivity(intent);

		}
	};
	private View.OnClickListener entrustTodayListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), CNTradeQueryDetailActivity.class);
			intent.putExtra("content", "Entrust");
			intent.putExtra("kind", "today");
			intent.putExtra("title", R.string.CN_trade_query_main_title2);
			intent.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
			intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
			startActivity(intent);

		}
	};
	private View.OnClickListener entrustHistoryListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), CNTradeQueryDetailActivity.class);
			intent.putExtra("content", "Entrust");
			intent.putExtra("kind", "history");
			intent.putExtra("title", R.string.CN_trade_query_main_title4);
			intent.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
			intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
			startActivity(intent);

		}
	};
	/**
	 * Cash and stock queries send no kind extra, only content and title.
	 */
	private View.OnClickListener cashListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), CNTradeQueryDetailActivity.class);
			intent.putExtra("content", "Cash");
			intent.putExtra("title", R.string.CN_trade_query_main_title5);
			intent.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
			intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
			startActivity(intent);

		}
	};
	private View.OnClickListener stockListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), CNTradeQueryDetailActivity.class);
			intent.putExtra("content", "Stock");
			intent.putExtra("title", R.string.CN_trade_query_main_title6);
			intent.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
			intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
			startActivity(intent);

		}
	};

	@Override
	public void initialize(Bundle savedInstanceState) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated with attachToRoot false, because the fragment manager adds the returned view to
		// container itself.
		View rootView = inflater.inflate(R.layout.view_cn_trade_query_main, container, false);

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onFragmentViewCreated(Fragment fragment) {

	}

	@Override
	public void notifyAllChildWillHidden() {

	}
}
