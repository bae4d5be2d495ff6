/*
 * Describes one security row that the Simple XML framework serializes as an item element.
 * Transient quote fields are filled in memory, and calcuate derives the change from them. deepCopy
 * copies every field, while deepCopyLite copies only the stored fields and the name.
 * isSameExchange and isSameProduct match rows by exchange, by product, or by topic.
 */
package hk.com.lanberel.xml.model;

import hk.com.lanberel.CommonUtils;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

/**
 * Model object for a single row in a security list. Serialized as an item element.
 * 
 */
@Default(required = false, value = DefaultType.FIELD)
@Root(name = "item", strict = false)
public class RecentSearchEntryModel {

	public String exchange_code;

	public String product_code;

	public String pmp_topic;

	// NOTE that only 'exchange_code', 'product_code', 'pmp_topic' and 'counter_id' are stored permanently.

	@Transient
	public String product_name, prev_close, volume, nominal, changesInValueStr, changesInPercentStr;

	public String counter_id;

	@Transient
	public double changesInPercent, changesInValue;

	/**
	 * Change is nominal minus prev_close, and the percentage is relative to prev_close. For
	 * example, 10.5 against 10 gives 0.5 and 5. The sign of the percentage is forced to match the
	 * value change. A null or non-numeric price resets both numbers to 0 and both strings to "0".
	 */
	public void calcuate() {
		try {
			double d1 = Double.parseDouble(nominal), d2 = Double.parseDouble(prev_close);
			changesInValue = d1 - d2;
			changesInPercent = (changesInValue / d2) * 100;

			if (changesInValue > 0) {
				changesInPercent = Math.abs(changesInPercent);
			} else if (changesInValue < 0) {
				changesInPercent = -Math.abs(changesInPercent);
			}

			changesInValueStr = CommonUtils.formatSigned3(changesInValue);
			changesInPercentStr = CommonUtils.formatSigned3(changesInPercent);
		} catch (Throwable e) {
			e.printStackTrace();
			changesInValue = changesInPercent = 0.0;
			changesInPercentStr = changesInValueStr = "0";
		}
	}

	/**
	 * Copies both the stored and the transient fields.
	 * 
	 * @return a deep copy of the object
	 */
	public RecentSearchEntryModel deepCopy() {
		RecentSearchEntryModel r = new RecentSearchEntryModel();
		r.exchange_code = exchange_code;
		r.product_code = product_code;
		r.product_name = product_name;
		r.pmp_topic = pmp_topic;
		r.counter_id = counter_id;
		r.volume = volume;
		r.nominal = nominal;
		r.prev_close = prev_close;

		r.changesInPercentStr = changesInPercentStr;
		r.changesInValueStr = changesInValueStr;
		r.changesInPercent = changesInPercent;
		r.changesInValue = changesInValue;
		return r;
	}

	public RecentSearchEntryModel deepCopyLite() {
		// Only copy the permanent fields and the product name
		RecentSearchEntryModel r = new RecentSearchEntryModel();
		r.exchange_code = exchange_code;
		r.product_code = product_code;
		r.product_name = product_name;
		r.pmp_topic = pmp_topic;
		r.counter_id = counter_id;
		return r;
	}

	public String getExchangeCode() {
		return exchange_code;
	}

	public String getProductCode() {
		return product_code;
	}

	/**
	 * A row without an exchange code never matches.
	 */
	public boolean isSameExchange(String exchange_code) {
		if (this.exchange_code == null) {
			return false;
		}
		return this.exchange_code.equals(exchange_code);
	}

	/**
	 * The topic comparison takes precedence when both topics are present. Otherwise exchange and
	 * product must both be equal. A row lacking both falls through to false.
	 */
	public boolean isSameProduct(String exchange_code, String product_code, String pmp_item) {
		if (this.pmp_topic != null && pmp_item != null) {
			return this.pmp_topic.equals(pmp_item);
		} else if (this.exchange_code != null && this.product_code != null) {
			return this.exchange_code.equals(exchange_code) && this.product_code.equals(product_code);
		}
		return false;
	}
};
