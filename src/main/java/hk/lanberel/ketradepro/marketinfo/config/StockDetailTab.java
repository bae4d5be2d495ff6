/*
 * Names the stock detail tabs from News to CBBC, after None.
 */
package hk.lanberel.ketradepro.marketinfo.config;

public enum StockDetailTab{
	None,
	News,
	Chart,
	Info,
	Industry,
	Fund,
	Warrant,
	CBBC
}
