/*
 * Builds Bollinger bands. The upper band goes into the function's own series and the lower band
 * into the hidden iOther line. Each band point is a moving average plus or minus fDeviation
 * standard deviations over the last period values. internalAddPoints runs once per band with a
 * positive or negative factor and builds the average through a temporary FastLine. addPoints first
 * copies chart, axes, colour and date setting onto iOther so both bands plot alike.
 */
package com.talverex.teechart.functions;

import com.talverex.teechart.IBaseChart;
import com.talverex.teechart.drawing.ChartPen;
import com.talverex.teechart.languages.Language;
import com.talverex.teechart.styles.FastLine;
import com.talverex.teechart.styles.Series;
import com.talverex.teechart.styles.ValueList;

import java.util.ArrayList;

public class Bollinger extends Function {
  private static final long serialVersionUID = 1L;
  
  private boolean fExponential = true;
  
  private double fDeviation = 2.0d;
  
  private FastLine iOther;
  
  /**
   * A temporary series bound to the source with an exponential or simple moving average supplies
   * the centre line. It is detached and disposed in finally, even if the calculation throws.
   */
  private void internalAddPoints(Series source, Series dest, double factor) {
    Function ema;
    if (this.fExponential) {
      ema = new ExpMovAverage();
    } else {
      ema = new MovingAverage();
    }
    ema.setPeriod(getPeriod());
    FastLine ser = new FastLine();
    try {
      ser.InternalUse = true;
      ser.setShowInLegend(false);
      ser.setChart(source.getChart());
      ser.setDataSource(source);
      // The value list named by the output series' valueSource is used; when that is empty, the
      // source's mandatory list is used.
      String yName = getSeries().getMandatory().valueSource;
      if ("".equals(yName)) {
        yName = source.getMandatory().getName();
      }
      ser.getMandatory().setDataMember(yName);
      ser.setFunction(ema);
      ValueList yest = source.getYValueList(yName);
      int iPeriod = (int) getPeriod();
      
      dest.clear();
      // One point per full window. With period 3 and 5 points, i runs 3..5, the windows are 0..2,
      // 1..3 and 2..4, and each point sits at the X of the window's last index.
      for (int i = iPeriod; i <= source.getCount(); i++) {
        double dev = stdDev(yest, i - iPeriod, i - 1) * factor;
        double Y = 0;
        // The exponential average is read at the window's last index; the simple average is read
        // at the window's first index.
        if (fExponential) {
          Y = ser.getYValues().value[i - 1] + dev;
        } else {
          Y = ser.getYValues().value[i - iPeriod] + dev;
        }
        int prevIndex = i - 1;
        dest.add(source.getXValues().value[prevIndex], Y);
      }
    } finally {
      ser.setDataSource(null);
      ser.dispose();
    }
  }
  
  private double stdDev(ValueList value, int first, int last) {
    double sum2;
    double result = 0;
    double tmp = 0.0d;
    sum2 = tmp;
    for (int i = first; i <= last; i++) {
      tmp += value.value[i];
      sum2 += Math.pow(value.value[i], 2.0d);
    }
    // Population variance (nΣx² − (Σx)²)/n² with n = period. For 1, 2, 3: (42−36)/9 ≈ 0.667, so sd
    // ≈ 0.816. A variance at or below 0 yields 0.
    double vari = (getPeriod() * sum2 - Math.pow(tmp, 2.0d)) / Math.pow(getPeriod(), 2.0d);
    if (vari > 0.0d)
      result = Math.sqrt(vari);
    else
      result = 0;
    return result;
  }
  
  @Override
  public void addPoints(ArrayList additional) {
    if (updating)
      return;
    if (additional != null && additional.size() > 0) {
      Series source = (Series) additional.get(0);
      iOther.setChart(getSeries().getChart());
      iOther.setCustomVertAxis(getSeries().getCustomVertAxis());
      iOther.setVerticalAxis(getSeries().getVerticalAxis());
      iOther.setColor(getSeries().getColor());
      iOther.getXValues().setDateTime(getSeries().getXValues().getDateTime());
      // A period of 0 or less leaves both bands untouched.
      if (getPeriod() > 0) {
        internalAddPoints(source, getSeries(), fDeviation);
        internalAddPoints(source, iOther, -fDeviation);
      }
    }
  }
  
  @Override
  public void clear() {
    super.clear();
    iOther.clear();
  }
  
  @Override
  public void dispose() {
    iOther.dispose();
  }
  
  @Override
  public String getDescription() {
    return Language.getString("FunctionBollinger");
  }

  public double getDeviation() {
    return fDeviation;
  }

  public boolean getExponential() {
    return fExponential;
  }
  
  public Series getLowBand() {
    return iOther;
  }
  
  public ChartPen getLowBandPen() {
    return iOther.getLinePen();
  }
  
  public ChartPen getUpperBandPen() {
    ChartPen result = null;
    // Returns null when the output series is not a Custom series, since only those expose a line
    // pen.
    if (getSeries() != null && getSeries() instanceof com.talverex.teechart.styles.Custom)
      result = ((com.talverex.teechart.styles.Custom) getSeries()).getLinePen();
    return result;
  }
  
  public void setDeviation(double value) {
    if (fDeviation != value) {
      fDeviation = value;
      recalculate();
    }
  }
  
  public void setExponential(boolean value) {
    if (fExponential != value) {
      fExponential = value;
      recalculate();
    }
  }
  
  public void setLowBandPen(ChartPen value) {
    if (iOther != null)
      iOther.getLinePen().assign(value);
  }
  
  public void setUpperBandPen(ChartPen value) {
    if (getSeries() != null && getSeries() instanceof com.talverex.teechart.styles.Custom)
      ((com.talverex.teechart.styles.Custom) getSeries()).getLinePen().assign(value);
  }


  public Bollinger() {
    this((IBaseChart)null);
  }
  
  public Bollinger (IBaseChart chart )
  {
	    super(chart);
        // Defaults: one source series, period 10, deviation 2, exponential average.
        SingleSource = true;
        iOther = new FastLine();
        iOther.InternalUse = true;
        iOther.setShowInLegend(false);
        dPeriod = 10;
  }
  
  
}
