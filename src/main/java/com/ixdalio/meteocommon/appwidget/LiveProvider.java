/*
 * Loads the live data for an address as JSON from a proxy URL, reads it with a streaming
 * JsonReader, and keeps the result in the field live. loadLiveAsync swaps an address without
 * geonameid for the default one. It answers at once from the cached Live when that is for an equal
 * address and not expired; otherwise it loads on an AsyncTask and calls the listener on the main
 * thread. getInstance shares one provider and cache, while getNewInstance gives one with its own
 * cache.
 */
package com.ixdalio.meteocommon.appwidget;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.NetworkUtil;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.model.Live;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.DefaultAddresses;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;

public class LiveProvider {

    private static final boolean LOG = false;

    private static LiveProvider INSTANCE;

    private Live live;

    private LiveProvider() {
    }

    public static synchronized LiveProvider getNewInstance() {
        return new LiveProvider();
    }

    public static synchronized LiveProvider getInstance() {
        // Synchronized and lazy, so concurrent first calls still share one instance.
        if (INSTANCE == null) {
            INSTANCE = new LiveProvider();
        }
        return INSTANCE;
    }

    public static interface OnLiveLoadedListener {
        public void onLiveLoaded(Live live);
    }

    private Live loadLive(final Context context, MeteoAddress address) {

        Analytics.setAppStore(0);
        // The analytics ids are registered again on every load, before the first event is sent.
        Analytics.addId(Analytics.AnalyticsNetwork.GOOGLE, context.getString(R.string.ga_tracking_id));
        Analytics.addId(Analytics.AnalyticsNetwork.FLURRY, context.getString(R.string.flurry_api_key));
        Analytics.addId(Analytics.AnalyticsNetwork.FACEBOOK, context.getString(R.string.facebook_app_id));
        Analytics.addId(Analytics.AnalyticsNetwork.IDMOBILE, context.getPackageName());
        Analytics.getInstance(context).onEvent("live-loading", address.getGeonameid());

        String url = MeteoUtil.getProxyLiveUrl(context, address.getGeonameid());

        String key;
        String stringValue;
        JsonReader reader;
        try {
            InputStream in = NetworkUtil.getInputStreamForUrl(url);
            reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
            reader.beginObject();
            while (reader.hasNext()) {
                key = reader.nextName();
                // Peeked before the value is consumed, so it tells whether this key's value is
                // JSON null.
                boolean isNullToken = (reader.peek() == JsonToken.NULL);
                if (key.equals("success")) {
                    // These values are read and dropped only to move the reader past them.
                    reader.nextBoolean();
                } else if (key.equals("status")) {
                    reader.nextString();
                } else if (key.equals("error")) {
                    if (isNullToken) {
                        reader.nextNull();
                    } else {
                        stringValue = reader.nextString();
                        Log.e("IDMOBILE", "LiveProvider.loadLive: error=" + stringValue);
                    }
                } else if (key.equals("live")) {
                    if (isNullToken) {
                        reader.nextNull();
                    } else {
                        // Live consumes the nested object from the reader and is the source of the
                        // ParseException caught below.
                        live = new Live(reader);
                        live.setAddress(address);
                    }
                } else {
                    Log.e("IDMOBILE", "loadLive: unhandled json property " + key);
                    // Unknown keys are skipped whole so the reader stays aligned on the next name.
                    reader.skipValue();
                }
            }
            Analytics.getInstance(context).onEvent("live-loaded", address.getGeonameid());
            // Returns the field, so if the response has no non-null live key the previously cached
            // Live comes back unchanged.
            return live;
        } catch (IOException e) {
            Log.e("IDMOBILE", "LiveProvider.loadLive: IOException loading live", e);
        } catch (ParseException e) {
            Log.e("IDMOBILE", "LiveProvider.loadLive: ParseException loading live", e);
        }

        Analytics.getInstance(context).onEvent("live-failed", address.getGeonameid());
        // The background task stores this null in live, so a failed load also clears the cache.
        return null;
    }

    public void loadLiveAsync(final Context context, MeteoAddress address, final OnLiveLoadedListener finalListener) {
        if (address.getGeonameid() == null) {
            address = DefaultAddresses.getDefaultAddress(Config.COUNTRY_ISO2);
        }
        // The cache matches only if its address, set in loadLive, equals the requested one and it
        // is not expired; the listener is then called synchronously on the caller's thread.
        if (live != null && live.getAddress().equals(address)
                && !live.isExpired()) {
            finalListener.onLiveLoaded(live);
            return;
        }

        final MeteoAddress finalAddress = address;

        new AsyncTask<Integer, Integer, Integer>() {
            @Override
            protected Integer doInBackground(Integer... listSize) {
                if (!isCancelled()) {
                    live = loadLive(context, finalAddress);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (!isCancelled()) {
                    // Runs on the main thread; the listener may receive null after a failed load.
                    finalListener.onLiveLoaded(live);
                }
            }
        }.execute();
    }

    public Live getLive() {
        return live;
    }

}
