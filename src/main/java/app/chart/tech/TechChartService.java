/*
 * Downloads gzipped CSV price history for a time scale, parses it into row maps, cuts it into
 * trailing month windows and runs TA-Lib indicators over the closing prices. The usual flow is
 * downloadChart, then parseCsvRows, then splitByPeriods, then one of the compute methods on a
 * window. Each compute method returns a map with Begin Index, NBE and Data List, so callers can
 * line outputs up with input rows. loadSections separately fills the public section and item
 * fields from the database, and it must run before they are read.
 */
package app.chart.tech;

import android.database.Cursor;
import android.util.SparseArray;

import app.db.DBController;

import com.tictactec.ta.lib.Core;
import com.tictactec.ta.lib.MAType;
import com.tictactec.ta.lib.MInteger;

import hk.com.lanberel.ChartUrlBuilder;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class TechChartService {
	
	/**
	 * Shared by every instance and every compute method; each call passes its own output arrays
	 * and MInteger holders, so no result stays in it between calls.
	 */
	private static Core calculator = new Core();

	
	/**
	 * Item count per section number, read from chart_tech_section; a missing or unreadable section
	 * gets 0, so this stays index-aligned with sectionNames.
	 */
	public ArrayList<Integer> sectionNums;
	public ArrayList<String> sectionNames;
	/**
	 * Item maps keyed by section * 100 + item, so section 2 item 3 sits at 203; items without a
	 * stored row leave gaps.
	 */
	public SparseArray<Object> techItems;
	

	/**
	 * One more than the highest section number, or 0 until loadSections finds sections.
	 */
	public int sectionCount;
	

	public TechChartService() {
		sectionCount = 0;
	}
	


	/**
	 * Substitutes timeScale into the URL builder's format string, fetches that URL and gunzips the
	 * whole body into a string. Returns an empty string when the response has no entity or when
	 * any step throws, including a body that is not gzip data.
	 */
	public String downloadChart(int timeScale) {
		
		try {

			HttpClient httpclient = new DefaultHttpClient();
			String urlMessage = "----- chart getURL 1 : " + ChartUrlBuilder.getDefault().getChartFormatedURL() + " "  + timeScale;
			String formattedUrl = String.format(ChartUrlBuilder.getDefault().getChartFormatedURL(), timeScale);
			String formattedUrlMessage = "----- chart getURL : 2 "   + formattedUrl;
			HttpGet httpget = new HttpGet(formattedUrl);

			HttpResponse hhhh = httpclient.execute(httpget);
			HttpEntity entity = hhhh.getEntity();

			if (entity != null) {
				byte[] gzippedData = EntityUtils.toByteArray(entity);
				InputStream ByteArrayIn = new ByteArrayInputStream(gzippedData);
				// The size 32 only sets the decompressor's input buffer; it does not limit how
				// much text is produced.
				GZIPInputStream in = new GZIPInputStream(ByteArrayIn, 32);
				int reads = 0;
				byte[] buf = new byte[32];
				StringBuilder data = new StringBuilder("");
				while ((reads = in.read(buf)) != -1)
					data.append(new String(buf, 0, reads));
				in.close();
				ByteArrayIn.close();

				return data.toString();
			}

		}
		catch ( Exception e ){
            e.printStackTrace();
		}

		return "";
	}


	/**
	 * Computes RSI over every row's Last Price, with user_args[0] as the period. The first output
	 * needs period earlier closes, so 20 rows with period 14 give Begin Index 14 and NBE 6, and
	 * Data List[k] belongs to input row 14 + k.
	 */
	public Map<String, Object> computeOscillator(List<Object> data_list,
			List<String> user_args) {

		// A non-integer argument throws NumberFormatException, and an empty user_args throws on
		// get(0).
		int period = Integer.valueOf(user_args.get(0));

		float[] close = new float[data_list.size()];

		// Rows are maps from parseCsvRows; the Float goes to text and back, so any value whose
		// toString parses as a float also works here.
		for (int i = 0; i < data_list.size(); i++)
			close[i] = Float.valueOf((((Map<String, Object>) data_list.get(i))
					.get("Last Price")).toString());

		MInteger out_begin = new MInteger();
		MInteger out_nbe = new MInteger();

		// Sized to the whole input so the library never writes past the end; only the first NBE
		// slots get filled.
		double[] out_rsi = new double[data_list.size()];

		calculator.rsi(0, (data_list.size() - 1), close, period, out_begin, out_nbe,
				out_rsi);

		List<Object> result = new ArrayList<Object>();

		// Only the first out_nbe.value entries are valid; the rest of the array stays zero.
		for (int i = 0; i < out_nbe.value; i++)
			result.add(out_rsi[i]);

		Map<String, Object> resultMap = new HashMap<String, Object>();

		// Begin Index maps Data List position k to input row Begin Index + k.
		resultMap.put("Begin Index", out_begin.value);

		resultMap.put("NBE", out_nbe.value);

		resultMap.put("Data List", result);

		return resultMap;

	}

	/**
	 * Computes MACD from Last Price, with user_args[0], [1] and [2] as the fast, slow and signal
	 * periods. Each Data List entry is a map of MACD, MACD Signal and MACD Hist for input row
	 * Begin Index + k. The histogram is MACD minus the signal line.
	 */
	public Map<String, Object> computeMacd(List<Object> data_list,
			List<String> user_args) {

		int fastPeriod = Integer.valueOf(user_args.get(0));
		int slowPeriod = Integer.valueOf(user_args.get(1));
		int signalPeriod = Integer.valueOf(user_args.get(2));

		float[] close = new float[data_list.size()];

		for (int i = 0; i < data_list.size(); i++)
			close[i] = Float.valueOf((((Map<String, Object>) data_list.get(i))
					.get("Last Price")).toString());

		MInteger out_begin = new MInteger();
		MInteger out_nbe = new MInteger();

		double[] out_macd = new double[data_list.size()];
		double[] out_macd_signal = new double[data_list.size()];
		double[] out_macd_hist = new double[data_list.size()];

		calculator.macd(0, (data_list.size() - 1), close, fastPeriod,

		slowPeriod, signalPeriod,

		out_begin, out_nbe, out_macd, out_macd_signal, out_macd_hist);

		List<Object> result = new ArrayList<Object>();

		// All three output arrays share one NBE, so a single index walks them together.
		for (int i = 0; i < out_nbe.value; i++) {

			Map<String, Object> result_item = new HashMap<String, Object>();

			result_item.put("MACD", (double) out_macd[i]);
			result_item.put("MACD Signal", (double) out_macd_signal[i]);
			result_item.put("MACD Hist", (double) out_macd_hist[i]);

			result.add(result_item);

		}

		Map<String, Object> resultMap = new HashMap<String, Object>();

		resultMap.put("Begin Index", out_begin.value);

		resultMap.put("NBE", out_nbe.value);

		resultMap.put("Data List", result);

		return resultMap;

	}

	/**
	 * user_args[0] is the period passed to calculator.mom.
	 */
	public Map<String, Object> computeMomentumLine(List<Object> data_list,
			List<String> user_args) {

		// Momentum is close[i] minus close[i - period], so the first output belongs to input row
		// period; 10 rows with period 3 give Begin Index 3 and NBE 7.
		int period = Integer.valueOf(user_args.get(0));

		float[] close = new float[data_list.size()];

		for (int i = 0; i < data_list.size(); i++)
			close[i] = Float.valueOf((((Map<String, Object>) data_list.get(i))
					.get("Last Price")).toString());

		MInteger out_begin = new MInteger();
		MInteger out_nbe = new MInteger();

		double[] out_line = new double[data_list.size()];

		calculator.mom(0, (data_list.size() - 1), close, period,
				out_begin, out_nbe, out_line);

		List<Object> result = new ArrayList<Object>();

		for (int i = 0; i < out_nbe.value; i++) {

			result.add((double) out_line[i]);

		}

		Map<String, Object> resultMap = new HashMap<String, Object>();

		resultMap.put("Begin Index", out_begin.value);

		resultMap.put("NBE", out_nbe.value);

		resultMap.put("Data List", result);

		return resultMap;

	}

	/**
	 * user_args[0] is the period passed to calculator.sma.
	 */
	public Map<String, Object> computeAverageLine(List<Object> data_list,
			List<String> user_args) {

		// A simple moving average needs period - 1 earlier closes, so 10 rows with period 3 give
		// Begin Index 2 and NBE 8, and the first value is the mean of closes 0 to 2.
		int period = Integer.valueOf(user_args.get(0));

		float[] close = new float[data_list.size()];

		for (int i = 0; i < data_list.size(); i++)
			close[i] = Float.valueOf((((Map<String, Object>) data_list.get(i))
					.get("Last Price")).toString());

		MInteger out_begin = new MInteger();
		MInteger out_nbe = new MInteger();

		double[] out_line = new double[data_list.size()];

		calculator.sma(0, (data_list.size() - 1), close, period,
				out_begin, out_nbe, out_line);

		List<Object> result = new ArrayList<Object>();

		for (int i = 0; i < out_nbe.value; i++) {

			result.add((double) out_line[i]);

		}

		Map<String, Object> resultMap = new HashMap<String, Object>();

		resultMap.put("Begin Index", out_begin.value);

		resultMap.put("NBE", out_nbe.value);

		resultMap.put("Data List", result);

		return resultMap;

	}

	// All kind of rows parser, convert string to data list

	public List<Object> parseCsvRows(String data, int timeScale) {

		// Returns null, not an empty list, for input with no data rows or for any unparsable time;
		// other malformed fields throw instead.
		List<Object> data_list = new ArrayList<Object>();

		// Row 0 is a header and is skipped; split drops trailing empty strings, so a final newline
		// adds no row.
		String[] data_row = data.split("\n");

		if (data_row.length <= 1)
			return null;

		// SimpleDateFormat is not thread-safe, so both formats are created per call rather than
		// shared.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				java.util.Locale.ENGLISH);
		SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd",
				java.util.Locale.ENGLISH);

		for (int iRowIndex = 1; iRowIndex < data_row.length; iRowIndex++) {
			{

				// Row Parser
				Map<String, Object> each_data = new HashMap<String, Object>();
				// Expected fields are time, open, high, low, close and volume. Fewer than six
				// fields throws ArrayIndexOutOfBoundsException, and a non-numeric price throws
				// NumberFormatException; neither is caught here.
				String[] data_col = data_row[iRowIndex].split(",");

				String full_time = data_col[0];

				try {

					// Only a scale equal to ChartModes.dailyPeriod or 5 uses the date-time
					// pattern, so for those scales a time without a clock part fails to parse and
					// the whole call returns null.
					if (timeScale == ChartModes.dailyPeriod || timeScale == 5)
						each_data.put("Time", df.parse(full_time));
					else
						each_data.put("Time", df2.parse(full_time));
				} catch (ParseException e) {

					e.printStackTrace();
					// One bad time discards every row parsed so far.
					return null;

				}

				each_data.put("Open Price", Float.valueOf(data_col[1]));
				each_data.put("High Price", Float.valueOf(data_col[2]));
				each_data.put("Low Price", Float.valueOf(data_col[3]));
				each_data.put("Last Price", Float.valueOf(data_col[4]));
				// Parsed as a double and then truncated, so a volume of 1234.9 becomes 1234, and
				// exponent forms such as 1.5E3 are accepted.
				each_data.put("Volume",
						(long) Double.valueOf(data_col[5]).doubleValue());

				data_list.add(each_data);

			}

		}
		return data_list;
	}

	/**
	 * Builds trailing windows keyed by months (1, 3, 6 and 12), plus key 36 holding every row, and
	 * treats the last row's time as now, so rows must be in ascending time order. A null list
	 * gives an empty array; an empty list throws on get(-1).
	 */
	public SparseArray<List<Object>> splitByPeriods(List<Object> data_list) {

		if (data_list == null)
			return new SparseArray<List<Object>>();

		Date            today    = ( (Date) ((Map<Object, Object>) data_list.get(data_list
				.size() - 1)).get("Time") );
		SimpleDateFormat sdf    = new SimpleDateFormat("yyyy,MM,dd", java.util.Locale.ENGLISH);
		String[]        temp    = sdf.format(today).split(",");
		int             year_now  = Integer.valueOf(temp[0]);
		int             month_now = Integer.valueOf(temp[1]);
		int             data_now  = Integer.valueOf(temp[2]);
		int             year_last, month_last, date_last, months_diff;
		// Each index is where its window starts; it stays 0, meaning the whole list, when no row
		// qualifies.
		int             i1the = 0, i3the = 0, i6the = 0, i12the = 0;

		for (int i = 0; i < data_list.size(); i++) {

			Date today_l = ( (Date) ((Map<Object, Object>) data_list.get(i) )
					.get("Time") );
			temp = sdf.format(today_l).split(",");
			year_last  = Integer.valueOf( temp[0] );
			month_last = Integer.valueOf( temp[1] );
			date_last  = Integer.valueOf( temp[2] );
			// Counts calendar months only: with the newest row in month 5 of year Y, a row in
			// month 11 of year Y-1 gives (1 * 12) + 5 - 11 = 6.
			months_diff = (year_now - year_last) * 12 + month_now - month_last;

			// A row qualifies for an N-month window when it is at least N calendar months back and
			// its day of month is not later than the newest row's. The loop keeps the last
			// qualifying row, so with the newest row on the 15th, a row one month back on the 15th
			// beats one on the 10th, and one on the 16th never qualifies.
			if (months_diff >= 12 && date_last <= data_now)
				i12the = i;
			if (months_diff >= 6 && date_last <= data_now)
				i6the = i;
			if (months_diff >= 3 && date_last <= data_now)
				i3the = i;
			if (months_diff >= 1 && date_last <= data_now)
				i1the = i;
		}

		SparseArray<List<Object>> splited_data = new SparseArray<List<Object>>();

		// Each window is copied into its own ArrayList, so changing one leaves data_list and the
		// other windows untouched.
		splited_data.put(1,
				new ArrayList<Object>(data_list.subList(i1the, data_list.size())));
		splited_data.put(3,
				new ArrayList<Object>(data_list.subList(i3the, data_list.size())));
		splited_data.put(6,
				new ArrayList<Object>(data_list.subList(i6the, data_list.size())));
		splited_data.put(12,
				new ArrayList<Object>(data_list.subList(i12the, data_list.size())));
		splited_data.put(36, new ArrayList<Object>(data_list));

		return splited_data;
	}

	/**
	 * load the tech chart sections and items from the database
	 */
	public void loadSections() {

		// Reset first so a failed count query leaves no sections rather than the previous count.
		sectionCount = 0;
		// Section numbers are taken to run from 0 to MAX(section), so the count is the maximum
		// plus one, and gaps still get slots.
		Cursor cursor = DBController.getInstance().query("SELECT MAX(section) AS COUNT FROM chart_tech_section");
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			try {
				sectionCount = cursor.getInt(cursor.getColumnIndex("COUNT")) + 1;
			} catch (Exception e) {
				sectionCount = 0;
			}
		}
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}

		// Fetch the section templates
		sectionNums = new ArrayList<Integer>();
		sectionNames = new ArrayList<String>();
		techItems = new SparseArray<Object>();

		// Every slot adds one entry to both lists, with 0 and an empty name for a missing or
		// unreadable row, so sectionNums.get(i) below always exists.
		for (int i = 0; i < sectionCount; i++) {
			// SectionName and itemNum
			cursor = DBController.getInstance().queryWithArgs(
					"SELECT num, name FROM chart_tech_section where section = ?",
					new String[] { String.valueOf(i) });
			if (cursor != null && cursor.getCount() > 0) {
				String name;
				int num;
				cursor.moveToFirst();
				try {
					num = cursor.getInt(cursor.getColumnIndex("num"));
					sectionNums.add(num);
					name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
					sectionNames.add(name);
				} catch (Exception e) {
					sectionNums.add(0);
					sectionNames.add("");
				}
			} else {
				sectionNums.add(0);
				sectionNames.add("");
			}
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			// Item rows are looked up by the text id section-item, such as "2-3"; an item with no
			// row is skipped and leaves no key in techItems.
			for (int j = 0; j < Integer.valueOf(sectionNums.get(i).toString()); j++) {
				cursor = DBController.getInstance().queryWithArgs("SELECT * FROM chart_tech WHERE id=?",
						new String[] { i + "-" + j });
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("type", cursor.getString(cursor.getColumnIndex("type")));
					item.put("title", cursor.getString(cursor.getColumnIndex("title")));
					item.put("1 max", cursor.getInt(cursor.getColumnIndex("sl_1_max")));
					item.put("2 max", cursor.getInt(cursor.getColumnIndex("sl_2_max")));
					item.put("3 max", cursor.getInt(cursor.getColumnIndex("sl_3_max")));
					item.put("1 init",
							cursor.getInt(cursor.getColumnIndex("sl_1_init")));
					item.put("2 init",
							cursor.getInt(cursor.getColumnIndex("sl_2_init")));
					item.put("3 init",
							cursor.getInt(cursor.getColumnIndex("sl_3_init")));
					item.put("1 title",
							cursor.getString(cursor.getColumnIndex("sl_1_title")));
					item.put("2 title",
							cursor.getString(cursor.getColumnIndex("sl_2_title")));
					item.put("3 title",
							cursor.getString(cursor.getColumnIndex("sl_3_title")));
					// Current slider values start at their stored init values.
					item.put("1 current",
							cursor.getInt(cursor.getColumnIndex("sl_1_init")));
					item.put("2 current",
							cursor.getInt(cursor.getColumnIndex("sl_2_init")));
					item.put("3 current",
							cursor.getInt(cursor.getColumnIndex("sl_3_init")));
					// Keys stay distinct only while a section has fewer than 100 items.
					techItems.put(i * 100 + j, item);
				}
				if (cursor != null)
					cursor.close();
			}
		}
		if (cursor != null)
			cursor.close();
	}

	/**
	 * Computes SMA-based Bollinger Bands, with user_args[0] as the period and [1] and [2] as the
	 * upper and lower standard-deviation multipliers. Upper Band and Low Band hold each band's
	 * distance from the middle band, not its level: a middle of 100, a deviation of 2 and k1 of 2
	 * give an upper band at 104, stored as 4.0.
	 */
	public Map<String, Object> computeBollingerBands(List<Object> data_list,
			List<String> user_args) {

		int period = Integer.valueOf(user_args.get(0));
		double k1 = Double.valueOf(user_args.get(1));
		double k2 = Double.valueOf(user_args.get(2));
		float[] close = new float[data_list.size()];

		for (int i = 0; i < data_list.size(); i++)
			close[i] = Float.valueOf((((Map<String, Object>) data_list.get(i))
					.get("Last Price")).toString());

		MInteger out_begin = new MInteger();
		MInteger out_nbe = new MInteger();

		double[] out_upperband = new double[data_list.size()];
		double[] out_middleband = new double[data_list.size()];
		double[] out_lowerband = new double[data_list.size()];

		calculator.bbands(0, (data_list.size() - 1), close, period,
				k1, k2, MAType.Sma, out_begin, out_nbe, out_upperband,
				out_middleband, out_lowerband);

		List<Object> result = new ArrayList<Object>();

		for (int i = 0; i < out_nbe.value; i++) {

			Map<String, Object> result_item = new HashMap<String, Object>();

			result_item.put("Upper Band", (double) out_upperband[i]- out_middleband[i]);
			result_item.put("Mid Band", (double) out_middleband[i] );
			result_item.put("Low Band", (double) out_middleband[i] - out_lowerband[i] );

			result.add(result_item);

		}

		Map<String, Object> resultMap = new HashMap<String, Object>();

		resultMap.put("Begin Index", out_begin.value);

		resultMap.put("NBE", out_nbe.value);

		resultMap.put("Data List", result);

		return resultMap;

	}

}
