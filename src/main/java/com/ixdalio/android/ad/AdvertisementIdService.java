package com.ixdalio.android.ad;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.MdUtil;

import java.io.IOException;
import java.util.UUID;

/**
 * Class to check and store the Advertisement ID, that tells if the user wants
 * personalized ads or not. It is set by the OS and should be used
 * by all ad implementations to change ad content.
 *
 * If no Advertisement ID is available, the md5 of the Android ID, formatted as a UUID,
 * is used instead.
 */
public class AdvertisementIdService {

    private static final boolean LOG = false;

    public static boolean ADVERTISING_ID_CHECKED;
    private static String ADVERTISING_ID;
    /**
     * Defaults to true, so the fallback branch, which never updates it, reports limited ad
     * tracking.
     */
    private static boolean IS_LIMIT_AD_TRACKING_ENABLED = true;
    public static boolean ADVERTISING_ID_SUCCEED;


    /**
     * Check the Android Advertising ID.
     * Should be called in background thread. Check calculates only once.
     *
     * @param context App context.
     */
    public static void check(final Context context) {

        // Later calls return at once, so the ID is worked out only once per process, even if the
        // first try fell back to the Android ID.
        if (ADVERTISING_ID_CHECKED) {
            return;
        }

        // Stays null when any of the caught exceptions is thrown, which sends control to the
        // fallback branch.
        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (GooglePlayServicesNotAvailableException
                | SecurityException
                | GooglePlayServicesRepairableException
                | IOException
                | IllegalStateException e) {
            // falls back to the Android ID below
        }

        // Set before ADVERTISING_ID so that both describe the same source once
        // ADVERTISING_ID_CHECKED becomes true.
        ADVERTISING_ID_SUCCEED = adInfo != null;
        if (adInfo == null) {
            ADVERTISING_ID = AppUtil.getAndroidId(context);
            ADVERTISING_ID = MdUtil.md5(ADVERTISING_ID);
            // Splits a hex digest into UUID groups of 8-4-4-4-rest. For example,
            // "0123456789abcdef0123456789abcdef" becomes "01234567-89ab-cdef-0123-456789abcdef".
            // If the input is shorter than 20 hex characters, nothing is replaced.
            ADVERTISING_ID = ADVERTISING_ID.replaceFirst(
                    "([0-9a-fA-F]{8})([0-9a-fA-F]{4})([0-9a-fA-F]{4})([0-9a-fA-F]{4})([0-9a-fA-F]+)",
                    "$1-$2-$3-$4-$5");
            // Parsing and printing again gives the canonical lowercase UUID form. UUID.fromString
            // throws IllegalArgumentException when the string has no dashed groups.
            ADVERTISING_ID = UUID.fromString(ADVERTISING_ID).toString();

        } else {
            ADVERTISING_ID = adInfo.getId();
            IS_LIMIT_AD_TRACKING_ENABLED = adInfo.isLimitAdTrackingEnabled();
        }

        // Set last, so a true value means the ID and flags above have already been assigned.
        ADVERTISING_ID_CHECKED = true;

    }// check


    /**
     * Check the Advertisement ID and warn the listener on split-thread
     *
     * @param context  App context.
     * @param listener Object Listener on UI-thread.
     */
    public static void checkAsync(final Context context, final OnAdvertisementIdListener listener) {
        // When the ID is already known, the listener is called right away on the calling thread.
        if (ADVERTISING_ID_CHECKED) {
            if (listener != null) {
                listener.onAdvertisementIdSet(ADVERTISING_ID, IS_LIMIT_AD_TRACKING_ENABLED,
                        ADVERTISING_ID_SUCCEED);
            }

        } else {
            // When the ID is not yet known, check runs off the UI thread. The listener is then
            // called through publishProgress, which moves the call onto the UI thread.
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object... objects) {
                    AdvertisementIdService.check(context);
                    publishProgress();
                    return null;
                }

                @Override
                protected void onProgressUpdate(Object... values) {
                    if (listener != null) {
                        listener.onAdvertisementIdSet(ADVERTISING_ID, IS_LIMIT_AD_TRACKING_ENABLED,
                                ADVERTISING_ID_SUCCEED);
                    }
                }
            }.execute();
        }
    }


    /**
     * @return True if the device has an advertisement-id provided by Google.
     * If it's custom (generated by MdUtil), returns false.
     */
    public static boolean isGoogleAdvertisementId() {
        return ADVERTISING_ID_SUCCEED;
    }


    /**
     * @return True once the ID has been checked.
     */
    public static boolean isIdChecked() {
        return ADVERTISING_ID_CHECKED;
    }

    /**
     * Null until check has completed.
     */
    public static String getAdvertisingId() {
        return ADVERTISING_ID;
    }

    public static boolean isLimitAdTrackingEnabled() {
        return IS_LIMIT_AD_TRACKING_ENABLED;
    }

    public interface OnAdvertisementIdListener {
        /**
         * Warns the listener of the idfa.
         *
         * @param idfa                     the advertising ID
         * @param isLimitAdTrackingEnabled true if User wants non-personalized ads
         * @param advertisementIdSucceed   false if we get a custom-id (generated by MdUtil)
         */
        void onAdvertisementIdSet(String idfa, boolean isLimitAdTrackingEnabled,
                                  boolean advertisementIdSucceed);
    }
}
