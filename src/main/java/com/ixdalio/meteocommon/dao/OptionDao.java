/*
 * Typed getters and setters for user settings, each under a fixed key in the package-named
 * SharedPreferences; every save commits at once. Some readers add logic on top of the stored
 * value. Opt-out reads false whenever the resource flag hides it. The locale yields
 * Config.FORCE_LANGUAGE when that is set. Distance and elevation units are never stored but
 * derived from the speed and temperature units, and the precipitation unit is fixed at 0.
 */
package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixdalio.android.R;
import com.ixdalio.meteocommon.Config;

public class OptionDao {
	
	
	/**
	 * Kept so that getOptOut can read the boolean resource at call time.
	 */
	private Context context;
	private SharedPreferences preferences;

    public static final String SPEED_UNIT_PREFERENCE = "speed_unit";
	public static final String PRESSURE_UNIT_PREFERENCE = "pressure_unit";
	public static final String AUTO_LOCATION_PREFERENCE = "auto_location";
	public static final String DISPLAY_PREFERENCE_PREFIX = "display_";
    public static final String TEMPERATURE_UNIT_PREFERENCE = "temperature_unit";
	public static final String PRECIPITATION_UNIT_PREFERENCE = "precipitation_unit";
	public static final String LOCALE_PREFERENCE = "current_locale";
    public static final String OPT_OUT_PREFERENCE = "opt_out";
	public static final String ACCEPT_PRIVACY_PREFERENCE = "accept_privacy";
    /**
     * Values already saved are found only under this exact spelling, so changing the string would
     * stop reading them back.
     */
    public static final String LAST_LAUNCHED_VERSION_PREFRENCE = "last_lauched_version";

	public OptionDao(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}


    public String getLastLaunchedVersion() {
        return preferences.getString(LAST_LAUNCHED_VERSION_PREFRENCE, null);
    }

    public void setLastLaunchedVersion(String version) {
        preferences.edit().putString(LAST_LAUNCHED_VERSION_PREFRENCE, version).commit();
    }

	public boolean getAcceptPrivacy() {
		// Reads false until saveAcceptPrivacy(true) has been called.
		return preferences.getBoolean(ACCEPT_PRIVACY_PREFERENCE, false);
	}
	
	public void saveAcceptPrivacy(boolean value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(ACCEPT_PRIVACY_PREFERENCE, value);
		editor.commit();
	}

	
	public boolean getOptOut() {
		// When the resource flag is false, the stored value is ignored and false is returned, even
		// if true was saved earlier.
		if (!context.getResources().getBoolean(R.bool.optout_visibile)) {
			return false;
		} else {
			return preferences.getBoolean(OPT_OUT_PREFERENCE, false);
		}
	}
	
	public void saveOptOut(boolean value) {
		Log.d("IDMOBILE", "OptionDao.saveOptOut: out=" + value);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(OPT_OUT_PREFERENCE, value);
		editor.commit();
	}
	
	public String getLocale() {
		// A non-null override wins for every caller; saveLocale still writes, but that value is
		// not read back while the override is set.
		if (Config.FORCE_LANGUAGE != null) {
			Log.w("IDMOBILE", "OptionDao.getLocale: using FORCE_LANGUAGE=" + Config.FORCE_LANGUAGE);
			return Config.FORCE_LANGUAGE;
		} else {
			return preferences.getString(LOCALE_PREFERENCE, null);
		}
	}
	public void saveLocale(String locale) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(LOCALE_PREFERENCE, locale);
		editor.commit();
	}
	
	public int getSpeedUnit() {
		// Until a unit is saved, the Config default is returned; the same holds for pressure and
		// temperature.
		return preferences.getInt(SPEED_UNIT_PREFERENCE, Config.DEFAULT_SPEED_UNIT);
	}
	
	public int getPressureUnit() {
		return preferences.getInt(PRESSURE_UNIT_PREFERENCE, Config.DEFAULT_PRESSURE_UNIT);
	}
	
	
	public void saveSpeedUnit(int unit) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(SPEED_UNIT_PREFERENCE, unit);
		editor.commit();
	}

	public void savePressureUnit(int unit) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(PRESSURE_UNIT_PREFERENCE, unit);
		editor.commit();
	}

	
	public void saveTemperatureUnit(int unit) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(TEMPERATURE_UNIT_PREFERENCE, unit);
		editor.commit();
	}
	
	public int getTemperatureUnit() {
		return preferences.getInt(TEMPERATURE_UNIT_PREFERENCE, Config.DEFAULT_TEMPERATURE_UNIT);
	}
	
	public int getPrecipitationUnit() {
		// No preference is read and no matching save method exists here, so the result is 0 every
		// time.
		return 0;
	}
	
	public void saveAutoLocation(boolean auto) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(AUTO_LOCATION_PREFERENCE, auto);
		editor.commit();
	}
	
	public boolean getAutolocation() {
		return preferences.getBoolean(AUTO_LOCATION_PREFERENCE, false);
	}
	
	public int getDistanceUnit() {
		// Example: a speed unit of 1 gives distance unit 2; any other value, including a default
		// that is not 1, gives 3.
		if (getSpeedUnit() == 1) {
			return 2;
		} else {
			return 3;
		}	
	}
	
	public int getElevationUnit() {
		// Either unit equal to 1 is enough. For example, speed 0 with temperature 1 gives 1, and
		// both 0 give 0.
		if (getSpeedUnit() == 1 || getTemperatureUnit() == 1) { 
			return 1;
		} else {
			return 0;
		}
	}
	
	public boolean getDisplayBlock(int block) {
		// The key is the prefix plus the block number, so block 3 uses "display_3". A block that
		// was never set counts as displayed.
		return preferences.getBoolean(DISPLAY_PREFERENCE_PREFIX + block, true);
	}
	
	public void setDisplayBlock(int block, boolean display) {
		preferences.edit().putBoolean(DISPLAY_PREFERENCE_PREFIX + block, display).commit();
	}
	
	
	
	
}
