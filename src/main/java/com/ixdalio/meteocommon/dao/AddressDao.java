/*
 * Persists saved cities as JSON strings under numbered keys saved_cities_0, saved_cities_1 and so
 * on, plus a last-search string and a current address, all in the package-named SharedPreferences
 * file. Callers change the list by loading it whole, editing it and passing it to saveAddresses,
 * which clears every numbered key and rewrites from index 0. When no city is stored, reading seeds
 * the defaults for Config.COUNTRY_ISO2 and saves them.
 */
package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.DefaultAddresses;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressDao {

	private static final boolean LOG = false;
	
	private SharedPreferences preferences;

	public static final String SAVED_CITIES_PREFERENCE = "saved_cities_";
	public static final String LAST_SEARCH_PREFERENCE = "last_search";
	public static final String CURRENT_ADDRESS_PREFERENCE = "current_address";
	
	public AddressDao(Context context) {
		preferences = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
	}
	
	public void setLastSearch(String lastSearch) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(LAST_SEARCH_PREFERENCE, lastSearch);
		editor.commit();
	}

	public String getLastSearch() {
		return preferences.getString(LAST_SEARCH_PREFERENCE, null);
	}
	
	public List<MeteoAddress> getAddresses() {
		List<MeteoAddress> addresses = new ArrayList<MeteoAddress>();
		
		String pref;
		int i = 0;
		
		// Reading stops at the first missing index. An entry that fails to parse is skipped, but
		// the index still advances.
		while((pref = preferences.getString(SAVED_CITIES_PREFERENCE + i, null)) != null) {

			try {
				JSONObject jo = new JSONObject(pref);
				addresses.add(MeteoAddress.fromJSONObject(jo));
								
			} catch(JSONException e) {
				e.printStackTrace();
			}

			i++;
		} 
		
		// Empty storage is filled with the country defaults, which are written back so the next
		// read finds them.
		if(addresses.size() == 0) {
			addresses = DefaultAddresses.getAddresses(Config.COUNTRY_ISO2);
			saveAddresses(addresses);
		}
		
		return addresses;
	}

	public void deleteAddress(MeteoAddress meteoAddress) {
		List<MeteoAddress> addresses = getAddresses();
		// Removal uses MeteoAddress.equals and does nothing when the address is absent.
		addresses.remove(meteoAddress);
		saveAddresses(addresses);
	}


	public boolean isAnAddressSaved() {
		return getAddresses().size() > 0;
	}
	
	public void saveAddressInFirstPosition(MeteoAddress meteoAddress) {
		
		List<MeteoAddress> addresses = getAddresses();

		// An address that is already saved moves to the front instead of appearing twice; it also
		// becomes the current city.
		if(addresses.contains(meteoAddress)) {
			addresses.remove(meteoAddress);
		}
		addresses.add(0, meteoAddress);
		
		saveAddresses(addresses);

		saveCurrentCity(meteoAddress);
	}

	public void deleteAllAddresses() {

		// Keys are gathered from getAll and removed through one editor, so a single commit clears
		// them all.
		Map<String, ?> keys = preferences.getAll();
		SharedPreferences.Editor editor = preferences.edit();
		Iterator<String> it = keys.keySet().iterator();

		while(it.hasNext()) {

			String key = it.next();
			if (key.startsWith(SAVED_CITIES_PREFERENCE)) {
				editor.remove(key);
			}
		}

		editor.commit();
	}

	public void saveAddresses(List<MeteoAddress> addresses) {

		// Clearing first matters: saving fewer cities than before would otherwise leave higher
		// indices that getAddresses would still read.
		deleteAllAddresses();

		SharedPreferences.Editor editor = preferences.edit();
		for(int i = 0; i < addresses.size(); i++) {
			try {
				editor.putString(SAVED_CITIES_PREFERENCE + i, addresses.get(i).getJson().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		editor.commit();
	}

	public void saveCurrentCity(MeteoAddress meteoAddress) {
		try {
			preferences.edit().putString(
					CURRENT_ADDRESS_PREFERENCE, 
					meteoAddress.getJson().toString()).commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public MeteoAddress getCurrentCity() {
		// Returns null when no current address is stored or its JSON cannot be parsed.
		String current = preferences.getString(CURRENT_ADDRESS_PREFERENCE, null);
		if(current != null) {
			try {
				JSONObject jo = new JSONObject(current);
				return MeteoAddress.fromJSONObject(jo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 

		return null;
	}
}
