package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixdalio.meteocommon.model.FlashVideo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used to access to flashes (and animations). They are saved in the SharedPreferences.
 */
public class FlashDao {


	private Context context;

	private static final boolean LOG = false;
	public static final String FLASHES_DIRECTORY = "flashes";
	private static final String PREFIX_FLASH = "flash_";


	/**
	 * Initializes the dao.
	 * @param context The context.
	 */
	public FlashDao(Context context) {
		this.context = context;
	}

	/**
	 * Gets the preferences
	 * @return The preferences
	 */
	private SharedPreferences getPreferences() {
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	/**
	 * Builds up the list of flashes from the preferences
	 * @param type The type, null means any type
	 * @return The list 
	 */
	public List<FlashVideo> getFlashes(String type) {
		List<FlashVideo> flashes = new ArrayList<FlashVideo>();
		String prefix = PREFIX_FLASH;
		// When type is null, this becomes "flash_null", but it is only used when type is not null.
		String countryPrefix = PREFIX_FLASH + type;
		if (type != null) {
			prefix = countryPrefix;
		}
		for (String key : getPreferences().getAll().keySet()) {
			// Country, updated and language entries share the "flash_" prefix with the videos, so
			// they are skipped to avoid parsing them as videos.
			if (key.startsWith(prefix) 
					&& !key.startsWith(PREFIX_FLASH + "flash_country")
					&& !key.startsWith(PREFIX_FLASH + "flash_updated")
					&& !key.startsWith(PREFIX_FLASH + "flash_language")
					&& !key.startsWith(PREFIX_FLASH + "animation_country")
					&& !key.startsWith(PREFIX_FLASH + "animation_updated")
					&& !key.startsWith(PREFIX_FLASH + "animation_language")) {
				// An entry whose JSON fails to parse is logged and left out of the list; the
				// remaining entries are still returned.
				String json = getPreferences().getString(key, null);
				try {
					FlashVideo flash = new FlashVideo(new JSONObject(json));
					flashes.add(flash);
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("IDMOBILE", "FlashDao.JSONException getting flash", e);
				} catch (ParseException e) {
					e.printStackTrace();
					Log.e("IDMOBILE", "FlashDao.ParseException getting flash", e);
				}
			}
		}
		// Key iteration order of the preferences map is not fixed, so only the "Flash" entry has a
		// defined position.
		return sortFlashes(flashes);
	}


	/**
	 * Sorts the flashes in the proper order.
	 * @param flashes the list.
	 * @return the list.
	 */
	private List<FlashVideo> sortFlashes(List<FlashVideo> flashes) {
		if (flashes == null) {
			return null;
		}
		FlashVideo flash = null;
		List<FlashVideo> result = new ArrayList<FlashVideo>();
		for (int i = 0;i < flashes.size();i++) {
			FlashVideo f = flashes.get(i);
			if (f.getName().equals("Flash")) {
				flash = f;
			} else {
				result.add(f);
			}
		}
		if (flash != null) {
			result.add(0, flash);
		}
		return result;
	}




	/**
	 * Saves the flashes in the preferences.
	 * @param country The country
	 * @param flash The flashe video
	 * @param language The language
	 */
	public void saveFlash(String country, FlashVideo flash, String language) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		SharedPreferences.Editor editor = getPreferences().edit();
		// One entry per type and name, so saving a video with the same type and name replaces the
		// earlier one.
		String key = PREFIX_FLASH + flash.getType() + "_" + flash.getName();
		try {
			String json = flash.getJson().toString(); 
			editor.putString(key, json);
			// The country, updated date and language are stored per type, so the last save of a
			// type overwrites these values for every video of that type.
			editor.putString(PREFIX_FLASH + flash.getType() + "_country", country);
			editor.putString(PREFIX_FLASH + flash.getType() + "_updated", sdf.format(new Date()));
			editor.putString(PREFIX_FLASH + flash.getType() + "_language", language);
		} catch (JSONException e) {
			Log.e("IDMOBILE", "FlashDao.JSONException saving flash", e);
			e.printStackTrace();
		}
		// Commits even after a JSON failure, and in that case nothing has been put, so nothing
		// changes.
		editor.commit();
	}


	/**
	 * Deletes flashes in the preferences
	 * @param type The type, null means any type
	 */
	public void deleteFlashes(String type) {
		String prefix = PREFIX_FLASH;
		String countryPrefix = PREFIX_FLASH + type;
		if (type != null) {
			prefix = countryPrefix;
		}
		SharedPreferences.Editor editor = getPreferences().edit();
		for (String key : getPreferences().getAll().keySet()) {
			// With a null type every "flash_" key is removed, including the country, date and
			// language entries.
			if (key.startsWith(prefix)) {
				editor.remove(key);
			}
		}
		editor.commit();
	}

	/**
	 * Gets the date of the last update of the flashes
	 * @return The date, or null if never updated
	 */
	public Date getFlashesUpdatedDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);	
		// Reads the metadata written by saveFlash for the type "flash".
		String dateString = getPreferences().getString(PREFIX_FLASH + "flash_updated", null);
		if (dateString == null) {
			return null;
		}
		Date result = null;
		try {
			result = sdf.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
			Log.e("IDMOBILE", "FlashDao.ParseException parsing date " + dateString, e);
		}

		return result;
	}

	/**
	 * Gets the country of the last update of the flashes
	 * @return The country, or null if never updated
	 */
	public String getFlashesCountry() {
		return getPreferences().getString(PREFIX_FLASH + "flash_country", null);
	}
	
	public String getFlashesLanguage() {
		return getPreferences().getString(PREFIX_FLASH + "flash_language", null);
	}
	
	public Date getAnimationsUpdatedDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);	
		// Reads the metadata written by saveFlash for the type "animation".
		String dateString = getPreferences().getString(PREFIX_FLASH + "animation_updated", null);
		if (dateString == null) {
			return null;
		}
		Date result = null;
		try {
			result = sdf.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
			Log.e("IDMOBILE", "FlashDao.ParseException parsing date " + dateString, e);
		}

		return result;
	}

	/**
	 * Gets the country of the last update of the animations
	 * @return The country, or null if never updated
	 */
	public String getAnimationCountry() {
		return getPreferences().getString(PREFIX_FLASH + "animation_country", null);
	}

}
