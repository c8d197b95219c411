/*
 * Caches a list of slopes for each address in SharedPreferences, one JSON string per item under
 * slopes_data_<geonameid>_<index>, plus a save time under slopes_date_<geonameid>. saveSlopes
 * first deletes the address's items and date, then writes items at indexes 0 to n-1, then stamps
 * the current time. getSlopes walks indexes from 0 until the first missing or unparsable item. The
 * writing methods call DebugUtil.assertBackgroundThread first.
 */
package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdalio.android.util.DebugUtil;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.Slope;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SlopeDao {

	/**
	 * The date and data prefixes both begin with this root, so cleanup's prefix test matches both
	 * kinds of key for every address.
	 */
	private static final String PREFERENCE_ROOT = "slopes_";
	private static final String PREFERENCE_DATE = "slopes_date_";
	private static final String PREFERENCE_DATA = "slopes_data_";
	
	private static final boolean LOG = false;
	
	private SharedPreferences preferences;
	
	public SlopeDao(Context context) {
		preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}
	
	
	private String getDataKey(MeteoAddress address) {
		// The trailing underscore keeps the data prefix for geonameid 12 from matching item keys
		// of 123, such as slopes_data_123_0.
		return PREFERENCE_DATA + address.getGeonameid() + "_" ;
	}
	
	private String getDataItemKey(MeteoAddress address, int index) {
		return getDataKey(address) + index;
	}
	
	private String getDateKey(MeteoAddress address) {
		return PREFERENCE_DATE + address.getGeonameid();
	}

	
	/**
	 * Background Thread
	 */
	private void cleanup() {
        DebugUtil.assertBackgroundThread();
		List<String> keys = new ArrayList<String>();
		// Matching keys are first gathered into a list and then removed through one editor with a
		// single commit.
		for (String key : preferences.getAll().keySet()) {
			if (key.startsWith(PREFERENCE_ROOT)) {
				keys.add(key);
			}
		}
        if (keys.size() > 0) {
            SharedPreferences.Editor editor = preferences.edit();
            for (int i = 0;i < keys.size();i++) {
                editor.remove(keys.get(i));
            }
            editor.commit();
        }
	}
	
	
	/**
	 * Background Thread
	 */
	public void deleteSlopes(MeteoAddress address) {
        DebugUtil.assertBackgroundThread();
		List<String> keys = new ArrayList<String>();
		String key1 = getDataKey(address);
		String key2 = getDateKey(address);
		for (String key : preferences.getAll().keySet()) {
			// Matches every item key and the date key of this one address.
			if (key.startsWith(key1) || key.startsWith(key2)) {
				keys.add(key);
			}
		}
        if (keys.size() > 0) {
            SharedPreferences.Editor editor = preferences.edit();
            for (int i = 0;i < keys.size();i++) {
                editor.remove(keys.get(i));
            }
            editor.commit();
        }
	}
	

	public Slope getSlope(String key) {
		Slope result = null;
		String jsonString = preferences.getString(key, null);
		if (jsonString != null) {
			try {
				JSONObject json = (JSONObject) new JSONTokener(jsonString).nextValue();
				// A JSONException leaves null, the same as a missing key, so getSlopes treats an
				// unparsable item as the end of the list.
				result = Slope.fromJSON(json);
			} catch (JSONException e) {
			}
		}
		
		return result;
	}

	public List<Slope> getSlopes(MeteoAddress address) {
		List<Slope> result = null;
		int i = 0;
		boolean finished = false;
		// Reading stops at the first index with no slope. If items 0, 1 and 3 are stored, two
		// slopes come back. If item 0 is missing, the result is null, not an empty list.
		while (!finished) {
			String key = getDataItemKey(address, i);
			Slope slope = getSlope(key);
			if (slope == null) {
				finished = true;
			} else {
				if (result == null) {
					result = new ArrayList<Slope>();
				}
				result.add(slope);
			}
			i++;
		}
		
		return result;
	}
	
	public Date getDate(MeteoAddress address) {
		Date result = null;
		String jsonString = preferences.getString(getDateKey(address), null);
		if (jsonString != null) {
			// Same pattern that saveDate writes; a ParseException leaves null.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			try {
				result = sdf.parse(jsonString);
			} catch (ParseException e) {
			}
		}
		return result;
	}

	
	
	private void saveDate(Date date, MeteoAddress address) {
        DebugUtil.assertBackgroundThread();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(getDateKey(address), sdf.format(date));
		editor.commit();
	}
	
	
	public void saveSlopes(List<Slope> slopes, MeteoAddress address) {
        DebugUtil.assertBackgroundThread();
		// cleanup
		deleteSlopes(address);
		
		// store each slope
		if (slopes != null) {
			for (int i = 0;i < slopes.size();i++) {
				Slope slope = slopes.get(i);
				saveSlope(slope, i, address);
			}
		}
		
		// store date
		saveDate(new Date(), address);
	}

	private void saveSlope(Slope slope, int index, MeteoAddress address) {
        DebugUtil.assertBackgroundThread();
		String key = getDataItemKey(address, index);
		try {
			// On a JSONException nothing is written for this index, so getSlopes stops before it
			// and ignores any later items.
			String jsonString = slope.getJSON().toString();
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(key, jsonString);
			// Each slope commits on its own, so the item writes are not applied together as one
			// unit.
			editor.commit();
		} catch (JSONException e) {

		}
	}
	
}
