/*
 * Starts its work from the constructor, so creating it is the request: privacy choice, then
 * permission, then a network fix raced against a timeout, then the stored location or geo-IP. The
 * answered flag, set by stop, makes the fix and the timeout exclusive: whichever comes first stops
 * both the updates and the timer, and the other then does nothing. Both run on the main looper, so
 * the flag needs no locking.
 */
package com.ixdalio.meteocommon.tools;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ixdalio.android.util.GeoipLocationProvider;
import com.ixdalio.android.util.PrivacyDao;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.dao.AdDao;

/**
 * Finds the device's location once, asking for the coarse location permission first. A network
 * fix is kept as AdDao's last location; when none comes within 10 s (or the network provider is
 * off), the last location is used, else the geo-IP guess. Answers on the UI thread, with null when
 * the permission is refused or nothing is found, and at once when the user said no to location.
 */
public class MeteoLocationProvider {

    private static final long FIX_TIMEOUT = 10000;

    public interface OnLocationFoundListener {
        void onLocationFound(Location location);
    }

    private final BaseActivity activity;
    private final OnLocationFoundListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationManager locationManager;
    private boolean answered = false;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // A fix counts only when no answer was given yet; it is stored so a later run can fall
            // back to it.
            if (stop()) {
                new AdDao(activity).saveLastLocation(location);
                listener.onLocationFound(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            useFallback();
        }
    };

    public MeteoLocationProvider(BaseActivity activity, OnLocationFoundListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Only an explicit false skips the request, and the listener is then called before the
        // constructor returns; null goes on to the permission request.
        if (Boolean.FALSE.equals(new PrivacyDao(activity).getUseLocation())) {
            listener.onLocationFound(null);
            return;
        }
        activity.requestLocationPermission(new BaseActivity.LocationPermissionRequester() {
            @Override
            public void onPermissionGranted() {
                requestFix();
            }

            @Override
            public void onPermissionNotGranted() {
                MeteoLocationProvider.this.listener.onLocationFound(null);
            }
        });
    }

    private void requestFix() {
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // With the network provider off there is nothing to wait for, so the fallback runs at
        // once.
        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            useFallback();
            return;
        }
        // Asks for at most one update per second and per metre; the first one that arrives ends
        // the request.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, locationListener, Looper.getMainLooper());
        handler.postDelayed(timeout, FIX_TIMEOUT);
    }

    /**
     * Ends the fix request; false when an answer was already given.
     */
    private boolean stop() {
        if (answered) {
            return false;
        }
        answered = true;
        handler.removeCallbacks(timeout);
        // locationManager is always set by then, as stop runs only after requestFix has assigned
        // it.
        locationManager.removeUpdates(locationListener);
        return true;
    }

    private void useFallback() {
        if (!stop()) {
            return;
        }
        // The stored location may come from an earlier run; it is used however old it is.
        Location last = new AdDao(activity).getLastLocation();
        if (last != null) {
            listener.onLocationFound(last);
            return;
        }
        // Last resort; its result goes to the listener as given.
        new GeoipLocationProvider(activity, new GeoipLocationProvider.LocationListener() {
            @Override
            public void onLocationSet(Location location) {
                listener.onLocationFound(location);
            }
        }).request();
    }

}
