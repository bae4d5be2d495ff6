/*
 * The three display languages that MarketInfoConfig maps to request strings.
 */
package hk.lanberel.ketradepro.marketinfo.config;

public enum Language2{
	English,
	CHS,
	CHT;
}
