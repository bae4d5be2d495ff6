/*
 * News categories by market plus Latest and Company, after None.
 */
package hk.lanberel.ketradepro.marketinfo.config;

public enum NewsCategory{
	None,
	HK,
	GGT,
	CN,
	HGT,
	Latest,
	Company
}
