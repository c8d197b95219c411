/*
 * Checks at most once every 24 hours whether a newer version of the app is published, and offers a
 * dialog that sends the user to the store page. checkForUpdate stores the check time in the
 * default shared preferences, then runs fetchApkUrl on a background thread, which downloads a JSON
 * document and compares its dotted version with the installed one. When the published version is
 * newer, the URL is handed to the callback through a Handler on the calling thread. install shows
 * the store dialog and destroy dismisses it; the url and dialog fields hold this state between
 * calls.
 */
package com.ixdalio.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixdalio.android.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {

    private static final String LOGTAG = "APPLIB";
    public static boolean LOG = false;

    public static final String VERSION_BASE_URL = "https://updates.example/appversion.php?id=";

    public static final String PREFERENCE_VERSION_CHECK_DATE = "version_check_date";

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, which still fits in an int.
     */
    public static final int VERSION_CHECK_MIN_DELAY = 1000 * 60 * 60 * 24; // 24 hours

    public static final int INSTALL_PERMISSION_REQUEST_ID = 10586;

    public interface OnUpdateAvailableCallback {
        void onUpdateAvailable(String url, File file);
    }

    /**
     * Written by the background thread in checkForUpdate and read by the posted callback.
     */
    private String url;

    private AlertDialog dialog;


    public UpdateManager() {

    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must be called from a
     * thread that has one, such as the main thread.
     */
    public void checkForUpdate(final Activity activity, final OnUpdateAvailableCallback onUpdateAvailableCallback) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        long lastCheck = prefs.getLong(PREFERENCE_VERSION_CHECK_DATE, 0);
        if (LOG) Log.d(LOGTAG, "UpdateManager.checkForUpdate: lastCheck="+lastCheck+" elapsed="+(System.currentTimeMillis() - lastCheck));
        // A missing preference reads as 0, so the first call always checks. Otherwise, with
        // lastCheck = 1,000,000, a check runs only once the clock passes 87,400,000.
        if (System.currentTimeMillis() > lastCheck + VERSION_CHECK_MIN_DELAY) {
            // The timestamp is saved before the fetch starts, so a failed or empty fetch still
            // blocks another attempt for 24 hours.
            prefs.edit().putLong(PREFERENCE_VERSION_CHECK_DATE, System.currentTimeMillis()).commit();
            final Handler handler = new Handler();
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    // A null result covers both "no newer version" and every kind of failure, so
                    // the callback is simply not called.
                    url = fetchApkUrl(activity);
                    if (LOG) Log.d(LOGTAG, "UpdateManager.checkForUpdate: url="+url);
                    if (url != null && onUpdateAvailableCallback != null) {
                        // Posting hands the callback to the thread that created the Handler rather
                        // than this worker thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The file argument is always null here; only the URL is supplied.
                                onUpdateAvailableCallback.onUpdateAvailable(url, null);
                            }
                        });
                    }
                }
            })).start();
        }

    }

    public void install(final Activity activity, final boolean cancelable) {

        if (LOG) Log.d(LOGTAG, "UpdateManager.install");

        // Only one dialog reference is kept, so a second install call replaces the reference that
        // destroy will dismiss.
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.update_title)
                .setMessage(R.string.update_gplay)
                .setPositiveButton(R.string.update_action, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the URL formed by appending the package name to
                        // AppUtil.getRateUrl(0).
                        activity.startActivity(AppUtil.getUrlIntent(AppUtil.getRateUrl(0) + activity.getPackageName()));
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // When not cancelable, back-pressing out of the dialog still sends the
                        // user to the store instead of simply closing it.
                        if (cancelable) {
                            dialog.dismiss();
                        } else {
                            activity.startActivity(AppUtil.getUrlIntent(AppUtil.getRateUrl(0) + activity.getPackageName()));
                        }
                    }
                })
                .create();
        dialog.show();

    }

    public boolean handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (LOG) Log.d(LOGTAG, "UpdateManager.handleOnActivityResult: requestCode="+requestCode+" resultCode="+resultCode+" data="+data);

        // resultCode and data are only logged; the return value tells the caller whether this
        // request code was consumed.
        return (requestCode == INSTALL_PERMISSION_REQUEST_ID);
    }

    public void destroy() {

        if (dialog != null) {
            dialog.dismiss();
            // Clearing the reference makes a second destroy call do nothing.
            dialog = null;
        }

    }

    private String fetchApkUrl(Activity activity) {
        String id = activity.getPackageName();
        // The query carries the package name and the store name, so the server can answer per app
        // and per store.
        String versionUrl = VERSION_BASE_URL + id + "&store=" + AppUtil.getStoreName(0);
        if (LOG) Log.e(LOGTAG, "UpdateManager.fetchApkUrl: versionUrl="+versionUrl);
        InputStream is = null;
        try {
            is = NetworkUtil.getInputStreamForUrl(versionUrl);
        } catch (IOException e) {
            Log.e(LOGTAG, "UpdateManager.fetchApkUrl: IOException, " + e, e);
        }
        // When the stream could not be opened, the method falls through and returns null.
        if (is != null) {
            try {
                JSONObject json = new JSONObject(StringUtil.getString(is));
                String url = null;
                // getString throws JSONException when "version" is missing; that is caught below
                // and also yields null.
                String update = json.getString("version");
                boolean hasUpdate = false;
                if (update != null && !"".equals(update)) {
                    url = json.getString("url");
                    if (LOG) Log.e(LOGTAG, "UpdateManager.fetchApkUrl: update=" + update + " current=" + AppUtil.getVersionName(activity));
                    try {
                        // The parts are compared as integers, not as text. For example, published
                        // "2.10.0" against installed "2.9.3": majors are equal and 10 > 9, so an
                        // update is reported.
                        String[] newValues = update.split("\\.");
                        // A version with fewer than three parts throws an
                        // IndexOutOfBoundsException subclass, and a non-numeric part throws
                        // NumberFormatException. Both leave hasUpdate false, and any parts after
                        // the third are ignored.
                        int newMajor = Integer.parseInt(newValues[0]);
                        int newMinor = Integer.parseInt(newValues[1]);
                        int newBuild = Integer.parseInt(newValues[2]);
                        if (LOG) Log.d(LOGTAG, "UpdateManager.fetchApkUrl: newMajor="+newMajor + " newMinor="+newMinor+" newBuild="+newBuild);
                        String[] currentValues = AppUtil.getVersionName(activity).split("\\.");
                        int currentMajor = Integer.parseInt(currentValues[0]);
                        int currentMinor = Integer.parseInt(currentValues[1]);
                        int currentBuild = Integer.parseInt(currentValues[2]);
                        if (LOG) Log.d(LOGTAG, "UpdateManager.fetchApkUrl: currentMajor="+currentMajor + " currentMinor="+currentMinor+" currentBuild="+currentBuild);
                        // Lexicographic comparison of (major, minor, build); an equal or older
                        // published version is never reported.
                        if (newMajor > currentMajor
                                || newMajor == currentMajor && newMinor > currentMinor
                                || newMajor == currentMajor && newMinor == currentMinor && newBuild > currentBuild) {
                            hasUpdate = true;
                        }
                    } catch (NumberFormatException e) {
                        if (LOG) Log.e(LOGTAG, "UpdateManager.fetchApkUrl: NumberFormatException parsing version " + e, e);
                    } catch (IndexOutOfBoundsException e) {
                        if (LOG) Log.e(LOGTAG, "UpdateManager.fetchApkUrl: IndexOutOfBoundsException parsing version " + e, e);
                    }
                } else {
                    if (LOG) Log.i(LOGTAG,"UpdateManager.fetchApkUrl: no version");
                }
                if (hasUpdate) {
                    return url;
                }
            } catch (JSONException e) {
                Log.e(LOGTAG, "UpdateManager.fetchApkUrl: JSONException parsing json, " + e, e);
            }
        }
        return null;
    }

}
