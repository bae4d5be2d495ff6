/*
 * Keeps a chart image URL template, product code and delay type on one lazily created shared
 * instance. Callers set the three values first and then ask for the URL with both values filled
 * in.
 */
package hk.com.lanberel;

import base.app.debug.util.DebugLog;

public class ChartUrlBuilder {
	private static ChartUrlBuilder defaultInstance;
	
	private String urlFormat = "";
	private String productCode = "";
	private String delayType = "";
	
	public static ChartUrlBuilder getDefault(){
		if (defaultInstance == null)
			defaultInstance = new ChartUrlBuilder();
		return defaultInstance;
	}
	
	public String getChartFormatedURL(){
		// The third argument puts a literal %s back into the result, so "x/%s/%s/%s" with P and D
		// yields "x/P/D/%s", ready for a later format call.
		String url = String.format(urlFormat, productCode, delayType, "%s");
    	DebugLog.debug("------------> NVChartImageDownload ", url);
    	return url;
	}
	
	public void setDelayType(String type){
		this.delayType = type;
	}
	
	public void setProductCode(String prodCode){
		this.productCode = prodCode;
	}
	
	public void setURLFormat(String urlFormat){
		this.urlFormat = urlFormat;
	}

}
