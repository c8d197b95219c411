/*
 * Keeps one forecast set as a JSON string under a single key in the package-named
 * SharedPreferences and reads it back. Saving a set that carries an address also hands that
 * address to AddressDao, as first entry and as current city. Reading a stored set that has no
 * address fills it from AddressDao's current city. Saving null removes the stored set.
 */
package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Used to access to forecasts that are stored in the SharedPreferences
 */
public class ForecastDao {
	
	private SharedPreferences preferences;
	/**
	 * Shared with the forecasts: saveForecasts writes addresses through it and getForecasts reads
	 * the current city back from it.
	 */
	private AddressDao addressDao;	
	
	private static final String FORECAST_PREFERENCE = "forecast";
	private static final boolean LOG = false;
	
	
	/**
	 * Iniatializes the preferences
	 * @param context The context
	 */
	public ForecastDao(Context context) {
		preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		addressDao = new AddressDao(context);
	}

	
	/**
	 * Save forecasts in the preferences
	 * @param forecasts The forecasts
	 */
	public void saveForecasts(Forecasts forecasts) {
		SharedPreferences.Editor editor = preferences.edit();
		// A null argument only clears the stored forecasts; the address data is left as it was.
		if (forecasts == null) {
			editor.remove(FORECAST_PREFERENCE);
			editor.commit();
		} else {
			try {
				// If getJson throws, the empty catch skips both the write and the address updates,
				// so the previous forecasts stay stored.
				editor.putString(FORECAST_PREFERENCE, forecasts.getJson().toString());
				editor.commit();
				MeteoAddress address = forecasts.getAddress();
				if (address != null) {
					addressDao.saveAddressInFirstPosition(address);
					addressDao.saveCurrentCity(address);
				}
			} catch (JSONException e) {
			}
		}
	}
	
	
	/**
	 * Gets the forecasts
	 * @return The forecasts
	 */
	public Forecasts getForecasts() {
		String jsonString = preferences.getString(FORECAST_PREFERENCE, null);
		if (jsonString != null) {
			try {
				// The stored text must hold a JSON object; a JSONException returns null, the same
				// result as a missing entry.
				JSONObject json = (JSONObject) new JSONTokener(jsonString).nextValue();
				Forecasts forecasts = new Forecasts(json);
				// The returned object can carry an address that was never stored with these
				// forecasts, because it comes from the current city.
				if (forecasts.getAddress() == null) {
					forecasts.setAddress(addressDao.getCurrentCity());
				}
				return forecasts;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
	}
	
}
