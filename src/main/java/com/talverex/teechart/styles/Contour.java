package com.talverex.teechart.styles;

import com.talverex.teechart.Aspect;
import com.talverex.teechart.IBaseChart;
import com.talverex.teechart.PointDouble;
import com.talverex.teechart.Rectangle;
import com.talverex.teechart.TeeBase;
import com.talverex.teechart.axis.Axis;
import com.talverex.teechart.drawing.ChartPen;
import com.talverex.teechart.drawing.Color;
import com.talverex.teechart.drawing.Graphics3D;
import com.talverex.teechart.drawing.IGraphics3D;
import com.talverex.teechart.drawing.Point;
import com.talverex.teechart.editors.gallery.Gallery;
import com.talverex.teechart.languages.Language;
import com.talverex.teechart.legend.LegendTextStyle;
import com.talverex.teechart.misc.Utils;

import java.text.DecimalFormat;
import java.util.Arrays;

/** 
 * <p>Paints a series with a set of contour levels (similar to "isolines"). Levels are 
 * drawn at a constant Y value level, in 3D space.</p> 
 * 
 * <p>Each level can have a different color and line style.</p> 
 * <p>Cells of contour series are arranged in a matrix, with its bounding rectangle
 * described by MinXValue, MaxXValue, MinZValue and MaxZValue range values.
 * On each 'cell' of the matrix, a level value is Y interpolated by using the four
 * surrounding X, Z, Y values. Calculated Y position is in a fixed
 * position (YPosition property).</p>
 */
public class Contour extends Custom3DGrid {

private static final long serialVersionUID = 1L;

//Rule number for each combination of signs (corner, center, next corner), 0 means no line.
//Rules 1-3 join cell points, 4-6 join a cell point with an intersection,
//7-9 join two intersections.
final static byte[][][] SIDES = {{{0, 0, 8}, {0, 2, 5}, {7, 6, 9}}, {{0, 3, 4}, {1, 3, 1}, {4, 3, 0}},{{9, 6, 7}, {5, 2, 0}, {8, 0, 0}}};

private transient ContourDraw cDraw;
private ContourSeriesMarks contourmarks; 
private double yPosition; 
private ContourLevels levels=new ContourLevels(); 
private int numLevels=10; 
private boolean automaticLevels=true; 
private ContourConstruction drawingalgorithm=ContourConstruction.SEGMENTS; 
private boolean fillLevels=false; 
private SeriesPointer pointer=null; 
private ChartPen framepen=null; 
private boolean  yPositionLevel; 
protected transient boolean iModifyingLevels; 
private String tmpSt; 
protected transient LevelResolver levelResolver; 

public static interface LevelResolver
{
	public LevelProps getLevel(int index, double lValue, Color color);
}
public final class LevelProps
{
  double lValue;
  Color color;
  
  
  public LevelProps(LevelProps obj)
  {
	 this(obj.lValue, obj.color);
  }
  public Color getColor()
  {
    return color;
  }
  
  
  public double getLevelValue()
  {
    return lValue;
  }
  
  
  public void setColor(Color value)
  {
    color = value;
  }
  
  
  public void setLevelValue(double value)
  {
    lValue = value;
  }
  
  
  public LevelProps(double lValue, Color color)
  {
	  this.lValue = lValue;
	  this.color = color;
  }
}

  
public Color LinesColor = Color.EMPTY;
/** 
* <p> Creates a new Contour series, to draw contour levels in 3D space. </p> 
 */ 

public Contour()
{
	this(null);
}
  
  public Contour(IBaseChart c) {
    super(c);
    getMarks().setTransparent(true);
    getFrame().color= LinesColor= Color.BLACK;
    getFrame().setVisible(false);
    // readResolve creates the ContourDraw helper. It must run here as well as after
    // deserialization, because cDraw is transient.
    readResolve(); 
  }

  /** 
   * <p>Number of levels: NumLevels when levels are automatic, otherwise
   * the size of the Levels collection.</p> 
   */ 
private int calcNumLevels() 
{ 
	if(getAutomaticLevels()) 
		 return numLevels;
	return getLevels().size(); 
} 

private void clearAutoLevels() {
  iModifyingLevels = true;
  try {
    levels.clear();
  } finally {
    iModifyingLevels = false;
  }
}

  /** 
   * <p>Levels in Contour series will be automatically calculated,
   * based on the range of the Y values and the NumLevels
   * property value.</p> <p>Levels can be manually added, inserted or deleted
   * from the Levels collection when the property value is false.
   * AutomaticLevels is true by default.</p> 
   */ 

public boolean getAutomaticLevels()
{
	return automaticLevels;
}
  
  public void createAutoLevels() {
    if (automaticLevels && (numLevels > 0)) {
      iModifyingLevels = true;
      // Auto-repaint is switched off while the levels are rebuilt, so changing each level does not
      // start a repaint. It is put back afterwards; an exception in this block would leave it
      // switched off.
      boolean b=chart.getAutoRepaint();
      chart.setAutoRepaint(false);
      // Dividing by numLevels-1 makes the first level the minimum Y and the last level the maximum
      // Y. For example, Y from 0 to 90 with 10 levels gives a step of 10 and levels 0,10,...,90.
      // max(1,...) avoids dividing by zero when there is one level.
      double tmpStep = getYValues().getRange() / java.lang.Math.max(1, numLevels - 1);
      levels.clear();

      ContourLevel tmpLvl;
      for(int t=0; t<numLevels; t++) {
        tmpLvl = new ContourLevel(this, t);
        levels.add(tmpLvl);
        tmpLvl.setUpToValue((t * tmpStep) + vyValues.getMinimum());

        tmpLvl.setColor((getColorEach())? getValueColor(t) : getValueColorValue(tmpLvl.getUpToValue()));
        // The resolver may replace the computed value and color of each level. It must return a
        // non-null LevelProps.
        if (levelResolver != null) {
          LevelProps props = levelResolver.getLevel(t, tmpLvl.getUpToValue(), tmpLvl.getColor());
          tmpLvl.setUpToValue(props.lValue);
          tmpLvl.setColor(props.color);
        }
      }

      iModifyingLevels = false;
      chart.setAutoRepaint(b);
    }
  }

  @Override
  public void createSubGallery(Gallery gallery) {
	    super.createSubGallery(gallery);
	    gallery.createSubChart(Language.getString("Colors" )); 
	    gallery.createSubChart(Language.getString("Positions" )); 
	  } 

  @Override
  public void doBeforeDrawChart() {
		super.doBeforeDrawChart();

		// Levels are rebuilt before every draw while automatic, so manual changes to Levels are
		// lost in that mode.
		if (getCount() > 0)
			createAutoLevels();
	}

  @Override
  protected void draw() {
		if (getCount() > 0)
			cDraw.draw();
	}

  @Override
  protected void drawMark(int valueIndex, String st, SeriesMarksPosition aPosition) {
		if (!contourmarks.atSegments) {
			aPosition.leftTop.x = calcXPos(valueIndex);
			aPosition.leftTop.y = calcYPosValue(getZValues().getValue(valueIndex));
			super.drawMark(valueIndex, st, aPosition);
		}
	}

  @Override
  public void drawMarks() {
    if (!contourmarks.atSegments)
      super.drawMarks();
  }

  /** 
   * <p>Contour series properties to customize Marks drawn at the levels.</p> 
   */ 

  public ContourSeriesMarks getContourMarks() {
    if (contourmarks == null)
      contourmarks = new ContourSeriesMarks(this);
    return contourmarks;
  }

  @Override
  public int getCountLegendItems() {
    return levels.size();
  }

  @Override
  public String getDescription() {
    return Language.getString("GalleryContour" );
  }

  /** 
   * <p>Defines the algorithm used to draw the series.</p> <p>The default
   * value is SEGMENTS.</p> 
 */ 

  public ContourConstruction getDrawingalgorithm() {
    return drawingalgorithm;
  }

  /** 
   * <p>Select if Series should draw all the space among Contour levels
   * with solid color or not.</p> <p>If true, TeeChart displays solid
   * color between each level, using the series levels palette color.
   * <p> If false, only the levels are drawn, without any solid color
   * between them.</p> 
   */ 

  public boolean getFillLevels() {
    return fillLevels;
  }

  /** 
   * <p>Pen used to draw a frame around the series bounds. Hidden by default.</p> 
   */ 

  public ChartPen getFrame() {
    if (framepen == null)
      framepen = new ChartPen(chart, Color.BLACK, false);
    return framepen;
  }

  @Override
  public String getLegendString(int legendIndex, LegendTextStyle legendTextStyle) {
    return Double.toString(legendLevel(legendIndex).getUpToValue());
  }

  /** 
   * <p>The ContourLevels collection contains the contour levels to
   * paint the series with.</p> <p>When AutomaticLevels property
   * is True , this collection is automatically managed to fill the
   * Y values range with NumLevels equivalent intervals.</p>
   */ 

  public ContourLevels getLevels() {
    return levels;
  }

  /** 
   * <p>Returns the maximum Y value in 3D, or the maximum Z value in 2D.</p> 
   */ 

  @Override
  public double getMaxYValue() {
    // In 2D the Z values are shown on the vertical axis, so their range is what the vertical axis
    // has to cover.
    return chart.getAspect().getView3D()? super.getMaxYValue() : vzValues.getMaximum();
  }

  /** 
   * <p>Returns the minimum Y value in 3D, or the minimum Z value in 2D.</p> 
   */ 

  @Override
  public double getMinYValue() {
    return chart.getAspect().getView3D()? super.getMinYValue() : vzValues.getMinimum();
  }

  /** 
   * <p>Determines how many levels to generate in the series, when AutomaticLevels
   * property is True.</p> <p>The default value is 10.</p> 
   */ 

  public int getNumLevels() {
    return numLevels;
  }

  /** 
   * <p>Pointer drawn at the level segment points. Hidden by default.</p> 
   */ 

  public SeriesPointer getPointer() {
    if (pointer == null) {
      pointer = new SeriesPointer(chart, this);
      pointer.getPen().setVisible(false);
      pointer.setVertSize(2);
      pointer.setHorizSize(2);
      pointer.setVisible(false);
    }
    return pointer;
  }

  /** 
   * <p>Constant Y value where all the levels will be drawn. This value
   * is usually in the range of the vertical/Y series Axis minimum-maximum
   * values.</p> 
   */ 

  public double getYPosition() {
    return yPosition;
  }

  /** 
   * <p>When true, every level is drawn at its own Y value.</p> 
   */ 

  public boolean getYPositionLevel() {
    return yPositionLevel;
  }

  /** 
   * <p>Returns the depth axis in 3D, otherwise the vertical axis.</p> 
 */ 

  public Axis getZAxis() {
    if (chart != null) 
      return (chart.getAspect().getView3D())? chart.getAxes().getDepth() : getVertAxis();
    else
      return getVertAxis();
  }

  @Override
  protected Object readResolve() {
    cDraw = new ContourDraw(this);
    return super.readResolve();
  }

  /** 
   * <p>Unregister a Level resolver that changes Level colors at run
   * - time.</p> 
   */ 

  public void removeContourLevelResolver() {
    levelResolver = null;
  }

  /** 
   * <p>When this property is True (default value), then Levels property
   * is automatically managed by the NumLevels property. When this
   * property is False, then TeeChart uses the Levels present in the
   * Levels property values.</p> <p>The user can modify individually
   * each Level and add, insert or delete at any desired order.</p>
   */ 

  public void setAutomaticLevels(boolean b) {
		automaticLevels = super.setBooleanProperty(automaticLevels, b);
		// Turning automatic levels back on drops the current levels, and createAutoLevels rebuilds
		// them before the next draw.
		if (automaticLevels)
			clearAutoLevels();
	}

  /** 
   * <p>Registers a Level resolver that changes Level colors at run
   * - time.</p> 
   */ 

  public void setContourLevelResolver(LevelResolver resolver) {
    levelResolver = resolver;
  }

  /** 
   * <p>Changes the settings for drawing the series marks.</p> 
   */ 

  public void setContourMarks(ContourSeriesMarks m) {
    contourmarks = m;
  }

  /** 
   * <p>Defines the algorithm used to draw the series.</p> <p>The default
   * value is SEGMENTS.</p> <p> When
   * set to SEGMENTS, TeeChart tries to draw complete segments, each
   * segment covering a complete path, instead of drawing each segment
   * independently (as with FAST algorithm).</p> <p> SEGMENTS
   * allows to display additional information, such as Pointers and/or
   * Marks in each segment.</p> 
 */ 

  public void setDrawingalgorithm(ContourConstruction construction) {
    drawingalgorithm = construction;
  }

  /** 
   * <p>When set to true, the areas between levels are painted using the
   * colors of the levels.</p> <p>When
   * set false (the default) only the contour levels or "isolines"
   * will be drawn.</p> 
   */ 

  public void setFillLevels(boolean b) {
    fillLevels = super.setBooleanProperty(fillLevels, b);
  }

  public void setLevels(ContourLevels levels) {
    this.levels = levels;
  }

  /** 
   * <p>NumLevels determines how many levels to generate in the series,
   * when AutomaticLevels property is set True.</p> 
   */ 

  public void setNumLevels(int i) {
	doSetNumLevels(i);
  }
  
  private void doSetNumLevels(int value) {
	numLevels= super.setIntegerProperty(numLevels, value);
    if (getAutomaticLevels()) {
      levels.clear();
      setAutomaticLevels(true);
    }
  }
  
private ContourLevel legendLevel(int index) {
    // Legend rows run from the highest level down. Index 0 maps to the last level in the
    // Levels collection.
    return levels.getLevel(levels.size() - index - 1);
  }

  @Override
  public void setSubGallery(int index) {
    if (index == 2)
      setColorEach(true);
    else if (index == 3)
      setYPositionLevel(true);
    else
      super.setSubGallery(index);
  }

  /** 
   * <p>Changes the value in Y axis units where contour levels will show
   * their lines.</p> 
   */ 

  public void setYPosition(double value) {
    yPosition = super.setDoubleProperty(yPosition, value);
    
  }

  /** 
   * <p>Enables different Y value position for each contour level.</p> 
   */ 

  public void setYPositionLevel(boolean b) {
    yPositionLevel = super.setBooleanProperty(yPositionLevel, b);
  }

  @Override
  protected void addSampleValues(int NumValues) {
    super.addSampleValues(NumValues);
    double MaxV=vyValues.getMaximum();
    // Sample data puts the level plane halfway between the minimum and maximum Y values.
    yPosition=(MaxV+vyValues.getMinimum())*0.5;
  }
  
  final class TempLevel {

    public TempLevel(double tmpUpToValue, Color tmpColor) {
      UpToValue = tmpUpToValue;
      Color = tmpColor;
    }

    public ContourLevel Level;
    public double UpToValue;
    public Color Color;

    public ChartPen pen;
    public Color LineColor;

    public int Count = 0;
    public int Allocated = 10;
    public LevelLine[] Line = new LevelLine[10];
  }

  public final class ContourDraw extends TeeBase  {

    double tol=0.0001;
    double invtol=10000;
    private double[] difY = new double[5];
    private double[] cellX = new double[5];
    private double[] cellZ = new double[5];
    int[] cellXi = new int[5];
    int[] cellZi = new int[5];

    private static final long serialVersionUID = 1L;
    private ContourConstruction algo=ContourConstruction.SEGMENTS;
    private Contour cs; 

    public ContourDraw(Contour contour)   {
      super(contour.chart);
      cs=contour;
    }

    private TempLevel[] iLevels;
    private int tmpNumLevels;
    
    private Axis tmpZAxis;
    private TempLevel tLevel;

    boolean tmpDrawMarks;
    int tmpY;

    private boolean SamaValue(double a, double b, double epsilon) {
      if (epsilon == 0)
        epsilon = Math.max(Math.min(Math.abs(a),Math.abs(b))*1E-12, 1E-12);
      if (a>b)
        return a-b<=epsilon;
      else
        return b-a<=epsilon;
    }

    private void addSegmentLine(double x1, double y1, double x2, double y2, int level) {
      int t;
      double spx; double spy;
      LevelPoint[] np;
      boolean found;
      LevelSegment fs;

      int segmentcount=cs.levels.getLevel(level).segments.size();
      found=false;
      for(t=0;t<=segmentcount-1;t++) {
	fs= cs.levels.getLevel(level).segments.getItem(t);
        spx=fs.points[0].x;
        spy=fs.points[0].y;
        // Endpoints match when their summed absolute X and Z difference rounds to zero after
        // scaling by invtol (10000), so points closer than about 0.00005 count as the same point.
        if(Utils.round((Math.abs(x1-spx)+Math.abs(y1-spy))*invtol)==0) {
          fs.count=fs.count+1;
          // Passing loc 1 shifts the old points up one slot and leaves index 0 free for the new
          // point at the head of the segment.
          fs.points=updateArray(fs.count,1,fs.points);
          fs.points[0]=new LevelPoint(x2,y2);
          found = true;
          // Growing one end can make it touch another segment of the same level, so the two are
          // merged to keep each level a set of disjoint polylines.
          if(cs.levels.getLevel(level).segments.size()>1)
            checkOtherSegments(t,0,cs.levels.getLevel(level));
          break;
        }
        spx=fs.points[0].x;
        spy=fs.points[0].y;
        if(Utils.round((Math.abs(x2-spx)+Math.abs(y2-spy))*invtol)==0) {
          fs.count=fs.count+1;
          fs.points=updateArray(fs.count,1,fs.points);
          fs.points[0]=new LevelPoint(x1,y1);
          found = true;
          if(cs.levels.getLevel(level).segments.size()>1)
            checkOtherSegments(t,0,cs.levels.getLevel(level));
          break;
        }
        spx=fs.points[fs.count-1].x;
        spy=fs.points[fs.count-1].y;
        if(Utils.round((Math.abs(x1-spx)+Math.abs(y1-spy))*invtol)==0) {
          fs.count=fs.count+1;
          // Passing loc 0 keeps the old points in place, so the new point can be appended at the
          // new last index.
          fs.points=updateArray(fs.count,0,fs.points);
          fs.points[fs.count-1]=new LevelPoint(x2,y2);
          found = true;
          if(cs.levels.getLevel(level).segments.size()>1)
            checkOtherSegments(t,fs.count-1,cs.levels.getLevel(level));
          break;
        }
        spx=fs.points[fs.count-1].x;
        spy=fs.points[fs.count-1].y;
        if(Utils.round((Math.abs(x2-spx)+Math.abs(y2-spy))*invtol)==0) {
          fs.count=fs.count+1;
          fs.points=updateArray(fs.count,0,fs.points);
          fs.points[fs.count-1]=new LevelPoint(x1,y1);
          found = true;
          if(cs.levels.getLevel(level).segments.size()>1)
            checkOtherSegments(t,fs.count-1,cs.levels.getLevel(level));
          break;
        }
      }
      // A piece that touches no existing segment end starts a new two-point segment.
      if(!found) {
        fs=new LevelSegment();
        fs.count=2;
        np=new LevelPoint[2];
        np[0]=new LevelPoint(x1,y1);
        np[1]=new LevelPoint(x2,y2);
        fs.points=np;
        cs.levels.getLevel(level).segments.add(fs);
      }
    }

    private void calcLevel(int c) {
      //Side of every cell point: 1 above the level, -1 below it, 0 on it.
      int[] side={0,0,0,0,0};
      for (int i = 0; i<=4; i++) {
        if(difY[i]>0)
          side[i]=1;
        else if(difY[i]<0)side[i]=-1;
      }
      //Now that we have the sides of the corners we can calculate the line (or not).
      int side0=side[0];
      // Corner 4 wraps to corner 1 so the fourth triangle closes the ring; without the wrap the
      // triangle between corners 4 and 1 would never be checked.
      for (int i = 1; i <= 4; i++) {
        int nxt;
        if(i==4)
          nxt=1;
        else
          nxt=i+1;
        // SIDES is indexed as [1+side of corner i][1+side of cell center][1+side of next corner],
        // so each sign -1/0/1 maps to 0/1/2; swapping the index order would pick the wrong rule
        // for asymmetric sign triples.
        int ruleNr=cs.SIDES[1+side[i]][1+side0][1+side[nxt]];
        if (ruleNr!=0) {
          if (algo==ContourConstruction.SEGMENTS)
            calcPointsSegment(i,nxt,ruleNr,c);
          else
            calcLinePoints(i,nxt,ruleNr,c);
        }
      }
    }

    private void calcLinePoints(int a, int b, int RuleNr, int level) {
      TempLevel levelArray = iLevels[level];

      // The line buffer grows by 1000 entries whenever it is full. prepareLevels resets Allocated
      // to 0, so the first line of each draw already triggers growth.
      if (levelArray.Count >= levelArray.Allocated) {
        levelArray.Allocated=levelArray.Allocated+1000;
        levelArray.Line = Arrays.copyOf(levelArray.Line, levelArray.Allocated);
      }

      // LevelLine objects from earlier draws are reused when the slot is already filled.
      if (levelArray.Line[levelArray.Count] == null) {
        levelArray.Line[levelArray.Count] = new LevelLine();
      }

      LevelLine levelLine = levelArray.Line[levelArray.Count];

      switch(RuleNr)
      {
        case 1:
          levelLine.x1 = cellXi[a];
          levelLine.z1 = cellZi[a];

          levelLine.x2 = cellXi[0];
          levelLine.z2 = cellZi[0];
          break;
        case 2:
          levelLine.x1 = cellXi[0];
          levelLine.z1 = cellZi[0];

          levelLine.x2 = cellXi[b];
          levelLine.z2 = cellZi[b];
          break;
        case 3:
          levelLine.x1 = cellXi[b];
          levelLine.z1 = cellZi[b];

          levelLine.x2 = cellXi[a];
          levelLine.z2 = cellZi[a];
          break;
        case 4:
          levelLine.x1 = cellXi[a];
          levelLine.z1 = cellZi[a];

          android.graphics.Point spect = pointSectInt(0,b);
          levelLine.x2 = spect.x;
          levelLine.z2 = spect.y;
          break;
        case 5:
          levelLine.x1 = cellXi[0];
          levelLine.z1 = cellZi[0];

          spect = pointSectInt(b,a);
          levelLine.x2 = spect.x;
          levelLine.z2 = spect.y;
          break;
        case 6:
          levelLine.x1 = cellXi[b];
          levelLine.z1 = cellZi[b];

          spect = pointSectInt(a,0);
          levelLine.x2 = spect.x;
          levelLine.z2 = spect.y;
          break;
        case 7:
          spect = pointSectInt(a,0);
          levelLine.x1 = spect.x;
          levelLine.z1 = spect.y;

          spect = pointSectInt(0,b);
          levelLine.x2 = spect.x;
          levelLine.z2 = spect.y;
          break;
        case 8:
          spect = pointSectInt(0,b);
          levelLine.x1 = spect.x;
          levelLine.z1 = spect.y;

          spect = pointSectInt(b,a);
          levelLine.x2 = spect.x;
          levelLine.z2 = spect.y;
          break;
        case 9:
          spect = pointSectInt(b,a);
          levelLine.x1 = spect.x;
          levelLine.z1 = spect.y;

          spect = pointSectInt(a,0);
          levelLine.x2 = spect.x;
          levelLine.z2 = spect.y;

          break;
      }
      levelArray.Line[levelArray.Count] = levelLine;
      levelArray.Count++;

      iLevels[level] = levelArray;
    }

    private void calcPointsSegment(int a, int b, int RuleNr, int level) {
      double x1; double x2;
      double y1; double y2;
      PointDouble spect;

      switch(RuleNr) {
        case 1:
          x1=cellX[a];
          y1=cellZ[a];
          x2=cellX[0];
          y2=cellZ[0];
          break;
        case 2:
          x1=cellX[0];
          y1=cellZ[0];
          x2=cellX[b];
          y2=cellZ[b];
          break;
        case 3:
          x1=cellX[b];
          y1=cellZ[b];
          x2=cellX[a];
          y2=cellZ[a];
          break;
        case 4:
          x1=cellX[a];
          y1=cellZ[a];
          spect=pointSect(0,b);
          x2=spect.x;
          y2=spect.y;
          break;
        case 5:
          x1=cellX[0];
          y1=cellZ[0];
          spect=pointSect(b,a);
          x2=spect.x;
          y2=spect.y;
          break;
        case 6:
          x1=cellX[b];
          y1=cellZ[b];
          spect=pointSect(a,0);
          x2=spect.x;
          y2=spect.y;
          break;
        case 7:
          spect=pointSect(a,0);
          x1=spect.x;
          y1=spect.y;
          spect=pointSect(0,b);
          x2=spect.x;
          y2=spect.y;
          break;
        case 8:
          spect=pointSect(0,b);
          x1=spect.x;
          y1=spect.y;
          spect=pointSect(b,a);
          x2=spect.x;
          y2=spect.y;
          break;
        case 9:
          spect=pointSect(b,a);
          x1=spect.x;
          y1=spect.y;
          spect=pointSect(a,0);
          x2=spect.x;
          y2=spect.y;
          break;
        default:
          x1=0;
          y1=0;
          x2=0;
          y2=0;
          break;
      }
      addSegmentLine(x1,y1,x2,y2,level);
    }

    private void calculateLevels()
    {
      cs.iNextXCell=1;
      cs.iNextZCell=1;
      for(int y=1;y<cs.iNumZValues;y++)
      {
        for(int x=1;x<cs.iNumXValues;x++)
        {
          if(cs.existFourGridIndex(x,y))
          {
          if(algo==ContourConstruction.SEGMENTS)
          {
              cellZ[1]=cs.vzValues.getValue(cs.valueIndex0);
              cellZ[3]=cs.vzValues.getValue(cs.valueIndex3);
              // Corners 1 and 2 share the Z of valueIndex0, corners 3 and 4 the Z of valueIndex3,
              // and corners 1 and 4 share the X of valueIndex0. The cell is treated as an
              // axis-aligned rectangle.
              cellZ[2]=cellZ[1];
              cellZ[4]=cellZ[3];
              cellZ[0]=(cellZ[1]+cellZ[3])*0.5;
              cellX[1]=cs.vxValues.getValue(cs.valueIndex0);
              cellX[2]=cs.vxValues.getValue(cs.valueIndex1);
              cellX[3]=cellX[2];
              cellX[4]=cellX[1];
              cellX[0]=(cellX[1]+cellX[2])*0.5;
          }
          else
          {
            //As Integer conversion
            cellZi[1]=tmpZAxis.calcYPosValue(cs.vzValues.getValue(cs.valueIndex0));
            cellZi[3]=tmpZAxis.calcYPosValue(cs.vzValues.getValue(cs.valueIndex3));
            cellZi[2]=cellZi[1];
            cellZi[4]=cellZi[3];
            cellZi[0]=(cellZi[1]+cellZi[3])/2;

            Axis axis= cs.getHorizAxis();
            cellXi[1]=axis.calcXPosValue(cs.getXValues().getValue(cs.valueIndex0));
            cellXi[2]=axis.calcXPosValue(cs.getXValues().getValue(cs.valueIndex1));
            cellXi[3]=cellXi[2];
            cellXi[4]=cellXi[1];
            cellXi[0]=(cellXi[1]+cellXi[2])/2;
          }
          ValueList yValues = cs.getYValues();
	      double v1=yValues.getValue(cs.valueIndex0);
	      double v2=yValues.getValue(cs.valueIndex3);
	      double v3=yValues.getValue(cs.valueIndex1);
	      double v4=yValues.getValue(cs.valueIndex2);

    	  double NodesMean=(v1+v2+v3+v4)*0.25;

    	  // Get smallest value
    	  double smVal=(v2<v1)? v2 : v1;
    	  if(v3<smVal)
    	    smVal=v3;
    	  if(v4<smVal)
    	    smVal=v4;

    	  //Skip if values are all larger than the largest contour level
          if(smVal<=iLevels[tmpNumLevels-1].UpToValue) {
            // Get largest value
      	    double lgVal=(v2>v1)? v2 : v1;
      	    if(v3>lgVal)
      	      lgVal=v3;
      	    if(v4>lgVal)
      	      lgVal=v4;
          //Skip if values are all smaller than the smallest contour level

          if(lgVal>=iLevels[0].UpToValue) {
            // A level equal to a cell value still counts, so a level touching a corner can give a
            // line that runs through that corner.
            for (int i = 0; i<tmpNumLevels; i++)
            {
    	      tLevel =iLevels[i];
    		  double level=tLevel.UpToValue;

              //Only levels between the smallest and largest cell values cross the cell
              if ((level >= smVal) && (level <= lgVal)) {
        		// difY is ordered center, valueIndex0, valueIndex1, valueIndex2, valueIndex3 so
        		// that it matches the ring order of cellX and cellZ; v2 holds valueIndex3 and goes
        		// to slot 4.
        		difY[1]=v1-level;
        		difY[2]=v3-level;
        		difY[3]=v4-level;
        		difY[4]=v2-level;
        		difY[0]=NodesMean-level;
            calcLevel(i);
              }
            }
          }
          }
          }
        }
      }
    }

    //----------------------------------------
    //       Helper functions used by AddSegmentLine
    //----------------------------------------

    private LevelPoint[] updateArray(int fountel,int loc,LevelPoint[] np) {
      LevelPoint[] newarray=new LevelPoint[fountel];
      int t=loc;
      int u=0;
      // The loop copies np into newarray starting at offset loc. The new length fountel must be at
      // least np.length+loc, or the copy runs past the end.
      for(;t<np.length+loc;t++) {
        newarray[t]=np[u];
        u=u+1;
      }
      return newarray;
    }


    /**
     * This joins segment index with the first other segment whose start or end lies within tol of
     * point dir of the index segment (dir is 0 for its head or count-1 for its tail). The other
     * segment is then removed, and at most one merge is done per call.
     */
    private void checkOtherSegments(int index, int dir,ContourLevel lvl) {
      int t;
      PointDouble spect;
      spect= lvl.segments.getItem(index).points[dir];
      int hiercount= lvl.segments.getItem(index).count;

      LevelSegment toptopdir;
      for(t=0; t<lvl.segments.size();t++) {
        if(t!=index) {
      	  LevelSegment fs= lvl.segments.getItem(t);
      	  int locale =  fs.count;
          if(Math.abs(spect.x-fs.points[0].x)<=tol&&Math.abs(spect.y-fs.points[0].y)<=tol) {
          	 toptopdir= lvl.segments.getItem(index) ;
	         // The shared point is counted once, so the merged length is hiercount+locale-1. For
	         // example, 3 points plus 4 points give 6.
	         toptopdir.count=hiercount+locale-1;
	         toptopdir.points=updateArray(toptopdir.count,0,toptopdir.points);
	         if(dir ==0) {
		        int a;
		        // On a head join, the existing points are shifted up by locale-1 from the top
		        // down, so no point is overwritten before it is moved.
		        for(a=hiercount-1;a>=0;a--) {
		          toptopdir.points[a+locale-1]=toptopdir.points[a];
		        }
		        for(a=0;a<=locale-2;a++) {
		          // The head is filled from the other segment in reverse order, leaving out its
		          // first point, which is the shared point already kept.
		          toptopdir.points[a]= fs.points[locale-1-a];
		        }
	         } else {
		        int u=0;
		        for(u=1;u<=locale-1;u++) {
                  toptopdir.points[u+hiercount-1]= fs.points[u];
	        	}
	         }
	        // Removing the merged segment shifts later indexes, so the method returns at once
	        // instead of going on with the loop.
	        deleteSegment(lvl,t);
	        return;
          }
          if(Math.abs(spect.x-fs.points[locale-1].x)<=tol&&Math.abs(spect.y-fs.points[locale-1].y)<=tol) {
	          toptopdir= lvl.segments.getItem(index);
	          toptopdir.count=hiercount+locale-1;
	          toptopdir.points=updateArray(toptopdir.count,0,toptopdir.points);
	          if(dir ==0) {
		        int a;
		        for(a=hiercount-1;a>=0;a--) {
		          toptopdir.points[a+locale-1]=toptopdir.points[a];
		        }
		        for(a=0;a<=locale-2;a++) {
		          toptopdir.points[a]= fs.points[a];
		        }
	          } else {
		        for(int a=0;a<=locale-2;a++) {
                  // A tail-to-tail join appends the other segment reversed, from locale-2 down to
                  // 0, leaving out its shared last point.
                  toptopdir.points[a+hiercount]= fs.points[locale-2-a];
	        	}
	          }
	          deleteSegment(lvl,t);
	          return;
           }
         }
       }
     }

     private void deleteSegment(ContourLevel lvl,int index) {
    	LevelSegment fs= lvl.segments.getItem(index) ;
    	fs.points = null;
    	lvl.segments.remove(index);
     }


   //CalcPointsLine helpfunctions

    private PointDouble pointSect(int point1,int point2) {
      double scal;
      scal=difY[point2]-difY[point1];
      PointDouble spect=new PointDouble();
      if(scal!=0) {
        scal=1/scal;
        // Linear interpolation of the zero crossing between two points along the edge. For
        // example, difY[point1]=-1 and difY[point2]=3 with x values 0 and 4 give (3*0-(-1)*4)/4 =
        // 1, which is a quarter of the way along the edge.
        spect.x=(difY[point2]*cellX[point1]- difY[point1]*cellX[point2])*scal;
        spect.y=(difY[point2]*cellZ[point1]- difY[point1]*cellZ[point2])*scal;
      } else {
        spect.x=(cellX[point2]-cellX[point1]);
        spect.y=(cellZ[point2]-cellZ[point1]);
      }
      return spect;

    }

    private Point pointSectInt(int point1 ,int point2) {
      double scal;
      scal=difY[point2]-difY[point1];
      Point spect=new Point();
      if(scal!=0) {
        scal=1/scal;
        // This is the same interpolation as pointSect, done on pixel coordinates and rounded to
        // whole pixels for the FAST algorithm.
        spect.x=Utils.round((difY[point2]*cellXi[point1]-difY[point1]*cellXi[point2])*scal);
        spect.y=Utils.round((difY[point2]*cellZi[point1]-difY[point1]*cellZi[point2])*scal);
      }else {
        spect.x=Utils.round(cellXi[point2]-cellXi[point1]);
        spect.y=Utils.round(cellZi[point2]-cellZi[point1]);
      }
      return spect;
    }

    //----------------------------------------
    //       This is the sub that is used by the object
    //----------------------------------------

    private void draw() {
      if (cs.getCount() > 0 && cs.calcNumLevels() > 0) {
        // NumLevels entries are read when levels are automatic, otherwise every entry of Levels.
        tmpNumLevels = cs.calcNumLevels();
        iLevels = new TempLevel[tmpNumLevels];
        for (int i = 0; i < tmpNumLevels; i++) {
          ContourLevel lvl = cs.getLevels().getLevel(i);
          iLevels[i] = new TempLevel(lvl.getUpToValue(), lvl.getColor());
        }
        algo = cs.drawingalgorithm;
        prepareLevels();
        calculateLevels();
        drawLevelLines();
        if (cs.getFrame().getVisible())
          drawFrame();
      }
    }

    private void drawFrame() {
      IGraphics3D g = ((TeeBase)cs).chart.getGraphics3D();
      g.getBrush().setVisible(false);
      g.setPen(cs.framepen);
      int xRight = cs.getHorizAxis().calcPosValue(cs.getMinXValue());
      int xLeft = cs.getHorizAxis().calcPosValue(cs.getMaxXValue());
      // Pixel bounds are ordered after mapping, because an inverted axis maps the minimum to the
      // larger pixel.
      if (xRight <= xLeft) {
        int tmp = xLeft;
        xLeft = xRight;
        xRight = tmp;
      }
      int zTop = cs.getZAxis().calcPosValue(cs.getMinZValue());
      int zBottom = cs.getZAxis().calcPosValue(cs.getMaxZValue());
      if (zBottom <= zTop) {
        int tmp = zBottom;
        zBottom = zTop;
        zTop = tmp;
      }
      if (((TeeBase)cs).chart.getAspect().getView3D())
        g.rectangleY(xLeft, tmpY, xRight, zTop, zBottom);
      else
        g.rectangle(Rectangle.fromLTRB(xLeft, zTop, xRight, zBottom));
    }

    private void prepareLevels() {
      tmpZAxis= cs.getZAxis();

      TempLevel tmp;
      ContourLevel lvl;
      for (int i = 0; i < tmpNumLevels; i++) {
        lvl = cs.getLevels().getLevel(i);

        tmp = iLevels[i];
        tmp.Level = lvl;
        tmp.UpToValue = lvl.getUpToValue();
        // The level color is kept here for the line and fill colors set below.
        tmp.Color = lvl.internalColor();

        if (algo==ContourConstruction.SEGMENTS)
          tmp.Level.segments.clear();
        else {
          tmp.Count = 0;
          tmp.Allocated = 0;
        }

        tmp.pen = tmp.Level.getInternalPen();

        if (!cs.getFillLevels()) {
          tmp.LineColor = tmp.Color;
        }
        else
        {
          tmp.LineColor = cs.LinesColor;
          // With fill turned on, lines use LinesColor unless it is EMPTY, in which case they use
          // the level color.
          if(tmp.LineColor==Color.EMPTY)
            tmp.LineColor=tmp.Color;
        }
      }
    }

    //----------------------------------------
    //       This is the old draw sub.
    //----------------------------------------

    private void olddraw() {
    	//Add extra test for no points
      if (  cs.getCount() > 0) {

        cs.iNextXCell = 1;
        cs.iNextZCell = 1;

        if (cs.chart.getAspect().getView3D())
          tmpZAxis = ((TeeBase)cs).chart.getAxes().getDepth();
        else
          tmpZAxis = cs.getVertAxis();

        tmpNumLevels = cs.calcNumLevels();
        ContourLevel lvl;

        iLevels = new TempLevel[tmpNumLevels];

        for(int i=0; i< this.tmpNumLevels; i++)
        {
          lvl =  cs.getLevels().getLevel(i);
          iLevels[i] = new TempLevel(lvl.getUpToValue(),lvl.getColor());
        }

        int y; int x;
        for(y = 0; y< cs.iNumZValues; y++) {
          for(x=0; x< cs.iNumXValues; x++) {
        	 if( cs.existFourGridIndex(x,y)) {
	          cellZ[1]=tmpZAxis.calcYPosValue( cs.vzValues.getValue( cs.valueIndex0));
	          cellZ[3]=tmpZAxis.calcYPosValue( cs.vzValues.getValue( cs.valueIndex3));
	          cellZ[2]=cellZ[1];
	          cellZ[4]=cellZ[3];
	          cellZ[0]=(cellZ[1]+cellZ[3])/2;
	          Axis axis= cs.getHorizAxis();
	          cellX[1]=axis.calcXPosValue( cs.getXValues().getValue( cs.valueIndex0));
	          cellX[2]=axis.calcXPosValue( cs.getXValues().getValue( cs.valueIndex1));
	          cellX[3]=cellX[2];
	          cellX[4]=cellX[1];
	          cellX[0]=(cellX[1]+cellX[2])/2;
	          ValueList yValues = cs.getYValues();
	          double v1=yValues.getValue( cs.valueIndex0);
	          double v2=yValues.getValue( cs.valueIndex3);
	          double v3=yValues.getValue( cs.valueIndex1);
	          double v4=yValues.getValue( cs.valueIndex2);

        	  double NodesMean=(v1+v2+v3+v4)*0.25;

        	  // Get smallest Y value
        	  double smVal=(v2<v1)? v2 : v1;
        	  if(v3<smVal)
        	    smVal=v3;
        	  if(v4<smVal)
        	    smVal=v4;

          //Skip if values are all larger than the largest contour level
              if(smVal<=iLevels[tmpNumLevels-1].UpToValue) {

        	    // Get largest value
        	    double lgVal=(v2>v1)? v2 : v1;
        	    if(v3>lgVal)
        	      lgVal=v3;
        	    if(v4>lgVal)
        	      lgVal=v4;
              //Skip if values are all smaller than the smallest contour level
              if(lgVal>=iLevels[0].UpToValue) {
                for (int i = 0; i<tmpNumLevels; i++)
                {
        	    tLevel =iLevels[i];
        		double level=tLevel.UpToValue;

                  if ((level >= smVal) && (level <= lgVal)) {
        			difY[1]=v1-level;
        			difY[2]=v3-level;
        			difY[3]=v4-level;
        			difY[4]=v2-level;
        			difY[0]=NodesMean-level;
                  calcLevel(i);
                  }
                }
              }
            }
	        }
          }
        }
        drawLevelLines();
      }
    }

    //----------------------------------------
    //       This does the 3D rendering of the level lines
    //----------------------------------------

    Point[] polyPoints;

    private void drawLevelLines()
    {
      IGraphics3D g = ((TeeBase)cs).chart.getGraphics3D();
      Aspect a=((TeeBase)cs).chart.getAspect();

      SeriesMarksPosition aPos=new SeriesMarksPosition();
      polyPoints=null;
      // tmpY is the pixel height of the plane the lines are drawn on in 3D. It is replaced per
      // level when yPositionLevel is set.
      tmpY=cs.getVertAxis().calcYPosValue(cs.yPosition);
      if (cs.getFillLevels())
        fillLevels();  //a close palette contour map

      int t;
      DecimalFormat df;
      cs.getMarks().getPositions().clear();
      for (t=0;t<tmpNumLevels;t++)
      {
        TempLevel tmpLevel = iLevels[t];
        if(cs.yPositionLevel) {
          tmpY=cs.getVertAxis().calcYPosValue(tmpLevel.UpToValue);
        }

        // The non-short-circuit & evaluates every operand. getDrawEvery() must not be zero, or the
        // modulo throws.
        tmpDrawMarks= cs.getMarks().getVisible()&cs.getContourMarks().getAtSegments()&
          (t%cs.getMarks().getDrawEvery()==0) ;
        android.graphics.Point dim;
        if (tmpDrawMarks) {

          int markStyle=cs.getMarks().getStyle().getValue();
          if (markStyle==11)
            tmpSt=Integer.toString(t);   // level index
          else if (markStyle==10)
            tmpSt=cs.getTitle();         // series title
          else {
            df=new DecimalFormat(Contour.this.getValueFormat());
            tmpSt=df.format(tmpLevel.UpToValue);
          }
          cs.calculateMarkPosition(cs.getMarks(),tmpSt,0,0,aPos);
          dim=new Point(aPos.width,aPos.height);
        } else
          dim=new Point(0,0);
        g.setPen(cs.getPen());
        g.getPen().setColor(tmpLevel.LineColor);
        g.getPen().setVisible(tmpLevel.pen.getVisible());

        if (algo==ContourConstruction.SEGMENTS) {
          int count=tmpLevel.Level.segments.size()-1;
          //Draw the pointer of the first and last level when they have no segments
          boolean onlyPoint=(t==0)||(t==tmpNumLevels-1);
          // The first or last level may lie exactly on a data value and make no segment. In that
          // case the matching points are marked instead.
          if(onlyPoint&&count==-1&&(cs.getPointer().getVisible()||tmpDrawMarks))
            drawSingleMark(tmpLevel.UpToValue,tmpLevel.Color,aPos);
          for (int sc=0;sc<=count;sc++) {
            polyPoints=tmpLevel.Level.getSegmentPoints(sc);
            if(tmpDrawMarks) {
              int counter=0;
              int numIterations=polyPoints.length;
              int polyLevel=0;
              // A mark needs a gap as wide as its text plus a margin on each side, so a line part
              // is only broken for a label when it is longer than this.
              int minDist=dim.x+cs.getContourMarks().getMargin()*2;
              android.graphics.Point p1;
              //Draw first point
              if(a.getView3D())
                g.moveTo(polyPoints[0].x,tmpY, polyPoints[0].y);
              else
                g.moveTo(polyPoints[0]);

              for(int vertexIndex=1;vertexIndex<numIterations;vertexIndex++)
              {
                double distBetwVertex=Math.sqrt(Math.pow((polyPoints[vertexIndex].x-polyPoints[polyLevel].x),2)+Math.pow((polyPoints[vertexIndex].y-polyPoints[polyLevel].y),2));
                if(distBetwVertex>minDist) {
                  double secDist=Math.sqrt(Math.pow((polyPoints[vertexIndex].x-polyPoints[vertexIndex-1].x),2)+Math.pow((polyPoints[vertexIndex].y-polyPoints[vertexIndex-1].y),2));
                  counter++;
                  // Only every Density-th long enough part gets a label. Density must not be zero.
                  if(counter%cs.getContourMarks().getDensity()==0)
                  {
                    if(secDist>minDist) {
                      //Draw point from polyPoints[polyLevel] to polyPoints[vertexIndex-1]
                      for(int ptIdx=polyLevel+1;ptIdx<vertexIndex;ptIdx++) {
                        if(a.getView3D())
                          g.lineTo(polyPoints[ptIdx].x,tmpY, polyPoints[ptIdx].y);
                        else
                          g.lineTo(polyPoints[ptIdx].x,polyPoints[ptIdx].y);

                      }
                      polyLevel=vertexIndex-1;
                      distBetwVertex=secDist;
                    }
                    if(polyLevel==vertexIndex-1) {
                      //Draw point from polyPoints[polyLevel] to polyPoints[polyLevel]+dist
                      p1=Graphics3D.pointAtDistance(polyPoints[vertexIndex],polyPoints[vertexIndex-1],Utils.round((secDist-minDist)*0.5));
                      if(a.getView3D())
                        g.lineTo(p1.x,tmpY, p1.y);
                      else
                        g.lineTo(p1.x,p1.y);
                    }
                    p1=Graphics3D.pointAtDistance(polyPoints[vertexIndex],polyPoints[polyLevel],Utils.round(distBetwVertex*0.5));
                    // The text angle follows the line direction in degrees. Angles between 90 and
                    // 270 are turned by 180 so the text never reads upside down.
                    int orientation=Utils.round((Math.atan2((polyPoints[vertexIndex].x-polyPoints[polyLevel].x),(polyPoints[vertexIndex].y-polyPoints[polyLevel].y))+Math.PI/2)*180/Math.PI);
                    if(orientation<0)
                      orientation=orientation+360;
                    if(orientation>90&orientation<270)
                  {
                      orientation=orientation+180;
                      if(orientation>360)
                    orientation=orientation-360;
                    }
                    drawLevelMark(p1.x,p1.y+dim.y/2,orientation,tmpSt,tmpLevel.Color,tmpLevel.LineColor,aPos);
                    if(secDist>minDist)
                      p1=Graphics3D.pointAtDistance(polyPoints[vertexIndex],polyPoints[polyLevel],Utils.round((secDist+minDist)*0.5));
                    else
                      p1=polyPoints[vertexIndex];
                    if(a.getView3D())
                      g.moveTo(p1.x,tmpY, p1.y);
                    else
                      g.moveTo(p1.x, p1.y);
                  } else {
                    for(int ptIdx=polyLevel;ptIdx<=vertexIndex;ptIdx++) {
                      if(a.getView3D())
                        g.lineTo(polyPoints[ptIdx].x,tmpY, polyPoints[ptIdx].y);
                      else
                        g.lineTo(polyPoints[ptIdx].x,polyPoints[ptIdx].y);
                    }
                  }
                // polyLevel records the last vertex already drawn or skipped over, so the
                // remainder loop below goes on from there.
                polyLevel=vertexIndex;
                }
              }
              //Draw remainder
              for(int ptIdx=polyLevel; ptIdx<numIterations;ptIdx++) {
                if(a.getView3D())
                  g.lineTo(polyPoints[ptIdx].x,tmpY, polyPoints[ptIdx].y);
                else
                  g.lineTo(polyPoints[ptIdx].x,polyPoints[ptIdx].y);
              }
            }
            else {
              if(a.getView3D()) {
                g.moveTo(polyPoints[0].x,tmpY, polyPoints[0].y);
                for(int vertexIndex=1;vertexIndex<polyPoints.length;vertexIndex++) {
                  g.lineTo(polyPoints[vertexIndex].x,tmpY, polyPoints[vertexIndex].y);
                }
              }
              else {
                g.polyLine(polyPoints);
              }
            }
            if (cs.getPointer().getVisible())
              drawPointers(tmpLevel.Color,tmpLevel.LineColor);
            polyPoints=null;
          }
        }
        else if (algo==ContourConstruction.FAST) {
          for (int t2=0;t2<tmpLevel.Count;t2++) {
            LevelLine tmpLine = tmpLevel.Line[t2];

            if(a.getView3D())
            {
              g.moveTo(tmpLine.x1, tmpY, tmpLine.z1);
              g.lineTo(tmpLine.x2, tmpY, tmpLine.z2);
            }
            else
              g.line(tmpLine.x1, tmpLine.z1, tmpLine.x2, tmpLine.z2);
          }
        }
      }
    }

    //----------------------------------------
    //       This does the rendering of the level marks
    //----------------------------------------

    private void drawLevelMark(int xl,int yl,int angle,String text,Color col,Color linesCol,SeriesMarksPosition aPos)
    {
      if (((TeeBase)cs).chart.getAspect().getView3D()) {
        cs.getMarks().zPosition = yl;
        yl=tmpY;
      }

      aPos.moveTo(xl,yl);

      // With AntiOverlap set, a mark whose bounds intersect an earlier mark is skipped. Kept
      // positions are added to the list that markOverlaps checks.
      if(!(cs.getContourMarks().getAntiOverlap()&&markOverlaps(aPos))){
        double oldAngle=cs.getMarks().getAngle();
        Color oldColor=cs.getMarks().getFont().getColor();
        cs.getMarks().setAngle(angle+oldAngle);
        if (cs.getContourMarks().getColorLevel())
          cs.getMarks().getFont().setColor(col);
        ((TeeBase)cs).chart.getGraphics3D().setFont(cs.getMarks().getFont());
        cs.getMarks().internalDraw(0,col,text,aPos);
        if(cs.getContourMarks().getAntiOverlap()) {
          SeriesMarksPosition mpos= new SeriesMarksPosition();
          mpos.assign(aPos);
          cs.getMarks().getPositions().add(mpos);
        }
        // The mark angle, font color and pen are put back so that the next mark and the line
        // drawing do not inherit this mark's settings.
        cs.getMarks().setAngle(oldAngle);
        if (cs.getContourMarks().getColorLevel())
          cs.getMarks().getFont().setColor(oldColor);
        ((TeeBase)cs).chart.getGraphics3D().setPen(cs.getPen());
        ((TeeBase)cs).chart.getGraphics3D().getPen().setColor(linesCol);
        ((TeeBase)cs).chart.getGraphics3D().getPen().setVisible(cs.getPen().getVisible());
      }
    }

    private boolean markOverlaps(SeriesMarksPosition aPos)
    {
      Rectangle intRect,aRect,rect3;
      aRect=aPos.getBounds();

      MarkPositions positions=cs.getMarks().getPositions();
      for(int t=0; t<positions.size();t++)
      {
        if(positions.getPosition(t)!=null)
        {
          intRect= positions.getPosition(t).getBounds();
          rect3=new Rectangle();
          Rectangle.intersect(intRect,aRect,rect3);
          if((rect3.width>0)&&(rect3.height>0))
          return true;
        }
      }
      return false;
    }

    //----------------------------------------
    //       This draws the Pointers
    //----------------------------------------

    private void drawPointers(Color col,Color linesCol){
      int t;
      if(((TeeBase)cs).chart.getAspect().getView3D())
      {
        for(t=0; t<polyPoints.length; t++)
        {
          // In 3D the pointer depth comes from the point's second coordinate, which holds Z, and
          // its height is the level plane tmpY.
          cs.startZ=polyPoints[t].y;
          cs.endZ=cs.startZ;
          cs.middleZ=cs.endZ;
          cs.getPointer().draw(polyPoints[t].x, tmpY, col);
        }
      } else {
        for(t=0;t<polyPoints.length;t++)
          cs.getPointer().draw(polyPoints[t].x,polyPoints[t].y,col);
      }
            ((TeeBase)cs).chart.getGraphics3D().setPen(cs.getPen());
            ((TeeBase)cs).chart.getGraphics3D().getPen().setColor(linesCol);
            ((TeeBase)cs).chart.getGraphics3D().getPen().setVisible(cs.getPen().getVisible());
    }

    //----------------------------------------
    //       This draws the Pointers at the points whose value equals a given level.
    //----------------------------------------

    private void drawSingleMark(double value,Color col,SeriesMarksPosition pos){
      for(int t=0;t<cs.getCount();t++) {
        // An epsilon of 0 selects a relative tolerance of 1e-12 times the smaller magnitude, and
        // never less than 1e-12.
        if(SamaValue(cs.getMandatory().value[t],value,0)) {
          polyPoints=new Point[1];
          polyPoints[0]=new Point(cs.getHorizAxis().calcXPosValue(cs.getXValues().getValue(t)),tmpZAxis.calcPosValue(cs.getZValues().getValue(t)));
          if(cs.getPointer().getVisible()) {
            drawPointers(col,col);
          } else if(((TeeBase)cs).chart.getAspect().getView3D())
            ((TeeBase)cs).chart.getGraphics3D().setPixel(polyPoints[0].x,tmpY,polyPoints[0].y,col);
          else
            ((TeeBase)cs).chart.getGraphics3D().setPixel(polyPoints[0].x,polyPoints[0].y,0,col);
          if(tmpDrawMarks)
            drawLevelMark(polyPoints[0].x, polyPoints[0].y,0,tmpSt,col,col,pos);
          polyPoints=null;
        }
      }
    }

    private IsoSurface iso;
    //----------------------------------------
    //       This does fillLevels with Isosurface
    //----------------------------------------

    private void fillLevels() {
      if (iso==null)
        iso=new IsoSurface(((TeeBase)cs).chart);
      iso.InternalUse=true;
      iso.assign(cs);
      iso.setUseColorRange(false);
      iso.setPaletteSteps(tmpNumLevels);
      iso.getPalette().clear();

      // One palette entry is added per level, so the fill bands follow the level values and
      // colors.
      for(int t=0; t<tmpNumLevels; t++)
        iso.getPalette().add(new GridPalette(iLevels[t].UpToValue, iLevels[t].Color));

      // The fill is drawn on the flat YPosition plane unless each level sits at its own height.
      iso.setUseYPosition(!cs.yPositionLevel);
      iso.setYPosition(cs.yPosition);
      iso.getPen().setVisible(false);
      iso.getBandPen().setVisible(false);
      iso.calcColorRange();
      iso.draw();
    }
}

}
