/*
 * Fits a least-squares trend to the source's X values and its chosen value list. The fit is
 * linear, or a log-transformed one for the EXPONENTIAL and LOGARITHMIC styles. calculateValues
 * fills the transient sums, which calculateTrend and coefficient then read, so it must run first
 * in the same call. calculatePeriod draws the result as two end points added to the function's
 * series.
 */
package com.talverex.teechart.functions;

import com.talverex.teechart.IBaseChart;
import com.talverex.teechart.misc.Utils;
import com.talverex.teechart.styles.Series;
import com.talverex.teechart.styles.ValueList;
import com.talverex.teechart.styles.ValueListOrder;

import java.util.ArrayList;

public class BaseTrend extends Function {
  /**
   * Fit result: the result flag is false when fewer than two points are in range. For the normal
   * style, m is the slope and b the intercept.
   */
  private class CalcTrend {
    double b;
    
    boolean result;
    
    double m;
    
    private CalcTrend() { }
  }
  
  private static final long serialVersionUID = 1L;
  
  private transient int count;
  
  private transient double sumX;
  
  private transient double sumX2;
  
  private transient double sumXY;
  
  private transient double sumY;
  
  private transient double sumY2;
  
  private TrendStyle trendStyle = TrendStyle.NORMAL;
  
  /**
   * Callers pass the fitted slope (or scale) as yValue and the X position as m, so the linear line
   * is yValue*m + b. With slope 2, intercept 1 and x = 2, that gives 5. EXPONENTIAL gives
   * exp(b*m)*yValue; LOGARITHMIC gives log(b*m)*yValue, or 0 when b*m is not positive.
   */
  private void addPoint(double yValue, double b, double m, Series src) {
    double logLine = 0D;
    double Yline = yValue * m + b;
    double Yexp = b * m;
    if (this.trendStyle == TrendStyle.LOGARITHMIC) {
      logLine = 0D;
      if (Yexp > 0)
        logLine = Utils.log(Yexp) * yValue;
      Yline = logLine;
    } else if (this.trendStyle == TrendStyle.EXPONENTIAL) {
      Yline = Utils.exp(Yexp) * yValue;
    }
    // Series whose mandatory list is not Y get the coordinates swapped, so the line lies along the
    // other axis.
    if (src.getYMandatory()) {
      getSeries().add(m, Yline);
    } else {
      getSeries().add(Yline, m);
    }
  }
  
  private boolean calculateValues(Series source, int first, int last) {
    if (first == -1) {
      last = source.getCount() - 1;
      first = 0;
    }
    this.count = last - first + 1;
    boolean result = (count > 1);
    if (result) {
      // Series totals are reused only for the normal style over the whole series. Otherwise the
      // sums must be built in the loop, over the range and from log(y).
      boolean useSeriesTotals = (trendStyle == TrendStyle.NORMAL && count == source.getCount());
      if (useSeriesTotals) {
        sumX = source.getNotMandatory().getTotal();
        sumY = valueList(source).getTotal();
      } else {
        sumX = 0.0d;
        sumY = 0.0d;
      }
      sumX2 = 0.0d;
      sumY2 = 0.0d;
      sumXY = 0.0d;
      ValueList valueList = valueList(source);
      for (int i = first; i <= last; i++) {
        ValueList x = source.getNotMandatory();
        double y = 0D;
        // The non-normal styles fit log(y); values of 0 or below contribute y = 0.
        if (trendStyle == TrendStyle.NORMAL)
          y = valueList.value[i];
        else if (valueList.value[i] > 0) {
          y = Utils.log(valueList.value[i]);
        } else {
          y = 0.0d;
        }
        sumXY += x.value[i] * y;
        sumX2 += x.value[i] * x.value[i];
        sumY2 += y * y;
        if (useSeriesTotals == false) {
          sumX += x.value[i];
          sumY += y;
        }
      }
    }
    return result;
  }
  
  @Override
  protected void calculateAllPoints(Series source, ValueList valueList) {
    calculatePeriod(source, 0.0d, 0, source.getCount() - 1);
  }
  
  @Override
  protected void calculatePeriod(Series source, double first, int firstIndex, int lastIndex) {
    CalcTrend result = calculateTrend(source, firstIndex, lastIndex);
    if (result.result) {
      ValueList x = source.getNotMandatory();
      // For unsorted X, the line spans the X minimum to the X maximum. For sorted X, it spans the
      // X values at the two range ends.
      if (x.getOrder() == ValueListOrder.NONE) {
        addPoint(result.m, result.b, x.getMinimum(), source);
        addPoint(result.m, result.b, x.getMaximum(), source);
      } else {
        addPoint(result.m, result.b, x.value[firstIndex], source);
        addPoint(result.m, result.b, x.value[lastIndex], source);
      }
    }
  }
  
  public CalcTrend calculateTrend(Series source, int first, int last) {
    CalcTrend result = new CalcTrend();
    result.result = calculateValues(source, first, last);
    if (result.result) {
      if (trendStyle == TrendStyle.NORMAL) {
        // Normal least squares. For (0,1), (1,3), (2,5): n=3, Σx=3, Σy=9, Σx²=5, Σxy=13, denom=6,
        // so m=(39-27)/6=2 and b=(45-39)/6=1. If all X are equal, denom is 0 and the result is
        // m=1, b=0.
        double denom = count * sumX2 - sumX * sumX;
        if (denom != 0.0d) {
          result.m = (count * sumXY - sumX * sumY) / denom;
          result.b = (sumY * sumX2 - sumX * sumXY) / denom;
        } else {
          result.m = 1.0d;
          result.b = 0.0d;
        }
      } else {
        // For the log styles, sumX and sumY are overwritten with their means. b then holds the
        // slope of log(y) against x. m holds the intercept for LOGARITHMIC, or e to the intercept
        // for EXPONENTIAL.
        sumX = sumX / count;
        sumY = sumY / count;
        double denom = sumX2 - count * sumX * sumX;
        result.b = (denom != 0.0d) ? ((sumXY - count * sumX * sumY) / denom) : 1.0d;
        if (trendStyle == TrendStyle.LOGARITHMIC) {
          result.m = sumY - result.b * sumX;
        } else {
          result.m = Utils.exp(sumY - result.b * sumX);
        }
      }
    }
    return result;
  }
  
  @Override
  public double calculateMany(ArrayList additional, int index) {
    return 0.0d;
  }
  
  /**
   * Pearson correlation of the range. The sample above gives covXY=4, varX=2, varY=8, sd=4 and
   * r=1. It returns 1 when fewer than two points exist or when either variance is zero.
   */
  protected double coefficient(Series source, int first, int last) {
    double result = 1.0d;
    boolean done = calculateValues(source, first, last);
    if (done) {
      double covXY = sumXY - sumX * sumY / count;
      double varX = sumX2 - sumX * sumX / count;
      double varY = sumY2 - sumY * sumY / count;
      double sd = Math.sqrt(varX * varY);
      if (sd != 0.0d)
        result = covXY / sd;
    }
    return result;
  }
  
  @Override
  public double calculate(Series series, int first, int last) {
    return 0.0d;
  }
  
  public TrendStyle getTrendStyle() {
    return trendStyle;
  }
  
  public void setTrendStyle(TrendStyle value) {
    if (trendStyle != value) {
      trendStyle = value;
      recalculate();
    }
  }

  public BaseTrend() {
    this ((IBaseChart)null);
  }

  public BaseTrend( IBaseChart chart  ) {
    super(chart);
  }
}
