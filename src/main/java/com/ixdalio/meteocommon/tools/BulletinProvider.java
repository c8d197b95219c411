/*
 * Loads the forecast bulletin for a MeteoAddress and language on a background task and hands it to
 * a listener on the main thread. Each instance runs at most one load at a time. loadAsync keeps
 * the task together with the address and language it was started for: it leaves the task running
 * for a repeated request and cancels it for a different one, and abort cancels it outright. The
 * worker first cleans stored bulletins, then streams the proxy's JSON reply and keeps the forecast
 * entry.
 */
package com.ixdalio.meteocommon.tools;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.NetworkUtil;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.dao.BulletinDao;
import com.ixdalio.meteocommon.model.Bulletin;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.DefaultAddresses;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;

public class BulletinProvider {

	private static final boolean LOG = false;

	public interface OnBulletinLoadedListener {
		void onBulletinLoaded(Bulletin bulletin);
	}

	/**
	 * The pending load, null when idle, cleared when it finishes or is cancelled.
	 */
	private AsyncTask<Integer, Integer, Integer> task = null;

	/**
	 * Address and language of the most recently started load. The address may be the default
	 * substitute rather than the caller's argument.
	 */
	private MeteoAddress address = null;
	private String language = null;

	public void loadAsync(final Context context, MeteoAddress address, final String language, final OnBulletinLoadedListener listener) {
		// A running task is cancelled when the address or the language changes; with no task
		// running, nothing is compared. this.address may be a default address, and a null argument
		// here throws NullPointerException.
		if ( task != null && (!this.address.equals(address) || !this.language.equals(language)) ) {
			task.cancel(true);
			task = null;
		}
		// A repeated request for the same address and language while a load is running starts
		// nothing, so only the first caller's listener is notified.
		if ( task == null ) {
			this.address = address;
			this.language = language;
			if ( address == null || address.getGeonameid() == null ) {
				// fall back to the default city of the configured country
				this.address = DefaultAddresses.getDefaultAddress(Config.COUNTRY_ISO2);
			}
			task = new AsyncTask<Integer, Integer, Integer>() {
				Bulletin bulletin = null;
				@Override
				protected Integer doInBackground(Integer... params) {
					if ( !this.isCancelled() ) {
						BulletinDao bulletinDao = new BulletinDao(context);
						bulletinDao.cleanupBulletins();
					}
					if ( !this.isCancelled() ) {
						// Reads the provider's field rather than the argument, so the default
						// address substituted above is the one loaded.
						bulletin = load(context, BulletinProvider.this.address, language);
					}
					return null;
				}
				@Override
				protected void onPostExecute(Integer result) {
					// Clears the field only if it still holds this task, so a superseded task that
					// finishes cannot drop a newer one.
					if ( BulletinProvider.this.task == this ) {
						BulletinProvider.this.task = null;
					}
					if ( !this.isCancelled() ) {
						listener.onBulletinLoaded(bulletin);
					}
				}
			};
			task.execute();
		}
	}

	/**
	 * Returns null both when the reply holds no forecast entry and when reading fails; the
	 * analytics event tells the two apart.
	 */
	private Bulletin load(Context context, MeteoAddress address, String language) {
		Bulletin bulletin = null;
		Analytics.getInstance(context).onEvent("bulletin-loading");
		String bulletinUrl = MeteoUtil.getProxyBulletinUrl(context, address.getGeonameid(), language);
		InputStream inputStream;
		try {
			inputStream = NetworkUtil.getInputStreamForUrl(bulletinUrl);
			JsonReader reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
			reader.beginObject();
			while ( reader.hasNext() ) {
				String name = reader.nextName();
				boolean nulllValue = (reader.peek() == JsonToken.NULL);
				if ( name.equals("success") ) {
					reader.nextBoolean();
				} else if ( name.equals("error") ) {
					if ( nulllValue ) {
						reader.nextNull();
					} else {
						Log.e("IDMOBILE", "BulletinProvider.load: error=" + reader.nextString());
					}
				} else if ( name.equals("content") ) {
					if ( nulllValue ) {
						reader.nextNull();
					} else {
						reader.beginArray();
						while ( reader.hasNext() ) {
							// Each Bulletin consumes its own array element from the reader. When
							// several entries have type forecast, the last one wins.
							Bulletin b = new Bulletin(reader);
							if ( b.getType().equals("forecast") ) {
								bulletin = b;
							}
						}
						reader.endArray();
					}
				} else {
					Log.e("IDMOBILE", "load: unhandled json property " + name);
					// Unknown properties are skipped so that the reader stays positioned at the
					// next name.
					reader.skipValue();
				}
			}
			if ( bulletin == null ) {
				Analytics.getInstance(context).onEvent("bulletin-notavailable");
			} else {
				Analytics.getInstance(context).onEvent("bulletin-loaded");
			}
			return bulletin;
		} catch (IOException e) {
			Log.e("IDMOBILE", "BulletinProvider.load: IOException loading bulletin", e);
		} catch (ParseException e) {
			Log.e("IDMOBILE", "BulletinProvider.load: ParseException loading bulletin", e);
		}
		Analytics.getInstance(context).onEvent("bulletin-failed");
		return null;
	}

	/**
	 * Cancels with interruption, so the cancelled task's listener is not called.
	 */
	public void abort() {
		if ( task != null ) {
			task.cancel(true);
			task = null;
		}
	}

}
