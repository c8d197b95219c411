/*
 * Keeps privacy choices as booleans in the app-private SharedPreferences file named after the
 * package, so every instance shares the same values. Each setter writes through its own editor and
 * calls commit, which writes synchronously on the calling thread. Acceptance, opt-out and
 * disclosure getters fall back to false when the key was never written, while the three
 * use-getters return null instead so callers can tell an unanswered question from a refusal.
 */
package com.ixdalio.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixdalio.android.analytics.Analytics;

public class PrivacyDao {

	public static final boolean ASK_PRIVACY_CONSENT = true;

	public static final String ACCEPT_PRIVACY_PREFERENCE = "accept_privacy";
	public static final String OGURY_SHOWED = "ogury_showed";
	public static final String DISCLOSURE_VIEWED = "disclosure_viewed";

	public static final String OPT_OUT_PREFERENCE = "opt_out";
	public static final String TESTING_PRIVACY_PREFERENCE = "testing";
	public static final String USE_LOCATION_PREFERENCE = "use_location";
	public static final String USE_BIRTHDAY_PREFERENCE = "use_birthday";
	public static final String USE_IDENTIFIERS_PREFERENCE = "use_identifiers";

	private static final String TAG = "IDMOBILE";

	private final SharedPreferences preferences;

	public PrivacyDao(Context context) {
		// Two instances built from contexts with the same package name read and write the same
		// file.
		this.preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	public void saveDisclosureViewed() {
		// Only ever sets true; no method here clears the flag.
		this.preferences.edit().putBoolean(DISCLOSURE_VIEWED, true).commit();
	}

	public boolean getDisclosureViewed() {
		return preferences.getBoolean(DISCLOSURE_VIEWED, false);
	}

	public boolean getAcceptPrivacy() {
		return preferences.getBoolean(ACCEPT_PRIVACY_PREFERENCE, false);
	}

	public void saveAcceptPrivacy(boolean accept) {
		if (Analytics.LOG) Log.d(TAG, "PrivacyDao.saveAcceptPrivacy: accept=" + accept);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean(ACCEPT_PRIVACY_PREFERENCE, accept);
		edit.commit();
	}

	public boolean getOptOut() {
		return preferences.getBoolean(OPT_OUT_PREFERENCE, false);
	}

	public void saveOptOut(boolean optOut) {
		if (Analytics.LOG) Log.d(TAG, "PrivacyDao.saveOptOut: out=" + optOut);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean(OPT_OUT_PREFERENCE, optOut);
		edit.commit();
	}

	/**
	 * No getter for this key exists in this class.
	 */
	public void setTesting(boolean testing) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean(TESTING_PRIVACY_PREFERENCE, testing);
		edit.commit();
	}

	public Boolean getUseLocation() {
		// contains separates never-set from false; once the key exists the false default of
		// getBoolean is never used.
		if (preferences.contains(USE_LOCATION_PREFERENCE)) {
			return preferences.getBoolean(USE_LOCATION_PREFERENCE, false);
		} else {
			return null;
		}
	}

	public void setUseLocation(boolean useLocation) {
		preferences.edit().putBoolean(USE_LOCATION_PREFERENCE, useLocation).commit();
	}

	public Boolean getUseBirthday() {
		if (preferences.contains(USE_BIRTHDAY_PREFERENCE)) {
			return preferences.getBoolean(USE_BIRTHDAY_PREFERENCE, false);
		} else {
			return null;
		}
	}

	public void setUseBirthday(boolean useBirthday) {
		preferences.edit().putBoolean(USE_BIRTHDAY_PREFERENCE, useBirthday).commit();
	}

	public Boolean getUseIdentifiers() {
		if (preferences.contains(USE_IDENTIFIERS_PREFERENCE)) {
			return preferences.getBoolean(USE_IDENTIFIERS_PREFERENCE, false);
		} else {
			return null;
		}
	}

	public void setUseIdentifiers(boolean useIdentifiers) {
		preferences.edit().putBoolean(USE_IDENTIFIERS_PREFERENCE, useIdentifiers).commit();
	}

}
