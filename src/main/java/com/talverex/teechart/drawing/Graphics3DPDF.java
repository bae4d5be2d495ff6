/*
 * Turns chart drawing calls into PDF content-stream operators and writes them to the byte stream
 * held by a PDFData object. Colours, pens, paths, text and images each map to their PDF operators.
 * Screen y grows downward, so y values are flipped against the chart height captured in
 * initWindow, which must run before drawing. Fonts and images are never named inline: each use
 * appends a segment holding the bytes written since the previous segment, a 1-based font or image
 * index and the name length, and showImage adds the final segment. Many shape and clipping
 * overrides write nothing.
 */
package com.talverex.teechart.drawing;

import com.talverex.teechart.Aspect;
import com.talverex.teechart.Dimension;
import com.talverex.teechart.IBaseChart;
import com.talverex.teechart.PointDouble;
import com.talverex.teechart.Rectangle;
import com.talverex.teechart.exports.PDFData;
import com.talverex.teechart.exports.PDFFonts;
import com.talverex.teechart.misc.MemoryOutputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;

public class Graphics3DPDF extends Graphics3DVectorial {
  /**
   * DecimalFormat follows the default locale and may print a comma as the decimal mark, but PDF
   * numbers need a period, so "0,500" becomes "0.500".
   */
  private static String fixSeparator(String s) {
    return s.replace(',', '.');
  }

  /**
   * Emits the non-stroking colour operator "r g b rg", which sets the fill colour used by later f
   * or B operators.
   */
  private String brushProperties(ChartBrush brush) {
    StringBuilder buffer = new StringBuilder();
    buffer.append(pdfColor(brush.getColor()));
    buffer.append(" rg");
    return buffer.toString();
  }

  /**
   * Writes one BT/ET text object: the fill colour, a font segment, the size with Tf, a Tm matrix
   * rotated by angle (radians) and the escaped string with Tj. For angle 0 and CENTER alignment of
   * a 40-wide text, tw is 20, so the origin is x-20 and the flipped y minus th.
   */
  private void doText(double x, double y, String text, double angle, Color color) {
    writeToStream(this.iStream ,pdfColor(color) + " rg ");

    writeToStream(this.iStream,"BT ");

    final PDFFonts fonts=this.fonts;
    int index=fonts.findFont(font);

    // No font name is written here; the segment marks this byte position with the 1-based font
    // index and the name length, and prevSegmentEnd moves forward so the next segment counts only
    // the bytes after it.
    segments.add(this.iStream.getCount() - prevSegmentEnd ,index + 1, fonts.get(index).getDictFontName().length());
    prevSegmentEnd=this.iStream.getCount();

    writeToStream(this.iStream,' ' + Integer.toString(font.getSize()) + " Tf ");

    double tw;
    if (getTextAlign() == StringAlignment.CENTER)
      tw = textWidth(text) * 0.5F;
    	else if (getTextAlign() == StringAlignment.FAR)
      tw = textWidth(text);
    else
      tw = 0;

    final double th = textHeight(text) / fontDPI();

    // Half the text height is taken off in screen space before flipping, so y is placed relative
    // to the text's vertical middle.
    y -= 0.5 * th;
    y = trVertCoord(y);

    double cosA = Math.cos(angle);
    double sinA = Math.sin(angle);

    // Moves the origin back along the rotated baseline by tw and down by th, so the alignment
    // offset turns with the text.
    final double x1 = x - (tw * cosA - th * sinA);
    final double y1 = y - (th * cosA + tw * sinA);

    // Tm matrix [cos sin -sin cos x1 y1] rotates the text space counterclockwise and places its
    // origin at (x1, y1).
    m_String = format3.format(cosA) + ' ' +
                                format3.format(sinA) + ' ' +
                                format3.format(-1.0 * sinA) + ' ' +
                                format3.format(cosA) + ' ' +
                                format3.format(x1) + ' ' +
                                format3.format(y1) + ' ' + "Tm ";

    m_String = fixSeparator(m_String);
    writeToStream(this.iStream,m_String);
    writeToStream(this.iStream,"(" + textToPDFText(text) + ") Tj ");
    writeToStream(this.iStream,"ET \n");
  }

  /**
   * PDF puts the origin at the bottom-left. With iHeight 400, screen y 100 becomes 300.
   */
  private double trVertCoord(double y) {
    return iHeight - y;
  }

  private int trVertCoord(int y) {
    return iHeight - y;
  }

  /**
   * Scale from screen pixels to PDF points, used for measured string sizes and text height.
   */
  private static double fontDPI() {
    return 0.75;
  }

  // 3/4 = 72  / 96

  // Text to PDF text
  private static String textToPDFText( String text)
  {
    // Backslashes must be escaped first; otherwise the backslashes added before parentheses would
    // be doubled too.
    text = text.replace( "\\", "\\\\" );
    text = text.replace( "(", "\\(" );
    text = text.replace( ")", "\\)" );
    return text;
  }

  /**
   * Negative so that a degree value becomes radians and also flips direction to suit the flipped y
   * axis: 90 becomes -π/2.
   */
  private static final double PIDIV180 = Math.PI / -180.0;

  /**
   * Builds a PDF dash operator: dash array, then phase, then d. Any style not listed, including
   * solid, gives an empty array, which means a solid line.
   */
  private static String penStyle(DashStyle penStyle) {
    String str;
    if (penStyle == DashStyle.DASH)
      str = "[3 3] 0 d";
    else if (penStyle == DashStyle.DOT)
      str = "[2] 1 d";
    else if (penStyle == DashStyle.DASHDOT)
      str = "[3 2] 2 d";
    else if (penStyle == DashStyle.DASHDOTDOT)
      str = "[3 2 2 2 2] 2 d";
    else {
      str = "[ ] 0 d";
    }

    return str;
  }

  private PDFData.PDFImages images;

  /**
   * Stroke settings: RG for stroke colour, w for width, then the dash pattern. Callers must add a
   * separator after it.
   */
  private String penProperties(ChartPen pen) {
    StringBuilder buffer = new StringBuilder();
    buffer.append(pdfColor(pen.getColor()));
    buffer.append(" RG ");
    buffer.append(Integer.toString(pen.getWidth()));
    buffer.append(" w ");
    buffer.append(penStyle(pen.getStyle()));
    return buffer.toString();
  }

  /**
   * Chart height from theBounds. Until initWindow runs it is zero, so every flipped y is just
   * negated.
   */
  private int iHeight;

  /**
   * Shared three-decimal format for geometry and matrices; the instance field format uses two
   * decimals for colours, points and rectangles.
   */
  private static DecimalFormat format3 = new DecimalFormat("0.000");

  private MemoryOutputStream iStream;
  /**
   * Stream count at the end of the last recorded segment; each new segment length is measured from
   * here.
   */
  private int prevSegmentEnd = 0;

  private PDFFonts fonts;

  private PDFData.PDFSegmentList segments;

  /**
   * Emits one cubic Bezier for an arc of 2*endAng centred on startAng, on a circle of the larger
   * radius, with y0 already in PDF space. The curve starts at startAng - dir*endAng and ends at
   * startAng + dir*endAng. move 1 starts with m, 0 draws a line to the start with l, and any other
   * value adds nothing, so the curve continues from the previous segment.
   */
  private void arcSegment(double x0, double y0, double xRadius,
                          double yRadius, double startAng, double endAng,
                          int move, double dir) {

    final double ang = Math.abs(endAng);
    final double cos = Math.cos(ang);
    final double sin = Math.sin(ang);

    // the larger radius; the other axis is scaled by the caller
    double radius;

    if (xRadius < yRadius)
      radius = yRadius;
    else
      radius = xRadius;

    xRadius = radius * cos;
    yRadius = -1.0 * dir * radius * sin;

    Point.Double p= rotate(xRadius, yRadius, startAng);

    final double x1 = x0 + p.x;
    final double y1 = y0 + p.y;

    if (move == 1)
      m_String = format3.format(x1) + ' ' + format3.format(y1) + " m\n";
    else if (move == 0)
      m_String = format3.format(x1) + ' ' + format3.format(y1) + " l\n";
    else
      m_String = "";

    yRadius = radius * dir;

    // Standard half-angle control points. For the arc from -h to h on a unit circle they are
    // ((4-cos)/3, ∓(1-cos)(3-cos)/(3 sin)); dir picks which one comes first.
    double Xc = (1 - cos) * yRadius;
    double Yc = Xc * (cos - 3) / (3.0 * sin);
    Xc = -Yc;

    double Xd = (4 - cos) * radius / 3.0;
    double Yd = yRadius * sin;

    p = rotate(Xd, Yc, startAng);
    Point.Double p2= rotate(Xd, Xc, startAng);
    Point.Double p3= rotate(xRadius, Yd, startAng);

    m_String += internalBezCurve(x0 + p.x, y0 + p.y, x0 + p2.x, y0 + p2.y,
                                 x0 + p3.x, y0 + p3.y);

    m_String = fixSeparator(m_String);
    writeToStream(this.iStream,m_String);
  }

  /**
   * close is inverted: false adds h and allows filling, while true leaves the path open and only
   * strokes it. An empty points array throws on points[0].
   */
  private void internalPolygon(ChartBrush brush, ChartPen pen, boolean close,
                               Point[] points) {

    if ((brush.getVisible()) || (pen.getVisible())) {

      if (getPen().getVisible())
        writeToStream(this.iStream,penProperties(pen) + ' ');

      writeToStream(this.iStream,pointToStr(points[0].x, points[0].y) + " m\n");

      for (int t = 1; t < points.length; t++)
        writeToStream(this.iStream,pointToStr(points[t].x, points[t].y) +
                      " l\n");

      if (!close)
        writeToStream(this.iStream,"h ");

      // B fills and strokes, f only fills, and S only strokes.
      if ((brush.getVisible()) && (!close)) {
        writeToStream(this.iStream,brushProperties(brush));
        if (pen.getVisible())
          writeToStream(this.iStream," B\n");
        else
          writeToStream(this.iStream," f\n");
      } else
        writeToStream(this.iStream," S\n");
    }

  }

  /**
   * Fraction of the radius at which a cubic's control points nearly match a quarter circle, close
   * to 4(√2-1)/3.
   */
  static final double BEZ = 0.5519999861717224;

  /**
   * Draws an arc or pie from the box (x0,y0)-(x1,y1). endAng is the sweep in degrees, not the end
   * angle. open is passed to the first segment as its move code, and fill decides whether the path
   * starts at the centre and is closed.
   */
  private void internalArc(ChartBrush brush, ChartPen pen, int x0, int y0, int x1, int y1,
                          double startAng, double endAng, int open, boolean fill) {

    if ((brush.getVisible()) || (pen.getVisible())) {

      writeToStream(this.iStream,penProperties(pen));

      if ((brush.getVisible()) && (fill)) {
        writeToStream(this.iStream," ");
        writeToStream(this.iStream,brushProperties(brush) + '\n');
      } else
        writeToStream(this.iStream," ");

      double cx = 0.5F * (x0 + x1);
      double cy = 0.5F * (y0 + y1);
      double rx = 0.5F * (x1 - x0);
      double ry = 0.5F * (y1 - y0);
      double saveRX = rx;
      double saveRY = ry;

      // Arc segments are built on a circle of the larger radius. For an ellipse, the "cm" below
      // scales the other axis about the centre inside a q/Q pair. For example, rx 100 and ry 50
      // give fact 0.5 and a y-translation of 0.5 times the flipped cy.
      boolean doClip = (rx != ry);

      if (doClip) {
        writeToStream(this.iStream,"q\n");

        if (saveRX > saveRY) { // horizontal ?

          final double fact = saveRY / saveRX;
          m_String =
              "1 0 0 " + format3.format(fact) + " 0 " +
              format3.format((1 - fact) * trVertCoord(cy));

        } else { // vertical

          final double fact = saveRX / saveRY;
          m_String =
              format3.format(fact) + " 0 0 1 " + format3.format((1 - fact) * cx) +
              " 0";

        }

        m_String = fixSeparator(m_String);
        m_String += " cm\n";
        writeToStream(this.iStream,m_String);
      }

      // endAng is the sweep angle
      startAng *= PIDIV180;
      endAng *= PIDIV180;

      // Keeps the start within 0 to 2π after the sign flip. A start of 90° becomes -π/2, then
      // 3π/2.
      if (startAng < 0)
        startAng += Math.PI * 2;

      double stopAng = startAng + endAng;

      if (stopAng < 0)
        stopAng += Math.PI * 2;

      // Moves to the centre before any segment, so a pie segment with open 0 draws a line from the
      // centre to the rim. pointToStr flips y here, which is why cy is flipped only afterwards for
      // arcSegment.
      if (fill)
        writeToStream(this.iStream,pointToStr(cx, cy) + " m\n");

      cy = trVertCoord(cy);

      final double dir;
      // Follows the sign after conversion, so a positive sweep in degrees gives dir -1.
      if (endAng < 0)
        dir = -1.0;
      else
        dir = 1.0;

      // Finds the smallest number of segments that keeps each one at or below 90°. A 200° sweep
      // (3.49 rad) needs 3 segments of about 66.7°.
      int t = 1;
      while (Math.abs(endAng) / t > Math.PI / 2)
        t++;

      final int count = t;
      final double ang = endAng / t;
      // Each arcSegment call takes its half-angle and its centre angle, so the first centre lies
      // half a step past the start.
      final double startOffs = ang * 0.5;

      double offs = startOffs + startAng;
      for (t = 0; t < count; t++) {

        if (t == 0)
          arcSegment(cx, cy, rx, ry, offs, startOffs, open, dir);
        else
          arcSegment(cx, cy, rx, ry, offs, startOffs, -1, dir);

        offs += ang;
      }

      // h closes the pie back to the centre before fill-and-stroke (B) or fill (f); s closes and
      // strokes; S strokes an open arc.
      if ((brush.getVisible()) && (fill)) {
        if (pen.getVisible())
          writeToStream(this.iStream," h B\n");
        else
          writeToStream(this.iStream," h f\n");
      } else if (fill)
        writeToStream(this.iStream," s\n");
      else if (!fill)
        writeToStream(this.iStream," S \n");

      // Restores the graphics state saved by q, removing the ellipse scaling.
      if (doClip)
        writeToStream(this.iStream,"Q\n");
    }
  }

  private String m_String;

  /**
   * Counterclockwise rotation by angle in radians: (c x - s y, c y + s x).
   */
  private static Point.Double rotate(double x, double y,
                                                     double angle) {

    double xx;
    double yy;

    double c = Math.cos(angle);
    double s = Math.sin(angle);

    xx = c * x - s * y;
    yy = c * y + s * x;

    return new Point.Double(xx, yy);
  }

  /**
   * Scales each 0–255 component to 0–1 with two decimals, so 128 gives 0.50. It also overwrites
   * the shared m_String.
   */
  private String pdfColor(Color color) {
    final double r = (float) color.getRed() / 255.0F;
    final double g = (float) color.getGreen() / 255.0F;
    final double b = (float) color.getBlue() / 255.0F;
    m_String = format.format(r) + ' ' + format.format(g) + ' ' + format.format(b);
    return fixSeparator(m_String);
  }

  private static String internalBezCurve(double x1, double y1, double x2, double y2, double x3, double y3) {

    return format3.format(x1) + ' ' + format3.format(y1) + ' ' +
    format3.format(x2) + ' ' + format3.format(y2) + ' ' +
    format3.format(x3) + ' ' + format3.format(y3) + " c\n";
  }

  /**
   * Uses the platform default charset. Any IOException is dropped, so a failed write gives the
   * caller no error.
   */
  private static void writeToStream( OutputStream stream,  String s)
  {
    byte[] buffer = s.getBytes();
    try
    {
      stream.write( buffer );
    } catch ( IOException e )
    {
    }
  }

  /**
   * Output goes straight into the PDFData stream, fonts, images and segment list, with buffering
   * turned off.
   */
  public Graphics3DPDF( PDFData pdf,  IBaseChart chart) {
    super(chart);
    setUseBuffer(false);
    this.iStream = pdf.getStream();
    this.fonts = pdf.getFonts();
    this.images = pdf.getImages();
    segments = pdf.getSegments();
  }

  /**
   * PDF draws an image into the unit square, so cm scales it to nWidth by nHeight with its
   * lower-left corner at (x, y), which is already in PDF space. The image name is left to a
   * segment, and q/Q keep the matrix local.
   */
  private void internalDraw(double nWidth, double nHeight, double x, double y, Image image) {
    int index=images.findImage(image);

    writeToStream(this.iStream,"q ");

    // setup width, height and position
    m_String = format3.format(nWidth) + " 0 0 ";
    m_String += format3.format(nHeight) + ' ' + format3.format(x) + ' ';
    m_String += format3.format(y);

    m_String = fixSeparator(m_String);
    m_String += " cm ";
    writeToStream(this.iStream,m_String);

    segments.add(this.iStream.getCount() - prevSegmentEnd,index + 1, 
    		images.get(index).getImageName().length());
    prevSegmentEnd=this.iStream.getCount();

    m_String = " Do Q\n";
    writeToStream(this.iStream,m_String);
  }

  @Override
  public void changed( Object Sender) {
  }

  /**
   * Current pen position in screen coordinates, set by moveTo and moved to each line end.
   */
  private int fX;
  private int fY;

  @Override
  protected void transparentEllipse(int x0, int y0, int x1, int y1) {

  }

  @Override
  public void clipEllipse( Rectangle rect)  {

  }

  @Override
  public void clipPolygon( Point[] points) {

  }

  @Override
  public void clipRectangle( Rectangle rect) {

  }

  @Override
  public void cone(boolean inverted, int radius, int centerX, int centerY, int z, int topRadius, int sides,
      boolean paintBase, int transpar) {

  }

  @Override
  public void donut(int xCenter, int yCenter, int xRadius, int yRadius, double startAngle, double endAngle,
      int nDonutSize) {

  }

  @Override
  public void draw( Rectangle rect, Image img, boolean stretch) {

  }

  @Override
  public void drawBeziers( Point[] points) {

  }

  @Override
  public void ellipse(int x0, int y0, int x1, int y1, boolean fill) {

  }

  @Override
  public void eraseBackground(int x, int y, int width, int height) {

  }

  /**
   * Draws nothing and always reports false.
   */
  @Override
  public boolean fillPieSegment(int x0, int y0, int x1, int y1, int angleStart, int angleEnd,
                                   int pieExplodedOffset) {
    return false;

  }

  @Override
  public void  fillRectangle( ChartBrush brush, int x, int y, int width, int height) {

  }

  public void gradientFill(int nLeft, int nTop, int nRight, int nBottom, Color startcolor, Color endcolor,
      GradientDirection oGradientDirection) {

  }

  @Override
  public void polygon(ChartBrush brus,  Point[] points) {

  }

  @Override
  public void polygon( PointDouble[] points) {

  }

  @Override
  public void prepareDrawImage() {

  }

  @Override
  public void rectangle( ChartBrush oBrush,  Rectangle r) {

  }

  @Override
  public void resetTransform() {

  }

  @Override
  public void rotateTransform( Point Centre, double angle) {

  }

  @Override
  public void setPixel(int x, int y, int z, Color color) {

  }

  @Override
  public void sphere(int radius, int x, int y, int z) {

  }

  @Override
  public void sphere(int radius, int x, int y, int z, boolean smooth) {

  }


  @Override
  public void unClip() {

	}


/**
 * Strokes an unfilled arc that starts with a moveto; endAng is passed through as the sweep.
 */
@Override
public void arc(int x1, int y1, int x2, int y2, double startAng, double endAng) {
	internalArc(getBrush(), getPen(),  x1,  y1,  x2,  y2,  startAng, endAng, 1, false);
}


@Override
protected void drawString(int x, int y, String text, ChartBrush brush) {
	 doText(x, y, text, 0, brush.getColor());
}


/**
 * Builds the ellipse from four Bezier quarter curves in PDF space, starting at the rightmost point
 * and going counterclockwise (top, left, bottom) with controls at BEZ times each radius. Pen and
 * brush settings are always written before the path.
 */
@Override
public void ellipse(int x1, int y1, int x2, int y2) {
	 if ((getBrush().getVisible()) || (getPen().getVisible())) {

	      writeToStream(this.iStream ,penProperties(getPen()) + ' ' + brushProperties(getBrush()) + ' ');

	      final double rx = 0.5F * (x2 - x1);
	      final double ry = 0.5F * (y2 - y1);
	      double x = 0.5F * (x1 + x2);
	      double y = 0.5F * (y1 + y2);

	      y = trVertCoord(y);

	      double xa = x + rx;
	      double ya = y;

	      m_String = format3.format(xa) + ' ' + format3.format(ya) + " m ";

	      double xb = x + rx;
	      double yb = y + ry * BEZ;
	      final double xc = x + rx * BEZ;
	      final double yc = y + ry;

	      // First quarter: from (x+rx, y) through controls (x+rx, y+ry*BEZ) and (x+rx*BEZ, y+ry)
	      // to the top point (x, y+ry).
	      m_String += internalBezCurve(xa, yb, xc, yc, x, yc);

	      xa = x - rx * BEZ;
	      xb = x - rx;
	      yb = y + ry * BEZ;
	      final double xd = x - rx;
	      final double yd = y;

	      m_String += internalBezCurve(xa, yc, xb, yb, xd, yd);

	      ya = y - ry * BEZ;
	      xb = x - rx * BEZ;
	      yb = y - ry;
	      final double xe = x + rx * BEZ;
	      final double ye = y - ry;

	      m_String += internalBezCurve(xd, ya, xb, yb, x, ye);

	      ya = y - ry;
	      xb = x + rx;
	      yb = y - ry * BEZ;
	      final double xf = x + rx;

	      m_String += internalBezCurve(xe, ya, xb, yb, xf, y);

	      m_String = fixSeparator(m_String);

	      writeToStream(this.iStream ,m_String);

	      if (getBrush().getVisible()) {
	        if (getPen().getVisible())
	          writeToStream(this.iStream," B\n");
	        else
	          writeToStream(this.iStream," f\n");
	      } else
	        writeToStream(this.iStream," S\n");
	    }
	
}


/**
 * Each lineTo writes its own stroked path, so this is one complete path operation.
 */
@Override
public void horizontalLine(int x1, int x2, int y) {
	moveTo( x1,  y);
	lineTo( x2,  y);
}


@Override
public void initWindow(Aspect a,  Rectangle r, int iMonochrome) {
	super.initWindow(a, r, iMonochrome);
	
	// Takes the chart height for y flipping; initWindow must run before any drawing.
	theBounds();
}


private void theBounds() {
	iHeight = getChart().getHeight();
}


/**
 * Writes the segment from sPoint to ePoint as its own stroked path with this pen's settings, then
 * leaves the current position at ePoint.
 */
@Override
protected void line(ChartPen pen,  Point sPoint,  Point ePoint) {
	moveTo(sPoint.x, sPoint.y);
	m_String = penProperties(pen) + ' ' + pointToStr(fX, fY) + " m " +
      pointToStr(ePoint.x, ePoint.y) + " l S\n";
  writeToStream(this.iStream,m_String);

  fX = ePoint.x;
  fY = ePoint.y;
	
}


@Override
public void line(int x1, int y1, int x2, int y2) {
	moveTo(x1, y1);
	lineTo(x2, y2);
}


/**
 * Every call writes a separate path with the current pen settings. From (10,20) to (30,20) with
 * iHeight 400 it gives "... 10.00 380.00 m 30.00 380.00 l S".
 */
@Override
public void lineTo(int nX2, int nY2) {
	m_String = penProperties(getPen()) + ' ' + pointToStr(fX, fY) + " m " +
      pointToStr(nX2, nY2) + " l S\n";
  writeToStream(this.iStream,m_String);

  fX = nX2;
  fY = nY2;
}


@Override
public void measureString(Dimension p,  ChartFont format,  String text) {
	double fact = fontDPI();

	 super.measureString(p, format, text);

	// Converts the size to points. The width value is passed first and the height second, in that
	// argument order.
	p.setSize(p.getWidth() * fact, p.getHeight() * fact);
}


@Override
public void moveTo(int x, int y) {
	fX = x;
    fY = y;
	
}


/**
 * Passes the sweep as endAngle - startAngle and uses move code 0 with fill, which gives a closed
 * wedge from the centre.
 */
@Override
public void pie(int x1, int y1, int x2, int y2, double startAngle, double endAngle) {
	 internalArc(getBrush(), getPen(), x1, y1, x2, y2, startAngle, endAngle - startAngle, 0, true);
}


/**
 * Changes the current pen's colour, then draws a zero-length line at the projected 3D position.
 */
@Override
public void pixel( int x, int y, int z,  Color pixelColor) {
	getPen().setColor(pixelColor);
	Point point=calc3DPos(x,y,z);
    moveTo(point);
    lineTo(point);
}


/**
 * Flips y and formats both values with two decimals. Like the other formatters it overwrites
 * m_String.
 */
@Override
public String pointToStr(double x1, double y) {
	      y = trVertCoord(y);
	      m_String = format.format(x1) + ' ' + format.format(y);
	      return fixSeparator(m_String);
}


private String pointToStr(int x, int y) {
	return pointToStr((double) x , (double) y);
}

/**
 * Passes close true, which leaves the path open and only strokes it.
 */
@Override
public void polyLine(Point[] points) {
	 internalPolygon( getBrush(), getPen(), true, points);
}


/**
 * Passes close false, which closes the path and fills it when the brush is visible.
 */
@Override
public void polygon(Point[] points) {
	 internalPolygon(getBrush(), getPen(), false, points);
}





private DecimalFormat format = new DecimalFormat("0.00");


@Override
public void rectangle(Rectangle rect) {
	 internalRect( getBrush(), rect, true);
}

/**
 * PDF "re" takes the lower-left corner, so the flipped bottom is used. With iHeight 400, a rect
 * with top 50 and height 100 has bottom 150 and gives y 250.
 */
private void internalRect(ChartBrush brush,  Rectangle rect, boolean donFill) {

  if ((brush.getVisible()) || (donFill && getPen().getVisible())) {
	final int top = trVertCoord(rect.getBottom());
    m_String = penProperties(getPen()) + ' ' + brushProperties(brush) +
        ' ';


    m_String += format.format(rect.getLeft()) + ' ' + format.format(top) + ' ' +
    format.format(rect.width) + ' ' + format.format(rect.height) + " re";
    m_String = fixSeparator(m_String);

    writeToStream(this.iStream,m_String);

    if (brush.getVisible()) {
      if (getPen().getVisible())
        writeToStream(this.iStream," B\n");
      else
        writeToStream(this.iStream," f\n");
    } else
      writeToStream(this.iStream," S\n");
  }
}


@Override
public void resetState() {
	reset();
}


/**
 * Turns degrees into radians using π/180. The shadow, offset by its width and height, is drawn
 * first so the main text is painted over it.
 */
@Override
public void rotateLabel(int x1, int y1, String text, double rotDeg) {
	  final ChartFont f = getFont();

      if (f.shouldDrawShadow()) {
        	doText(x1 + f.getShadow().getWidth(), y1 + f.getShadow().getHeight(), text, rotDeg * 0.01745329, f.getShadow().getColor());
      }
      
      
      doText(x1 , y1 + 0, text, rotDeg * 0.01745329, f.getColor());

}


/**
 * Writes the same square-cornered rectangle as rectangle; the rounding percentages do not change
 * the output.
 */
@Override
public void roundRectangle( Rectangle r,int roundPercentWidth, int roundPercentHeight) {
	internalRect( getBrush(), r, true);
}


/**
 * Final segment covering the bytes after the last font or image mark, with index -1 and name
 * length 0.
 */
@Override
public void showImage() {
	segments.add(this.iStream.getCount() - prevSegmentEnd, -1 , 0); 
}


@Override
public void verticalLine(int x, int y1, int y2) {
	moveTo( x,  y1);
	lineTo( x,  y2);
}


/**
 * Passes the flipped bottom edge as the image's lower-left y.
 */
public void draw(Rectangle r, Image image) {
	internalDraw(r.width, r.height, r.x, iHeight - r.getBottom(), image);
}


/**
 * Draws at the image's own size, placing its lower-left corner at iHeight - nTop - height.
 */
@Override
public void draw(int nLeft,int nTop,Image oGraphic){
	internalDraw(  oGraphic.getWidth(null),  oGraphic.getHeight(null), nLeft,
            iHeight - nTop - oGraphic.getHeight(null), oGraphic);
}


@Override
public void arc( int x1,  int y1,  int x2,  int y2,  int clipRight,  int clipBottom,  int clipLeft,
		 int clipTop) {
	
}


}
