/*
 * Base for exporters that turn series data into text with one line per point index. getContent
 * first calls prepare, which inspects the chosen series, or else the first chart series that has
 * points, and sets the shared has* flags. Subclasses read those flags in pointToString, which is
 * called for each index from 0 up to the longest series count. The text is then written to a file
 * or passed to the chart parent's clipboard.
 */
package com.talverex.teechart.exports;

import com.talverex.teechart.IBaseChart;
import com.talverex.teechart.styles.Series;
import com.talverex.teechart.styles.ValueList;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Defines how to export Series data to text files or to the System
 * Clipboard.
 */

public abstract class DataExportFormat
{

	protected IBaseChart chart;
	protected Series series;
	/**
	 * Filled by prepare from one series and then used for the columns of every exported series.
	 */
	protected boolean hasNoMandatory;
	protected boolean hasColors;
	protected boolean hasLabels;
	protected boolean hasMarkPositions;
	private boolean includeLabels = true;
	private String textLineSeparator = "\r\n";
	private boolean includeHeader;
	public String fileExtension = "";
	private boolean includeSeriesTitle;
	private boolean includeIndex;

	public DataExportFormat()
	{
		super();
	}

	public DataExportFormat(IBaseChart chart)
	{
		this.chart = chart;
	}

	public DataExportFormat(IBaseChart chart, Series series)
	{
		this(chart);
		this.series = series;
	}

	/**
	 * True when the not-mandatory list differs from 0, 1, 2 and so on; e.g. values 0, 5, 2 pass
	 * the first and last checks, but the scan finds 5 at index 1. An empty series gives false.
	 */
	private static boolean hasNoMandatoryValues(Series series)
	{
		if (series.getCount() > 0)
		{
			ValueList listNoMandatory = series.getNotMandatory();
			if ((listNoMandatory.getFirst() != 0.0) || (listNoMandatory.getLast() != (series.getCount() - 1)))
				return true;
			else
			// At this point we known that the first and last values are equal to
			// their index but we don't know if all the values are sorted
			{
				int count = (series.getCount() - 1);
				// With 20000 points count becomes 10000, so only indices 0 to 10000 are compared.
				if (count >= 10000)
					count = 10000; // Avoid to loop too many times in case of
									// big series
				else
					count = series.getCount() - 1;

				for (int i = 0; i <= count; i++)
				{
					if (listNoMandatory.getValue(i) != i)
						return true;
				}
			}
		}
		return false;
	}

	private int maxSeriesCount()
	{
		if (series != null)
			return series.getCount();
		else
		{
			// Starts at -1, so with no series in the chart getContent writes no lines.
			int result = -1;
			for (int i = 0; i < chart.getSeriesCount(); i++)
			{
				Series ser = chart.getSeries(i);
				if ((ser).getCount() > result)
					result = (ser).getCount();

			}
			return result;
		}
	}

	private void seriesGuessContents(Series activeSeries)
	{

		hasNoMandatory = hasNoMandatoryValues(activeSeries);
		hasColors = activeSeries.hasColors();
		hasLabels = activeSeries.hasLabels();
		hasMarkPositions = activeSeries.getMarks().getPositions().existCustom();
	}

	public void copyToClipboard()
	{
		chart.getParent().copyToClipboard(getContent());
	}

	protected abstract String pointToString(int i);

	protected String getDataFormat()
	{
		return "";
	}

	protected String getContent()
	{
		prepare();
		int count = maxSeriesCount();
		String result = "";
		// Each point line, including the last, ends with textLineSeparator, which defaults to
		// CRLF.
		for (int i = 0; i < count; i++)
			result += pointToString(i) + textLineSeparator;

		return result;
	}

	public String getFileExtension()
	{
		return fileExtension;
	}

	public boolean getIncludeHeader()
	{
		return includeHeader;
	}

	public boolean getIncludeIndex()
	{
		return includeIndex;
	}

	public boolean getIncludeLabels()
	{
		return includeLabels;
	}

	public boolean getIncludeSeriesTitle()
	{
		return includeSeriesTitle;
	}

	public Series getSeries()
	{
		return series;
	}

	public String getTextLineSeparator()
	{
		return textLineSeparator;
	}

	protected void prepare()
	{
		Series aSeries = series;
		if (aSeries == null)
		{
			aSeries = null;

			// With no series given, the first series with points decides the flags; if none has
			// points, seriesGuessContents is skipped and the flags keep their earlier values.
			if (chart.getSeriesCount() > 0)
			{
				for (int i = 0; i < chart.getSeriesCount(); i++)
				{
					if ((chart.getSeries(i)).getCount() != 0)
					{
						aSeries = chart.getSeries(i);
						break;
					}
				}
			}
		}
		if (aSeries != null)
			seriesGuessContents(aSeries);

		// Runs after guessing so that turning labels off overrides a series that has them.
		if (!includeLabels)
			hasLabels = false;

	}

	public void save(FileWriter file) throws IOException
	{
		PrintWriter writer = new PrintWriter(file);
		writer.write(getContent());
		writer.flush();
		// Closing the PrintWriter also closes the FileWriter passed in, so the caller cannot reuse
		// it.
		writer.close();

	}

	public void save(String fileName) throws IOException
	{
		File file = new File(fileName);
		save(new FileWriter(file));
	}

	public void setFileExtension(String fileExtension)
	{
		this.fileExtension = fileExtension;
	}

	public void setIncludeHeader(boolean value)
	{
		includeHeader = value;
	}

	public void setIncludeIndex(boolean value)
	{
		includeIndex = value;
	}

	public void setIncludeLabels(boolean includeLabels)
	{
		this.includeLabels = includeLabels;
	}

	public void setIncludeSeriesTitle(boolean value)
	{
		includeSeriesTitle = value;
	}

	public void setSeries(Series series)
	{
		this.series = series;
	}

	public void setTextLineSeparator(String separator)
	{
		textLineSeparator = separator;
	}

	public String getFilterFiles()
	{
		return "";
	}

}
