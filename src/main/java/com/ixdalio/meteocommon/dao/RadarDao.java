package com.ixdalio.meteocommon.dao;

import android.content.Context;

import com.ixdalio.meteocommon.model.Radar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used to access to a network radar. They are stored in files of the cache directory
 * rather than in the SharedPreferences.
 */
public class RadarDao {

    private static final boolean LOG = false;
	private File cacheDir;
	
	
	/**
	 * Initializes the file repository where the network radar will be written.
	 * @param context The context.
	 */
	public RadarDao(Context context) {
		cacheDir = context.getCacheDir();
	}
	

	/**
	 * Saves the radar in a file
	 * @param radar The radar.
	 * @param file The file.
	 */
	public void saveRadar(Radar radar, File file) {
		try {
			JSONObject json = radar.getJson();		
			
			// create radar folder if it does not exist
			File dir = file.getParentFile();
			// A file without a parent directory gives a null dir, which throws
			// NullPointerException here.
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Failures are swallowed, so the caller cannot tell whether the radar was written.
			PrintWriter writer = new PrintWriter(file);
			writer.write(json.toString());
			writer.close();
		} catch (JSONException e) {
		} catch (IOException e) {
		}
	}


    /**
     * The file path is the radar's type subfolder plus "/radar" under the app cache directory, the
     * same path used by getRadar(String).
     */
    public void saveRadar(Radar radar) {
        String radarSubDir = radar.getRadarTypeSubfolder();
        saveRadar(radar, new File(cacheDir, radarSubDir + "/radar"));
    }
	
	
	public Radar getRadar(File file) {
		Radar result = null;
		try {
			Radar radar = null;
			
			// get radar from file
			if (file.exists()) {
				FileInputStream stream = new FileInputStream(file);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Reads one byte at a time until end of stream, which returns -1.
				int c = stream .read();
				while (c >= 0) {
					baos.write(c);
					c = stream .read();
				}
				// Decoded with the platform default charset.
				String json = baos.toString();
				radar = new Radar(new JSONObject(json));
				baos.close();
				stream.close();
			}
			
			// Returns null when the file is missing or unreadable, or when it holds invalid JSON.
			result = radar;
		} catch (IOException e) {
		} catch (JSONException e) {
		}
		
		return result;
	}

	@Deprecated
	public Radar getRadar(String radarType) {
		return getRadar(new File(cacheDir, radarType + "/radar"));
	}

	
	
}
