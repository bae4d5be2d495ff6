/*
 * Ranking list types, from Indexes to TopLosers, with None ordered first.
 */
package hk.lanberel.ketradepro.marketinfo.config;

public enum RankingType{
	None,
	Indexes,
	Top20Stock,
	Top20Warrant,
	Top20CBBC,
	BlueChips,
	RedChips,
	HShares,
	AHShares,
	Industry,
	TopVolume,
	TopGainers,
	TopLosers
}
