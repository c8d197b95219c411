/*
 * Holds one day's series of float values for one kind of weather data, along with its date, its
 * sample kind (minimum, maximum or average) and the chart style that goes with the data kind. A
 * chart is built in one of two ways: from a DayForecast through fromDayForecast, which fills
 * values period by period with setValue, or from JSON written by getJson. Values are kept as
 * stored and are converted to a display unit only when read through a DatasetIterator. That
 * iterator's unit code is fixed when getDatasetIterator creates it. The chart style is derived
 * from the data type on construction, but it is taken as stored when read from JSON.
 */
package com.ixdalio.meteocommon.model;

import com.ixdalio.meteocommon.util.UnitUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Chart {
	
	public static final long EXPIRATION_CHART = 60l * 60l * 1000l; // 1 hour

	// CHARTTYPE
	public static final int CHARTTYPE_LINES = 0;
	public static final int CHARTTYPE_BARS = 1;
	
	// DATATYPE
	public static final int DATATYPE_TEMPERATURE = 0;
	public static final int DATATYPE_SUNSHINE = 1;
	public static final int DATATYPE_PRECIPITATION = 2;
	public static final int DATATYPE_WIND = 4;
	
	// SAMPLE
	public static final int SAMPLE_MIN = 0;
	public static final int SAMPLE_MAX = 1;
	public static final int SAMPLE_AVG = 2;
	
	private static final boolean LOG = false;
	private static final String TAG = "IDMOBILE";

	private Date date;
	private int dataType;
	private int chartType;
	private int sample;
	private List<Float> values;
	
	/**
	 * Each Chart has its own formatter. getJson and the JSON constructor use this same pattern, so
	 * a date round-trips to the second, read and written in the JVM's default time zone.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	@Deprecated
	public static Chart fromDayForecast(DayForecast dayForecast, int type, int dayOffset, int sample) {
		// Passes 0 as the units argument.
		return fromDayForecast(dayForecast, type, dayOffset, sample, 0);
	}
	
	/**
	 * Builds one value per period of the forecast. Temperature and wind values are taken as
	 * stored; sunshine and precipitation fall back to 0 when absent. A null period forecast, a
	 * missing temperature or wind value, or an unknown sample sets no value for that period, as
	 * GetChartsDataTask does.
	 */
	public static Chart fromDayForecast(DayForecast dayForecast, int type, int dayOffset, int sample, int units) {
		int nbPeriods = dayForecast.getPeriodCount();
		Date now = new Date();
		// Local midnight of today, built from the current year, month and day of month with the
		// time fields left at zero.
		Date startOfDay = new Date(now.getYear(), now.getMonth(), now.getDate());
		// Adds whole days in milliseconds: a dayOffset of 2 gives midnight plus 2 × 86,400,000 ms.
		Date date = new Date(startOfDay.getTime() + dayOffset*24*3600*1000);
		Chart chart = new Chart(type, date, sample);
		// Periods are walked in index order, and getPeriodForecast resolves each index either by
		// period number or by position.
		for (int period=0; period<nbPeriods; period++) {
			PeriodForecast periodForecast = dayForecast.getPeriodForecast(period);
			Integer value = null;
			Integer zero = Integer.valueOf(0);
			if (periodForecast != null) {
				switch (type) {
				case DATATYPE_TEMPERATURE:
					switch (sample) {
					case SAMPLE_MIN:
						value = periodForecast.getTempMin();
						break;
					case SAMPLE_MAX:
						value = periodForecast.getTempMax();
						break;
					case SAMPLE_AVG:
						value = periodForecast.getTempAvg();
						break;
					}
					break;
				case DATATYPE_SUNSHINE:
					if (periodForecast.getSunshine() != null) {
						value = periodForecast.getSunshine();
					} else {
						value = zero;
					}
					break;
				case DATATYPE_PRECIPITATION:
					if (periodForecast.getPrecipitation() != null) {
						value = periodForecast.getPrecipitation();
					} else {
						value = zero;
					}
					break;
				case DATATYPE_WIND:
					// For wind, the maximum sample reads gust force, while minimum and average
					// both read the plain wind force.
					switch (sample) {
					case SAMPLE_MIN:
						value = periodForecast.getWindForce();
						break;
					case SAMPLE_MAX:
						value = periodForecast.getGustForce();
						break;
					case SAMPLE_AVG:
						value = periodForecast.getWindForce();
						break;
					}
					break;
				}
			}
			if (value != null) {
				// Because setValue appends when the index is past the end, a skipped period leaves
				// no gap: if period 0 has no value, period 1's value is stored at index 0.
				chart.setValue(period, value.intValue());
			}
		}
		return chart;
	}
	
	public JSONObject getJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("date", sdf.format(date));
		json.put("data_type", dataType);
		json.put("chart_type", chartType);
		json.put("sample", sample);
		JSONArray values = new JSONArray();
		// Values are written as stored, before any unit conversion.
		for (int i=0; i<this.values.size(); i++) {
			values.put(this.values.get(i));
		}
		json.put("values", values);
		return json;
	}

	public Chart(int dataType, Date date, int sample) {
		this.dataType = dataType;
		this.date = date;
		this.sample = sample;
		// Throws IllegalArgumentException for any data type other than the four DATATYPE
		// constants, so no chart is created for an unknown type.
		chartType = getChartType(dataType);
		values = new ArrayList<Float>();
	}
	
	public Chart(JSONObject jsonObject) throws NumberFormatException, JSONException, ParseException {
		date = sdf.parse(jsonObject.getString("date"));
		dataType = jsonObject.getInt("data_type");
		// Taken from the JSON rather than recomputed with getChartType, so an unknown data type is
		// accepted on this path.
		chartType = jsonObject.getInt("chart_type");
		sample = jsonObject.getInt("sample");
		JSONArray values = jsonObject.getJSONArray("values");
		this.values = new ArrayList<Float>();
		for (int i=0; i<values.length(); i++) {
			// Each number is read as a double, printed with String.valueOf and parsed as a float,
			// so 12 becomes "12.0" and then 12.0f.
			this.values.add(Float.parseFloat(String.valueOf(values.getDouble(i))));
		}
	}
	
	public static int getChartType(int dataType) {
		switch (dataType) {
		case DATATYPE_TEMPERATURE:
			return CHARTTYPE_LINES;
		case DATATYPE_SUNSHINE:
		case DATATYPE_PRECIPITATION:
			return CHARTTYPE_BARS;
		case DATATYPE_WIND:
			return CHARTTYPE_LINES;
		}
		throw new IllegalArgumentException("unknown data type " + dataType);
	}

	/**
	 * Set a value at the given index. If the index is out of bound, the value is appended at the end.
	 * @param index
	 * @param value
	 */
	public void setValue(int index, float value) {
		// Both constructors already set the list; this only covers a list that is absent.
		if (values == null) {
			values = new ArrayList<Float>();
		}
		// Only an index below the current size replaces a value. Any larger index, not just size
		// itself, appends, so setValue(5, v) on a list of 2 stores v at index 2.
		if (values.size() > index) {
			values.set(index, value);
		} else {
			values.add(value);
		}
	}
	
	public Iterator<Float> getDatasetIterator(int units) {
		return new DatasetIterator(units);
	}

	/**
	 * Walks the chart's own values list, not a copy, so hasNext sees the current size on every
	 * call. remove is not supported.
	 */
	public class DatasetIterator implements Iterator<Float> {

		private int pos = 0;
		private int unit;

		public DatasetIterator(int units) {
			// The unit code stays fixed for the life of the iterator.
			this.unit = units;
		}

		@Override
		public boolean hasNext() {
			return pos < values.size();
		}

		@Override
		public Float next() throws NoSuchElementException {
			if (!hasNext()) {
				throw new NoSuchElementException();
			}
			Float value = values.get(pos);
			pos++;
			// values are stored in metric units and converted according to the requested unit code
			switch (dataType) {
			// Precipitation and temperature convert only for unit code 1. Sunshine, and any code
			// not matched below, returns the stored value.
			case DATATYPE_PRECIPITATION:
				if (unit == 1) {
					value = UnitUtil.mmToInches(value);
				}
				break;
			case DATATYPE_TEMPERATURE:
				if (unit == 1) {
					value = UnitUtil.celciusToFahrenheit(value);
				}
				break;
			case DATATYPE_WIND:
				// Wind codes map as follows: 4 goes through kmhToBft, 3 through kmhToKts, 1
				// through kmhToMph and 2 through kmhToMs, each result cast to float. Any other
				// code leaves the stored value.
				if (unit == 4) {
					value = (float)UnitUtil.kmhToBft(value);
				} else if (unit == 3) {
					value = (float)UnitUtil.kmhToKts(value);
				} else if (unit == 1) {
					value = (float)UnitUtil.kmhToMph(value);
				} else if (unit == 2) {
					value = (float)UnitUtil.kmhToMs(value);
				}
				break;
			}
			return value;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}

	} 
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Chart [date=");
		sb.append(date);
		sb.append(", dataType=");
		sb.append(dataType);
		sb.append(", sample=");
		sb.append(sample);
		sb.append(", ");
		if (values != null) {
			sb.append(values.size());
			sb.append(" values");
			// For precipitation, a list with no value above 0, including an empty one, is tagged
			// ALL ZERO.
			if (dataType == DATATYPE_PRECIPITATION) {
				boolean allZero = true;
				for (int i=0; i<values.size(); i++) {
					if (values.get(i).floatValue() > 0) {
						allZero = false;
					}
				}
				sb.append(" PRECIPITATION");
				if (allZero) {
					sb.append(" ALL ZERO");
				}
			}
		}
		sb.append("]");
		return sb.toString();
	}

	public int getDataType() {
		return dataType;
	}

	public Date getDate() {
		return date;
	}
	
	public int getSample() {
		return sample;
	}
	
}
