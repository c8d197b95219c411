/*
 * Loads a Radar for an address and hands it to a TaskListener. doInBackground calls
 * loadRadarWithNames, which builds a proxy URL on a nested AsyncTask, parses the JSON reply into a
 * Radar and saves it with RadarDao. That nested task then returns the Radar, or null, through
 * onRadarLoaded on this object. onRadarLoaded stores it in the radar field and calls
 * publishProgress, so onProgressUpdate reads that shared field to choose onSucceed or onFailed(0).
 */
package com.ixdalio.meteocommon.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.stream.JsonReader;
import com.ixdalio.android.TaskListener;
import com.ixdalio.android.util.NetworkUtil;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.dao.RadarDao;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.Radar;
import com.ixdalio.meteocommon.util.MeteoUtil;
import com.ixdalio.meteocommon.util.OnRadarLoadedListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.Calendar;

/**
 * Loads radar data for an address
 *
 */
public class GetRadarTask extends AsyncTask implements OnRadarLoadedListener {

    // DEBUG
    private static final boolean LOG = false;

    private Context context;
    private MeteoAddress address;
    private TaskListener listener;

    /**
     * Expected to be "radar", "precipitation" or "satellite". When it is null the nested task
     * skips the download, radar stays null, and the listener gets onFailed(0).
     */
    private String radarType;
    /**
     * Written only by onRadarLoaded. A null value means nothing could be loaded.
     */
    private Radar radar;

    public GetRadarTask(Context context, MeteoAddress address, String radarType, TaskListener listener) {
        this.context = context;
        this.address = address;
        this.listener = listener;
        this.radarType = radarType;
    }

    @Override
    protected Object doInBackground(Object... params) {
        if (isCancelled()) {
            return null;
        }

        // Passes this object as the callback, so the nested task's result comes back through
        // onRadarLoaded.
        loadRadarWithNames(context, address, radarType, this);

        return null;
    }

    @Override
    public void onRadarLoaded(Radar radar) {
        this.radar = radar;
        // Sends no values, because onProgressUpdate reads the radar field instead.
        publishProgress();
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        if (isCancelled()) {
            return;
        }

        // Null covers three cases: a null radar type, an IOException during the fetch, and a parse
        // that returned null.
        if (radar == null) {
            listener.onFailed(0);
        } else {
            listener.onSucceed(radar);
        }
    }

    @Override
    protected void onCancelled() {
        listener.onCancelled();
    }



    public void loadRadarWithNames(final Context context, final MeteoAddress address, final String radarType,
                                   final OnRadarLoadedListener listener) {

        new AsyncTask<Integer, Integer, Integer>() {

            // This field is separate from the outer task's radar and is only copied across by
            // onPostExecute.
            private Radar radar;

            @Override
            protected Integer doInBackground(Integer... params) {
                if (radarType != null) {
                    try {
                        String url = getProxyRadarNamesUrl(context, radarType, address);
                        InputStream is = NetworkUtil.getInputStreamForUrl(url);
                        JsonReader jsonReader = new JsonReader(new InputStreamReader(is, "UTF-8"));

                        radar = Radar.getRadarFromJsonReader(context, jsonReader, radarType);

                        // Only a parsed radar is tagged with its address and the current time as
                        // load date, and then persisted.
                        if (radar != null) {
                            radar.setAddress(address);
                            radar.setLoadDate(Calendar.getInstance());
                            RadarDao radarDao = new RadarDao(context);
                            radarDao.saveRadar(radar);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                return 0;
            }

            @Override
            protected void onPostExecute(Integer integer) {
                // onPostExecute runs on the main thread and forwards the radar even when it is
                // null, so the listener always gets a reply.
                listener.onRadarLoaded(radar);
            }

        }.execute();

    }


    /**
     * Builds the query "cmd=mapradar&format=url&id=<geonameid>[&country=<ISO2>]&type=<short
     * type>&<checksum params>". It turns that into a URI with MeteoUtil.getMeteoURI and returns
     * null when no URI results. The country comes from the address and is left out when the
     * address has none.
     */
    public static String getProxyRadarNamesUrl(Context context, String radarType, MeteoAddress address) {
        String shortRadarType = getShortRadarTypeString(radarType);

        String langue = MeteoUtil.getLanguage(context);
        String checksumAppVersionLangParams = MeteoUtil.getChecksumAppVersionLangParams(context, langue);

        StringBuilder urlBuilder = new StringBuilder();

        urlBuilder.append("cmd=mapradar");
        urlBuilder.append("&format=url");
        urlBuilder.append("&id=").append(address.getGeonameid());
        if (address.getCountryISO2() != null) {
            urlBuilder.append("&country=").append(address.getCountryISO2());
        }
        urlBuilder.append("&type=").append(shortRadarType);
        urlBuilder.append("&").append(checksumAppVersionLangParams);

        URI uri = MeteoUtil.getMeteoURI(urlBuilder.toString());

        if (uri == null) {
            return null;
        } else {
            return uri.toASCIIString();
        }
    }

    /**
     * Maps "radar" to "radar", "precipitation" to "precip" and "satellite" to "sat"; for example
     * "satellite" gives "sat". Any other value, including a different letter case, throws
     * IllegalStateException, and a null value throws NullPointerException at the first equals.
     */
    private static String getShortRadarTypeString(String radarType) {
        String shortRadarType;
        if (radarType.equals("radar")) {
            shortRadarType = "radar";
        } else if (radarType.equals("precipitation")) {
            shortRadarType = "precip";
        } else if (radarType.equals("satellite")) {
            shortRadarType = "sat";
        } else {
            throw new IllegalStateException("Illegal radar type: " + radarType);
        }
        return shortRadarType;
    }

    /**
     * Builds the same query as getProxyRadarNamesUrl but without "&format=url". The country is
     * taken from Config.COUNTRY_ISO2 rather than from the address.
     */
    public static String getProxyRadarUrl(Context context, String radarType, MeteoAddress address) {
        String shortRadarType = getShortRadarTypeString(radarType);

        String langue = MeteoUtil.getLanguage(context);
        String checksumAppVersionLangParams = MeteoUtil.getChecksumAppVersionLangParams(context, langue);

        StringBuilder urlBuilder = new StringBuilder();

        urlBuilder.append("cmd=mapradar");
        urlBuilder.append("&id=").append(address.getGeonameid());
        if (Config.COUNTRY_ISO2 != null) {
            urlBuilder.append("&country=").append(Config.COUNTRY_ISO2);
        }
        urlBuilder.append("&type=").append(shortRadarType);
        urlBuilder.append("&").append(checksumAppVersionLangParams);

        URI uri = MeteoUtil.getMeteoURI(urlBuilder.toString());

        if (uri == null) {
            return null;
        } else {
            return uri.toASCIIString();
        }
    }

}
