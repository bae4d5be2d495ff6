/*
 * Represents one watchlist item. Its four code fields map to XML, while the quote fields are
 * runtime-only. calcuate derives the change in value and percent from the nominal and prev_close
 * strings. isSameProduct is the matching rule that WatchlistModel uses for its lookups.
 */
package hk.com.lanberel.xml.model;

import hk.com.lanberel.CommonUtils;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

@Root(name = "item", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class WatchlistEntryModel {

	public String	exchange_code;
	public String	product_code;
	public String	pmp_topic;
	public String	counter_id;

	/**
	 * Transient fields are skipped by Simple XML, so after parsing they stay null or 0 until they
	 * are filled and calcuate runs.
	 */
	@Transient
	public String		product_name;
	@Transient
	public double		changesInPercent;
	@Transient
	public double		changesInValue;
	@Transient
	public String		changesInPercentStr;
	@Transient
	public String		changesInValueStr;
	@Transient
	public String		nominal;
	@Transient
	public String		prev_close;
	@Transient
	public String		volume;


	public void calcuate()
	{
		try
		{
			// Either price being null or non-numeric throws here, and the catch resets all four
			// results.
			double d_nominal = Double.parseDouble(nominal);
			double d_prev_close = Double.parseDouble(prev_close);

			changesInValue = d_nominal - d_prev_close;
			// Example: nominal 10.5 and prev_close 10 give a value of 0.5 and a percent of 5. A
			// zero prev_close gives an infinite or NaN percent instead of an exception.
			changesInPercent = (changesInValue / d_prev_close) * 100;

			// Forces the percent's sign to follow the value's sign, which matters if prev_close is
			// negative; a zero change leaves the percent as computed.
			if (changesInValue > 0)
				changesInPercent = Math.abs(changesInPercent);
			else if (changesInValue < 0)
				changesInPercent = -Math.abs(changesInPercent);

			changesInValueStr = CommonUtils.formatSigned3(changesInValue);
			changesInPercentStr = CommonUtils.formatSigned3(changesInPercent);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			changesInPercent = 0;
			changesInValue = 0;
			changesInPercentStr = "0";
			changesInValueStr = "0";
		}
	}

	public WatchlistEntryModel deepCopy() {

		WatchlistEntryModel result = new WatchlistEntryModel();
		result.exchange_code = this.exchange_code;
		result.product_code = this.product_code;
		result.product_name = this.product_name;
		result.pmp_topic = this.pmp_topic;
		result.counter_id = this.counter_id;
		result.volume = this.volume;
		result.nominal = this.nominal;
		result.prev_close = this.prev_close;
		result.changesInPercentStr = this.changesInPercentStr;
		result.changesInValueStr = this.changesInValueStr;
		result.changesInPercent = this.changesInPercent;
		result.changesInValue = this.changesInValue;

		return result;
	}

	/**
	 * Light structure copy without the numbers
	 */
	public WatchlistEntryModel deepCopyLite() {

		// Volume, the prices and the change strings stay null, and the change doubles stay 0.
		WatchlistEntryModel result = new WatchlistEntryModel();
		result.exchange_code = this.exchange_code;
		result.product_code = this.product_code;
		result.product_name = this.product_name;
		result.pmp_topic = this.pmp_topic;
		result.counter_id = this.counter_id;

		return result;
	}

	public String getExchangeCode() {

		return this.exchange_code;
	}

	public String getProductCode() {

		return this.product_code;
	}

	public boolean isSameExchange(String exchange_code) {

		if (this.exchange_code == null) {

			return false;
		}

		return this.exchange_code.equals(exchange_code);
	}

	/**
	 * A pmp_topic match wins when both sides have one. Otherwise both codes must be equal, so an
	 * entry with a null code never matches. The list models pass a null topic, which means they
	 * always match by codes.
	 */
	public boolean isSameProduct(String exchange_code, String product_code, String pmp_topic) {

		if ((this.pmp_topic != null) && (pmp_topic != null)) {

			return this.pmp_topic.equals(pmp_topic);
		}

		if ((this.exchange_code == null) || (this.product_code == null)) {

			return false;
		}

		return this.exchange_code.equals(exchange_code) && this.product_code.equals(product_code);
	}
}
