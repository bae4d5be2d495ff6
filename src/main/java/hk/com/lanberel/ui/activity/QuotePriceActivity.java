/*
 * Shows a quote and order screen for one product that arrives in the launching intent: price
 * fields, a ten-level bid and ask ladder, and embedded order input and order history fragments.
 * start builds the intent with an AYQuote under "PRICE_QUOTE". onCreate binds the views, reads
 * that quote, wires the buttons and draws the first display. onResume registers this activity as
 * callback with the session, streaming and cache singletons and queues the requests; onPause
 * clears those callbacks and unsubscribes. Streamed quotes arrive in onQuotesReceived and XML
 * replies in onResponse2; both redraw through refreshQuoteDisplay and push values into the order
 * input fragment, as do taps on ladder buttons.
 */
package hk.com.lanberel.ui.activity;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.lanberel.ketradepro.marketinfo.models.Quote;
import hk.lanberel.ketradepro.util.AppContext;
import hk.com.lanberel.CommonUtils;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.api.AlternatePriceCache;
import hk.com.lanberel.api.XmlRequestPacket;
import hk.com.lanberel.api.ConnectionListener;
import hk.com.lanberel.api.PriceStreamingCallback;
import hk.com.lanberel.api.PriceStreamingManager;
import hk.com.lanberel.api.ProtocolMessage;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.api.TradeRequestSender;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.BorderDrawable;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.fragment.ActionBarFragment;
import hk.com.lanberel.ui.fragment.OrderHistoryFragment;
import hk.com.lanberel.ui.fragment.QuoteOrderInputFragment;
import hk.com.lanberel.ui.fragment.SecOrderHistoryFragment;
import hk.com.lanberel.ui.list.DrawerAdapter;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.ThemeManager;
import hk.com.lanberel.util.UiHelper;
import hk.com.lanberel.util.WatchlistManager;
import hk.com.lanberel.xml.model.AYQuote;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.hkf_t1_session_enq_response;
import hk.com.lanberel.xml.model.product_master_response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Acts as its own listener for fragment creation, streamed prices, connection replies and ladder
 * button clicks; the ladder buttons use this onClick, while the other buttons get anonymous
 * listeners in onCreate.
 */
public class QuotePriceActivity extends ExtendedActivity implements
		MarketInfoFragment.OnFragmentViewCreatedListener,
		PriceStreamingCallback, ConnectionListener, OnClickListener {
	private static QuotePriceActivity instance = new QuotePriceActivity();

	/**
	 * Header and summary text views, all bound in onCreate and filled by refreshQuoteDisplay.
	 */
	TextView productCodeView, nominalView, productIdView, changeView;
	TextView openView, highView, prevCloseView, lowView, volumeView,
			contractSizeView;
	LinearLayout bidAskExtendLayout;
    LinearLayout currPricePanel;
	/**
	 * Rows for order book levels six to ten; only toggleOrderBookDepth shows or hides them.
	 */
	LinearLayout bid06Layout, bid07Layout, bid08Layout, bid09Layout,
			bid10Layout;
    ImageView bidHeaderImage, askHeaderImage;
	TextView headerTextView;
	Button backButton;
	Button outstandingOrderHeaderButton;
	/**
	 * Filled in onCreate with ten buttons each, in level order, so index i shows level i + 1.
	 * refreshQuoteDisplay indexes askButtons by the size of bidButtons, so both lists must keep
	 * the same length.
	 */
	ArrayList<Button> bidButtons = new ArrayList<Button>();
	ArrayList<Button> askButtons = new ArrayList<Button>();

	public QuotePriceActivity() {
		new Handler();
	}

	/**
	 * Set by onResponse2 from the product master reply that onResume requests when contract size
	 * is enabled.
	 */
	protected product_master_response productMasterResponse = null;
	/**
	 * Stays empty until a product master reply supplies the first product's contract size.
	 */
	private String contractSize = "";
	/**
	 * Read from the intent in onCreate and updated in place by each streamed quote; most methods
	 * here dereference it without a null check.
	 */
	private AYQuote quote = null;

	/**
	 * Looked up in onCreate; onResponse2, onQuotesReceived and onClick all write into it, so they
	 * rely on onCreate having run.
	 */
	private QuoteOrderInputFragment orderInputFragment;

	public static QuotePriceActivity getInstance() {
		return instance;
	}

	/**
	 * Redraws every quote field from the current quote and, on each call, resets the text, tag and
	 * click listener of every ladder button.
	 */
	private void refreshQuoteDisplay() {
		clearBidAskButtons();
		productIdView.setText(quote.getProductID());
		productCodeView.setText(quote.getProductID());
		nominalView.setText(CommonUtils.formatStringEight(quote.nominalString));
		Quote quoteCopy = quote;
		double change = quoteCopy.change;
		double changePercent = quoteCopy.changePer;
		// Builds "change(percent%)" from the signed formatting helpers, for example the formatted
		// change followed by the formatted percent in brackets.
		String quoteChang = String.format(Locale.US, "%s(%s%%)",
				CommonUtils.formatSigned8(change),
				CommonUtils.formatSigned3(changePercent));
		// When both values format to "+0", the text is replaced by the plain "0(0%)" so an
		// unchanged product shows no sign.
		if (CommonUtils.formatSigned8(change).equals("+0")
				&& CommonUtils.formatSigned8(changePercent).equals("+0")) {
			quoteChang = "0" + "(" + "0" + "%" + ")";
		}
		// A quote without a product code shows no change text.
		if (quote.product_code.isEmpty() || nominalView.getText() == "") {
			changeView.setText("");
		} else {
			changeView.setText(quoteChang);
		}
		int colour;
		// The 1e-12 band treats rounding noise as zero: a change of 0.05 takes the up colour,
		// -0.05 the down colour, and 0 keeps the product code view's current colour. The change
		// and nominal views always share the chosen colour.
		if (change > 1e-12) {
			colour = ThemeManager.getInstance().getUpTextColour();
		} else if (change < -1e-12) {
			colour = ThemeManager.getInstance().getDownTextColour();
		} else {
			colour = productCodeView.getCurrentTextColor();
		}
		changeView.setTextColor(colour);
		nominalView.setTextColor(colour);

		openView.setText(CommonUtils.formatStringEight(quote.openString));
		highView.setText(CommonUtils.formatStringEight(quote.highString));
		prevCloseView.setText(CommonUtils.formatStringEight(quote.prevString));
		lowView.setText(CommonUtils.formatStringEight(quote.lowString));
		volumeView.setText(CommonUtils.formatStringEight(quote.volumeString));
		// When contract size is off the view is made INVISIBLE rather than GONE, so it still takes
		// its space in the layout.
		if (ExtendedApplication.contractSizeEnabled) {
			contractSizeView.setText(CommonUtils
					.formatStringEight(this.contractSize));
		} else {
			contractSizeView.setVisibility(View.INVISIBLE);
		}
		for (int i = 0; i < bidButtons.size(); i++) {
			bidButtons.get(i).setText("");
			askButtons.get(i).setText("");
		}

		// If a quote's price or volume arrays hold fewer than ten entries, the exception stops the
		// loop: levels already filled keep their text and later buttons stay blank from the
		// clearing above.
		try {
			for (int i = 0; i < bidButtons.size(); i++) {
				String bids = String.format(Locale.US, "%s(%s)",
						CommonUtils.formatStringEight(quote.bidPricesString[i]),
						CommonUtils
								.formatStringEight(quote.bidVolumesString[i]));
				String asks = String.format(Locale.US, "%s(%s)",
						CommonUtils.formatStringEight(quote.askPricesString[i]),
						CommonUtils
								.formatStringEight(quote.askVolumesString[i]));

				bidButtons.get(i).setText(bids);
				askButtons.get(i).setText(asks);

				// The tag keeps the raw, unformatted price string; onClick copies it into the
				// order input model.
				bidButtons.get(i).setTag(quote.bidPricesString[i]);
				askButtons.get(i).setTag(quote.askPricesString[i]);

				bidButtons.get(i).setOnClickListener(this);
				askButtons.get(i).setOnClickListener(this);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Blanks the text only; tags and click listeners from the previous refresh stay on the
	 * buttons.
	 */
	private void clearBidAskButtons() {
		for (int i = 0; i < bidButtons.size(); i++) {
			bidButtons.get(i).setText("");
			askButtons.get(i).setText("");
		}
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.activity_quote_and_order;
	}

	/**
	 * With the left drawer enabled the adapter receives fourteen title and icon pairs; with it
	 * disabled the adapter is returned empty.
	 */
	public DrawerAdapter getLeftDrawerListViewAdapter() {

		DrawerAdapter adapter = new DrawerAdapter(R.layout.cell_kimeng_left_drawer_cssf_quoteprice);
		if (ExtendedApplication.leftDrawerEnabled) {
			adapter.addItem(
					getString(R.string.leftdrawer_productselect_title_text),
					R.drawable.leftdrawer_home)
					.addItem(getString(R.string.leftdrawer_market_info_title_text),
							R.drawable.leftdrawer_market_info)

					.addItem(getString(R.string.leftdrawer_watchlist_title_text),
							R.drawable.leftdrawer_watchlist)
					.addItem(getString(R.string.leftdrawer_stock_option_title_text),  R.drawable.leftdrawer_option_master)
					.addItem(getString(R.string.leftdrawer_quickenterorder_title_text),  R.drawable.leftdrawer_market)
					.addItem(getString(R.string.leftdrawer_orderjournal_title_text),  R.drawable.leftdrawer_orderjournal)
					.addItem(getString(R.string.leftdrawer_pendingorder_title_text),  R.drawable.leftdrawer_pendingorder)
					.addItem(getString(R.string.leftdrawer_accountsummary_title_text),  R.drawable.leftdrawer_accountsummary)
					.addItem(getString(R.string.leftdrawer_accountprofolio_title_text),  R.drawable.leftdrawer_accountprofolio)
					.addItem(getString(R.string.leftdrawer_estatement_title_text),  R.drawable.leftdrawer_dailystatement)
					.addItem(getString(R.string.leftdrawer_cashinout_title_text),  R.drawable.leftdrawer_cashinout)
					.addItem(getString(R.string.leftdrawer_cashinout_info_title_text),  R.drawable.leftdrawer_cashinout_info)
					.addItem(getString(R.string.leftdrawer_personal_information_title_text), R.drawable.leftdrawer_personal_information)
					.addItem(getString(R.string.leftdrawer_setting_title_text),  R.drawable.leftdrawer_setting);
		}
		return adapter;
	}

	/**
	 * Toggles between the compact and extended order book: hiding the
	 * current price panel shows levels six to ten under a small header, and showing it hides them
	 * again under a big header.
	 */
	public void toggleOrderBookDepth() {

		if (currPricePanel.getVisibility() == View.VISIBLE) {
			currPricePanel.setVisibility(View.GONE);
			// Changes the height on the existing layout params object instead of setting new
			// params; the visibility changes in the same branch request the new layout.
			bidAskExtendLayout.getLayoutParams().height = (int) this
					.getResources().getDimension(R.dimen.smallHeader);
			bid06Layout.setVisibility(View.VISIBLE);
			bid07Layout.setVisibility(View.VISIBLE);
			bid08Layout.setVisibility(View.VISIBLE);
			bid09Layout.setVisibility(View.VISIBLE);
			bid10Layout.setVisibility(View.VISIBLE);
			// Both header arrows point down while levels six to ten are shown and up while they
			// are hidden.
			bidHeaderImage.setImageDrawable(this.getResources().getDrawable(
					R.drawable.triangle_down));
			askHeaderImage.setImageDrawable(this.getResources().getDrawable(
					R.drawable.triangle_down));
		} else {
            currPricePanel.setVisibility(View.VISIBLE);
			bidAskExtendLayout.getLayoutParams().height = (int) this
					.getResources().getDimension(R.dimen.bigHeader);
			bid06Layout.setVisibility(View.GONE);
			bid07Layout.setVisibility(View.GONE);
			bid08Layout.setVisibility(View.GONE);
			bid09Layout.setVisibility(View.GONE);
			bid10Layout.setVisibility(View.GONE);
			bidHeaderImage.setImageDrawable(this.getResources().getDrawable(
					R.drawable.triangle_up));
			askHeaderImage.setImageDrawable(this.getResources().getDrawable(
					R.drawable.triangle_up));
		}
	}

	/**
	 * Opens the chart for the quote's exchange and product code; the chart button that calls this
	 * is hidden when the exchange code is empty.
	 */
	public void openChart() {
		UiHelper.getInstance().openChartForProduct(quote.exchange_code,
				quote.product_code);
	}

	/**
	 * While expanded is true, the panel fills the space between the action bar and the foot bar
	 * and the header button shows a down triangle. While false, it sits below the place order
	 * panel and shows an up triangle. Each call then flips the flag.
	 */
	@SuppressLint("NewApi")
	public void toggleOutstandingOrderPanel() {
		RelativeLayout topLevelLayout = (RelativeLayout) findViewById(R.id.quoteAndOrderTopLevelLayout);
		RelativeLayout outstandingOrderPanelLayout = (RelativeLayout) findViewById(R.id.outstandingOrderPanelLayout);
		LayoutParams layoutParams;
		if (expanded) {
			outstandingOrderHeaderButton.setText("\u25bc");
			layoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.ABOVE, R.id.footbarFragment);
			layoutParams.addRule(RelativeLayout.BELOW, R.id.actionbarFragment);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		} else {
			outstandingOrderHeaderButton.setText("\u25b2");
			layoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.ABOVE, R.id.footbarFragment);
			layoutParams.addRule(RelativeLayout.BELOW,
					R.id.placeOrderPanelLayoutWrapper);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		}

		// LayoutTransition.CHANGING needs API 16, hence the lint suppression; catching Throwable
		// lets the panel still move without animation on platforms that lack it.
		try {
			LayoutTransition transition = new LayoutTransition();
			transition.enableTransitionType(LayoutTransition.CHANGING);
			outstandingOrderPanelLayout.setLayoutTransition(transition);
		} catch (Throwable t) {
			t.printStackTrace();
		}

		outstandingOrderPanelLayout.setLayoutParams(layoutParams);
		expanded = !expanded;
	}

	/**
	 * Starts true, so the first tap moves the outstanding order panel up to the action bar.
	 */
	boolean expanded = true;

	@Override
	public void onFragmentViewCreated(Fragment fragment) {

	}

	@Override
	public void initContent(Bundle savedInstanceState) {

	}

	/**
	 * Handles the replies to the T1 session and product master requests made in onResume; any
	 * other response type is ignored.
	 */
	@Override
	public void onResponse2(XmlRequestPacket req, XMLApiResponseMessage rsp, int cbk) {
		// The T1 session flag goes to the order input fragment, which is then redrawn.
		if (rsp != null && rsp instanceof hkf_t1_session_enq_response) {
			hkf_t1_session_enq_response sessionRsp = (hkf_t1_session_enq_response) rsp;
			this.orderInputFragment
					.setT1EnableCheckBoxFromQuotePrice(sessionRsp.t1_session);
			this.orderInputFragment.refreshOrderInput();
		}
		// Only the first product's contract size is used. A null or empty product list leaves
		// contractSize and the display unchanged.
		if (rsp != null && rsp instanceof product_master_response) {
			productMasterResponse = (product_master_response) rsp;
			if (productMasterResponse.products != null
					&& productMasterResponse.products.size() > 0) {

				contractSize = productMasterResponse.products.get(0).contract_size;
				this.orderInputFragment
						.setContractSizeFromQuotePrice(contractSize);
				this.orderInputFragment.refreshOrderInput();
				refreshQuoteDisplay();
			}
		}
	}

	@Override
	public void onStarted() {

	}

	@Override
	public void onMessageResult(ProtocolMessage req, int message_code, int cbk) {

	}

	@Override
	public void onRequestStatus(ProtocolMessage req,
			int resultCode, int cbk) {

	}

	@Override
	public boolean handleAction(int state,
			int action, Object param) {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The summary views are bound by position id in the layout, and each is paired with one
		// quote field in refreshQuoteDisplay.
		productCodeView = (TextView) findViewById(R.id.cellTextView1_1);
		nominalView = (TextView) findViewById(R.id.cellTextView1_2);
		productIdView = (TextView) findViewById(R.id.cellTextView2_1);
		changeView = (TextView) findViewById(R.id.cellTextView2_2);
		openView = (TextView) findViewById(R.id.currPrice1_2);
		highView = (TextView) findViewById(R.id.currPrice1_4);
		prevCloseView = (TextView) findViewById(R.id.currPrice2_2);
		lowView = (TextView) findViewById(R.id.currPrice2_4);
		volumeView = (TextView) findViewById(R.id.currPrice3_2);
		contractSizeView = (TextView) findViewById(R.id.currPrice3_4);

		bidAskExtendLayout = (LinearLayout) findViewById(R.id.bidAskExtendLayout);
        currPricePanel = (LinearLayout) findViewById(R.id.currPricePanelView);
		bid06Layout = (LinearLayout) findViewById(R.id.bid06Layout);
		bid07Layout = (LinearLayout) findViewById(R.id.bid07Layout);
		bid08Layout = (LinearLayout) findViewById(R.id.bid08Layout);
		bid09Layout = (LinearLayout) findViewById(R.id.bid09Layout);
		bid10Layout = (LinearLayout) findViewById(R.id.bid10Layout);
		bidHeaderImage = (ImageView) findViewById(R.id.bidHeaderImageView);
		askHeaderImage = (ImageView) findViewById(R.id.askHeaderImageView);
		headerTextView = (TextView) findViewById(R.id.headerTextView);

		// The order of these adds fixes which button shows which level, from level one to level
		// ten.
		bidButtons.add((Button) findViewById(R.id.bid01Button));
		bidButtons.add((Button) findViewById(R.id.bid02Button));
		bidButtons.add((Button) findViewById(R.id.bid03Button));
		bidButtons.add((Button) findViewById(R.id.bid04Button));
		bidButtons.add((Button) findViewById(R.id.bid05Button));
		bidButtons.add((Button) findViewById(R.id.bid06Button));
		bidButtons.add((Button) findViewById(R.id.bid07Button));
		bidButtons.add((Button) findViewById(R.id.bid08Button));
		bidButtons.add((Button) findViewById(R.id.bid09Button));
		bidButtons.add((Button) findViewById(R.id.bid10Button));

		askButtons.add((Button) findViewById(R.id.ask01Button));
		askButtons.add((Button) findViewById(R.id.ask02Button));
		askButtons.add((Button) findViewById(R.id.ask03Button));
		askButtons.add((Button) findViewById(R.id.ask04Button));
		askButtons.add((Button) findViewById(R.id.ask05Button));
		askButtons.add((Button) findViewById(R.id.ask06Button));
		askButtons.add((Button) findViewById(R.id.ask07Button));
		askButtons.add((Button) findViewById(R.id.ask08Button));
		askButtons.add((Button) findViewById(R.id.ask09Button));
		askButtons.add((Button) findViewById(R.id.ask10Button));

		// Requires the extra that start puts into the intent; without it the first access to a
		// quote field below fails with a NullPointerException.
		quote = (AYQuote) getIntent().getExtras().get("PRICE_QUOTE");
		// All fields start blank so nothing from the layout shows before the first refresh at the
		// end of this method.
		productCodeView.setText("");
		nominalView.setText("");
		productIdView.setText("");
		changeView.setText("");
		openView.setText("");
		highView.setText("");
		prevCloseView.setText("");
		lowView.setText("");
		volumeView.setText("");
		contractSizeView.setText("");
		clearBidAskButtons();

		TextView headerView = (TextView) this.findViewById(R.id.headerTextView);

		this.outstandingOrderHeaderButton = (Button) this
				.findViewById(R.id.outstandingOrderHeaderButton);
		TextView outstandingOrderHeaderView = (TextView) this
				.findViewById(R.id.outstandingOrderHeaderTextView);

		backButton = (Button) this
				.findViewById(R.id.quote_and_order_backActionButton);

		ImageButton toggleChartButton = (ImageButton) this
				.findViewById(R.id.toggleChartButton);
		ImageButton addToWatchlistButton = (ImageButton) this
				.findViewById(R.id.addToWatchlistButton);
		ImageButton goToPortfolioButton = (ImageButton) this
				.findViewById(R.id.goToPortfolioButton);

		// Watchlist and chart both need the exchange code, so an empty code hides both buttons.
		if (quote.exchange_code.isEmpty()) {
			addToWatchlistButton.setVisibility(View.GONE);
			toggleChartButton.setVisibility(View.GONE);
		} else {
			addToWatchlistButton.setVisibility(View.VISIBLE);
			toggleChartButton.setVisibility(View.VISIBLE);
		}

		// With contract size enabled, the chart button is hidden whatever the exchange code.
		if (ExtendedApplication.contractSizeEnabled) {
			toggleChartButton.setVisibility(View.GONE);
		}

		this.outstandingOrderHeaderButton
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						toggleOutstandingOrderPanel();

					}

				});

		toggleChartButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				QuotePriceActivity.this
						.findViewById(R.id.placeOrderPanelLayoutWrapper);
				openChart();
			}
		});
		addToWatchlistButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WatchlistManager.getInstance().addProduct(quote.exchange_code,
						quote.product_code);
			}
		});

		goToPortfolioButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets the application-wide chart flag, which onResume resets to false.
				ExtendedApplication.getInstance().chartFlag = true;
				// Hand the product over as exchange#code#name#nominal
				if (!quote.product_code.isEmpty()) {
					// With exchange "A", code "B", name "C" and nominal "1.5" this builds
					// "A#B#C#1.5". An empty product code leaves the previous portfolioQuoteInfo
					// value in place.
					ExtendedApplication.getInstance().portfolioQuoteInfo = quote.exchange_code + "#";
					ExtendedApplication.getInstance().portfolioQuoteInfo = ExtendedApplication.getInstance().portfolioQuoteInfo
							+ quote.product_code + "#";
					ExtendedApplication.getInstance().portfolioQuoteInfo = ExtendedApplication.getInstance().portfolioQuoteInfo
							+ quote.product_name + "#";
					ExtendedApplication.getInstance().portfolioQuoteInfo = ExtendedApplication.getInstance().portfolioQuoteInfo
							+ quote.nominal;
				}
				// The screen finishes first and the "fromQuoteToPortfolio" broadcast goes out 300
				// ms later on the main thread; the "portfolioPage" extra of "8" is added only when
				// the left drawer is enabled.
				finish();
				AppContext.postOnMainThreadDelayed(new Runnable() {

					public void run() {
						final Intent intent = new Intent();
						intent.setAction("fromQuoteToPortfolio");
						if (ExtendedApplication.leftDrawerEnabled) {
							intent.putExtra("portfolioPage", "8");
						}
						sendBroadcast(intent);
					}
				}, 300);
			}
		});
		headerTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirrors the portfolio button, but sets the news flag and productQuoteInfo and,
				// after the same 300 ms delay, broadcasts "fromQuoteToProduct".
				ExtendedApplication.getInstance().newsFlag = true;
				if (!quote.product_code.isEmpty()) {
					ExtendedApplication.getInstance().productQuoteInfo = quote.exchange_code + "#";
					ExtendedApplication.getInstance().productQuoteInfo = ExtendedApplication.getInstance().productQuoteInfo
							+ quote.product_code + "#";
					ExtendedApplication.getInstance().productQuoteInfo = ExtendedApplication.getInstance().productQuoteInfo
							+ quote.product_name + "#";
					ExtendedApplication.getInstance().productQuoteInfo = ExtendedApplication.getInstance().productQuoteInfo
							+ quote.nominal;
				}
				finish();
				AppContext.postOnMainThreadDelayed(new Runnable() {

					public void run() {
						final Intent intent = new Intent();
						intent.setAction("fromQuoteToProduct");
						if (ExtendedApplication.leftDrawerEnabled) {
							intent.putExtra("fromQuoteToProduct", "0");
						}
						sendBroadcast(intent);
					}
				}, 300);
			}
		});
		// The back button is shown and closes this screen only when the package name equals this
		// exact value; otherwise it is hidden. Both branches allow for a layout without the
		// button.
		final String pkgName = getPackageName().toString();
		if (pkgName.equals("hk.com.lanberel.kdf.trade.de")) {
			if (backButton != null) {
				backButton.setVisibility(View.VISIBLE);
				this.backButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						QuotePriceActivity.this.finish();

					}
				});
			}
		} else {
			if (backButton != null) {
				backButton.setVisibility(View.GONE);
			}
		}
		// The header background is replaced only when it is a plain colour: a BorderDrawable
		// filled with the theme's main colour, with border flags that depend on the contract size
		// setting.
		Drawable back = headerView.getBackground();
		if (back instanceof ColorDrawable) {
			((ColorDrawable) back).getColor();
			BorderDrawable borderDrawable = new BorderDrawable();
			borderDrawable.setFillColor(ThemeManager.getInstance()
					.getMainColor());
			if (ExtendedApplication.contractSizeEnabled) {
				borderDrawable.setBorderVisibility(false, true, false,
						false);
			} else {
				borderDrawable
						.setBorderVisibility(true, true, false, false);
			}
			headerView.setBackgroundDrawable(borderDrawable);
		}
		if (ExtendedApplication.leftDrawerEnabled) {
			// setPaddingRelative takes raw pixels, so these 90 pixel margins do not scale with
			// screen density.
			headerView.setPaddingRelative(90, 0, 90, 0);
		}

		// The fragment in this slot must be a SecOrderHistoryFragment, or the cast throws; it
		// becomes the session manager's second callback.
		OrderHistoryFragment orderHistAndFragment = (SecOrderHistoryFragment) this
				.getFragmentManager().findFragmentById(
						R.id.orderHistoryFragment);

		orderHistAndFragment.hideHeader();
		SessionManager.getInstance().setSecondCallback(orderHistAndFragment);

		orderInputFragment = (QuoteOrderInputFragment) getFragmentManager()
				.findFragmentById(R.id.orderInputFragment);

		RelativeLayout orderPanel = (RelativeLayout) this
				.findViewById(R.id.outstandingOrderPanelLayout);
		orderPanel.setBackgroundColor(getResources().getColor(
				R.color.theme1_de_order_input_order_history_area_background_color));
		// The depth toggle is wired only when the portfolio flag is set. With contract size
		// enabled the ask header image is the tap target; otherwise it is the whole bid and ask
		// header layout.
		if(ExtendedApplication.contractSizeEnabled){
			if (ExtendedApplication.getInstance().portfolioFlag) {
				 askHeaderImage.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							toggleOrderBookDepth();
						}
					});
			}
		}else{
			if (ExtendedApplication.getInstance().portfolioFlag) {
				bidAskExtendLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						toggleOrderBookDepth();
					}
				});
			}
		}

		// Draws the intent's quote before any streamed data or product master reply arrives.
		this.refreshQuoteDisplay();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Clears every callback that onResume registers and drops all price subscriptions, so no
		// updates reach this screen while paused; onResume sets them up again.
		SessionManager.getInstance().setUIContext(null);
		PriceStreamingManager.getInstance().setCallback(null);
		AlternatePriceCache.getInstance().setCallback(null);
		TradeRequestSender.getInstance().unsubscribeAll();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets the flags set by the portfolio and header buttons on the way out.
		ExtendedApplication.getInstance().chartFlag = false;
		ExtendedApplication.getInstance().newsFlag = false;
		String theUrl = SessionManager.getInstance().getUserSetting()
				.getMobileDisclaimerURL();
		// The disclaimer URL gets the current XML message language key appended directly, with no
		// separator.
		theUrl += AppLanguage.getInstance().getXMLMessageLanguageKey();
		this.getFooterBarFragment().setDisclaimerURL(theUrl);
		// Any failure, including a missing authorisation response, is swallowed, and the order
		// history refresh is simply skipped.
		try {
			if (SessionManager.getInstance().getClientAuthResponse()
					.isUserAuth()) {

				SecOrderHistoryFragment orderHistAndFragment = (SecOrderHistoryFragment) this
						.getFragmentManager().findFragmentById(
								R.id.orderHistoryFragment);
				orderHistAndFragment.notifyAllChildWillAppear();
			}
		} catch (Throwable t) {

		}
		SessionManager.getInstance().setUIContext(this);
		SessionManager.getInstance().setThirdCallback(this);
		PriceStreamingManager.getInstance().setCallback(this);
		AlternatePriceCache.getInstance().setCallback(this);
		// The T1 session request is sent only with the left drawer enabled; its reply comes back
		// through onResponse2.
		if (ExtendedApplication.leftDrawerEnabled) {
			TradeRequestSender.getInstance().requestHkfT1Session(
					this.quote.exchange_code);
		}
		// Registers the product for streaming; updates arrive in onQuotesReceived.
		TradeRequestSender.getInstance().queuePriceRegister(
				this.quote.exchange_code, this.quote.product_code, false);

		if (ExtendedApplication.contractSizeEnabled) {
			// Asks for one product master record; onResponse2 uses the first product's contract
			// size.
			TradeRequestSender.getInstance().requestProductMasterSearch(
					this.quote.exchange_code, this.quote.product_code, 1);
		}

		// The order flag controls the action bar for this resume only and is cleared right after,
		// so a later resume shows the left drawer instead.
		if (ExtendedApplication.getInstance().orderFlag) {
			this.getActionBarFragment().setbackButtonVisible(true);
			this.getActionBarFragment().setLeftDrawerVisible(false);
		} else {
			this.getActionBarFragment().setbackButtonVisible(false);
			this.getActionBarFragment().setLeftDrawerVisible(true);
		}
		ExtendedApplication.getInstance().orderFlag = false;

	}

	/**
	 * The extras show either the left drawer button or both back buttons, depending on whether the
	 * left drawer is enabled; the quote is built from the four product values and read again in
	 * onCreate.
	 */
	public static void start(Activity activity, String exchange_code,
			String product_code, String nominal, String product_name) {
		Intent intent = new Intent(activity, QuotePriceActivity.class);

		if (ExtendedApplication.leftDrawerEnabled) {
			intent.putExtra(ActionBarFragment.backButtonVisibleExtra, false);
			intent.putExtra(ActionBarFragment.backImageButtonVisibleExtra,
					false);
			intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra,
					true);
		} else {

			intent.putExtra(ActionBarFragment.backButtonVisibleExtra, true);
			intent.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
			intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra,
					false);

		}

		intent.putExtra(OrderHistoryFragment.HEADER_VISIBLE_EXTRA, false);

		intent.putExtra(
				"PRICE_QUOTE",
				AYQuote.quoteWith(exchange_code, product_code, product_name,
						nominal));

		activity.startActivity(intent);
	}

	// Same as start, for callers that pass the product code first and the name before the nominal.
	public static void launch(Activity activity, String product_code, String exchange_code, String product_name, String nominal) {
		start(activity, exchange_code, product_code, nominal, product_name);
	}

	// Same as start, for callers that pass a stored "exchange#code#name#nominal" link in order.
	public static void startQuote(Activity activity, String exchange_code, String product_code, String product_name, String nominal) {
		start(activity, exchange_code, product_code, nominal, product_name);
	}

	@Override
	public void onQuotesReceived(HashMap<Integer, String> quotesEssential) {

		// Drops updates for any other product: with the quote code "B", an update carrying "C"
		// returns here unchanged.
		if (quote != null && quote.product_code != null
				&& !quote.product_code.equals(quotesEssential
						.get(PriceStreamingManager.PRODUCT_CODE_KEY))) {
			return;
		}
		quote.updateQuote(quotesEssential);

		boolean updated = false;
		// The non-short-circuit | runs both setters even when the first reports a change; updated
		// ends true if either one changed the input.
		updated = orderInputFragment.setPriceIfEmpty(quotesEssential
				.get(PriceStreamingManager.DEFAULT_TEXT_KEY)) | updated;
		updated = orderInputFragment.setLotSizeFromText(quotesEssential
				.get(PriceStreamingManager.LEVEL_KEY)) | updated;

		// Errors while redrawing are swallowed, so a bad update leaves the display partly drawn
		// instead of ending the callback with an exception.
		try {
			this.refreshQuoteDisplay();
			if (updated) {
				orderInputFragment.refreshOrderInput();
			}
		} catch (Throwable t) {

		}
	}

	@Override
	public void onClick(View v) {
		// Marks application-wide that the price came from the quote ladder, then puts the tapped
		// button's raw price tag into the order model and redraws the input.
		ExtendedApplication.priceFromQuoteSelected = true;

		orderInputFragment.getOrderInputModel().price = ((String) v.getTag());

		orderInputFragment.refreshOrderInput();
	}
}
