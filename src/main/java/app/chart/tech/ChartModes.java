/*
 * Holds one shared static time-scale code that parseCsvRows compares against.
 */
package app.chart.tech;

public class ChartModes {

	public static int dailyPeriod;

}
