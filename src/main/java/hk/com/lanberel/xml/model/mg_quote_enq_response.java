/*
 * Carries one quote as raw strings, taken either from an XML "message" reply or from a streaming
 * price map. newQuote turns those strings into a Quote. It starts from a copy of the previous
 * quote when given one, then fills names and codes, prices, volumes, the date, the first bid and
 * ask level and the tick sizes. It calls calculate last, after every input is set.
 */
package hk.com.lanberel.xml.model;

import hk.lanberel.ketradepro.marketinfo.models.Quote;
import hk.com.lanberel.CommonUtils;
import hk.com.lanberel.OrderHelper;
import hk.com.lanberel.api.PriceStreamingManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Default(value = DefaultType.FIELD, required = false)
@Root(name = "message", strict = false)
public class mg_quote_enq_response extends XMLApiResponseMessage {
	public String nominal;
	public String lot_size;
	public String full_name;
	public String name;
	public String ask;
	public String prev_close;
	public String day_open;
	public String day_high;
	public String day_low;
	public String day_volume;
	public String mg_updated;
	public String bid;
	public String updated;
	public String exchange_code;
	public String bid_volume;
	public String ask_volume;
	public String day_turnover;
	public String product_code;
	public String pf_updated;
	public String command;

	/**
	 * Each field comes from the map entry under the matching PriceStreamingManager key, and an
	 * absent key leaves the field null. pf_updated is never set here, while newQuote reads
	 * pf_updated for the date, so a quote built from the feed gets a null date.
	 */
	public static mg_quote_enq_response itemFromPriceFeedData(ConcurrentHashMap<Integer, String> map) {
		mg_quote_enq_response res = new mg_quote_enq_response();
		res.bid = map.get(PriceStreamingManager.RESERVED_KEY_11);
		res.ask = map.get(PriceStreamingManager.RESERVED_KEY_12);
		res.bid_volume = map.get(PriceStreamingManager.RESERVED_KEY_24);
		res.ask_volume = map.get(PriceStreamingManager.RESERVED_KEY_25);
		res.day_low = map.get(PriceStreamingManager.RESERVED_KEY_6);
		res.day_high = map.get(PriceStreamingManager.RESERVED_KEY_5);
		res.day_open = map.get(PriceStreamingManager.RESERVED_KEY_4);
		res.prev_close = map.get(PriceStreamingManager.RESERVED_KEY_3);
		res.day_volume = map.get(PriceStreamingManager.RESERVED_KEY_7);
		res.day_turnover = map.get(PriceStreamingManager.RESERVED_KEY_8);
		res.lot_size = map.get(PriceStreamingManager.LEVEL_KEY);
		res.nominal = map.get(PriceStreamingManager.DEFAULT_TEXT_KEY);
		res.name = map.get(PriceStreamingManager.DESCRIPTION_KEY);
		res.full_name = map.get(PriceStreamingManager.NOTIFICATION_TEXT_KEY);
		res.exchange_code = map.get(PriceStreamingManager.EXCHANGE_KEY);
		res.product_code = map.get(PriceStreamingManager.PRODUCT_CODE_KEY);
		res.command = map.get(PriceStreamingManager.TYPE_KEY);
		res.updated = map.get(PriceStreamingManager.TIMESTAMP_KEY);
		return res;
	}

	/**
	 * Copying oldQuote keeps any Quote fields not written here, such as deeper order-book levels,
	 * from the previous quote.
	 */
	public Quote newQuote(Quote oldQuote) {
		Quote qData;
		if (oldQuote != null) {
			qData = new Quote(oldQuote);
		} else {
			qData = new Quote();
		}
		String exchange = this.exchange_code;
		String code = this.product_code;
		qData.command = this.command;
		qData.isRealTime = false;
		qData.isQuoteLocal = false;
		qData.setName(this.name);
		qData.setCode(code);
		qData.setExchangeCode(exchange);

		qData.type = 2;
		// The market flag is derived from the stock code, so setCode must run before this line.
		qData.market = OrderHelper.getInstance().hkCodeLengthFlag(qData.getStock().getCode());
		qData.isSHHK = false;
		qData.isSZHK = false;
		qData.setAShare(false);
		qData.setHShare(false);
		qData.nominal = CommonUtils.parseDoubleSafe(this.nominal);
		qData.open = CommonUtils.parseDoubleSafe(this.day_open);
		qData.high = CommonUtils.parseDoubleSafe(this.day_high);
		qData.low = CommonUtils.parseDoubleSafe(this.day_low);
		qData.setVolume(this.day_volume);
		// A value longer than 9 characters is taken to already contain a date. A time such as
		// "10:15:30" (8 characters) gets the current date prefixed in yyyy-MM-dd form with the
		// English locale.
		if (this.pf_updated != null) {
			if (this.pf_updated.length() > 9) { // already holds a date
				qData.date = this.pf_updated;
			} else { // time only: prefix today's date
				String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date().getTime());
				qData.date = today + " " + this.pf_updated;
			}
		} else {
			qData.date = this.pf_updated;
		}

		qData.setTurnover(this.day_turnover);
		// Only level 0 of the ask and bid arrays is written. Other levels keep the copied or
		// default values.
		qData.askPrices[0] = CommonUtils.parseDoubleSafe(this.ask);
		qData.askVolumes[0] = this.ask_volume;
		qData.bidPrices[0] = CommonUtils.parseDoubleSafe(this.bid);
		qData.bidVolumes[0] = this.bid_volume;
		qData.close = CommonUtils.parseDoubleSafe(this.prev_close);
		qData.lot = CommonUtils.parseIntSafe(this.lot_size);
		// Tick sizes depend on the exchange and on the prices parsed just above, so these lines
		// must follow the price assignments.
		qData.spreadDown = OrderHelper.getInstance().tickSize(exchange, qData.bidPrices[0]);
		qData.spreadUp = OrderHelper.getInstance().tickSize(exchange, qData.askPrices[0]);
		qData.calculate();

		return qData;
	}
}
