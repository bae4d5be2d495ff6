/*
 * Shows an account portfolio summary: cash balances per currency in a footer of ten slots, and
 * account totals shown in a currency the user can pick. updateSummary clears the views, stores the
 * response, fills the totals through updateTotals, then fills the currency slots. Tapping the
 * currency label picks a new baseCurrency and reruns updateTotals on the stored response.
 * onCreateView inflates rootView once and fills the two slot lists that the update methods index.
 * Clicking a portfolio row switches page and sends timed broadcasts that carry the product to
 * quote and order handling.
 */
package hk.com.lanberel.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.config.MarketInfoPage;
import hk.lanberel.ketradepro.util.AppContext;
import hk.com.lanberel.CommonUtils;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.activity.BeforeLoginMainActivity;
import hk.com.lanberel.ui.list.AccountPortfolioListAdapter;
import hk.com.lanberel.ui.list.SecAccountPortfolioListAdapter;
import hk.com.lanberel.util.UiHelper;
import hk.com.lanberel.xml.model.portfolio_response;
import hk.com.lanberel.xml.model.portfolio_response_cash;
import hk.com.lanberel.xml.model.portfolio_response_limit;
import hk.com.lanberel.xml.model.portfolio_response_product;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class AccountPortfolioFragment extends PortfolioFragment {

	private View rootView;

	/**
	 * Currency the totals are shown in. It starts as HKD and is replaced by the pick from the
	 * currency dialog set up in onCreateView. updateTotals fetches its exchange rate when logged
	 * in.
	 */
	private String baseCurrency = "HKD";
	/**
	 * Footer slots, filled by onCreateView in the order of the id arrays below. Index i of both
	 * lists is one slot, written from cash_pos entry i by updateSummary. Both lists are empty
	 * until onCreateView runs.
	 */
	ArrayList<TextView> currencyNameViews = new ArrayList<TextView>();
	ArrayList<TextView> currencyValueViews = new ArrayList<TextView>();

	/**
	 * Ten value slots. A cash list longer than ten makes get(i) throw in updateSummary, and its
	 * catch then skips the remaining positions.
	 */
	int[] currencyValueIds = new int[] { R.id.ccyFooterValueTextView1, R.id.ccyFooterValueTextView2,
			R.id.ccyFooterValueTextView3, R.id.ccyFooterValueTextView4, R.id.ccyFooterValueTextView5,
			R.id.ccyFooterValueTextView6, R.id.ccyFooterValueTextView7, R.id.ccyFooterValueTextView8,
			R.id.ccyFooterValueTextView9, R.id.ccyFooterValueTextView10, };

	/**
	 * Name slots paired one-to-one with currencyValueIds. The visibility loop in updateSummary
	 * indexes both lists with one counter, so the arrays must keep the same length.
	 */
	int[] currencyNameIds = new int[] { R.id.ccyFooterNameTextView1, R.id.ccyFooterNameTextView2,
			R.id.ccyFooterNameTextView3, R.id.ccyFooterNameTextView4, R.id.ccyFooterNameTextView5,
			R.id.ccyFooterNameTextView6, R.id.ccyFooterNameTextView7, R.id.ccyFooterNameTextView8,
			R.id.ccyFooterNameTextView9, R.id.ccyFooterNameTextView10, };

	/**
	 * Last response given to updateSummary, kept so updateTotals can redo the totals after the
	 * base currency changes. While it is null, updateTotals only sets the currency label.
	 */
	private portfolio_response portfolioResponse = null;

	/**
	 * Blanks the eight total fields and every footer slot. When logged in, it puts baseCurrency
	 * back on the currency label. Any failure, such as rootView still being null, is printed and
	 * ignored.
	 */
	private void clearViews() {
		try {
			TextView textviewValue1 = (TextView) rootView.findViewById(R.id.totalCashValueTextView);
			TextView textviewValue2 = (TextView) rootView.findViewById(R.id.availLimitValueTextView);
			TextView textviewValue3 = (TextView) rootView.findViewById(R.id.availCashValueTextView);
			TextView textviewValue4 = (TextView) rootView.findViewById(R.id.stockValValueTextView);
			TextView textviewValue5 = (TextView) rootView.findViewById(R.id.creditLimitValueTextView);
			TextView textviewValue6 = (TextView) rootView.findViewById(R.id.profolioValueTextView);
			TextView textviewValue7 = (TextView) rootView.findViewById(R.id.usedLimitValueTextView);
			TextView textviewValue8 = (TextView) rootView.findViewById(R.id.marginValValueTextView);

			for (int i = 0; i < currencyValueViews.size(); i++) {
				currencyValueViews.get(i).setText("");
			}
			for (int i = 0; i < currencyNameViews.size(); i++) {
				currencyNameViews.get(i).setText("");
			}

			textviewValue1.setText("");
			textviewValue2.setText("");
			textviewValue3.setText("");
			textviewValue4.setText("");
			textviewValue5.setText("");
			textviewValue6.setText("");
			textviewValue7.setText("");
			textviewValue8.setText("");
			// The label is set only when logged in, the same condition under which onCreateView
			// makes it clickable.
			if (SessionManager.getInstance().isLoggedIn()) {
				TextView currencyTextView = (TextView) rootView.findViewById(R.id.hkdEqvTextView);
				currencyTextView.setText(baseCurrency);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Stores the response and redraws the totals before the footer, so a failure in the currency
	 * loop leaves the totals already shown. Slots follow the list index, so a position that is
	 * skipped leaves a gap, which the closing loop hides.
	 */
	@Override
	protected void updateSummary(portfolio_response pr_response) {
		try {
			clearViews();
			this.portfolioResponse = pr_response;

			updateTotals();

			String temp = "textviewValueIDList.length" + currencyValueIds.length;

			// A null cash list leaves every footer slot blank.
			if (pr_response.cash_pos != null) {
				String temp1 = "_my_pr_response.cash_pos.size() = " + pr_response.cash_pos.size();
				for (int i = 0; i < pr_response.cash_pos.size(); i++) {
					portfolio_response_cash cash_pos = pr_response.cash_pos.get(i);
					if (cash_pos.ccy != null) {
						if (ExtendedApplication.simplePortfolioMode) {
							// only non-zero HKD, CNY and USD balances are shown
							if (cash_pos.ccy.equals("HKD") || cash_pos.ccy.equals("CNY") || cash_pos.ccy.equals("USD")) {
								// An amount of "0.00" parses to 0, so its slot stays empty and is
								// hidden later. A null or non-numeric amount throws here, and the
								// catch ends the loop.
								if (Double.parseDouble(cash_pos.amt) != 0) {
									currencyValueViews.get(i).setText(CommonUtils.formatStringThree(cash_pos.amt));
									currencyNameViews.get(i).setText(cash_pos.ccy);
								}
							}

						} else {
							// Outside simple mode every currency with a code is shown, zero
							// amounts included.
							currencyValueViews.get(i).setText(CommonUtils.formatStringThree(cash_pos.amt));
							currencyNameViews.get(i).setText(cash_pos.ccy);
						}

						String temp2 = "cash_pos.amt " + cash_pos.amt;
						temp2 = "cash_pos.amt " + cash_pos.amt;
						temp2 = "cash_pos.ccy " + cash_pos.ccy;
						temp2 = "cash_pos.ccy " + cash_pos.ccy;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// currency slots left empty take no room, so the holdings and the totals fit
		for (int i = 0; i < currencyValueViews.size(); i++) {
			// This loop runs outside the try, so visibility is reset even when filling stopped
			// part way.
			currencyValueViews.get(i).setVisibility(currencyValueViews.get(i).length() == 0 ? View.GONE : View.VISIBLE);
			currencyNameViews.get(i).setVisibility(currencyNameViews.get(i).length() == 0 ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * List rows are drawn by the securities variant of the portfolio list adapter.
	 */
	@Override
	public AccountPortfolioListAdapter createAdapter() {
		AccountPortfolioListAdapter adapter = null;
		adapter = new SecAccountPortfolioListAdapter();
		return adapter;
	}

	@Override
	public void initialize(Bundle savedInstanceState) {
	}

	/**
	 * Fills the eight total fields from the stored response. Each amount is passed to
	 * CommonUtils.divideAndFormat along with the rate for baseCurrency. Called by updateSummary
	 * and again after each pick in the currency dialog.
	 */
	protected void updateTotals() {

		if (SessionManager.getInstance().isLoggedIn()) {
			TextView currencyTextView = (TextView) this.rootView.findViewById(R.id.hkdEqvTextView);
			currencyTextView.setText(baseCurrency);
		}

		if (portfolioResponse == null) {
			return;
		}

		// When not logged in the rate stays 1, and the currency label is left untouched.
		double exchangeRate = 1;
		if (SessionManager.getInstance().isLoggedIn()) {
			exchangeRate = SessionManager.getInstance().getExchangeRate(baseCurrency);
		}

		portfolio_response viewData = portfolioResponse;

		TextView textviewValue1 = (TextView) getView().findViewById(R.id.totalCashValueTextView);
		TextView textviewValue2 = (TextView) getView().findViewById(R.id.availLimitValueTextView);
		TextView textviewValue3 = (TextView) getView().findViewById(R.id.availCashValueTextView);
		TextView textviewValue4 = (TextView) getView().findViewById(R.id.stockValValueTextView);
		TextView textviewValue5 = (TextView) getView().findViewById(R.id.creditLimitValueTextView);
		TextView textviewValue6 = (TextView) getView().findViewById(R.id.profolioValueTextView);
		TextView textviewValue7 = (TextView) getView().findViewById(R.id.usedLimitValueTextView);
		TextView textviewValue8 = (TextView) getView().findViewById(R.id.marginValValueTextView);

		// The credit limit stays "0" when no limit entry carries the user's credit limit code.
		String tempCreditLimit = "0";
		String creditLimitCode = SessionManager.getInstance().getUserSetting().CreditLimitCode();
		creditLimitCode = SessionManager.getInstance().getUserSetting().CreditLimitCode();

		// Every limit is scanned, so if several entries share the matching code, the last one
		// wins.
		if (viewData.limits != null) {
			for (int i = 0; i < viewData.limits.size(); i++) {
				portfolio_response_limit limitTemp = viewData.limits.get(i);
				// For one application package every entry is compared. For all others, only
				// entries with both a code and a value are compared.
				if (getActivity().getPackageName().equals("hk.com.lanberel.ajsec.trade")
						|| limitTemp.limit_code != null && limitTemp.limit_value != null) {
					if (limitTemp.limit_code.equals(creditLimitCode)) {

						if (limitTemp.limit_value != null) {
							tempCreditLimit = CommonUtils.divideAndFormat(limitTemp.limit_value, exchangeRate);
						} else {
							// An empty credit limit makes the two-decimal reformatting below skip
							// field 5.
							tempCreditLimit = "";
						}
					}
				}
			}
		}

		// For another package, the credit limit field shows avail_pp_e instead, overriding any
		// matched limit.
		if (getActivity().getPackageName().equals("hk.com.lanberel.cps.trade")) {
			tempCreditLimit = CommonUtils.divideAndFormat(viewData.avail_pp_e, exchangeRate);
		}

		textviewValue1.setText(CommonUtils.divideAndFormat(viewData.total_cash, exchangeRate));
		// Available limit falls back to avail_pp_e when avail_limit_e is null or empty.
		if (viewData.avail_limit_e != null && !viewData.avail_limit_e.equals("")) {
			textviewValue2.setText(CommonUtils.divideAndFormat(viewData.avail_limit_e, exchangeRate));
		} else {
			textviewValue2.setText(CommonUtils.divideAndFormat(viewData.avail_pp_e, exchangeRate));
		}
		// For one package, the available cash field keeps the blank set by clearViews, unless
		// simple mode fills it below.
		if (!getActivity().getPackageName().toString().equals("hk.com.lanberel.casfh.trade")) {
			textviewValue3.setText(CommonUtils.divideAndFormat(viewData.total_avail_cash, exchangeRate));
		}
		textviewValue7.setText(CommonUtils.divideAndFormat(viewData.used_pp, exchangeRate));
		textviewValue5.setText(tempCreditLimit);
		textviewValue8.setText(CommonUtils.divideAndFormat(viewData.total_margin_value, exchangeRate));

		textviewValue4.setText(CommonUtils.divideAndFormat(viewData.total_mkt_value, exchangeRate));

		// Portfolio value is raw cash plus raw market value, formatted and then passed through
		// divideAndFormat like the other amounts. For example, "1000" and "2500.5" sum to 3500.5.
		// A null or non-numeric string throws here, and the remaining fields are not set.
		double cash = Double.parseDouble(viewData.total_cash);
		double stock = Double.parseDouble(viewData.total_mkt_value);

		String portfolio_value = CommonUtils.formatEightDecimals(cash + stock);
		textviewValue6.setText(CommonUtils.divideAndFormat(portfolio_value, exchangeRate));

		// Simple mode reuses four fields for other data. Field 1 shows the account code, 3 the
		// available cash for every package, 5 the total portfolio value and 7 the market value.
		if (ExtendedApplication.simplePortfolioMode) {
			textviewValue1.setText(viewData.client_acc_code);

			textviewValue3.setText(CommonUtils.divideAndFormat(viewData.total_avail_cash, exchangeRate));
			textviewValue5.setText(CommonUtils.divideAndFormat(viewData.total_portfolio_value, exchangeRate));
			textviewValue7.setText(CommonUtils.divideAndFormat(viewData.total_mkt_value, exchangeRate));
		}

		// Reformats each displayed text to two decimals. Commas are removed before parsing. Field
		// 5 is skipped when tempCreditLimit is empty, because parsing "" would throw. In simple
		// mode field 1 holds the account code, so it is left as it is.
		if (ExtendedApplication.getInstance().pinFlag) {
			DecimalFormat formatter1 = new DecimalFormat("###,###,###,###,##0.00");

			if (!ExtendedApplication.simplePortfolioMode)
				textviewValue1.setText(
						formatter1.format(Double.parseDouble(textviewValue1.getText().toString().replace(",", ""))));
			textviewValue2.setText(
					formatter1.format(Double.parseDouble(textviewValue2.getText().toString().replace(",", ""))));
			textviewValue3.setText(
					formatter1.format(Double.parseDouble(textviewValue3.getText().toString().replace(",", ""))));
			textviewValue4.setText(
					formatter1.format(Double.parseDouble(textviewValue4.getText().toString().replace(",", ""))));
			if (!tempCreditLimit.isEmpty())
				textviewValue5
						.setText(formatter1.format(Double.parseDouble(textviewValue5.getText().toString().replace(",", ""))));
			textviewValue6.setText(
					formatter1.format(Double.parseDouble(textviewValue6.getText().toString().replace(",", ""))));
			textviewValue7.setText(
					formatter1.format(Double.parseDouble(textviewValue7.getText().toString().replace(",", ""))));
			textviewValue8.setText(
					formatter1.format(Double.parseDouble(textviewValue8.getText().toString().replace(",", ""))));
		}
	}

	/**
	 * The layout is inflated only on the first call and cached in rootView. On later calls the
	 * cached view is detached from its old parent and returned again. Each call also looks up the
	 * footer slots and, when logged in, makes the currency label open a picker.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				// A view can have only one parent, so returning it while it is still attached
				// would make the container's addView throw.
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.view_sec_account_portfolio, container, false);
			// Here the slot lists are still empty, so clearViews blanks only the totals.
			clearViews();
		}
		try {
			// In securities mode the header gets a suffix telling whether HKEX quotes are real
			// time or delayed.
			if (SessionManager.getInstance().getUserSetting().isSecuritiesMode()) {
				String header = getString(R.string.accountportfolio_header_text);
				if (SessionManager.getInstance().isRealtimeQuote("HKEX")) {
					header = String.format("%s (%s)", header, getString(R.string.hkex_nominal));
					((TextView) rootView.findViewById(R.id.headerTextView)).setText(header);
				} else {
					header = String.format("%s (%s)", header, getString(R.string.hkex_delay));
					((TextView) rootView.findViewById(R.id.headerTextView)).setText(header);
				}
			}

			for (int i = 0; i < currencyValueIds.length; i++) {
				TextView textView = (TextView) rootView.findViewById(currencyValueIds[i]);
				currencyValueViews.add(textView);
			}
			for (int i = 0; i < currencyNameIds.length; i++) {
				TextView textView = (TextView) rootView.findViewById(currencyNameIds[i]);
				currencyNameViews.add(textView);
			}
		} catch (Throwable t) {
		}

		if (SessionManager.getInstance().isLoggedIn()) {
			// add currency click event
			TextView currencyTextView = (TextView) rootView.findViewById(R.id.hkdEqvTextView);
			currencyTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String[] currencyTitles = SessionManager.getInstance().getCurrencyTitleArray();
					UiHelper.getInstance().showListDialog(getActivity(), currencyTitles,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// which is the index of the chosen row. The title array serves
									// as the currency codes, so the chosen title becomes
									// baseCurrency.
									String baseCurrencyTemp = currencyTitles[which];
									baseCurrency = baseCurrencyTemp;
									// reload this view
									updateTotals();
								}
							});
				}
			});

		}

		return rootView;
	}

	@Override
	public boolean handleAction(int actionID, int position, Object data) {
		// For one application package a row click does nothing. Every path returns true.
		if (getActivity().getPackageName().equals("hk.com.lanberel.posang.trade")) {
			return true;
		}
		// a portfolio row was clicked
		if (actionID == 3) {
			String aaa = "sec accportfolio ACTION_ACCOUNTPORTFOLIO_CELLCLICK " + position;

			// The host activity must be a BeforeLoginMainActivity, or this cast throws
			// ClassCastException.
			BeforeLoginMainActivity sliding = (BeforeLoginMainActivity) getActivity();
			sliding.showPage(ExtendedApplication.getInstance().pushNotificationLevel);

			// The tab switch, the order intent and the quote reload are posted at 150, 300 and
			// 450, so they are requested in that order after the page change.
			AppContext.postOnMainThreadDelayed(new Runnable() {
				@Override
				public void run() {
					String tmp = "aftergotopage 1 " + MarketInfoPage.Quote;
					AppContext.getGlobalContext().sendBroadcast(AppContext.createIntent("CenterTabAction", "TabItemKey",
							MarketInfoPage.Quote));

					tmp = "aftergotopage 2 " + MarketInfoPage.Quote;

				}
			}, 150);

			// data must be the clicked portfolio_response_product. Its fields are copied into
			// finals so the delayed runnables can read them.
			portfolio_response_product product = (portfolio_response_product) data;

			aaa = "product.product_group = " + product.product_group;

			aaa += "product.product_code = " + product.product_code;

			aaa += "product.exchange_code = " + product.exchange_code;

			aaa += "product.product_name = " + product.product_name;

			final String productCode = product.product_code;
			final String exchangeCode = product.exchange_code;
			final String productName = product.product_name;
			final String qty = product.qty;
			// post delay

			AppContext.postOnMainThreadDelayed(new Runnable() {
				@Override
				public void run() {

					// Broadcasts the product code, exchange, name and held quantity under the
					// order action. Receivers read them by these extra keys.
					Intent intent = new Intent("AYQuoteOrderAction");
					intent.putExtra("AYStockCode", (Serializable) productCode);
					intent.putExtra("AYExchangeCode", (Serializable) exchangeCode);
					intent.putExtra("AYProductName", (Serializable) productName);
					intent.putExtra("AYQty", (Serializable) qty);
					intent.putExtra("AYOrderActionEnabled", (Serializable) "12");
					AppContext.getGlobalContext().sendBroadcast(intent);

				}
			}, 300);

			AppContext.postOnMainThreadDelayed(new Runnable() {
				@Override
				public void run() {
					AppContext.getGlobalContext()
							.sendBroadcast(AppContext.createIntentWithExtras("AYQuoteReload",
									"AYStockCode", productCode, "AYExchangeCode",
									exchangeCode, "AYProductName", productName));
				}
			}, 450);
		}
		return true;

	}

}
