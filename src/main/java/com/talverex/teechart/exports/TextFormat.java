/*
 * Exports chart data as delimited text with a txt extension, using a delimiter read from the
 * language strings. getContent runs prepare, then optionally writes a series-title row and a
 * column-header row, then appends the base class content and a final line separator. Each data row
 * comes from pointToString, which joins the fields of one point index across either the selected
 * series or every series in the chart.
 */
package com.talverex.teechart.exports;

import com.talverex.teechart.IBaseChart;
import com.talverex.teechart.languages.Language;
import com.talverex.teechart.styles.Series;

public class TextFormat extends DataExportFormat
{
	/**
	 * The delimiter to be used inside the text file.
	 */
	public String textDelimiter;

	public TextFormat(IBaseChart mchart)
	{
		super(mchart);
		textDelimiter = Language.getString("TabDelimiter"); //$NON-NLS-1$
		setFileExtension("txt"); //$NON-NLS-1$
	}

	/**
	 * Puts s after st with a delimiter in between, so building a row from an empty string leaves
	 * one leading delimiter, which is removed later.
	 */
	private String add(String s, String st)
	{
		return st + textDelimiter + s;
	}

	/**
	 * Writes one series' fields for row t in the order label, non-mandatory value, mandatory
	 * value, then value lists from index 2. A series with fewer than t+1 points gets empty fields,
	 * which keeps the columns aligned.
	 */
	private String doSeries(int t, Series MySeries)
	{
		String Sep = ""; //$NON-NLS-1$

		if (hasLabels)
			if (MySeries.getCount() > t)
				Sep = add(MySeries.getLabels().getString(t), ""); //$NON-NLS-1$
			else
				Sep = add("", ""); //$NON-NLS-1$ //$NON-NLS-2$

		// With a delimiter of ";", label "A", X 1.0 and Y 2.0 the row builds up as ";A", then
		// ";A;1.0", then ";A;1.0;2.0", and the leading ";" is stripped on return.
		if (hasNoMandatory)
			if (MySeries.getCount() > t)
				Sep = add(Double.toString(MySeries.getNotMandatory().getValue(t)), Sep);
			else
				Sep = add("", Sep); //$NON-NLS-1$

		if (MySeries.getCount() > t)
			Sep = add(Double.toString(MySeries.getMandatory().getValue(t)), Sep);
		else
			Sep = add("", Sep); //$NON-NLS-1$

		for (int t2 = 2; t2 < MySeries.getValuesLists().size(); t2++)
			if (MySeries.getCount() > t)
				Sep += textDelimiter + Double.toString(MySeries.getValueList(t2).getValue(t));
			else
				Sep += textDelimiter + ""; //$NON-NLS-1$

		// The leading delimiter is removed as literal text, so regex metacharacters in it do not
		// matter.
		return Sep.startsWith(textDelimiter) ? Sep.substring(textDelimiter.length()) : Sep;
	}

	/**
	 * Produces the column-name row; when an index is included, "Index" comes first and is followed
	 * by a delimiter.
	 */
	private String header()
	{
		String result = ""; //$NON-NLS-1$

		if (getIncludeIndex())
			result = Language.getString("Index"); //$NON-NLS-1$

		if (result.length() != 0)
			result += textDelimiter;

		// A selected series limits the header to that series; otherwise every series' columns are
		// joined, and with no series only the index name remains.
		if (series != null)
			result += headerSeries(series);
		else if (chart.getSeriesCount() > 0)
		{
			result += headerSeries(chart.getSeries(0));
			for (int t = 1; t < chart.getSeriesCount(); t++)
				result += textDelimiter + headerSeries(chart.getSeries(t));
		}

		return result;
	}

	/**
	 * Lists the same columns as doSeries and in the same order, so header cells line up with data
	 * cells.
	 */
	private String headerSeries(Series MySeries)
	{
		String Sep = ""; //$NON-NLS-1$

		if (hasLabels)
			Sep = Sep + Language.getString("Text") + textDelimiter; //$NON-NLS-1$

		if (hasNoMandatory)
			Sep = Sep + MySeries.getNotMandatory().getName() + textDelimiter;

		Sep = Sep + MySeries.getMandatory().getName();

		for (int t = 2; t < MySeries.getValuesLists().size(); t++)
			Sep = Sep + textDelimiter + MySeries.getValueList(t).getName();

		return Sep;
	}

	/**
	 * Puts the series title in the first column of its block and leaves the other cells blank.
	 * With labels only and a delimiter of ";" the result is "Title;;": one cell for the label, one
	 * for the mandatory value, and a trailing separator.
	 */
	private String headerSeriesTitle(Series MySeries)
	{
		String result = ""; //$NON-NLS-1$

		if (hasLabels)
			result = result + MySeries.toString() + textDelimiter;

		if (hasNoMandatory)
			result = result + (hasLabels ? "" : MySeries.toString()) + textDelimiter; //$NON-NLS-1$

		// When neither labels nor non-mandatory values are shown, the title has not been written
		// yet, so it goes here.
		result = (hasLabels || hasNoMandatory) ? result + textDelimiter : result
				+ MySeries.toString() + textDelimiter;

		for (int t = 2; t < MySeries.getValuesLists().size(); t++)
			result = result + textDelimiter;

		return result;
	}

	private String headerTitle()
	{
		String result = ""; //$NON-NLS-1$

		if (getIncludeIndex())
			result = result + textDelimiter;

		if (series != null)
			result = result + headerSeriesTitle(series);
		else
			for (int t = 0; t < chart.getSeriesCount(); t++)
				result = result + headerSeriesTitle(chart.getSeries(t));

		// Each series block ends with a separator, so the last character of the row is dropped.
		return result.substring(0, result.length() - 1);
	}

	@Override
	protected String getContent()
	{
		String result = ""; //$NON-NLS-1$

		prepare();

		if (getIncludeSeriesTitle())
			result += headerTitle() + getTextLineSeparator();

		if (getIncludeHeader())
			result += header() + getTextLineSeparator();

		result += super.getContent();
		result += getTextLineSeparator();
		return result;
	}

	@Override
	public String getFilterFiles()
	{
		return Language.getString("TextFilter"); //$NON-NLS-1$
	}

	/**
	 * Builds one data row; with the index included and a delimiter of ";" point 5 gives
	 * "5;A;1.0;2.0".
	 */
	@Override
	protected String pointToString(int Index)
	{
		String result = ""; //$NON-NLS-1$

		if (getIncludeIndex())
			result = Integer.toString(Index);

		if (series != null)
			result += textDelimiter + doSeries(Index, series);
		else
			for (int t = 0; t < chart.getSeriesCount(); t++)
				result += textDelimiter + doSeries(Index, chart.getSeries(t));

		// Removes the leading delimiter left when no index column is written. The same regex
		// removal as literal text as in doSeries applies here.
		return result.startsWith(textDelimiter) ? result.substring(textDelimiter.length()) : result;
	}
}
