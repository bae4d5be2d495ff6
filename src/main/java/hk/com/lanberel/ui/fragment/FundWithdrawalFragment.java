/*
 * Turns the inherited deposit screen into a cash withdrawal screen. sendDeposit builds a cash-out
 * request from the selected currency, amount, method and remark, and remembers the currency in
 * selectedCcy2. onCreateView registers a broadcast receiver for two actions, and onDestroyView
 * unregisters it. onActivityCreated shows or hides the notes and balance rows according to the
 * package name, and for two packages it requests currency balances. onResponse2 fills the ledger
 * and maximum-withdrawal texts from a show_ccy_enq_response. Any other `response` makes it
 * re-request balances for selectedCcy2, so that reply loops back into the first branch.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.com.lanberel.CommonUtils;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.api.XmlRequestPacket;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.api.TradeRequestSender;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.activity.FundIOListActivity;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.cash_io_enq_response;
import hk.com.lanberel.xml.model.response;
import hk.com.lanberel.xml.model.show_ccy_enq_response;
import hk.lanberel.ketradepro.util.AppContext;

public class FundWithdrawalFragment extends FundDepositFragment {
	
	private LinearLayout maxBalanceLayer;
	private TextView withdrawalBalanceText;
	private LinearLayout ledgerBalanceLayer;
	private TextView notesText;
	/**
	 * Captured in onActivityCreated and read there only to compare the package name.
	 */
	private Activity activity2;
	
	/**
	 * Sends a cash-out instead of a deposit. The currency comes from the Integer index stored as
	 * the currency button's tag, looked up in the session's display currency array, so the tag
	 * must be set and within that array's range.
	 */
	@Override
	protected void sendDeposit() {
		String ccy;
		String remark ;
		String amount ;
		
		amount = this.getAmountEditText().getText().toString();
		int which = (Integer) this.getClientCCYSelectButton().getTag();
		ccy  = SessionManager.getInstance().getClientCCY().getCCYForDisplay()[which];
		
		// Two text lines, method then remark; ASCII colons typed in the remark become full-width
		// colons, so "a:b" is sent as "a：b" and each line keeps only the colon after its label.
		StringBuffer buffer = new StringBuffer("");
		buffer.append(String.format("withdrawalMethod        : %s \r\n", this.getWithdrawalMethodButton().getText()));
		buffer.append(String.format("remark        : %s \r\n", this.getRemarkEditText().getText().toString().replace(":", "\uFF1A")));
		remark = buffer.toString();
		
		// 1 = transfer, 2 = cheque, 0 = other
		int withdrawal_method = 0;
		// Chosen by matching the button's displayed text against localized strings, so a label
		// that matches neither string falls through to 0.
		if (this.getWithdrawalMethodButton().getText().equals(this.getString(R.string.funddeposit_in_tr_text))) {
			withdrawal_method = 1;
		}
		else if (this.getWithdrawalMethodButton().getText().equals(this.getString(R.string.funddeposit_out_chq_text))) {
			withdrawal_method = 2;
		}
		else {
			withdrawal_method = 0;
		}
		
		// The returned message number goes into the inherited pendingMsgNum; selectedCcy2 is kept
		// so onResponse2 can refresh balances for this currency when the generic response comes
		// back.
		pendingMsgNum = TradeRequestSender.getInstance().requestCashOut(ccy, amount,remark,"","",withdrawal_method);
		selectedCcy2 = ccy;
		
	}
	
	
	
	@Override
	protected void showFundIOList() {
		Intent i = new Intent(this.getActivity(), FundIOListActivity.class);
		i.putExtra(ActionBarFragment.backButtonVisibleExtra, true);
		i.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
		i.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
		i.putExtra(FundIOListFragment.fundIoTypeKey, cash_io_enq_response.FundIOType.WITHDRAWAL);
		this.getActivity().startActivity(i);
	}
	
	
	/**
	 * Null until the first withdrawal is sent from this fragment.
	 */
	private String selectedCcy2 = null;
	
	/**
	 * Registered in onCreateView and unregistered in onDestroyView, so it receives broadcasts only
	 * while the view exists.
	 */
	private BroadcastReceiver receiver2 = new WithdrawalReceiver();
	private class WithdrawalReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// A null intent is ignored; a null action or any other failure in handling is caught
			// by the Throwable handler below and only printed.
			if(intent == null){ return; }
			try {
				if (intent.getAction().equals("setMaximumWithdrawal")) {
					// A broadcast without the "balance" extra leaves the shown maximum unchanged.
					if(intent.getStringExtra("balance")!=null){
						withdrawalBalanceText.setText(CommonUtils.formatStringTwo(intent.getStringExtra("balance")));
					}
				}else if(intent.getAction().equals("callMaximumWithdrawalAPI")){
					
					// Takes the SessionManager callback before sending the request, so the reply
					// reaches onResponse2 here.
					SessionManager.getInstance().setCallback(FundWithdrawalFragment.this);
					// The callback is taken even when this flag is off, in which case no request
					// is sent and the row stays as it was.
					if(ExtendedApplication.queryMaxWithdrawalBalance){
						int which = (Integer) getClientCCYSelectButton().getTag();
						String ccy = SessionManager.getInstance().getClientCCY().getCCYForDisplay()[which];
						maxBalanceLayer.setVisibility(View.VISIBLE);
						TradeRequestSender.getInstance().requestMaximumWithdrawBalance(ccy);
					}
				}
				
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * The views are looked up after super returns; both layouts inflated in onCreateView must
	 * contain these ids.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		notesText = (TextView) this.getView().findViewById(R.id.jasia_withdrawal_notes);
		ledgerBalanceLayer = (LinearLayout) this.getView().findViewById(R.id.jasia_withdrawal_ledger_bal_layer);
		maxBalanceLayer = (LinearLayout) this.getView().findViewById(R.id.jasia_withdrawal_max_bal_layer);
		withdrawalBalanceText  = (TextView) this.getView().findViewById(R.id.withdrawalBalanceText);
		activity2 = getActivity();
		int which = (Integer) this.getClientCCYSelectButton().getTag();
		String ccy = SessionManager.getInstance().getClientCCY().getCCYForDisplay()[which];
		
		// The jasia package shows notes and the maximum row, requests balances and shows a
		// progress dialog that onResponse2 dismisses on the balance reply. The posang package
		// shows its own notes, hides both balance rows, and requests balances without a dialog.
		// Any other package hides all three and sends nothing.
		if(activity2.getPackageName().toString().equals("hk.com.lanberel.jasia.trade")){
			notesText.setVisibility(View.VISIBLE);
			ledgerBalanceLayer.setVisibility(View.GONE);
			maxBalanceLayer.setVisibility(View.VISIBLE);
			TradeRequestSender.getInstance().requestShowCcy(ccy);
			((ExtendedActivity) this.getActivity()).showProgressDialog();
			
		}else if(activity2.getPackageName().toString().equals("hk.com.lanberel.posang.trade")){
			notesText.setVisibility(View.VISIBLE);
			ledgerBalanceLayer.setVisibility(View.GONE);
			maxBalanceLayer.setVisibility(View.GONE);
			TradeRequestSender.getInstance().requestShowCcy(ccy);
			notesText.setText(this.getResources().getString(R.string.posang_withdrawal_notes));
		}else{
			notesText.setVisibility(View.GONE);
			ledgerBalanceLayer.setVisibility(View.GONE);
			maxBalanceLayer.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("setMaximumWithdrawal");
		filter2.addAction("callMaximumWithdrawalAPI");
		// From API 33 the receiver is registered as not exported; on older versions only senders
		// holding AppContext.BROADCAST_PERMISSION can deliver to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(receiver2, filter2, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(receiver2, filter2, AppContext.BROADCAST_PERMISSION, null);
		}
		
		// The layout variant follows the application-wide isCnVersion flag.
		if(ExtendedApplication.isCnVersion){
			return inflater.inflate(R.layout.view_cn_fund_withdrawal_ccy, container, false);
		}else{
			return inflater.inflate(R.layout.view_fund_withdrawal_ccy, container, false);
		}
	}

	@Override
	public void onDestroyView() {
		// Unregistered before super so the activity is still attached; a second call without a new
		// registration would throw IllegalArgumentException.
		getActivity().unregisterReceiver(receiver2);
		super.onDestroyView();
	}

	@Override
	public void onResponse2(XmlRequestPacket request, XMLApiResponseMessage response,
			int status) {
		// Super runs first so the inherited deposit handling still sees every response.
		super.onResponse2(request, response, status);
		if(response!=null && response instanceof show_ccy_enq_response){
			
			TextView LedgerBalance = (TextView)(this.getView().findViewById(R.id.ledgerBalanceText));
			TextView withdrawalBalance = (TextView)(this.getView().findViewById(R.id.withdrawalBalanceText));
			show_ccy_enq_response ccyResponse = (show_ccy_enq_response) response;
			
			if(ccyResponse.max_withdrawal_bal!= null){
				String max_withdrawal_bal = null;
				// The value must be numeric, since parseDouble throws on anything else; a negative
				// value is shown as zero, so "-12.5" becomes formatted "0".
				if(Double.parseDouble(ccyResponse.max_withdrawal_bal.toString())<0){
					max_withdrawal_bal = "0";
				}else{
					max_withdrawal_bal = ccyResponse.max_withdrawal_bal;
				}
				// When hideMaxWithdrawalBalance is set, the text keeps whatever it held before.
				if(!ExtendedApplication.hideMaxWithdrawalBalance){
					withdrawalBalance.setText(CommonUtils.formatStringTwo(max_withdrawal_bal));
				}
				
			}else{
				// "---" marks a reply with no maximum-withdrawal value.
				withdrawalBalance.setText("---");
			}
			
			if(ccyResponse.ledger_bal !=null){
				LedgerBalance.setText(CommonUtils.formatStringTwo(ccyResponse.ledger_bal));
			}else{
				LedgerBalance.setText("---");
			}
			
			((ExtendedActivity) this.getActivity()).dismissProgressDialog();	
			// After the balances are shown, the maximum-withdrawal query follows for the currency
			// selected now, not selectedCcy2.
			if(ExtendedApplication.queryMaxWithdrawalBalance){
				int which = (Integer) getClientCCYSelectButton().getTag();
				String ccy = SessionManager.getInstance().getClientCCY().getCCYForDisplay()[which];
				TradeRequestSender.getInstance().requestMaximumWithdrawBalance(ccy);
			}
			
		}else if(response!=null && response instanceof response){
			// Reached for replies such as the cash-out result; the follow-up show_ccy request's
			// reply re-enters the first branch and refreshes the balances.
			TradeRequestSender.getInstance().requestShowCcy(selectedCcy2);
		}
		
	}

}
