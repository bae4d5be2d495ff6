/*
 * Shows one security's quote screen and keeps it current from two sources: XML enquiry replies
 * handled in onResponse2 and streamed price messages handled in onQuotesReceived. A product picked
 * by search, broadcast or counter id goes through updateQuote or subscribeQuoteWithCounter. These
 * either send a gateway or quote enquiry, or register streamed topics. A quote enquiry reply is
 * kept in quoteResponse, and its depth and counter topics decide whether a streamed message fills
 * the bid/ask ladder or the price, volume and date fields. Feed callbacks are bound while the
 * fragment is visible and cleared, along with all subscriptions, when it is hidden, while a
 * broadcast receiver lives from view creation to view destruction.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.app.debug.util.DebugLog;
import hk.lanberel.ketradepro.AppServiceWrapper;
import hk.lanberel.ketradepro.marketinfo.config.MarketInfoConfig;
import hk.lanberel.ketradepro.marketinfo.config.MarketInfoPage;
import hk.lanberel.ketradepro.util.AppContext;
import hk.lanberel.ketradepro.marketinfo.models.Quote;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.OrderHelper;
import hk.com.lanberel.CommonUtils;
import hk.com.lanberel.QuoteBridge;
import hk.com.lanberel.api.AlternatePriceCache;
import hk.com.lanberel.api.ConnectionListener;
import hk.com.lanberel.api.PriceStreamingCallback;
import hk.com.lanberel.api.PriceStreamingManager;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.api.TradeRequestSender;
import hk.com.lanberel.api.XmlRequestPacket;
import hk.com.lanberel.api.ProtocolMessage;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.fragment.QuoteOrderInputFragment;
import hk.com.lanberel.util.UiHelper;
import hk.com.lanberel.xml.model.AHMapping;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.mg_quote_enq_response;
import hk.com.lanberel.xml.model.product_info_enq_response;
import hk.com.lanberel.xml.model.product_lite_response_product;
import hk.com.lanberel.xml.model.quote_enq_response;
import hk.com.lanberel.xml.model.quote_enq_response_trade_info_settle_ccy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Streamed prices, product search picks, connection events and counter id changes all arrive on
 * this one instance and update the same current quote.
 */
public class QuoteFragment2 extends BaseQuoteFragment implements PriceStreamingCallback, ProductSearchDialog.ProductSearchCallback, ConnectionListener, CounterSelectionListener {

	/**
	 * Root of the bid/ask ladder, fetched again from getBidAskBoard each time setupBoardClicks
	 * runs; the expand toggle changes its height.
	 */
	private View bidAskBoardView;
	/**
	 * Control that shows or hides ladder levels 6 to 10. It is fetched and made visible on each
	 * enquiry reply and each depth update, and it must be set before setupBoardClicks or the
	 * toggle listener is not attached.
	 */
	private LinearLayout bidAskExpandLayout3;
	ProductSearchDialog targetPicker;
	/**
	 * Last quote enquiry reply, null until the first one arrives. Its first depth and counter
	 * topics route streamed messages, and its first trade info goes to the order input on buy or
	 * sell.
	 */
	private quote_enq_response quoteResponse = null;
	private List<quote_enq_response_trade_info_settle_ccy> settleCurrencies = new ArrayList<quote_enq_response_trade_info_settle_ccy>();
	/**
	 * Counter id taken from the first trade info of the last quote enquiry reply.
	 */
	private String counterId;
	/**
	 * Action code from an AYQuoteOrderAction broadcast, applied once after the next quote enquiry
	 * reply ("10" buys, "11" sells) and then cleared.
	 */
	private String pendingOrderAction = null;
	/**
	 * Set after a buy or sell, and cleared by the next counter-topic update once that update's
	 * nominal price has been pushed into the order input.
	 */
	private boolean awaitingFirstQuote = false;
	/**
	 * Delay indicator of the last quote enquiry reply; "*" marks the quote as lacking real-time
	 * entitlement.
	 */
	private String delayIndicator = "";
	/**
	 * Non-null only between registration in onViewCreated and unregistration in onDestroyView.
	 */
	private QuoteReceiver quoteReceiver = null;
	
	/**
	 * Wires taps on the ladder. Tapping a bid or ask cell opens order input when no shared
	 * instance exists, then fills it with that level's price. It also attaches the level 6–10
	 * toggle. None of this is wired when the current quote is not real-time.
	 */
	private void setupBoardClicks()
			{
		
		 final Quote cq = getQuote();
		 bidAskBoardView = getBidAskBoard();
	 final LinearLayout bidLayout = (LinearLayout) bidAskBoardView.getRootView().findViewById(R.id.bid_board);
	 final LinearLayout askLayout = (LinearLayout) bidAskBoardView.getRootView().findViewById(R.id.ask_board);
		
	 if(cq.isRealTime)
	 {	
		if (bidLayout != null) {
					for (int counter = 0; counter < bidLayout.getChildCount(); counter++) {
						// The child position is captured so that the listener reads the price from
						// the quote current at click time; tapping child 2 uses bidPrices[2] of
						// that quote.
						final int index = counter;
						((TextView)bidLayout.getChildAt(counter)).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								 Quote cq = getQuote();
								
								DebugLog.log("cq.bidPrices[counter] = ").append(cq.bidPrices[index]).toString();
						QuoteOrderInputFragment  sharedQff = QuoteOrderInputFragment.getSharedInstance();
						// With no shared order input, the bid side first calls showOrderInputLite;
						// the price update below runs in both cases.
						if(sharedQff==null)
						{
							
							AppServiceWrapper.getWrapperInstance().showOrderInputLite(QuoteFragment2.this,getQuote().getExchangeCode(), getQuote().getCode(),getOrderInputLayoutId());
				 
							
						}

					 AppServiceWrapper.getWrapperInstance().updatePriceInQuote(QuoteFragment2.this,getQuote().getExchangeCode(),getQuote().getCode(),
								""+cq.bidPrices[index],getOrderInputLayoutId(),"");
							}
						});
					}
		}
		
		if (askLayout != null) {
			
					
					
					for (int counter = 0; counter < askLayout.getChildCount(); counter++) {
						final int index = counter;
						((TextView)askLayout.getChildAt(counter)).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								 Quote cq = getQuote();
								DebugLog.log("cq.askPrices[counter] = ").append(cq.askPrices[index]).toString();

						QuoteOrderInputFragment  sharedQff = QuoteOrderInputFragment.getSharedInstance();
						// The ask side calls showOrderInput rather than showOrderInputLite, and
						// then updates the price in the same way as the bid side.
						if(sharedQff==null)
						{
							
							 AppServiceWrapper.getWrapperInstance().showOrderInput(QuoteFragment2.this,getQuote().getExchangeCode(), getQuote().getCode(),getOrderInputLayoutId());
						 
						}

						 AppServiceWrapper.getWrapperInstance().updatePriceInQuote(QuoteFragment2.this,getQuote().getExchangeCode(),getQuote().getCode(),"" + cq.askPrices[index],getOrderInputLayoutId(),"");
							}
						});
					}
		}
		// Toggle the bid/ask board between five and ten depth levels
		if (bidAskExpandLayout3 != null ) {
			bidAskExpandLayout3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Row height set in onViewCreated drives both ladder heights below.
					int listitemheight = getListItemHeight();
					
					TextView bid6 = (TextView) bidAskBoardView.getRootView().findViewById(R.id.bid_price6_textview);
					TextView bid7 = (TextView) bidAskBoardView.getRootView().findViewById(R.id.bid_price7_textview);
					TextView bid8 = (TextView) bidAskBoardView.getRootView().findViewById(R.id.bid_price8_textview);
					TextView bid9 = (TextView) bidAskBoardView.getRootView().findViewById(R.id.bid_price9_textview);
					TextView bid10 = (TextView) bidAskBoardView.getRootView().findViewById(R.id.bid_price10_textview);

					TextView ask6 = (TextView) bidAskBoardView.getRootView().findViewById(R.id.ask_price6_textview);
					TextView ask7 = (TextView) bidAskBoardView.getRootView().findViewById(R.id.ask_price7_textview);
					TextView ask8 = (TextView) bidAskBoardView.getRootView().findViewById(R.id.ask_price8_textview);
					TextView ask9 = (TextView) bidAskBoardView.getRootView().findViewById(R.id.ask_price9_textview);
					TextView ask10 = (TextView) bidAskBoardView.getRootView().findViewById(R.id.ask_price10_textview);
					
					TextView bidAskExpandTextview = (TextView)bidAskExpandLayout3.getRootView().findViewById(R.id.bid_ask_expand_layout_textview);
					
					// The visibility of level 6 decides the state: if it is visible the ladder
					// counts as expanded and is collapsed, otherwise it is expanded.
					if(bid6.getVisibility() == View.VISIBLE){
						//===== bid =====
						bid6.setVisibility(View.GONE);
						bid7.setVisibility(View.GONE);
						bid8.setVisibility(View.GONE);
						bid9.setVisibility(View.GONE);
						bid10.setVisibility(View.GONE);
						//===== ask=====
						ask6.setVisibility(View.GONE);
						ask7.setVisibility(View.GONE);
						ask8.setVisibility(View.GONE);
						ask9.setVisibility(View.GONE);
						ask10.setVisibility(View.GONE);
						//===== bidAskLayOut =====
						ViewGroup.LayoutParams layoutParameters = bidAskBoardView.getLayoutParams();
						// Collapsed height is six rows, so with a row height of 28 it is 6 × 28 =
						// 168; the expanded branch uses eleven rows, 308.
						layoutParameters.height = 6 * listitemheight;
						bidAskBoardView.setLayoutParams(layoutParameters);
						//===== bidAskExtendButton =====
						LinearLayout.LayoutParams layoutParametersExpandButton = new LinearLayout.LayoutParams(-1,-1,10);
						bidAskExpandLayout3.setLayoutParams(layoutParametersExpandButton);

						bidAskExpandTextview.setText(getActivity().getString(R.string.bid_ask_boader_expand));
					}else{
						//===== bid =====
						bid6.setVisibility(View.VISIBLE);
						bid7.setVisibility(View.VISIBLE);
						bid8.setVisibility(View.VISIBLE);
						bid9.setVisibility(View.VISIBLE);
						bid10.setVisibility(View.VISIBLE);
						//===== ask=====
						ask6.setVisibility(View.VISIBLE);
						ask7.setVisibility(View.VISIBLE);
						ask8.setVisibility(View.VISIBLE);
						ask9.setVisibility(View.VISIBLE);
						ask10.setVisibility(View.VISIBLE);						
						//===== bidAskLayOut =====
						ViewGroup.LayoutParams layoutParameters = bidAskBoardView.getLayoutParams();
						layoutParameters.height = 11 * listitemheight;
						bidAskBoardView.setLayoutParams(layoutParameters);
						//===== bidAskExtendButton =====
						LinearLayout.LayoutParams layoutParametersExpandButton = new LinearLayout.LayoutParams(-1,-1,20);
						bidAskExpandLayout3.setLayoutParams(layoutParametersExpandButton);
						bidAskExpandTextview.setText(getActivity().getString(R.string.bid_ask_boader_resume));
											
					}
					

				}
			});
	 }
	 }
	 }
	
	/**
	 * Rebinds this fragment as the receiver for session and feed callbacks each time it becomes
	 * visible, and refreshes the quote unless its exchange only gives snapshots.
	 */
	@Override
	public void onVisible()
	{
		
		if(getQuote()!=null)
			DebugLog.log("acme_quote : ").append(getQuote().getCounterId()).toString();
		
			// Paired with the null set in onHidden.
			SessionManager.getInstance().setUIContext((ExtendedActivity) getActivity());
		
		// After 800 ms, on one package only, an empty quote gets a default exchange and product.
		// The task does nothing if the fragment has detached by then.
		ExtendedApplication.getInstance().runDelayed(800L, new Runnable() {
			
			@Override
			public void run() {
				
				if(	getActivity() != null && getActivity().getPackageName().equals("hk.com.lanberel.posang.trade")){
				 
				 // default product for an empty quote screen
				 String ProdCode=getQuote().getCode();
				 if(ProdCode==null||ProdCode.equals(""))
				 {
					 getSearchEditText().requestFocus();
					 String ExCode="SHA";
					 ProdCode="601988";
					 updateQuote(ExCode, ProdCode);
				 }
			 
				
				}
			}
		});
		// For a quote with no product code yet, isRealTime is set from its market: true when
		// isDelayedQuote holds for the market's exchange or isRealtimeQuoteById holds for the
		// market.
		if(getQuote().getCode().equals("")){
			getQuote().isRealTime  =  SessionManager.getInstance().isDelayedQuote(OrderHelper.getInstance().exchangeFromCode(getQuote().market))||SessionManager.getInstance().isRealtimeQuoteById(getQuote().market) ;
			setupQuoteProperties();
		}
		
		// Bound on every show because onHidden clears both callbacks.
		PriceStreamingManager.getInstance().setCallback(this);
		AlternatePriceCache.getInstance().setCallback(this);
		{
			
			String  productCode= getQuote().getCode();
			
			
			
			DebugLog.logTagged("QuoteFragment : willAppear : ", productCode);
			if (productCode != null && !productCode.equals("")) {
				
				String  exchangeCodeOfProduct=OrderHelper.getInstance().exchangeOf(productCode);
				String  exchangeCode= getQuote().getExchangeCode();			
				
				// The quote's own exchange wins; the exchange derived from the product code is
				// used only when that is null or empty.
				if (exchangeCode != null && !exchangeCode.equals(""))
				{
					
				}else
				{
					exchangeCode=exchangeCodeOfProduct;
				}
				
				// Exchanges reported as snapshot-only are not refreshed here.
				if(!SessionManager.getInstance().isSnapshotQuote(exchangeCode))
			                  refreshMarketInfo();
								
				
			}
		}
	}
	
	
	/**
	 * Undoes the bindings made in onVisible and unsubscribes from every streamed topic.
	 */
	@Override
	public void onHidden()
	{
			SessionManager.getInstance().setUIContext(null);
		PriceStreamingManager.getInstance().setCallback(null);
		AlternatePriceCache.getInstance().setCallback(null);
		TradeRequestSender.getInstance().unsubscribeAll();
	}
	
	
	
	/**
	 * After the base buy action, passes the first trade info and counter id of the last enquiry
	 * reply to the order input, and waits for the next counter-topic update to supply a price.
	 * Before any reply quoteResponse is null. The exception is then caught and printed after the
	 * base action has run, and awaitingFirstQuote stays false.
	 */
	@Override
	public void buyStock() {
		try
		{
			super.buyStock();  
		
		QuoteOrderInputFragment.applyTradeInfoStatic( quoteResponse.trade_info.get(0));
		QuoteOrderInputFragment.setCounterId(counterId);
		awaitingFirstQuote = true;
		}catch(Throwable t)
		{
			t.printStackTrace();
		}
		
	}
	/**
	 * Trims the search text, pads it with padTo5Digits, derives the exchange from the padded code
	 * and loads that quote. Any exception is printed and the quote stays as it was.
	 */
	@Override
	protected void performSearch() {
	
	try
	{
		String product_code = getSearchEditText().getText().toString().trim();
		
		String searchMessage = "didSearchShouldStart_product_code : " + product_code;
		product_code = OrderHelper.getInstance().padTo5Digits(product_code);
		String exchange_code = OrderHelper.getInstance().exchangeOf(product_code);
		updateQuote(exchange_code, product_code);
	}catch(Exception e)
	{
	e.printStackTrace();	
	}
	}
	 
	/**
	 * Returns null when there is no current quote.
	 */
	@Override
	public String getCounterID() {
		if(getQuote()!=null)
		return getQuote().getCounterId();
		else return null;
	}
	
	
	/**
	 * Reloads the chart for the current code. The download runs 100 ms later on the main thread,
	 * and buildQuoteParams reads the chart size only then.
	 */
	@Override
	public void onChartResized() {
		if (getQuote()!=null) {
			
			final String code = getQuote().getCode();
			
			if (code != null) {

				AppContext.postOnMainThreadDelayed(new Runnable() {
					@Override
					public void run() {
						DebugLog.log("aftergotopage 1 ").append(MarketInfoPage.Quote).toString();
						getChartView().downloadChart(buildQuoteParams(code) );
						String pageMessage = "aftergotopage 2 " + MarketInfoPage.Quote;
					}
				}, 100L /*delay*/ );
			
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	/**
	 * Row height and zoom flag are set before the base setup runs: 56 when zoom is supported,
	 * otherwise 28.
	 */
	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {

		if(SessionManager.getInstance().getUserSetting().SecQuoteZoomSupported())
		{
			setListItemHeight(56);
			setIsZoom(true);
		
		}
		else{
			
			setListItemHeight(28);
			setIsZoom(false);
			
			
		}

		
		super.onViewCreated(view, savedInstanceState);

		final TextView dateTextView = (TextView)view.findViewById(R.id.date_textview);

		try {
			// The zoom icon is hidden when zoom is not supported; any error here is ignored.
			if ((view.findViewById(R.id.actionZoom_imageview) != null)) {

				if (!SessionManager.getInstance().getUserSetting().SecQuoteZoomSupported()) {
					view.findViewById(R.id.actionZoom_imageview).setVisibility(View.GONE);
				}

			}
		} catch (Throwable e) {

		}
		DebugLog.log("setNameValueWithProperty onViewCreated 1 : ").append(MarketInfoConfig.getInstance().getquoteTitlefontSize()).append(" ").append(MarketInfoConfig.getInstance().getquoteValuefontSize()).toString();

		// add onclick actions
		getChartView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (SessionManager.getInstance().getUserSetting().shouldChartSupported(getQuote().getStock().getExchangeCode())) {
						String code = getQuote().getCode();

						String chartMessage = "Chart on click : " + getQuote().getCode();
						if (code != null && code.length() > 0) {
							UiHelper.getInstance().openChart(code.trim());
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
		
		if (MarketInfoConfig.getInstance().getAutoCompleteSearch()) {

			// Every touch is consumed by returning true. On release, focus is requested and
			// cleared at once, and the product search dialog opens through updateLotTip.
			getSearchEditText().setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:

						break;
					case MotionEvent.ACTION_UP:
						v.requestFocus();
						v.clearFocus();
						updateLotTip();
						break;
					}
					return true;
				}
			});
		}
		
		
		
		// The receiver is registered on the application context each time the view is created, and
		// it is unregistered when the view is destroyed.
		IntentFilter intentFilter = new IntentFilter();
		// These are the two action names handled by QuoteReceiver.
		intentFilter.addAction("AYQuoteReload");
		intentFilter.addAction("AYQuoteOrderAction");
		quoteReceiver = new QuoteReceiver();
		// From API 33 a runtime receiver must state whether it is exported; older versions limit
		// senders by the permission string instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			AppContext.getGlobalContext().registerReceiver(quoteReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			AppContext.getGlobalContext().registerReceiver(quoteReceiver, intentFilter, AppContext.BROADCAST_PERMISSION, null);
		}
		
		// Initiate Lot calculation
		if(SessionManager.getInstance().getUserSetting().LotCalcuationEnabled()){
			getLotEditText().setVisibility(View.VISIBLE);
			getLotTextView().setVisibility(View.VISIBLE);	
		}else{
			getLotEditText().setVisibility(View.GONE);
			getLotTextView().setVisibility(View.GONE);
		}
		

		
		// For one specific application package, the buy, sell, add and action icons are hidden.
		if(getActivity().getPackageName().equals("hk.com.lanberel.posang.trade")){
			 view.findViewById(R.id.buy_imageview).setVisibility(View.GONE);
			 view.findViewById(R.id.sell_imageview).setVisibility(View.GONE);
			 view.findViewById(R.id.add_imageview).setVisibility(View.GONE);
			 view.findViewById(R.id.action_imageview).setVisibility(View.GONE);
		
		}
		
	}
		
	/**
	 * Unregisters the receiver at most once; setting it to null makes a second call skip
	 * unregistration.
	 */
	@Override
	public void onDestroyView() {
		if (quoteReceiver != null) {
			AppContext.getGlobalContext().unregisterReceiver(quoteReceiver);
			quoteReceiver = null;
		}
		super.onDestroyView();
	}

	/**
	 * Handles reload and order-action broadcasts from the application context while the view
	 * exists.
	 */
	private class QuoteReceiver extends BroadcastReceiver {
	
		@Override
		public void onReceive(Context context, Intent paramIntent) {
			if (paramIntent == null) {
				return;
			}
			try {
				// Any broadcast redirects SessionManager replies to this fragment. A reload with no
				// stock code still rebinds the feed callbacks before returning.
				SessionManager.getInstance().setCallback(QuoteFragment2.this);
				if (paramIntent.getAction().equals("AYQuoteReload")) {
					// Stock code extra; when it is null, handling ends after the feed callbacks
					// have been rebound.
					String str = (String) paramIntent.getSerializableExtra("AYStockCode");
	
					PriceStreamingManager.getInstance().setCallback(QuoteFragment2.this);
					AlternatePriceCache.getInstance().setCallback(QuoteFragment2.this);
					
					if(str==null) return;
				
					// The code is passed as the first argument of requestQuote, the position
					// subscribeQuoteWithCounter uses for a counter id, together with the session's
					// login and session ids.
					TradeRequestSender.getInstance().requestQuote(
	                     str,
	                     SessionManager.getInstance().get__phillip_login_id(),
	                     SessionManager.getInstance().get__phillip_session_id());
	
				} else if (paramIntent.getAction().equals("AYQuoteOrderAction")) {
					// Only stored here; onResponse2 acts on it after the next quote enquiry reply.
					String str = (String) paramIntent.getSerializableExtra("AYOrderActionEnabled");
					pendingOrderAction = str;
				}
	
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Same as buyStock for the sell side: after the base sell, the last reply's first trade info
	 * and counter id go to the order input. With no reply yet the exception is printed.
	 */
	@Override
	public void sellStock() {
		try
		{
		super.sellStock();
		
		QuoteOrderInputFragment.applyTradeInfoStatic( quoteResponse.trade_info.get(0));
		QuoteOrderInputFragment.setCounterId(counterId);
		awaitingFirstQuote = true;
		}catch(Throwable t)
		{
			t.printStackTrace();
		}
	}
	
	/**
	 * Reloads the current quote. Codes are padded only when the quote's exchange is HKEX, SHA or
	 * SZA. The exchange derived from the code is used only when the quote has none. Example:
	 * exchange empty and code "5 " gives the trimmed "5", left unpadded, with the exchange taken
	 * from exchangeOf("5").
	 */
	@Override
	public void refreshMarketInfo() {

		try {
			String productCode, exCode;
			productCode = getQuote().getCode().trim();

			if (getQuote().getExchangeCode() != null && (getQuote().getExchangeCode().equals("HKEX") || getQuote().getExchangeCode().equals("SHA") || getQuote().getExchangeCode().equals("SZA"))) {
				productCode = OrderHelper.getInstance().padTo5Digits(productCode);
			}

			exCode = OrderHelper.getInstance().exchangeOf(productCode);

			if (getQuote().getExchangeCode() != null && !getQuote().getExchangeCode().equals(""))
				exCode = getQuote().getExchangeCode();

			updateQuote(exCode, productCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Opens a ProductSearchDialog with an empty query; the chosen product comes back through
	 * onProductSelected.
	 */
	void updateLotTip() {

		targetPicker = ProductSearchDialog.newInstance("");
		targetPicker.show(getFragmentManager(), "target");
		targetPicker.setCallback(this);
		
	}
	
	/**
	 * Builds the chart request. Width and height are halved when the width is over 200, so a
	 * 480×320 view requests 240×160 while a 200×150 view stays as is. The real-time flag is 1 or
	 * 0. The format is filled with code, market flag, 0, width, height and that flag.
	 */
	private String buildQuoteParams(String code) {
		String exchangeCode = OrderHelper.getInstance().exchangeOf(code);
		String marketFlag = OrderHelper.getInstance().marketOf(code);
		int chartWidth = getChartView().getWidth();
		int chartHeight = getChartView().getHeight();
		if (chartWidth > 200) {
			chartWidth = chartWidth / 2;
			chartHeight = chartHeight / 2;
		}
		int isRealtime = SessionManager.getInstance().isRealtimeQuote(exchangeCode)
				? 1 : 0;
		return String.format(ExtendedApplication.chartUrlFormat, code,
				marketFlag, 0, chartWidth, chartHeight, isRealtime);
	}
	
	
	  /**
	   * Subscribes only when the new id is non-null and differs from the current one. With current
	   * "A1", a new "A1" or null does nothing, while "B2" shows progress and requests by counter
	   * id.
	   */
	  @Override
	  public void updateCounterId(String _counterId)
	    {
	    	
	    	String counterID = getCounterID();
	    	if((counterID == null || !counterID.equals(_counterId)) && _counterId !=null)
	    	{ 
	    		
	    		((ExtendedActivity)getActivity()).showProgressDialog();
	    		// Single spaces are non-empty, so they pass the check in subscribeQuoteWithCounter
	    		// and the request is made from the counter id alone.
	    		subscribeQuoteWithCounter(" " , " " , _counterId);
	    	}
	   
	    }
	

	/**
	 * Changes the current quote.
	 */
	public void updateQuote(String _exchange_code,
			String _productCode) {
		// The public form always drops existing streamed subscriptions before registering the new
		// product.
		updateQuote(_exchange_code, _productCode, true);
	}

	/**
	 * With replaceSubscriptions false, the product's topic is added beside the existing ones;
	 * onResponse2 uses this to keep the depth topic while adding the counter topic.
	 */
	private void updateQuote(String _exchange_code,
			String _productCode, final boolean replaceSubscriptions) {
		final String exchange_code = _exchange_code;
		final String productCode = _productCode;
		
		// The disclaimer check runs before either path, even for empty codes.
		OrderHelper.getInstance().showDisclaimer(exchange_code, productCode);
		// The gateway path sends one enquiry, and the reply arrives in onResponse2. The streaming
		// path replaces all subscriptions with this single product, unless told to keep them.
		if (SessionManager.getInstance().getUserSetting().MobileGatewayPricefeedEnabled()) {
			if(exchange_code!=null && productCode!=null && !exchange_code.equals("")&&!productCode.equals("")){
				SessionManager.getInstance().setThirdCallback(this);
				TradeRequestSender.getInstance().requestMgQuote(exchange_code, productCode);
			}
			
		} else {
			String updateMessage = "----------AYQuote_updateQuote : " + exchange_code + " " + productCode;
			String exchangeMessage = "exchange_code = " + exchange_code;
			String productMessage = "_productCode = " + productCode;
			final ArrayList<TradeRequestSender.ExchangeProductPair> exchProdList = new ArrayList<TradeRequestSender.ExchangeProductPair>();
			exchProdList.add(new TradeRequestSender.ExchangeProductPair(exchange_code, productCode));
			
				// If the feed header has not been read, registration is delayed 500 ms. Only that
				// delayed path also lets the price feed change the product code.
				if(!PriceStreamingManager.getInstance().readHeader()) { //header not ready, read header first
					ExtendedApplication.getInstance().runDelayed(500L /*delay*/, new Runnable() {
						@Override
						public void run() {
							if (replaceSubscriptions)
								TradeRequestSender.getInstance().unsubscribeAll();
							PriceStreamingManager.getInstance().setShouldQuoteScreenAllowProductCodeChangeFromPriceFeed(true);
							PriceStreamingManager.getInstance().setCallback(QuoteFragment2.this);
							AlternatePriceCache.getInstance().setCallback(QuoteFragment2.this);
							TradeRequestSender.getInstance().queuePriceRegisterForExchangeProducts(exchProdList, false);
						}
					});
				} else {
					if (replaceSubscriptions)
						TradeRequestSender.getInstance().unsubscribeAll();
					PriceStreamingManager.getInstance().setCallback(QuoteFragment2.this);
					AlternatePriceCache.getInstance().setCallback(QuoteFragment2.this);
					TradeRequestSender.getInstance().queuePriceRegisterForExchangeProducts(exchProdList, false);
				}
			
			((ExtendedActivity)getActivity()).dismissProgressDialog();
		}

	}
	
	/**
	 * Sends a quote enquiry by counter id. Exchange and product only decide whether it is sent and
	 * feed the disclaimer check. If either is null or empty nothing is sent, though the disclaimer
	 * check and log still run.
	 */
	public void subscribeQuoteWithCounter(String _exchange_code, String _productCode, String _counterId)
	{
		final String exchange_code = _exchange_code;
		final String productCode = _productCode;
		final String counterId = _counterId;
		
		OrderHelper.getInstance().showDisclaimer(exchange_code, productCode);
		{
			if(exchange_code!=null && productCode!=null && !exchange_code.equals("")&&!productCode.equals("")){
				SessionManager.getInstance().setThirdCallback(this);
				 TradeRequestSender.getInstance().requestQuote(
						 counterId,
                         SessionManager.getInstance().get__phillip_login_id(),
                         SessionManager.getInstance().get__phillip_session_id());
			}
			DebugLog.logParts("----------AYQuote_updateQuote : ", exchange_code, " ", productCode, " ").append(counterId).toString();
		}
	}
	/**
	 * Routes a streamed message by its topic: the depth topic fills the ladder, the counter topic
	 * fills price, volume and date, and any other topic is ignored. Before the first enquiry reply
	 * both topics are null, so no message matches.
	 */
	@Override
	public void onQuotesReceived(HashMap<Integer, String> message) { 
		
		String topic = message.get(PriceStreamingManager.TOPIC_KEY);
		String Depthtopic=null, CounterTopic=null;
		
		// Missing lists or a null reply leave the topic null instead of throwing.
		try{CounterTopic=quoteResponse.counter_info.get(0).pmp_topic;}catch(Throwable t){};
		try{
		  Depthtopic=quoteResponse.market_depth.get(0).pmp_topic;}catch(Throwable t){}
		   

		if (topic != null) {

			String topicMessage = "AYQuoteFragment4 : why topic is null " + topic;

			if (topic.equals(Depthtopic)) {
			
				final Quote res = getQuote();

				String [] arr = null;
          
				String isRealTimeStr = message.get(PriceStreamingManager.LICENSE_TYPE_KEY);

				String exchCodeStr = message.get(PriceStreamingManager.EXCHANGE_CODE_KEY);

				// Levels 1 to 10 of both sides are cleared first, so a side with no data shows
				// empty. Level 0 holds the best bid and ask set by counter updates and is not
				// touched here.
				for (int idx = 1; idx < 11; idx++) {
					res.askBrokers[idx] = 0;
					res.bidBrokers[idx] = 0;
					res.askPrices[idx] = 0;
					res.bidPrices[idx] = 0;
					res.askVolumes[idx] = "";
					res.bidVolumes[idx] = "";
				}
				bidAskExpandLayout3 = getBidaskexpandlayout();
				bidAskExpandLayout3.setVisibility(View.VISIBLE);


				// For one specific application package, depth from SHA or SZA marks the quote as
				// not real-time.
				if( getActivity().getPackageName().equals("hk.com.lanberel.posang.trade") ){

					if (exchCodeStr.equals("SHA") || exchCodeStr.equals("SZA")) {
						res.isRealTime = false;
					}
				}
					
				
				
				DebugLog.logTagged("LicenseTypeRealtimeSnapshot 1 isRealTime " , isRealTimeStr);
				
				// Calculate Bid Depths
					String bidDepth = message.get(PriceStreamingManager.BID_DEPTH_KEY);

					if (bidDepth != null) {
						// Entries are split on "@" and each is "broker,price,volume". For
						// "12,3.45,1000@8,3.44,500", bidBrokers[1]=12, bidPrices[1]=3.45,
						// bidVolumes[1]="1000", and level 2 gets 8, 3.44, "500".
						arr = bidDepth.split("@");
					if (arr != null) {
						for (int idx = 1; idx <= 10; idx++) {
							res.bidBrokers[idx] = 0;
							res.bidPrices[idx] = 0.0;
							res.bidVolumes[idx] = "";
						}

						// At most 11 entries are read, each stored one slot higher than its
						// position.
						int pricelength = (arr.length < 11) ? arr.length : 11;

						for (int idx2 = 0; idx2 < pricelength; idx2++) {

							String[] depthDetail = arr[idx2].split(",");

							// An entry with fewer than three fields is skipped, leaving that level
							// at zero and empty.
							if (depthDetail.length >= 3) {

								res.bidBrokers[idx2 + 1] = CommonUtils.parseIntSafe(depthDetail[0]);

								// An empty price in the first entry falls back to the message's
								// best bid price.
								if (idx2 == 0 && depthDetail[1].equals("")) {
									
									res.bidPrices[idx2 + 1] = CommonUtils.parseDoubleSafe(message.get(PriceStreamingManager.BID_PRICE_KEY));
									
								} else {
									
									res.bidPrices[idx2 + 1] =  CommonUtils.parseDoubleSafe(depthDetail[1]);
								}

								res.bidVolumes[idx2 + 1] = depthDetail[2];

							}

						}
					}
					}

				// Calculate Ask Depths
					String askDepth = message.get(PriceStreamingManager.ASK_DEPTH_KEY);
					if (askDepth != null) {
						arr = askDepth.split("@");
					if (arr != null) {
						for (int idx = 1; idx <= 10; idx++) {
							res.askBrokers[idx] = 0;
							res.askPrices[idx] = 0.0;
							res.askVolumes[idx] = "";
						}

						int pricelength = (arr.length < 11) ? arr.length : 11;

						for (int idx2 = 0; idx2 < pricelength; idx2++) {

							String[] depthDetail = arr[idx2].split(",");

							if (depthDetail.length >= 3) {

								res.askBrokers[idx2 + 1] = CommonUtils.parseIntSafe(depthDetail[0]);

								// As on the bid side, an empty first ask price falls back to the
								// message's best ask price.
								if (idx2 == 0 && depthDetail[1].equals("")) {
									
									res.askPrices[idx2 + 1] = CommonUtils.parseDoubleSafe(message.get(PriceStreamingManager.ASK_PRICE_KEY));
									
								} else {
									
									res.askPrices[idx2 + 1] = CommonUtils.parseDoubleSafe(depthDetail[1]);
								}

								res.askVolumes[idx2 + 1] = depthDetail[2];

							}

						}
					}
					}

				// Redrawn once, after both sides are filled.
				reloadData();
				

				
			}
			else if (topic.equals(CounterTopic)) {
				
				final Quote res = getQuote();

				final String isRealTimeStr = message.get(PriceStreamingManager.LICENSE_TYPE_KEY);
				final String exchCodeStr = message.get(PriceStreamingManager.EXCHANGE_CODE_KEY);

				// Nominal, open, high, low and volume come from their fixed keys; parseDoubleSafe
				// is used for the prices.
				res.nominal = CommonUtils.parseDoubleSafe(message.get(PriceStreamingManager.DEFAULT_TEXT_KEY));
				res.open = CommonUtils.parseDoubleSafe(message.get(PriceStreamingManager.RESERVED_KEY_4));
				res.high = CommonUtils.parseDoubleSafe(message.get(PriceStreamingManager.RESERVED_KEY_5));
				res.low = CommonUtils.parseDoubleSafe(message.get(PriceStreamingManager.RESERVED_KEY_6));
				res.setVolume(message.get(PriceStreamingManager.RESERVED_KEY_7));
				
				// a short value holds only the time, so today's date is prepended
				String dateTxt = message.get(PriceStreamingManager.RESERVED_KEY_39);
				// A value longer than nine characters is taken as a full date-time. A shorter one
				// such as "09:30:00" becomes today's date in yyyy-MM-dd form, a space, then
				// "09:30:00". When the field is missing, the timestamp key is used.
				if(dateTxt!=null){
					if(dateTxt.length()>9)
					{
						
						res.date =dateTxt ;
						
					}
					else
					{
					long date_milis = new Date().getTime();
					String date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date_milis);
					res.date =DebugLog.concat(date, " ", dateTxt);
					}
								
				}else{
				res.date = message.get(PriceStreamingManager.TIMESTAMP_KEY);
				}
				res.setTurnover(message.get(PriceStreamingManager.RESERVED_KEY_8));

			
				// Level 0 of each ladder side holds the best price and its volume.
				res.askPrices[0] = CommonUtils.parseDoubleSafe(message.get(PriceStreamingManager.ASK_PRICE_KEY));
				res.askVolumes[0] =message.get(PriceStreamingManager.RESERVED_KEY_25);
				res.bidPrices[0] = CommonUtils.parseDoubleSafe(message.get(PriceStreamingManager.BID_PRICE_KEY));
				res.bidVolumes[0]=message.get(PriceStreamingManager.RESERVED_KEY_24);

				// Tick size at each side's best price: spreadDown from the bid, spreadUp from the
				// ask.
				res.spreadDown = (OrderHelper.getInstance().tickSize(exchCodeStr, res.bidPrices[0]));
				res.spreadUp = (OrderHelper.getInstance().tickSize(exchCodeStr, res.askPrices[0]));

				
			res.close = CommonUtils.parseDoubleSafe(message.get(PriceStreamingManager.RESERVED_KEY_3));

			// "QUOTE_LOCAL_NON_BLOCK" leaves isRealTime unchanged. "QUOTE_DLY" and "QUOTE_LOCAL"
			// set it false, and any other license type sets it true.
			if (!isRealTimeStr.equals("QUOTE_LOCAL_NON_BLOCK"))
			{
				if(isRealTimeStr.equals("QUOTE_DLY")||isRealTimeStr.equals("QUOTE_LOCAL")){
					
					res.isRealTime = false;
					
					
						
					}else{
				 res.isRealTime = true;
				}

			}
			
			res.isQuoteLocal = isRealTimeStr.equals("QUOTE_LOCAL") ?true :false;
				
				res.calculate();
				reloadData();
				
				// Runs once per buy or sell. The first counter update after it sends its nominal
				// text to the order input when present, and the flag is cleared either way.
				if (awaitingFirstQuote) {
					if (message.get(PriceStreamingManager.DEFAULT_TEXT_KEY) != null) {
						QuoteOrderInputFragment.updatePriceStatic(message.get(PriceStreamingManager.DEFAULT_TEXT_KEY));
					}
					awaitingFirstQuote = false;
				}
				
				
			}
		}
	}

	/**
	 * Handles three reply types: a gateway quote replaces the current quote, a product info reply
	 * can mark it suspended, and a quote enquiry reply rebuilds the quote and subscribes to its
	 * depth and counter topics. Null replies are ignored.
	 */
	@Override
	public void onResponse2(final XmlRequestPacket request,final XMLApiResponseMessage response,final int errorCode) {
		
		if (response != null) {
			
			if (response instanceof mg_quote_enq_response) {
				final mg_quote_enq_response _responseCast = (mg_quote_enq_response) response;

				final String exchange_code = _responseCast.exchange_code;
				final String product_code = _responseCast.product_code;
				
				String exchangeMessage = "mg_quote_enq_response exchange_code " + exchange_code;
				String productMessage = "mg_quote_enq_response product_code " + product_code;
				
				// The new quote is built from the current one, stored in the fragment and in
				// QuoteBridge, and passed to the order input for its exchange.
				Quote quote = _responseCast.newQuote(getQuote());
				
				setQuote(quote);
				QuoteBridge.instance.setQuote(quote);
				
				bidAskExpandLayout3 = getBidaskexpandlayout();
				bidAskExpandLayout3.setVisibility(View.VISIBLE);
				setupBoardClicks();
					
				
				reloadData();
				
				QuoteOrderInputFragment.updateFromQuote(exchange_code, quote, null,false,false);
			}
			else if (response instanceof product_info_enq_response) {
				final product_info_enq_response _responseCast = (product_info_enq_response) response;
				final Quote _quote = getQuote(); 

				final String exchange_code = _responseCast.exchange_code;
				final String product_code = _responseCast.product_code;

				try {
					if (_quote.getExchangeCode().equals(exchange_code) 
							&& _quote.getCode().equals(product_code) && _responseCast.status.equals("S") ) {
					
							_quote.setStatus(_responseCast.status);

							updateSuspendedStatus();
					}

				} catch (Throwable t) {
					t.printStackTrace();
				}

				String exchangeMessage = "product_info_enq_response exchange_code " + exchange_code;
				String productMessage = "product_info_enq_response product_code " + product_code;

			} else if (response instanceof quote_enq_response) {
				final quote_enq_response _responseCast = (quote_enq_response) response;
				quoteResponse = _responseCast;
				
				// Settlement currencies are replaced in full by those of the first trade info.
				settleCurrencies.clear();
				for(int i = 0; i < _responseCast.trade_info.get(0).settle_ccys.size(); i++)
					settleCurrencies.add(_responseCast.trade_info.get(0).settle_ccys.get(i));

				counterId = _responseCast.trade_info.get(0).counter_id;
				// A copy of the current quote is changed and swapped in later with setQuote.
				final Quote _quote = new Quote(getQuote()); 
				
				delayIndicator = _responseCast.trade_info.get(0).delay_indicator;
				
				DebugLog.log("quote_enq_response is called 1 delay_indicator : ").append(delayIndicator).toString();
				
				// "*" clears real-time entitlement; any other value sets it.
				if(delayIndicator.equals("*")){
					_quote.isRealTimeEntitlement = false;
				}else{
					_quote.isRealTimeEntitlement = true;
				}

				_quote.setName(_responseCast.counter_info.get(0).counter_name);
				_quote.setExchangeCode(_responseCast.trade_info.get(0).exchange);
				_quote.setCode(_responseCast.trade_info.get(0).symbol);
				// Every quote enquiry reply clears setHShare, setAShare, isSHHK and isSZHK and
				// sets type to 2.
				_quote.setHShare(false);
				_quote.setAShare(false);
				_quote.type = 2;
				_quote.isSHHK = false;
				_quote.isSZHK = false;
				
				
				// Market is set from hkCodeLengthFlag of the stock code.
				_quote.market = OrderHelper.getInstance().hkCodeLengthFlag(_quote .getStock().getCode());
				
				DebugLog.log("quote_enq_response is called 2 ").append(_quote.isRealTime).toString();
				
				
				
				// The quote counts as real-time only when there is depth data and its first topic
				// is non-empty.
				if (_responseCast.market_depth != null) {
					if(!_responseCast.market_depth.get(0).pmp_topic.equals("")){
						_quote.isRealTime = true;
					}
					else
					{
						_quote.isRealTime = false;
					}
					
				}else{
					_quote.isRealTime = false;
				}
				
				DebugLog.log("quote_enq_response is called 3 ").append(_quote.isRealTime).toString();
				
				if (_responseCast.trade_info != null) {

					// Lot size and last done price are copied only when present.
					if (_responseCast.trade_info.get(0).lot_size != null) {
						_quote.lot = Integer.parseInt(_responseCast.trade_info.get(0).lot_size);
					}
					if (_responseCast.trade_info.get(0).last_done != null) {
						_quote.nominal = CommonUtils.parseDoubleSafe(_responseCast.trade_info.get(0).last_done);
					}
					
					
		
				}
				
				DebugLog.log("quote_enq_response is called 4 ").append(_quote.isRealTime).toString();

				// Each field has its own try, so a missing or unparsable one does not stop the
				// others. Only positive values replace what the copied quote already held.
				if (_responseCast.basic_stock_info != null) {
					try {
						if (Double.parseDouble(_responseCast.basic_stock_info.get(0).stock_valuation.get(0).pe_ratio) > 0) {
							_quote.p_e = Double.parseDouble(_responseCast.basic_stock_info.get(0).stock_valuation.get(0).pe_ratio);
						}
					} catch (Throwable t) {
					}
					try {
						if (Double.parseDouble(_responseCast.basic_stock_info.get(0).stock_dividend.get(0).div_yield_annual) > 0) {
							_quote.yield = Double.parseDouble(_responseCast.basic_stock_info.get(0).stock_dividend.get(0).div_yield_annual);
						}
					} catch (Throwable t) {
					}

					try {
						if (Double.parseDouble(_responseCast.basic_stock_info.get(0).stock_data.get(0).week_52_low) > 0) {
							_quote.week52Low = Double.parseDouble(_responseCast.basic_stock_info.get(0).stock_data.get(0).week_52_low);
						}
					} catch (Throwable t) {
					}

					try {
						if (Double.parseDouble(_responseCast.basic_stock_info.get(0).stock_data.get(0).week_52_high) > 0) {
							_quote.week52High = Double.parseDouble(_responseCast.basic_stock_info.get(0).stock_data.get(0).week_52_high);
						}
					} catch (Throwable t) {
					}

					// Like the fields above, a bad market cap is skipped. The value is scaled by
					// 1,000,000 before abbreviation, so 12.5 becomes 12,500,000.
					try {
						if (Double.parseDouble(_responseCast.basic_stock_info.get(0).stock_data.get(0).market_cap) > 0) {
							_quote.setMarketCap(CommonUtils.abbreviateNumber(""+ Double.parseDouble(_responseCast.basic_stock_info.get(0).stock_data.get(0).market_cap) * 1000000));
						}
					} catch (Throwable t) {
					}
				}
				
				setQuote(_quote);
				QuoteBridge.instance.setQuote(_quote);
				
				// The expand control must be set before setupBoardClicks so its toggle is wired.
				bidAskExpandLayout3 = getBidaskexpandlayout();
				bidAskExpandLayout3.setVisibility(View.VISIBLE);
				setupBoardClicks();
				
				setupQuoteProperties();

					// The three order input updates share one try, so a failure in one skips the
					// ones after it.
					try {
						QuoteOrderInputFragment.updateFromQuote(_responseCast.trade_info.get(0).exchange, _quote, null,false,false);
						QuoteOrderInputFragment.applyTradeInfoStatic( quoteResponse.trade_info.get(0));
						QuoteOrderInputFragment.setCounterId(_responseCast.trade_info.get(0).counter_id);
					} catch (Throwable t) {
						DebugLog.log("Ex1 = ").append(t.toString()).toString();
					}

					// Topic and counter id are recorded on the new quote; the joined strings after
					// them are not used further.
					try {
						_quote.setPmpTopic(_responseCast.counter_info.get(0).pmp_topic);
						_quote.setCounterId(_responseCast.trade_info.get(0).counter_id);
						String exchangeMessage = "Alex : _responseCast " + _responseCast.trade_info.get(0).exchange;
						String depthMessage = "Alex : _responseCast " + _responseCast.market_depth.get(0).pmp_topic;
						String counterMessage = "Alex : _responseCast " + _responseCast.counter_info.get(0).pmp_topic;
					} catch (Throwable t) {
						DebugLog.log("Ex2 = ").append(t.toString()).toString();
					}
				
					reloadData();
					
					// If the depth registration throws, depthSubscribed stays false and the
					// counter registration replaces subscriptions itself.
					boolean depthSubscribed = false;
					try
					{
					((ExtendedActivity) getActivity()).showProgressDialog();
					// Two registrations run in turn, first the depth topic and then the counter
					// topic. On the streaming path the second keeps the subscription made by the
					// first. On the gateway path both are sent.
					updateQuote(_responseCast.trade_info.get(0).exchange,_responseCast.market_depth.get(0).pmp_topic);
					depthSubscribed = true;
					
				} catch (Throwable t) {
					DebugLog.log("Ex2 = ").append(t.toString()).toString();
				}
				
				
				try
				{
				((ExtendedActivity) getActivity()).showProgressDialog();
				updateQuote(_responseCast.trade_info.get(0).exchange,_responseCast.counter_info.get(0).pmp_topic, !depthSubscribed);
				
			} catch (Throwable t) {
				DebugLog.log("Ex3 = ").append(t.toString()).toString();
			}
				
													
					

					// A pending action runs against the quote just loaded: "10" calls buyStock,
					// "11" calls sellStock, any other value is dropped, and the field is always
					// cleared.
					if(pendingOrderAction != null){
						if(pendingOrderAction.equals("10")){
							buyStock();
						}else if(pendingOrderAction.equals("11")){
							sellStock();
						}
						pendingOrderAction = null;
					}
					
				}
			}
		
	}

	/**
	 * No action is taken on connection start, message results or request status.
	 */
	@Override
	public void onStarted() {
		
	}

	
	@Override
	public void onMessageResult(ProtocolMessage msg, int errorCode,
			int transactionId) {
	}	
	@Override
	public void onRequestStatus(ProtocolMessage msg, int what, int errcode) {
	}
	/**
	 * After the base handling, finds the paired code for the current stock. The hkexProductCode
	 * result is preferred and shaProductCode is used only when it is null. The code is then
	 * broadcast as AYQuoteReload after 100 ms, and QuoteReceiver handles that broadcast. With no
	 * paired code nothing is sent, and errors are ignored.
	 */
	@Override
	public void onAhShareClick(View v) {

		super.onAhShareClick(v);

		try {
			String AhShareCode = null;
			String HCode = null;
			String ACode = null;
			String baseMessage = "ahShareToggleImageView : base " + getQuote().getStock().getCode();

			HCode = (AHMapping.getInstance().hkexProductCode(getQuote().getStock().getCode()));
			ACode = (AHMapping.getInstance().shaProductCode(getQuote().getStock().getCode()));

			if (HCode != null) {
				AhShareCode = HCode;
			} else if (ACode != null) {
				AhShareCode = ACode;
			}


			if(AhShareCode != null){
				final String code = AhShareCode;

				AppContext.postOnMainThreadDelayed(new Runnable() {
					@Override
					public void run() {
						AppContext.getGlobalContext().sendBroadcast(AppContext.createIntent("AYQuoteReload", "AYStockCode", code));
					}
				}, 100L /*delay*/ );
			}

		} catch (Throwable t) {}

	}

	/**
	 * Loads a product chosen in the search dialog. Progress is shown first. A null code returns at
	 * once, and an empty trimmed code does nothing more. An empty exchange is derived from the
	 * code.
	 */
	@Override
	public void onProductSelected(product_lite_response_product product) {
			

		try {
			((ExtendedActivity) getActivity()).showProgressDialog();

			String product_code = product.product_code;
			String exchange_code = product.exchange_code;
			String counter_id = product.counter_id;
			
			if(product_code==null)return;
			product_code = product_code.trim();
			
			if (product_code.length() > 0) {
				 
				if(CommonUtils.isNullOrEmpty(exchange_code))
					exchange_code=OrderHelper.getInstance().exchangeOf(product_code);
			

				String searchMessage = "goToSearchResult : " + product_code + " " + exchange_code;
				 
				// With the price filter, a blocking quote map is posted after 200 ms and the
				// disclaimer check runs. With no further subscription here, the streamed map is
				// the only update.
				if(SessionManager.getInstance().getUserSetting().shouldApplyPriceFilterAfterSearch(exchange_code)){
					
					PriceStreamingManager.getInstance().setCallback(this);
					AlternatePriceCache.getInstance().setCallback(this);
					HashMap<Integer, String> map = PriceStreamingManager.createQuoteMap(exchange_code, product_code, product.name, 0);
					PriceStreamingManager.getInstance().postQuoteMessageDelayed200(map, true);
					
					OrderHelper.getInstance().showDisclaimer(exchange_code, product_code);
				
				}else{
					// Without the filter, a non-blocking quote map is posted after 50 ms. The
					// product is then subscribed by counter id when useCounterIdQuote is set,
					// otherwise through updateQuote.
					PriceStreamingManager.getInstance().setCallback(this);
					AlternatePriceCache.getInstance().setCallback(this);
					HashMap<Integer, String> map = PriceStreamingManager.createNonBlockQuoteMap(exchange_code, product_code, product.name, 0);
					PriceStreamingManager.getInstance().postQuoteMessageDelayed50(map, false);
					if(ExtendedApplication.useCounterIdQuote){
						subscribeQuoteWithCounter(exchange_code,product_code , counter_id );
					}else
					updateQuote(exchange_code,product_code);
				}
				
				 
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Takes no action; the inflater passed in is ignored.
	 */
	public void setCustomLayoutInflater(LayoutInflater inflater) 
	{
	
	}
	
}
