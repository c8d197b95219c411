/*
 * Fetches a per-language list of promoted apps from a JSON endpoint, caches the items in
 * SharedPreferences and their images in a cache subdirectory, and opens either a list screen or a
 * developer page. load runs an AsyncTask that uses a per-language timestamp to choose between the
 * network and stored data. It compares the fetched version with the stored one and downloads
 * images and saves items only when the version changed. It then reports to the TaskListener
 * through onProgressUpdate on the UI thread. Stored keys are built from the prefixes plus the
 * language. The static directory field is set by init, so the static path helpers resolve against
 * the directory of the most recently constructed manager.
 */
package com.ixdalio.android.moreapps;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixdalio.android.TaskListener;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.NetworkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class MoreappsManager {
	
	/**
	 * When true, the background task calls the network even if the stored list is still within its
	 * validity time.
	 */
	public static boolean DEBUG_FORCE_LOADING = false;
	
	public static boolean LOG_MOREAPPS = false;
	
	public static final String MOREAPPS_DIRECTORY = "moreapps";
	
	// validity of stored moreapps, in seconds
	public static final int VALIDITY_TIME = 3600;
	
	/**
	 * Last loaded list. The background task writes it, and showMoreapps and the listener callbacks
	 * read it; it stays null until a load or showMoreapps fills it.
	 */
	private Moreapps moreapps;
	
	private Context context;
	
	private SharedPreferences preferences;
	
	/**
	 * Item keys are prefix + language + "_" + index + "_" + field, e.g.
	 * "moreapps_item_fr_0_title". Version and time keys append only the language, e.g.
	 * "moreapps_time_fr".
	 */
	public static final String PREFERENCE_ITEM_PREFIX = "moreapps_item_";
	public static final String PREFERENCE_VERSION_PREFIX = "moreapps_version_";	
	public static final String PREFERENCE_TIME_PREFIX = "moreapps_time_";
	
	/**
	 * Non-null while a load runs; load then refuses to start another one and isReady reports
	 * false.
	 */
	private AsyncTask task = null;
	
	private TaskListener taskListener;
	
	/**
	 * App version name, sent as the version parameter of the request.
	 */
	private String version;
	
	/**
	 * Language of the last load or loadFromPreferences call. isOutOfDate reads it, so before
	 * either runs the time key becomes "moreapps_time_null".
	 */
	private String language;
	
	/**
	 * Store code passed to AppUtil to get the store name for the request and the developer page
	 * URL.
	 */
	private int store;
	
	private String analyticsId;
	
	public MoreappsManager(Context context, int store) {
		this.context = context;
		this.store = store;
		init();
	}
	
	/**
	 * Registers the same analytics id with both networks and the store with Analytics before the
	 * shared init.
	 */
	public MoreappsManager(Context context, int store, String analyticsId) {
		this.context = context;
		this.store = store;
		this.analyticsId = analyticsId;
		Analytics.setAppStore(store);
		Analytics.addId(Analytics.AnalyticsNetwork.FLURRY, analyticsId);
		Analytics.addId(Analytics.AnalyticsNetwork.GOOGLE, analyticsId);
		init();
	}	
	
	public void addAnalyticsId(Analytics.AnalyticsNetwork network, String id) {
		Analytics.addId(network, id);
	}
	private void init() {
		
		version = AppUtil.getVersionName(context);
		
		if (LOG_MOREAPPS)
			Log.i("IDMOBILE", "MoreappsManager.init: packageName=" + context.getPackageName());
		
    	// The preferences file is named after the package; mode 0 is MODE_PRIVATE.
    	preferences = context.getSharedPreferences(context.getPackageName(), 0);
    	// directory is static, so each new manager overwrites it for every instance and for the
    	// static path helpers.
    	directory = new File(context.getCacheDir(), MOREAPPS_DIRECTORY);
    	
		// Defaults to the package name; setApp can replace it for the request URL and the activity
		// extra.
		app = context.getPackageName();
	}
	
	public boolean isOutOfDate() {
		// A missing time key gives 0, so diff equals the whole current epoch time and the data
		// counts as out of date.
		long timeFromPreferences = preferences.getLong(PREFERENCE_TIME_PREFIX + language, 0);
		
		long diff = System.currentTimeMillis() - timeFromPreferences;
		
		if (LOG_MOREAPPS)
			Log.v("IDMOBILE", "MoreappsManager.isOutOfDate: timeFromPreferences=" + timeFromPreferences
				+ ", returns " + (diff > VALIDITY_TIME * 1000));
		
		// VALIDITY_TIME is in seconds, so it is scaled to 3,600,000 ms. With a stored time T, now
		// = T + 3,540,000 is fresh and T + 3,600,001 is out of date. A clock set back gives a
		// negative diff, which counts as fresh.
		return diff > VALIDITY_TIME * 1000;
		
	}
	
	/**
	 * Convenience method to know if loading shall really be necessary
	 * 
	 * @return true if more apps is ready and loaded, i.e. if task is not running, moreapps is non-null and not 0 length
	 */
	public boolean isReady() {
		
		if (LOG_MOREAPPS)
			Log.i("IDMOBILE", "MoreappsManager.isReady: task=" + task + " moreapps=" + moreapps + " isOutOfDate()=" + isOutOfDate());
		
		// isOutOfDate uses the language of the last load, not one passed in here.
		return task == null && moreapps != null && moreapps.size() > 0 && !isOutOfDate();
	}
	
	/**
	 * 
	 * @param language
	 * @param listener
	 * @return true if loading has been launched, false if it have already been launched
	 */
	public boolean load(String language, final TaskListener listener) {
		
		if (LOG_MOREAPPS)
			Log.i("IDMOBILE", "MoreappsManager.load: task=" + task + " listener=" + listener);
		
		// Only one task runs at a time. A second call only swaps the listener, so the earlier
		// listener is never notified.
		if (task == null) {
			
			// Both fields are set before the task starts, because doInBackground, isOutOfDate and
			// onProgressUpdate read them.
			taskListener = listener;
			this.language = language;
			
			task = new AsyncTask() {
	
				@Override
				protected Object doInBackground(Object... params) {
					// Read before any save in this run, so it holds the version stored by an
					// earlier run; it is compared with the fetched version below.
					int versionFromPreferences = preferences.getInt(
							PREFERENCE_VERSION_PREFIX + language, 0);
					
					if (LOG_MOREAPPS)
						Log.i("IDMOBILE","MoreappsManager.load: versionFromPreferences=" + versionFromPreferences);
					
					// Cancellation is checked between steps because each step may block on the
					// network.
					if (!isCancelled()) {
						// When the data is fresh, moreapps keeps its in-memory value, which may be
						// null; a null then falls back to preferences below.
						if (isOutOfDate() || DEBUG_FORCE_LOADING) {
							// reload every hour
							
							if (LOG_MOREAPPS)
								Log.v("IDMOBILE","MoreappsManager.load: isOutOfDate() || DEBUG_FORCE_LOADING"
										+ ", moreapps=" + moreapps + ", calling loadFromNetwork");
							
							// Returns null on connection error, parse error, success false or a
							// missing version.
							moreapps = loadFromNetwork(language);
							
							if (LOG_MOREAPPS)
								Log.e("IDMOBILE","MoreappsManager.load: moreapps from network=" + moreapps);
							
						} else {
							if (LOG_MOREAPPS)
								Log.i("IDMOBILE","MoreappsManager.load: moreapps is recent enough");
						}
					}
					
					if (LOG_MOREAPPS)
						Log.v("IDMOBILE","MoreappsManager.load: moreapps=" + moreapps);
					
					if (!isCancelled()) {
						if (LOG_MOREAPPS)
							Log.v("IDMOBILE","MoreappsManager.load: versionFromPreferences=" + versionFromPreferences);
						if (LOG_MOREAPPS && moreapps != null)
							Log.v("IDMOBILE","MoreappsManager.load: moreapps.getVersion()=" + moreapps.getVersion());
						
						if (moreapps == null) {
							// nothing from network, fall back to stored items
							
							moreapps = loadFromPreferences(language);
						} else {
							// With the same version, the server's items are replaced by the stored
							// ones and only the timestamp is refreshed, so the next hour skips the
							// network.
							if (moreapps.getVersion() == versionFromPreferences) {
								if (LOG_MOREAPPS)
									Log.i("IDMOBILE","MoreappsManager.load: same version, versionFromPreferences=" + versionFromPreferences);
								moreapps = loadFromPreferences(language);
								
								if (LOG_MOREAPPS)
									Log.v("IDMOBILE","MoreappsManager.load: updating versionFromPreferences");
								
								// update only time of preferences
								preferences.edit()
									.putLong(PREFERENCE_TIME_PREFIX + language, System.currentTimeMillis())
									.commit();
								
							} else { // new version: fetch its images and store it
								// Images are downloaded before the items are saved.
								// saveInPreferences also stores moreapps.getTime(), set during
								// parsing, as the new freshness time.
								loadMissingImages(moreapps);
								
								if (!isCancelled()) {
									saveInPreferences(moreapps);
									// Runs after the save and uses the new image names, so older
									// files sharing a name prefix are removed.
									deleteUnusedImages(moreapps);
								}
							}
						}
					}
					
					// listener is notified in onProgressUpdate, on the UI thread
					task = null;
					// publishProgress delivers onProgressUpdate on the UI thread, where the
					// listener is notified; task is cleared first so load and isReady see the run
					// as finished.
					publishProgress();
					
					return null;
				}
	
				@Override
				protected void onProgressUpdate(Object... values) {
					
					if (LOG_MOREAPPS)
						Log.i("IDMOBILE","MoreappsManager.onProgressUpdate: moreapps=" + moreapps + " moreapps.size=" + moreapps.size() + " listener=" + listener);
				
					// The listener is notified once and then cleared, so a later update does not
					// fire it again.
					if (taskListener != null) {
						if (isCancelled()) {
							taskListener.onCancelled();
						} else {
							// An empty list counts as a failure, the same as no list at all.
							if (moreapps == null || moreapps.size() == 0)
								taskListener.onFailed(null);
							else
								taskListener.onSucceed(moreapps);
						}
						
						taskListener = null;
					}
					
					// Clears any pending cancel flag so showMoreapps does not skip the next show.
					cancelled = false;
					
					super.onProgressUpdate(values);
				}
				
			};
			
			task.execute();
			return true;
		} 
		taskListener = listener;
		return false;
	}
	
	/**
	 * Set by cancel and consumed once by showMoreapps, which then returns without showing
	 * anything.
	 */
	private boolean cancelled = false;
	
	public void cancel() {
		cancelled = true;
		if (task != null) {
			// cancel(true) interrupts the worker. Clearing task lets a new load start right away.
			task.cancel(true);
			task = null;
		}
	}
	
	/**
	 * Returns 0 when nothing has been stored; this value is sent as the moreapps parameter of the
	 * request.
	 */
	public int getStoredMoreappsVersion(String language) {
		return preferences.getInt(
				PREFERENCE_VERSION_PREFIX + language, 0);
	}

	private static File directory;
	
	/**
	 * Only the file name is kept, and its first two underscore-separated parts form the prefix.
	 * For example, "a_b_3.png" gives the head "a_b" and deletes "a_b_2.png" but keeps itself. A
	 * name with no underscore deletes nothing.
	 */
	private void deleteUnusedImages(String imageFile) {
		String[] split = imageFile.split("/");
		imageFile = split[split.length-1];
		split = imageFile.split("_");
		if (split.length < 2)
			return;
		
		String head = split[0] + "_" + split[1];
		
		// list() returns null when the directory does not exist, and the loop is then skipped.
		String[] files = directory.list();
		
		if (files != null && files.length > 0) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].startsWith(head) && !files[i].equals(imageFile)) {
					if (LOG_MOREAPPS)
						Log.i("IDMOBILE","MoreappsManager.deleteUnusedImages: deleting " + files[i]);
					new File(directory, files[i]).delete();
				}
			}
		}
	}
	
	
	/**
	 * Calls the name-based cleanup for each item's logo and visual, skipping null or empty values.
	 */
	private void deleteUnusedImages(Moreapps moreapps) {
		for (int i = 0; i < moreapps.size(); i++) {
			String logo = moreapps.get(i).getLogo();
			if (logo != null && !logo.equals(""))
				deleteUnusedImages(logo);
			String visual = moreapps.get(i).getVisual();
			if (visual != null && !visual.equals(""))
				deleteUnusedImages(visual);
		}
	}
	
	/**
	 * Removes every item key of the language before writing, so a shorter list leaves no old
	 * higher index that loadFromPreferences would still read. commit writes synchronously, which
	 * suits the background thread.
	 */
	private void saveInPreferences(Moreapps moreapps) {
		
		if (LOG_MOREAPPS)
			Log.i("IDMOBILE","MoreappsManager.saveInPreferences");
		
		String language = moreapps.getLanguage();
		Map<String, ?> allPreferences = preferences.getAll();
		SharedPreferences.Editor editor = preferences.edit();
		
		// loop to remove existing and old items
		for (String key : allPreferences.keySet()) {
			// The trailing "_" keeps language "e" from matching keys of "en", since
			// "moreapps_item_e_" is not a prefix of "moreapps_item_en_0_title".
			if (key.startsWith(PREFERENCE_ITEM_PREFIX + language + "_")) {
				if (LOG_MOREAPPS)
					Log.v("IDMOBILE","MoreappsManager.save: removing key=" + key);
				editor.remove(key);
			}
		}
		
		editor.putInt(
				PREFERENCE_VERSION_PREFIX + language, moreapps.getVersion());

		if (LOG_MOREAPPS)
			Log.w("IDMOBILE", "MoreappsManager.saveInPreferences: " + PREFERENCE_TIME_PREFIX + language + "=>" + moreapps.getTime());
		editor.putLong(
				PREFERENCE_TIME_PREFIX + language, moreapps.getTime());

		// Indices are written from 0 with no gaps, matching the read loop in loadFromPreferences
		// that stops at the first missing title.
		for (int i = 0; i < moreapps.size(); i++) {
			editor.putString(PREFERENCE_ITEM_PREFIX + language + "_" + i + "_title", moreapps.get(i).getTitle());
			editor.putString(PREFERENCE_ITEM_PREFIX + language + "_" + i + "_text", moreapps.get(i).getText());
			editor.putString(PREFERENCE_ITEM_PREFIX + language + "_" + i + "_button_title", moreapps.get(i).getButtonTitle());
			editor.putString(PREFERENCE_ITEM_PREFIX + language + "_" + i + "_url", moreapps.get(i).getUrl());
			editor.putString(PREFERENCE_ITEM_PREFIX + language + "_" + i + "_logo", moreapps.get(i).getLogo());
			editor.putString(PREFERENCE_ITEM_PREFIX + language + "_" + i + "_visual", moreapps.get(i).getVisual());
		}
		editor.commit();
	}
	
	/**
	 * Reads one JSON object into an item, setting the six known string fields. It skips null
	 * values and unknown names, and returns null on an IOException, which makes loadFromNetwork
	 * drop the whole response.
	 */
	private MoreappsItem nextItem(JsonReader reader) {
		MoreappsItem moreappsItem = new MoreappsItem();
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equals("title")) {
					if (reader.peek() != JsonToken.NULL) {
						moreappsItem.setTitle(reader.nextString());
					} else {
						reader.skipValue();
					}
				} else if (name.equals("logo")) {
					if (reader.peek() != JsonToken.NULL) {
						moreappsItem.setLogo(reader.nextString());
					} else {
						reader.skipValue();
					}
				} else if (name.equals("buttonTitle")) {
					if (reader.peek() != JsonToken.NULL) {
						moreappsItem.setButtonTitle(reader.nextString());
					} else {
						reader.skipValue();
					}
				} else if (name.equals("text")) {
					if (reader.peek() != JsonToken.NULL) {
						moreappsItem.setText(reader.nextString());
					} else {
						reader.skipValue();
					}
				} else if (name.equals("visual")) {
					if (reader.peek() != JsonToken.NULL) {
						moreappsItem.setVisual(reader.nextString());
					} else {
						reader.skipValue();
					}
				} else if (name.equals("url")) {
					if (reader.peek() != JsonToken.NULL) {
						moreappsItem.setUrl(reader.nextString());
					} else {
						reader.skipValue();
					}
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
			
			return moreappsItem;
			
		} catch (IOException e) {
			Log.e("IDMOBILE","MoreappsManager.moreapps item cannot be parsed", e);
			
			return null;
		}
	}
	
	private String app;
	
	private Moreapps loadFromNetwork(String language) {
		
		// The request carries the app, the stored list version, the language, the app version name
		// and the store name.
		String urlString = "https://moreapps.example/moreapps.php"
				+ "?app=" + app + "&moreapps=" + getStoredMoreappsVersion(language)
				+ "&lang=" + language + "&version=" + version
				+ "&store=" + AppUtil.getStoreName(store);
		
		if (LOG_MOREAPPS)
			Log.i("IDMOBILE","MoreappsManager.loadFromNetwork: url=" + urlString);
		
		InputStream in = null;
		try {
			in = NetworkUtil.getInputStreamForUrl(urlString);
		} catch (IOException e1) {
			Log.e("IDMOBILE","MoreappsManager.cannot get InputStream for " + urlString, e1);
		}
		
		// Without a stream there is no network result, and load falls back to stored items.
		if (in == null) {
			return null;
		}
		
		Moreapps moreappsFromNetwork = new Moreapps(store, language);
		boolean succeeded = true;
		boolean versionReceived = false;
		JsonReader reader = null;
        try {
			reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
			
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
			    // A fresh map is made for each top-level name; only the one filled inside
			    // "content" reaches setOrder.
			    Map<String, MoreappsItem> items = new HashMap<String, MoreappsItem>();
				if (name.equals("success")) {
					boolean success = reader.nextBoolean();
					succeeded = success;
					moreappsFromNetwork.setSuccess(success);
				} else if (name.equals("error")) {
					if (reader.peek() != JsonToken.NULL) {
						moreappsFromNetwork.setError(reader.nextString());
					} else {
						reader.skipValue();
					}					
				} else if (name.equals("content")) {
					if (reader.peek() != JsonToken.NULL) {
						reader.beginObject();
						
						// "order" may come before or after "apps", so it is applied together with
						// the items only after the content object ends.
						String order = null;
						while (reader.hasNext()) {
							
							name = reader.nextName();
							
							if (name.equals("order")) {
								order = reader.nextString();
							} else if (name.equals("apps")) {
								// object of items keyed by name
								reader.beginObject();
								while (reader.hasNext()) {
									name = reader.nextName();
									
									MoreappsItem item = nextItem(reader);
									// One unparsable item abandons the whole response; the finally
									// block still closes both streams.
									if (item == null)
										return null;
									items.put(name, item);
								}
								reader.endObject();
							} else if (name.equals("version")) {
								if (reader.peek() != JsonToken.NULL) {
									moreappsFromNetwork.setVersion(reader.nextInt());
									versionReceived = true;
								} else {
									reader.skipValue();
								}
							} else {
								reader.skipValue();
							}
						}
						reader.endObject();
						
						moreappsFromNetwork.setOrder(order, items);
					} else {
						reader.skipValue();						
					}
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
			// Time is stamped only after a full parse, and it later becomes the stored freshness
			// time.
			moreappsFromNetwork.setTime(System.currentTimeMillis());
        } catch (UnsupportedEncodingException e) {
        	Log.e("IDMOBILE","MoreappsManager.utf8 is not supported",e);
        	return null;
		} catch (IOException e) {
			Log.e("IDMOBILE","MoreappsManager.error parsing moreapps json",e);
        	return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					Log.e("IDMOBILE","MoreappsManager.error closing JsonReader",e);
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.e("IDMOBILE","MoreappsManager.error closing InputStream",e);
				}
			}
		}
        
        if (LOG_MOREAPPS)
        	Log.i("IDMOBILE","MoreappsManager.loadFromNetwork: moreappsFromNetwork=" + moreappsFromNetwork);
        
		// A false success flag or a missing version returns null even if items were parsed, so
		// load falls back to stored items.
		if (!succeeded || !versionReceived)
			return null;
        
		return moreappsFromNetwork;
	}

	public static String getPathForImage(String imageUrl) {
		if (imageUrl == null || imageUrl.equals(""))
			return null;
		
		String[] split = imageUrl.split("/");
		
		if (split.length == 0)
			return null;
		
		imageUrl = split[split.length-1];
		File image = new File(directory, imageUrl);
		return image.getAbsolutePath();
		
	}
	
	public static String getVisualPath(MoreappsItem moreappsItem) {
		return MoreappsManager.getPathForImage(moreappsItem.getVisual());
	}
	
	static public String getLogoPath(MoreappsItem moreappsItem) {
		return MoreappsManager.getPathForImage(moreappsItem.getLogo());
	}

	/**
	 * An existing file with the same name is never downloaded again, and the name matches what
	 * getPathForImage returns.
	 */
	private void loadMissingImage(String imageUrl) {
		
		if (imageUrl == null)
			return;
		
		String[] split = imageUrl.split("/");
		String imageName = split[split.length-1];
		
		File image = new File(directory, imageName);
		
		if (LOG_MOREAPPS)
			Log.v("IDMOBILE","MoreappsManager.loadMissingImage: image=" + image);		
		
		
		if (!image.exists()) {
			if (LOG_MOREAPPS)
				Log.i("IDMOBILE","MoreappsManager.loadMissingImage: loading " + imageUrl);
			
			try {
				Log.d("CMWA", imageUrl);
				URL url = new URL(imageUrl);
				
				InputStream in = url.openConnection().getInputStream();
				// The image is decoded and re-encoded as PNG. PNG is lossless, so the quality
				// value has no effect, and the file keeps the URL's name whatever the source
				// format.
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				
				// An image that cannot be decoded is not written, so it is fetched again next time.
				if (bitmap == null) {
					Log.e("IDMOBILE", "MoreappsManager.loadMissingImage: cannot decode image stream, url=" + imageUrl);
				} else {
					FileOutputStream stream = new FileOutputStream(image);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
					stream.close();
				}
			} catch (MalformedURLException e) {
				Log.e("IDMOBILE", "MoreappsManager.loadMissingImage: MalformedURLException, url=" + imageUrl, e);
			} catch (IOException e) {
				Log.e("IDMOBILE", "MoreappsManager.loadMissingImage: IOException, url=" + imageUrl, e);
			}
		}
	}
	
	private void loadMissingImages(Moreapps moreapps) {
		
		// mkdir creates only the last level, under the app cache directory.
		if (!directory.exists())
			directory.mkdir();
		
		for (int i = 0; i < moreapps.size(); i++) {
			loadMissingImage(moreapps.get(i).getLogo());
			loadMissingImage(moreapps.get(i).getVisual());
		}
	}
	
	/**
	 * The title is the presence marker: a missing title ends the list, while the other fields may
	 * be null.
	 */
	private MoreappsItem loadItemFromPreferences(String language, int index) {
		String itemTitle = preferences.getString(
				PREFERENCE_ITEM_PREFIX + language + "_" + index + "_title", null);
		
		// return null if required attributes are missing
		if (itemTitle == null)
			return null;
		
		MoreappsItem moreappsItem = new MoreappsItem();
		
		moreappsItem.setTitle(itemTitle);
		moreappsItem.setText(preferences.getString(
				PREFERENCE_ITEM_PREFIX + language + "_" + index + "_text", null));
		moreappsItem.setButtonTitle(preferences.getString(
				PREFERENCE_ITEM_PREFIX + language + "_" + index + "_button_title", null));
		moreappsItem.setUrl(preferences.getString(
				PREFERENCE_ITEM_PREFIX + language + "_" + index + "_url", null));
		moreappsItem.setLogo(preferences.getString(
				PREFERENCE_ITEM_PREFIX + language + "_" + index + "_logo", null));
		moreappsItem.setVisual(preferences.getString(
				PREFERENCE_ITEM_PREFIX + language + "_" + index + "_visual", null));
		
		return moreappsItem;
	}
	
	/**
	 * Reads items from index 0 upward until the first missing title, and returns a list that is
	 * never null but may be empty. It also sets this.language, which changes the key isOutOfDate
	 * reads. The time is 0 if nothing was ever saved.
	 */
	public Moreapps loadFromPreferences(String language) {
		
		if (LOG_MOREAPPS)
			Log.i("IDMOBILE","MoreappsManager.loadFromPreferences: language=" + language);
		
		this.language = language;
		
		Moreapps moreapps = new Moreapps(store, language);
		
		moreapps.setVersion(preferences.getInt(PREFERENCE_VERSION_PREFIX + language, 0));
		
		MoreappsItem moreappsItem;
		int i = 0;
		do {
			moreappsItem = loadItemFromPreferences(language, i);
			if (moreappsItem != null) {
				moreapps.add(moreappsItem);
				i++;
			}
		} while (moreappsItem != null);
		
		moreapps.setTime(preferences.getLong(PREFERENCE_TIME_PREFIX + language, 0));
		
		if (LOG_MOREAPPS)
			Log.v("IDMOBILE","MoreappsManager.loadFromPreferences: " + i + " items");
		
		return moreapps;
	}
	
	public void showMoreapps() {

		if (LOG_MOREAPPS)
			Log.i("IDMOBILE","MoreappsManager.showMoreapps: cancelled=" + cancelled);		

		// A cancel suppresses exactly one following show.
		if (cancelled) {
			// ensure cancel signal is maintainted only once
			cancelled = false;
			return;
		}
		
		if (LOG_MOREAPPS)
			Log.v("IDMOBILE","MoreappsManager.showMoreapps: language=" + language + " moreapps=" + moreapps);
		
		// With no language from a load, the device locale's language is used.
		if (language == null) {
			// The two-letter ISO code, for example "fr" or "sv".
			language = context.getResources().getConfiguration().locale.getLanguage();
			if (LOG_MOREAPPS)
				Log.w("IDMOBILE","MoreappsManager.showMoreapps: language=null, forcing " + language);
		}
		
		/**
		 * load preferences only if moreapps is not already retrieved from network
		 */
		if (moreapps == null)
			moreapps = loadFromPreferences(language);
		
		// With no items, the store's developer page is opened if AppUtil knows one; otherwise
		// nothing happens.
		if (moreapps == null || moreapps.size() <= 0) {
			
			final String developerPageUrl = AppUtil.getDeveloperPageUrl(store);
			
			if (developerPageUrl == null) {
				
				if (LOG_MOREAPPS)
					Log.w("IDMOBILE","MoreappsManager.showMoreapps: doing noting cause developer page url is null");
				
			} else {
				
				if (LOG_MOREAPPS)
					Log.d("IDMOBILE","MoreappsManager.showMoreapps: showing url=" + developerPageUrl);

				Intent intent = AppUtil.getUrlIntent(developerPageUrl);
				context.startActivity(intent);
				Analytics.getInstance(context).onEvent("show-url", developerPageUrl);
				
			}
		} else {
			// Passes language, store, analytics id and app as extras. FLAG_ACTIVITY_NEW_TASK
			// allows starting the activity from a non-Activity context.
			Intent intent = new Intent(context, MoreappsActivity.class);
			
			if (LOG_MOREAPPS)
				Log.d("IDMOBILE","MoreappsManager.showMoreapps: store=" + store + " language="
						+ language + " analyticsId=" + analyticsId);
			
			intent.putExtra("language", language);
			intent.putExtra("store", store);
			intent.putExtra("analyticsId", analyticsId);
			intent.putExtra("app", app);
			
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			Analytics.getInstance(context).onEvent("show-moreapps");
		}
	}
	
	/**
	 * Overrides the package name used in the request and the activity extra; only requests built
	 * after this call see the new value.
	 */
	public void setApp(String app) {
		this.app = app;
	}
}
