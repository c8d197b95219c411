/*
 * Models a body of water with a distance, a type and a list of temperature measurements, and
 * converts both to and from org.json objects. fromJSON fills Water with lenient opt reads and
 * passes each array element to Measurement.fromJSON, which needs temperature, temperature_unit and
 * type. getJSON writes the same keys back. getMainMeasurement picks the newest measurement.
 * Measurement.getTemperatureWithUnit converts Celsius to Fahrenheit through UnitUtil when unit 1
 * is requested.
 */
package com.ixdalio.meteocommon.model;

import com.ixdalio.android.util.JSONUtil;
import com.ixdalio.meteocommon.util.UnitUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Water {

	/**
	 * 1000 * 3600 = 3,600,000 milliseconds, which is one hour.
	 */
	public static final long EXPIRATION_MILLISEC = 1000 * 3600;

	public static final String TYPE_LAKE = "lake";
	public static final String TYPE_SEA = "sea";
	public static final String TYPE_RIVER = "river";
	public static final String TYPE_POOL = "bath";
	
	private String water;
	private String mexsid;
	private int distance;
	private String distanceUnit;
	private String name;
	private String description;
	private String type;
	private List<Measurement> measurements;

	/**
	 * One temperature reading; fromJSON either fills all required fields or returns null.
	 */
	public static class Measurement {
		private int temperature;
		private String temperatureUnitString;
		private String source;
		private Date date;
		private String type;

		/**
		 * temperature, temperature_unit and type use strict getters, so a missing or mistyped
		 * value makes this return null; a missing source becomes an empty string.
		 */
		public static Measurement fromJSON(JSONObject json) {
			try {
				Measurement measurement = new Measurement();
				measurement.temperature = json.getInt("temperature");
				measurement.temperatureUnitString = json.getString("temperature_unit");
				measurement.source = json.optString("source");
				measurement.date = JSONUtil.getMysqlDate(json, "datetime");
				measurement.type = json.getString("type");
				return measurement;
			} catch (JSONException e) {
			}
			return null;
		}

		/**
		 * Only the day is written, as yyyy-MM-dd, so any time of day in date is not kept; date
		 * must be non-null or format throws.
		 */
		public JSONObject getJSON() throws JSONException {
			JSONObject json = new JSONObject();
			json.put("temperature", temperature);
			json.put("temperature_unit", temperatureUnitString);
			json.put("source", source);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd",
					Locale.US);
			json.put("datetime", df.format(date));
			json.put("type", type);
			return json;
		}

		/**
		 * Converts only when the stored unit is exactly "°C" and unit is 1; every other case
		 * returns the stored value and unit unchanged, e.g. 20 with "°C" and unit 0 gives "20°C".
		 */
		public String getTemperatureWithUnit(int unit) {
			// unit 1: Fahrenheit
			if ("°C".equals(temperatureUnitString) && unit == 1) {
				return UnitUtil.celciusToFahrenheit(String.valueOf(temperature)) + UnitUtil.getTemperatureUnitString(unit, 1);
			}
			return getTemperature() + getTemperatureUnitString();
		}

		public int getTemperature() {
			return temperature;
		}
		
		public String getTemperatureUnitString() {
			return temperatureUnitString;
		}

	}

	/**
	 * Measurements that Measurement.fromJSON rejects are dropped. A missing measurements array
	 * gives an empty list.
	 */
	public static Water fromJSON(JSONObject json) {
		// The opt reads do not throw: a missing distance becomes 0 and missing strings become
		// empty strings.
		try {
			Water result = new Water();
			result.water = json.optString("water");
			result.mexsid = json.optString("mexsid");
			result.distance = json.optInt("distance");
			result.distanceUnit = json.optString("distance_unit");
			result.name = json.optString("name");
			result.description = json.optString("description");
			result.type = json.optString("type");
			result.measurements = new ArrayList<Measurement>();
			JSONArray measurementList = json.optJSONArray("measurements");
			if (measurementList != null) {
				for (int i = 0 ; i < measurementList.length() ; i++) {
					// getJSONObject throws when an element is not an object, and the catch below
					// then discards the whole Water, not just that element.
					JSONObject measurementJson = measurementList.getJSONObject(i);
					Measurement measurement = Measurement.fromJSON(measurementJson);
					if (measurement != null) {
						result.measurements.add(measurement);
					}
				}
			}
			return result;
		} catch (JSONException e) {
		}
		return null;
	}

	public JSONObject getJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("water", water);
		json.put("mexsid", mexsid);
		json.put("distance", distance);
		json.put("distance_unit", distanceUnit);
		json.put("description", description);
		json.put("name", name);
		json.put("type", type);
		// Measurements are written in list order through Measurement.getJSON; a Water built by
		// fromJSON always has a non-null list, so its output always has this array.
		if (measurements != null) {
			JSONArray measurementList = new JSONArray();
			for (int i = 0 ; i < measurements.size() ; i++) {
				JSONObject measurementJson = measurements.get(i).getJSON();
				measurementList.put(measurementJson);
			}
			json.put("measurements", measurementList);
		}
		return json;
	}
	
	/**
	 * Returns the measurement with the latest date, or null when the list is empty. On equal dates
	 * the earlier index wins. Throws if measurements is null.
	 */
	public Measurement getMainMeasurement() {
		Date lastDate = null;
		int lastMeasurementIndex = -1;
		for (int i = 0 ; i < measurements.size() ; i++) {
			Date date = measurements.get(i).date;
			// The strict after keeps the first of equal dates: dates on days 1, 3 and 3 select
			// index 1.
			if (lastDate == null || date.after(lastDate)) {
				lastMeasurementIndex = i;
				lastDate = date;
			}
		}
		if (lastMeasurementIndex == -1) {
			return null;
		}
		return measurements.get(lastMeasurementIndex);
	}

	@Override
	public String toString() {
		// name is left out when null; distance is always shown, as 0 when unset.
		StringBuilder sb = new StringBuilder();
		sb.append("Water [");
		if (name != null) {
			sb.append("name=");
			sb.append(name);
			sb.append(", ");
		}
		
		sb.append("distance=");
		sb.append(distance);
		sb.append(", ");
		
		if (measurements != null) {
			sb.append(measurements.size());
			sb.append(" measurements");
		}
		sb.append("]");
		return sb.toString();
	}

	public int getDistance() {
		return distance;
	}
	

	public String getDistanceUnit() {
		return distanceUnit;
	}

	public String getName() {
		return name;
	}
	
	public String getType() {
		return type;
	}
	


}
