/*
 * Formats a quote's fields into name/value text for rows in a list, where each row shows two
 * fields side by side. createView inflates the row layout and bindView sizes and colours it before
 * filling its left and right halves from the first and second QuoteField of the row's
 * PropertyPair. setNameValueWithProperty looks up the label string and formats the value for each
 * field from the shared quote, applying the large-font sizing and line breaks. updateQuote swaps
 * the quote and the row list together, so the rows always read from the quote they were built for.
 */
package hk.lanberel.ketradepro.marketlist;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.app.debug.util.DebugLog;
import hk.lanberel.ketradepro.StringUtils;
import hk.lanberel.ketradepro.marketinfo.config.MarketInfoConfig;
import hk.lanberel.ketradepro.marketinfo.config.QuoteField;
import hk.lanberel.ketradepro.marketinfo.config.RiseFallColors;
import hk.lanberel.ketradepro.util.AppContext;
import hk.lanberel.ketradepro.util.TextFormat;
import hk.lanberel.ketradepro.marketinfo.models.Quote;
import hk.com.lanberel.boa.trade.R;

import java.util.List;

public class QuotePropertyAdapter extends BaseListAdapter<Quote.PropertyPair> {

	/**
	 * Supplies every value shown; when it is null, or its stock code is empty, both cells of each
	 * half are blanked.
	 */
	private Quote quote;
	/**
	 * Row height in pixels; 0 or less leaves the layout's own height in place.
	 */
	private int itemHeight = 0;
	/**
	 * Enlarges text by a factor of 1.2, allows two-line values and splits paired values such as
	 * low/high onto two lines.
	 */
	private boolean largeFont = false;

	public QuotePropertyAdapter(Quote quote, List<Quote.PropertyPair> list) {
		super(list);
		this.quote = quote;
	}

	/**
	 * Does not notify the list, so the new size takes effect only when rows are next bound.
	 */
	public void setIsLargeFont(boolean isLargeFont) {
		this.largeFont = isLargeFont;
	}

	/**
	 * Notifies so that every visible row is rebound and picks up the new height.
	 */
	public void setListItemHeight(int height) {
		this.itemHeight = height;
		notifyDataSetChanged();
	}

	/**
	 * Replaces the quote before the items so that the rebind triggered by the new list reads the
	 * matching quote.
	 */
	public void updateQuote(Quote quote, List<Quote.PropertyPair> propertyList) {
		this.quote = quote;
		setItems2(propertyList);
	}

	@Override
	public View createView(int i, ViewGroup viewGroup, ViewHolder holder) {
		return inflateRow(R.layout.list_item_quote_property, viewGroup);
	}

	/**
	 * Every bind sets both background branches and all text sizes, because a recycled row view
	 * would otherwise keep the previous row's settings; even positions such as 0, 2 and 4 get the
	 * highlight colour.
	 */
	@Override
	public void bindView(int i, ViewHolder holder, Quote.PropertyPair pair) {

		if (itemHeight > 0) {
			ViewGroup.LayoutParams layoutParams = holder.getRootView().getLayoutParams();
			if (layoutParams != null) {
				layoutParams.height = itemHeight;
				holder.getRootView().setLayoutParams(layoutParams);
			}
		}

		// bkg color
		if (i % 2 == 0)
			holder.getRootView().setBackgroundColor(RiseFallColors.getInstance().highlightBackgroundColor);
		else
			holder.getRootView().setBackgroundColor(RiseFallColors.getInstance().backgroundColor);

		// update text
		TextView name1 = holder.findTextView(R.id.name1_textview);
		TextView value1 = holder.findTextView(R.id.value1_textview);
		// The pair's first field fills the left name/value cells and its second field fills the
		// right ones.
		setNameValueWithProperty(name1, value1, pair.first);

		TextView name2 = holder.findTextView(R.id.name2_textview);
		TextView value2 = holder.findTextView(R.id.value2_textview);
		setNameValueWithProperty(name2, value2, pair.second);
	}

	/**
	 * Sets the size and line count first, then the text and colours, so the per-case overrides for
	 * Bid1Price and Ask1Price replace the defaults set here.
	 */
	private void setNameValueWithProperty(TextView nameView, TextView valueView, QuoteField property) {

		// Stays empty for normal size; with a large font it becomes a line break placed after the
		// slash in "a/b" values.
		String newLine = "";

		// builds a debug message that is not used any further
		DebugLog.begin("setNameValueWithProperty : ")
				.append(MarketInfoConfig.getInstance().getquoteTitlefontSize()).append(" ")
				.append(MarketInfoConfig.getInstance().getquoteValuefontSize()).toString();

		// For example, a title size of 12 becomes 14.4 sp here; the value view allows two lines so
		// the split pair fits.
		if (this.largeFont) {
			valueView.setLines(2);
			nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, MarketInfoConfig.getInstance().getquoteTitlefontSize()
					* 1.2f);
			valueView
					.setTextSize(TypedValue.COMPLEX_UNIT_SP, MarketInfoConfig.getInstance().getquoteValuefontSize() * 1.2f);
			newLine = "\r\n";
		} else {
			valueView.setLines(1);
			nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, MarketInfoConfig.getInstance().getquoteTitlefontSize());
			valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, MarketInfoConfig.getInstance().getquoteValuefontSize());
		}

		String nameStr = "";
		String valueStr = "";

		// Both name and value fall through to the blanking at the end when this guard fails, and
		// the colours are then left unchanged.
		if (quote != null && !StringUtils.isEmpty(quote.getStock().getCode())) {
			Resources res = AppContext.getGlobalResources();
			int nameColor = RiseFallColors.getInstance().quoteTitleColor;
			int valueColor = RiseFallColors.getInstance().valueColor;

			// Price pairs use formatThreeDecimalsOrEmpty, so a zero or negative side shows as
			// nothing while the slash remains, for example "/10.200".
			switch (property) {
			case Volume:
				nameStr = res.getString(R.string.quote_property_name_vol);
				valueStr = quote.getVolume();
				break;
			case Turnover:
				nameStr = res.getString(R.string.quote_property_name_turnover);
				valueStr = quote.getTurnover();
				break;

			case Close_Open:
				nameStr = res.getString(R.string.quote_property_name_close_open);
				// For example, close 10.5 and open 10.2 give "10.500/10.200", or "10.500/"
				// followed by a line break and "10.200" when the font is large.
				valueStr = String.format("%s/%s%s", TextFormat.formatThreeDecimalsOrEmpty(quote.close), newLine,
						TextFormat.formatThreeDecimalsOrEmpty(quote.open));
				break;

			case Month1Low_High:
				nameStr = res.getString(R.string.quote_property_name_month1_low_high);
				valueStr = String.format("%s/%s%s", TextFormat.formatThreeDecimalsOrEmpty(quote.month1Low), newLine,
						TextFormat.formatThreeDecimalsOrEmpty(quote.month1High));
				break;

			case Week52Low_High:
				nameStr = res.getString(R.string.quote_property_name_week52_low_high);
				valueStr = String.format("%s/%s%s", TextFormat.formatThreeDecimalsOrEmpty(quote.week52Low), newLine,
						TextFormat.formatThreeDecimalsOrEmpty(quote.week52High));
				// When isPhillip_logic is on, a zero 52-week low replaces the whole pair with
				// "N/A", even if the high has a value.
				if (MarketInfoConfig.getInstance().isPhillip_logic() && quote.week52Low == 0)
					valueStr = "N/A";
				break;

			case Low_High:
				nameStr = res.getString(R.string.quote_property_name_low_high);
				valueStr = String.format("%s/%s%s", TextFormat.formatThreeDecimalsOrEmpty(quote.low), newLine,
						TextFormat.formatThreeDecimalsOrEmpty(quote.high));
				break;

			case Open_Close:
				nameStr = res.getString(R.string.quote_property_name_open_close);
				valueStr = String.format("%s/%s%s", TextFormat.formatThreeDecimalsOrEmpty(quote.open), newLine,
						TextFormat.formatThreeDecimalsOrEmpty(quote.close));
				break;

			case Spread:
				nameStr = res.getString(R.string.quote_property_name_spread);
				valueStr = String.format("%s/%s%s", TextFormat.formatThreeDecimalsOrEmpty(quote.spreadUp), newLine,
						TextFormat.formatThreeDecimalsOrEmpty(quote.spreadDown));
				break;

			case Lot:
				nameStr = res.getString(R.string.quote_property_name_lot);
				valueStr = String.valueOf(quote.lot);
				break;

			case P_E:
				nameStr = res.getString(R.string.quote_property_name_p_e);
				valueStr = TextFormat.formatTwoDecimals(quote.p_e);
				if (MarketInfoConfig.getInstance().isPhillip_logic() && quote.p_e == 0)
					valueStr = "N/A";
				break;

			case Yield:
				nameStr = res.getString(R.string.quote_property_name_yield);
				valueStr = TextFormat.formatPercent(quote.yield);
				if (MarketInfoConfig.getInstance().isPhillip_logic() && quote.yield == 0)
					valueStr = "N/A";
				break;

			case MarketCap:
				nameStr = res.getString(R.string.quote_property_name_market_cap);
				valueStr = quote.getMarketCap();
				if (MarketInfoConfig.getInstance().isPhillip_logic() && valueStr.isEmpty())
					valueStr = "N/A";
				break;

			case CCY:
				nameStr = res.getString(R.string.quote_property_name_ccy);
				valueStr = quote.getCCY();
				break;

			// Shows the first bid level as "price(volume)", using index 0 of the bid arrays, and
			// colours the value as a bid.
			case Bid1Price_Vol:
				nameStr = res.getString(R.string.quote_property_name_bid1_price_vol);
				valueStr = String.format("%s(%s)", TextFormat.formatThreeDecimalsOrEmpty(quote.bidPrices[0]),
						quote.bidVolumeAt(0));
				valueColor = RiseFallColors.getInstance().bidColor;
				break;

			case Ask1Price_Vol:
				nameStr = res.getString(R.string.quote_property_name_ask1_price_vol);
				valueStr = String.format("%s(%s)", TextFormat.formatThreeDecimalsOrEmpty(quote.askPrices[0]),
						quote.askVolumeAt(0));
				valueColor = RiseFallColors.getInstance().askColor;
				break;

			// Overrides the value size chosen above with the large value size, and scales it by
			// 1.2 when the font is large.
			case Bid1Price:
				nameStr = res.getString(R.string.quote_property_name_bid1_price_vol);
				valueStr = String.format("%s", TextFormat.formatThreeDecimalsOrEmpty(quote.bidPrices[0]));
				valueColor = RiseFallColors.getInstance().bidColor;

				if (this.largeFont) {
					valueView.setLines(2);
					valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, MarketInfoConfig.getInstance()
							.getquoteValueLargefontSize() * 1.2f);
				} else {
					valueView.setLines(1);
					valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, MarketInfoConfig.getInstance()
							.getquoteValueLargefontSize());
				}

				break;

			case Ask1Price:
				nameStr = res.getString(R.string.quote_property_name_ask1_price_vol);
				valueStr = String.format("%s", TextFormat.formatThreeDecimalsOrEmpty(quote.askPrices[0]));
				valueColor = RiseFallColors.getInstance().askColor;

				if (this.largeFont) {
					valueView.setLines(2);
					valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, MarketInfoConfig.getInstance()
							.getquoteValueLargefontSize() * 1.2f);
				} else {
					valueView.setLines(1);
					valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, MarketInfoConfig.getInstance()
							.getquoteValueLargefontSize());
				}

				break;

			case Month1Low:
				nameStr = res.getString(R.string.quote_property_name_month1_low);
				valueStr = TextFormat.formatTwoDecimalsOrEmpty(quote.month1Low);
				break;
			case Month1High:
				nameStr = res.getString(R.string.quote_property_name_month1_high);
				valueStr = TextFormat.formatTwoDecimalsOrEmpty(quote.month1High);
				break;

			case Week52Low:
				nameStr = res.getString(R.string.quote_property_name_week52_low);
				valueStr = TextFormat.formatTwoDecimalsOrEmpty(quote.week52Low);
				if (MarketInfoConfig.getInstance().isPhillip_logic() && quote.week52Low == 0)
					valueStr = "N/A";
				break;
			case Week52High:
				nameStr = res.getString(R.string.quote_property_name_week52_high);
				valueStr = TextFormat.formatTwoDecimalsOrEmpty(quote.week52High);
				if (MarketInfoConfig.getInstance().isPhillip_logic() && quote.week52High == 0)
					valueStr = "N/A";
				break;

			case I_V:
				nameStr = res.getString(R.string.quote_property_name_i_v);
				valueStr = TextFormat.formatTwoDecimalsOrEmpty(quote.i_v);
				break;

			case E_Price:
				nameStr = res.getString(R.string.quote_property_name_e_price);
				valueStr = TextFormat.formatThreeDecimalsOrEmpty(quote.e_price);
				break;

			case DaystoExp:
				nameStr = res.getString(R.string.quote_property_name_days_to_exp);
				valueStr = String.valueOf(quote.daysToExp);
				break;

			case EGRatio:
				nameStr = res.getString(R.string.quote_property_name_eg_ratio);
				valueStr = TextFormat.formatTwoDecimals(quote.egRatio);
				break;

			case CallPrice:
				nameStr = res.getString(R.string.quote_property_name_call_price);
				valueStr = TextFormat.formatThreeDecimalsOrEmpty(quote.callPrice);
				break;

			// Any field without a case leaves both strings empty, so the half shows no label and
			// no value.
			default:
				valueStr = "";
				break;
			}

			nameView.setText(nameStr);
			// A local quote shows "--" in place of whatever value was computed, but its label and
			// colours are still applied.
			if(quote.isQuoteLocal){
				valueView.setText("--");
			}else{
				valueView.setText(valueStr);
			}


			// The value colour is the default value colour unless a bid or ask case changed it.
			nameView.setTextColor(nameColor);
			valueView.setTextColor(valueColor);
			return;
		}

		// Clears both cells so that a recycled row does not keep text from an earlier quote.
		nameView.setText("");
		valueView.setText("");
	}

}
