/*
 * Report periods FullYear and HalfYear, with None as the first constant.
 */
package hk.lanberel.ketradepro.marketinfo.config;

public enum ReportPeriod{
	None,
	FullYear,
	HalfYear
}
