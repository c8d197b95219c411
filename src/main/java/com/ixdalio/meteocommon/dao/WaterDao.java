/*
 * Stores and reads lists of Water records for each place id and type in the app's private
 * SharedPreferences file, holding one JSON string per list index plus a save timestamp. saveWaters
 * first removes everything stored under that place and type, then writes each non-null item under
 * its index and finally stores the current time. getWaters reads indices upward from 0 until the
 * first missing or unreadable entry. Every key starts with "waters_", so cleanup can drop them all
 * at once. Each writing method calls DebugUtil.assertBackgroundThread and commits its editor
 * synchronously.
 */
package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdalio.android.util.DebugUtil;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.Water;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WaterDao {

	private static final boolean LOG = false;
	private static final String PREFERENCE_ROOT = "waters_";
	/**
	 * Keys look like "waters_data_123_t_0" for item 0 of place "123" and type "t", and
	 * "waters_date_123_t" for that list's timestamp.
	 */
	private static final String PREFERENCE_DATA = PREFERENCE_ROOT + "data_";
	private static final String PREFERENCE_DATE = PREFERENCE_ROOT + "date_";

	/**
	 * This is the package-named private file, which WebcamDao also opens; the "waters_" prefix
	 * keeps these keys apart from other entries in it.
	 */
	private SharedPreferences preferences;

	public WaterDao(Context context) {
		preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	/**
	 * Efface toutes les données eaux
	 */
	public void cleanup() {
		DebugUtil.assertBackgroundThread();
		List<String> keys = new ArrayList<String>();
		// Keys are collected first and removed through a single editor, so the file is rewritten
		// by one commit rather than once per key.
		for (String key : preferences.getAll().keySet()) {
			if (key.startsWith(PREFERENCE_ROOT)) {
				keys.add(key);
			}
		}
		if (keys.size() > 0) {
			SharedPreferences.Editor editor = preferences.edit();
			for (int i = 0; i < keys.size(); i++) {
				editor.remove(keys.get(i));
			}
			editor.commit();
		}
	}

	private String getDateKey(String geonameid, String type) {
		return PREFERENCE_DATE + geonameid + "_" + type;
	}

	private String getDataItemKey(String geonameid, String type, int i) {
		return getDataKey(geonameid, type) + i;
	}

	private String getDataKey(String geonameid, String type) {
		return PREFERENCE_DATA + geonameid + "_" + type + "_";
	}

	/**
	 * Returns null both when the key is absent and when its JSON cannot be parsed, and getWaters
	 * treats either case as the end of the list.
	 */
	private Water getWater(String key) {
		String data = preferences.getString(key,
				null);
		if (data != null) {
			JSONTokener tokener = new JSONTokener(data);
			JSONObject jsonObject;
			try {
				jsonObject = (JSONObject) tokener.nextValue();
				Water water = Water.fromJSON(jsonObject);
				return water;
			} catch (JSONException e) {
			}
		}
		return null;
	}

	/**
	 * Returns null rather than an empty list when index 0 has no readable entry. For stored
	 * indices 0, 1 and 3, the loop reads 0 and 1 and stops at 2, so only two items come back.
	 */
	public List<Water> getWaters(MeteoAddress address, String type) {
		List<Water> result = null;
		int i = 0;
		boolean finished = false;
		while (!finished) {
			String key = getDataItemKey(address.getGeonameid(), type, i);
			Water water = getWater(key);
			if (water == null) {
				finished = true;
			} else {
				if (result == null) {
					result = new ArrayList<Water>();
				}
				result.add(water);
			}
			i++;
		}
		return result;
	}

	/**
	 * Returns null when no save time was stored or when it does not match the pattern written by
	 * saveWatersDate.
	 */
	public Date getWatersDate(MeteoAddress address, String type) {
		String dateKey = getDateKey(address.getGeonameid(), type);
		String datetime = preferences.getString(dateKey, null);
		if (datetime == null) {
			return null;
		}
		// The pattern and Locale.US must stay identical to saveWatersDate. The time carries no
		// zone and is read in the default time zone.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		try {
			return simpleDateFormat.parse(datetime);
		} catch (ParseException e) {
			return null;
		}
	}

	private void saveWatersDate(Date date, MeteoAddress address, String type) {
		DebugUtil.assertBackgroundThread();

		// A new formatter is built on each call, so no SimpleDateFormat instance is shared between
		// threads.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(getDateKey(address.getGeonameid(), type), simpleDateFormat.format(date));
		editor.commit();
	}

	public void deleteWaters(MeteoAddress address, String type) {
		DebugUtil.assertBackgroundThread();
		List<String> keys = new ArrayList<String>();
		String prefix = getDataKey(address.getGeonameid(), type);
		String dateKey = getDateKey(address.getGeonameid(), type);
		for (String key : preferences.getAll().keySet()) {
			if (key.startsWith(prefix) || key.startsWith(dateKey)) {
				keys.add(key);
			}
		}
		if (keys.size() > 0) {
			SharedPreferences.Editor editor = preferences.edit();
			for (int i = 0; i < keys.size(); i++) {
				editor.remove(keys.get(i));
			}
			editor.commit();
		}
	}

	public void saveWaters(List<Water> waters, MeteoAddress address, String type) {
		DebugUtil.assertBackgroundThread();
		// Deleting first removes stale higher indices. If a list of 5 is replaced by a list of 3
		// without this step, indices 3 and 4 would remain and getWaters would return 5 items.
		deleteWaters(address, type);
		if (waters != null) {
			for (int i = 0; i < waters.size(); i++) {
				// A null item leaves its index unwritten, and getWaters stops reading at that gap.
				if (waters.get(i) != null) {
					saveWater(waters.get(i), i, address, type);
				}
			}
		}
		// The timestamp is written even when waters is null, so getWatersDate can report a recent
		// save while getWaters returns null.
		saveWatersDate(new Date(), address, type);
	}

	private void saveWater(Water water, int i, MeteoAddress address, String type) {
		DebugUtil.assertBackgroundThread();
		String key = getDataItemKey(address.getGeonameid(), type, i);
		try {
			SharedPreferences.Editor editor = preferences.edit();
			// If getJSON throws, the item is dropped without notice and its index stays empty.
			editor.putString(key, water.getJSON().toString());
			editor.commit();
		} catch (JSONException e) {
		}

	}

}
