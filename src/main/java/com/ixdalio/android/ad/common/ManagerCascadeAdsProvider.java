/*
 * Supplies, for each ad slot number, the ordered list of ad networks to try, using the inherited
 * stored-and-refreshed config with a map from slot to Cascade as its type. getCascadeForContainer
 * first triggers the one-time restore, which may start a background refresh, then reads the
 * current map and falls back to Cascade.getDefaultCascade for unknown slots. The server JSON has a
 * success flag and a content array of objects with a place and a cascade of provider ids.
 * parseStringIntoConfig turns it into the map, and the inherited code stores the raw text only
 * when that result is non-null.
 */
package com.ixdalio.android.ad.common;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ixdalio.android.util.AppUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ads cascade provider. The store should be set.
 * Entries of that map are <id_ad_slot, ads_cascade>
 */
public class ManagerCascadeAdsProvider extends ConfigUpdatedFromBO<HashMap<Integer, Cascade>> {
	/**
	 * 1000*60*60*24 = 86,400,000 ms, so 24 hours after a success and 12 hours after a failure; the
	 * larger, 24 hours, becomes the inherited MAX_INTERVAL.
	 */
	static final long INTERVAL_AFTER_SUCCESSFUL_REQUEST_IN_MS = 1000 * 60 * 60 * 24;
	static final long INTERVAL_AFTER_FAILED_REQUEST_IN_MS = 1000 * 60 * 60 * 12;

	private final String KEY_PREFERENCES_JSON_CASCADES = "ads_cascades_json";
	/**
	 * Null until setStore is called, and while null the store parameter is left out of the request
	 * URL.
	 */
	Integer store;

	public ManagerCascadeAdsProvider(Context context) {
		super(context);
	}

	public void setStore(int store) {
		this.store = store;
	}

	public Cascade getCascadeForContainer(int container) {
		restoreStateIfNeeded();
		Map<Integer, Cascade> cascades = getCurrentConfig();
		if (cascades.containsKey(container)){
			return cascades.get(container);
		}
		else{
			return Cascade.getDefaultCascade();
		}
	}

	@Override
	protected String getUrlUpdateServer() {
		// Stays empty if the package lookup fails, so the version parameter is then sent with no
		// value.
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The language is the first two characters of the default locale string, for example en_US
		// gives en.
		String url = "https://ads-config.example/get_app_cascades"
				+ "?package=" + context.getPackageName()
				+ (store == null ? "" : "&store=" + store)
				+ "&lang=" + Locale.getDefault().toString().substring(0, 2)
				+ "&version=" + versionName;
		int androidApi = AppUtil.getMinSdkVersion(context);
		// Only a positive value is appended, so a result of zero or less leaves the aapi parameter
		// out.
		if (androidApi > 0) {
			url += "&aapi=" + androidApi;
		}
		return url;
	}
	
	@Override
	protected HashMap<Integer,Cascade> parseStringIntoConfig(String rawString) {
		if (rawString != null) {
			HashMap<Integer, Cascade> cascades = null;
			try {
				JSONObject json = new JSONObject(rawString);
				boolean success = json.getBoolean("success");
				if (success) {
					JSONArray containers = json.getJSONArray("content");
					cascades = new HashMap<Integer, Cascade>();
					
					for (int i=0; i<containers.length(); ++i){
						JSONObject container = containers.getJSONObject(i);
						// One entry lacking either key rejects the whole response, so nothing from
						// it is stored or used.
						if (!container.has("cascade") || !container.has("place")) {
							return null;
						} else {
							JSONArray providers = container.getJSONArray("cascade");
							Cascade cascade = new Cascade();
							// Providers are added in array order, which sets their order in the
							// cascade.
							for (int j=0; j<providers.length(); ++j){
								int id_provider = (Integer) providers.get(j);
								cascade.addProvider(AdvertProvider.getInstance(id_provider));
							}
							// A repeated place overwrites the cascade parsed earlier for that
							// slot.
							cascades.put(container.getInt("place"), cascade);
						}
					}
					return cascades;
				}
			} catch (JSONException e) {
				// If the error comes before the map is created, such as unparsable text or a
				// missing success key, cascades is still null and the response is rejected.
				e.printStackTrace();
				// Keep the containers parsed before the error
				return cascades;
			}
		}
		// Reached for null input or when success is false.
		return null;
	}
	
	@Override
	protected HashMap<Integer, Cascade> getDefaultConfig() {
		// An empty map, so every slot gets the default cascade until a server config arrives.
		return new HashMap<Integer, Cascade>();
	}

	@Override
	protected long getIntervalFailedRequestInMillis() {
		return INTERVAL_AFTER_FAILED_REQUEST_IN_MS;
	}

	@Override
	protected long getIntervalSuccessRequestInMillis() {
		return INTERVAL_AFTER_SUCCESSFUL_REQUEST_IN_MS;
	}

	@Override
	protected String getPreferencesKey() {
		return KEY_PREFERENCES_JSON_CASCADES;
	}

}
