/*
 * Shows the account's portfolio as a list, converted to a chosen base currency, and keeps it
 * refreshed. When the screen appears, notifyAllChildWillAppear registers this fragment as the
 * session callback and calls applyAdapter, which disables the refresh button and requests the
 * portfolio. onResponse2 stores the reply, rebuilds the list, re-enables the button and restarts a
 * countdown timer. When the timer runs out it clicks the refresh button, so the request cycle
 * repeats. Tapping the first row changes the currency and rebuilds the list from the stored reply
 * without a new request. notifyAllChildWillHidden unregisters all callbacks and stops the timer.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment.OnFragmentViewCreatedListener;
import hk.lanberel.ketradepro.util.AppContext;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.api.AlternatePriceCache;
import hk.com.lanberel.api.ConnectionListener;
import hk.com.lanberel.api.PriceStreamingCallback;
import hk.com.lanberel.api.PriceStreamingManager;
import hk.com.lanberel.api.ProtocolMessage;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.api.TradeRequestSender;
import hk.com.lanberel.api.XmlRequestPacket;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.list.AccountSummaryAdapter;
import hk.com.lanberel.util.ThemeManager;
import hk.com.lanberel.util.UiHelper;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.portfolio_response;
import hk.com.lanberel.ExtendedApplication;
import base.app.debug.util.DebugLog;

import java.util.HashMap;

public class AccountSummaryFragment extends ExtendedFragment implements OnFragmentViewCreatedListener, ConnectionListener, PriceStreamingCallback {
	/**
	 * The most recently built adapter, which applyAdapter attaches again so the old figures stay
	 * visible while a new request is pending.
	 */
	private BaseAdapter adapter = null;
	/**
	 * Replaced in onActivityCreated by the session's base currency and later by the row-0 currency
	 * dialog; it is passed to toAccountSummaryListEntryArray on every rebuild.
	 */
	private String baseCurrency = "HKD";
	/**
	 * The last portfolio reply. It stays null until onResponse2 receives one, and
	 * buildSummaryAdapter does nothing while it is null.
	 */
	private portfolio_response portfolioResponse = null;
	
	private FooterBarFragment footerBarFragment;
	
	private CountDownTimer refreshTimer;	//timer for reloading info of status bar
	private ImageButton refreshButton;
	
	/**
	 * Footer text captured when the countdown starts, so each tick appends its suffix to this base
	 * instead of to the previous tick's text.
	 */
	private String footerBaseText;
	private TextView footerTimeText;
	
	/**
	 * Disables the refresh button until onResponse2 or onMessageResult enables it again. It shows
	 * the previous adapter, if there is one, and then sends the portfolio request whose reply is
	 * handled in onResponse2.
	 */
	private void applyAdapter() {
    	UiHelper.getInstance().setViewEnabled(refreshButton, false);
    	ListView lv = (ListView) getActivity().findViewById(R.id.accountSummaryListView);
		if (adapter != null) {
			lv.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		TradeRequestSender.getInstance().requestPortfolio();
    }
    
    /**
     * Builds a new adapter from the stored reply, with entries converted to baseCurrency. Any
     * Throwable is swallowed, so a failed conversion leaves whatever list was already shown.
     */
    private void buildSummaryAdapter() {
        try {
            if (portfolioResponse == null) {
                return;
            }
            portfolio_response portfolioResponse = this.portfolioResponse;
            ListView lv = (ListView) getActivity().findViewById(R.id.accountSummaryListView);
            AccountSummaryAdapter adapter = new AccountSummaryAdapter();
            adapter.appendDataObject((portfolioResponse).toAccountSummaryListEntryArray(baseCurrency));
            this.adapter = adapter;
            lv.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } catch (Throwable t) {
        }
    }
    
	/**
	 * The interval comes from user settings and is in milliseconds, as CountDownTimer expects; a
	 * value of zero or less starts no timer, so auto-refresh is off. For example, 30000 gives a
	 * 30100 ms timer ticking each second, and the first tick shows 30100 / 1000 = 30. Footer text
	 * changes only while marketFlag is set. onFinish clicks the refresh button, which reloads; a
	 * new timer starts only when the next reply carries a last-updated value.
	 */
	public void startAutoRefresh() {
		// footerTimeText must already be assigned in onActivityCreated, or this call fails.
		footerBaseText = footerTimeText.getText().toString();
		if (SessionManager.getInstance().getUserSetting().getPortfolioAutoRefreshTimeInterval() > 0) {
			refreshTimer = new CountDownTimer(SessionManager.getInstance().getUserSetting().getPortfolioAutoRefreshTimeInterval() + 100, 1000) {
         		@Override
         		public void onTick(long millisUntilFinished) {
         			if(ExtendedApplication.getInstance().marketFlag){footerTimeText.setText(footerBaseText+ getActivity().getResources().getString(R.string.footer_reloadin_text) + " " + millisUntilFinished / 1000);}
         		}

         		@Override
         		public void onFinish() {
         			if(ExtendedApplication.getInstance().marketFlag){footerTimeText.setText(footerBaseText+footerBaseText+getActivity().getResources().getString(R.string.footer_reloading_text));}
         			refreshButton.callOnClick();
         		}
         	}.start();
		}
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		try {
			baseCurrency = SessionManager.getInstance().getBaseCCY();
			// Clears any earlier reply so a currency change cannot rebuild from stale data before
			// the first new reply arrives.
			portfolioResponse = null;
			if (((ExtendedActivity)getActivity()).getMenuBarFragment() != null) {
				((ExtendedActivity)getActivity()).getMenuBarFragment().setVisible(false);
			}
		} catch (Throwable t) {}
		
		refreshButton = (ImageButton)getView().findViewById(R.id.refreshImageButton);
		
		this.footerTimeText = ((ExtendedActivity)getActivity()).getFooterBarFragment().getRightFooterBarTimeTextView();
		
		// A manual refresh shows the reloading text, sends the request and cancels the countdown
		// so it does not fire again during the reload.
		refreshButton.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(ExtendedApplication.getInstance().marketFlag){footerTimeText.setText(footerBaseText+ getActivity().getResources().getString(R.string.footer_reloading_text));}
         		applyAdapter();
         		
         		if (refreshTimer != null) {
             		refreshTimer.cancel();
         		}
        	}
        });
		
		try {
			ListView lv = (ListView) getActivity().findViewById(R.id.accountSummaryListView);
	        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                DebugLog.concat("--------------------- AccountSummary 1 : ", position);
	                // Only the first row opens the currency chooser; taps on other rows are just
	                // logged.
	                if (position == 0) {
	                    final String[] currencyTitles = SessionManager.getInstance().getCurrencyTitleArray();
	                    UiHelper.getInstance().showListDialog(getActivity(), currencyTitles, new DialogInterface.OnClickListener() {
	                        @Override
	                        public void onClick(DialogInterface dialog, int which) {
	                            // which indexes the same array that was shown in the dialog. The
	                            // rebuild reuses the stored reply, so no request is sent.
	                            String currency = currencyTitles[which];
	                            baseCurrency = currency;
	                            buildSummaryAdapter();
	                        }
	                    });
	                }
	            }
	        });
		} catch (Throwable t) {}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_account_summary, container, false);
        return view;
    }
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
	@Override
	public void onStart() {
		super.onStart();
		getArguments();
	}
	
	/**
	 * Runs each time the screen appears. It registers this fragment and its activity with the
	 * session, clears the price streaming and alternate price callbacks so quote pushes do not
	 * reach this screen, then requests the portfolio. With delayCallbackSetup, the same steps run
	 * on the main thread 100 ms later. The footer and menu bar are adjusted only when debugFlag is
	 * set.
	 */
	@Override
	public void notifyAllChildWillAppear() {
		if(ExtendedApplication.getInstance().debugFlag){
			footerBarFragment = ((ExtendedActivity)getActivity()).getFooterBarFragment();
			footerBarFragment.setVisible(true);
        	if (((ExtendedActivity)getActivity()).getMenuBarFragment() != null) {
        		((ExtendedActivity)getActivity()).getMenuBarFragment().setVisible(false);
        	}
		}
        // Register the callbacks after a short delay when the application asks for it
        if (ExtendedApplication.delayCallbackSetup) {
			AppContext.postOnMainThreadDelayed(new Runnable() {
				@Override
				public void run() {
					SessionManager.getInstance().setCallback(AccountSummaryFragment.this);
		            SessionManager.getInstance().setUIContext((ExtendedActivity)getActivity());
		            PriceStreamingManager.getInstance().setCallback(null);
		            AlternatePriceCache.getInstance().setCallback(null);
		            applyAdapter();
				}
			}, 100);
		} else {
            SessionManager.getInstance().setCallback(this);
            SessionManager.getInstance().setUIContext((ExtendedActivity)getActivity());
            PriceStreamingManager.getInstance().setCallback(null);
            AlternatePriceCache.getInstance().setCallback(null);
            applyAdapter();
		}
	}
	
	/**
	 * Unregisters everything set on appear. Cancelling the timer stops its onFinish from clicking
	 * refresh while the screen is hidden.
	 */
	@Override
	public void notifyAllChildWillHidden() { 
        SessionManager.getInstance().setCallback(null);
        SessionManager.getInstance().setUIContext(null);
        PriceStreamingManager.getInstance().setCallback(null);
        AlternatePriceCache.getInstance().setCallback(null);
        if (refreshTimer != null) {
			refreshTimer.cancel();
		}
	}

	@Override
	public void initialize(Bundle args) {
		TextView headerTextView = (TextView)getView().findViewById(R.id.headerTextView);
		ThemeManager.applyBorderStyle(headerTextView, true, true, false, false, -1);
	}
	
	/**
	 * Ignores null replies and any message that is not a portfolio reply. Otherwise it stores the
	 * reply and rebuilds the list. The timer is cancelled before startAutoRefresh so two
	 * countdowns never run at once. A reply with no last-updated value starts no new countdown,
	 * which ends auto-refresh.
	 */
	@Override
    public void onResponse2(XmlRequestPacket p, XMLApiResponseMessage m, int errorCode) {
    	if ((m == null) || !(m instanceof portfolio_response)) {
    		return;
    	}
    	UiHelper.getInstance().setViewEnabled(refreshButton, true);
    	getActivity();
		portfolioResponse = (portfolio_response)m;
    	buildSummaryAdapter();
    	if(m.getLastUpdated() != null){
    		((ExtendedActivity)getActivity()).getFooterBarFragment().setLastUpdated(m.getLastUpdated());
    		if (refreshTimer != null) {
    			refreshTimer.cancel();
    		}
    		startAutoRefresh();	
    	}
    }
	
	/**
	 * Enables the refresh button on any protocol message result, so a reply that onResponse2
	 * ignores does not leave it disabled.
	 */
	@Override
    public void onMessageResult(ProtocolMessage p, int step, int status) {
    	UiHelper.getInstance().setViewEnabled(refreshButton, true);
    }
	
	/**
	 * Only joins the quote fields, read by the PriceStreamingManager keys, into a log string; the
	 * displayed list does not change. A missing key appends "null".
	 */
	@Override
	public void onQuotesReceived(HashMap<Integer, String> quotes) {
        ListView lv = (ListView) getActivity().findViewById(R.id.accountSummaryListView);
        AccountSummaryAdapter adapter = new AccountSummaryAdapter();
        DebugLog.appendWithSuffix(DebugLog.appendWithSuffix(DebugLog.appendWithSuffix(DebugLog.appendWithSuffix(DebugLog.appendWithSuffix(DebugLog.appendWithSuffix(DebugLog.appendWithSuffix(new StringBuilder().append("---------------- messageReceviedForResponse : ").append(quotes.get(PriceStreamingManager.EXCHANGE_KEY)).append(" ").append(quotes.get(PriceStreamingManager.PRODUCT_CODE_KEY)).append(" "), quotes.get(PriceStreamingManager.DESCRIPTION_KEY), "-- messageReceviedForResponse : "), quotes.get(PriceStreamingManager.TIMESTAMP_KEY), "-- messageReceviedForResponse : "), quotes.get(PriceStreamingManager.DEFAULT_TEXT_KEY), "-- messageReceviedForResponse : "), quotes.get(PriceStreamingManager.RESERVED_KEY_3), "-- messageReceviedForResponse : "), quotes.get(PriceStreamingManager.RESERVED_KEY_4), "-- messageReceviedForResponse : "), quotes.get(PriceStreamingManager.RESERVED_KEY_7), "-- messageReceviedForResponse : "), quotes.get(PriceStreamingManager.RESERVED_KEY_5), "-- messageReceviedForResponse : ").append(quotes.get(PriceStreamingManager.RESERVED_KEY_6)).toString();
    }
	
	@Override
	public void onFragmentViewCreated(Fragment f){
		
	}
	
	/**
	 * Nothing starts here; the portfolio request is sent from notifyAllChildWillAppear.
	 */
	@Override
	public void onStarted() {
    }
	
	@Override
	public void onRequestStatus(ProtocolMessage m, int step, int status) {
		
    }

}
