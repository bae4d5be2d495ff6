/*
 * Writes a chart as an HTML page, or as a bare script, that rebuilds the chart with the Tee
 * JavaScript library. save sizes the output and opens a file stream held in a field.
 * addChartToStream then writes the header, the chart constructor, the gradients, the titles and
 * every series. Unless a series emptied the chart, it also writes the legend, axes and custom
 * code, and then the draw call and page footer. Each emit method builds JavaScript assignment
 * lines from a dotted prefix and passes them to addToStream, so they all depend on the stream that
 * save opens first.
 */
package com.talverex.teechart.exports;

import com.talverex.teechart.IBaseChart;
import com.talverex.teechart.Title;
import com.talverex.teechart.axis.Axes;
import com.talverex.teechart.drawing.ChartFont;
import com.talverex.teechart.drawing.Color;
import com.talverex.teechart.drawing.Gradient;
import com.talverex.teechart.drawing.GradientDirection;
import com.talverex.teechart.languages.Language;
import com.talverex.teechart.legend.Legend;
import com.talverex.teechart.legend.LegendAlignment;
import com.talverex.teechart.misc.Utils;
import com.talverex.teechart.styles.Area;
import com.talverex.teechart.styles.Bar;
import com.talverex.teechart.styles.Bubble;
import com.talverex.teechart.styles.Candle;
import com.talverex.teechart.styles.Donut;
import com.talverex.teechart.styles.HorizArea;
import com.talverex.teechart.styles.HorizBar;
import com.talverex.teechart.styles.HorizLine;
import com.talverex.teechart.styles.Line;
import com.talverex.teechart.styles.Pie;
import com.talverex.teechart.styles.Series;
import com.talverex.teechart.styles.SeriesCollection;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class JavascriptFormat extends ImageExportFormat {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Set by emitSeries when a series class has no JavaScript mapping; once true, addChartToStream
	 * skips the legend, axes and custom code.
	 */
	private boolean emptiedChart = false;
	
	// Javascript
	private boolean doFullPage;
	
	/**
	 * Base path put in front of teechart.js and teechart-extras.js in the full-page header.
	 */
	private String sourceScript;
	private String chartName;
	private String canvasName;
	/**
	 * Lines written as they are, after the axes and inside draw(); null writes nothing.
	 */
	private String[] customCode;
	
	/**
	 * Opened by save, and again by emitEmptyChart; addToStream writes every line here.
	 */
	private OutputStream istream;
	private String fileName;
	
	/**
	 * Defaults come from initVars, and the extension is set to html for the exported page.
	 */
	public JavascriptFormat(IBaseChart chart) {
		super(chart);
		initVars();
		this.fileExtension = "html";
	}	
	

	private String BoolStr( Boolean b)
	{
	  String result;	
	  if (b) result = "true";
		  else  result = "false";
	  return result;
	}

    /**
     * Builds the style words placed between the pixel size and the font name, with a trailing
     * space so the name follows directly; bold italic gives " bold italic ", and a plain font
     * gives "".
     */
    private String FontStyle(ChartFont afont)
    {
      String result = "";

      if (afont.getBold()) result = result + " bold";
      if (afont.getItalic()) result = result + " italic";
      if (result != "") result = result + " ";

      return result;
    }

	private void addChartToStream() {
		addHeader();

		// Every later assignment hangs off this chartName variable, which the header declares
		// globally in full-page mode.
		addToStream("  " + chartName + "=new Tee.Chart(\"" + canvasName + "\");");

		emitGradient("  " + chartName + ".panel.format.gradient", 
					 chart.getPanel().getGradient());
						
		emitGradient("  " + chartName + ".walls.back.format.gradient",
					 chart.getWalls().getBack().getGradient());

		emitTitle(   "  " + chartName + ".title", chart.getHeader());

		emitTitle(   "  " + chartName + ".footer", chart.getFooter());

		emitSeriesList(chartName + ".", chart.getSeries());


		// After an unmapped series has been replaced by the annotation output, legend, axes and
		// custom code are left out.
		if (! emptiedChart) {
			emitLegend("  " + chartName + ".legend", chart.getLegend());

			emitAxes(  "  " + chartName + ".axes", chart.getAxes());

			emitCustomCode();
		}

		addToStream("  " + chartName+ ".draw();");

		// Closes the draw() function that addHeader opened, then adds a body that calls draw on
		// load and a canvas sized from the width and height chosen in save.
		if (doFullPage) {
			addToStream( "}");
			addToStream("</script>");

			addToStream("</HEAD>");
			addToStream("<BODY onload=\"draw()\">");
			
			addToStream("<canvas id=\"" + canvasName + "\" width=\"" + getWidth() + "\" height=\"" + getHeight() + "\">");
			
			addToStream("This browser does not seem to support HTML5 Canvas.");
			addToStream("</canvas>");

			addToStream("</BODY>");
			addToStream( "</HTML>");
		}
	}
	
	/**
	 * For index 2 and class Bar this writes "var Series2=chart1.addSeries(new Tee.Bar());", and
	 * emitSeries reuses the name Series2 for later assignments.
	 */
	private void addNew(String prefix, Series aseries, String className) {
		addToStream("  var Series" +
				    chart.getSeriesIndexOf(aseries) + "=" + prefix + 
				    "addSeries(new Tee." + className + "());");
	}

	/**
	 * Reads point 0 with no count check, so it relies on emitSeries calling it only when the
	 * series has points.
	 */
	private String colors(Series aseries) {
		String result = "#" + Utils.colorToHex(aseries.getValueColor(0), false);

	    for (int t = 1; t < aseries.getCount(); t++)
	      result += ",#" + Utils.colorToHex(aseries.getValueColor(t), false);

	    return result;
	}

	/**
	 * Any alignment other than LEFT, RIGHT or TOP becomes "bottom".
	 */
	private String direction(Legend legend) {
		String result;
		
		if (legend.getAlignment() == LegendAlignment.LEFT) result = "left";
		else
	      if (legend.getAlignment() == LegendAlignment.RIGHT) result = "right";
	      else
	        if (legend.getAlignment() == LegendAlignment.TOP) result = "top";
	        else result = "bottom";

	    return result;
	}

	/**
	 * Grouping is switched off so that 2000 is not written as 2,000, which would split the
	 * JavaScript array; count 3 over {1.5, 2000, 3} gives "1.5,2000,3", and count 0 gives "".
	 */
	private String doubles(int count, double[] values) {
	    String result = "";
	    
	    DecimalFormat fo =
	    	    (DecimalFormat) NumberFormat.getInstance(new Locale("en-US"));
	    
	    fo.setGroupingUsed(false);
	    
	    if (count> 0)
	    {
	      result = fo.format(values[0]);

	      for (int t = 1; t < count; t++) {
	    	  String s = fo.format(values[t]);
	        result += "," + s;
	      }
	    }
	    
	    return result;
	}

	/**
	 * Only the label font of each of the four axes is exported.
	 */
	private void emitAxes(String prefix, Axes axes) {
		emitFont(prefix + ".left.labels.format.font", axes.getLeft().getLabels().getFont());
		emitFont(prefix + ".bottom.labels.format.font", axes.getBottom().getLabels().getFont());
		emitFont(prefix + ".right.labels.format.font", axes.getRight().getLabels().getFont());
		emitFont(prefix + ".top.labels.format.font", axes.getTop().getLabels().getFont());
	}

	private void emitCustomCode() {
		if (customCode!=null)
			for ( int t=0; t<customCode.length; t++)
				addToStream(customCode[t]);
	}
	
	/**
	 * Opens a new stream on fileName, then writes the header, the chart constructor and an orange
	 * annotation with the localized not-supported message, added to the chart's tools;
	 * addChartToStream still appends the draw call and page footer afterwards.
	 */
	private void emitEmptyChart() {
		try {
			istream = new FileOutputStream(fileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		addHeader();

		addToStream("  " + chartName + "=new Tee.Chart(\"" + canvasName + "\");");
		addToStream("  a2=new Tee.Annotation(" + chartName + ");");

		addToStream("  a2.format.fill=\"orange\";");
		addToStream("  a2.format.stroke.color=\"blue\";");
		addToStream("  a2.format.font.style=\"18px Arial\";");
		addToStream("  a2.format.font.fill=\"brown\";");

		addToStream("  a2.text=\"" + Language.getString("JScriptNonSupportMsg") + "\";");
		addToStream("  a2.position.x=100;");
		addToStream("  a2.position.y=50;");
		addToStream("  " + chartName + ".tools.add(a2);");
	}

	/**
	 * A 10-point bold Arial gives round(13.33)=13, so the style is "13px  bold Arial"; the fill is
	 * the font color as hex.
	 */
	private void emitFont(String prefix, ChartFont font) {
	    // Note - ChartFont.getSize uses Points (72 PPI) for the font size, so it 
		// has a 96/72 factor to change Points to Pixels (96 PPI) for Javascript
		addToStream(prefix + ".style=\"" + Math.round(font.getSize() * 96.0 / 72.0) + "px " +
				    FontStyle(font) + font.getName() + "\";");
		
		addToStream(prefix + ".fill=\"#" + Utils.colorToHex(font.getColor(), false) + "\";");
	}
	
	/**
	 * Writes start and end colors, direction and visibility even when the gradient is hidden.
	 */
	private void emitGradient(String prefix, Gradient g) {
	    addToStream(prefix + ".colors = [" + gradientColors(g.getStartColor(),g.getEndColor()) + "];");
	    addToStream(prefix + ".direction = \"" + gradientDirection(g.getDirection()) + "\";");
	    addToStream(prefix + ".visible = " + BoolStr(Boolean.valueOf(g.getVisible())) + ";");
	}

	private void emitLegend(String prefix, Legend legend) {
		addToStream(prefix + ".position=\"" + direction(legend) + "\";");
		emitFont(prefix + ".format.font", legend.getFont());
		emitGradient(prefix + ".format.gradient", legend.getGradient());
	}

	/**
	 * Classes are compared exactly, so a subclass of a mapped style matches no branch and takes
	 * the empty-chart path.
	 */
	private void emitSeries(String prefix, Series aseries) {
		String mypre;
		
		if (aseries.getClass() == Line.class)
			addNew(prefix, aseries, "Line");
		  else if (aseries.getClass() == Area.class)
		    addNew(prefix, aseries, "Area");
		  else if (aseries.getClass() == Bar.class)
		    addNew(prefix, aseries, "Bar");
		  else if (aseries.getClass() == HorizLine.class)
		    addNew(prefix, aseries, "HorizLine");
		  else if (aseries.getClass() == HorizArea.class)
		    addNew(prefix, aseries, "HorizArea");
		  else if (aseries.getClass() == HorizBar.class)   
		    addNew(prefix, aseries, "HorizBar");
		  else if (aseries.getClass() == Pie.class)
		    addNew(prefix, aseries, "Pie");
		  else if (aseries.getClass() == Bubble.class)
		    addNew(prefix, aseries, "Bubble");
		  else if (aseries.getClass() == Donut.class)    
		    addNew(prefix, aseries, "Donut");
		  else if (aseries.getClass() == Candle.class)    
			addNew(prefix,aseries, "Candle");
		  else {
		    emptiedChart = true;
		    emitEmptyChart();
		    return;
		  }

		// Same SeriesN name that addNew declared, built from the chart's index of this series.
		mypre = "  Series" + chart.getSeriesIndexOf(aseries) + ".";

		addToStream(mypre + "title=\"" + escape(aseries.toString()) + "\";");

		// When the color is empty no fill is written, so the library default applies.
		if (!aseries.getColor().isEmpty()) {
			addToStream(mypre + "format.fill=\"#" + Utils.colorToHex(aseries.getColor(), false) + "\";");
		}

		if (aseries.getColorEach()) addToStream(mypre + "colorEach=\"yes\";");
		  else addToStream(mypre + "colorEach=\"no\";");

		// Data arrays are written only when there are points, which also guards the index-0 reads
		// in colors and labels.
		if (aseries.getCount() > 0) {
		    addToStream(mypre + "data.values=[" + doubles(aseries.getCount(), aseries.getMandatory().getValues()) + "];");

		    // When hasNoMandatoryValues is true, the non-mandatory value list is also written as
		    // data.x, with the same count.
		    if (aseries.hasNoMandatoryValues())
		      addToStream(mypre + "data.x=[" + doubles(aseries.getCount(), aseries.getNotMandatory().getValues()) + "];");

		    if (aseries.hasColors())
		      addToStream(mypre + "palette=[" + colors(aseries) + "];");

		    if (aseries.hasLabels())
		      addToStream(mypre + "data.labels=[" + labels(aseries) + "];");
		}
		
	    addToStream(mypre + "marks.visible=" + BoolStr(Boolean.valueOf(aseries.getMarks().getVisible())) + ";");
	}
	
	private void emitSeriesList(String prefix, SeriesCollection serieslist) {
	    for ( int t=0; t<serieslist.size(); t++) {
		      emitSeries(prefix, serieslist.getSeries(t));
		}
	}
	
	/**
	 * Lines are joined with the two characters backslash and n, so a two-line title "A","B"
	 * becomes text="A\nB" on one JavaScript line; an empty array gives "".
	 */
	private void emitStrings(String prefix, String[] values) {
	    String s = prefix + "=\"";
	    for ( int t=0; t<values.length;t++) {
	    	if (t>0) s+="\\n";
	    	s += values[t];
	    }
	    
	    addToStream(s + "\";");
	}
	
	/**
	 * A title with null lines writes neither text nor font.
	 */
	private void emitTitle(String prefix, Title title) {
		if (title.getLines()!=null) {
			emitStrings( prefix + ".text", title.getLines());
			emitFont( prefix + ".format.font", title.getFont());
		}
	}

	private String gradientColors(Color c1, Color c2) {
		String result = "\"#" + Utils.colorToHex(c1, false);
		
	    result += "\", \"#" + Utils.colorToHex(c2, false) + "\"";
	    
	    return result;
	}
	
	/**
	 * Any direction not matched here, including null, becomes "bottomtop".
	 */
	private String gradientDirection(GradientDirection g)
	{
	  String result;
	  if (g == GradientDirection.BACKDIAGONAL) result = "diagonalup";
	  else
	  if (g == GradientDirection.FORWARDDIAGONAL) result = "diagonaldown";
	  else
	  if (g == GradientDirection.HORIZONTAL) result = "leftright";
	  else
	  if (g == GradientDirection.VERTICAL) result = "topbottom";
	  else result = "bottomtop";
		  
	  return result;
	}
	
	/**
	 * Reads label 0 with no count check, so it relies on emitSeries calling it only when the
	 * series has points.
	 */
	private String labels(Series aseries) {
		String result = "\"" + escape(aseries.getLabels().getString(0)) + "\"";

	    for (int t = 1; t < aseries.getCount(); t++)
	        result += ",\"" + escape(aseries.getLabels().getString(t)) + "\"";

	    return result;
	}

	/**
	 * Backslashes are doubled before quotes are escaped, so the backslashes added for quotes are
	 * not doubled again; a"b\c becomes a\"b\\c.
	 */
	private String escape(String s) {
		if (s == null) return null;
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}
	
	/**
	 * Writes nothing when doFullPage is false, so the output starts directly with the chart
	 * statements.
	 */
	protected void addHeader() {

		if (doFullPage) {
			addToStream( "<HTML>");
			addToStream( "<head>");

			// Every space is removed from the header text, so "Sales Report" becomes the title
			// SalesReport.
			addToStream("<title>" + chart.getHeader().getText().replace(" ", "").trim() + "</title>");

			addToStream("<script src=\"" + sourceScript + "/teechart.js\" type=\"text/javascript\"></SCRIPT>");
			addToStream("<script src=\"" + sourceScript + "/teechart-extras.js\" type=\"text/javascript\"></SCRIPT>");

			addToStream("<script type=\"text/javascript\">");

			// Global Chart variable:
			addToStream("var " + chartName + ";");

			// Left open here and closed by addChartToStream after the draw call.
			addToStream("function draw() {");
		}
	}
	

	  /**
	   * A newline ends every line, and getBytes encodes it with the platform default charset.
	   */
	  protected void addToStream(String text)
	  {
	    text = text + "\n";
		
	    try {
			istream.write(text.getBytes());
		} catch (IOException e) {
		}

	  }

	public String getChartName() {
		return chartName;
	}
	
	public String[] getCustomCode() {
		return customCode;	
	}
	
	public String getSourceScriptPath() {
		return sourceScript;
	}
	
	/**
	 * Also called by the constructor, so calling it later resets the canvas name, chart name, page
	 * mode and script path.
	 */
	public void initVars() {
		canvasName = "canvas1";
		chartName = "chart1";

		doFullPage = true;
		sourceScript = "http://charts.example/files/public/teechart/html5/jscript/src";
	}
	
	/**
	 * Width and height fall back to 600 by 400 when the chart's own size is not positive; a
	 * FileNotFoundException from opening the file reaches the caller, and the stream is closed in
	 * finally.
	 */
	@Override
	public void save(String afileName) throws FileNotFoundException {
		if (chart.getWidth()>0) setWidth(chart.getWidth());
		else setWidth(600);
		
		if (chart.getHeight()>0)  setHeight(chart.getHeight());
		else  setHeight(400);
		
		// Set filename to save when all data ready:
		fileName = afileName;

		// Open file stream:
		istream = new FileOutputStream(fileName);

		try {
			addChartToStream();
			istream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				istream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void setChartName(String value) {
		chartName = value;
	}
	
	public void setCustomCode(String[] value) {
		customCode = value;
	}
	
	public void setSourceScriptPath(String value) {
		sourceScript = value;
	}


}
