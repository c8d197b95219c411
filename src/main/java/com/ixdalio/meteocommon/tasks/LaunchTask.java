package com.ixdalio.meteocommon.tasks;

import android.location.Location;
import android.os.AsyncTask;

import com.ixdalio.android.TaskListener;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.NetworkUtil;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.MainActivity;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.dao.ForecastDao;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.tools.AddressProvider;
import com.ixdalio.meteocommon.tools.ForecastProvider;
import com.ixdalio.meteocommon.tools.MeteoLocationProvider;
import com.ixdalio.meteocommon.util.DefaultAddresses;
import com.ixdalio.meteocommon.util.LoadingError;
import com.ixdalio.meteocommon.util.OnAddressesFoundListener;
import com.ixdalio.meteocommon.util.OnForecastLoadedListener;

import java.util.List;

/**
 * Task executed when opening the application.
 *
 */
public class LaunchTask extends AsyncTask implements MeteoLocationProvider.OnLocationFoundListener, OnForecastLoadedListener {

    // DEBUG
    private static final boolean LOG = false;

    private MainActivity activity;
    private TaskListener listener;

    private Forecasts forecasts;
    private LoadingError error;

    public LaunchTask(MainActivity activity, TaskListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object... params) {

        if (NetworkUtil.isConnected(activity)) {
            String connexionType = NetworkUtil.getConnexionTypeName(activity);
            Analytics.getInstance(activity).onEvent("network", connexionType);

        } else {
            Analytics.getInstance(activity).onEvent("network", "none");
        }

        if (isCancelled()) {
            return null;
        }

        if (isCancelled()) {
            return null;
        }

        AddressDao addressDao = new AddressDao(activity);
        MeteoAddress currentCity = addressDao.getCurrentCity();

        if (isCancelled()) {
            return null;
        }

        OptionDao optionDao = new OptionDao(activity);
        boolean autolocation = optionDao.getAutolocation();
        // Saved forecasts are reused only without autolocation and with a stored current city;
        // otherwise the device is located.
        if (!autolocation && currentCity != null) {

            ForecastDao forecastDao = new ForecastDao(activity);
            Forecasts savedForecasts = forecastDao.getForecasts();
            boolean needLoadForecast = true;
            if (savedForecasts != null) {
                needLoadForecast = savedForecasts.isOutOfDate();

                // Saved forecasts of another city switch to the saved address and force a reload.
                if (savedForecasts.getAddress() != null && !savedForecasts.getAddress().equals(currentCity)) {
                    currentCity = savedForecasts.getAddress();
                    needLoadForecast = true;
                }
            }

            if (needLoadForecast) {
                if (currentCity.getGeonameid() == null) {
                    // No geonameid: load by coordinates
                    new ForecastProvider().loadForecastsByReversegeoloc(activity, currentCity, this);
                } else {
                    new ForecastProvider().loadForecastsByGeonameid(activity, currentCity, this);
                }
            } else {
                // No need to reload forecast now
                forecasts = savedForecasts;
                // Cached, up-to-date forecasts are delivered at once without a network call.
                publishProgress();
            }

        } else {
            // Locate the device
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Created on the UI thread; the provider reports back through onLocationFound.
                    new MeteoLocationProvider(activity, LaunchTask.this);
                }
            });
        }

        return null;
    }

    @Override
    public void onLocationFound(Location location) {
        if (isCancelled()) {
            return;
        }

        if (location == null) {

            // Without a location, fall back to the stored city, then to a default for the
            // configured or locale country.
            MeteoAddress currentCity = new AddressDao(activity).getCurrentCity();
            if (currentCity == null) {
                String countryIso2 = Config.COUNTRY_ISO2;
                if (countryIso2 == null) {
                    countryIso2 = activity.getResources().getConfiguration().locale.getCountry();
                }
                // Default address
                currentCity = DefaultAddresses.getDefaultAddress(countryIso2);
            }
            new ForecastProvider().loadForecastsByReversegeoloc(activity, currentCity, this);

        } else {
            // Clears any earlier outcome before a fresh address search, so an old error cannot
            // mask the new result.
            forecasts = null;
            error = null;

            AddressProvider.searchAddresses(activity, location.getLatitude(), location.getLongitude(), new OnAddressesFoundListener() {

                @Override
                public void onAddressesFound(List<MeteoAddress> addresses, boolean error) {
                    if (error || addresses == null || addresses.size() <= 0) {
                        // Any search error or empty result loads forecasts for the default address
                        // of Config.COUNTRY_ISO2, which may be null here.
                        new ForecastProvider().loadForecastsByGeonameid(activity, DefaultAddresses.getDefaultAddress(Config.COUNTRY_ISO2), LaunchTask.this);
                    } else {
                        new ForecastProvider().loadForecastsByReversegeoloc(activity, addresses.get(0), LaunchTask.this);
                    }
                }

            });
        }

    }

    @Override
    public void onForecastLoaded(Forecasts result) {
        forecasts = result;
        publishProgress();
    }

    @Override
    public void onForecastFailedToLoad(LoadingError e) {
        error = e;
        forecasts = null;
        publishProgress();
    }


    @Override
    protected void onProgressUpdate(Object... values) {
        if (isCancelled()) {
            return;
        }

        if (listener != null) {
            // Success requires both no error and non-null forecasts; otherwise onFailed gets the
            // error, which may be null.
            if (error == null && forecasts != null) {
                listener.onSucceed(forecasts);
            } else {
                listener.onFailed(error);
            }
        }
    }

    @Override
    protected void onCancelled() {
        listener.onCancelled();
    }

}
