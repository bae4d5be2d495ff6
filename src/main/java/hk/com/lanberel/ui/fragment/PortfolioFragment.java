/*
 * Shows an account portfolio screen: holdings list, summary totals, buy/sell limits and
 * withdrawable cash, all filled from trade responses that SessionManager passes to onResponse2.
 * While the screen is visible it is the session callback and it requests a portfolio, either by
 * session (login id plus session id) or plainly, depending on
 * ExtendedApplication.useSessionPortfolio. Each portfolio response with a last-updated time
 * restarts a CountDownTimer. When the timer finishes it clicks the refresh button, which sends a
 * new request and cancels the timer. The next response starts the timer again, so the refresh
 * repeats until notifyAllChildWillHidden unregisters the callback and cancels the timer.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.config.MarketInfoConfig;
import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.com.lanberel.CommonUtils;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.api.ConnectionListener;
import hk.com.lanberel.api.PriceStreamingCallback;
import hk.com.lanberel.api.ProtocolMessage;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.api.TradeRequestSender;
import hk.com.lanberel.api.XmlRequestPacket;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.list.AccountPortfolioListAdapter;
import hk.com.lanberel.util.ThemeManager;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.client_balance_response;
import hk.com.lanberel.xml.model.generate_bio_otp_response;
import hk.com.lanberel.xml.model.portfolio_phillip_response;
import hk.com.lanberel.xml.model.portfolio_phillip_response_product_pos;
import hk.com.lanberel.xml.model.portfolio_response;
import hk.com.lanberel.xml.model.portfolio_response_product;
import hk.com.lanberel.xml.model.verify_bio_otp_response;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Portfolio screen. It fills the holdings list, the summary fields and the limit fields from trade
 * responses delivered to onResponse2. It registers itself as the SessionManager callback only while
 * visible, from notifyAllChildWillAppear until notifyAllChildWillHidden.
 */
public class PortfolioFragment extends ExtendedFragment implements
		MarketInfoFragment.OnFragmentViewCreatedListener, ConnectionListener,
		PriceStreamingCallback {

	/**
	 * Holds the random code from the latest OTP generation response; it stays null until such a
	 * response arrives while this fragment is the callback.
	 */
	private String randomCode;

	public String getRandomCode() {
		return randomCode;
	}

	public void setRandomCode(String randomCode) {
		this.randomCode = randomCode;
	}

	/**
	 * Adapter from the most recent portfolio response; kept so notifyAllChildWillAppear can
	 * reattach it to the list when the screen is shown again.
	 */
	protected AccountPortfolioListAdapter adapter = null;

	/**
	 * Factory that each portfolio response uses to build a fresh adapter; a subclass can override
	 * it to supply a different adapter type.
	 */
	public AccountPortfolioListAdapter createAdapter() {
		return new AccountPortfolioListAdapter();
	}

	private FooterBarFragment footerBar;

	/**
	 * Empty hook run on each portfolio_response before validate and before the list and summary
	 * are refreshed.
	 */
	protected void onBeforeResponse() {

	}

	@Override
	public void initialize(Bundle savedInstanceState) {
		TextView headerTextView = (TextView) getView().findViewById(
				R.id.headerTextView);
		ThemeManager.applyBorderStyle(headerTextView, true, true, false, false, -1);
	}

	/**
	 * calculate() runs first so that the fields read below hold the response's computed values.
	 * Each lookup is null-checked so a layout without a given field is skipped, and each value is
	 * followed by the session's base currency.
	 */
	protected void updateSummary(hk.com.lanberel.xml.model.portfolio_response prs) {
		prs.calculate();

		String ccy = SessionManager.getInstance().getBaseCCY();
		String tavail_pp = prs.avail_pp;
		String tacc_equity = prs.avail_prev_pp;
		String pl = prs.pl;

		TextView sumAargin = (TextView) getView().findViewById(
				R.id.nominalAvailablePurchasingPowerTextView);
		TextView sumEquity = (TextView) getView().findViewById(
				R.id.prevAvailablePurchasingPowerTextView);
		TextView sumUnrealizePandL = (TextView) getView().findViewById(
				R.id.pandlTextView);
		TextView sumCashBalance = (TextView) getView().findViewById(
				R.id.totalEquityTextView);

		if (sumAargin != null) {
			sumAargin.setText(String.format("%s %s",
					CommonUtils.formatStringThree(tavail_pp), ccy));
		}

		if (sumEquity != null) {
			sumEquity.setText(String.format("%s %s",
					CommonUtils.formatStringThree(tacc_equity), ccy));
		}

		// pl and total_equity go through Double.parseDouble, so they must be numeric strings for
		// these two lines.
		if (sumUnrealizePandL != null) {
			sumUnrealizePandL.setText(String.format(
					"%s %s",
					CommonUtils
							.formatGrouped(Double.parseDouble(pl)), ccy));
		}

		if (sumCashBalance != null) {
			sumCashBalance.setText(String.format(
					"%s %s",
					CommonUtils.formatGrouped(Double
							.parseDouble(prs.total_equity)), ccy));
		}

		// Stays 0 when pl cannot be parsed, which selects the neutral branch below and keeps the
		// current text colour.
		float pandlStrInt = 0.0f;
		try {
			String beforeParse = "pandlStrInt : " + pandlStrInt + " ----- " + pl;

			pandlStrInt = Float.parseFloat(pl);

			String afterParse = "pandlStrInt : " + pandlStrInt + " ----- " + pl;
		} catch (Exception ex) {

		}

		// A P&L beyond ±1e-12 picks the theme's up colour (positive) or down colour (negative);
		// for example, pl "-5.2" gives the down colour. The chosen colour is applied to both the
		// P&L and the total-equity fields.
		int colorID;

		// Check balance with tolerance
		if (pandlStrInt > 1e-12 || pandlStrInt < -1e-12)
			colorID = pandlStrInt > 0 ? ThemeManager.getInstance().getUpTextColour()
					: ThemeManager.getInstance().getDownTextColour();
		else
			colorID = sumUnrealizePandL.getCurrentTextColor();

		sumUnrealizePandL.setTextColor(colorID);
		sumCashBalance.setTextColor(colorID);

	}

	/**
	 * Only the first entry of limits is read, so the response must contain at least one limit. The
	 * currency goes to the equivalent-currency field.
	 */
	protected void updateLimits(
			portfolio_phillip_response brokerPortfolioResponse) {
		String limit_ccy = brokerPortfolioResponse.limits.get(0).ccy;
		String limit_buy = brokerPortfolioResponse.limits.get(0).buy_limit;
		String limit_buy_bal = brokerPortfolioResponse.limits.get(0).buy_limit_balance;
		String limit_sell = brokerPortfolioResponse.limits.get(0).sell_limit;
		String limit_sell_bal = brokerPortfolioResponse.limits.get(0).sell_limit_balance;
		String limit_buypass = brokerPortfolioResponse.limits.get(0).buypass_flag;

		TextView HKD_EQV = (TextView) getView().findViewById(R.id.hkdEqvTextView);
		TextView Limit_buy = (TextView) getView().findViewById(
				R.id.buyLimitValueTextView);
		TextView Limit_buy_bal = (TextView) getView().findViewById(
				R.id.buyLimitBalanceValueTextView);
		TextView Limit_sell = (TextView) getView().findViewById(
				R.id.sellLimitValueTextView);
		TextView Limit_sell_bal = (TextView) getView().findViewById(
				R.id.sellLimitBalanceValueTextView);

		if (HKD_EQV != null) {
			HKD_EQV.setText(String.format("%s", limit_ccy));
		}
		// The bypass flag selects which of the buy and sell limits are shown
		switch (limit_buypass) {
		case "0":
			Limit_buy.setText("Bypass");
			Limit_buy_bal.setText("Bypass");
			Limit_sell.setText("Bypass");
			Limit_sell_bal.setText("Bypass");
			break;
		case "1":
			Limit_buy.setText(String.format("%s",
					CommonUtils.formatStringThree(limit_buy)));
			Limit_buy_bal.setText(String.format("%s",
					CommonUtils.formatStringThree(limit_buy_bal)));
			Limit_sell.setText(String.format("%s",
					CommonUtils.formatStringThree(limit_sell)));
			Limit_sell_bal.setText(String.format("%s",
					CommonUtils.formatStringThree(limit_sell_bal)));
			break;
		case "2":
			Limit_buy.setText("Bypass");
			Limit_buy_bal.setText("Bypass");
			Limit_sell.setText(String.format("%s",
					CommonUtils.formatStringThree(limit_sell)));
			Limit_sell_bal.setText(String.format("%s",
					CommonUtils.formatStringThree(limit_sell_bal)));
			break;
		case "3":
			Limit_buy.setText(String.format("%s",
					CommonUtils.formatStringThree(limit_buy)));
			Limit_buy_bal.setText(String.format("%s",
					CommonUtils.formatStringThree(limit_buy_bal)));
			Limit_sell.setText("Bypass");
			Limit_sell_bal.setText("Bypass");
			break;
		}

	}

	/**
	 * Each response gets a new adapter that replaces the stored one. When product_pos is null, the
	 * list keeps whatever adapter it already had.
	 */
	protected void showPortfolio(
			hk.com.lanberel.xml.model.portfolio_response accountPortfolioResponse) {
		ListView listview = (ListView) getView().findViewById(
				R.id.accountPortfolioListView);

		AccountPortfolioListAdapter tempAdapter = createAdapter();
		ArrayList<portfolio_response_product> tempList = accountPortfolioResponse.product_pos;

		if (tempList != null) {
			tempAdapter.setDataObject(tempList);
			adapter = tempAdapter;
			listview.setAdapter(tempAdapter);

			if (listview.getAdapter() != null) {
				tempAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Same flow as showPortfolio, but it feeds the broker position list through the adapter's
	 * separate setter.
	 */
	protected void showBrokerPortfolio(
			portfolio_phillip_response brokerPortfolioResponse) {
		ListView listview = (ListView) getView().findViewById(
				R.id.accountPortfolioListView);

		AccountPortfolioListAdapter tempAdapter = createAdapter();
		ArrayList<portfolio_phillip_response_product_pos> tempList = brokerPortfolioResponse.product_pos;

		if (tempList != null) {
			tempAdapter.setDataObject_philllip(tempList);
			adapter = tempAdapter;
			listview.setAdapter(tempAdapter);

			if (listview.getAdapter() != null) {
				tempAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * The field is cleared first so that a response without cash_withdraw shows nothing rather
	 * than a stale amount. Any exception, including a missing view, is printed and ignored.
	 */
	protected void showCashBalance(
			hk.com.lanberel.xml.model.client_balance_response client_balance_response) {
		try {
			TextView availCashListView;
			availCashListView = (TextView) getView().findViewById(
					R.id.availCashValueTextView);

			availCashListView.setText("");
			if (client_balance_response.cash_withdraw != null) {
				availCashListView.setText(CommonUtils.divideAndFormat(
						client_balance_response.cash_withdraw, 1.0));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Footer text captured when the countdown starts; each tick appends to it, so the countdown
	 * suffix never builds up.
	 */
	private String footerBaseText;

	private TextView footerTimeView;

	private CountDownTimer refreshTimer;

	private ImageButton refreshButton;

	/**
	 * Called after setLastUpdated, so the captured base text already holds the new timestamp. No
	 * timer is created when the interval is 0 or less, which turns auto refresh off.
	 */
	public void startAutoRefresh() {

		footerBaseText = footerTimeView.getText().toString();
		final ImageButton f_refreshButton = refreshButton;

		if (SessionManager.getInstance().getUserSetting()
				.getPortfolioAutoRefreshTimeInterval() > 0) {
			// The interval is passed as milliseconds with 100 added, and ticks fire every 1000 ms.
			// For an interval of 30000, the first tick sees about 30100 ms left and shows 30;
			// without the extra 100 it would see under 30000 and show 29.
			refreshTimer = new CountDownTimer(SessionManager.getInstance()
					.getUserSetting()
					.getPortfolioAutoRefreshTimeInterval()
					+ 100, 1000) {

				public void onTick(long millisUntilFinished) {
					MarketInfoConfig.getInstance();
					// The countdown suffix is shown only when adsEnabled is set; otherwise the
					// footer is reset to its base text on every tick.
					if (ExtendedApplication.getInstance().adsEnabled) {
						footerTimeView
								.setText(footerBaseText
										+ getActivity()
												.getResources()
												.getString(
														R.string.footer_reloadin_text)
										+ " "
										+ (millisUntilFinished / 1000));
					} else {
						footerTimeView.setText(footerBaseText);
					}
				}

				// Clicking the refresh button sends the next request; the response to that request
				// calls startAutoRefresh again, which keeps the refresh cycle going.
				public void onFinish() {

					if (ExtendedApplication.getInstance().adsEnabled) {
						footerTimeView
								.setText(footerBaseText
										+ footerBaseText
										+ getActivity()
												.getResources()
												.getString(
														R.string.footer_reloading_text));
					}

					if (f_refreshButton != null)
						f_refreshButton.callOnClick();// reload
				}

			}.start();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.view_account_portfolio, container,
				false);

		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Hides the menu bar for this screen and wires the refresh control. This must run after
		// the view exists because it reads the footer and the fragment's own layout.
		ExtendedActivity activity = (ExtendedActivity) getActivity();

		if (activity.getMenuBarFragment() != null)
			activity.getMenuBarFragment().setVisible(false);

		{

			ExtendedActivity act = ((ExtendedActivity) getActivity());

			footerTimeView = act.getFooterBarFragment()
					.getRightFooterBarTimeTextView();

			if (footerTimeView != null)
				footerBaseText = footerTimeView.getText().toString();

			refreshButton = (ImageButton) getView().findViewById(
					R.id.portfolioRefreshButton);

			// When the layout has no refresh button of its own, the action bar's portfolio refresh
			// button is used; when neither exists, neither manual nor timed refresh is available.
			if (refreshButton == null) {
				refreshButton = act.getActionBarFragment()
						.getPortfolioRefreshButton();
			}

			if (refreshButton != null) {
				refreshButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (ExtendedApplication.getInstance().adsEnabled) {
							footerTimeView
									.setText(footerBaseText
											+ getActivity()
													.getResources()
													.getString(
															R.string.footer_reloading_text));
						}
						if (SessionManager.getInstance().getUserSetting()
								.PortfolioShowLoading()) {
							((ExtendedActivity) getActivity())
									.showProgressDialog();
						}

						// Session-based and plain requests are chosen by the same application flag
						// as in notifyAllChildWillAppear, so both paths ask the server the same
						// way.
						if (ExtendedApplication.useSessionPortfolio)
							TradeRequestSender.getInstance()
									.requestPortfolioBySession(
											SessionManager.getInstance()
													.get__phillip_login_id(),
											SessionManager.getInstance()
													.get__phillip_session_id());
						else
							TradeRequestSender.getInstance()
									.requestPortfolio();

						// The timer is stopped while the request is in flight; the next portfolio
						// response with a timestamp starts a new one.
						if (refreshTimer != null)
							refreshTimer.cancel();
					}
				});
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	public void onStart() {
		super.onStart();

		Bundle args = getArguments();

	}

	/**
	 * Returns true for every action; action 3 is the list-cell click sent from the item listener,
	 * and it only builds a string here.
	 */
	@Override
	public boolean handleAction(int action, int cellIndex, Object data) {
		switch (action) {
		case 3:
			String cellClickInfo = "accportfolio ACTION_ACCOUNTPORTFOLIO_CELLCLICK " + cellIndex;
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onFragmentViewCreated(Fragment fragment) {

	}

	/**
	 * Registers this fragment as the session callback and UI context before sending the request,
	 * so the response is delivered to onResponse2. The footer and menu-bar changes run only when
	 * debugFlag is set.
	 */
	@Override
	public void notifyAllChildWillAppear() {
		if (ExtendedApplication.getInstance().debugFlag) {
			footerBar = ((ExtendedActivity) getActivity()).getFooterBarFragment();
			footerBar.setVisible(true);
			if (((ExtendedActivity) getActivity()).getMenuBarFragment() != null) {
				((ExtendedActivity) getActivity()).getMenuBarFragment().setVisible(
						false);
			}
		}
		SessionManager.getInstance().setCallback(this);
		SessionManager.getInstance().setUIContext((ExtendedActivity) getActivity());

		ListView listView = (ListView) getActivity().findViewById(R.id.accountPortfolioListView);

		if (listView != null) {
			// Any Throwable from the click is swallowed, including the case where adapter is still
			// null before the first response.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					try {

						handleAction(3, position,
								adapter.getItem(position));
					} catch (Throwable e) {
					}
				}
			});

			// Reattaches the adapter kept from an earlier response so the list shows the last data
			// while the new request is pending.
			if (adapter != null) {
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}

		if (SessionManager.getInstance().getUserSetting().PortfolioShowLoading()) {
			((ExtendedActivity) getActivity()).showProgressDialog();
		}

		if (ExtendedApplication.useSessionPortfolio)
			TradeRequestSender.getInstance().requestPortfolioBySession(
					SessionManager.getInstance().get__phillip_login_id(),
					SessionManager.getInstance().get__phillip_session_id());
		else
			TradeRequestSender.getInstance().requestPortfolio();

	}

	/**
	 * Unregistering here stops responses from reaching a hidden screen, and cancelling the timer
	 * stops the refresh button from being clicked automatically.
	 */
	@Override
	public void notifyAllChildWillHidden() {
		SessionManager.getInstance().setCallback(null);
		SessionManager.getInstance().setUIContext(null);

		if (refreshTimer != null)
			refreshTimer.cancel();
	}

	@Override
	public void onStarted() {

	}

	@Override
	public void onRequestStatus(ProtocolMessage connection, int status,
			int errorCode) {

	}

	/**
	 * Dispatches on the response type; a null response or an unrecognised type does nothing.
	 */
	@Override
	public void onResponse2(XmlRequestPacket requestPacket,
			XMLApiResponseMessage xaResponse, int responseCode) {

		if (xaResponse != null) {
			if (xaResponse instanceof portfolio_response) {
				portfolio_response accountPortfolioResponse = (portfolio_response) xaResponse;

				// Order matters: hook, then validate, then list, then summary, so that the list
				// and summary work from validated data.
				onBeforeResponse();

				accountPortfolioResponse.validate();

				showPortfolio(accountPortfolioResponse);

				updateSummary(accountPortfolioResponse);

				// The timer restarts only for responses that carry a last-updated time and when
				// skipLastUpdated is false; otherwise auto refresh stops after this response.
				if (xaResponse.getLastUpdated() != null) {
					if (!ExtendedApplication.skipLastUpdated) {
						((ExtendedActivity) getActivity()).getFooterBarFragment()
								.setLastUpdated(xaResponse.getLastUpdated());
						if (refreshTimer != null)
							refreshTimer.cancel();
						startAutoRefresh();
					}
				}
				
				// Only when the app's package name equals this fixed value is a cash in/out
				// request sent after each portfolio response, with argument 30.
				if (getActivity().getPackageName().toString().equals("hk.com.lanberel.casfh.trade")) {
					TradeRequestSender.getInstance().requestCashIo(30);
				}

			}
			else if (xaResponse instanceof portfolio_phillip_response) {
				// Limits are updated before the list, and updateLimits reads limits.get(0).
				portfolio_phillip_response brokerPortfolioResponse = (portfolio_phillip_response) xaResponse;
				updateLimits(brokerPortfolioResponse);
				showBrokerPortfolio(brokerPortfolioResponse);
			}
			else if (xaResponse instanceof generate_bio_otp_response) {
				generate_bio_otp_response generate_bio_otp2_response = (generate_bio_otp_response) xaResponse;
				String otpInfo = "otp_type = "
						+ generate_bio_otp2_response.otp_type
						+ "otp_destination = "
						+ generate_bio_otp2_response.otp_destination
						+ "otp_resend_interval = "
						+ generate_bio_otp2_response.otp_resend_interval
						+ "otp_random_code = "
						+ generate_bio_otp2_response.otp_random_code;

				// Stored so other code can read it through getRandomCode.
				randomCode = generate_bio_otp2_response.otp_random_code;

			}
			else if (xaResponse instanceof verify_bio_otp_response) {
				verify_bio_otp_response verify_otp_response = (verify_bio_otp_response) xaResponse;
				String verifyInfo = "verify_string = " + verify_otp_response.verify_string;
			}
			else if (xaResponse instanceof client_balance_response) {
				// Fills only the withdrawable-cash field; the list and summary are left unchanged.
				client_balance_response client_balance_response = (client_balance_response) xaResponse;

				showCashBalance(client_balance_response);

				String balanceInfo = "cash_withdraw = "
						+ client_balance_response.cash_withdraw;
			}
		}

	}

	@Override
	public void onMessageResult(ProtocolMessage connection, int packetID,
			int error) {

	}

	@Override
	public void onQuotesReceived(HashMap<Integer, String> westQuotePrices) {

	}

}
