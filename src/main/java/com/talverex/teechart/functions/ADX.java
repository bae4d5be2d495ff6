/*
 * Computes the Average Directional Index from an OHLC source. addPoints fills three series from
 * it: the function's own series gets ADX values, and two hidden FastLines hold the +DI and -DI
 * lines. prepareSeries puts both lines on the output series' chart and axes. The
 * paintListenersAdded flag keeps their paint listeners from being added again on later
 * recalculations. calcADX reads back the DI lines, so it depends on those lines being filled first
 * in the same addPoints call.
 */
package com.talverex.teechart.functions;

import com.talverex.teechart.IBaseChart;
import com.talverex.teechart.drawing.ChartPen;
import com.talverex.teechart.drawing.Color;
import com.talverex.teechart.events.ChartDrawEvent;
import com.talverex.teechart.events.SeriesPaintAdapter;
import com.talverex.teechart.languages.Language;
import com.talverex.teechart.misc.Utils;
import com.talverex.teechart.styles.FastLine;
import com.talverex.teechart.styles.ISeries;
import com.talverex.teechart.styles.OHLC;
import com.talverex.teechart.styles.Series;
import com.talverex.teechart.styles.ValueList;

import java.util.ArrayList;

public class ADX extends Function
{
	private static final long serialVersionUID = 1L;
  
	private boolean interpolate = true;
	
	private int factor = 4;
	
	private FastLine iDMDown;
	private FastLine iDMUp;
	/**
	 * Stays false until the first full addPoints run, so both DI lines get exactly one listener.
	 * Because it is transient, it starts false again after deserialization.
	 */
	private transient boolean paintListenersAdded;
	
	public ADX()
	{
		this(null);
	}
	
	private  void HideSeries( Series ser )
	{
	    ser.setShowInLegend( false );
	    ser.InternalUse = true;
	}
	
	/**
	 * DX for source index position: 100*|DI+ - DI-| / (DI+ + DI-). DI values begin at source index
	 * period, hence the position - period offset. For example, DI+ 30 and DI- 10 give 100*20/40 =
	 * 50; when both are zero the result is NaN.
	 */
	private double calcADX ( int position )
	{
	    double tmp = Math.abs( iDMUp.getYValues().getValue(position - Utils.round(getPeriod())) - iDMDown.getYValues().getValue(position - Utils.round(getPeriod())) ) 
	    		* 100;
	    double tmp2 = iDMUp.getYValues().getValue(position - Utils.round(getPeriod())) + iDMDown.getYValues().getValue(position - Utils.round(getPeriod())); 
	    return tmp / tmp2;
	}
	
    private void prepareSeries(Series series)
    {
    	series.setChart(getSeries().getChart());
    	series.setCustomVertAxis(getSeries().getCustomVertAxis());
    	series.setVerticalAxis(getSeries().getVerticalAxis());
    	series.getXValues().setDateTime(getSeries().getXValues().getDateTime());

    	// Both listeners call doBeforeDrawChart on the output series before and after each DI line
    	// paints.
    	if (!paintListenersAdded)
    	series.addSeriesPaintListener(new SeriesPaintAdapter() {
			
			@Override
			public void seriesPainted(ChartDrawEvent event) {
				ADX.this.getSeries().doBeforeDrawChart(); 
			}
			
			@Override
			public void seriesPainting(ChartDrawEvent event) {
				ADX.this.getSeries().doBeforeDrawChart(); 
			}
		});
    	
    }
	
	@Override
	public void addPoints(ArrayList additional)
	{
		if ( updating )
			return;
		
		if (additional == null || additional.size()<=0)
			return;
		
		getSeries().clear();
		Series source= (Series)additional.get(0);
		if (source.getCount()>0)
		{

	       // Periods below 2 produce no output; the output series has already been cleared above.
	       if (getPeriod() < 2)
	           return;

	       iDMUp.clear();
	       iDMDown.clear();

	       prepareSeries(iDMUp);
	       prepareSeries(iDMDown);
	       paintListenersAdded = true;


	       // At least 2*period points are needed because the first ADX value appears at index
	       // 2*period-2.
	       if (source.getCount() >= getPeriod()*2) 
	       { 
	          OHLC ohlcser= (OHLC)source;
	          
	          ValueList cl = ohlcser.getCloseValues();
	          ValueList hi = ohlcser.getHighValues();
	          ValueList lo = ohlcser.getLowValues();
	          int i;
	          
	          double TR[] = new double[source.getCount()]; 
	          double DMUP[] = new double[source.getCount()];
	          double DMDN[] = new double[source.getCount()]; 
	          double tmp = 0D; 
	          
	        // True range is the largest of high-low, |high-prevClose| and |low-prevClose|. Index 0
	        // has no previous bar and stays 0. Example: prev close 9 with high 12, low 7 gives
	        // max(5,3,2) = 5.
	        for (i=1 ; i<source.getCount() ; i++)
	          { 
	            tmp = cl.getValue(i - 1);
	            TR[i] = hi.getValue(i) - lo.getValue(i);
	            TR[i] = Math.max( TR[i] , Math.abs(hi.getValue(i) - tmp ));
	            TR[i] = Math.max( TR[i], Math.abs(lo.getValue(i) - tmp));
	            // Only the larger of the up move and the down move is kept. For highs 10→12 and
	            // lows 8→7, the up move is 2 and the down move is 1, so DMUP = 2 and DMDN = 0.
	            if (hi.getValue(i) - hi.getValue(i-1) > 
	                                  lo.getValue(i-1) - lo.getValue(i)) 
	               {
	                 DMUP[i] = Math.max(0, hi.getValue(i)-hi.getValue(i-1));
	               }
	            else 
	            {
	               DMUP[i] = 0;
	            }
	            if (lo.value[i-1] - lo.value[i] > 
	                                  hi.value[i] - hi.value[i-1])
	               {
	                  DMDN[i] = Math.max(0,lo.getValue(i-1) - lo.getValue(i));
	               }
	            else 
	            { 
	               DMDN[i] = 0;
	            }
	          }
			
	          	// smoothed true range and directional movement
	          	int start=Utils.round(getPeriod());	
	          	double TRn=0D, DMUPn=0D, DMDNn=0D; 
	          	double dTRn,dDMUPn,dDMDNn;
		        double di;
	            for (i=start ; i < source.getCount();i++)
	            {
	            	  // The first smoothed value is the sum of the first period bars (indices
	            	  // 1..period). After that, each step removes 1/period of the running sum and
	            	  // adds the new bar.
	            	  if (i==start)
		              {
	            	  	TRn = 0D; 
		                DMUPn = 0D; 
		                DMDNn = 0D;
		                for (int t=1;t<=Utils.round(getPeriod());t++)
		                {
		                   TRn = TRn + TR[t];
		                   DMUPn = DMUPn + DMUP[t]; 
		                   DMDNn = DMDNn + DMDN[t]; 
		                }
		              }
		              else
		              {
		                 dTRn = TRn / getPeriod(); 
		                 dDMUPn = DMUPn / getPeriod(); 
		                 dDMDNn = DMDNn / getPeriod();
		                 TRn = TRn - dTRn + TR[i];
		                 DMUPn = DMUPn - dDMUPn + DMUP[i]; 
		                 DMDNn = DMDNn - dDMDNn + DMDN[i]; 
		              }
		              // If the smoothed true range is 0, both DI values become NaN or infinite.
		              di= DMUPn / TRn;
		              iDMUp.add(source.getXValues().getValue(i), 100 * di);
		              
		              di= DMDNn / TRn;
		              iDMDown.add(source.getXValues().getValue(i), 100 * di);
		          }
	          
				start = Utils.round(getPeriod() * 2 - 2);
				
				// first value is a plain average, later ones are smoothed
				double ADX0 = 0D;
			    double ADX1 = 0D;
				for (i=start;i<source.getCount();i++)
			    { 
					if (i == start)
					{	
					   ADX1 = 0D;
					   // The first ADX value is the plain mean of DX over indices
					   // period..2*period-2, which is period-1 values. With period 14, that is t =
					   // 14..26, or 13 values divided by 13.
					   for (int t=Utils.round(getPeriod());t<=start;t++) 
					   {
					      ADX1 = ADX1 + calcADX( t );
					   }
					   ADX1 = ADX1 / ( getPeriod() - 1 );
					}
			       else
			       {
			    	  // Later values use Wilder smoothing: (previous*(period-1) + DX)/period.
			    	  ADX1 = ( ( getPeriod() - 1 ) * ADX0 + calcADX(i) ) / getPeriod() ;
			       }

			       ADX0 = ADX1 ;
			   getSeries().add(source.getXValues().getValue(i), ADX1);
			    }

	       }
		}
	}
    
	@Override
	public void dispose()
	{
       iDMDown.dispose();
       iDMUp.dispose();
	}

	public FastLine getDMDown() {
		return iDMDown;
	}

	public FastLine getDMUp() {
		return iDMUp;
	}
	
	@Override
	public String getDescription()
	{
		return Language.getString("FunctionADX");
	}

	public ChartPen getDownLinePen() {
		return iDMDown.getLinePen();
	}

	public ChartPen getUpLinePen() {
		return iDMUp.getLinePen();
	}

	public boolean isValidSourceOf( ISeries source )
	{
		return source instanceof OHLC;
	};

	public ADX (IBaseChart ch )
	{
	    super( ch);
		
	    // Default period is 14. The source is limited to one series, and isValidSourceOf accepts
	    // only OHLC, because addPoints casts to OHLC.
	    dPeriod = 14;
	    
	    SingleSource = true;
	    HideSourceList = true;
	   
	    iDMDown = new FastLine();
	    HideSeries(iDMDown);
	    iDMDown.setColor(Color.RED);
	    
	    iDMUp = new FastLine();
	    HideSeries(iDMUp);
	    iDMUp.setColor(Color.GREEN);
	}

}
