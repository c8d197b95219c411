/*
 * Decides when to show an interstitial or a "moreapps" popup and then shows it, using rules
 * fetched as JSON from a web service and cached in the app's SharedPreferences. Callers report app
 * starts and loads through notifyStart and notifyLoad. Each call bumps a persisted counter, loads
 * the rules in an AsyncTask if none are held, and picks at most one popup through
 * shouldPopupAtStart or shouldPopupAtLoad plus getPriority. The pick waits in popupOnNextAction
 * until the next notifyAction shows it. Interstitials are loaded and shown through Runnables the
 * caller registers with setLoadInterstitial and setShowInterstitial, and the caller reports a
 * finished load through onInterstitialLoaded.
 */
package com.ixdalio.android.popup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.ixdalio.android.TaskListener;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.moreapps.MoreappsManager;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.NetworkUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PopupManager {

    // Set to true to show test popups instead of loading them from network
    public static boolean USE_TEST_POPUPS = false;
    /**
     * When true, the branches below log their decisions under the POPUPMGR tag. The messages in
     * getTestPopups, setApp and the DEBUG_FORCE_LOADING branch are logged regardless of this flag.
     */
    public static boolean LOG_POPUPS = false;

    // Set to true to force loading popups from network
    public static boolean DEBUG_FORCE_LOADING = false;

    // 60 minutes
    public static final long VALIDITY_TIME = 60 * 60;

    /**
     * Key of the first-construction timestamp in milliseconds. Either constructor writes it, and
     * only when no value is stored yet.
     */
    public static final String PREFERENCE_CREATION_TIME = "popup_creation_time";

    /**
     * Prefix for the per-type keys. The prefix plus the type number holds the rule's JSON. The
     * same key plus "_last_popup_time" holds when that type was last shown, in milliseconds.
     */
    public static final String PREFERENCE_ITEM_PREFIX = "popup_item_";

    /**
     * Persisted counters of reported starts and loads. incrementPopupCount bumps them and
     * getPopupCount reads them, and no method in this class resets them.
     */
    public static final String PREFERENCE_START_COUNT = "popup_start_count";
    public static final String PREFERENCE_LOAD_COUNT = "popup_load_count";

    /**
     * Time in milliseconds of the last save of rules after a load. isOutOfDate measures the rules'
     * age from it.
     */
    public static final String PREFERENCE_LOAD_TIME = "popup_load_time";

    public static final String PREFERENCE_COUNT_LOAD = "popup_count_load";

    public static final String PREFERENCE_COUNT_START = "popup_count_start";

    public static final String PREFERENCE_COUNT_DAY = "popup_count_day";

    public static final String PREFERENCE_COUNT_WEEK = "popup_count_week";

    public static final String PREFERENCE_COUNT_MONTH = "popup_count_month";

    public static final String PREFERENCE_COUNT_FORALL = "popup_count_forall";

    private Context context;
    /**
     * Whether load should also prefetch the moreapps content once the rules are in place.
     */
    private boolean loadMoreapps;
    private String language;
    /**
     * Store code passed to AppUtil.getStoreName. Only store 0 creates a MoreappsManager and keeps
     * moreapps rules from the network.
     */
    private int store = 0;
    /**
     * Rules keyed by popup type. The field stays null until a load finishes or test popups are
     * installed. It is written on the AsyncTask's background thread and read by the notify and
     * show methods.
     */
    private Map<Integer, Popup> popups;
    /**
     * Package name sent in the network query; setApp can replace it.
     */
    private String app;
    private String version;
    private MoreappsManager moreappsManager;
    /**
     * The running load AsyncTask. While it is non-null, load refuses to start another one. It is
     * cleared at the end of doInBackground and by abort.
     */
    private AsyncTask task = null;
    private SharedPreferences preferences;
    /**
     * First-run time in milliseconds, read from or written to PREFERENCE_CREATION_TIME by the
     * constructors.
     */
    private long creationTime;
    /**
     * Set by onInterstitialLoaded. showPopup reads it to choose between showing at once and asking
     * the caller to load an interstitial first.
     */
    private boolean isInterstitialLoaded = false;
    /**
     * Moment an interstitial was requested while none was loaded, or -1 when nothing is waiting.
     * onInterstitialLoaded consumes it and resets it to -1.
     */
    private long interstitalTriggerTime = -1;
    /**
     * One-way stop flag, set by abort and by showMoreapps while a popup is showing. No method in
     * this class clears it.
     */
    private boolean aborted = false;
    /**
     * Guards against overlapping popups. showPopup refuses to start while it is true, and the show
     * callbacks clear it when they complete.
     */
    private boolean isShowing = false;
    /**
     * Limits the automatic moreapps popup to one showing per instance. showMoreapps also sets it
     * after a successful show.
     */
    private boolean moreappsPopupViewed = false;
    private Runnable loadInterstitialRunnable;
    private Runnable showInterstitialRunnable;
    /**
     * Popup chosen by notifyStart or notifyLoad, shown and cleared by the next notifyAction. A
     * later non-null choice overwrites an unshown earlier one; a null choice leaves it in place.
     */
    private Popup popupOnNextAction = null;

    /**
     * Builds a manager without registering analytics IDs. The version name, the package name and
     * the preference file (named after the package) are fixed here.
     */
    public PopupManager(Context context, int store, String language, boolean loadMoreappsAnyway) {
        if (LOG_POPUPS) {
            Log.i("POPUPMGR", "PopupManager.new: loadMoreappsAnyway=" + loadMoreappsAnyway);
        }
        this.context = context;
        this.loadMoreapps = loadMoreappsAnyway;
        this.language = language;
        this.store = store;
        version = AppUtil.getVersionName(context);
        if (LOG_POPUPS) {
            Log.i("POPUPMGR", "PopupManager.new: packageName=" + context.getPackageName());
        }
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        creationTime = preferences.getLong(PREFERENCE_CREATION_TIME, 0);
        // Only the first construction records the time. commit writes synchronously, so later
        // instances read the stored value back.
        if (creationTime == 0) {
            creationTime = System.currentTimeMillis();
            preferences.edit().putLong(PREFERENCE_CREATION_TIME, creationTime).commit();
        }
        this.app = context.getPackageName();

        // Only store 0 gets a MoreappsManager. With any other store, every moreapps path sees null
        // and skips its work.
        if (store == 0) {
            moreappsManager = new MoreappsManager(context, store);
        }

        // Test rules are installed before any load, so load skips the preferences. A stale
        // PREFERENCE_LOAD_TIME still sends load to the network, which replaces them.
        if (USE_TEST_POPUPS) {
            popups = getTestPopups();
        }
    }

    /**
     * Same setup as the other constructor. It also sets the analytics store and registers
     * analyticsId under both the FLURRY and GOOGLE network entries before the MoreappsManager
     * receives the same ID.
     */
    public PopupManager(Context context, final int store, String language, String analyticsId, boolean loadMoreapps) {
        if (LOG_POPUPS) {
            Log.i("POPUPMGR", "PopupManager.new: analyticsId=" + analyticsId + " loadMoreappsAnyway=" + loadMoreapps);
        }
        this.context = context;
        this.loadMoreapps = loadMoreapps;
        this.language = language;
        this.store = store;
        version = AppUtil.getVersionName(context);
        Analytics.setAppStore(store);
        Analytics.addId(Analytics.AnalyticsNetwork.FLURRY, analyticsId);
        Analytics.addId(Analytics.AnalyticsNetwork.GOOGLE, analyticsId);
        if (LOG_POPUPS) {
            Log.i("POPUPMGR", "PopupManager.new: packageName=" + context.getPackageName());
        }
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        creationTime = preferences.getLong(PREFERENCE_CREATION_TIME, 0);
        if (creationTime == 0) {
            creationTime = System.currentTimeMillis();
            preferences.edit().putLong(PREFERENCE_CREATION_TIME, creationTime).commit();
        }
        this.app = context.getPackageName();

        if (store == 0) {
            moreappsManager = new MoreappsManager(context, store, analyticsId);
        }

        if (USE_TEST_POPUPS) {
            popups = getTestPopups();
        }
    }

    public void addAnalyticsId(Analytics.AnalyticsNetwork type, String id) {
        Analytics.addId(type, id);
    }

    /**
     * One interstitial rule with count 1 and unit "start", so it passes on every start once 5
     * seconds have passed since the last interstitial. Its temporisation is 0.
     */
    private Map<Integer, Popup> getTestPopups() {
        Popup testPopup = new Popup();
        testPopup.setType("interstitial");
        testPopup.setCount(1);
        testPopup.setUnit("start");
        testPopup.setMinDelay(5l);
        testPopup.setTemporisation(0);
        Log.w("POPUPMGR", "PopupManager.getTestPopups: popup=" + testPopup);
        Map<Integer, Popup> popups = new HashMap<Integer, Popup>();
        popups.put(Popup.POPUP_TYPE_INTERSTITIAL, testPopup);
        return popups;
    }

    /**
     * For debug only: change app used in web request
     */
    public void setApp(String app) {
        Log.e("POPUPMGR", "PopupManager.setApp() for debug, app=" + app);
        this.app = app;
        if (moreappsManager != null) {
            moreappsManager.setApp(app);
        }
    }

    /**
     * Compares by value, so passing the current language does nothing. A real change while a popup
     * is showing aborts the whole manager. Otherwise the moreapps content is cancelled and
     * reloaded in the new language with no listener. Either way, the new language is used by later
     * queries.
     */
    public void changeLanguage(String newLanguage) {
        if (LOG_POPUPS) {
            Log.i("POPUPMGR", "PopupManager.changeLanguage: newLanguage=" + newLanguage);
        }
        if (!newLanguage.equals(language)) {
            if (isShowing) {
                if (LOG_POPUPS) {
                    Log.i("POPUPMGR", "PopupManager.changeLanguage: isShowing => abort");
                }
                abort();
            } else {
                if (moreappsManager != null) {
                    moreappsManager.cancel();
                    moreappsManager.load(newLanguage, null);
                }
            }
            language = newLanguage;
        }
    }

    /**
     * Rules are stale once more than VALIDITY_TIME seconds (3,600,000 ms) have passed since
     * PREFERENCE_LOAD_TIME. For example, a save 3,500,000 ms ago gives false and one 3,700,000 ms
     * ago gives true. With no stored time, the difference is the whole epoch time, so the result
     * is true.
     */
    public boolean isOutOfDate() {
        long timeFromPreferences = preferences.getLong(PREFERENCE_LOAD_TIME, 0);
        long time = System.currentTimeMillis() - timeFromPreferences;
        boolean returnValue = time <= VALIDITY_TIME * 1000L ? false : true;
        if (LOG_POPUPS) {
            Log.v("POPUPMGR", "PopupManager.isOutOfDate: timeFromPreferences=" + timeFromPreferences + " time=" + time
                    + ", returns " + returnValue);
        }
        return returnValue;
    }

    /**
     * Ready means not aborted, no load running, a non-empty rule map and fresh rules. Test mode
     * skips every one of these checks.
     */
    public boolean isReady() {
        if (USE_TEST_POPUPS) {
            return true;
        }

        return !aborted && task == null && popups != null && popups.size() > 0 && !isOutOfDate();
    }

    /**
     * Cancels the running load with interruption and any moreapps load, and clears isShowing.
     * Because aborted is never cleared, later loads, automatic popups and showInterstitial stay
     * blocked.
     */
    public void abort() {
        if (LOG_POPUPS) {
            Log.w("POPUPMGR", "PopupManager.abort");
        }
        aborted = true;
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        if (moreappsManager != null) {
            moreappsManager.cancel();
        }
        isShowing = false;
    }

    /**
     * The start counter is bumped even when the manager is aborted, so counts keep advancing. If a
     * load is already running, load returns false, its listener never fires, and this start is
     * never evaluated.
     */
    public void notifyStart() {
        final int count = incrementPopupCount(Popup.POPUP_UNIT_START);
        if (LOG_POPUPS) {
            Log.i("POPUPMGR", "PopupManager.notifyStart: aborted=" + aborted + " new count=" + count + " popups="
                    + popups);
        }
        if (!aborted) {
            if (popups == null) {
                if (LOG_POPUPS) {
                    Log.d("POPUPMGR", "PopupManager.notifyStart: popups is null, loading, loadMoreapps=" + loadMoreapps);
                }
                // With no rules yet, the decision waits for load's listener. onSucceed only fires
                // with a non-null map, so getStartPopup can iterate it there.
                load(loadMoreapps, new TaskListener() {
                    @Override
                    public void onSucceed(Object result) {
                        if (LOG_POPUPS) {
                            Log.v("POPUPMGR", "PopupManager.notifyStart.onSucceed: result=" + result + " aborted="
                                    + aborted);
                        }
                        // The abort check is repeated because abort may run between this request
                        // and the callback.
                        if (!aborted) {
                            Popup popup = getStartPopup(count);
                            if (LOG_POPUPS) {
                                Log.v("POPUPMGR", "PopupManager.notifyStart.onSucceed: start popup=" + popup);
                            }
                            // A null pick keeps any earlier pending popup instead of clearing it.
                            if (popup != null) {
                                popupOnNextAction = popup;
                            }
                        }
                    }
                });
            } else {
                if (LOG_POPUPS) {
                    Log.d("POPUPMGR", "PopupManager.notifyStart: popups not null, getting start popup");
                }
                Popup popup = getStartPopup(count);
                if (LOG_POPUPS) {
                    Log.d("POPUPMGR", "PopupManager.notifyStart: popup=" + popup);
                }
                if (popup != null) {
                    popupOnNextAction = popup;
                }
            }
        }
        if (LOG_POPUPS) {
            Log.d("POPUPMGR", "PopupManager.notifyStart: popupOnNextAction=" + popupOnNextAction);
        }
    }

    /**
     * Mirrors notifyStart, using the load counter and the load rules of getLoadPopup.
     */
    public void notifyLoad() {
        final int count = incrementPopupCount(Popup.POPUP_UNIT_LOAD);
        if (LOG_POPUPS) {
            Log.i("POPUPMGR", "PopupManager.notifyLoad: aborted=" + aborted + " new count=" + count);
        }
        if (!aborted) {
            if (popups == null) {
                load(loadMoreapps, new TaskListener() {
                    @Override
                    public void onSucceed(Object result) {
                        if (LOG_POPUPS) {
                            Log.i("POPUPMGR", "PopupManager.notifyLoad.onSucceed: result=" + result);
                        }
                        if (!aborted) {
                            Popup popup = getLoadPopup(count);
                            if (popup != null) {
                                popupOnNextAction = popup;
                            }
                        }
                    }
                });
            } else {
                Popup popup = getLoadPopup(count);
                if (popup != null) {
                    popupOnNextAction = popup;
                }
            }
        }
        if (LOG_POPUPS) {
            Log.d("POPUPMGR", "PopupManager.notifyLoad: popupOnNextAction=" + popupOnNextAction);
        }
    }

    /**
     * Hands the pending pick to showPopup once and drops it, even when showPopup declines because
     * another popup is showing or the manager is aborted.
     */
    public void notifyAction() {
        if (LOG_POPUPS) {
            Log.i("POPUPMGR", "PopupManager.notifyAction: popupOnNextAction=" + popupOnNextAction);
        }
        if (popupOnNextAction != null) {
            showPopup(popupOnNextAction);
            popupOnNextAction = null;
        }
    }

    /**
     * Manual request for the moreapps screen, which does not check aborted. If a popup is already
     * showing, it sets aborted so that pending automatic shows stop. It returns false only when
     * there is no MoreappsManager; true means a show was started or queued.
     */
    public boolean showMoreapps() {
        if (LOG_POPUPS) {
            Log.i("POPUPMGR", "PopupManager.showMoreapps: isShowing=" + isShowing);
        }
        if (isShowing) {
            if (LOG_POPUPS) {
                Log.i("POPUPMGR", "PopupManager.showMoreapps: marking as aborted");
            }
            aborted = true;
        }
        if (moreappsManager == null) {
            if (LOG_POPUPS) {
                Log.w("POPUPMGR", "PopupManager.showMoreapps: MoreappsManager is null, should not be on Google Play Store");
            }
            return false;
        } else {
            isShowing = true;
            // When the content is ready, it is shown at once, marked viewed, and the moreapps
            // last-shown time is stamped. Otherwise the content is loaded first.
            if (moreappsManager.isReady()) {
                if (LOG_POPUPS) {
                    Log.v("POPUPMGR", "PopupManager.showMoreapps: MoreappsManager is ready");
                }
                moreappsManager.showMoreapps();
                moreappsPopupViewed = true;
                updateLastPopupTime(Popup.POPUP_TYPE_MOREAPPS);
                isShowing = false;
            } else {
                if (LOG_POPUPS) {
                    Log.v("POPUPMGR", "PopupManager.showMoreapps: MoreappsManager is not ready");
                }
                moreappsManager.load(language, new TaskListener() {
                    @Override
                    public void onSucceed(Object result) {
                        moreappsManager.showMoreapps();
                        moreappsPopupViewed = true;
                        updateLastPopupTime(Popup.POPUP_TYPE_MOREAPPS);
                        isShowing = false;
                    }

                    // After a failed load it still asks the manager to show, but it does not mark
                    // the popup viewed or stamp the time.
                    @Override
                    public void onFailed(Object result) {
                        moreappsManager.showMoreapps();
                        isShowing = false;
                    }
                });
            }
            return true;
        }
    }

    /**
     * Runs the caller's show Runnable only when isReady holds and the manager is not aborted. The
     * extra abort check matters in test mode, where isReady ignores aborted. Returns true only if
     * the Runnable ran.
     */
    public boolean showInterstitial() {
        if (LOG_POPUPS) {
            Log.e("POPUPMGR", "PopupManager.showInterstitial: isReady=" + isReady());
        }
        if (isReady()) {
            if (showInterstitialRunnable != null) {
                if (!aborted) {
                    showInterstitialRunnable.run();
                    return true;
                }
            } else {
                if (LOG_POPUPS) {
                    Log.e("POPUPMGR",
                            "PopupManager.showInterstitial: cannot show interstitial cause setShowInterstitial(Runnable) was not called");
                }
            }
        } else {
            if (LOG_POPUPS) {
                Log.e("POPUPMGR", "PopupManager.showInterstitial: cannot show interstitial cause not ready");
            }
        }
        return false;
    }

    /**
     * Refuses when aborted or when a load is running, and then the listener is never called.
     * Otherwise it starts an AsyncTask and returns true. The result reaches the listener through
     * publishProgress, so it arrives while doInBackground is finishing rather than in
     * onPostExecute.
     */
    public boolean load(final boolean loadMoreapps, final TaskListener listener) {
        if (aborted || task != null) {
            return false;
        } else {
            task = new AsyncTask() {
                @Override
                protected Object doInBackground(Object... params) {
                    boolean writePopupsInPreferences = false;
                    if (!aborted && !isCancelled()) {

                        // Look in preferences
                        if (popups == null) {
                            if (LOG_POPUPS) {
                                Log.d("POPUPMGR", "PopupManager.load: popups are null, loading from preferences");
                            }
                            // loadFromPreferences returns an empty map, never null. An empty cache
                            // therefore reaches the network only through isOutOfDate or
                            // DEBUG_FORCE_LOADING.
                            popups = loadFromPreferences();
                        }

                        // Look on network if necessary
                        boolean outOfDate = isOutOfDate();

                        if (outOfDate || popups == null) {
                            if (LOG_POPUPS) {
                                Log.d("POPUPMGR",
                                        "PopupManager.load: popups are null or out of date, loading from network");
                            }
                            // A failed fetch sets popups to null. The listener then gets onFailed,
                            // isReady is false, and the next notify call loads again.
                            // saveInPreferences skips a null map, so the cache and load time stay
                            // as they were.
                            popups = loadFromNetwork();
                            writePopupsInPreferences = true;
                        } else {
                            if (DEBUG_FORCE_LOADING) {
                                Log.e("POPUPMGR", "PopupManager.load: Force loading popups from network for debug");
                                popups = loadFromNetwork();
                                writePopupsInPreferences = true;
                            } else {
                                if (LOG_POPUPS) {
                                    Log.v("POPUPMGR", "PopupManager.load: popups are recent enough");
                                }
                            }
                        }
                    }

                    if (LOG_POPUPS) {
                        Log.v("POPUPMGR", "PopupManager.load: aborted=" + aborted + " popups=" + popups
                                + " isCancelled()=" + isCancelled());
                    }
                    // Saving also stamps PREFERENCE_LOAD_TIME, which keeps isOutOfDate false for
                    // the next hour.
                    if (!aborted && !isCancelled() && writePopupsInPreferences) {
                        saveInPreferences(popups);
                    }

                    // Load moreapps
                    if (!aborted && !isCancelled() && loadMoreapps && moreappsManager != null
                            && !moreappsManager.isReady()) {
                        if (LOG_POPUPS) {
                            Log.i("POPUPMGR", "PopupManager.load: loading moreapps");
                        }
                        // The prefetch has no listener, and the task does not wait for its result.
                        moreappsManager.load(language, null);
                    }

                    // The field is cleared on the background thread before the listener runs.
                    // Inside onSucceed, isReady can therefore already be true and a new load may
                    // start.
                    task = null;
                    publishProgress();
                    return null;
                }

                @Override
                protected void onProgressUpdate(Object... values) {
                    if (LOG_POPUPS) {
                        Log.v("POPUPMGR", "PopupManager.onProgressUpdate: popups=" + popups);
                    }
                    if (!aborted && listener != null) {
                        if (isCancelled()) {
                            listener.onCancelled();
                        } else {
                            if (popups == null) {
                                listener.onFailed(null);
                            } else {
                                listener.onSucceed(popups);
                            }
                        }
                    }
                    super.onProgressUpdate(values);
                }
            };
            task.execute();
            return true;
        }
    }

    /**
     * Loads moreapps content directly. Without a MoreappsManager it does nothing and the listener
     * is never called.
     */
    public void loadMoreapps(TaskListener listener) {
        if (LOG_POPUPS) {
            Log.i("POPUPMGR", "PopupManager.loadMoreapps: listener=" + listener);
        }
        if (moreappsManager != null) {
            moreappsManager.load(language, listener);
        }
    }

    /**
     * Reads back the form written by getStringForPopup: an outer object with one member named
     * after the type, whose value holds the fields. Any IOException gives null.
     */
    private Popup getPopupFromPreferenceString(String currentString) {
        if (currentString == null) {
            return null;
        }

        Popup popupFromPreference = null;
        JsonReader reader = new JsonReader(new StringReader(currentString));
        try {
            reader.beginObject();
            popupFromPreference = nextItem(reader);
            reader.endObject();
        } catch (IOException e) {
            if (LOG_POPUPS) {
                Log.e("POPUPMGR", "PopupManager.IOException reading string from preferences: " + currentString, e);
            }
            popupFromPreference = null;
        }
        return popupFromPreference;
    }

    /**
     * Writes {"<type string>":{"count":…,"unit":"<unit
     * string>","again_min_delay":…,"temporisation":…}}, the shape nextItem parses. Returns null if
     * writing fails.
     */
    private String getStringForPopup(Popup popup) {
        StringWriter stringWriter = new StringWriter();
        JsonWriter writer = new JsonWriter(stringWriter);
        try {
            writer.beginObject();
            writer.name(popup.getTypeString());
            writer.beginObject();
            writer.name("count").value(popup.getCount());
            writer.name("unit").value(popup.getUnitString());
            writer.name("again_min_delay").value(popup.getMinDelay());
            writer.name("temporisation").value(popup.getTemporisation());
            writer.endObject();
            writer.endObject();
            writer.flush();
            writer.close();
            return stringWriter.toString();
        } catch (IOException e) {
            if (LOG_POPUPS) {
                Log.e("POPUPMGR", "PopupManager.IOException writing in StringWriter", e);
            }
            return null;
        }
    }

    /**
     * A null rule deletes the type's JSON, so a type missing from the latest network answer
     * disappears from the cache.
     */
    private void saveInPreferences(int type, Popup newPopup) {
        if (LOG_POPUPS) {
            Log.i("POPUPMGR", "PopupManager.saveInPreferences: popupType=" + type + " newPopup=" + newPopup);
        }
        if (newPopup == null) {
            if (LOG_POPUPS) {
                Log.w("POPUPMGR", "PopupManager.saveInPreferences: removing " + PREFERENCE_ITEM_PREFIX + type);
            }
            preferences.edit().remove(PREFERENCE_ITEM_PREFIX + type).commit();
        } else {
            String currentString = preferences.getString(PREFERENCE_ITEM_PREFIX + type, null);
            SharedPreferences.Editor editor = preferences.edit();
            if (currentString != null) {
                Popup currentPopup = getPopupFromPreferenceString(currentString);
                if (LOG_POPUPS) {
                    Log.v("POPUPMGR", "PopupManager.saveInPreferences: currentPopup=" + currentPopup);
                }
                // Switching a stored rule from another unit to FORALL writes 0 under the type's
                // "_popup_count" key.
                if (currentPopup.getUnit() != Popup.POPUP_UNIT_FORALL && newPopup.getUnit() == Popup.POPUP_UNIT_FORALL) {
                    // Reset popup count
                    editor.putInt(PREFERENCE_ITEM_PREFIX + type + "_popup_count", 0);
                }
            }
            editor.putString(PREFERENCE_ITEM_PREFIX + type, getStringForPopup(newPopup));
            // Writes back the last-shown time already stored for the rule's own type, so saving
            // new rules does not restart the min-delay clock.
            editor.putLong(PREFERENCE_ITEM_PREFIX + type + "_last_popup_time", getLastPopupTime(newPopup.getType()));
            editor.commit();
        }
    }

    /**
     * Saves both known types and then stamps the load time. A null map writes nothing and leaves
     * the old load time in place.
     */
    private void saveInPreferences(Map<Integer, Popup> popups) {
        if (LOG_POPUPS) {
            Log.e("POPUPMGR", "PopupManager.saveInPreferences: popups=" + popups);
        }
        if (popups != null) {
            saveInPreferences(Popup.POPUP_TYPE_INTERSTITIAL, popups.get(Popup.POPUP_TYPE_INTERSTITIAL));
            saveInPreferences(Popup.POPUP_TYPE_MOREAPPS, popups.get(Popup.POPUP_TYPE_MOREAPPS));
            preferences.edit().putLong(PREFERENCE_LOAD_TIME, System.currentTimeMillis()).commit();
        }
    }

    /**
     * Returns 0 when the type was never shown. The elapsed delay then equals the current epoch
     * time, which passes any min-delay check.
     */
    private long getLastPopupTime(int popupType) {
        return preferences.getLong(PREFERENCE_ITEM_PREFIX + popupType + "_last_popup_time", 0);
    }

    public void updateLastPopupTime(int popupType) {
        preferences.edit().putLong(PREFERENCE_ITEM_PREFIX + popupType + "_last_popup_time", System.currentTimeMillis())
                .commit();
    }

    /**
     * POPUP_UNIT_LOAD maps to the load counter. Every other unit, FORALL included, maps to the
     * start counter.
     */
    private long getPopupCount(int type) {
        if (type == Popup.POPUP_UNIT_LOAD) {
            return preferences.getInt(PREFERENCE_LOAD_COUNT, 0);
        } else {
            return preferences.getInt(PREFERENCE_START_COUNT, 0);
        }
    }

    /**
     * Uses the same key choice as getPopupCount and returns the new value. A stored 4 becomes and
     * returns 5, and the first call ever returns 1.
     */
    public int incrementPopupCount(int type) {
        String key = type == Popup.POPUP_UNIT_LOAD ? PREFERENCE_LOAD_COUNT : PREFERENCE_START_COUNT;
        int newCount = preferences.getInt(key, 0) + 1;
        preferences.edit().putInt(key, newCount).commit();
        return newCount;
    }

    /**
     * Returns null when nothing is stored for the type or the stored string cannot be parsed.
     */
    private Popup loadFromPreferences(int popupType) {
        String currentString = preferences.getString(PREFERENCE_ITEM_PREFIX + popupType, null);
        Popup popupFromPreference = null;
        if (currentString != null) {
            if (LOG_POPUPS) {
                Log.v("POPUPMGR", "PopupManager.loadFromPreferences: popupType=" + popupType + " currentString="
                        + currentString);
            }
            popupFromPreference = getPopupFromPreferenceString(currentString);
        }
        return popupFromPreference;
    }

    /**
     * Returns a map that may be empty but is never null. Only the interstitial and moreapps types
     * are read.
     */
    public Map<Integer, Popup> loadFromPreferences() {
        Map<Integer, Popup> popups = new HashMap<Integer, Popup>();

        // Interstitial
        Popup popup = loadFromPreferences(Popup.POPUP_TYPE_INTERSTITIAL);
        if (popup != null) {
            if (LOG_POPUPS) {
                Log.d("POPUPMGR", "PopupManager.loadFromPreferences: interstitial, popup=" + popup);
            }
            popups.put(Popup.POPUP_TYPE_INTERSTITIAL, popup);
        }

        // Moreapps
        popup = loadFromPreferences(Popup.POPUP_TYPE_MOREAPPS);
        if (popup != null) {
            if (LOG_POPUPS) {
                Log.d("POPUPMGR", "PopupManager.loadFromPreferences: moreapps, popup=" + popup);
            }
            popups.put(Popup.POPUP_TYPE_MOREAPPS, popup);
        }

        if (LOG_POPUPS) {
            Log.d("POPUPMGR", "PopupManager.loadFromPreferences: returns " + popups.size() + " popup(s)");
        }
        return popups;
    }

    /**
     * Expects the reader to be positioned at a popup name, which becomes the type, followed by its
     * field object. Null fields keep their Popup defaults. Unknown fields are skipped. This returns
     * null on an IO error.
     */
    private Popup nextItem(JsonReader reader) {
        Popup popup = new Popup();
        try {
            popup.setType(reader.nextName());

            reader.beginObject();

            while (reader.hasNext()) {
                String c = reader.nextName();
                if (c.equals("count")) {
                    if (reader.peek() == JsonToken.NULL) {
                        reader.skipValue();
                    } else {
                        // The count is read as a double and narrowed to float, so fractional
                        // counts are kept.
                        popup.setCount((float) reader.nextDouble());
                    }
                } else if (c.equals("unit")) {
                    if (reader.peek() == JsonToken.NULL) {
                        reader.skipValue();
                    } else {
                        popup.setUnit(reader.nextString());
                    }
                } else if (c.equals("again_min_delay")) {
                    if (reader.peek() == JsonToken.NULL) {
                        reader.skipValue();
                    } else {
                        // The minimum delay is in seconds; the show checks multiply it by 1000.
                        popup.setMinDelay(reader.nextLong());
                    }
                } else if (c.equals("temporisation")) {
                    if (reader.peek() == JsonToken.NULL) {
                        reader.skipValue();
                    } else {
                        popup.setTemporisation(reader.nextInt());
                    }
                } else {
                    reader.skipValue();
                }
            }

            reader.endObject();
        } catch (IOException e) {
            if (LOG_POPUPS) {
                Log.e("POPUPMGR", "PopupManager.moreapps item cannot be parsed", e);
            }
            return null;
        }
        return popup;
    }

    /**
     * Returns null when there is no stream, when success is false, on a parse error, or on an IO error. It returns an
     * empty map when "content" is null or has no popups, and null if "content" is absent. Moreapps
     * entries are dropped unless the store is 0.
     */
    private Map<Integer, Popup> loadFromNetwork() {
        // The query carries the package name, language, version name and store name.
        String urlString = "http://content.example/popups.php?app=" + app + "&lang=" + language + "&version="
                + version + "&store=" + AppUtil.getStoreName(store);
        if (LOG_POPUPS) {
            Log.i("POPUPMGR", "PopupManager.loadFromNetwork: url=" + urlString);
        }
        InputStream stream = null;
        try {
            // An IOException here is only logged; the null stream then makes the method return
            // null.
            stream = NetworkUtil.getInputStreamForUrl(urlString);
        } catch (IOException e) {
            if (LOG_POPUPS) {
                Log.e("POPUPMGR", "PopupManager.cannot get InputStream for " + urlString, e);
            }
        }
        if (stream == null) {
            return null;
        } else {
            Map<Integer, Popup> popupsFromNetwork = null;

            JsonReader reader = null;
            try {
                reader = new JsonReader(new InputStreamReader(stream, "UTF-8"));
                // Expected shape:
                // {"success":true,"error":…,"content":{"popups":{"<type>":{…},…}}}. Members may
                // come in any order, and unknown ones are skipped.
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if (name.equals("success")) {
                        boolean success = reader.nextBoolean();
                        if (LOG_POPUPS) {
                            Log.d("POPUPMGR", "PopupManager.loadFromNetwork: success=" + success);
                        }
                        // The finally block still closes the reader and the stream on this early
                        // return.
                        if (!success) {
                            return null;
                        }
                    } else if (name.equals("error")) {
                        if (reader.peek() == JsonToken.NULL) {
                            reader.skipValue();
                        } else {
                            String errorMessage = reader.nextString();
                            if (LOG_POPUPS) {
                                Log.d("POPUPMGR", "PopupManager.loadFromNetwork: error=" + errorMessage);
                            }
                        }
                    } else if (name.equals("content")) {
                        // The map is created as soon as "content" appears, so a null content or
                        // one without "popups" yields an empty map. load still saves that map and
                        // stamps the time, so an empty answer counts as fresh for an hour while
                        // isReady stays false.
                        popupsFromNetwork = new HashMap<Integer, Popup>();
                        if (reader.peek() == JsonToken.NULL) {
                            reader.skipValue();
                        } else {
                            reader.beginObject();
                            while (reader.hasNext()) {
                                String c = reader.nextName();
                                if (c.equals("popups")) {
                                    if (reader.peek() == JsonToken.NULL) {
                                        reader.skipValue();
                                    } else {
                                        reader.beginObject();
                                        while (reader.hasNext()) {
                                            // Each entry's name is read inside nextItem as its
                                            // type. A null from nextItem ends the parse as a
                                            // failure.
                                            Popup popup = nextItem(reader);
                                            if (popup == null) {
                                                return null;
                                            }
                                            if (LOG_POPUPS) {
                                                Log.v("POPUPMGR", "PopupManager.loadFromNetwork: popup=" + popup);
                                            }

                                            // Only store 0 keeps moreapps rules. A later entry of
                                            // the same type replaces an earlier one in the map.
                                            if ((store != 0)
                                                    && (popup.getType() == Popup.POPUP_TYPE_MOREAPPS)) {
                                                if (LOG_POPUPS) {
                                                    Log.w("POPUPMGR",
                                                            "PopupManager.loadFromNetwork: ignoring moreapps popup cause not on Google Play");
                                                }
                                            } else {
                                                popupsFromNetwork.put(popup.getType(), popup);
                                            }
                                        }
                                        reader.endObject();
                                    }
                                } else {
                                    reader.skipValue();
                                }
                            }
                            reader.endObject();
                        }
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            } catch (UnsupportedEncodingException e) {
                if (LOG_POPUPS) {
                    Log.e("POPUPMGR", "PopupManager.utf8 is not supported", e);
                }
                return null;
            } catch (IOException e) {
                if (LOG_POPUPS) {
                    Log.e("POPUPMGR", "PopupManager.error parsing moreapps json", e);
                }
                return null;
            } finally {
                // The reader is null if building the InputStreamReader failed, and the stream is
                // closed in that case too.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        if (LOG_POPUPS) {
                            Log.e("POPUPMGR", "PopupManager.error closing JsonReader", e);
                        }
                    }
                }
                try {
                    stream.close();
                } catch (IOException e) {
                    if (LOG_POPUPS) {
                        Log.e("POPUPMGR", "PopupManager.error closing InputStream", e);
                    }
                }
            }

            if (LOG_POPUPS) {
                Log.i("POPUPMGR", "PopupManager.loadFromNetwork: popupsFromNetwork=" + popupsFromNetwork);
            }
            return popupsFromNetwork;
        }
    }

    /**
     * Applies the min-delay gate first, then the unit. Only LOAD, DAY, WEEK and MONTH can fire at
     * load; START and FORALL never do. An unknown unit throws.
     */
    private boolean shouldPopupAtLoad(Popup popup, int popupInitialCount) {
        if (LOG_POPUPS) {
            Log.i("POPUPMGR", "PopupManager.shouldPopupAtLoad: popup=" + popup + " count=" + popupInitialCount);
        }

        long lastPopupTime = getLastPopupTime(popup.getType());
        // delay is the time in milliseconds since this type was last shown. The minimum delay is
        // in seconds, so a value of 300 blocks for 300,000 ms.
        long delay = System.currentTimeMillis() - lastPopupTime;
        if (delay < popup.getMinDelay() * 1000l) {
            if (LOG_POPUPS) {
                Log.d("POPUPMGR", "PopupManager.shouldPopupAtLoad: false because minDelay not elapsed, "
                        + "delay=" + delay + " popup.getMinDelay()*1000=" + (popup.getMinDelay() * 1000l));
            }
            return false;
        }

        boolean returnValue;

        int type = popup.getType();

        switch (popup.getUnit()) {
            case Popup.POPUP_UNIT_START:
            case Popup.POPUP_UNIT_FORALL:
                returnValue = false;
                break;
            case Popup.POPUP_UNIT_LOAD:
                // Fires every count loads, shifted by the type value. With count 3 and a type
                // value of 1, loads 2, 5 and 8 fire, since 3, 6 and 9 divide by 3.
                returnValue = (popupInitialCount + type) % popup.getCount() == 0;
                break;
            case Popup.POPUP_UNIT_DAY:
                // The interval is count days in milliseconds. Count 2 gives 172,800,000 ms, and
                // the popup fires once more than that has passed since its last showing.
                long popupInterval = (long) (8.64E7f * popup.getCount());
                returnValue = delay > popupInterval ? true : false;
                break;
            case Popup.POPUP_UNIT_WEEK:
                // One week per count unit: count 1 gives 604,800,000 ms.
                popupInterval = (long) (6.048E8f * popup.getCount());
                returnValue = delay > popupInterval ? true : false;
                break;
            case Popup.POPUP_UNIT_MONTH:
                // Months are counted as 30 days: each count unit adds 2,592,000,000 ms.
                popupInterval = (long) (2.592E9f * popup.getCount());
                returnValue = delay > popupInterval ? true : false;
                break;
            default:
                throw new IllegalStateException("cannot determine if shouldPopupAtLoad");
        }

        return returnValue;
    }

    /**
     * Uses the same min-delay gate and time units as shouldPopupAtLoad. Here START fires on the
     * start count and LOAD never fires. A null rule gives false, and an unknown unit throws.
     */
    public boolean shouldPopupAtStart(Popup popup, int popupInitialCount) {
        if (popup == null) {
            return false;
        }

        long lastPopupTime = getLastPopupTime(popup.getType());
        long delay = System.currentTimeMillis() - lastPopupTime;
        if (LOG_POPUPS) {
            Log.i("POPUPMGR", "PopupManager.shouldPopupAtStart: popup=" + popup + " count=" + popupInitialCount
                    + " lastPopupTime=" + lastPopupTime + " delay=" + delay + " minDelay=" + (popup.getMinDelay() * 1000l));
        }
        if (delay < popup.getMinDelay() * 1000l) {
            if (LOG_POPUPS) {
                Log.d("POPUPMGR", "PopupManager.shouldPopupAtStart: false because minDelay not elapsed, "
                        + "delay=" + delay + " popup.getMinDelay()*1000=" + (popup.getMinDelay() * 1000l));
            }
            return false;
        }

        int type = popup.getType();
        long popupInterval;

        switch (popup.getUnit()) {
            case Popup.POPUP_UNIT_FORALL:
                // FORALL reads the stored start counter, which notifyStart bumps before this
                // check. With count 3, it can fire while the counter is 1 or 2 and never again
                // afterwards.
                long popupCount = getPopupCount(popup.getUnit());
                if (popupCount < popup.getCount()) {
                    if (LOG_POPUPS) {
                        Log.d("POPUPMGR", "PopupManager.shouldPopupAtStart: FORALL, true because popupCount not reached");
                    }
                    return true;
                } else {
                    if (LOG_POPUPS) {
                        Log.d("POPUPMGR", "PopupManager.shouldPopupAtStart: FORALL, false because popupCount reached");
                    }
                    return false;
                }
            case Popup.POPUP_UNIT_START:
                if (LOG_POPUPS) {
                    Log.d("POPUPMGR", "PopupManager.shouldPopupAtStart: START"
                            + ", count=" + popupInitialCount + " popup.getCount()=" + popup.getCount() + " modulo="
                            + (popupInitialCount + type) % popup.getCount());
                }
                // Uses the same phase formula as the load case. Count 1 fires on every start once
                // the min delay has passed.
                return (popupInitialCount + type) % popup.getCount() == 0;
            case Popup.POPUP_UNIT_LOAD:
                if (LOG_POPUPS) {
                    Log.d("POPUPMGR",
                            "PopupManager.shouldPopupAtStart: LOAD, false because starting, not loading");
                }
                return false;
            case Popup.POPUP_UNIT_DAY:
                popupInterval = (long) (8.64E7f * popup.getCount());
                if (LOG_POPUPS) {
                    Log.d("POPUPMGR", "PopupManager.shouldPopupAtStart: DAY"
                            + ", popupInterval=" + popupInterval + " delay=" + delay);
                }
                if (delay > popupInterval) {
                    if (LOG_POPUPS) {
                        Log.d("POPUPMGR", "PopupManager.shouldPopupAtStart: DAY, returns true");
                    }
                    return true;
                }
                if (LOG_POPUPS) {
                    Log.d("POPUPMGR", "PopupManager.shouldPopupAtStart: DAY, returns false");
                }
                return false;
            case Popup.POPUP_UNIT_WEEK:
                popupInterval = (long) (6.048E8f * popup.getCount());
                if (LOG_POPUPS) {
                    Log.d("POPUPMGR", "PopupManager.shouldPopupAtStart: WEEK"
                            + ", popupInterval=" + popupInterval + " delay=" + delay);
                }
                if (delay > popupInterval) {
                    if (LOG_POPUPS) {
                        Log.d("POPUPMGR", "PopupManager.shouldPopupAtStart: WEEK, returns true");
                    }
                    return true;
                }
                if (LOG_POPUPS) {
                    Log.d("POPUPMGR", "PopupManager.shouldPopupAtStart: WEEK, returns false");
                }
                return false;
            case Popup.POPUP_UNIT_MONTH:
                popupInterval = (long) (2.592E9f * popup.getCount());
                if (LOG_POPUPS) {
                    Log.d("POPUPMGR", "PopupManager.shouldPopupAtStart: MONTH"
                            + ", popupInterval=" + popupInterval + " delay=" + delay);
                }
                if (delay > popupInterval) {
                    if (LOG_POPUPS) {
                        Log.d("POPUPMGR", "PopupManager.shouldPopupAtStart: MONTH, returns true");
                    }
                    return true;
                }
                if (LOG_POPUPS) {
                    Log.d("POPUPMGR", "PopupManager.shouldPopupAtStart: MONTH, returns false");
                }
                return false;
            default:
                throw new IllegalStateException("cannot determine if shouldPopupAtStart");
        }
    }

    /**
     * With a non-zero store, interstitial always wins. Otherwise interstitial wins the random draw
     * two times in three, because (int)(random*3) gives 0, 1 or 2 and only 0 picks moreapps. The
     * draw is then overridden below. Throws when neither argument has the winning type.
     */
    private Popup getPriorityOnDateAndType(Popup popup1, Popup popup2) {
        int priorityType;

        long lastInterstitialTime = getLastPopupTime(Popup.POPUP_TYPE_INTERSTITIAL);
        long lastMoreappsTime = getLastPopupTime(Popup.POPUP_TYPE_MOREAPPS);

        if (store != 0) {
            // no moreapps
            priorityType = Popup.POPUP_TYPE_INTERSTITIAL;
        } else {
            boolean showInterstitialFirst = (int) (Math.random() * 3) != 0;
            priorityType = showInterstitialFirst ? Popup.POPUP_TYPE_INTERSTITIAL : Popup.POPUP_TYPE_MOREAPPS;
            if (LOG_POPUPS) {
                Log.d("POPUPMGR", "PopupManager.getPriorityOnDateAndType: priorityType=" + priorityType + " ("
                        + (priorityType == Popup.POPUP_TYPE_INTERSTITIAL ? "interstitial" : "moreapps")
                        + ") lastInterstitialTime=" + lastInterstitialTime + " lastMoreappsTime=" + lastMoreappsTime);
            }
            // Moreapps is forced if it was never shown, or if the last interstitial is newer. For
            // example, moreapps shown at 1000 and an interstitial at 2000 force moreapps; an
            // interstitial at 500 lets the draw stand.
            if (lastMoreappsTime == 0) {
                if (LOG_POPUPS) {
                    Log.d("POPUPMGR",
                            "PopupManager.getPriorityOnDateAndType: lastMoreappsTime==0 => priorityType=Popup.POPUP_TYPE_MOREAPPS");
                }
                priorityType = Popup.POPUP_TYPE_MOREAPPS;
            } else if (lastInterstitialTime > 0L && lastInterstitialTime > lastMoreappsTime) {
                if (LOG_POPUPS) {
                    Log.d("POPUPMGR",
                            "PopupManager.getPriorityOnDateAndType: lastInterstitialTime>lastMoreappsTime => priorityType=Popup.POPUP_TYPE_MOREAPPS");
                }
                priorityType = Popup.POPUP_TYPE_MOREAPPS;
            }
        }

        if (popup1.getType() == priorityType) {
            return popup1;
        } else if (popup2.getType() == priorityType) {
            return popup2;
        } else {
            throw new IllegalStateException("popups have no priority");
        }
    }

    /**
     * A null argument yields the other one, which lets callers fold a list starting from null.
     * FORALL wins outright only as the first argument; every other mix is settled by
     * getPriorityOnDateAndType. Two rules of the same type throw.
     */
    private Popup getPriority(Popup popup1, Popup popup2) {
        if (popup1 == null) {
            return popup2;
        } else if (popup2 == null) {
            return popup1;
        }

        if (popup1.getType() == popup2.getType()) {
            throw new IllegalStateException("popups are same type");
        }

        // FORALL has priority

        if (popup1.getUnit() == Popup.POPUP_UNIT_FORALL) {
            if (popup2.getUnit() == Popup.POPUP_UNIT_FORALL) {
                return getPriorityOnDateAndType(popup1, popup2);
            } else {
                return popup1;
            }
        } else {
            return getPriorityOnDateAndType(popup1, popup2);
        }
    }

    /**
     * Collects the rules that pass shouldPopupAtStart and folds them through getPriority. An empty
     * list gives null. The rule map must be non-null.
     */
    public Popup getStartPopup(int popupInitialCount) {
        List<Popup> keysToShow = new ArrayList<Popup>();
        Set<Integer> keys = popups.keySet();
        if (LOG_POPUPS) {
            Log.d("POPUPMGR", "PopupManager.getStartPopup: keys=" + keys);
        }
        for (Integer key : keys) {
            Popup popup = popups.get(key);
            if (LOG_POPUPS) {
                Log.d("POPUPMGR", "PopupManager.getStartPopup: popup=" + popup);
            }
            if (popup != null) {
                if (shouldPopupAtStart(popup, popupInitialCount)) {
                    keysToShow.add(popup);
                }
            }
        }

        Popup popupToTrigger = null;
        // The single-entry shortcut gives the same result the fold would, without reading
        // last-shown times or making the random draw.
        if (keysToShow.size() == 1) {
            popupToTrigger = keysToShow.get(0);
        } else {
            for (int i = 0; i < keysToShow.size(); i++) {
                popupToTrigger = getPriority(popupToTrigger, keysToShow.get(i));
            }
        }
        if (LOG_POPUPS) {
            Log.d("POPUPMGR", "PopupManager.getStartPopup: popupToTrigger=" + popupToTrigger);
        }
        return popupToTrigger;
    }

    /**
     * Same selection as getStartPopup, filtered by shouldPopupAtLoad instead.
     */
    private Popup getLoadPopup(int popupInitialCount) {
        List<Popup> keysToShow = new ArrayList<Popup>();
        Set<Integer> keys = popups.keySet();
        for (Integer key : keys) {
            Popup popup = popups.get(key);
            if (popup != null) {
                if (shouldPopupAtLoad(popup, popupInitialCount)) {
                    keysToShow.add(popup);
                }
            }
        }

        Popup popupToTrigger = null;
        if (keysToShow.size() == 1) {
            popupToTrigger = keysToShow.get(0);
        } else {
            for (int i = 0; i < keysToShow.size(); i++) {
                popupToTrigger = getPriority(popupToTrigger, keysToShow.get(i));
            }
        }
        if (LOG_POPUPS) {
            Log.d("POPUPMGR", "PopupManager.getLoadPopup: popupToTrigger=" + popupToTrigger);
        }
        return popupToTrigger;
    }

    /**
     * Runs the caller's load Runnable. Returns false when none is registered or the manager is
     * aborted.
     */
    private boolean loadInterstitial() {
        if (LOG_POPUPS) {
            Log.i("POPUPMGR", "PopupManager.loadInterstitial: aborted=" + aborted + " loadInterstitialRunnable="
                    + loadInterstitialRunnable);
        }
        if (loadInterstitialRunnable != null) {
            if (!aborted) {
                if (LOG_POPUPS) {
                    Log.i("POPUPMGR", "PopupManager.loadInterstitial: running loadInterstitialRunnable");
                }
                loadInterstitialRunnable.run();
                return true;
            }
        } else {
            if (LOG_POPUPS) {
                Log.e("POPUPMGR",
                        "PopupManager.loadInterstitial: cannot load interstitial cause setLoadInterstitial(Runnable) was not called");
            }
        }

        return false;
    }

    /**
     * Callback from the caller once an interstitial is ready. It marks the interstitial loaded. If
     * showPopup left a pending trigger time and an interstitial rule exists, it shows the
     * interstitial after the remaining delay, logs a "show-interstitial" event and stamps the
     * last-shown time.
     */
    public void onInterstitialLoaded() {
        if (LOG_POPUPS) {
            Log.i("POPUPMGR", "PopupManager.onInterstitialLoaded: aborted=" + aborted + " isShowing=" + isShowing
                    + " interstitalTriggerTime=" + interstitalTriggerTime);
        }
        isInterstitialLoaded = true;
        if (!aborted) {
            if (interstitalTriggerTime > 0L && popups != null) {
                final Popup popup = popups.get(Popup.POPUP_TYPE_INTERSTITIAL);
                if (LOG_POPUPS) {
                    Log.v("POPUPMGR", "PopupManager.onInterstitialLoaded: popup=" + popup);
                }
                if (popup != null) {
                    isShowing = true;
                    // The trigger time is the moment showPopup made its request, so this
                    // difference is normally negative. It is then clamped to 0 and the post runs
                    // on the next looper turn.
                    int delay = (int) (interstitalTriggerTime - System.currentTimeMillis());
                    interstitalTriggerTime = -1L;
                    if (delay < 0) {
                        delay = 0;
                    }
                    if (LOG_POPUPS) {
                        Log.v("POPUPMGR", "PopupManager.onInterstitialLoaded: delay=" + delay);
                    }
                    // new Handler() binds to the calling thread's Looper, so this callback needs a
                    // thread that has one, such as the main thread.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (LOG_POPUPS) {
                                Log.v("POPUPMGR", "PopupManager.onInterstitialLoaded.postDelayed.run: aborted=" + aborted);
                            }
                            if (!aborted) {
                                Analytics.getInstance(context).onEvent("show-interstitial");
                                showInterstitial();
                                updateLastPopupTime(popup.getType());
                                isShowing = false;
                            }
                        }
                    }, delay);
                }
            }
        }
    }

    /**
     * Shows one automatic popup unless the manager is aborted or another popup is showing.
     * isShowing is set first so overlapping calls are refused. An unknown type throws.
     */
    private void showPopup(final Popup popup) {
        if (LOG_POPUPS) {
            Log.i("POPUPMGR", "PopupManager.showPopup: aborted=" + aborted + " isShowing=" + isShowing);
        }
        if (!aborted && !isShowing) {
            isShowing = true;

            switch (popup.getType()) {
                case Popup.POPUP_TYPE_MOREAPPS:
                    if (LOG_POPUPS) {
                        Log.v("POPUPMGR", "PopupManager.showPopup: POPUP_TYPE_MOREAPPS, moreappsPopupViewed="
                                + moreappsPopupViewed);
                    }
                    if (moreappsManager == null) {
                        if (LOG_POPUPS) {
                            Log.w("POPUPMGR", "PopupManager.showPopup: MoreappsManager is null, should not be on Google Play Store");
                        }
                    } else {
                        // The automatic moreapps popup shows at most once per instance.
                        if (moreappsPopupViewed) {
                            if (LOG_POPUPS) {
                                Log.w("POPUPMGR",
                                        "PopupManager.showPopup: not showing moreapps cause already viewed");
                            }
                            isShowing = false;
                        } else {
                            if (LOG_POPUPS) {
                                Log.v("POPUPMGR", "PopupManager.showPopup: load");
                            }
                            // The event is logged when the load is requested, before it is known
                            // whether anything will be shown.
                            Analytics.getInstance(context).onEvent("popup-moreapps");
                            moreappsManager.load(language, new TaskListener() {
                                @Override
                                public void onSucceed(Object result) {
                                    if (LOG_POPUPS) {
                                        Log.i("POPUPMGR", "PopupManager.showPopup.load.onSucceed: aborted=" + aborted
                                                + " result=" + result + " moreappsManager.isReady()="
                                                + moreappsManager.isReady());
                                    }
                                    if (!aborted && moreappsManager.isReady()) {
                                        // Add 100ms delay to show popup
                                        Handler handler = new Handler();
                                        // After a 100 ms post, it re-checks aborted and
                                        // moreappsPopupViewed, since showMoreapps may have shown
                                        // the screen in the meantime.
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (LOG_POPUPS) {
                                                    Log.v("POPUPMGR",
                                                            "PopupManager.showPopup.postDelayed.run: aborted="
                                                                    + aborted);
                                                }
                                                if (!aborted && !moreappsPopupViewed) {
                                                    Analytics.getInstance(context).onEvent("show-moreapps");
                                                    moreappsManager.showMoreapps();
                                                    moreappsPopupViewed = true;
                                                    updateLastPopupTime(popup.getType());
                                                }
                                                isShowing = false;
                                            }
                                        }, 100);
                                    } else {
                                        if (LOG_POPUPS) {
                                            Log.w("POPUPMGR",
                                                    "PopupManager.showPopup.load.onSucceed: not showing Moreapps cause aborted or not ready");
                                        }
                                        isShowing = false;
                                    }
                                }

                                @Override
                                public void onFailed(Object result) {
                                    isShowing = false;
                                }
                            });
                        }
                    }
                    break;
                case Popup.POPUP_TYPE_INTERSTITIAL:
                    if (LOG_POPUPS) {
                        Log.v("POPUPMGR", "PopupManager.showPopup: POPUP_TYPE_INTERSTITIAL, isInterstitialLoaded="
                                + isInterstitialLoaded);
                    }
                    if (LOG_POPUPS) {
                        Log.v("POPUPMGR", "PopupManager.showPopup: isInterstitialLoaded=" + isInterstitialLoaded);
                    }
                    Analytics.getInstance(context).onEvent("popup-interstitial");
                    // An interstitial already reported loaded is shown on the next looper turn,
                    // and its last-shown time is stamped.
                    if (isInterstitialLoaded) {
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (LOG_POPUPS) {
                                    Log.v("POPUPMGR", "PopupManager.showPopup.post.run: aborted=" + aborted);
                                }
                                if (!aborted) {
                                    showInterstitial();
                                    updateLastPopupTime(popup.getType());
                                    isShowing = false;
                                }
                            }
                        });
                    } else {
                        // Otherwise the posted task runs the caller's load Runnable and, if it
                        // ran, calls showInterstitial at once. The trigger time recorded below
                        // also lets onInterstitialLoaded attempt the show once the caller reports
                        // the load.
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (LOG_POPUPS) {
                                    Log.v("POPUPMGR", "PopupManager.showPopup.post.run: aborted=" + aborted);
                                }
                                if (!aborted) {
                                    if (loadInterstitial()) {
                                        showInterstitial();
                                        updateLastPopupTime(popup.getType());
                                        isShowing = false;
                                    }
                                }
                            }
                        });
                        // Recorded before the posted task runs, because the post is asynchronous.
                        interstitalTriggerTime = System.currentTimeMillis();
                    }
                    break;
                default:
                    throw new IllegalArgumentException("showPopup: popup type is unknown " + popup.getType());
            }
        }
    }

    /**
     * Reports false once aborted, whatever the flag holds.
     */
    public boolean isShowing() {
        return !aborted && isShowing;
    }

    /**
     * Without this Runnable, loadInterstitial returns false and an interstitial popup that was not
     * yet loaded is never shown by showPopup.
     */
    public void setLoadInterstitial(Runnable runnable) {
        loadInterstitialRunnable = runnable;
    }

    /**
     * Without this Runnable, showInterstitial only logs and returns false.
     */
    public void setShowInterstitial(Runnable runnable) {
        showInterstitialRunnable = runnable;
    }
}
