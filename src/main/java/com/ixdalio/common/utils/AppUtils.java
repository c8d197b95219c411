/*
 * Singleton helper around a static application Context, set by setContext or getInstance(ctx),
 * used for default shared preferences, locale, package info, connectivity and private files. It
 * creates random digit identifiers on first request, stores them in preferences so they persist,
 * and caches them in static fields. Instance getters return null or a default when no context is
 * set. The static file helpers swallow the exception that results.
 */
package com.ixdalio.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import androidx.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class AppUtils {

	/**
	 * Set by readVersionCode: an empty string when the package is not found, and null until that
	 * method runs.
	 */
	private static String mCodeVersion;

	/**
	 * Shared by all callers; after clean() sets it to null, the preference-backed getters return
	 * null.
	 */
	private static Context mContext;
	/**
	 * Created lazily by either getInstance; all data lives in static fields, so every instance
	 * sees the same state.
	 */
	private static AppUtils mInstance;

	/** The UID. */
	private static String mUID;
	
	/** The UID sim. */
	private static String mSimSerialNumber;

	public static synchronized void setContext(Context ctx) {
		mContext = ctx;
	}

	public static synchronized void clean() {
		mContext = null;
	}

	@Deprecated
	// Ensure the Context of the application is not null
	public static AppUtils getInstance() {
		// Leaves mContext untouched, so context-based methods work only if a context was set
		// elsewhere.
		if (mInstance == null)
			mInstance = new AppUtils();

		return mInstance;
	}

	/**
	 * Gets the single instance of AppUtils.
	 * 
	 * @param ctx
	 *            the ctx
	 * @return single instance of AppUtils
	 */
	public static AppUtils getInstance(Context ctx) {

		if (mInstance == null)
			mInstance = new AppUtils();

		// A null ctx keeps the previous context instead of clearing it.
		if (ctx != null)
			mContext = ctx;

		return mInstance;
	}

	/**
	 * Instantiates a new AppUtils.
	 */
	private AppUtils() {
	}

	public String getUID() {
		// Cached for the life of the process; a null result, when no context is set, is not
		// cached, so a later call tries again.
		if (mUID != null)
			return mUID;

		mUID = getInstanceUID();

		return mUID;
	}

	public String getInstanceUID() {

		if (mContext == null)
			return null;

		final SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		// An empty stored string is treated the same as a missing one, and a new id is generated.
		String value = settings.getString("instance_uid", null);
		if ((value != null) && (value.length() > 0))
			return value;

		// Sixteen digits are committed right away, so later launches read back the same id.
		value = getRandomDigitString(16);
		settings.edit().putString("instance_uid", value).commit();

		return value;
	}

	/**
	 * Method Name: getRandomDigitString
	 * Method Description: Return a random number.
	 * Arguments:
	 * length: length of the number
	 * @return String
	 */
	public String getRandomDigitString(final int length) {

		final StringBuilder number = new StringBuilder();
		for (int i = 0; i < length; i++) {
			// Math.random() is in [0,1), so times 10 cast to int yields 0 to 9, e.g. 0.73 gives 7;
			// leading zeros are kept, and length 0 gives "".
			number.append((int) (Math.random() * 10));
		}
		return number.toString();
	}

	/**
	 * Returns the Instance SimSerialNumber.
	 * 
	 * @return the Instance SimSerialNumber
	 */
	public String getInstanceSimSerialNumber() {

		if (mContext == null)
			return null;

		final SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		String value = settings.getString("instance_sim", null);

		if ((value != null) && (value.length() > 0))
			return value;

		// Twenty digits stored under a separate key, independent of the instance UID.
		value = getRandomDigitString(20);
		settings.edit().putString("instance_sim", value).commit();

		return value;
	}

	/**
	 * Returns the cached Instance SIM Serial Number, loading it if not yet
	 * known.
	 * 
	 * @return the SIM Serial Number
	 */
	public String getSimSerialNumber() {
		// Same caching as getUID: a null result is not kept.
		if (mSimSerialNumber != null)
			return mSimSerialNumber;

		mSimSerialNumber = getInstanceSimSerialNumber();

		return mSimSerialNumber;
	}

	public String getLocale() {
		String loc = null;
		try {
			// Any exception here, such as a missing context, leaves loc null so the "de_CH"
			// default applies.
			loc = mContext.getResources().getConfiguration().locale.toString();
		} catch (Exception e) {

		}
		if (loc == null)
			loc = "de_CH";
		return loc;
	}

	/**
	 * Gets the ISO language.
	 * 
	 * @return the ISO language
	 */
	public String getIsoLanguage(String defaultLanguage) {

		if (mContext == null)
			return defaultLanguage;

		final SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// A language stored under APP_LANG takes priority over the device locale.
		final String pref_isolang = settings.getString("APP_LANG", null);

		String isolang = pref_isolang;
		if (pref_isolang == null)
			try {
				isolang = mContext.getResources().getConfiguration().locale
						.getISO3Language();
				// getISO3Language gives a three-letter code, of which the first two letters are
				// kept, e.g. "deu" becomes "de".
				if (isolang.length() > 2)
					isolang = isolang.substring(0, 2);
			} catch (Exception ex) {
			}

		// Reached when the locale lookup threw, so the caller's default is returned.
		if (isolang == null)
			return defaultLanguage;

		return isolang;
	}

	public String getIsoLanguage() {
		return getIsoLanguage("de");
	}

	public String getIsoLanguageForData() {
		String l = getIsoLanguage("de");
		// Only de, fr and it pass through; any other, e.g. "en", becomes "de".
		if (l.equals("de") || l.equals("fr") || l.equals("it"))
			return l;
		return "de";
	}

	@SuppressWarnings("unused")
	public void readVersionCode(final String id) {
		PackageInfo pi;
		try {
			pi = mContext.getPackageManager().getPackageInfo(id, 0);
			if (pi == null)
				return;
			// A null PackageInfo returns early and keeps any earlier value; a missing package
			// stores an empty string.
			mCodeVersion = String.valueOf(pi.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			mCodeVersion = "";
		}
	}

	public String getVersionCode() {
		if (mCodeVersion == null)
			return "";
		return mCodeVersion;
	}

	public static void deleteFile(final String file) {

		try {

			// The relative name is resolved under the app's internal files directory, adding a
			// separator when the path lacks one.
			String full = mContext.getFilesDir().getAbsolutePath();
			if (!full.endsWith("/"))
				full += "/";

			final File localFile = new File(full + file);
			if (!localFile.exists())
				return;
			// Failures, including a missing context, are ignored.
			localFile.delete();
		} catch (Exception e) {

		}
	}

	public static byte[] loadFile(final String file) {

		FileInputStream in = null;
		byte[] buffer = null;
		try {

			String full = mContext.getFilesDir().getAbsolutePath();
			if (!full.endsWith("/"))
				full += "/";

			final File localFile = new File(full + file);
			if (!localFile.exists())
				return null;
			// The file length is cast to int, and the whole file is read into one buffer of that
			// size.
			final int size = (int) localFile.length();

			in = new FileInputStream(localFile);

			buffer = new byte[size];
			int offset = 0;
			do {
				// read may return fewer bytes than requested, so the offset accumulates until the
				// buffer is full.
				offset += in.read(buffer, offset, size - offset);
			} while (offset < size);
			return buffer;
		} catch (Exception e) {
			// On an error this returns null, or a buffer that may be only partly filled.
			return buffer;
		} finally {
			try {
				in.close();
			} catch (Exception ex) {
			}
		}
	}

	public boolean checkForValidConnection() {

		try {
			ConnectivityManager conMan = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(conMan == null) {
				return false;
			}

			final NetworkInfo activeNetworkInfo = conMan.getActiveNetworkInfo();
			// False when there is no active network or background data is turned off.
			if ((activeNetworkInfo == null) || !conMan.getBackgroundDataSetting())
				return false;

			final int nwType = activeNetworkInfo.getType();

			// Only Wi-Fi and mobile networks count; any other type returns false.
			if (nwType == ConnectivityManager.TYPE_WIFI) {
				return activeNetworkInfo.isConnected();
			} else if (nwType == ConnectivityManager.TYPE_MOBILE) {
				return activeNetworkInfo.isConnected();
			}

			return false;
		} catch(Exception ex) {
			// Any exception during the check is reported as connected.
			return true;
		}
	}

	public static void saveFile(final String file, final byte[] data) {
		try {
			// MODE_PRIVATE writes into the same files directory that loadFile and deleteFile use,
			// replacing existing content; errors are ignored.
			final FileOutputStream out = mContext.openFileOutput(file,
					Context.MODE_PRIVATE);

			out.write(data);
			out.flush();
			out.close();
		} catch (Exception e) {
		}
	}

	public static String URLDecode(final String str) {
		// Null becomes "", so dialog builders never receive null; if decoding throws, the input is
		// returned unchanged.
		if (str == null)
			return "";
		try {
			return new String(URLUtil.decode(str.getBytes()));
		} catch (Exception ex) {
			return str;
		}
	}
}
