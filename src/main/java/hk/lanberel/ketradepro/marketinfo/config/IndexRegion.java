/*
 * Names the index regions HK, China and Global, after None.
 */
package hk.lanberel.ketradepro.marketinfo.config;

public enum IndexRegion {
	None,
	HK,
	China,
	Global
}
