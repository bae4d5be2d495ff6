/*
 * Writes series data as an HTML table whose columns line up across series. getContent wraps the
 * base class's per-index rows in a bordered table and can put a series-title row and a column-name
 * row first. Each row holds an optional index cell, then one block of cells per exported series,
 * laid out by the flags prepare set from a single series. Shorter series are padded with empty
 * cells so later blocks keep their columns.
 */
package com.talverex.teechart.exports;

import com.talverex.teechart.IBaseChart;
import com.talverex.teechart.languages.Language;
import com.talverex.teechart.misc.StringBuilder;
import com.talverex.teechart.styles.Series;

/**
 * Defines how to export Series data to HTML files.
 */

public class HTMLFormat extends DataExportFormat
{

	private String emptyCell = "<td></td>";

	public HTMLFormat(IBaseChart chart)
	{
		super(chart);
		setFileExtension("htm");
	}

	private String cellDouble(double v)
	{
		// Uses Java's default double text, so 2 becomes "2.0" and 1e7 becomes "1.0E7".
		return "<td>" + Double.toString(v) + "</td>";
	}

	private String getPointString(int valueIndex)
	{

		StringBuilder result = new StringBuilder(1);
		result.append(this.getIncludeIndex() ? "<td>" + valueIndex + "</td>" : "");

		if (series != null)
		{
			result.append(getPointStringSeries(series, valueIndex));
		}
		else
		{
			// With no series set, every chart series adds its block in chart order, including
			// series with no points.
			for (int i = 0; i < chart.getSeriesCount(); i++)
			{
				result.append(getPointStringSeries(chart.getSeries(i), valueIndex));
			}
		}

		return result.toString();
	}

	private String getPointStringSeries(Series series, int valueIndex)
	{

		StringBuilder result = new StringBuilder("");
		// Past the end of a shorter series, emits one empty cell per column it would fill; e.g.
		// with hasLabels set, hasNoMandatory clear and three value lists, index 5 of a 3-point
		// series gives three blank cells.
		if ((series.getCount() - 1) < valueIndex)
		{
			if (hasLabels)
			{
				result.append(emptyCell);
			}
			if (hasNoMandatory)
			{
				result.append(emptyCell);
			}
			result.append(emptyCell);
			// Lists from index 2 on get one column each after the not-mandatory and mandatory
			// ones, matching headerSeries.
			for (int i = 2; i < series.getValuesLists().size(); i++)
			{

				result.append(emptyCell);
			}
		}
		else
		{
			if (hasLabels)
			{
				result.append("<td>" + series.getLabels().getString(valueIndex) + "</td>");
			}
			if (hasNoMandatory)
			{
				result.append(cellDouble(series.getNotMandatory().getValue(valueIndex)));
			}
			result.append(cellDouble(series.getMandatory().getValue(valueIndex)));
			for (int i = 2; i < series.getValuesLists().size(); i++)
			{

				result.append(cellDouble(series.getValueList(i).getValue(valueIndex)));
			}
		}

		return result.toString();
	}

	private String header()
	{
		StringBuilder result = new StringBuilder("<tr>");
		if (getIncludeIndex())
		{
			// The index column is headed by the "Index" string from Language; titleHeader puts a
			// blank cell in this place.
			result.append("<td>" + Language.getString("Index") + "</td>");
		}

		if (series != null)
		{
			result.append(headerSeries(series));
		}
		else
		{
			for (int i = 0; i < chart.getSeriesCount(); i++)
			{
				result.append(headerSeries(chart.getSeries(i)));
			}
		}
		result.append("</tr>");
		return result.toString();
	}

	private String headerSeries(Series aSeries)
	{
		StringBuilder result = new StringBuilder(1);
		if (hasLabels)
		{
			result.append("<td>" + Language.getString("Text") + "</td>");
		}
		if (hasNoMandatory)
		{
			result.append("<td>" + aSeries.getNotMandatory().getName() + "</td>");
		}
		// Column names come from each value list's own name, while the labels column uses the
		// "Text" string.
		result.append("<td>" + aSeries.getMandatory().getName() + "</td>");
		for (int k = 2; k < aSeries.getValuesLists().size(); k++)
		{
			result.append("<td>" + aSeries.getValueList(k).getName() + "</td>");
		}
		return result.toString();
	}

	private String headerSeriesTitle(Series aSeries)
	{
		StringBuilder result = new StringBuilder(1);
		if (hasLabels)
		{
			result.append("<td>" + aSeries.toString() + "</td>");
		}
		if (hasNoMandatory)
		{
			// The title goes in the not-mandatory cell only when no label cell precedes it;
			// otherwise this cell stays blank.
			if (!hasLabels)
			{
				result.append("<td>" + aSeries.toString() + "</td>");
			}
			else
			{
				result.append("<td></td>");
			}
		}

		// The title cell goes first, with the other cells left empty when a labels or X column is
		// present; e.g. labels plus Y gives "title, blank".
		if (!hasLabels && !hasNoMandatory)
		{
			result.append("<td>" + aSeries.toString() + "</td>");
		}
		else
		{
			result.append("<td></td>");
		}

		for (int k = 2; k < aSeries.getValuesLists().size(); k++)
		{
			result.append("<td></td>");
		}
		return result.toString();
	}

	@Override
	public String getFilterFiles()
	{
		return Language.getString("HTMLFilter");
	}

	@Override
	protected String pointToString(int valueIndex)
	{
		return "<tr>" + getPointString(valueIndex) + "</tr>";
	}

	private String titleHeader()
	{
		StringBuilder result = new StringBuilder("<tr>");
		if (getIncludeIndex())
		{
			// Blank cell above the index column keeps the title cells aligned with the data.
			result.append("<td></td>");
		}
		if (series != null)
		{
			result.append(headerSeriesTitle(series));
		}
		else
		{
			for (int i = 0; i < chart.getSeriesCount(); i++)
			{
				result.append(headerSeriesTitle(chart.getSeries(i)));
			}
		}
		result.append("</tr>");
		return result.toString();
	}

	@Override
	protected String getContent()
	{
		// prepare runs here so the header rows see the flags; super.getContent calls it again
		// before writing the rows.
		prepare();
		StringBuilder result = new StringBuilder(1);
		result.append("<table border=\"1\">" + getTextLineSeparator());
		if (getIncludeSeriesTitle())
		{
			result.append(titleHeader() + getTextLineSeparator());
		}
		if (getIncludeHeader())
		{
			result.append(header() + getTextLineSeparator());
		}
		result.append(super.getContent() + "</table>");
		return result.toString();
	}

}
