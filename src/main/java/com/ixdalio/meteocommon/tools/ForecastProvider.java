/*
 * Chooses the request by whether the address has a geonameid, builds its parameters, then
 * downloads, checks and parses the answer. Each path ends in one listener call: onForecastLoaded,
 * or onForecastFailedToLoad with a CAPTIVE_PORTAL, NETWORK or INTERNAL error. The request builders
 * and the parsing share PERIOD_HOURS.
 */
package com.ixdalio.meteocommon.tools;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.LoadingError;
import com.ixdalio.meteocommon.util.MeteoUtil;
import com.ixdalio.meteocommon.util.OnForecastLoadedListener;

import java.io.IOException;
import java.io.Reader;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the forecasts of an address in 6-hour periods, by its geonameid or, for a located place
 * without one, by reverse geolocation. Called on a worker thread it loads there; called on the UI
 * thread it loads on a pool thread. The listener is answered on the loading thread, with the
 * forecasts' address, load date, radar availability and season set.
 */
public class ForecastProvider {

    /**
     * Passed to both request builders and to getForecasts, so the parsed periods match those asked
     * for; changing it changes all three.
     */
    private static final int PERIOD_HOURS = 6;

    public void loadForecasts(Context context, MeteoAddress address, OnForecastLoadedListener listener) {
        // A null geonameid is the only test: such an address goes through reverse geolocation,
        // using its city, country and coordinates.
        if (address.getGeonameid() == null) {
            loadForecastsByReversegeoloc(context, address, listener);
        } else {
            loadForecastsByGeonameid(context, address, listener);
        }
    }

    public void loadForecastsByGeonameid(Context context, MeteoAddress address, OnForecastLoadedListener listener) {
        load(context, address, MeteoUtil.getForecastParams(context, address.getGeonameid(), PERIOD_HOURS), false, listener);
    }

    /**
     * The answer's "reverse" address, which carries the geonameid, replaces the located one.
     */
    public void loadForecastsByReversegeoloc(Context context, MeteoAddress address, OnForecastLoadedListener listener) {
        load(context, address, MeteoUtil.getReversegeolocParams(context, address.getCity(), address.getCountryISO2(),
                address.getLatitude(), address.getLongitude(), PERIOD_HOURS), true, listener);
    }

    private void load(final Context context, final MeteoAddress address, final String params, final boolean reverse,
                      final OnForecastLoadedListener listener) {
        Runnable loading = new Runnable() {
            @Override
            public void run() {
                fetch(context, address, params, reverse, listener);
            }
        };
        // Off the UI thread the load runs inline, so the caller's thread blocks until the listener
        // has been answered.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(loading);
        } else {
            loading.run();
        }
    }

    private void fetch(Context context, MeteoAddress address, String params, boolean reverse, OnForecastLoadedListener listener) {
        JSONObject json;
        try {
            Reader reader = MeteoUtil.getInputStreamReader(context, params, Config.SECURE_REQUESTS);
            // The whole body is read into memory first, so it can be checked for markup before
            // JSON parsing.
            StringBuilder body = new StringBuilder();
            char[] buffer = new char[4096];
            int n;
            while ((n = reader.read(buffer)) != -1) {
                body.append(buffer, 0, n);
            }
            reader.close();
            if (body.toString().trim().startsWith("<")) {
                // An HTML or XML page instead of JSON usually means a captive portal
                listener.onForecastFailedToLoad(new LoadingError(LoadingError.ErrorType.CAPTIVE_PORTAL, context.getString(R.string.error_captive_portal)));
                return;
            }
            json = new JSONObject(body.toString());
        } catch (IOException e) {
            // An IOException from opening or reading reports NETWORK, with its message from the
            // com.ixdalio.android resources.
            listener.onForecastFailedToLoad(new LoadingError(LoadingError.ErrorType.NETWORK, context.getString(com.ixdalio.android.R.string.not_connected)));
            return;
        } catch (JSONException e) {
            // Unparsable JSON is not reported here: json stays null, and the code below reports it
            // as INTERNAL, like an answer that getForecasts cannot turn into forecasts.
            json = null;
        }
        Forecasts forecasts = json == null ? null : MeteoUtil.getForecasts(json, PERIOD_HOURS);
        if (forecasts == null) {
            listener.onForecastFailedToLoad(new LoadingError(LoadingError.ErrorType.INTERNAL, context.getString(R.string.failed_page)));
            return;
        }
        // Only a reverse load looks for the answer's reverse address; when the answer has none,
        // the address given by the caller is kept.
        MeteoAddress reverseAddress = reverse ? MeteoUtil.getReverse(json) : null;
        forecasts.setAddress(reverseAddress != null ? reverseAddress : address);
        forecasts.setLoadDate(Calendar.getInstance());
        forecasts.setRadarDisponibility(MeteoUtil.getRadarDisponibility(json));
        // optString gives an empty string when extra is missing, so only the exact value winter
        // sets the flag.
        forecasts.setIsWinter("winter".equals(json.optString("extra")));
        listener.onForecastLoaded(forecasts);
    }

}
