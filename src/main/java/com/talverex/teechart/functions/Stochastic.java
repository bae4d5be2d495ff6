/*
 * Computes a stochastic oscillator for an OHLC source. Each point places the source value between
 * the lowest low and the highest high of its window, as a percentage. addPoints sizes nums and
 * dens to the source count before the inherited point generation calls calculate. calculate then
 * stores the window's numerator and denominator at toIndex.
 */
package com.talverex.teechart.functions;

import com.talverex.teechart.IBaseChart;
import com.talverex.teechart.languages.Language;
import com.talverex.teechart.styles.OHLC;
import com.talverex.teechart.styles.Series;
import com.talverex.teechart.styles.ValueList;

import java.util.ArrayList;

public class Stochastic extends Moving
{

	private static final long serialVersionUID = 1L;

	double[] nums;

	double[] dens;

	public Stochastic(IBaseChart c)
	{
		super(c);
		SingleSource = true;
		HideSourceList = true;
	}

	public Stochastic()
	{
		this(null);
	}

	@Override
	public void addPoints(ArrayList seriesList)
	{
		nums = new double[((Series) seriesList.get(0)).getCount()];
		dens = new double[((Series) seriesList.get(0)).getCount()];
		super.addPoints(seriesList);
	}

	@Override
	public double calculate(Series series, int fromIndex, int toIndex)
	{
		// Sources that are not OHLC yield 0.
		if (!(series instanceof OHLC))
		{
			return 0.0;
		}
		OHLC ohlc = (OHLC) series;
		ValueList vul = ohlc.getLowValues();
		ValueList vuh = ohlc.getHighValues();
		double v = vul.value[fromIndex];
		double m = vuh.value[fromIndex];
		double res;
		// The scan includes fromIndex itself, so a one-point window compares that point's own low
		// and high.
		for (int idx = fromIndex; idx <= toIndex; idx++)
		{
			if (vul.value[idx] < v)
			{
				v = vul.value[idx];
			}
			if (vuh.value[idx] > m)
			{
				m = vuh.value[idx];
			}
		}
		// Example: lowest low 10, highest high 20 and value 15 give 5/10·100 = 50.
		nums[toIndex] = valueList(series).value[toIndex] - v;
		dens[toIndex] = m - v;
		// A flat window, where high equals low, yields 0 instead of dividing by zero.
		if (m != v)
		{
			res = nums[toIndex] / dens[toIndex] * 100.0;
		}
		else
		{
			res = 0;
		}
		return res;
	}

	@Override
	public String getDescription()
	{
		return Language.getString("FunctionStochastic"); //$NON-NLS-1$
	}
}
