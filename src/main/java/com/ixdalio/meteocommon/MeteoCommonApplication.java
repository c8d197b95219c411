/*
 * Base Application that publishes itself in the static INSTANCE as soon as it is constructed and
 * installs MultiDex before onCreate. It then loads a class by name and initialises Mobizco with
 * the Firebase sender id resource. App-wide objects (media player, web view, current AsyncTask, ad
 * view manager) sit behind plain getters and setters. It owns at most one UpdateManager:
 * checkForUpdates creates it, handleUpdateManagerOnActivityResult forwards activity results to it,
 * and destroyUpdateManager releases it so a later check can start again.
 */
package com.ixdalio.meteocommon;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;

import androidx.multidex.MultiDex;

import com.ixdalio.android.Mobizco;
import com.ixdalio.android.util.UpdateManager;
import com.ixdalio.android.widget.SimpleWebView;

import java.io.File;

public abstract class MeteoCommonApplication extends Application {

    private static final boolean LOG = false;

    protected MediaPlayer player;

    private SimpleWebView simpleWebView;

    private AsyncTask currentTask;

    protected static MeteoCommonApplication INSTANCE;

    private UpdateManager updateManager;

    private AdViewManager adViewManager;

    public static final int REQUEST_CODE_PRIVACY = 17563;

    public MeteoCommonApplication() {
        // Set in the constructor, so INSTANCE is usable even before onCreate runs.
        INSTANCE = this;
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);

        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can be
        // loaded by the code that follows.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Loads and initialises the class if it is on the classpath; when it is absent the
            // exception is swallowed and startup continues.
            Class.forName("com.ixdalio.meteo.MeteoActivity");
        } catch (ClassNotFoundException e) {
        }

        Mobizco.init(this, getString(R.string.firebase_sender_id));
    }

    public void checkForUpdates(final Activity activity) {
        // Only the first call starts an update check; later calls do nothing while updateManager
        // is non-null, until destroyUpdateManager clears it.
        if (updateManager == null) {
            updateManager = new UpdateManager();
            updateManager.checkForUpdate(activity, new UpdateManager.OnUpdateAvailableCallback() {
                @Override
                public void onUpdateAvailable(String releaseNotes, File apkFile) {
                    // The update check calls back later, so this re-checks that the activity is
                    // still alive and that destroyUpdateManager has not cleared the manager in
                    // between.
                    if (!activity.isFinishing() && updateManager != null) {
                        updateManager.install(activity, true);
                    }
                }
            });
        }
    }

    public boolean handleUpdateManagerOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (updateManager != null) {
            return updateManager.handleOnActivityResult(requestCode, resultCode, data);
        } else {
            // With no manager nothing can consume the result, so false tells the caller it was not
            // handled.
            return false;
        }
    }

    public void destroyUpdateManager() {
        if (updateManager != null) {
            updateManager.destroy();
            // Clearing the field lets the next checkForUpdates create a fresh manager.
            updateManager = null;
        }
    }

    public AdViewManager getAdViewManager() {
        return adViewManager;
    }

    public AsyncTask getCurrentTask() {
        return currentTask;
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    public SimpleWebView getSimpleWebView() {
        return simpleWebView;
    }

    public void setAdViewManager(AdViewManager adViewManager) {
        this.adViewManager = adViewManager;
    }

    public void setCurrentTask(AsyncTask currentTask) {
        this.currentTask = currentTask;
    }

    public void setPlayer(MediaPlayer player) {
        this.player = player;
    }

    public void setSimpleWebView(SimpleWebView simpleWebView) {
        this.simpleWebView = simpleWebView;
    }
}
