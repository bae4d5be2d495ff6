/*
 * Writes one series, or every series of the chart, as XML text. getContent calls prepare() first
 * and then writes either a single series element or a chart element holding one per series.
 * XMLSeries writes a series with its points block, seriesPoints adds one point element per index,
 * and getPointString turns that index into attributes using the inherited flags hasLabels and
 * hasNoMandatory.
 */
package com.talverex.teechart.exports;

import com.talverex.teechart.IBaseChart;
import com.talverex.teechart.languages.Language;
import com.talverex.teechart.misc.StringBuilder;
import com.talverex.teechart.styles.Series;
import com.talverex.teechart.styles.ValueList;

public class XMLFormat extends DataExportFormat{
	
	private String XMLSeries(Series series)
	{
		return "<series title=\"" +
				escapeXML(series.toString()) +
				"\" type=\"" +
				series.getClass().toString().substring(series.getClass().toString().lastIndexOf(".")+1) +
				 "\">" + getTextLineSeparator() +
				"<points count=\"" +
				Integer.toString(series.getCount()) +
				"\">" +
				getTextLineSeparator() +
				seriesPoints(series) +
				"</points>" +
				getTextLineSeparator() +
				"</series>" +
				getTextLineSeparator() +
				getTextLineSeparator();

	}
	
	private static String escapeXML(String text)
	{
		if (text == null)
			return text;
		// The ampersand is replaced first so the ampersands added by the later entities are not
		// escaped a second time; a null label is passed through unchanged.
		return text.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}

	private String get(ValueList list, int index)
	{
		return " " + 
				list.getName() +
				"=\"" +
				Double.toString(list.getValue(index)) +
				"\"";
	}
	
	
	/**
	 * Builds attributes in a fixed order: optional index, optional text, the non-mandatory list,
	 * the mandatory list, then any extra lists, each as name="value".
	 */
	private String getPointString(int index, Series s)
	{
		StringBuilder result = new StringBuilder(1);		
		result.append((getIncludeIndex()) ? "index=\""+index+"\"" : "");
		
		if (hasLabels)
	        result.append( " text=\"" + escapeXML(s.getLabels().getString(index)) + "\"");
		
	    if (hasNoMandatory)
	        result.append(get(s.getNotMandatory(), index));

	    result.append(get(s.getMandatory(), index));

	    // Starts at list 2 so that positions 0 and 1 are not written again as extra attributes.
	    for (int t=2;t<s.getValuesLists().size();t++)
	    	result.append(get(s.getValueList(t), index));

	    return result.toString();
	}
	
	private String seriesPoints(Series series)
	{
		StringBuilder result = new StringBuilder(1);
		// On an empty series this yields an empty string, so the points element is written with
		// count="0" and no children.
		if (series.getCount() > 0)
			for (int i=0;i<series.getCount();i++)
			{
				result.append( "<point " + getPointString(i,series) + "/>" + getTextLineSeparator());
			}
		return result.toString();
	}
	

	@Override
	protected String getContent()
	{
		prepare();
		StringBuilder result = new StringBuilder(1);
		
		// When a single series is set, its element is the whole output and no chart element is
		// written around it.
		if (series!=null)
			result.append( XMLSeries(series));
		else	
		{
			result.append( "<chart>" + getTextLineSeparator());
			for (int i=0;i<chart.getSeriesCount();i++)
				result.append( XMLSeries(chart.getSeries(i)));
			result.append( "</chart>");

		}
		
		return result.toString();		
	}

	public XMLFormat (IBaseChart ch){
		super( ch );
		setFileExtension("xml");
	}

	@Override
	protected String pointToString (int index )
	{
		return "";
	}
	
	@Override
	public String getFilterFiles()
	{
		return Language.getString("XMLFilter");
	}

}
