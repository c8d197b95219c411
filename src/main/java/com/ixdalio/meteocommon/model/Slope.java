/*
 * Holds the snow and run report for one ski region. fromJSON builds it from a JSON object with
 * snake_case keys, and getJSON turns it back into the same keys. fromJSON stores null for values
 * that carry no data. It parses the two dates with different patterns, and getJSON reuses those
 * patterns so its output can be read again. The open-count getters and status checks interpret the
 * condition strings, reporting zero open runs whenever a run or the whole region is "closed".
 */
package com.ixdalio.meteocommon.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Slope {

	private static final boolean LOG = false;

	/**
	 * 1000 * 3600 = 3,600,000 milliseconds, which is one hour.
	 */
	public static final long EXPIRATION_MILLISEC = 1000 * 3600;

	// API fields
	private String tobogganRunCondition;
	private String regionStatus;
	private Integer skiInstallationsTotal;
	private String skiRunCondition;
	private String skiSnowCondition;
	private String crosscountrySnowCondition;
	private Integer tobogganRunsTotal;
	private Integer tobogganRunsOpen;
	private String infoSource;
	private Integer skiInstallationsOpen;
	private Integer crosscountryPreparedTracks;
	private String regionName;
	private String infoTelephone;
	private Integer skiSnowdepthTop;
	private Integer skiSnowdepthValley;
	private Date infoLastUpdate;
	private Date infoLastSnowfall;

	/**
	 * Missing keys also end up as null here, because optString returns an empty string for them.
	 */
	private static String getStringOrNull(JSONObject json, String key) {
		String stringValue = json.optString(key);
		if ("-".equals(stringValue) || "".equals(stringValue)) {
			// "-" and empty values mean no data
			return null;
		}
		return stringValue;
	}

	/**
	 * Only the null case is handled; other non-integer text such as "12cm" or "1.5" makes parseInt
	 * throw NumberFormatException, which fromJSON does not catch.
	 */
	private static Integer getIntegerOrNull(JSONObject json, String key) {
		String stringValue = getStringOrNull(json, key);
		if (stringValue == null) {
			return null;
		}
		return Integer.parseInt(stringValue);
	}

	public static Slope fromJSON(JSONObject json) {
		// df reads full timestamps for info_last_update and df2 date-only values for
		// info_last_snowfall; both use the default time zone.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.US);
		SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd",
				Locale.US);
		// A JSONException makes the whole result null rather than a partly filled Slope.
		try {
			Slope slope = new Slope();
			slope.tobogganRunCondition = getStringOrNull(json, "toboggan_run_condition");
			slope.skiInstallationsTotal = getIntegerOrNull(json, "ski_installations_total");
			slope.skiRunCondition = getStringOrNull(json, "ski_run_condition");
			// The check rejects missing, empty and "-" values before the strict getString; a value
			// that is present but unparsable is ignored and leaves infoLastUpdate null.
			if (getStringOrNull(json, "info_last_update") != null) {
				try {
					slope.infoLastUpdate = df.parse(json.getString("info_last_update"));
				} catch (ParseException e1) {
				}
			}
			slope.skiSnowCondition = getStringOrNull(json, "ski_snow_condition");
			slope.crosscountrySnowCondition = getStringOrNull(json, "crosscountry_snow_condition");
			slope.tobogganRunsTotal = getIntegerOrNull(json, "toboggan_runs_total");
			slope.tobogganRunsOpen = getIntegerOrNull(json, "toboggan_runs_open");
			// info_source and region_name bypass getStringOrNull, so a missing key gives an empty
			// string and "-" is kept as text.
			slope.infoSource = json.optString("info_source");
			slope.skiInstallationsOpen = getIntegerOrNull(json, "ski_installations_open");
			slope.crosscountryPreparedTracks = getIntegerOrNull(json, "crosscountry_prepared_tracks");
			slope.regionName = json.optString("region_name");
			// Read from info_telefon; getJSON writes it back under that same key.
			slope.infoTelephone = getStringOrNull(json, "info_telefon");
			slope.regionStatus = getStringOrNull(json, "region_status");
			slope.skiSnowdepthTop = getIntegerOrNull(json, "ski_snowdepth_top");
			slope.skiSnowdepthValley = getIntegerOrNull(json, "ski_snowdepth_valley");
			String infoLastSnowfallString = getStringOrNull(json, "info_last_snowfall");
			// An unparsable value is printed to the error stream and leaves infoLastSnowfall null.
			if (infoLastSnowfallString != null) {
				try {
					slope.infoLastSnowfall = df2.parse(infoLastSnowfallString);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			return slope;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Writes each field under the key fromJSON reads, with the same date patterns, so the result
	 * can be passed back to fromJSON. Null fields are left out, because org.json drops a key put
	 * with null.
	 */
	public JSONObject getJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("toboggan_run_condition", tobogganRunCondition);
		json.put("ski_installations_total", skiInstallationsTotal);
		json.put("ski_run_condition", skiRunCondition);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.US);
		if (infoLastUpdate != null) {
			json.put("info_last_update", df.format(infoLastUpdate));
		}
		json.put("ski_snow_condition", skiSnowCondition);
		json.put("crosscountry_snow_condition", crosscountrySnowCondition);
		json.put("toboggan_runs_total", tobogganRunsTotal);
		json.put("toboggan_runs_open", tobogganRunsOpen);
		json.put("info_source", infoSource);
		json.put("ski_installations_open", skiInstallationsOpen);
		json.put("crosscountry_prepared_tracks", crosscountryPreparedTracks);
		json.put("region_name", regionName);
		json.put("info_telefon", infoTelephone);
		json.put("region_status", regionStatus);
		json.put("ski_snowdepth_top", skiSnowdepthTop);
		json.put("ski_snowdepth_valley", skiSnowdepthValley);
		if (infoLastSnowfall != null) {
			SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd",
					Locale.US);
			json.put("info_last_snowfall", df2.format(infoLastSnowfall));
		}
		return json;
	}

	/**
	 * A "closed" toboggan condition or region overrides the stored count: with regionStatus
	 * "closed" and tobogganRunsOpen 3 this returns 0. Otherwise it returns the stored value, which
	 * is null when the report had none.
	 */
	public Integer getTobogganRunsOpen() {
		if ("closed".equals(tobogganRunCondition) || "closed".equals(regionStatus)) {
			return 0;
		}
		return tobogganRunsOpen;
	}

	/**
	 * Same rule as getTobogganRunsOpen, but it checks skiRunCondition: skiRunCondition "closed"
	 * with skiInstallationsOpen 12 gives 0.
	 */
	public Integer getSkiInstallationsOpen() {
		if ("closed".equals(skiRunCondition) || "closed".equals(regionStatus)) {
			return 0;
		}
		return skiInstallationsOpen;
	}

	/**
	 * Only the exact string "open" gives true; null, "closed" and any other value give false.
	 */
	public boolean isRegionStatusOpened() {
		if (regionStatus == null) {
			return false;
		}
		if (regionStatus.equals("open")) {
			return true;
		} else if (regionStatus.equals("closed")) {
			return false;
		}
		return false;
	}
	
	public boolean isCrossCountryClosed() {
		return crosscountrySnowCondition != null && crosscountrySnowCondition.equals("closed");
	}
	
	/**
	 * Substring match, so any condition containing "good", such as "very good", counts;
	 * isCrossCountryClosed instead needs the exact value "closed".
	 */
	public boolean isCrossCountryGood() {
		return crosscountrySnowCondition != null && crosscountrySnowCondition.contains("good");
	}

	@Override
	public String toString() {
		// Only the non-null values among regionName, the two ski installation counts and
		// infoLastUpdate are shown.
		StringBuilder sb = new StringBuilder();
		sb.append("Slope [");
		if (regionName != null) {
			sb.append("regionName=");
			sb.append(regionName);
			sb.append(", ");
		}
		if (skiInstallationsTotal != null) {
			sb.append("skiInstallationsTotal=");
			sb.append(skiInstallationsTotal);
			sb.append(", ");
		}
		if (skiInstallationsOpen != null) {
			sb.append("skiInstallationsOpen=");
			sb.append(skiInstallationsOpen);
			sb.append(", ");
		}
		if (infoLastUpdate != null) {
			sb.append("infoLastUpdate=");
			sb.append(infoLastUpdate);
		}
		sb.append("]");
		return sb.toString();
	}

	public Integer getCrosscountryPreparedTracks() {
		return crosscountryPreparedTracks;
	}

	public String getRegionName() {
		return regionName;
	}

	public Integer getSkiInstallationsTotal() {
		return skiInstallationsTotal;
	}

	public Integer getTobogganRunsTotal() {
		return tobogganRunsTotal;
	}

}
