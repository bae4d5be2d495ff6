/*
 * Names the market-info pages, from Home to the order links, after None.
 */
package hk.lanberel.ketradepro.marketinfo.config;

public enum MarketInfoPage {
	None,
	Home,
	Quote,
	News,
	Market,
	Dividend,
	IPO,
	Industry,
	CoInfo,
	Index, 
	CoInfoPhillip,
	LinkToOrderJournal,
	LinkToOutstandingOrder
}
