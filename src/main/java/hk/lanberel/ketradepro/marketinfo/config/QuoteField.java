/*
 * Quote field identifiers, with Unknown as the first constant and the warrant and CBBC fields
 * grouped at the end.
 */
package hk.lanberel.ketradepro.marketinfo.config;

public enum QuoteField {
	Unknown,
	Low_High,
	Open_Close,
	Close_Open,
	Volume,
	Turnover,
	Spread,
	Lot,
	P_E,
	Yield,
	Month1Low_High,
	Week52Low_High,
	MarketCap,
	CCY,
	Bid1Price_Vol,
	Ask1Price_Vol,
	Month1Low,
	Month1High,
	Week52Low,
	Week52High,
	Bid1Price,
	Ask1Price,
	//Warrant
	I_V,
	E_Price,
	DaystoExp,
	EGRatio,
	//CBBC
	CallPrice
}
