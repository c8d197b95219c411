package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixdalio.meteocommon.model.Live;
import com.ixdalio.meteocommon.model.MeteoAddress;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages the saving of "Live" which are stored in the preferences.
 */
public class LiveDao {

    public static final String PREFIX_APPWIDGET = "appwidget_";
    private static final String PREFIX_LIVE = "live_";
	
	private SharedPreferences preferences;
	
	
	/**
	 * Initializes the preferences.
	 * @param context The context.
	 */
	public LiveDao(Context context) {
		preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}
	
	
	/**
	 * Generates the preference key for a live.
	 * 
	 * @param address address
	 * @return preference key
	 */
	private String getKey(MeteoAddress address) {
		// Every live for the same geoname id maps to the same key, so saving replaces the previous
		// one.
		return PREFIX_LIVE + address.getGeonameid();
	}
	
	
	/**
	 * Reads the given live from the shared preferences.
	 * @param address address
	 * @return the live or null if not found (or parsing error)
	 */
	public Live getLive(MeteoAddress address) {
		Live result = null;
		String key = getKey(address);
		// Looks for an exact key match; the effect is a single lookup by key.
		for (String k : preferences.getAll().keySet()) {
			if (k.equals(key)) {
				// A value that fails to parse is logged and null is returned, just as when no
				// entry exists.
				String jsonString = preferences.getString(k, null);
				try {
					JSONObject json = new JSONObject(jsonString);
					Live live = new Live(json);
					result = live;
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("IDMOBILE", "LiveDao.JSONException getting live", e);
				} catch (ParseException e) {
					e.printStackTrace();
					Log.e("IDMOBILE", "LiveDao.ParseException getting live", e);
				}
			}
		}

		
		return result;
	}
	

	
	/**
	 * Saves the given live in Shared preferences.
	 * @param live The live.
	 */
	public void saveLive(Live live) {
		SharedPreferences.Editor editor = preferences.edit();
		String key = getKey(live.getAddress());
		try {
			String json = live.getJson().toString(); 
			editor.putString(key, json);
		} catch (JSONException e) {
			Log.e("IDMOBILE", "LiveDao.JSONException saving live", e);
			e.printStackTrace();
		}
		// Commits even when serialization failed; in that case the previous live remains.
		editor.commit();
	}

	/**
	 * Deletes the live in the preferences.
	 * @param address address
	 */
	public void deleteLive(MeteoAddress address) {
		SharedPreferences.Editor editor = preferences.edit();
		for (String k : preferences.getAll().keySet()) {
			// The prefix match also removes keys for other geoname ids that begin with these
			// digits, e.g. "live_12" also matches "live_123".
			if (k.startsWith(PREFIX_LIVE + address.getGeonameid())) {
				editor.remove(k);
			}
		}
		editor.commit();
	}

	
	public MeteoAddress getAppwidgetAddress(int appwidgetId) {
		MeteoAddress result = null;
		String addressString = preferences.getString(PREFIX_APPWIDGET + appwidgetId, null);
		if (addressString != null) {
			try {
				result = MeteoAddress.fromJSONObject(new JSONObject(addressString));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// check old preference location
		if (result == null) {
			addressString = preferences.getString(String.valueOf(appwidgetId), null);
			if (addressString != null) {
				result = MeteoAddress.fromSavedAddress(addressString);
				saveAppwidgetAddress(appwidgetId, result);
				preferences.edit().remove(String.valueOf(appwidgetId)).commit();
			}
		}
		return result;
	}
	
	public void saveAppwidgetAddress(int appwidgetId, MeteoAddress address) {
		try {
			preferences.edit().putString(PREFIX_APPWIDGET + appwidgetId, address.getJson().toString()).commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void deleteAppwidgetAddress(int appwidgetId) {
		preferences.edit().remove(PREFIX_APPWIDGET + appwidgetId).commit();
	}
	

}
