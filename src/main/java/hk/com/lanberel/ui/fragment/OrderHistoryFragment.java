/*
 * Shows the user's orders from the trading server as a list that can be filtered by order status
 * and sorted by time, status or buy/sell side. setFilter picks one of three modes (outstanding,
 * client or client-other orders) before the view is built, and onActivityCreated wires the header,
 * cancel-all, sort and filter controls to suit that mode. refreshData sends the matching request
 * through TradeRequestSender, and replies come back through onResponse2 while the fragment is
 * registered with SessionManager between notifyAllChildWillAppear and notifyAllChildWillHidden. A
 * full order_response replaces allOrders, and each order_trade_notification_response is merged
 * into it, removed from it or added to it. Every change then goes through applyFilterAndSort,
 * which hands the current filter and sort settings to allOrders and gives the derived list to the
 * adapter.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment.OnFragmentViewCreatedListener;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.api.ConnectionListener;
import hk.com.lanberel.api.PriceStreamingCallback;
import hk.com.lanberel.api.ProtocolMessage;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.api.TradeRequestSender;
import hk.com.lanberel.api.XmlRequestPacket;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.BorderDrawable;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.list.OrderHistoryAdapter;
import hk.com.lanberel.util.ThemeManager;
import hk.com.lanberel.util.UiHelper;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.order_history;
import hk.com.lanberel.xml.model.order_response;
import hk.com.lanberel.xml.model.order_response_order;
import hk.com.lanberel.xml.model.order_trade_notification_response;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Call setFilter, setHeaderText and, if needed, hideHeader before the view is created, because
 * onActivityCreated reads filterMode, headerText and headerHidden once, when it builds the
 * controls.
 */
public class OrderHistoryFragment extends ExtendedFragment implements
		OnFragmentViewCreatedListener, ConnectionListener,
		PriceStreamingCallback {

	/**
	 * Pairs a label shown in the status filter dialog with the order_history.OrderFilterType value
	 * that is passed to allOrders when that label is chosen.
	 */
	public static class FilterItem {
		public String label;
		public String filterValue;

		FilterItem(String _label, String _filterValue) {
			label = _label;
			filterValue = _filterValue;
		}
	}

	public static class FilterList extends ArrayList<FilterItem> {
		/**
		 * Copies the labels in list order, so the index the list dialog reports is also the index
		 * of the same FilterItem in a list built the same way.
		 */
		public static String[] toLabels(FilterList _filterList) {
			ArrayList<String> labelArray = new ArrayList<String>();
			for (int i = 0; i < _filterList.size(); i++) {
				labelArray.add(_filterList.get(i).label);
			}
			return labelArray.toArray(new String[labelArray.size()]);
		}

		/**
		 * Builds a new list on each call, always in the same nine-entry order with ALL first; the
		 * dialog click handler depends on that order when it maps an index back to an item. Labels
		 * come from the application context's string resources.
		 */
		public static FilterList getDefault() {
			FilterList results = new FilterList();
			results.add(new FilterItem(ExtendedApplication.getAppContext()
					.getString(R.string.orderhistory_filter_all),
					order_history.OrderFilterType.ALL));
			results.add(new FilterItem(ExtendedApplication.getAppContext()
					.getString(R.string.orderhistory_filter_new),
					order_history.OrderFilterType.NEW));
			results.add(new FilterItem(ExtendedApplication.getAppContext()
					.getString(R.string.orderhistory_filter_wa),
					order_history.OrderFilterType.WA));
			results.add(new FilterItem(ExtendedApplication.getAppContext()
					.getString(R.string.orderhistory_filter_pro),
					order_history.OrderFilterType.PRO));
			results.add(new FilterItem(ExtendedApplication.getAppContext()
					.getString(R.string.orderhistory_filter_q),
					order_history.OrderFilterType.Q));
			results.add(new FilterItem(ExtendedApplication.getAppContext()
					.getString(R.string.orderhistory_filter_pex),
					order_history.OrderFilterType.PEX));
			results.add(new FilterItem(ExtendedApplication.getAppContext()
					.getString(R.string.orderhistory_filter_fex),
					order_history.OrderFilterType.FEX));
			results.add(new FilterItem(ExtendedApplication.getAppContext()
					.getString(R.string.orderhistory_filter_can),
					order_history.OrderFilterType.CAN));
			results.add(new FilterItem(ExtendedApplication.getAppContext()
					.getString(R.string.orderhistory_filter_rej),
					order_history.OrderFilterType.REJ));
			return results;
		}

		/**
		 * Scans from the front and returns the label of the first item whose filterValue equals
		 * the given value, or an empty string when none matches, which leaves the filter button
		 * showing only its arrow prefix.
		 */
		public static String labelForValue(FilterList _filterList,
				String _filterValue) {
			for (int i = 0; i < _filterList.size(); i++) {
				FilterItem item = _filterList.get(i);
				if (item.filterValue.equals(_filterValue)) {
					return item.label;
				}
			}
			return "";
		}
	}

	/**
	 * Intent extra key; onActivityCreated reads it from the hosting activity's intent and, when it
	 * is false, hides the header text view. When the extra is absent, headerVisibleByDefault
	 * (true) applies.
	 */
	public static String HEADER_VISIBLE_EXTRA = OrderHistoryFragment.class
			.getName() + ".HEADER_VISIBLE";
	private static boolean headerVisibleByDefault = true;

	/**
	 * The three filter modes. They choose which request refreshData sends, which order_response
	 * type onResponse2 accepts and which controls onActivityCreated shows.
	 */
	public static int FILTER_OS_ORDERS = 10000;
	public static int FILTER_CLIENT_ORDERS = 10001;
	public static int FILTER_CLIENT_OTHER_ORDERS = 10002;

	/**
	 * Initial value of filterMode for each new instance, read when the instance is created.
	 */
	public static int DEFAULT_FILTER = FILTER_OS_ORDERS;

	private FooterBarFragment footerBarFragment;

	private TextView footerTimeTextView;

	private Button orderStatusFilterButton = null;

	private Button sortByTimeButton = null;
	private Button sortByOrderStatusButton = null;
	private Button sortByBuySellButton = null;

	/**
	 * Current sort states. The click handlers treat 0 as unsorted and cycle time and buy/sell
	 * through 0, 1, 2 and status through 0, 1. Only one of the three is non-zero after a click,
	 * because each click resets the other two.
	 */
	private int timeSorting = order_history.OrderTimeSorting.None;
	private int statusSorting = order_history.OrderStatusSorting.None;
	private int buySellSorting = order_history.OrderBuySellSorting.None;
	/**
	 * Status filter value taken from a FilterItem, set from the filter dialog or from
	 * setOrderStatusFilter.
	 */
	private String statusFilter = order_history.OrderFilterType.ALL;
	/**
	 * One of the FILTER_ constants; any other value makes refreshData send nothing and leaves the
	 * mode-specific controls as the layout defines them.
	 */
	private int filterMode = DEFAULT_FILTER;
	/**
	 * The list the adapter shows, rebuilt from allOrders on each applyFilterAndSort.
	 */
	protected order_history filteredOrders = null;
	/**
	 * Master list of orders. It stays null until the first order_response or notification arrives,
	 * and it is replaced on each full response.
	 */
	protected order_history allOrders = null;
	protected OrderHistoryAdapter orderAdapter = null;
	protected ListView orderListView = null;
	/**
	 * Set by hideHeader so that the header can still be hidden when hideHeader is called before
	 * the view exists.
	 */
	protected boolean headerHidden = false;

	/**
	 * Shown by updateHeaderText, which runs once from onActivityCreated, so later setHeaderText
	 * calls do not reach the screen until updateHeaderText runs again.
	 */
	private String headerText = "";

	/**
	 * Writes the down-arrow resource string followed by the label of the current statusFilter onto
	 * the button, then reapplies filter and sort. It does nothing when the button is missing, so
	 * the list is then not refiltered by this call.
	 */
	private void updateStatusFilterButton() {
		if (orderStatusFilterButton != null) {
			String currentFilterName = "";
			currentFilterName = FilterList.labelForValue(getFilterOptions(),
					statusFilter);
			orderStatusFilterButton.setText(getResources().getString(
					R.string.orderhistory_arrow_down)
					+ currentFilterName);
			applyFilterAndSort();
		}
	}

	/**
	 * Runs when the fragment is about to be shown. It registers this fragment for server replies,
	 * sets the activity as SessionManager's UI context and asks for fresh data.
	 */
	@Override
	public void notifyAllChildWillAppear() {
		// Only with the debug flag set, the footer is shown with the disclaimer text and the menu
		// bar is hidden.
		if (ExtendedApplication.getInstance().debugFlag) {
			footerBarFragment = ((ExtendedActivity) getActivity())
					.getFooterBarFragment();
			footerBarFragment.setVisible(true);
			footerTimeTextView = footerBarFragment
					.getRightFooterBarTimeTextView();
			footerTimeTextView.setText(R.string.disclaimer_providedby_lanberel);
			if (((ExtendedActivity) getActivity()).getMenuBarFragment() != null) {
				((ExtendedActivity) getActivity()).getMenuBarFragment()
						.setVisible(false);
			}
		}

		// Registration must come before refreshData, otherwise the reply to the request sent there
		// would not reach onResponse2.
		SessionManager.getInstance().setSecondCallback(this);

		SessionManager.getInstance().setUIContext((ExtendedActivity) getActivity());

		refreshData();

	}

	/**
	 * Clears the reply callback and UI context so that replies arriving while the fragment is
	 * hidden no longer update it.
	 */
	@Override
	public void notifyAllChildWillHidden() {
		SessionManager.getInstance().setSecondCallback(null);
		SessionManager.getInstance().setUIContext(null);
	}

	/**
	 * Left empty; the work on showing is done in notifyAllChildWillAppear.
	 */
	@Override
	public void onStarted() {

	}

	/**
	 * Derives filteredOrders from allOrders and pushes it to the adapter. Any throwable is
	 * swallowed, so a call made while allOrders or orderAdapter is still null leaves the displayed
	 * list as it was.
	 */
	protected void applyFilterAndSort() {
		try {
			String debugMessage = "------------------------applySortingAndFiltering started : "
					+ allOrders;
			String debugMessage1 = "------------------------applySortingAndFiltering started : "
					+ filteredOrders;
			// The settings are stored on allOrders itself before deriving, so a list newly
			// replaced by a full response picks up the current filter and sorts on the next call.
			allOrders.setOrderStatusFilter(this.statusFilter);
			allOrders.setOrderTimeSorting(this.timeSorting);
			allOrders.setOrderStatusSorting(this.statusSorting);
			allOrders.setOrderBuySellSorting(this.buySellSorting);

			String debugMessage2 = "------------------------applySortingAndFiltering 1 : "
					+ allOrders.size();

			// The derived result replaces filteredOrders; allOrders is the source for every later
			// pass.
			filteredOrders = allOrders.applySortingAndFiltering();

			String debugMessage3 = "------------------------applySortingAndFiltering 3 : "
					+ allOrders.size();

			String debugMessage4 = "------------------------applySortingAndFiltering 4 : "
					+ filteredOrders.size();
			orderAdapter.setDataObject(filteredOrders);
			orderAdapter.notifyDataSetChanged();
			String debugMessage5 = "------------------------applySortingAndFiltering 6 : "
					+ allOrders.size() + " ended ";
		} catch (Throwable t) {
		}
	}

	public String getOrderStatusFilter() {
		return statusFilter;
	}

	/**
	 * The flag is set first, so even when getView is still null and the lookup throws into the
	 * catch, onActivityCreated later sees headerHidden and hides the header layout.
	 */
	public void hideHeader() {
		try {
			headerHidden = true;
			getView().findViewById(R.id.headerLayout).setVisibility(View.GONE);
		} catch (Throwable t) {
		}
	}

	/**
	 * Hook that subclasses can override to supply their own adapter; it is called once from
	 * onActivityCreated.
	 */
	protected OrderHistoryAdapter createAdapter() {
		return new OrderHistoryAdapter();
	}

	/**
	 * Hook for subclasses. It is called again on every button update and dialog click, so an
	 * override must return the same items in the same order each time or a dialog index will
	 * select the wrong filter.
	 */
	protected FilterList getFilterOptions() {
		return FilterList.getDefault();
	}

	/**
	 * Looks up the header text view in the fragment's view and writes headerText into it; it needs
	 * getView to be non-null.
	 */
	public void updateHeaderText() {
		ExtendedActivity theExtendedActivity = (ExtendedActivity) getActivity();
		TextView _headerTextView = null;
		_headerTextView = (TextView) getView().findViewById(
				R.id.orderHistoryHeaderTextView);

		if (_headerTextView != null && !_headerTextView.equals("")) {
			_headerTextView.setText(headerText);
		} else {

			_headerTextView.setVisibility(View.GONE);
			if(theExtendedActivity.getFooterBarFragment()!=null)
			theExtendedActivity.getFooterBarFragment().setVisible(false);
		}
	}

	/**
	 * Rebinds the adapter and then sends a request for the order list of the current mode; the
	 * list itself changes later, when onResponse2 receives the reply.
	 */
	public void refreshData() {
		// Until onActivityCreated has found the list view, this does nothing and no request is
		// sent.
		if (orderListView != null) {

			if (orderAdapter != null) {
				orderListView.setAdapter(orderAdapter);
				orderAdapter.notifyDataSetChanged();
			}
			// In session login mode each request carries the login and session ids held by
			// SessionManager.
			if (ExtendedApplication.sessionLoginMode) {
				if (filterMode == FILTER_OS_ORDERS) {

					TradeRequestSender.getInstance().requestOsOrder(
							SessionManager.getInstance().get__phillip_login_id(),
							SessionManager.getInstance()
									.get__phillip_session_id());
				} else if (filterMode == FILTER_CLIENT_ORDERS) {
					TradeRequestSender.getInstance().requestClientOrderBySession(
							SessionManager.getInstance().get__phillip_login_id(),
							SessionManager.getInstance()
									.get__phillip_session_id());
				} else if (filterMode == FILTER_CLIENT_OTHER_ORDERS) {
					TradeRequestSender.getInstance().requestClientOrderOther(
							SessionManager.getInstance().get__phillip_login_id(),
							SessionManager.getInstance()
									.get__phillip_session_id());
				}
			} else {
				// Without session login both client modes send the same requestClientOrder, which
				// is why onResponse2 accepts client_order_response for the client-other mode in
				// that case.
				if (filterMode == FILTER_OS_ORDERS) {

					TradeRequestSender.getInstance().requestOsOrderRefresh();
				} else if (filterMode == FILTER_CLIENT_ORDERS) {
					TradeRequestSender.getInstance().requestClientOrder();
				} else if (filterMode == FILTER_CLIENT_OTHER_ORDERS) {
					TradeRequestSender.getInstance().requestClientOrder();
				}
			}

		}

	}

	/**
	 * Builds the controls for the current filterMode. The order matters: the sort and filter
	 * buttons are wired first, then the header text, and only then is the adapter created and
	 * bound to the list.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Activity theActivity = this.getActivity();
		if (((ExtendedActivity) getActivity()).getMenuBarFragment() != null) {
			((ExtendedActivity) getActivity()).getMenuBarFragment().setVisible(
					false);
		}

		// Header visibility comes from the hosting activity's intent, falling back to
		// headerVisibleByDefault when the extra is missing.
		boolean _header_visible = theActivity.getIntent().getBooleanExtra(
				HEADER_VISIBLE_EXTRA, headerVisibleByDefault);
		String debugMessage = "OrderHistoryFragment _header_visible : "
				+ _header_visible;

		TextView _headerTextView = null;
		_headerTextView = (TextView) getView().findViewById(
				R.id.orderHistoryHeaderTextView);
		// An earlier hideHeader call hides the whole header layout; otherwise a false intent extra
		// hides only the header text view.
		if (headerHidden) {
			hideHeader();
		} else if (_headerTextView != null) {
			if (!_header_visible) {
				_headerTextView.setVisibility(View.GONE);
			}
		}
		ImageButton cancelAllOrderImageButton = (ImageButton) getView()
				.findViewById(R.id.cancelAllOrderImageButton);
		final Button cancelAllOrderButton = (Button) getView().findViewById(R.id.cancelAllOrderButton);
		// When the app's package name equals the one checked here, the text cancel-all button
		// replaces the image button; every other package uses the image button if the layout has
		// one.
		if(getActivity().getPackageName().equals("hk.com.lanberel.posang.trade")){
			cancelAllOrderImageButton.setVisibility(View.GONE);
			cancelAllOrderButton.setVisibility(View.VISIBLE);
			// Cancel-all is wired only for outstanding orders, because cancelling applies to live
			// orders.
			if (filterMode == FILTER_OS_ORDERS) {
				cancelAllOrderButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String message = getActivity().getString(
								R.string.alert_cancel_all_orders);
						UiHelper.getInstance().showConfirmDialog(getActivity(),
								message, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										// Runs only when the user confirms the dialog; the list is
										// then updated by the notifications that follow, not by
										// this call.
										TradeRequestSender.getInstance()
												.cancelAllCaccOrders();
									}
								});
					}
				});
			} else if (filterMode == FILTER_CLIENT_ORDERS) {
				cancelAllOrderImageButton.setVisibility(View.GONE);
				cancelAllOrderButton.setVisibility(View.GONE);
			}

		}else if (cancelAllOrderImageButton != null) {
			if (filterMode == FILTER_OS_ORDERS) {
				cancelAllOrderImageButton
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String message = getActivity().getString(
										R.string.alert_cancel_all_orders);
								UiHelper.getInstance().showConfirmDialog(
										getActivity(), message,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												TradeRequestSender
														.getInstance()
														.cancelAllCaccOrders();
											}
										});
							}
						});
			} else if (filterMode == FILTER_CLIENT_ORDERS) {
				cancelAllOrderImageButton.setVisibility(View.GONE);
				if (cancelAllOrderButton != null) {
					cancelAllOrderButton.setVisibility(View.GONE);
				}

			} else if (filterMode == FILTER_CLIENT_OTHER_ORDERS) {
				cancelAllOrderImageButton.setVisibility(View.GONE);
				if (cancelAllOrderButton != null) {
					cancelAllOrderButton.setVisibility(View.GONE);
				}
			}
		}




		// The three sort handlers reach the other two sort buttons through fields assigned further
		// down this method, so all three must be in the layout by the time a click happens.
		sortByTimeButton = (Button) getView().findViewById(
				R.id.sortByTimeButton);
		if (sortByTimeButton != null) {
			sortByTimeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View btn) {
					// Trace: 0 becomes 1 (highlighted, down arrow), 1 becomes 2 (highlighted, up
					// arrow), and 2 becomes 0 (default colours, down arrow).
					timeSorting = (timeSorting + 1) % 3;
					if (timeSorting == 0) {
						sortByTimeButton.setBackgroundColor(getResources()
								.getColor(
										R.color.theme1_general_table_tab_background_colour));
						sortByTimeButton
								.setTextColor(getResources()
										.getColor(
												R.color.theme1_general_table_tab_text_colour));
						sortByTimeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
					} else if (timeSorting == 1) {
						sortByTimeButton
								.setBackgroundColor(getResources()
										.getColor(
												R.color.theme1_general_table_tab_select_background_color));
						sortByTimeButton.setTextColor(getResources().getColor(
								R.color.theme1_general_table_tab_select_text_color));
						sortByTimeButton.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.down_arrow,0);
					} else {
						sortByTimeButton
								.setBackgroundColor(getResources()
										.getColor(
												R.color.theme1_general_table_tab_select_background_color));
						sortByTimeButton.setTextColor(getResources().getColor(
								R.color.theme1_general_table_tab_select_text_color));
						sortByTimeButton.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.up_arrow,0);
					}
					// updateStatusFilterButton reapplies filter and sort each time it is called,
					// so the list is rebuilt several times per click; the final
					// applyFilterAndSort, after all three fields are set, decides what is shown.
					updateStatusFilterButton();
					// Only one sort is active at a time; status sorting is reset and, because it
					// is now 0, the first branch restores the button's default look.
					statusSorting = 0;
					if (statusSorting == 0) {
						sortByOrderStatusButton
								.setBackgroundColor(getResources()
										.getColor(
												R.color.theme1_general_table_tab_background_colour));
						sortByOrderStatusButton
								.setTextColor(getResources()
										.getColor(
												R.color.theme1_general_table_tab_text_colour));
						sortByOrderStatusButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
					} else {
						sortByOrderStatusButton
								.setBackgroundColor(getResources()
										.getColor(
												R.color.theme1_general_table_tab_select_background_color));
						sortByOrderStatusButton.setTextColor(getResources()
								.getColor(
										R.color.theme1_general_table_tab_select_text_color));
						sortByOrderStatusButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
					}
					updateStatusFilterButton();
					// The buy/sell sort is reset the same way, so its button goes back to default
					// colours with a down arrow.
					buySellSorting = 0;
					if (buySellSorting == 0) {
						sortByBuySellButton
								.setBackgroundColor(getResources()
										.getColor(
												R.color.theme1_general_table_tab_background_colour));
						sortByBuySellButton
								.setTextColor(getResources()
										.getColor(
												R.color.theme1_general_table_tab_text_colour));
						sortByBuySellButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
					} else if (buySellSorting == 1) {
						sortByBuySellButton
								.setBackgroundColor(getResources()
										.getColor(
												R.color.theme1_general_table_tab_select_background_color));
						sortByBuySellButton.setTextColor(getResources()
								.getColor(
										R.color.theme1_general_table_tab_select_text_color));
						sortByBuySellButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
					} else {
						sortByBuySellButton
								.setBackgroundColor(getResources()
										.getColor(
												R.color.theme1_general_table_tab_select_background_color));
						sortByBuySellButton.setTextColor(getResources()
								.getColor(
										R.color.theme1_general_table_tab_select_text_color));
						sortByBuySellButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up_arrow, 0);
					}
					updateStatusFilterButton();
					// Runs with timeSorting at its new value and the other two sorts at 0.
					applyFilterAndSort();
				}
			});
		}
		sortByOrderStatusButton = (Button) getView().findViewById(
				R.id.sortByOrderStatusButton);
		if (sortByOrderStatusButton != null) {
			sortByOrderStatusButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View btn) {
					// Status sorting has only two states, and both show a down arrow; only the
					// colours mark whether it is active.
					statusSorting = (statusSorting + 1) % 2;
					if (statusSorting == 0) {
						sortByOrderStatusButton
								.setBackgroundColor(getResources()
										.getColor(
												R.color.theme1_general_table_tab_background_colour));
						sortByOrderStatusButton
								.setTextColor(getResources()
										.getColor(
												R.color.theme1_general_table_tab_text_colour));
						sortByOrderStatusButton
								.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
					} else {
						sortByOrderStatusButton
								.setBackgroundColor(getResources()
										.getColor(
												R.color.theme1_general_table_tab_select_background_color));
						sortByOrderStatusButton.setTextColor(getResources()
								.getColor(
										R.color.theme1_general_table_tab_select_text_color));
						sortByOrderStatusButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
					}
					updateStatusFilterButton();
					// Clicking status sorting clears time sorting and then buy/sell sorting, in
					// the same pattern as the time handler.
					timeSorting = 0;
					if (timeSorting == 0) {
						sortByTimeButton.setBackgroundColor(getResources()
								.getColor(
										R.color.theme1_general_table_tab_background_colour));
						sortByTimeButton.setTextColor(getResources().getColor(
								R.color.theme1_general_table_tab_text_colour));
						sortByTimeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
					} else if (timeSorting == 1) {
						sortByTimeButton
								.setBackgroundColor(getResources()
										.getColor(
												R.color.theme1_general_table_tab_select_background_color));
						sortByTimeButton.setTextColor(getResources().getColor(
								R.color.theme1_general_table_tab_select_text_color));
						sortByTimeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
					} else {
						sortByTimeButton
								.setBackgroundColor(getResources()
										.getColor(
												R.color.theme1_general_table_tab_select_background_color));
						sortByTimeButton.setTextColor(getResources().getColor(
								R.color.theme1_general_table_tab_select_text_color));
						sortByTimeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up_arrow, 0);
					}
					updateStatusFilterButton();
					buySellSorting = 0;
					if (buySellSorting == 0) {
						sortByBuySellButton
								.setBackgroundColor(getResources()
										.getColor(
												R.color.theme1_general_table_tab_background_colour));
						sortByBuySellButton
								.setTextColor(getResources()
										.getColor(
												R.color.theme1_general_table_tab_text_colour));
						sortByBuySellButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
					} else if (buySellSorting == 1) {
						sortByBuySellButton
								.setBackgroundColor(getResources()
										.getColor(
												R.color.theme1_general_table_tab_select_background_color));
						sortByBuySellButton.setTextColor(getResources()
								.getColor(
										R.color.theme1_general_table_tab_select_text_color));
						sortByBuySellButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
					} else {
						sortByBuySellButton
								.setBackgroundColor(getResources()
										.getColor(
												R.color.theme1_general_table_tab_select_background_color));
						sortByBuySellButton.setTextColor(getResources()
								.getColor(
										R.color.theme1_general_table_tab_select_text_color));
						sortByBuySellButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up_arrow, 0);
					}
					updateStatusFilterButton();

					applyFilterAndSort();
				}
			});
		}
		sortByBuySellButton = (Button) getView().findViewById(
				R.id.sortByBSButton);
		if (sortByBuySellButton != null) {
			sortByBuySellButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View btn) {
					// Same three-state cycle as time sorting: 1 is highlighted with a down arrow,
					// 2 with an up arrow, and 0 returns to the default look. The time and status
					// sorts are then cleared.
					buySellSorting = (buySellSorting + 1) % 3;
					if (buySellSorting == 0) {
						sortByBuySellButton
								.setBackgroundColor(getResources()
										.getColor(
												R.color.theme1_general_table_tab_background_colour));
						sortByBuySellButton
								.setTextColor(getResources()
										.getColor(
												R.color.theme1_general_table_tab_text_colour));
						sortByBuySellButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
					} else if (buySellSorting == 1) {
						sortByBuySellButton
								.setBackgroundColor(getResources()
										.getColor(
												R.color.theme1_general_table_tab_select_background_color));
						sortByBuySellButton.setTextColor(getResources()
								.getColor(
										R.color.theme1_general_table_tab_select_text_color));
						sortByBuySellButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
					} else {
						sortByBuySellButton
								.setBackgroundColor(getResources()
										.getColor(
												R.color.theme1_general_table_tab_select_background_color));
						sortByBuySellButton.setTextColor(getResources()
								.getColor(
										R.color.theme1_general_table_tab_select_text_color));
						sortByBuySellButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up_arrow, 0);
					}
					updateStatusFilterButton();
					statusSorting = 0;
					if (statusSorting == 0) {
						sortByOrderStatusButton
								.setBackgroundColor(getResources()
										.getColor(
												R.color.theme1_general_table_tab_background_colour));
						sortByOrderStatusButton
								.setTextColor(getResources()
										.getColor(
												R.color.theme1_general_table_tab_text_colour));
						sortByOrderStatusButton.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.down_arrow,0);
					} else {
						sortByOrderStatusButton
								.setBackgroundColor(getResources()
										.getColor(
												R.color.theme1_general_table_tab_select_background_color));
						sortByOrderStatusButton.setTextColor(getResources()
								.getColor(
										R.color.theme1_general_table_tab_select_text_color));
						sortByOrderStatusButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
					}
					updateStatusFilterButton();
					timeSorting = 0;
					if (timeSorting == 0) {
						sortByTimeButton.setBackgroundColor(getResources()
								.getColor(
										R.color.theme1_general_table_tab_background_colour));
						sortByTimeButton.setTextColor(getResources().getColor(
								R.color.theme1_general_table_tab_text_colour));
						sortByTimeButton.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.down_arrow,0);
					} else if (timeSorting == 1) {
						sortByTimeButton
								.setBackgroundColor(getResources()
										.getColor(
												R.color.theme1_general_table_tab_select_background_color));
						sortByTimeButton.setTextColor(getResources().getColor(
								R.color.theme1_general_table_tab_select_text_color));
						sortByTimeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
					} else {
						sortByTimeButton
								.setBackgroundColor(getResources()
										.getColor(
												R.color.theme1_general_table_tab_select_background_color));
						sortByTimeButton.setTextColor(getResources().getColor(
								R.color.theme1_general_table_tab_select_text_color));
						sortByTimeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up_arrow, 0);
					}
					updateStatusFilterButton();
					applyFilterAndSort();
				}
			});
		}
		// The status filter is offered only in the two client modes; in outstanding mode the
		// button is hidden and statusFilter keeps its value.
		orderStatusFilterButton = (Button) getView().findViewById(
				R.id.orderStatusFilterButton);
		if (orderStatusFilterButton != null) {
			if (filterMode == FILTER_CLIENT_ORDERS || filterMode == FILTER_CLIENT_OTHER_ORDERS ) {
				orderStatusFilterButton.setVisibility(View.VISIBLE);
				orderStatusFilterButton
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View btn) {
								// Labels and selection both come from getFilterOptions, so the
								// dialog's index picks the matching FilterItem.
								String[] labels = FilterList
										.toLabels(getFilterOptions());
								UiHelper.getInstance().showListDialog(
										getActivity(), labels,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The selection sets the filter value, and
												// updateStatusFilterButton both relabels the button
												// and refilters the list.
												FilterItem selectedItem = getFilterOptions()
														.get(which);
												statusFilter = selectedItem.filterValue;
												updateStatusFilterButton();
											}
										});
							}
						});
				// This first call labels the button. It reaches applyFilterAndSort while
				// orderAdapter is still null, so that pass ends in the catch.
				updateStatusFilterButton();
			} else if (filterMode == FILTER_OS_ORDERS) {
				orderStatusFilterButton.setVisibility(View.GONE);
			}
		}

		// Needs headerText to have been set already; a later setHeaderText call is not shown until
		// updateHeaderText runs again.
		updateHeaderText();

		// From here on, refreshData and applyFilterAndSort have an adapter and list view to work
		// with; before this point refreshData sends nothing.
		orderAdapter = createAdapter();
		orderListView = (ListView) getView().findViewById(
				R.id.orderHistoryListView);
		if (orderListView != null) {
			orderListView.setAdapter(orderAdapter);
			// Tapping a row only reads it as an order_response_order and builds a text from its
			// exchange and product codes; a bad cast or null row is caught and printed.
			orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					try {
						order_response_order rowData = (order_response_order) parent
								.getAdapter().getItem(position);
						String debugMessage = "order_response_order : "
								+ rowData.exchange_code + ":"
								+ rowData.product_code;

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		}
		// In session login mode the cancel-all and filter controls are hidden whatever the filter
		// mode, overriding the choices made above; all three views must exist in the layout for
		// this step.
		if (ExtendedApplication.sessionLoginMode) {
			cancelAllOrderImageButton.setVisibility(View.GONE);
			cancelAllOrderButton.setVisibility(View.GONE);
			orderStatusFilterButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Inflates the order history layout without attaching it; the framework adds the returned view
	 * to the container.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View returnedView = inflater.inflate(
				R.layout.view_order_history, container, false);

		return returnedView;
	}

	@Override
	public void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);

	}

	@Override
	public void onStart() {
		super.onStart();
		Bundle args = getArguments();

	}

	/**
	 * Only stores the mode. It must be called before onActivityCreated to affect the controls, and
	 * before refreshData to choose the request.
	 */
	public void setFilter(int _option) {
		filterMode = _option;
		if (filterMode == FILTER_OS_ORDERS
				|| filterMode == FILTER_CLIENT_ORDERS
				|| filterMode == FILTER_CLIENT_OTHER_ORDERS) {
			;
		}
	}

	/**
	 * Stores the text for updateHeaderText; nothing on screen changes until that method runs.
	 */
	public void setHeaderText(String _text) {
		headerText = _text;
	}

	/**
	 * Resets all three sorts to None and stores the new filter, but neither relabels the button
	 * nor refilters; both happen on the next updateStatusFilterButton or applyFilterAndSort.
	 */
	public void setOrderStatusFilter(String statusFilter) {
		timeSorting = order_history.OrderTimeSorting.None;
		statusSorting = order_history.OrderStatusSorting.None;
		buySellSorting = order_history.OrderBuySellSorting.None;

		this.statusFilter = statusFilter;
	}

	/**
	 * Restyles the header text view, found through the activity rather than the fragment's view.
	 * It runs only when that view is present.
	 */
	@Override
	public void initialize(Bundle memento) {
		TextView _headerTextView = null;
		_headerTextView = (TextView) getActivity().findViewById(
				R.id.orderHistoryHeaderTextView);

		if (_headerTextView != null) {
			Drawable background = _headerTextView.getBackground();
			// Only a plain colour background is replaced; the new BorderDrawable is filled with
			// the theme's main colour, so other background types are left as they are.
			if (background instanceof ColorDrawable) {
				int argb = ((ColorDrawable) background).getColor();
				String debugMessage = "LoginFragment _headerTextView argb"
						+ Color.alpha(argb) + " " + Color.red(argb) + " "
						+ Color.green(argb) + " " + Color.blue(argb);

				BorderDrawable header = new BorderDrawable();
				header.setFillColor(ThemeManager.getInstance().getMainColor());
				// Turns borders on for the first two of the four sides set by setBorderVisibility
				// and off for the other two.
				header.setBorderVisibility(true, true, false, false);
				_headerTextView.setBackgroundDrawable(header);
			}

		}
	}

	/**
	 * This callback and onRequestStatus are left empty; order data reaches this fragment through
	 * onResponse2.
	 */
	@Override
	public void onMessageResult(ProtocolMessage message, int code, int result) {

	}

	@Override
	public void onRequestStatus(ProtocolMessage request, int status,
			int errorCode) {

	}

	/**
	 * Handles every reply routed to this fragment. Incremental notifications are folded into
	 * allOrders, full order responses replace it, and any other message may trigger a new request.
	 */
	@Override
	public void onResponse2(XmlRequestPacket context, XMLApiResponseMessage msg,
			int responseCode) {
		String debugMessage = "------------------------ OrderHistoryFragment applySortingAndFiltering started messageReceviedForRequest : "
				+ msg;

		if (msg != null && msg instanceof order_trade_notification_response) {

			// When input-channel filtering is enabled, only notifications whose input_channel is
			// exactly "I" are used; a null channel is dropped as well.
			if(ExtendedApplication.inputChannelFilterEnabled){
			if (!"I".equals(((order_trade_notification_response) msg).input_channel)) {
				String debugMessage1 = "------------------------ 11 OrderHistoryFragment applySortingAndFiltering started messageReceviedForRequest : "
						+ msg;
				return;
			}
			}

			// A notification can arrive before any full list, so it starts from an empty history
			// instead of being lost.
			if (allOrders == null) {
				allOrders = new order_history();
			}
			String debugMessage1 = "------------------------ 1 OrderHistoryFragment applySortingAndFiltering started messageReceviedForRequest : "
					+ msg;
			if (allOrders != null) {
			String	debugMessage2 = "------------------------ 2 OrderHistoryFragment applySortingAndFiltering started messageReceviedForRequest : "
						+ msg;
				int msgOrderIdx = -1;
				// Stops at the first row that is removed or that accepts the merge; msgOrderIdx
				// stays -1 when no row is affected.
				for (int i = 0; i < allOrders.size(); i++) {
					// In outstanding mode a cancel notification for a listed order removes that
					// row before any merge is tried. Example: with rows A and B and a CAN for B,
					// row A is first offered the merge, and if it declines, i=1 matches, B is
					// removed and msgOrderIdx becomes 1.
					if (filterMode == FILTER_OS_ORDERS) {
						if (allOrders
								.get(i).order_no
								.equals(((order_trade_notification_response) msg).order_no)
								&& "CAN".equals(((order_trade_notification_response) msg).order_status)) {

							allOrders.remove(i);
							msgOrderIdx = i;
							break;
						}
					}
					order_response_order allOrdIth = allOrders.get(i);
					// The row decides for itself whether the notification belongs to it; the first
					// row that reports a merge stops the search.
					boolean merged = allOrdIth.merge((order_trade_notification_response) msg);
					if (merged) {
						msgOrderIdx = i;
						break;
					}
				}
				// An unmatched notification becomes a new row at the top, except that in
				// outstanding mode a cancel for an order not in the list is dropped.
				if (msgOrderIdx == -1 ) {
					if(filterMode == FILTER_OS_ORDERS && "CAN".equals(((order_trade_notification_response) msg).order_status)){
						;
					}else {
						allOrders.add(0,
								order_response_order
										.initWithNotificationData((order_trade_notification_response) msg));
					}
				}

				// The list is reordered and filtered again, so a row added at index 0 is placed by
				// the current sort.
				applyFilterAndSort();

				// The footer's last-updated time is set only when the message carries one; this
				// requires the activity to have a footer bar.
				if (msg.getLastUpdated() != null) {
					((ExtendedActivity) getActivity()).getFooterBarFragment()
							.setLastUpdated(msg.getLastUpdated());

				}
			}
		} else if (msg != null && msg instanceof order_response) {

			// Full list responses of any type come through the same callback. Each filter mode
			// accepts only the response type its own request produces, so a reply meant for
			// another order view cannot replace this list.
			if (filterMode == FILTER_OS_ORDERS) {
				if (!((order_response) msg).type.equals("os_order_response")) {

					return;
				}
			} else if (filterMode == FILTER_CLIENT_ORDERS) {
				if (!((order_response) msg).type.equals("client_order_response")) {

					return;
				}
			} else if (filterMode == FILTER_CLIENT_OTHER_ORDERS) {
				// Matches the request refreshData sent in this mode: the session login request
				// yields client_order_other_response, while the shared requestClientOrder yields
				// client_order_response.
				if(!((order_response) msg).type.equals(ExtendedApplication.sessionLoginMode
						? "client_order_other_response" : "client_order_response")){
					return;
				}
			}
			order_response orderResponse = (order_response) msg;
			if(orderResponse.order!=null){
				String debugMessage1 = "XMLApiResponseMessage order_response_order : " + orderResponse.order.size();
			}
			// The full response replaces the whole master list, discarding rows that came only
			// from earlier notifications.
			allOrders = hk.com.lanberel.xml.model.order_history.orderHistoryFrom_order_response_order(orderResponse.order);
			applyFilterAndSort();
			if (msg.getLastUpdated() != null) {
				((ExtendedActivity) getActivity()).getFooterBarFragment()
						.setLastUpdated(msg.getLastUpdated());

			}
		} else {
			// Any other message, including null, causes a new request in session login mode and is
			// otherwise ignored.
			if (ExtendedApplication.sessionLoginMode) {
				refreshData();
			}
		}

	}

	/**
	 * This listener callback and onQuotesReceived are left empty; price streams and child view
	 * creation do not change this list.
	 */
	@Override
	public void onFragmentViewCreated(Fragment fragment) {
	}

	@Override
	public void onQuotesReceived(HashMap<Integer, String> array) {
	}

}
