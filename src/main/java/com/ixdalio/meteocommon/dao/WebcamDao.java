/*
 * Caches a single list of webcam videos in the package-named SharedPreferences under the keys
 * "webcam_0", "webcam_1" and so on. Two metadata keys, "webcam_updated" and "webcam_geonameid",
 * record when the list was saved and for which place. Downloaded webcam images sit as files in a
 * "webcams" folder under the cache directory. deleteWebcams clears both the preference keys and
 * the files in that folder, and getFileForWebcamImage maps an image URL to its file there.
 */
package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixdalio.meteocommon.model.WebcamVideo;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WebcamDao {

	private static final boolean LOG = false;
	private static final String PREFIX_WEBCAM = "webcam_";
	
	public static final String WEBCAMS_DIRECTORY = "webcams";
	
	private Context context;

	public WebcamDao(Context context) {
		this.context = context;
	}

	/**
	 * The preferences are looked up on each call rather than held in a field.
	 */
	private SharedPreferences getPreferences() {
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	public List<WebcamVideo> getWebcams() {
		List<WebcamVideo> result = new ArrayList<WebcamVideo>();

		// Items come back in the iteration order of the map returned by getAll, which need not
		// match their numeric index.
		for (String key : getPreferences().getAll().keySet()) {
			// The two metadata keys share the "webcam_" prefix and are skipped here, so only item
			// entries are parsed as webcams.
			if (key.startsWith(PREFIX_WEBCAM) && !key.startsWith(PREFIX_WEBCAM + "geonameid") && !key.startsWith(PREFIX_WEBCAM + "updated")) {
				String value = getPreferences().getString(key, null);
				// An entry that fails to parse is logged and skipped, and the remaining entries
				// are still returned.
				try {
					WebcamVideo webcam = new WebcamVideo(new JSONObject(value));
					result.add(webcam);
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("IDMOBILE", "WebcamDao.JSONException getting flash", e);
				} catch (ParseException e) {
					e.printStackTrace();
					Log.e("IDMOBILE", "WebcamDao.ParseException getting flash", e);
				}
			}
		}

		return result;
	}

	public void saveWebcams(String geonameid, List<WebcamVideo> webcams) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		SharedPreferences.Editor editor = getPreferences().edit();

		// If getJson throws at some index, the items put before it are still committed at the end,
		// but the updated time and place id are not written.
		try {
			for (int i = 0; i < webcams.size(); i++) {
				editor.putString(PREFIX_WEBCAM + i, webcams.get(i).getJson().toString());
			}
			editor.putString(PREFIX_WEBCAM + "updated", simpleDateFormat.format(new Date()));
			editor.putString(PREFIX_WEBCAM + "geonameid", geonameid);
		} catch (JSONException e) {
			Log.e("IDMOBILE", "WebcamDao.JSONException saving flash", e);
			e.printStackTrace();
		}
		editor.commit();
	}

	public void deleteWebcams() {
		SharedPreferences.Editor editor = getPreferences().edit();
		// Every key with the "webcam_" prefix is removed, including the timestamp and the place
		// id.
		for (String key : getPreferences().getAll().keySet()) {
			if (key.startsWith(PREFIX_WEBCAM)) {
				editor.remove(key);
			}
		}
		editor.commit();
		
		File directory = new File(context.getCacheDir(), WEBCAMS_DIRECTORY);
		if (directory.exists()) {
			// listFiles returns null when the folder cannot be listed, hence the check. Only
			// direct entries of the folder are deleted.
			File files[] = directory.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					files[i].delete();
				}
			}
		}
	}

	/**
	 * Returns null when no save time exists or when it cannot be parsed, and a parse failure is
	 * also logged.
	 */
	public Date getWebcamsUpdatedDate() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		String datetime = getPreferences().getString(PREFIX_WEBCAM + "updated", null);
		if (datetime == null) {
			return null;
		}
		try {
			return simpleDateFormat.parse(datetime);
		} catch (ParseException e) {
			e.printStackTrace();
			Log.e("IDMOBILE", "WebcamDao.ParseException parsing date " + datetime, e);
			return null;
		}
	}
	
	public String getWebcamsGeonameid() {
		return getPreferences().getString(PREFIX_WEBCAM + "geonameid", null);
	}

	/**
	 * The file name is the last "/" segment of the URL, so "a/b/c.jpg" maps to "webcams/c.jpg".
	 * Two URLs that end with the same name share one file. The folder is not created here.
	 */
	public File getFileForWebcamImage(String url) {
		String[] parts = url.split("/");
		String filename = parts[parts.length-1];
		
		File directory = new File(context.getCacheDir(), WEBCAMS_DIRECTORY);
		return new File(directory, filename);
	}

}
