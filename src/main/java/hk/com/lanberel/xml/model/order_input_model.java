/*
 * Plain holder for order entry values as public mutable fields: quantity, price, product and
 * exchange codes, validity, held quantity, lot size and cash.
 */
package hk.com.lanberel.xml.model;

public class order_input_model {
	public int qty;
	public double price;
	public String product_code;
	public String product_name;
	public String exchange_code;
	public String order_validity;
	public int holding_qty;
	public int lot_size;
	public double cash;

	void toOrderInputModel() {

	}

	public void updateBuyQty() {

	}

	public void update12BuyQty() {

	}

	public void updateSellQty() {

	}

	public void update13BuyQty() {

	}

	public void update14BuyQty() {

	}
}
