/*
 * Renders chart drawing calls as SVG markup, written one piece at a time to the output stream
 * through addToStream. The constructor writes the XML declaration, initWindow adds the doctype and
 * the opening svg element sized from the chart bounds, each drawing method emits its elements, and
 * showImage closes the svg element, so calls must come in that order. Private helpers build
 * attribute text for colors, fills, strokes, points and fonts in the shared m_String field and
 * return it. A clip opens a group that stays open until unClip, and lines run from a pen position
 * kept between moveTo and lineTo.
 */
package com.talverex.teechart.drawing;

import com.talverex.teechart.Aspect;
import com.talverex.teechart.IBaseChart;
import com.talverex.teechart.PointDouble;
import com.talverex.teechart.Rectangle;
import com.talverex.teechart.misc.Utils;

import java.io.OutputStream;

public class Graphics3DSVG extends Graphics3DVectorial {

	private static final long serialVersionUID = 1L;
	/**
	 * Grows with every clip and is never decreased, so each clipPath gets its own id: Clip1, Clip2
	 * and so on.
	 */
	private int iClipCount;
	/**
	 * Scratch buffer shared by every helper; each helper overwrites it and returns it, so a caller
	 * must take the returned value before calling another helper.
	 */
	private String m_String;
	/**
	 * Current pen position, set by moveTo and moved to the end point by each lineTo.
	 */
	private int fx;
	private int fy;
	/**
	 * Number of clip groups still open; unClip closes one "</g>" per count and does nothing at
	 * zero.
	 */
	private int iClipStack;
	private int iGradientCount;

	private String SVGBrushPen(boolean pen) {
		return SVGBrushPen(getBrush(), pen);
	}

	/**
	 * The fill text survives the SVGPen call below because a compound assignment saves the left
	 * operand's value before evaluating the right side, even though SVGPen overwrites m_String.
	 */
	private String SVGBrushPen(ChartBrush brush, boolean pen) {

		if (brush.getVisible()) {
			m_String = " fill=" + SVGColor(brush.getColor());
			// Transparency is a percentage, so 25 gives an opacity of 0.75 and writes
			// fill-opacity="0.75"; at 0 the opacity is 1 and no attribute is added.
			float opac = 1 - brush.getTransparency() * 0.01f;
			if (opac < 1) {
				String sAux = Float.toString(opac).replace(',', '.');
				m_String = m_String + " fill-opacity=\"" + sAux + "\"";
			}
		} else
			m_String = " fill=\"none\"";

		if (pen)
			m_String += SVGPen(false);

		return m_String;
	}

	/**
	 * Opens the group and the clipPath definition; the caller writes the clip shape, SVGEndClip
	 * closes clipPath and defs, and the group stays open so that later drawing is clipped until
	 * unClip.
	 */
	private void SVGClip() {
		iClipStack++;
		iClipCount++;
		String ss = "Clip" + Integer.toString(iClipCount);

		addToStream("<g clip-path=\"url(#" + ss + ")\">");
		addToStream("<defs>");
		addToStream("<clipPath id=\"" + ss + "\" style=\"clip-rule:nonzero\">");
	}

	public Graphics3DSVG(OutputStream ins, IBaseChart chart) {
		super(ins, chart);
		// Written at construction so the declaration precedes the doctype and svg tag that
		// initWindow adds.
		addToStream("<?xml version=\"1.0\" standalone=\"no\"?>");
		docType = "<!DOCTYPE svg PUBLIC \" -//W3C//DTD SVG 1.1//EN\" \"http://www.w3.org/Graphics/SVG/1.1/DTD/svg11.dtd\">";
		antiAliasing = true;
	}

	private void drawBrushImage(Rectangle r) {
	}

	/**
	 * Colors are compared by reference, so a named keyword is used only for those exact constant
	 * instances; any other color, even one with equal components, becomes "rgb(r,g,b)".
	 */
	private String SVGColor(Color c) {
		m_String = "";
		if (c == Color.black)
			m_String = "\"black\"";
		else if (c == Color.SILVER)
			m_String = "\"silver\"";
		else if (c == Color.GRAY)
			m_String = "\"gray\"";
		else if (c == Color.white)
			m_String = "\"white\"";
		else if (c == Color.MAROON)
			m_String = "\"maroon\"";
		else if (c == Color.red)
			m_String = "\"red\"";
		else if (c == Color.PURPLE)
			m_String = "\"purple\"";
		else if (c == Color.FUCHSIA)
			m_String = "\"fuchsia\"";
		else if (c == Color.green)
			m_String = "\"green\"";
		else if (c == Color.LIME)
			m_String = "\"lime\"";
		else if (c == Color.OLIVE)
			m_String = "\"olive\"";
		else if (c == Color.yellow)
			m_String = "\"yellow\"";
		else if (c == Color.NAVY)
			m_String = "\"navy\"";
		else if (c == Color.BLUE)
			m_String = "\"blue\"";
		else if (c == Color.TEAL)
			m_String = "\"teal\"";
		else if (c == Color.AQUA)
			m_String = "\"aqua\"";
		else {
			m_String += "\"rgb(" + Integer.toString(c.getRed()) + ",";
			m_String += Integer.toString(c.getGreen()) + ",";
			m_String += Integer.toString(c.getBlue()) + ")\"";
		}

		return m_String;
	}

	/**
	 * Converts a bounding box to centre and radii with integer division, so (10,20,50,40) gives
	 * cx=30 cy=30 rx=20 ry=10, and an odd width loses half a pixel.
	 */
	private String SVGEllipse(int x0, int y0, int x1, int y1) {
		int xx = (x1 + x0) / 2;
		int yy = (y1 + y0) / 2;

		int rx = (x1 - x0) / 2;
		int ry = (y1 - y0) / 2;

		m_String = "cx=\"" + Integer.toString(xx) + "\" cy=\""
				+ Integer.toString(yy);
		m_String += "\" rx=\"" + Integer.toString(rx) + "\" ry=\""
				+ Integer.toString(ry) + "\"";

		return m_String;
	}

	/**
	 * Leaves the clip group opened by SVGClip open on purpose; unClip closes it.
	 */
	private void SVGEndClip() {
		addToStream("</clipPath>");
		addToStream("</defs>");
	}

	// params

	public String docType;
	/**
	 * When true, initWindow adds a text-antialiasing style to the svg element.
	 */
	public boolean antiAliasing;

	/**
	 * With fillPen true, fill="none" is added so that lines, polylines and arc paths are not
	 * filled with SVG's default black fill.
	 */
	private String SVGPen(boolean fillPen) {

		if (getPen().getVisible()) {
			m_String = "";

			if (fillPen)
				m_String = " fill=\"none\"";

			m_String += " stroke=" + SVGColor(getPen().getColor());

			// A width of 1 is left out because 1 is SVG's default stroke width.
			if (getPen().getWidth() > 1)
				m_String += " stroke-width=\""
						+ Integer.toString(getPen().getWidth()) + "\"";

			if (getPen().getStyle() != DashStyle.SOLID)
				m_String += " stroke-dasharray=\"" + penStyle(getPen()) + "\" ";

			if (getPen().getEndCap() == LineCap.BEVEL)
				m_String += " stroke-linecap=\"square\"";
			else if (getPen().getEndCap() == LineCap.MITER)
				m_String += " stroke-linecap=\"flat\"";

		} else
			m_String = " stroke=\"none\"";

		return m_String;
	}

	private String SVGPoints(Point[] points) {
		m_String = "points=\"";

		for (int t = 0; t < points.length; t++)
			m_String += pointToStr(points[t].x, points[t].y) + " ";

		m_String += "\"";
		return m_String;
	}

	private String SVGPoints(PointDouble[] points) {
		m_String = "points=\"";

		for (int t = 0; t < points.length; t++)
			m_String += pointToStr(points[t].x, points[t].y) + " ";
		m_String += "\"";
		return m_String;
	}

	private String SVGRect(Rectangle rect) {
		int w = rect.width;
		int h = rect.height;

		m_String = "x=\"" + Integer.toString(rect.getLeft()) + "\" y=\""
				+ Integer.toString(rect.getTop()) + "\" ";
		m_String += " width=\"" + Integer.toString(w) + "\"";
		m_String += " height=\"" + Integer.toString(h) + "\"";

		return m_String;
	}

	/**
	 * Escapes text for XML content. Letters, digits and surrogate pairs pass through, the five XML special
	 * characters get named entities, and everything else, spaces included, becomes a numeric
	 * reference such as "&#32;".
	 */
	private String SVGText(String txt) {
		String result = "";
		char[] chars = txt.toCharArray();

		for (char c : chars) {
			// Surrogates are copied raw so that a pair stays one character; a numeric reference to
			// a lone surrogate half is not valid XML.
			if (Character.isLetterOrDigit(c) || Character.isSurrogate(c)) {
				result += c;
			} else if (c == '"')
				result += "&quot;";
			else if (c == '&')
				result += "&amp;";
			else if (c == '<')
				result += "&lt;";
			else if (c == '>')
				result += "&gt;";
			else if (c == '\'')
				result += "&apos;";
			else
				// numeric character reference
				result += ("&#" + (int) c + ";");
		}
		return result;
	}

	private void addEnd(String s) {
		addToStream(s + "/>");
	}

	private void doText(int x, int y, String Text, double a, Color c) {

		// The baseline is raised by 1.25 times the font size, so size 10 at y=100 gives 87.5,
		// which the casts below truncate to 87.
		double dd = 1.25;
		double yy = font.getSize() * dd;
		yy = y - yy;

		if (a != 0.0) {
			// The angle is negated because SVG rotation turns clockwise with y pointing down; a=90
			// writes rotate(-90). The text is translated to its anchor first so that it turns
			// about that point, and the extra group is closed after the text.
			a *= -1;
			int ia = Utils.round(a);
			m_String = "<g transform=\"translate(" + Integer.toString(x) + ","
					+ Integer.toString((int) yy) + ") ";
			m_String += "rotate(" + Integer.toString(ia) + ")\">";
			addToStream(m_String);
			m_String = "<text x=\"0\" y=\"0\" ";
		} else
			m_String = "<text x=\"" + Integer.toString(x) + "\" y=\""
					+ Integer.toString((int) yy) + "\" ";

		m_String += fontProperties(font);

		if (getTextAlign() == StringAlignment.CENTER)
			m_String += " text-anchor=\"middle\"";
		else if (getTextAlign() == StringAlignment.FAR)
			m_String += " text-anchor=\"end\"";
		else
			m_String += " text-anchor=\"start\"";

		m_String += " fill=" + SVGColor(c) + ">";
		addToStream(m_String);

		m_String = SVGText(Text);
		addToStream(m_String);

		addToStream("</text>");
		if (a != 0.0)
			addToStream("</g>");
	}

	private String fontProperties(ChartFont f) {

		// The size is written in points, not pixels.
		m_String = "font-family=\"" + f.getName().toString() + "\" font-size=\""
				+ Integer.toString(f.getSize()) + "pt\" ";

		if (f.getBold())
			m_String += " font-weight=\"bold\"";

		if (f.getItalic())
			m_String += " font-style=\"italic\"";

		if (f.getUnderline())
			m_String += " text-decoration=\"underline" + (f.getStrikeout() ? " line-through\"" : "\"");

		// If the font is both underlined and struck out, both values share one text-decoration.
		else if (f.getStrikeout())
			m_String += " text-decoration=\"line-through\"";

		return m_String;
	}

	private void internalRect(ChartBrush ChartBrush, Rectangle rect,
			boolean withPen, boolean rounded) {

		// Nothing is written when the brush is hidden and no visible pen is requested.
		if (ChartBrush.getVisible() || (withPen && getPen().getVisible())) {
			// SVGRect's result is captured before SVGBrushPen overwrites m_String, since Java
			// evaluates the concatenation left to right.
			m_String = "<rect " + SVGRect(rect) + SVGBrushPen(ChartBrush, withPen);
			if (rounded)
				m_String += " rx=\"5\"";

			addEnd(m_String);

		}
	}

	/**
	 * Gives the stroke-dasharray pattern in user units; SOLID and any style not listed give an
	 * empty string.
	 */
	private String penStyle(ChartPen p) {

		m_String = "";
		if (p.getStyle() == DashStyle.DOT)
			m_String = "2, 2";
		else if (p.getStyle() == DashStyle.DASH)
			m_String = "4, 2";
		else if (p.getStyle() == DashStyle.DASHDOT)
			m_String = "4, 2, 2, 2";
		else if (p.getStyle() == DashStyle.DASHDOTDOT)
			m_String = "4, 2, 2, 2, 2, 2";

		return m_String;
	}

	private String pointToStr(int x, int y) {
		m_String = Integer.toString(x) + "," + Integer.toString(y);
		return m_String;
	}

	private void prepareShape() {
		m_String = "<polygon" + SVGBrushPen(true);
		addToStream(m_String);
	}

	/**
	 * The sizes come from the chart bounds at the time initWindow runs.
	 */
	private String theBounds() {
		// Returns the image bounds
		// like 'width="1024px" height="768px"'

		m_String = "width=\"";
		m_String += chart.getChartBounds().width + "px\" ";
		m_String += "height=\"";
		m_String += chart.getChartBounds().height + "px\"";

		return m_String;
	}

	// TGraphics3D overrides

	public void arc(int x1, int y1, int x2, int y2, double a1, double a2) {
		// x1,y1 x2,y2 left,top right,bottom angles in degrees

		if (getPen().getVisible()) {
			Rectangle rect = Utils.fromLTRB(x1, y1, x2, y2);
			PointDouble p1, p2;

			// The end point is taken at 360 - a2 + a1 degrees, and the path is written with
			// large-arc flag 0 and sweep flag 1 from p1 to p2 using the half width and height as
			// radii.
			p1 = pointFromEllipse(rect, a1, 0);
			p2 = pointFromEllipse(rect, 360.0 - a2 + a1, 0);

			String arcPen = SVGPen(true);

			m_String = "<path" + arcPen;
			double rx = rect.width / 2.0;
			double ry = rect.height / 2.0;

			m_String += " d=\"M" + pointToStr(p1) + " A"
					+ pointToStr(rx, ry) + " 0 0, 1 " + pointToStr(p2) + "\"";

			addEnd(m_String);
		}
	}

	/**
	 * Each clip method writes its shape with no fill or stroke inside the clipPath, between
	 * SVGClip and SVGEndClip.
	 */
	public void clipEllipse(Rectangle rect) {
		SVGClip();
		m_String = "<ellipse " + SVGEllipse(rect.x, rect.y, rect.getRight(), rect.getBottom());
		addEnd(m_String);
		SVGEndClip();
	}

	public void clipPolygon(Point[] points) {
		SVGClip();
		m_String = "<polygon " + SVGPoints(points);
		addEnd(m_String);
		SVGEndClip();
	}

	public void clipRectangle(Rectangle rect) {
		SVGClip();
		m_String = "<rect " + SVGRect(rect);
		addEnd(m_String);
		SVGEndClip();
	}

	protected void drawString(int x, int y, String string, ChartBrush ChartBrush) {
		doText(x, y, string, 0, ChartBrush.getColor());
	}

	public void ellipse(int x, int y, int x1, int y1) {
		if (getBrush().getVisible() || getPen().getVisible()) {
			m_String = "<ellipse " + SVGEllipse(x, y, x1, y1);
			addEnd(m_String + SVGBrushPen(true));
		}
	}

	public void horizontalLine(int x0, int x1, int y) {
		moveTo(x0, y);
		lineTo(x1, y);
	}

	/**
	 * Must run after the constructor and before any drawing, because it writes the doctype and the
	 * opening svg tag.
	 */
	public void initWindow(Aspect aspect, Rectangle rect, int zoomPercent) {
		super.initWindow(aspect, rect, zoomPercent);

		addToStream(docType);

		m_String = "<svg xmlns=\"http://www.w3.org/2000/svg\" " + theBounds();
		if (antiAliasing)
			m_String += " style=\"text-antialiasing:true\"";

		addToStream(m_String + ">");

	}

	protected void line(ChartPen pen, Point p1, Point p2) {
		moveTo(p1);
		lineTo(p2);
	}

	/**
	 * Draws from the stored pen position and then moves it, so consecutive lineTo calls chain
	 * separate line elements end to end.
	 */
	public void lineTo(int x, int y) {
		m_String = "<line x1=\"" + Integer.toString(fx) + "\" y1=\"";
		m_String += Integer.toString(fy) + "\" ";
		m_String += "x2=\"" + Integer.toString(x) + "\" y2=\""
				+ Integer.toString(y) + "\"" + SVGPen(true);

		addEnd(m_String);

		fx = x;
		fy = y;
	}

	public void moveTo(int x, int y) {
		fx = x;
		fy = y;
	}

	/**
	 * Approximates the wedge as a polygon: centre, start point, one interior point per whole
	 * degree of sweep, then end point. With a1=0 and a2=90, steps is 90 and 89 interior points are
	 * added. The y values are subtracted from cy because screen y grows downward, and steps is at
	 * least 1 so the division is safe when a1 equals a2.
	 */
	public void pie(int x1, int y1, int x2, int y2, double a1, double a2) {

		if (getBrush().getVisible() || getPen().getVisible()) {
			int cx = (x2 + x1) / 2;
			int cy = (y2 + y1) / 2;
			int rx = (x2 - x1) / 2;
			int ry = (y2 - y1) / 2;
			double rad1 = (a1 * Math.PI) / 180;
			double rad2 = (Math.PI * a2) / 180;
			int px = Utils.round(Math.cos(rad1) * rx) + cx;
			int py = cy - Utils.round(Math.sin(rad1) * ry);
			int px2 = Utils.round(Math.cos(rad2) * rx) + cx;
			int py2 = cy - Utils.round(Math.sin(rad2) * ry);

			// prepareShape writes "<polygon" with its fill and stroke; the points and the closing
			// "/>" follow as a separate piece.
			prepareShape();
			m_String = " points=\"" + pointToStr(cx, cy) + " ";
			m_String += pointToStr(px, py) + " ";
			int steps = Math.max(1, (int) Math.abs(a2 - a1));
			for (int t = 1; t < steps; t++) {
				double rad = rad1 + (rad2 - rad1) * t / steps;
				m_String += pointToStr(Utils.round(Math.cos(rad) * rx) + cx,
						cy - Utils.round(Math.sin(rad) * ry)) + " ";
			}
			m_String += pointToStr(px2, py2) + "\"";

			addEnd(m_String);
		}
	}

	public void polyLine(Point[] points) {
		if (getBrush().getVisible() || getPen().getVisible()) {
			// The opening tag and its stroke go out first; addEnd then writes the point list and
			// closes the element.
			m_String = "<polyline " + SVGPen(true);
			addToStream(m_String);
			addEnd(SVGPoints(points));
		}
	}

	public void polygon(PointDouble[] points) {

		if (getBrush().getVisible() || getPen().getVisible()) {
			prepareShape();
			addEnd(SVGPoints(points));
		}
	}

	public void rectangle(ChartBrush brush, Rectangle rect) {
		internalRect(brush, rect, true, false);
	}

	public void resetState() {
		reset();
	}

	/**
	 * The shadow is drawn first, offset by its width and height, so the main text lands on top of
	 * it.
	 */
	public void rotateLabel(int x, int y, String text, double a) {

		ChartFont f = getFont();
		if (f.shouldDrawShadow())
			doText(x + f.getShadow().getWidth(),
					y + f.getShadow().getHeight(), text, a, f
							.getShadow().getColor());

		doText(x, y, text, a, f.getColor());
	}

	/**
	 * x and y do not affect the output; the corners always get rx="5".
	 */
	public void roundRectangle(Rectangle rect, int x, int y) {
		internalRect(getBrush(), rect, true, true);
	}

	/**
	 * Closes the svg element opened by initWindow and must be the last output.
	 */
	public void showImage() {
		addToStream("</svg>");
	}

	public void unClip() {

		if (iClipStack > 0) {
			iClipStack--;
			addToStream("</g>");
		}
	}

	/**
	 * The line runs from y1 up to y0 and leaves the pen position at (x, y0).
	 */
	public void verticalLine(int x, int y0, int y1) {
		moveTo(x, y1);
		lineTo(x, y0);
	}

	public void rectangle(Rectangle rect) {
		internalRect(getBrush(), rect, true, false);
	}

	public void line(int x0, int y0, int x1, int y1) {
		moveTo(x0, y0);
		lineTo(x1, y1);
	}

	@Override
	public void ellipse(int left, int top, int right, int bottom, boolean circle) {
		ellipse(left, top, right, bottom);
	}

	@Override
	public void polygon(Point[] p) {
		if (getBrush().getVisible() || getPen().getVisible()) {
			prepareShape();
			addEnd(SVGPoints(p));
		}
	}

	public void arc(int x1, int y1, int x2, int y2, int centerx, int centery, int startx, int starty) {
		if (getPen().getVisible()) {
			calcArcAngles(x1,y1,x2,y2,centerx,centery,startx,starty,0.0,0.0);
			arc(x1,y1,x2,y2,0.0,0.0);
		}
	}

	/** EMPTY OVERRIDES */

	@Override
	public void cone(boolean inverted, int centerx, int centery, int width,
			int height, int numSides, int edgeStyle, boolean constantPenWidth,
			int radiusRatio) {
	}

	@Override
	public void donut(int x1, int y1, int x2, int y2, double a1, double a2, int size) {
	}

	@Override
	public void draw(int left, int top, Image image) {
	}

	@Override
	public void draw(Rectangle r, Image ChartBrush, boolean smooth) {
	}

	@Override
	public void drawBeziers(Point[] points) {
	}

	@Override
	public void eraseBackground(int clipx0, int clipy0, int clipx1, int clipy1) {
	}

	@Override
	public boolean fillPieSegment(int x1, int y1, int x2, int y2, int begin,
			int end, int slices) {
		// Draws nothing and always returns false.
		return false;
	}

	@Override
	public void fillRectangle(ChartBrush brush, int x0, int y0, int x1, int y1) {
	}

	public void gradientFill(int x0, int y0, int x1, int y1, Color startColor, Color endColor, GradientDirection direction)
	{
	}

	@Override
	public void pixel(int x0, int y0, int w, Color color) {
	}

	@Override
	public void polygon(ChartBrush ChartBrush, Point[] points) {
	}

	@Override
	public void prepareDrawImage() {
	}

	@Override
	public void resetTransform() {
	}

	@Override
	public void rotateTransform(Point p, double angle) {
	}

	@Override
	public void setPixel(int x0, int y0, int w, Color color) {
	}

	@Override
	public void sphere(int px, int py, int pdepth, int radius) {
	}

	@Override
	public void sphere(int x1, int y1, int x2, int y2, boolean gradiented) {
	}

	@Override
	protected void transparentEllipse(int left, int top, int right, int bottom) {
	}

}
