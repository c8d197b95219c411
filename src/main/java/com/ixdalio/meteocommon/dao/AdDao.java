/*
 * Stores ad-related settings in the package-named private SharedPreferences file: a paid flag, the
 * last device location as four separate keys, and per-placement ordered lists of network codes.
 * getAdCascade turns a stored comma-separated code list into AdNetwork objects through AdUtil, and
 * updateAdCascade writes such a list. When Config.FORCE_CASCADE is set it overrides any stored
 * list. The ad location falls back from the saved device location to the current city held by
 * AddressDao.
 */
package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.AdUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdDao {

	
	private static final boolean LOG = false;
	
	
	/**
	 * Numeric network codes, as written by updateAdCascade and mapped by
	 * AdUtil.getAdNetworkForAdCode.
	 */
	public static final int ADS_CODE_NONE = 0;
	public static final int ADS_CODE_MOGOADS = 1;
	public static final int ADS_CODE_ADMOB = 2;
	public static final int ADS_CODE_INMOBI = 3;
	public static final int ADS_CODE_MOBFOX = 4;
	public static final int ADS_CODE_FACEBOOK = 5;

	public static final int ADS_CODE_AMAZON = 9;

	/**
	 * One key per placement; place 2 uses adcascade_2.
	 */
	private static final String PREFIX_CASCADE = "adcascade_";
	
	public static final String LAST_LOCATION_PREFERENCE = "last_location";

	private SharedPreferences preferences;

	public static final int ADS_CODE_DFP = 10;
	public static final int ADS_CODE_ADX = 11;
	public static final int ADS_CODE_LEADBOLT = 12;
	public static final int ADS_CODE_YEAHMOBI = 13;
	public static final int ADS_CODE_TENCENT = 14;
	public static final int ADS_CODE_OGURY = 15;
	public static final int ADS_CODE_SMAATO = 16;
	public static final int ADS_CODE_TEADS = 8;

	private AddressDao addressDao;
	
	public AdDao(Context context) {
		// Same file name that AddressDao and BulletinDao open, so all of them share one
		// preferences file.
		preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		addressDao = new AddressDao(context);
	}

	public void savePaid(boolean paid) {
		preferences.edit().putBoolean("paid", paid).commit();
	}

	public boolean getPaid() {
		return preferences.getBoolean("paid", false);
	}
	
	public void saveLastLocation(Location location) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(LAST_LOCATION_PREFERENCE + "_provider", location.getProvider());
		// Coordinates are stored as floats, so about seven significant digits survive the round
		// trip.
		editor.putFloat(LAST_LOCATION_PREFERENCE + "_latitude", Float.parseFloat(String.valueOf(location.getLatitude())));
		editor.putFloat(LAST_LOCATION_PREFERENCE + "_longitude", Float.parseFloat(String.valueOf(location.getLongitude())));
		editor.putFloat(LAST_LOCATION_PREFERENCE + "_accuracy", Float.parseFloat(String.valueOf(location.getAccuracy())));
		editor.commit();
	}

	public Location getLastLocation()  {
		// -99 marks that nothing was saved; no valid latitude is below -90.
		float lat = preferences.getFloat(LAST_LOCATION_PREFERENCE + "_latitude", -99);
		if(lat == -99) return null;

		Location l = new Location(preferences.getString(LAST_LOCATION_PREFERENCE + "_provider", null));
		l.setLatitude(lat);
		// The -1 defaults apply only if these keys are missing while the latitude is present.
		l.setLongitude(preferences.getFloat(LAST_LOCATION_PREFERENCE + "_longitude", -1f));
		l.setAccuracy(preferences.getFloat(LAST_LOCATION_PREFERENCE + "_accuracy", -1f));

		return l;
	}

	public Location getLocationForAd(MeteoAddress address) {
		Location l = null;
		if(address != null) {  
			l = new Location("forecasts");
			l.setLatitude(address.getLatitude().floatValue());
			l.setLongitude(address.getLongitude().floatValue());
			// Accuracy is in meters, so an address location claims 1000 m.
			l.setAccuracy(1000);
		}
		return l;
	}

	@Deprecated
	public Location getLocationForAd() {

		Location l = getLastLocation();
		if(l == null) {
			l = getLocationForAd(addressDao.getCurrentCity());
		}
		return l;
	}

	/**
	 * Returns null when no list is stored for the place. A network already in the result is
	 * skipped, so it keeps its first position.
	 */
	public List<AdNetwork> getAdCascade(int place) {
		if(AdFactory.LOG) Log.i("IDMOBILE", "AdDao.getAdCascade: place=" + place);
		
		if(Config.FORCE_CASCADE != null) {
			Log.i("IDMOBILE", "AdDao.getAdCascade: forcing cascade " + Config.FORCE_CASCADE);
			return Arrays.asList(Config.FORCE_CASCADE);
		}
		
		String list = preferences.getString(PREFIX_CASCADE + place, null);
		if(AdFactory.LOG) Log.i("IDMOBILE", "AdDao.getAdCascade: list=" + list);
		
		if(list == null) return null;
		String[] codes = list.split(",");
		List<AdNetwork> adCascade = new ArrayList<AdNetwork>();
		int sdk = 0;
		for(int i=0; i<codes.length; i++) {
			AdNetwork adNetwork = AdUtil.getAdNetworkForAdCode(sdk, Integer.parseInt(codes[i]));
			
			if(AdFactory.LOG) Log.i("IDMOBILE", "AdDao.getAdCascade: codes[" + i + "]=" + codes[i] + " adNetwork=" + adNetwork);

			if(!adCascade.contains(adNetwork)) {
				adCascade.add(adNetwork);
			}			
		}
		return adCascade;
	}

	/**
	 * Codes {2, 4} are stored as "2,4". An empty array writes nothing and leaves the previous list
	 * in place.
	 */
	public void updateAdCascade(int place, int[] adCodes) {

		String list = "";
		for(int i=0; i<adCodes.length; i++) {
			if(list.length() > 0) {
				list += ",";
			}
			list += adCodes[i];
		}
		
		if(list.length() != 0) {
			preferences.edit().putString(PREFIX_CASCADE + place, list).commit();			
		}
	}
}
