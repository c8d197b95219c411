package com.ixdalio.android.ad.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdalio.android.util.NetworkUtil;

/**
 * Configurations fetched from a BO.
 * 
 * The stored state is restored from the shared preferences on demand.
 * 
 * @param <K> The class of the configuration fetched from the BO
 */
public abstract class ConfigUpdatedFromBO<K> {
	/**
	 * Guards the one-time restore; it is set before the work so a throwing helper does not cause a
	 * retry on the next call.
	 */
	boolean stateRestored;
	
	protected Context context;

	volatile K currentConfig;

	static String PREFERENCES_NAME = "server_defined_configs";
	static String KEY_PREFERENCES_TIMESTAMP = "timestamp";
	SharedPreferences sharedPreferences;

	/**
	 * Larger of the two refresh intervals, set in restoreStateIfNeeded; it bounds how far ahead a
	 * stored refresh time may lie.
	 */
	long MAX_INTERVAL;

	public ConfigUpdatedFromBO(Context context) {
		this.context = context;

		sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

		stateRestored = false;
	}

	/**
	 * Restores the stored configuration once and refreshes it from the server when due.
	 */
	public void restoreStateIfNeeded() {
		// Load the config from persistent storage
		if (!stateRestored) {
			stateRestored = true;

			// Get the biggest interval
			MAX_INTERVAL = Math.max(getIntervalSuccessHelper(), getIntervalFailureHelper());

			// A missing or unparsable stored string yields null, so the default config is used
			// instead.
			K retrievedJson = parseStringIntoConfig(retrieveConfigFromPreferences());
			if (retrievedJson != null) {
				currentConfig = retrievedJson;
			} else {
				currentConfig = getDefaultConfigHelper();
			}

			// Runs after currentConfig is set, so callers get the stored or default config while
			// the fetch proceeds.
			if (configNeedsUpdate()) {
				refreshConfigFromServer();
			}
		}
	}

	/**
	 * Compute whether we the configuration from the server should be updated
	 * @return true if we should update
	 */
	boolean configNeedsUpdate() {
		// Either the next refresh is past, or the clock changed and it is too far in the future.
		long currentMillis = System.currentTimeMillis();
		long nextRefreshTime = getNextRefreshTime();

		if (currentMillis > nextRefreshTime) {
			// The next refresh is past, so we should refresh
			return true;
		} else if (nextRefreshTime > currentMillis + MAX_INTERVAL) {
			// The next refresh is too far in the future (for instance the clock changed timescale) so reset it
			setNextRefreshDelay(MAX_INTERVAL);
		}
		return false;
	}

	/**
	 * Start loading a new configuration.
	 */
	void refreshConfigFromServer() {
		// The HTTP request runs off the caller's thread; currentConfig is volatile so the new
		// value is seen by readers on other threads.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String content = NetworkUtil.makeHttpRequest(getUrlUpdateServer());

				boolean success = false;

				K osmoseConfig = parseStringIntoConfig(content);
				if (osmoseConfig != null) {
					// The raw string is stored only once it parses, so the next restore never
					// loads content that fails to parse.
					storeConfigIntoPreferences(content);
					currentConfig = osmoseConfig;

					success = true;
				}

				// Failure uses the failure interval, so a bad response is retried after that delay
				// rather than on every start.
				setNextRefreshDelay(success ?
						getIntervalSuccessHelper() :
							getIntervalFailureHelper());
			}
		}).start();

	}

	/**
	 * Set the next refresh to given delay
	 * 
	 * @param delayMillis the delay before the next refresh attempt
	 */
	void setNextRefreshDelay(long delayMillis) {
		if (delayMillis < 0) {
			throw new IllegalStateException();
		}
		long nextRefreshMillis = System.currentTimeMillis() + delayMillis;
		// The timestamp key is the config key with "timestamp" appended, giving each subclass its
		// own refresh time.
		sharedPreferences.edit().putLong(getPreferencesKey() + KEY_PREFERENCES_TIMESTAMP, nextRefreshMillis).commit();
	}

	/**
	 * 
	 * @return the timestamp in millisecond at which the next attempt to fetch the configuration should be tried
	 */
	long getNextRefreshTime() {
		// Defaults to 0 when unset, so the first run always counts as due.
		return sharedPreferences.getLong(getPreferencesKey() + KEY_PREFERENCES_TIMESTAMP, 0L);
	}

	String retrieveConfigFromPreferences() {
		return sharedPreferences.getString(getPreferencesKey(), null);
	}

	void storeConfigIntoPreferences(String configString) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		editor.putString(getPreferencesKey(), configString);
		
		editor.commit();
	}

	/**
	 * @see #getIntervalSuccessRequestInMillis()
	 */
	long getIntervalSuccessHelper() {
		long interval = getIntervalSuccessRequestInMillis();
		if (interval <= 0) {
			throw new IllegalStateException("Interval should be strictly positive");
		} else {
			return interval;
		}
	}

	/**
	 * @see #getIntervalFailedRequestInMillis()
	 */
	long getIntervalFailureHelper() {
		long interval = getIntervalFailedRequestInMillis();
		if (interval <= 0) {
			throw new IllegalStateException("Interval should be strictly positive");
		} else {
			return interval;
		}
	}

	/**
	 * A null default would leave currentConfig null after a failed restore.
	 */
	K getDefaultConfigHelper() {
		K config = getDefaultConfig();
		if (config == null) {
			throw new IllegalStateException("The default config should not be null");
		} else {
			return config;
		}
	}

	public K getCurrentConfig() {
		return currentConfig;
	}

	/**
	 * @return a string identifying the URL to use to fetch the configuration from a remote server
	 */
	protected abstract String getUrlUpdateServer();

	/**
	 * 
	 * @return The default configuration which must be valid.
	 */
	protected abstract K getDefaultConfig();

	/**
	 * 
	 * @return the interval in millis after a successful configuration update before the next one
	 */
	protected abstract long getIntervalSuccessRequestInMillis();

	/**
	 * 
	 * @return the interval in millis after an unsuccessful configuration update before the next one
	 */
	protected abstract long getIntervalFailedRequestInMillis();

	/**
	 * 
	 * @return the key of the entry in the shared preferences storing the configuration
	 */
	protected abstract String getPreferencesKey();

	/**
	 * 
	 * @param rawString
	 * @return the parsed configuration, or null if it is not valid
	 */
	protected abstract K parseStringIntoConfig(String rawString);
}
