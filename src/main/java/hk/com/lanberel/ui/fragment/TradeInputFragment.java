/*
 * Drives an order-entry form. It wires up price and quantity steppers, a validity picker, a
 * product search dialog, and four buttons that fill in all, a half, a third or a quarter of the
 * maximum quantity. The maximum is available cash divided by the product's nominal price, rounded
 * down to whole lots. Product code, name, nominal and lot size come from the search dialog and
 * from streamed quotes, and they are mirrored into the shared ProductInfo singleton. When the form
 * is opened from a detail screen, it reloads them from that singleton once the portfolio arrives.
 * Quote callbacks are registered with both price sources while the fragment is shown; they are
 * removed, along with all subscriptions, when it is hidden.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.com.lanberel.api.AlternatePriceCache;
import hk.com.lanberel.api.PriceStreamingCallback;
import hk.com.lanberel.api.PriceStreamingManager;
import hk.com.lanberel.api.ProtocolMessage;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.api.TradeRequestSender;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.activity.CNTradeDetailActivity;
import hk.com.lanberel.ui.product.ProductInfo;
import hk.com.lanberel.util.UiHelper;
import hk.com.lanberel.uiview.PressedEffectButton;
import hk.com.lanberel.xml.model.portfolio_response;
import hk.com.lanberel.xml.model.product_lite_response_product;
import hk.lanberel.ketradepro.marketinfo.fragments.CnProductSearchDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class TradeInputFragment extends ExtendedFragment
		implements CnProductSearchDialog.ProductSelectListener, PriceStreamingCallback {
	protected EditText productText;
	protected EditText priceEdit;
	protected EditText amountEdit;
	protected PressedEffectButton validityButton;
	protected TextView maxQuantityText;
	protected PressedEffectButton allButton;
	protected PressedEffectButton halfButton;
	protected PressedEffectButton thirdButton;
	protected PressedEffectButton fourthButton;

	protected RelativeLayout priceMinus;
	protected RelativeLayout pricePlus;
	protected RelativeLayout amountMinus;
	protected RelativeLayout amountPlus;

	/**
	 * Total available cash from the latest portfolio response; it is 0 until applyPortfolio runs,
	 * which makes the maximum quantity 0.
	 */
	protected double availableCash;
	/**
	 * Set from the host activity's fromDetail extra and cleared after the first portfolio is
	 * applied, so the product is reloaded from ProductInfo only once.
	 */
	protected boolean fromDetail;
	protected CnProductSearchDialog productSearchDialog;
	protected product_lite_response_product product;
	protected String productCode;
	protected String productName;
	/**
	 * Nominal price and lot size as received text; both must parse as numbers before
	 * updateQuantity runs.
	 */
	protected String nominal;
	protected String lotSizeText;
	/**
	 * Parsed lot size; it stays 0 until updateQuantity runs, and while it is 0 roundToLot leaves
	 * quantities unchanged.
	 */
	protected int lotSize;

	public void applyPortfolio(portfolio_response portfolioResponse) {
		// Throws NumberFormatException if the cash field is not numeric.
		availableCash = Double.parseDouble(portfolioResponse.total_avail_cash);
		// Loading must happen before ProductInfo is cleared below, because loadProduct reads code,
		// name, nominal and lot size from it.
		if (fromDetail)
			loadProduct();
		// Skipped while no nominal is known; onQuotesReceived recomputes the maximum once a quote
		// arrives.
		if (nominal != null)
			updateQuantity();
		fromDetail = false;
		ProductInfo.getInstance().clear();
	}

	public void showProduct(String productCode, String productName, String nominal) {
		productText.setText(productCode + "  " + productName);
		priceEdit.setText(nominal);
	}

	@Override
	public void notifyAllChildWillAppear() {
		// Both price sources report to this fragment through onQuotesReceived; onProductSelected
		// also calls this before registering for prices.
		PriceStreamingManager.getInstance().setCallback(this);
		AlternatePriceCache.getInstance().setCallback(this);
	}

	@Override
	public void notifyAllChildWillHidden() {
		PriceStreamingManager.getInstance().setCallback(null);
		AlternatePriceCache.getInstance().setCallback(null);
		// Hiding drops every price subscription held by TradeRequestSender, not only this
		// product's.
		TradeRequestSender.getInstance().unsubscribeAll();
	}

	public void updateQuantity() {
		String maxQuantity = "0";
		double price = Double.parseDouble(nominal);
		// Example: cash 10,000 at nominal 3.5 gives 2857.14; the cast applies to amount first,
		// giving 2857, and with lot size 500 that is 5 lots, so 2500 is shown.
		double amount = availableCash / price;
		// lotSize is updated here as a side effect; it must be non-zero because the integer
		// division below has no guard.
		lotSize = Integer.parseInt(lotSizeText);
		// Round the affordable quantity down to a whole number of lots
		maxQuantity = String.valueOf(((int) amount / lotSize) * lotSize);
		maxQuantityText.setText(maxQuantity);
	}

	public void loadProduct() {
		// ProductInfo carries a product chosen on another screen; without a code, the ratio
		// buttons stay disabled until onProductSelected enables them.
		if (ProductInfo.getInstance().getProduct_code() != null) {
			productCode = ProductInfo.getInstance().getProduct_code();
			productName = ProductInfo.getInstance().getProduct_name();
			nominal = ProductInfo.getInstance().getProduct_nominal();
			lotSizeText = ProductInfo.getInstance().getLot_size();
			showProduct(productCode, productName, nominal);
		} else {
			allButton.setEnabled(false);
			halfButton.setEnabled(false);
			thirdButton.setEnabled(false);
			fourthButton.setEnabled(false);
		}
	}

	public void showProductSearch() {
		// The search is fixed to the HKEX market and the client's account code.
		productSearchDialog = CnProductSearchDialog.newInstance("HKEX", SessionManager.getInstance().getClientAccCode());
		productSearchDialog.show(getFragmentManager(), "target");
		// The callback is attached after show; the chosen product comes back through
		// onProductSelected.
		productSearchDialog.setCallback(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up here because the layout inflated in onCreateView exists by now.
		maxQuantityText = (TextView) getView().findViewById(R.id.inputTradeTextView4);
		validityButton = (PressedEffectButton) getView().findViewById(R.id.infoDropDownButton);
		priceMinus = (RelativeLayout) getView().findViewById(R.id.input_price_minus);
		pricePlus = (RelativeLayout) getView().findViewById(R.id.input_price_plus);
		amountMinus = (RelativeLayout) getView().findViewById(R.id.input_amount_minus);
		amountPlus = (RelativeLayout) getView().findViewById(R.id.input_amount_plus);
		productText = (EditText) getView().findViewById(R.id.inputEditText1);
		priceEdit = (EditText) getView().findViewById(R.id.inputEditText2);
		amountEdit = (EditText) getView().findViewById(R.id.inputEditText3);
		allButton = (PressedEffectButton) getView().findViewById(R.id.position_choice1);
		halfButton = (PressedEffectButton) getView().findViewById(R.id.position_choice2);
		thirdButton = (PressedEffectButton) getView().findViewById(R.id.position_choice3);
		fourthButton = (PressedEffectButton) getView().findViewById(R.id.position_choice4);

		priceMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Price and amount steppers move by one. The price accepts decimals; the amount
				// works in whole integers.
				BigDecimal value = BigDecimal.ZERO;
				// Empty text counts as zero; non-numeric text makes the BigDecimal constructor
				// throw.
				if (priceEdit.getText().toString() != null && !priceEdit.getText().toString().isEmpty())
					value = new BigDecimal(priceEdit.getText().toString());
				// Values at or below one clamp to zero instead of going negative, e.g. 2.5 becomes
				// 1.5 but 0.5 becomes 0.
				if (value.compareTo(BigDecimal.ONE) > 0)
					value = value.subtract(BigDecimal.ONE);
				else
					value = BigDecimal.ZERO;
				priceEdit.setText(value.toPlainString());
			}
		});

		pricePlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BigDecimal value = BigDecimal.ZERO;
				if (priceEdit.getText().toString() != null && !priceEdit.getText().toString().isEmpty())
					value = new BigDecimal(priceEdit.getText().toString());
				// Adding keeps the typed scale, so 3.25 becomes 4.25.
				value = value.add(BigDecimal.ONE);
				priceEdit.setText(value.toPlainString());
			}
		});

		amountMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int value = 0;
				if (amountEdit.getText().toString() != null && !amountEdit.getText().toString().isEmpty())
					value = Integer.parseInt(amountEdit.getText().toString());
				// Amounts of one or less become zero; non-integer text makes parseInt throw.
				if (value > 1)
					value -= 1;
				else
					value = 0;
				amountEdit.setText(String.valueOf(value));
			}
		});

		amountPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int value = 0;
				if (amountEdit.getText().toString() != null && !amountEdit.getText().toString().isEmpty())
					value = Integer.parseInt(amountEdit.getText().toString());
				value += 1;
				amountEdit.setText(String.valueOf(value));
			}
		});

		productText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProductSearch();
			}
		});

		validityButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String[] choices = {getString(R.string.orderhistory_order_validity_today),
						getString(R.string.orderhistory_order_validity_fak),
						getString(R.string.orderhistory_order_validity_fok),
						getString(R.string.orderhistory_order_validity_gtd)};
				UiHelper.getInstance().showListDialog(getActivity(), choices, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// The indices follow the order of the choices array; any index past 2
						// falls to the gtd label.
						switch (arg1) {
							case 0 :
								validityButton.setText(R.string.orderhistory_order_validity_today);
								break;
							case 1 :
								validityButton.setText(R.string.orderhistory_order_validity_fak);
								break;
							case 2 :
								validityButton.setText(R.string.orderhistory_order_validity_fok);
								break;
							default :
								validityButton.setText(R.string.orderhistory_order_validity_gtd);
								break;
						}
					}
				});
			}
		});

		allButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setAmount("all");
			}
		});

		halfButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setAmount("half");
			}
		});

		thirdButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setAmount("third");
			}
		});

		fourthButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setAmount("fourth");
			}
		});

		// The cast requires a CNTradeDetailActivity host whose intent carries extras; the flag is
		// consumed in applyPortfolio.
		fromDetail = ((CNTradeDetailActivity) getActivity()).getIntent().getExtras().getBoolean("fromDetail");
	}

	@Override
	public void onFragmentViewCreated(Fragment f) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.view_cn_trade_input, container, false);
	}

	@Override
	public void initialize(Bundle savedInstanceState) {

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
	public void onRequestStatus(ProtocolMessage protocol, int mId, int status) {

	}

	public void setAmount(String option) {
		// An unknown option leaves the index at -1, so neither switch changes the amount.
		int index = -1;
		switch (option) {
			case "all" :
				index = 0;
				break;
			case "half" :
				index = 1;
				break;
			case "third" :
				index = 2;
				break;
			case "fourth" :
				index = 3;
				break;
		}
		switch (index) {
			// These cases need maxQuantityText to hold an integer, as set by updateQuantity; "all"
			// copies it unchanged, since it is already whole lots.
			case 0 :
				amountEdit.setText(maxQuantityText.getText().toString());
				break;
			case 1 :
				// Integer division truncates, and each result is rounded down to a whole number of
				// lots.
				amountEdit.setText("" + roundToLot(Integer.parseInt(maxQuantityText.getText().toString()) / 2));
				break;
			case 2 :
				// Example: maximum 2500 with lot size 500 gives 2500 / 3 = 833, rounded down to
				// 500; a half gives 1250, rounded to 1000.
				amountEdit.setText("" + roundToLot(Integer.parseInt(maxQuantityText.getText().toString()) / 3));
				break;
			case 3 :
				amountEdit.setText("" + roundToLot(Integer.parseInt(maxQuantityText.getText().toString()) / 4));
				break;
		}
	}

	private int roundToLot(int quantity) {
		// Rounds down to a multiple of lotSize, e.g. 1250 with lot 500 gives 1000; while lotSize
		// is 0 or less the quantity passes through.
		return lotSize > 0 ? (quantity / lotSize) * lotSize : quantity;
	}

	@Override
	public void onProductSelected(product_lite_response_product product) {
		this.product = product;
		productCode = product.product_code;
		// Code and name are mirrored into ProductInfo so loadProduct can restore them; nominal and
		// lot size arrive later with the quote.
		ProductInfo.getInstance().setProduct_code(productCode);
		productName = product.name;
		ProductInfo.getInstance().setProduct_name(productName);
		productText.setText(productCode + "  " + productName);
		// Re-enables the ratio buttons that loadProduct disables when no product was known.
		allButton.setEnabled(true);
		halfButton.setEnabled(true);
		thirdButton.setEnabled(true);
		fourthButton.setEnabled(true);

		ArrayList<TradeRequestSender.ExchangeProductPair> pairs = new ArrayList<TradeRequestSender.ExchangeProductPair>();
		pairs.add(new TradeRequestSender.ExchangeProductPair(this.product.exchange_code, productCode));
		// Callbacks are attached before the price request is queued, so quotes for this single
		// exchange and product pair reach onQuotesReceived.
		notifyAllChildWillAppear();
		TradeRequestSender.getInstance().queuePriceRegisterForExchangeProducts(pairs, false);
	}

	@Override
	public void onQuotesReceived(HashMap<Integer, String> quotes) {
		// Lot size is read from the LEVEL_KEY entry and the price from DEFAULT_TEXT_KEY; both are
		// also stored in ProductInfo for a later loadProduct.
		lotSizeText = quotes.get(PriceStreamingManager.LEVEL_KEY);
		ProductInfo.getInstance().setLot_size(lotSizeText);
		nominal = quotes.get(PriceStreamingManager.DEFAULT_TEXT_KEY);
		ProductInfo.getInstance().setProduct_nominal(nominal);
		if (ProductInfo.getInstance().getProduct_code() != "") {
			// Recomputes the maximum from the fresh nominal and lot size against the cash from the
			// last portfolio.
			updateQuantity();
			priceEdit.setText(nominal);
		}
	}
}
