/*
 * Turns a list of keywords into menu entries that link to the publisher's apps in one app store.
 * It overrides superclass hooks to supply the server URL, preferences key, response parser,
 * default keyword list and retry intervals. getListApps first calls restoreStateIfNeeded and then
 * maps each keyword from getCurrentConfig to an item. Each keyword looks up a title and icon
 * resource in two static maps, and the chosen store decides the link. Those maps are rebuilt in
 * every constructor and shared by all instances.
 */
package com.ixdalio.android.menu;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.format.DateUtils;

import com.ixdalio.android.R;
import com.ixdalio.android.ad.common.ConfigUpdatedFromBO;
import com.ixdalio.android.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuAppsManager extends ConfigUpdatedFromBO<List<String>> {

	// menu keywords
	final static String KEYWORD_IMDOBILE = "idmobile";
	/**
	 * "allapps" opens the publisher listing in the current store. "idmobile" opens a fixed web
	 * page. Any other keyword is treated as a package name.
	 */
	final static String KEYWORD_ALLAPPS = "allapps";
	
	// urls
	final static String URL_AMAZON_DEV = "amzn://apps/android?p=com.ixdalio.horoscope&showAll=1";
	/**
	 * The *_APP prefixes get the keyword (package name) appended. The *_DEV URLs are complete
	 * links used for "allapps".
	 */
	final static String URL_AMAZON_APP = "amzn://apps/android?p=";
	final static String URL_GOOGLE_DEV = "market://search?q=pub:Sample+Vendor";
	final static String URL_GOOGLE_APP = "market://details?id=";
	final static String URL_SAMSUNG_DEV = "samsungapps://SellerDetail/SELLER_ID";
	final static String URL_SAMSUNG_APP = "samsungapps://ProductDetail/";
	/**
	 * Used for the idmobile keyword whatever the store.
	 */
	final static String URL_IDMOBILE = "http://vendor.example/";

	// delay between two requests to BO, in milliseconds
	final static long INTERVAL_AFTER_SUCCESSFUL_REQUEST_IN_MS = DateUtils.DAY_IN_MILLIS * 3;
	/**
	 * The success interval is three days (259,200,000 ms). The failure expression is evaluated
	 * left to right as three days divided by 2, which is 1.5 days (129,600,000 ms). A failed
	 * request is therefore retried after half the normal delay.
	 */
	final static long INTERVAL_AFTER_FAILED_REQUEST_IN_MS = DateUtils.DAY_IN_MILLIS * 3 / 2;

	/**
	 * Map a keyword to a drawable or string resource id. A keyword missing from either map
	 * produces no menu item.
	 */
	static HashMap<String, Integer> mapIcons; 
	static HashMap<String, Integer> mapTitles;

	/**
	 * 0 is Google Play, 1 is Amazon Store and 2 is Samsung Apps. The constructor rejects every
	 * other value.
	 */
	int storeId;
		
	/**
	 * Appending the store name keeps a separate stored config for each store.
	 */
	final static String PREFERENCES_KEY_PREFIX = "menu_config_bo_";
	
	final List<String> defaultConfig;
	
	/**
	 * The static maps are refilled before storeId is checked. An invalid id therefore still
	 * replaces the maps shared by existing instances before the exception is thrown.
	 */
	public MenuAppsManager(Context context, int storeId) {
		super(context);

		mapIcons = new HashMap<String, Integer>(0);
		
		mapIcons.put(KEYWORD_ALLAPPS, R.drawable.ic_app_ourapps);
		mapIcons.put(KEYWORD_IMDOBILE, R.drawable.ic_app_idmobile);
		mapIcons.put("com.ixdalio.meteo", R.drawable.ic_app_weathernewspro);
		mapIcons.put("com.ixdalio.ellehoroscope", R.drawable.ic_app_ellehoroscope);
		mapIcons.put("com.ixdalio.horoscope", R.drawable.ic_app_my_horoscope);
		mapIcons.put("com.ixdalio.flashlight", R.drawable.ic_menu_app_flashlite);
		mapIcons.put("com.ixdalio.charity", R.drawable.ic_app_swiss_charity);
		mapIcons.put("com.ixdalio.contests", R.drawable.ic_app_swiss_contests);
		mapIcons.put("com.ixdalio.mogoroad", R.drawable.ic_app_swiss_traffic);
		mapIcons.put("com.ixdalio.denmarkmeteo", R.drawable.ic_app_meteo_da);
		mapIcons.put("com.ixdalio.turkeymeteo", R.drawable.ic_app_meteo_tr);
		mapIcons.put("com.ixdalio.ukrainemeteo", R.drawable.ic_app_meteo_ukraine);
		mapIcons.put("com.ixdalio.austriameteo", R.drawable.ic_app_meteo_austria);
		mapIcons.put("com.ixdalio.belgiummeteo", R.drawable.ic_app_meteo_be);
		mapIcons.put("com.ixdalio.swissmeteo", R.drawable.ic_app_meteo_ch);
		mapIcons.put("com.ixdalio.worldmeteo", R.drawable.ic_app_meteo_world);
		mapIcons.put("com.ixdalio.francemeteo", R.drawable.ic_app_meteo_fr);
		mapIcons.put("com.ixdalio.italymeteo", R.drawable.ic_app_meteo_it);
		mapIcons.put("com.ixdalio.deutschlandmeteo", R.drawable.ic_app_meteo_de);
		mapIcons.put("com.ixdalio.portugalmeteo", R.drawable.ic_app_meteo_pt);
		mapIcons.put("com.ixdalio.spainmeteo", R.drawable.ic_app_meteo_es);
		mapIcons.put("com.ixdalio.swedenmeteo", R.drawable.ic_app_meteo_se);
		mapIcons.put("com.ixdalio.usameteo", R.drawable.ic_app_meteo_usa);
		mapIcons.put("com.ixdalio.norwaymeteo", R.drawable.ic_app_meteo_no);
		mapIcons.put("com.ixdalio.brazilmeteo", R.drawable.ic_app_meteo_br);
		mapIcons.put("com.ixdalio.ukmeteo", R.drawable.ic_app_meteo_uk);
		mapIcons.put("com.ixdalio.finlandmeteo", R.drawable.ic_app_meteo_fi);
		mapIcons.put("com.ixdalio.japanmeteo", R.drawable.ic_app_meteo_jp);
		mapIcons.put("com.ixdalio.chinameteo", R.drawable.ic_app_china);
		mapIcons.put("com.ixdalio.rumeteo", R.drawable.ic_app_meteo_ru);
		mapIcons.put("com.ixdalio.netherlandsmeteo", R.drawable.ic_app_meteo_nl);
		mapIcons.put("com.ixdalio.australiameteo", R.drawable.ic_app_meteo_au);

		mapTitles = new HashMap<String, Integer>(0);
		mapTitles.put(KEYWORD_ALLAPPS, R.string.all_apps);
		mapTitles.put(KEYWORD_IMDOBILE, R.string.idmobile);
		mapTitles.put("com.ixdalio.meteo", R.string.weather_news_pro);
		mapTitles.put("com.ixdalio.ellehoroscope", R.string.ellehoroscope);
		mapTitles.put("com.ixdalio.horoscope", R.string.horoscope);
		mapTitles.put("com.ixdalio.flashlight", R.string.flashlight);
		mapTitles.put("com.ixdalio.charity", R.string.swiss_charity_title);
		mapTitles.put("com.ixdalio.contests", R.string.swiss_contests_title);
		mapTitles.put("com.ixdalio.mogoroad", R.string.swiss_charity_title);
		mapTitles.put("com.ixdalio.australiameteo", R.string.australia_meteo);
		mapTitles.put("com.ixdalio.brazilmeteo", R.string.brazil_meteo);
		mapTitles.put("com.ixdalio.chinameteo", R.string.china_meteo);
		mapTitles.put("com.ixdalio.austriameteo", R.string.austria_meteo);
		mapTitles.put("com.ixdalio.belgiummeteo", R.string.belgium_meteo);
		mapTitles.put("com.ixdalio.turkeymeteo", R.string.turkey_meteo);
		mapTitles.put("com.ixdalio.ukrainemeteo", R.string.ukraine_meteo);
		mapTitles.put("com.ixdalio.denmarkmeteo", R.string.denmark_meteo);
		mapTitles.put("com.ixdalio.swissmeteo", R.string.swiss_meteo);
		mapTitles.put("com.ixdalio.worldmeteo", R.string.world_meteo);
		mapTitles.put("com.ixdalio.francemeteo", R.string.france_meteo);
		mapTitles.put("com.ixdalio.italymeteo", R.string.italy_meteo);
		mapTitles.put("com.ixdalio.deutschlandmeteo", R.string.deutschland_meteo);
		mapTitles.put("com.ixdalio.portugalmeteo", R.string.portugal_meteo);
		mapTitles.put("com.ixdalio.spainmeteo", R.string.spain_meteo);
		mapTitles.put("com.ixdalio.swedenmeteo", R.string.sweden_meteo);
		mapTitles.put("com.ixdalio.usameteo", R.string.usa_meteo);
		mapTitles.put("com.ixdalio.norwaymeteo", R.string.norway_meteo);
		mapTitles.put("com.ixdalio.ukmeteo", R.string.uk_meteo);
		mapTitles.put("com.ixdalio.finlandmeteo", R.string.finland_meteo);
		mapTitles.put("com.ixdalio.japanmeteo", R.string.japan_meteo);
		mapTitles.put("com.ixdalio.rumeteo", R.string.russia_meteo);
		mapTitles.put("com.ixdalio.netherlandsmeteo", R.string.netherlands_meteo);
		
		this.storeId = storeId;

		// 0: Google Play, 2: Samsung Apps, 1: Amazon Store
		if(storeId == 0 || storeId == 2 || storeId == 1) {
			// ok
		} else {
			// Any storeId other than 0, 1 or 2 throws; for example, 3 fails here.
			throw new IllegalStateException("This store is null or unknown");
		}

		// Returned by getDefaultConfig and holds just the two special keywords.
		defaultConfig = new ArrayList<String>();
		defaultConfig.add(KEYWORD_ALLAPPS);
		defaultConfig.add(KEYWORD_IMDOBILE);
	}

	/**
	 * restoreStateIfNeeded runs first so that getCurrentConfig reflects the stored config. If the
	 * current config is null, this returns null.
	 */
	public List<AppItemMenu> getListApps() {
		// reload the stored config if needed
		restoreStateIfNeeded();
		
		return getListItemMenusFromKeywords(getCurrentConfig());
	}
	
	/**
	 * Keeps the keyword order, skips keywords that yield no item and repeats an item for each
	 * duplicate keyword. It returns null only for a null list, and an empty list for empty input.
	 */
	List<AppItemMenu> getListItemMenusFromKeywords(List<String> listKeywords) {
		
		if(listKeywords == null) {
			return null;
		}
		
		// Build list of menu items
		final List<AppItemMenu> list = new ArrayList<AppItemMenu>(0);
		for (String keyword : listKeywords) {
			AppItemMenu item = getItemMenuFromKeyword(keyword);
			if (item != null) {
				list.add(item);
			}
		}
		
		return list;
	}
	
	AppItemMenu getItemMenuFromKeyword(String keyword) {
		
		final Integer idTitle = mapTitles.get(keyword);
		final Integer idicone = mapIcons.get(keyword);

		String url;
		if(keyword.equals(KEYWORD_IMDOBILE)) {
			url = URL_IDMOBILE;
		} else if (keyword.equals(KEYWORD_ALLAPPS)) {
			// search for "all apps"
			if(storeId == 0) {
				// Google Play
				url = URL_GOOGLE_DEV;
			} else if(storeId == 1) {
				// Amazon Store
				url = URL_AMAZON_DEV;
			} else if(storeId == 2) {
				// Samsung Apps
				url = URL_SAMSUNG_DEV;
			} else {
				// The constructor only accepts 0, 1 and 2, so url stays null here only if the
				// package-visible storeId is changed after construction.
				url = null;				
			}
		} else {
			// search for an app
			if(storeId == 0) {
				// Google Play
				url = URL_GOOGLE_APP + keyword;		
			} else if(storeId == 1) {
				// Amazon Store
				url = URL_AMAZON_APP + keyword;		
			} else if(storeId == 2) {
				// Samsung Apps
				url = URL_SAMSUNG_APP + keyword;		
			} else {
				url = null;				
			}
		}

		// All three of url, title id and icon id must be present, otherwise no item is built.
		if (idicone != null && idTitle != null && url != null) {
			final Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// ACTION_VIEW with BROWSABLE lets whichever installed app handles the URI scheme
			// (store app or browser) open the link.
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setData(Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// NEW_TASK lets the Intent be started from a Context that is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			final String name = context.getString(idTitle);
			final Drawable icone = context.getResources()
					.getDrawable(idicone);

			if (name != null && icone != null) {
				// add item
				return new AppItemMenu(name, icone, intent);
			}
		}
		return null;
	}
	
	@Override
	protected String getUrlUpdateServer() {
		// Sends the app's package name, the os and the store name as query parameters, so the
		// server can answer per app and per store.
		return "http://moreapps.vendor.example/appmenusws.php" + "?bundle="+context.getPackageName()+"&os=android"+"&store="+AppUtil.getStoreName(storeId);
	}

	@Override
	protected String getPreferencesKey() {
		return PREFERENCES_KEY_PREFIX + AppUtil.getStoreName(storeId);
	}

	@Override
	protected List<String> parseStringIntoConfig(String response) {
		// JSON parsing
		if(response != null) {
			try {
				JSONObject object = new JSONObject(response);
				// Parsing requires "success" to be true. A non-boolean value throws a
				// JSONException, which is caught and leads to null.
				if(object.has("success") && object.getBoolean("success")) {
					if(object.has("content")) {
						JSONObject content = object.getJSONObject("content");
						if(content.has("apps")) {
							// An empty "apps" array yields an empty list, not null.
							JSONArray array = content.getJSONArray("apps");
							List<String> keywords = new ArrayList<String>(0);
							for(int i = 0; i < array.length(); i++) {
								String sApp = array.getString(i);
								keywords.add(sApp);
							}
							return keywords;
						}
					}
				} 
			} catch (JSONException e) {
				// bad response
			}
		}
		// Null is returned for a null response, malformed JSON, missing or false "success", or a
		// missing "content" or "apps" entry.
		return null;
	}

	@Override
	protected List<String> getDefaultConfig() {
		// Returns the same list instance on every call.
		return defaultConfig;
	}

	@Override
	protected long getIntervalFailedRequestInMillis() {
		return INTERVAL_AFTER_FAILED_REQUEST_IN_MS;
	}

	@Override
	protected long getIntervalSuccessRequestInMillis() {
		return INTERVAL_AFTER_SUCCESSFUL_REQUEST_IN_MS;
	}
	
}
