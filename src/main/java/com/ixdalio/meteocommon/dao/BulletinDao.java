/*
 * Caches bulletins as JSON per address geonameid and bulletin type, and records separately when
 * each was last requested, in the package-named SharedPreferences file. Keys have the form
 * bulletin_<geonameid>_<type> and bulletinrequest_<geonameid>_<type>. Parse failures are swallowed
 * and reported as null, and cleanupBulletins removes expired bulletins.
 */
package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.ixdalio.meteocommon.model.Bulletin;
import com.ixdalio.meteocommon.model.MeteoAddress;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BulletinDao {

	private static final boolean LOG = false;

	/**
	 * Request dates are stored as text in this pattern and parsed back with the same formatter.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	private static final String PREFIX_BULLETIN = "bulletin_";
	private static final String PREFIX_BULLETIN_REQUEST = "bulletinrequest_";
	private SharedPreferences preferences;

	public BulletinDao(Context context) {
		preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	/**
	 * Geonameid 42 and type "t" give bulletin_42_t.
	 */
	private String getKey(MeteoAddress address, String type) {
		return PREFIX_BULLETIN + address.getGeonameid() + "_" + type; 
	}

	private String getRequestKey(MeteoAddress address, String type) {
		return PREFIX_BULLETIN_REQUEST + address.getGeonameid() + "_" + type; 
	}

	public Bulletin getBulletin(MeteoAddress address, String type) {
		String key = getKey(address, type);
		String json = preferences.getString(key, null);

		Bulletin bulletin = null;

		if (json != null) {
			try {
				bulletin = new Bulletin(new JSONObject(json));
			} catch (JSONException e) {
			} catch (ParseException e) {
			}
		}

		return bulletin;
	}

	public Date getRequestDate(MeteoAddress address, String type) {
		String key = getRequestKey(address, type);
		String value = preferences.getString(key, null);
		
		if (value != null) {
			try {
				return sdf.parse(value);
			} catch (ParseException e) {
			}
		}
		
		return null;
	}

	public void setRequestDate(MeteoAddress address, String type, Date time) {
		
		String key = getRequestKey(address, type);

		Editor editor = preferences.edit();
		editor.putString(key, sdf.format(time));
		editor.commit();
		
	}
	
	public void cleanupBulletins() {

		List<String> keys = new ArrayList<String>();

		Map<String, ?> map = preferences.getAll();
		Iterator<String> it = map.keySet().iterator();
		String key, json;

		while (it.hasNext()) {
			key = it.next();

			// Request keys do not match here, because "bulletinrequest_" does not begin with
			// "bulletin_". Entries that fail to parse are kept.
			if (key.startsWith(PREFIX_BULLETIN)) {
				json = preferences.getString(key, null);
				try {
					if (new Bulletin(new JSONObject(json)).isExpired()) {
						keys.add(key);
					}
				} catch (JSONException e) {
				} catch (ParseException e) {
				}
			}
		}

		// Removals are collected first and applied in one commit after the loop ends.
		if (keys.size() > 0) {
			Editor editor = preferences.edit();
			for (int i = 0; i < keys.size(); i++) {
				editor.remove(keys.get(i));
			}
			editor.commit();
		}
	}

	public void saveBulletin(MeteoAddress address, Bulletin bulletin, String type) {

	 	String key = getKey(address, type);
		
		Editor editor = preferences.edit();
		try {
			// A null bulletin deletes the cached entry instead of storing one.
			if (bulletin == null) {
				editor.remove(key);
			} else {
				editor.putString(key, bulletin.getJson().toString());
			}
		} catch (JSONException e) {
		}
		
		editor.commit();

	}

}
