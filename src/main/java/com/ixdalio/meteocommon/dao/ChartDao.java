package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixdalio.meteocommon.model.Chart;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used to access to charts of temperature or rain. They are saved in the
 * SharedPreferences.
 *
 */
public class ChartDao {

	private SharedPreferences preferences;
	
	private static final String PREFIX_CHART = "chart_";
	private static final boolean LOG = false;
		
	
	/**
	 * Initializes the preferences.
	 * @param context The context.
	 */
	public ChartDao(Context context) {
		preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}
	
	
	/**
	 * Saves chart. 
	 * @param geonameid The geoname id.
	 * @param chart The chart.
	 */
	public void saveChart(String geonameid, Chart chart) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		Date now = new Date();
		// Midnight at the start of the current local day, so the day offset counts whole calendar
		// days rather than 24-hour spans from now.
		Date today = new Date(now.getYear(), now.getMonth(), now.getDate());
		// Day offset of the chart from today, e.g. a chart dated two days after midnight today
		// gives 172800000 / 86400000 = 2; a chart dated earlier than today gives a negative
		// offset.
		int days = (int)((chart.getDate().getTime() - today.getTime()) / (1000 * 60 * 60 *24));
		// The same geoname id, day offset, type and sample must be passed to getChart to read this
		// entry back.
		String key = getChartDataKey(geonameid, days, chart.getDataType(), chart.getSample());
		try {
			String json = chart.getJson().toString(); 
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(key, json);
			// The update stamp is per geoname id and is rewritten on every save, so it reflects
			// the most recent chart saved for that place.
			editor.putString(getUpdateKey(geonameid), sdf.format(new Date()));
			editor.commit();
		} catch (JSONException e) {
			Log.e("IDMOBILE", "ChartDao.JSONException getting json from chart, key=" + key, e);
		}
	}
	

	/**
	 * Gets a chart
	 * @param geonameid The geoname id.
	 * @param days The number of days from today.
	 * @param dataType The data type.
	 * @param sample The sampling of the chart.
	 * @return The chart.
	 */
	public Chart getChart(String geonameid, int days, int dataType, int sample) {
		Chart result = null;
		String key = getChartDataKey(geonameid, days, dataType, sample);
		// Returns null when no chart was ever saved under this key.
		String jsonString = preferences.getString(key, null);
		if (jsonString == null) {
			return null;
		} 
		try {
			JSONObject json = new JSONObject(jsonString);
			// A stored value that fails to parse is logged and null is returned, just as for a
			// missing entry.
			result = new Chart(json);
		} catch (NumberFormatException e) {
			Log.e("IDMOBILE", "ChartDao.NumberFormatException getting chart", e);
		} catch (JSONException e) {
			Log.e("IDMOBILE", "ChartDao.JSONException getting chart", e);
		} catch (ParseException e) {
			Log.e("IDMOBILE", "ChartDao.ParseException getting chart", e);
		}

		return result;
	}

	
	
	/**
	 * Deletes Charts from the preferences.
	 */
	public void deleteCharts() {
		SharedPreferences.Editor editor = preferences.edit();
		// Every key beginning with "chart_" is removed, including the per-geoname update stamps
		// and the legacy keys.
		for (String key : preferences.getAll().keySet()) {
			if (key.startsWith(PREFIX_CHART))
			editor.remove(key);
		}
		// Legacy keys
		editor.remove("chart_geonameid");
		editor.remove("chart_updated");
		editor.commit();
	}
	
	
	/**
	 * Gets the update date of the legacy geoname id.
	 * @return The date
	 * @deprecated
	 */
	@Deprecated
	public Date getChartUpdatedDate() {
		return getChartUpdatedDate(getChartGeonameid());
	}

	/**
	 * Gets the date when the charts were last updated.
	 * @param geonameid The geoname id.
	 * @return The date, or null if the charts have never been updated.
	 */
	public Date getChartUpdatedDate(String geonameid) {
		Date result = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);	
		String updated = preferences.getString(getUpdateKey(geonameid), null);
		if (updated == null) { 
			return null; 
		}
		try {
			result = sdf.parse(updated);
		} catch (ParseException e) {
			e.printStackTrace();
	   		Log.e("IDMOBILE", "ChartDaogetChartUpdatedDate: ParseException parsing date " + updated, e);
		}
		return result;
	}

	
	
	/**
	 * Gets the legacy geoname id.
	 * @return The geoname id.
	 * @deprecated
	 */
	@Deprecated
	public String getChartGeonameid() {
		String result = null;
		result = preferences.getString("chart_geonameid", null);
		return result;
	}
	
	
	/**
	 * Builds the preference key to read or store a chart data set
	 * @param geonameid The geoname id.
	 * @param days The number of days from today.
	 * @return the key.
	 */
	private String getChartDataKey(String geonameid, int days, int type, int sample) {
		// For example, geoname id "123", day 1, type 2, sample 3 gives the key "chart_123_1_2_3".
		return PREFIX_CHART + geonameid + "_" + days + "_" + type + "_" + sample;
	}

	/**
	 * Builds the preference key to read or store the "last update date" of a geoname id
	 * @param geonameid The geoname id.
	 * @return the key.
	 */
	private String getUpdateKey(String geonameid) {
		// The key "chart_" + geonameid is also a prefix of every data key for that id, so a
		// startsWith match on it would also catch the charts.
		return PREFIX_CHART + geonameid;
	}

}
