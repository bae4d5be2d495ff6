package com.talverex.teechart.functions;

import com.talverex.teechart.languages.Language;
import com.talverex.teechart.styles.Series;
import com.talverex.teechart.styles.ValueList;

import java.util.ArrayList;

/**
 * Computes the arithmetic mean of a series' value list, either over an index range or, in
 * calculateMany, across several series at one index. includeNulls decides whether points the
 * series reports as null count toward the mean; changing it triggers a recalculation.
 */
public class Average extends Function{

	private static final long serialVersionUID = 1L;
	private boolean includeNulls = true;
	
	@Override
	public double calculate(Series series,int first, int last)
	{
		double result = 0;
		
		// A whole-series request (first == -1) with nulls included takes the shortcut total/count;
		// an empty series returns 0.
		if (first==-1 && includeNulls) 
		{
		    if (series.getCount()>0)
		       result = valueList(series).getTotal() / series.getCount() ;
		}
		else
		{
		  double tmp=0;
		  int counter = 0;      

		  // -1 means the whole series, so the range is set to 0..count-1 before the loop.
		  if (first==-1)
		  {
		      last = series.getCount()-1;
		      first = 0;
		  }

		  ValueList val= valueList(series);
		  
		  for (int t=first;t<=last;t++)
		  {
		     // Excluded nulls reduce the divisor as well as the sum. For values 2, null, 6 the
		     // result is 8/2 = 4 rather than 8/3.
		     if ( includeNulls || !series.isNull(t) )
		     {
		       tmp = tmp + val.value[t];
		       counter++;
		     }
		  }
		  
		  if (counter!=0)
			 result = tmp / counter;
		}   

	    return result;		
	}

	@Override
	public double calculateMany(ArrayList used,int index)
	{
		if ( used.size()>0)
		{
		   double tmp = 0D;
		   int counter = 0;

		   for (int t=0;t<used.size();t++)
		   {
		      Series series = (Series)used.get(t);
		      ValueList val= valueList(series);
		      
		      // Series shorter than index+1 are skipped. If no series contributes, the result is
		      // 0.
		      if (val.count>index)
		      {
		         if ( includeNulls || !series.isNull(index) )
		         {
		             counter++;
		             tmp = tmp + val.value[index];
		         }
		      }
		   }

		   if (counter!=0)
		      return tmp / counter;
		}
		else
			return 0.0;
		return 0.0;
	}
	

	@Override
	public String getDescription()
	{
		return Language.getString("FunctionAverage");
	}

	public boolean getIncludeNulls()
	{
		return includeNulls;
	}

	public void setIncludeNulls( boolean value )
	{
		if (includeNulls != value)
		{
		  includeNulls = value;
		  recalculate();
		}
	}
	
	public Average ()
	{
		this(true);
	}
	
	public Average(boolean includeNulls)
	{
		this.includeNulls = includeNulls;
	}
	
	
}
