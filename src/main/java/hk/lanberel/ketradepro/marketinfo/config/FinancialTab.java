/*
 * Enumerates the financial report tabs, with None as the first constant.
 */
package hk.lanberel.ketradepro.marketinfo.config;

public enum FinancialTab{
	None,
	Profile,
	PL,
	Balance,
	Cashflow,
	Dividend,
	RelatedWarrants,
	RelatedCBBCs,
	Summary,
	Earnings,
	Statistics,
	FinancialStrength,
	AnnualStmt,
	QuarterStmt,
	PeerComparsion,
	
}
