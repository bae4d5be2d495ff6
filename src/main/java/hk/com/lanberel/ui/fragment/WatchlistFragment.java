/*
 * Shows the watchlist of one exchange and keeps it updated from streaming quotes.
 * notifyAllChildWillAppear makes this fragment the callback of PriceStreamingManager and
 * AlternatePriceCache and picks the exchange from the "selectMarket" argument. It then copies that
 * exchange's entries into display rows for the adapter and queues a price registration for each.
 * notifyAllChildWillHidden clears both callbacks and unsubscribes. onQuotesReceived updates
 * matching entries and replaces their display rows, so watchlistEntries and displayEntries must
 * stay aligned by product code. The adapter is made in onActivityCreated, so an appear
 * notification before it ends in the caught exception and an unchanged list.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import hk.com.lanberel.api.AlternatePriceCache;
import hk.com.lanberel.api.ProtocolMessage;
import hk.com.lanberel.api.PriceStreamingCallback;
import hk.com.lanberel.api.PriceStreamingManager;
import hk.com.lanberel.api.TradeRequestSender;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.activity.CNeditWatchlistActivity;
import hk.com.lanberel.ui.list.CNWatchlistAdapter;
import hk.com.lanberel.util.WatchlistManager;
import hk.com.lanberel.xml.model.CNWatchlistEntryModel;
import hk.com.lanberel.xml.model.WatchlistEntryModel;

import java.util.ArrayList;
import java.util.HashMap;

public class WatchlistFragment extends ExtendedFragment implements PriceStreamingCallback {
	/**
	 * Index into exchanges; -1 means the requested market is unknown or absent, and the list is
	 * then left as it was.
	 */
	protected int exchangeIndex = 0;
	protected ArrayList<WatchlistEntryModel> watchlistEntries = null;
	protected ArrayList<String> exchanges = null;
	protected ListView stockListView = null;
	protected ArrayList<CNWatchlistEntryModel> displayEntries = null;
	protected CNWatchlistAdapter adapter = null;
	protected Button editButton;

	@Override
	public void initialize(Bundle params) {
		this.getActivity();
	}
	
	@Override
	public void notifyAllChildWillAppear() {
		PriceStreamingManager.getInstance().setCallback(this);
		AlternatePriceCache.getInstance().setCallback(this);
		exchanges = WatchlistManager.getInstance().getExchangeInWatchlist();
		// When arguments are present they must hold "selectMarket", since a null value fails at
		// equals outside the try. With exchanges [HKEX, US], "US" gives 1, while "SHA" gives -1
		// through indexOf.
		if(this.getArguments()!=null){	
			String selected= this.getArguments().getString("selectMarket");
			if(selected.equals("HKEX")){
				exchangeIndex = exchanges.indexOf("HKEX");
			}else if(selected.equals("SHA")){
				exchangeIndex = exchanges.indexOf("SHA");
			}else if(selected.equals("US")){
				exchangeIndex = exchanges.indexOf("US");
			}else{
				exchangeIndex = -1;
			}
		}
		
		// With no arguments, exchangeIndex keeps its last value, or 0 on first show.
		if(exchangeIndex != -1){
			try{
				// With no exchanges or an index past the end, the entries become null, and the
				// empty display list below clears the rows.
				if (exchanges.size() ==0) {
					watchlistEntries = null;
					
				} else {
					if(this.exchangeIndex>=this.exchanges.size()){
						watchlistEntries = null;
					}else{
						watchlistEntries = (ArrayList<WatchlistEntryModel>) WatchlistManager.getInstance().getWatchlistByExchange(exchanges.get(exchangeIndex)).item;
					}
					
				}
			
				displayEntries = new ArrayList<CNWatchlistEntryModel>();
				if (watchlistEntries != null) {
					for (int i = 0; i < watchlistEntries.size(); i++) {
						WatchlistEntryModel entry = watchlistEntries.get(i);
						CNWatchlistEntryModel displayEntry = new CNWatchlistEntryModel(
								entry.product_name,
								entry.product_code,
								entry.nominal,
								String.valueOf(entry.changesInPercent));
						
						displayEntries.add(displayEntry);
						// Each shown product queues its own price registration, and the
						// notifyAllChildWillHidden method drops them again with unsubscribeAll.
						TradeRequestSender.getInstance().queuePriceRegister(entry.exchange_code, entry.product_code,true);
					}
				}
				// Needs the adapter from onActivityCreated; any failure in this block is only
				// printed.
				adapter.setDataObject(displayEntries);
			}catch(Throwable e){
				e.printStackTrace();
			}
		}
		
	}

	@Override
	public void notifyAllChildWillHidden() {
		// With both callbacks cleared, quotes that arrive while hidden no longer reach this
		// fragment.
		PriceStreamingManager.getInstance().setCallback(null);
		AlternatePriceCache.getInstance().setCallback(null);
		TradeRequestSender.getInstance().unsubscribeAll();
		
	}

	/**
	 * Called only while adapter is null, so an adapter kept across view recreation is reused.
	 */
	public CNWatchlistAdapter createAdapter() {
		return new CNWatchlistAdapter();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		stockListView = (ListView) getView().findViewById(R.id.stockListView);
		if (adapter == null) {
			adapter = createAdapter();
		}
		stockListView.setAdapter(adapter);

		editButton = (Button) getView().findViewById(R.id.editButton);
		// The editor opens with the image back button and right drawer button shown and the text
		// back button hidden.
		editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			
				Intent intent = new Intent(getActivity(),CNeditWatchlistActivity.class);
				intent.putExtra(ActionBarFragment.backButtonVisibleExtra,false);
				intent.putExtra(ActionBarFragment.backImageButtonVisibleExtra,true);
				intent.putExtra(ActionBarFragment.rightDrawerButtonVisibleExtra,true);
				getActivity().startActivity(intent);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View returnView = inflater.inflate(R.layout.view_cn_watchlist, container, false);
		
		
		return returnView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onQuotesReceived(HashMap<Integer, String> quoteData) {
		String exchange = quoteData.get(PriceStreamingManager.EXCHANGE_KEY);
		String productCode = quoteData.get(PriceStreamingManager.PRODUCT_CODE_KEY);
		String reservedTopic = quoteData.get(PriceStreamingManager.RESERVED_KEY_20001);
		String debugMessage = "messageReceviedForResponse: " + " checkcheck345678 exchange " + exchange + " product " + productCode + " topic " + reservedTopic;
		if (this.watchlistEntries != null) {
			
			for (int i = 0; i < this.watchlistEntries.size(); i++) {
				WatchlistEntryModel entry = this.watchlistEntries.get(i);
				if (entry.isSameProduct(exchange, productCode, reservedTopic)) {
					
					entry.product_name = quoteData.get(
							PriceStreamingManager.DESCRIPTION_KEY);
					entry.nominal = quoteData
							.get(PriceStreamingManager.DEFAULT_TEXT_KEY);
					entry.prev_close = quoteData
							.get(PriceStreamingManager.RESERVED_KEY_3);
					entry.volume = quoteData.get(PriceStreamingManager.RESERVED_KEY_7);
					// Recomputes the entry before its display row is rebuilt from
					// changesInPercentStr.
					entry.calcuate();
				
					String txt = entry.product_code;
					// falls back to the first row when the product is not displayed
					int productCodeIndex = 0;
					// A linear search by product code; with rows [A, B, C] a quote for B replaces
					// index 1.
					for(int d=0;d<displayEntries.size();d++){
						if(displayEntries.get(d).product_code.equals(txt)){
							productCodeIndex = d;
							break;
						}
					}
					CNWatchlistEntryModel displayEntry = new CNWatchlistEntryModel(
							entry.product_name,
							entry.product_code,
							entry.nominal,
							entry.changesInPercentStr);
					this.displayEntries.set(productCodeIndex,displayEntry);
				}
			}
			
			// Called once per quote after all entries are checked, even when none matched.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFragmentViewCreated(Fragment arg0) {}
	
	@Override
	public void onRequestStatus(ProtocolMessage arg0, int arg1, int arg2) {
		
	}

}
