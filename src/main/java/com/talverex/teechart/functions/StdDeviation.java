/*
 * Computes a standard deviation from running sums of the values and of their squares. It works
 * either over an index range of one series or across several series at one index. Both paths reset
 * the shared sums and count, then call calculateDeviation.
 */
package com.talverex.teechart.functions;

import com.talverex.teechart.IBaseChart;
import com.talverex.teechart.languages.Language;
import com.talverex.teechart.styles.Series;
import com.talverex.teechart.styles.ValueList;

import java.util.ArrayList;

public class StdDeviation extends Function
{

	private static final long serialVersionUID = 1L;

	private double iSum;

	private double iSum2;

	private int iNumPoints;

	/**
	 * True selects the population deviation (divide by n²); false selects the sample deviation
	 * (divide by n(n-1)).
	 */
	private boolean complete;

	public StdDeviation(IBaseChart c)
	{
		super(c);
	}

	public StdDeviation()
	{
		this(null);
	}

	private void accumulate(double val)
	{
		iSum += val;
		iSum2 += (val * val);
	}

	private double calculateDeviation()
	{
		double div;
		double stdev;
		double result;
		if (complete)
		{
			div = iNumPoints * iNumPoints;
		}
		else
		{
			div = (iNumPoints - 1) * iNumPoints;
		}
		// n·Σx² − (Σx)²; for 1, 2, 3 this is 3·14 − 36 = 6, giving sqrt(6/6) = 1 as a sample and
		// sqrt(6/9) ≈ 0.816 as a population.
		stdev = iNumPoints * iSum2 - (iSum * iSum);
		result = stdev / div;
		// Rounding can leave a tiny negative value, which would make sqrt return NaN.
		if (result < 0)
		{
			result = 0;
		}
		return Math.sqrt(result);
	}

	@Override
	public double calculate(Series series, int fromIndex, int toIndex)
	{
		int startIndex = fromIndex; int endIndex = toIndex;

		// A fromIndex of -1 means the whole series.
		if (startIndex == -1)
		{
			startIndex = 0;
			iNumPoints = series.getCount();
			endIndex = iNumPoints - 1;
		}
		else
		{
			iNumPoints = endIndex - startIndex + 1;
		}
		// One point or fewer yields 0.
		if (iNumPoints > 1)
		{
			iSum2 = 0.0;
			iSum = 0.0;

			ValueList val = valueList(series);

			for (int t = startIndex; t <= endIndex; t++)
			{
				accumulate(val.value[t]);
			}
			return calculateDeviation();
		}
		else
		{
			return 0.0;
		}
	}

	@Override
	public double calculateMany(ArrayList list, int index)
	{
		double result = 0;
		if (!list.isEmpty())
		{
			iNumPoints = 0;
			iSum2 = 0.0;
			iSum = 0.0;

			for (int t = 0; t < list.size(); t++)
			{
				ValueList val = valueList((Series) list.get(t));
				// Series with no value at index are skipped and not counted.
				if (val.count > index)
				{
					accumulate(val.value[index]);
					iNumPoints++;
				}
			}
			if (iNumPoints > 1)
			{
				result = calculateDeviation();
			}
		}
		return result;
	}

	public boolean getComplete()
	{
		return complete;
	}

	@Override
	public String getDescription()
	{
		return Language.getString("FunctionStdDeviation"); //$NON-NLS-1$
	}

	public void setComplete(boolean value)
	{
		if (complete != value)
		{
			complete = value;
			recalculate();
		}
	}

}
