/*
 * Shows the user's watchlist in a draggable list, keeps each row's price fields current from
 * streamed and cached quotes, and lets the user reorder, delete and add entries. In securities
 * mode entries are grouped by exchange: getDataAndGroupData takes the exchange at exchangeIndex,
 * loads its entries into the adapter and sets the footer text; in other modes the whole watchlist
 * is loaded. onStarted reloads the data, then subscribeQuotes binds the adapter, replays cached
 * quotes and queues price registrations, while notifyAllChildWillHidden clears the price callbacks
 * and unsubscribes everything. Adding goes through a QuickOrderInputFragment2 shown in the price
 * container, which onQuoteSelected or the go-back broadcast removes again. Edit mode drops quote
 * updates and blocks tab switching until it ends, when the adapter's order is synced to
 * WatchlistManager.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.example.androidtreeviewdemo.treeview.TreeItemClickListener;
import com.mobeta.android.dslv.DragSortListView;

import hk.lanberel.ketradepro.marketinfo.config.MarketInfoPage;
import hk.lanberel.ketradepro.util.AppContext;
import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.OrderHelper;
import hk.com.lanberel.api.AlternatePriceCache;
import hk.com.lanberel.api.ConnectionListener;
import hk.com.lanberel.api.PriceStreamingCallback;
import hk.com.lanberel.api.PriceStreamingManager;
import hk.com.lanberel.api.ProtocolMessage;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.api.TradeRequestSender;
import hk.com.lanberel.api.XmlRequestPacket;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.BorderDrawable;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.activity.BeforeLoginMainActivity;
import hk.com.lanberel.ui.list.WatchlistAdapter;
import hk.com.lanberel.util.ThemeManager;
import hk.com.lanberel.util.UiHelper;
import hk.com.lanberel.util.WatchlistManager;
import hk.com.lanberel.xml.model.WatchlistEntryModel;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.portfolio_response;

import java.util.ArrayList;
import java.util.HashMap;

public class WatchListFragment extends ExtendedFragment implements
		MarketInfoFragment.OnFragmentViewCreatedListener, ConnectionListener,
		PriceStreamingCallback, TreeItemClickListener.TreeItemCallback {

	/**
	 * Edit toggle button, taken from this layout when the app has a watchlistEditButton id, else
	 * from the action bar fragment; it may stay null.
	 */
	private ImageButton editButton;
	/**
	 * While set, onQuotesReceived drops every incoming quote and selectExchange does nothing.
	 */
	protected boolean editing = false;
	/**
	 * Position in exchanges of the exchange shown in securities mode; getDataAndGroupData resets
	 * it to 0 when it is past the end.
	 */
	protected int exchangeIndex = 0;
	/**
	 * Quick order panel currently shown over the price container; kept so onQuoteSelected and
	 * GoBackReceiver can remove it.
	 */
	QuickOrderInputFragment2 tempFragment;
	/**
	 * Handles the "goBackToWatchList" broadcast. It takes the SessionManager callback back from the
	 * quick order panel and removes that panel. Any failure is only printed, so a broadcast that
	 * arrives while the fragment is detached does not crash the app.
	 */
	private class GoBackReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null)
				return;
			try {
				String action = intent.getAction();
				if (action.equals("goBackToWatchList")) {
					// Makes this fragment the SessionManager callback again before the panel is
					// removed.
					SessionManager.getInstance().setCallback(WatchListFragment.this);
					getFragmentManager().beginTransaction()
							.remove(tempFragment).commit();
					// Also pops the back stack entry that was added when the panel was shown.
					getFragmentManager().popBackStack();
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	// Use to enable and disable tab.
	boolean tabSwitchEnabled = true;

	/**
	 * A single receiver instance, so the object registered in onActivityCreated is the same one
	 * unregistered in onDestroyView.
	 */
	private BroadcastReceiver goBackReceiver = new GoBackReceiver();

	/**
	 * Returns null instead of throwing when exchanges is null or exchangeIndex is out of range,
	 * because any exception is caught and printed.
	 */
	public String getCurrentExchagne() {
		try {
			return exchanges.get(exchangeIndex);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Called by DragSortListView when a dragged row is dropped. It moves the entry only inside the
	 * adapter; WatchlistManager sees the new order when edit mode ends through syncWatchlist.
	 */
	private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			String message = "Watchlist drag : " + from + " " + to;
			// Dropping a row on its own position leaves the adapter untouched.
			if (from != to) {
				WatchlistEntryModel item = (WatchlistEntryModel) adapter.getItem(from);
				// Removal comes before insertion, so to indexes the list without the item:
				// dragging row 0 to 2 in A,B,C,D gives B,C,D, then B,C,A,D.
				adapter.removeAt(from);
				adapter.insertAt(item, to);
			}
		}
	};

	protected WatchlistAdapter adapter = null;
	protected ListView listView = null;

	/**
	 * Tells PriceStreamingManager that the quote screen should not take product code changes from
	 * the price feed, then reloads entries before subscribeQuotes, which reads watchlistEntries.
	 */
	@Override
	public void onStarted() {
		PriceStreamingManager.getInstance()
				.setShouldQuoteScreenAllowProductCodeChangeFromPriceFeed(false);
		reloadData();
		subscribeQuotes();
	}

	/**
	 * Each time the children are about to appear, the full start sequence runs again and
	 * re-subscribes all quotes.
	 */
	@Override
	public void notifyAllChildWillAppear() {
		onStarted();
	}

	/**
	 * Undoes subscribeQuotes: both price sources lose this fragment as callback and every price
	 * subscription is dropped.
	 */
	@Override
	public void notifyAllChildWillHidden() {
		PriceStreamingManager.getInstance().setCallback(null);
		AlternatePriceCache.getInstance().setCallback(null);
		TradeRequestSender.getInstance().unsubscribeAll();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		IntentFilter filter = new IntentFilter();
		filter.addAction("goBackToWatchList");
		// The receiver is registered here and unregistered in onDestroyView.
		getActivity().registerReceiver(goBackReceiver, filter, AppContext.BROADCAST_PERMISSION, null);

		String message = "onActivityCreated" + getClass().getSimpleName();


		// On first creation adapter is still null here, so setEditMode sets the button visibility
		// and its adapter step throws and is caught.
		setEditMode(false);

		// Failures in the button wiring are swallowed, so a layout without one of these ids skips
		// the later buttons but the list setup below still runs.
		try {
			
				ImageButton refreshImageButton = (ImageButton) getView().findViewById(R.id.refreshImageButton);
				if (refreshImageButton!=null) {
					// The refresh button is shown only when SessionManager reports snapshot
					// quoting for HKEX; its listener re-requests prices for every entry.
					if (SessionManager.getInstance().isSnapshotQuote("HKEX")) {
						refreshImageButton.setVisibility(View.VISIBLE);
						refreshImageButton
								.setOnClickListener(new RefreshClickListener());
					} else {
						refreshImageButton.setVisibility(View.GONE);
					}
				}

			String buttonName = "watchlistEditButton";


			// getIdentifier returns 0 when no id of that name exists in the app package, so the
			// layout lookup is skipped and the action bar button is tried.
			if (ExtendedApplication
					.getAppContext()
					.getResources()
					.getIdentifier(
							buttonName,
							"id",
							ExtendedApplication.getAppContext().getPackageName()) != 0) {
				editButton = (ImageButton) getView().findViewById(
						R.id.watchlistEditButton);
			}

			// The cast needs the activity to be an ExtendedActivity; otherwise it throws into the
			// catch below.
			if (editButton == null
					&& ((ExtendedActivity) getActivity()).getActionBarFragment() != null) {

				editButton = ((ExtendedActivity) getActivity())
						.getActionBarFragment().getWatchlistEditButton();
			}

			if (editButton != null) {
				editButton.setOnClickListener(new EditButtonClickListener());
			}

			getView().findViewById(R.id.editWatchlistImageButton)
					.setOnClickListener(new EditWatchlistClickListener());
			getView().findViewById(R.id.doneEditWatchlistButton)
					.setOnClickListener(new DoneEditClickListener());

			getView().findViewById(R.id.toProductImageButton).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// With quick order input enabled, the header is hidden by broadcast
							// and a new QuickOrderInputFragment2 replaces the price container;
							// otherwise the activity shows the page for pushNotificationLevel.
							if (ExtendedApplication.quickOrderInputEnabled) {

								Intent i = new Intent("hideFragmentHeaderTextView");
								i.putExtra("hideFragmentHeaderTextView", "hideFragmentHeaderTextView");
								getActivity().sendBroadcast(i);
								tempFragment = new QuickOrderInputFragment2();
								// The panel is given this fragment as callback; onQuoteSelected
								// then takes the chosen product and removes the panel.
								tempFragment.setCallback(WatchListFragment.this);

								FragmentManager fragmentManager = getFragmentManager();
								FragmentTransaction fragmentTransaction = fragmentManager
										.beginTransaction();
								fragmentTransaction
										.replace(R.id.priceFragmentContainerLayout,
												tempFragment, "lavasvas");
								// Putting the replace on the back stack lets the back key and the
								// later popBackStack calls undo it.
								fragmentTransaction.addToBackStack("lavasvas");
								fragmentTransaction.commit();

							} else {
								((BeforeLoginMainActivity) getActivity()).showPage(ExtendedApplication.getInstance().pushNotificationLevel);
							}


						}

						
						
					});
		} catch (Exception err) {

		}

		// The list is looked up outside the try above, so it is set up even when button wiring
		// failed.
		listView = (ListView) getView().findViewById(
				R.id.watchlistListView);

		if (listView != null) {
			// The cast throws if the list is a plain ListView; drag reordering is then off but the
			// adapter is still created.
			try {
				((DragSortListView) listView).setDropListener(dropListener);
			} catch (Exception err) {
				err.printStackTrace();
			}

			String debug = "onActivityCreated __listView" + getClass().getSimpleName();


			// The adapter outlives view recreation and is built once per fragment instance;
			// createAdapter can be overridden to supply a different one.
			if (adapter == null)
				adapter = createAdapter();

			adapter.setCallback(this);
		}
	}

	/**
	 * Entries currently shown; null when securities mode finds no exchanges.
	 */
	protected ArrayList<WatchlistEntryModel> watchlistEntries = null;
	/**
	 * Holds 0 to n-1 for the n exchanges and is rebuilt on every grouping.
	 */
	protected ArrayList<Integer> exchangeIndexes = null;
	/**
	 * Exchange codes that have watchlist entries, as WatchlistManager returns them; exchangeIndex
	 * points into this list.
	 */
	protected ArrayList<String> exchanges = null;

	/**
	 * Needs adapter and an ExtendedActivity. The footer comes from the entitlement string built
	 * from the loaded entries: when it is empty the footer is blank in securities mode and shows
	 * the provider disclaimer otherwise, and a non-empty string is formatted into the quotes-info
	 * text.
	 */
	public void getDataAndGroupData() {
		exchanges = WatchlistManager.getInstance().getExchangeInWatchlist();
		exchangeIndexes = new ArrayList<Integer>();

		for (int i = 0; i < exchanges.size(); ++i) {
			exchangeIndexes.add(i);
		}

		String debug = "getDataAndGroupData()" + exchanges.size();

		if (exchanges.size() == 0) {
			watchlistEntries = null;
		} else {
			// With exchangeIndex 2 and only 2 exchanges left, for example, the first exchange is
			// shown instead.
			if (exchangeIndex >= exchanges.size()) {
				exchangeIndex = 0;
			}
			String exchange = exchanges.get(exchangeIndex);
			watchlistEntries = (ArrayList<WatchlistEntryModel>) (WatchlistManager
					.getInstance().getWatchlistByExchange(exchange).item);
		}

		adapter.setDataObject(watchlistEntries);
		String entitmentString = OrderHelper.getInstance().buildEntitlementList(
				watchlistEntries);
		if (entitmentString.equals("")) {
			if (SessionManager.getInstance().getUserSetting().isSecuritiesMode())
				((ExtendedActivity) getActivity()).getFooterBarFragment()
						.setText("");
			else
				((ExtendedActivity) getActivity()).getFooterBarFragment()
						.setText(R.string.disclaimer_providedby_lanberel);

		} else {
			String info = String.format(getActivity().getString(
					R.string.stock_quotes_info_is_provided), entitmentString);
			((ExtendedActivity) getActivity()).getFooterBarFragment().setText(
					info);
		}
	}

	/**
	 * Outside securities mode the whole watchlist is loaded without touching the adapter, which
	 * subscribeQuotes updates later. Any failure is only printed.
	 */
	public void reloadData() {
		try {
			if (SessionManager.getInstance().getUserSetting().isSecuritiesMode()) {
				getDataAndGroupData();
			} else {
				watchlistEntries = (ArrayList<WatchlistEntryModel>) (WatchlistManager
						.getInstance().getWatchList().item);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public WatchlistAdapter createAdapter() {
		return new WatchlistAdapter();
	}

	/**
	 * The registration key is the entry's pmp_topic when usePmpTopic is on, else its product_code.
	 */
	public void subscribeQuotes() {

		if (listView != null && adapter != null) {
			// The adapter is set on the list only once, then refreshed with the current entries.
			adapter.setDataObject(watchlistEntries);	
			if (listView.getAdapter() == null)
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}

		// With null entries the price callbacks are left as they were and nothing is registered.
		if (watchlistEntries != null) {
			PriceStreamingManager.getInstance().setCallback(this);
			AlternatePriceCache.getInstance().setCallback(this);

			for (int i = 0; i < watchlistEntries.size(); ++i) {
				WatchlistEntryModel model = watchlistEntries.get(i);
				HashMap<Integer, String> quote = PriceStreamingManager
						.getInstance().getCachedQuote(model.exchange_code,
								model.product_code);
				if (quote != null) {
					// Replaying a cached quote fills the row at once instead of waiting for the
					// stream.
					onQuotesReceived(quote);
				}

				String debug = "\u2248 1 : " + getClass() + model.exchange_code
						+ " " + model.product_code;

				if (ExtendedApplication.getInstance().usePmpTopic) {
					String debugTopic = "messageReceviedForResponse_watchlist : 11 contoso_logic "
							+ model.exchange_code + " "
							+ model.pmp_topic;
					TradeRequestSender.getInstance().queuePriceRegister(
							model.exchange_code, model.pmp_topic, true);
				} else {
					TradeRequestSender.getInstance().queuePriceRegister(
							model.exchange_code, model.product_code, true);
				}

				String debugKeepAlive = "keep_alive WatchListFragment_willAppear 2 : "
						+ getClass() + model.exchange_code + " "
						+ model.product_code;
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_watchlist, container, false);
		return view;
	}

	/**
	 * Pairs with the registration in onActivityCreated, so each view lifetime registers the
	 * receiver once.
	 */
	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(goBackReceiver);
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
		Bundle bundle = this.getArguments();
	}

	/**
	 * Shows the done button and hides the edit image button while editing, the reverse otherwise,
	 * and blocks selectExchange while editing. A failure such as a missing view is printed and
	 * leaves the remaining steps undone.
	 */
	protected void setEditMode(boolean b) {
		try {
			editing = b;

			if (editing) {

				tabSwitchEnabled = false;

				getView().findViewById(R.id.editWatchlistImageButton)
						.setVisibility(View.INVISIBLE);
				getView().findViewById(R.id.doneEditWatchlistButton)
						.setVisibility(View.VISIBLE);

			} else {

				tabSwitchEnabled = true;

				getView().findViewById(R.id.editWatchlistImageButton)
						.setVisibility(View.VISIBLE);
				getView().findViewById(R.id.doneEditWatchlistButton)
						.setVisibility(View.INVISIBLE);
			}

			adapter.setEditing(b);

		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * Ignored during edit mode; an out-of-range groupIndex is reset to 0 by getDataAndGroupData.
	 */
	public void selectExchange(int groupIndex) {
		if (tabSwitchEnabled) {
			this.exchangeIndex = groupIndex;
			getDataAndGroupData();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Only a plain color header background is replaced, with a BorderDrawable in the theme's main
	 * color showing two of its four border sides; other backgrounds are kept.
	 */
	@Override
	public void initialize(Bundle savedInstanceState) {
		TextView tv = (TextView) getView().findViewById(
				R.id.watchlistHeaderTextView);
		if (tv != null) {
			Drawable d = tv.getBackground();
			if (d instanceof ColorDrawable) {
				int argb = ((ColorDrawable) d).getColor();
				String debug = "LoginFragment _headerTextView argb"
						+ Color.alpha(argb) + " "
						+ Color.red(argb) + " "
						+ Color.green(argb) + " "
						+ Color.blue(argb);

				BorderDrawable nd = new BorderDrawable();
				nd.setFillColor(ThemeManager.getInstance().getMainColor());
				nd.setBorderVisibility(true, true, false, false);
				tv.setBackgroundDrawable(nd);
			}
		}

	}

	/**
	 * Always returns true. A cell click switches the activity page, then after 150 ms broadcasts a
	 * request for the Quote tab and after 300 ms a quote reload for the entry. The reload is keyed
	 * by counter_id under usePmpTopic and by product_code otherwise.
	 */
	@Override
	public boolean handleAction(int message, final int value, Object data) {
		// 1: cell clicked, 2: entry deleted
		if (message == 1) {

			String str = "watchlist ACTION_WATCHLIST_CELLCLICK " + value;
			
			((BeforeLoginMainActivity) getActivity()).showPage(ExtendedApplication.getInstance().pushNotificationLevel);
			

			// data must be the WatchlistEntryModel of the row, or this cast throws.
			final WatchlistEntryModel model = (WatchlistEntryModel) data;

			final String productCode = model.product_code;
			final String exchangeCode = model.exchange_code;
			final String counterID = model.counter_id;
			
			AppContext.postOnMainThreadDelayed(new Runnable() {
				@Override
				public void run() {
					AppContext.getGlobalContext().sendBroadcast(
							AppContext.createIntent(
									"CenterTabAction",
									"TabItemKey",
									MarketInfoPage.Quote));
				}
			}, 150L);

			final String NEW_STOCK_CODE = "AYStockCode";
			final String NEW_EXCHANGE_CODE = "AYExchangeCode";
			String svn = "watch exchange_code = "
					+ exchangeCode;

			if (ExtendedApplication.usePmpTopic){
				AppContext.postOnMainThreadDelayed(new Runnable() {
					@Override
					public void run() {
						AppContext.getGlobalContext()
								.sendBroadcast(
										AppContext
												.createIntentWithStringExtra(
														"AYQuoteReload",
														NEW_STOCK_CODE,
														counterID,
														NEW_EXCHANGE_CODE,
														exchangeCode));
					}
				}, 300L);
			}else{
				AppContext.postOnMainThreadDelayed(new Runnable() {
					@Override
					public void run() {
						AppContext.getGlobalContext()
								.sendBroadcast(
										AppContext
												.createIntentWithStringExtra(
														"AYQuoteReload",
														NEW_STOCK_CODE,
														productCode,
														NEW_EXCHANGE_CODE,
														exchangeCode));
					}
				}, 300L);
			}

		} else if (message == 2) {

			String debug = "watchlist ACTION_WATCHLIST_DELETE " + value;

			// value is the row position and is removed by index from watchlistEntries, so it must
			// match that list's order; with null entries nothing is deleted and no message
			// appears.
			WatchlistEntryModel model = (WatchlistEntryModel) data;

			if (watchlistEntries != null){
				watchlistEntries.remove(value);
				
				WatchlistManager.getInstance().removeProduct(model.exchange_code,
						model.product_code);
				adapter.notifyDataSetChanged();
				
				// In securities mode the exchange groups and the footer are rebuilt after the
				// deletion.
				if (SessionManager.getInstance().getUserSetting().isSecuritiesMode()) {
					getDataAndGroupData();
					onWatchlistChanged();
				}
				
				String message2 = String.format(ExtendedApplication.getAppContext()
						.getString(R.string.alert_watchlist_delete_product_success),
						model.product_code);
				UiHelper.getInstance().showMessage(ExtendedApplication.getCurrentActivity(), message2);
			}
		}

		return true;
	}

	/**
	 * Does nothing here; it runs after additions and securities-mode deletions so a subclass can
	 * react.
	 */
	public void onWatchlistChanged() {

	}


	/**
	 * Copies description, previous close, volume and nominal from the quote into the matching
	 * entry, then calcuate derives the remaining fields. notifyDataSetChanged refreshes the whole
	 * list even when no entry matched.
	 */
	@Override
	public void onQuotesReceived(HashMap<Integer, String> quotes) {
		String exchangeCode = quotes
				.get(PriceStreamingManager.EXCHANGE_KEY);
		String productCode = quotes
				.get(PriceStreamingManager.PRODUCT_CODE_KEY);
		String counterId = quotes.get(PriceStreamingManager.RESERVED_KEY_20001);

		if (watchlistEntries != null) {
			// Quotes that arrive in edit mode are dropped, not queued, so rows keep old values
			// until the next update.
			if (editing) {
				return;
			}

			for (int i = 0; i < watchlistEntries.size(); ++i) {
				WatchlistEntryModel model = watchlistEntries.get(i);

				// An entry matches on exchange code, product code and counter id together.
				if (!model.isSameProduct(exchangeCode, productCode, counterId))
					continue;

				model.product_name = quotes
						.get(PriceStreamingManager.DESCRIPTION_KEY);
				model.prev_close = quotes
						.get(PriceStreamingManager.RESERVED_KEY_3);

				String volumeString = quotes
						.get(PriceStreamingManager.RESERVED_KEY_7);
				model.volume = volumeString;

				model.nominal = (quotes
						.get(PriceStreamingManager.DEFAULT_TEXT_KEY));
				model.calcuate();

				// Visible rows are redrawn at once through the adapter's getView.
				if (listView.getFirstVisiblePosition() <= i
						&& listView.getLastVisiblePosition() >= i) {
					listView.getAdapter().getView(i, listView.getChildAt(i),
							listView);
				}

				// Only the first matching entry is updated; a duplicate product later in the list
				// keeps its old values.
				break;
			}

			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResponse2(XmlRequestPacket requestPacket,
			XMLApiResponseMessage model, int id) {
		if (model != null && model instanceof portfolio_response) {
			getActivity();
		}
	}

	/**
	 * Ignored unless the quick order panel is shown. It restores this fragment as session and
	 * price callback and the activity as UI context, removes the panel, then adds the product,
	 * regroups and re-subscribes.
	 */
	@Override
	public void onQuoteSelected(String productCode, String exchangeCode, String productName) {
		if (tempFragment != null) {
			SessionManager.getInstance().setCallback(WatchListFragment.this);
			SessionManager.getInstance().setUIContext(
					(ExtendedActivity) getActivity());

			PriceStreamingManager
					.getInstance()
					.setCallback(
							WatchListFragment.this);
			AlternatePriceCache
					.getInstance()
					.setCallback(
							WatchListFragment.this);


			getFragmentManager().beginTransaction().remove(tempFragment).commit();
			getFragmentManager().popBackStack();

			WatchlistManager.getInstance().addProduct(exchangeCode, productCode);
			getDataAndGroupData();
			subscribeQuotes();
			onWatchlistChanged();

		}
	}

	/**
	 * Re-requests prices for all current entries in one batch, keyed by pmp_topic or product_code
	 * as in subscribeQuotes.
	 */
	private class RefreshClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			String debug = "Watchlist : refreshImageButton" + RefreshClickListener.class.getSimpleName();
			if (WatchListFragment.this.watchlistEntries != null) {

				ArrayList<TradeRequestSender.ExchangeProductPair> expList = new ArrayList<TradeRequestSender.ExchangeProductPair>();

				for (int i = 0; i < WatchListFragment.this.watchlistEntries.size(); ++i) {
					WatchlistEntryModel e = WatchListFragment.this.watchlistEntries.get(i);

					if (ExtendedApplication.getInstance().usePmpTopic) {
						String debugTopic = "messageReceviedForResponse_watchlist : 1 contoso_logic " + e.exchange_code + " " + e.pmp_topic;
						expList.add(new TradeRequestSender.ExchangeProductPair(e.exchange_code, e.pmp_topic));
					} else {
						expList.add(new TradeRequestSender.ExchangeProductPair(e.exchange_code, e.product_code));
					}
				}

				TradeRequestSender.getInstance().queuePriceRegisterForExchangeProducts(expList, true);
			}

			String debugEnd = "Watchlist : refreshImageButton end" + RefreshClickListener.class.getSimpleName();

		}
	}

	/**
	 * The button's current image serves as the mode flag; comparing constant states tells whether
	 * it came from the edit resource. With an empty list the image still changes to done while
	 * edit mode stays off.
	 */
	private class EditButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Drawable dr = editButton.getDrawable();

			if (dr.getConstantState() == getResources().getDrawable(R.drawable.watchlist_edit).getConstantState()) {
				editButton.setImageResource(R.drawable.watchlist_done);

				String debug = "Watchlist : " + EditButtonClickListener.class.getSimpleName();

				if (WatchListFragment.this.adapter.getCount() > 0)
					WatchListFragment.this.setEditMode(true);

			} else {

				// Any image other than edit ends edit mode and saves the adapter's order, drag
				// moves included.
				editButton.setImageResource(R.drawable.watchlist_edit);

				String debug = "Watchlist : " + EditButtonClickListener.class.getSimpleName();

				WatchListFragment.this.setEditMode(false);

				WatchlistManager.getInstance().syncWatchlist(
						WatchListFragment.this.adapter.getDataObject());
			}
		}
	}

	/**
	 * Enters edit mode only when the list has at least one row.
	 */
	private class EditWatchlistClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String debug = "Watchlist : " + EditWatchlistClickListener.class.getSimpleName();
			if (WatchListFragment.this.adapter.getCount() > 0) {
				WatchListFragment.this.setEditMode(true);
			}
		}
	}

	/**
	 * Leaves edit mode and saves the adapter's current order through syncWatchlist.
	 */
	private class DoneEditClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String debug = "Watchlist : " + DoneEditClickListener.class.getSimpleName();
			WatchListFragment.this.setEditMode(false);
			WatchlistManager.getInstance().syncWatchlist(
					WatchListFragment.this.adapter.getDataObject());
		}
	}

	public void onRefresh() {
	}

	/**
	 * Message results and request status are ignored by this fragment.
	 */
	@Override
	public void onMessageResult(ProtocolMessage requestMessage, int tag, int resultCode) {
	}

	@Override
	public void onRequestStatus(ProtocolMessage message, int type, int qid) {
	}

	@Override
	public void onFragmentViewCreated(Fragment fragment) {
	}

}
