/*
 * Carries one bid/ask level as five strings set by the constructor in the order title, price,
 * volume, order count, side. Nothing is parsed or checked, so numbers stay as the text given.
 */
package hk.com.lanberel.xml.model;

/**
 * One row of the CN bid/ask table: a level title, its price, volume, order count and side ("B" or
 * "S").
 */
public class CNTradeTableModel {

	public String title;
	public String stockPrice;
	public String stockVolumes;
	public String stockQty;
	public String orderType;

	/**
	 * Argument order matters here: stockVolumes comes before stockQty, so swapping them still
	 * compiles but puts the volume and the count in each other's fields.
	 */
	public CNTradeTableModel(String title, String stockPrice, String stockVolumes, String stockQty, String orderType) {

		this.title = title;
		this.stockPrice = stockPrice;
		this.stockVolumes = stockVolumes;
		this.stockQty = stockQty;
		this.orderType = orderType;
	}

	public String getTitle() {
		return title;
	}

	public String getStockPrice() {
		return stockPrice;
	}

	public String getStockVolumes() {
		return stockVolumes;
	}

	public String getStockQty() {
		return stockQty;
	}

	public String getOrderType() {
		return orderType;
	}
}
