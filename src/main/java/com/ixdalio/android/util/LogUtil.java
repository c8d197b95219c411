/*
 * Static, stateless helpers that write diagnostic snapshots of app, device and data state to the
 * Android log. Nearly all of them log under the shared TAG. They can be called in any order, and
 * getMeasureSpecModeName is the only one that returns a value instead of logging.
 */
package com.ixdalio.android.util;

import android.app.Activity;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class LogUtil {

    public static final String TAG = "IDMOBILE";

    /**
     * Queries every installed package together with its manifest metadata. It logs only packages
     * whose metadata bundle holds a non-null value under name, and skips packages that have no
     * bundle.
     */
    public static void logMetaData(final Context context, final String name) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_META_DATA);
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo p = packages.get(i);
            ApplicationInfo ai = p.applicationInfo;
            if (ai.metaData != null) {
                if (ai.metaData.get(name) != null) {
                    Log.d(TAG, "LogUtil.logMetaData: package=" + p.packageName + " name=" + name + " value=" + ai.metaData.get(name));
                }
            }
        }
    }

    /**
     * Logs the message on one line, then each stack frame on its own line, all at error level.
     * Causes and suppressed exceptions are not walked.
     */
    public static void logException(final String header, final Throwable throwable) {
        Log.e(TAG, header + " - " + throwable.getMessage());
        final StackTraceElement[] stackTrace = throwable.getStackTrace();
        final int length = stackTrace.length;
        for (int i = 0; i < length; i++) {
            Log.e(TAG, "LogUtil.logException: " + stackTrace[i].toString());
        }
    }

    /**
     * A directory is listed one level deep, with each child's index, kind, length and modification
     * time. Subdirectories are not descended into.
     */
    public static void logFile(final File file) {
        if (file.exists()) {
            if (file.isDirectory()) {
                Log.d(TAG, "LogUtil.logFile: " + file + " is a directory, size=" + file.length() + " modified=" + file.lastModified());
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        Log.d(TAG, "LogUtil.logFile: #" + i + ": " + files[i] + " is a directory, size=" + files[i].length() + " modified=" + files[i].lastModified());
                    } else {
                        Log.d(TAG, "LogUtil.logFile: #" + i + ": " + files[i] + " is a file, size=" + files[i].length() + " modified=" + files[i].lastModified());
                    }
                }
            } else {
                Log.d(TAG, "LogUtil.logFile: " + file + " is a file, size=" + file.length() + " modified=" + file.lastModified());
            }
        } else {
            Log.d(TAG, "LogUtil.logFile: " + file + " doesn't exist");
        }
    }

    /**
     * Each entry is logged with its value and, when non-null, its runtime class; a stored int
     * shows as "count=3 (class java.lang.Integer)". This method uses the tag "CMWA" rather than
     * TAG.
     */
    public static void logPreferences(final SharedPreferences prefs) {
        Map<String, ?> allprefs = prefs.getAll();
        for (String key : allprefs.keySet()) {
            String type = allprefs.get(key) != null ? (" (" + allprefs.get(key).getClass() + ")") : "";
            Log.v("CMWA", "LogUtil.logPreferences: " + key + "=" + allprefs.get(key) + type);
        }
    }

    public static void logJsonReader(final JsonReader reader) {
        // Caps the walk at 101 tokens: the counter reaches 101 on the 101st pass and the method
        // returns, which bounds the log output for large documents.
        int loopBreaker = 0;
        try {
            // Each pass consumes exactly one token, so peek always moves forward. The walk stops
            // when hasNext reports nothing more in the current scope, and the reader is left
            // wherever the walk ended.
            while (reader.hasNext()) {
                Log.d(TAG, "LogUtil.logJsonReader: reader.peek()=" + reader.peek());
                if (reader.peek() == JsonToken.NAME) {
                    Log.d(TAG, "LogUtil.logJsonReader: name=" + reader.nextName());
                } else if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                    Log.d(TAG, "LogUtil.logJsonReader: BEGIN_ARRAY");
                    reader.beginArray();
                } else if (reader.peek() == JsonToken.END_ARRAY) {
                    Log.d(TAG, "LogUtil.logJsonReader: END_ARRAY");
                    reader.endArray();
                } else if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                    Log.d(TAG, "LogUtil.logJsonReader: BEGIN_OBJECT");
                    reader.beginObject();
                } else if (reader.peek() == JsonToken.END_OBJECT) {
                    Log.d(TAG, "LogUtil.logJsonReader: END_OBJECT");
                    reader.endObject();
                } else {
                    // Strings, numbers, booleans and nulls are skipped, and their values are not
                    // logged beyond the peek line above.
                    reader.skipValue();
                }
                loopBreaker++;
                if (loopBreaker > 100) {
                    return;
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "LogUtil.logJsonReader: IOException", e);
        }
    }

    /**
     * A null intent or a null extras bundle is logged as such instead of being dereferenced.
     */
    public static void logIntent(final Intent intent) {
        if (intent == null) {
            Log.d(TAG, "LogUtil.logIntent: intent=null");
        } else {
            Log.d(TAG, "LogUtil.logIntent: action=" + intent.getAction());
            Log.d(TAG, "LogUtil.logIntent: data=" + intent.getData());
            Bundle extras = intent.getExtras();
            if (extras == null) {
                Log.d(TAG, "LogUtil.logIntent: bundle=null");
            } else {
                for (String name : extras.keySet()) {
                    Log.d(TAG, "LogUtil.logIntent: " + name + "=" + extras.get(name));
                }
            }
        }
    }

    public static void logDisplay(final Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Density-independent size is pixels divided by density; 1080 pixels at density 3.0 gives
        // 360 dp.
        float dpWidth = metrics.widthPixels / metrics.density;
        float dpHeight = metrics.heightPixels / metrics.density;

        Log.d(TAG, "LogUtil.logDisplay: metrics.density=" + metrics.density);
        Log.d(TAG, "LogUtil.logDisplay: metrics.densityDpi=" + metrics.densityDpi);
        Log.d(TAG, "LogUtil.logDisplay: metrics.scaledDensity=" + metrics.scaledDensity);
        Log.d(TAG, "LogUtil.logDisplay: metrics.widthPixels=" + metrics.widthPixels);
        Log.d(TAG, "LogUtil.logDisplay: metrics.heightPixels=" + metrics.heightPixels);
        Log.d(TAG, "LogUtil.logDisplay: metrics.xdpi=" + metrics.xdpi);
        Log.d(TAG, "LogUtil.logDisplay: metrics.ydpi=" + metrics.ydpi);
        // The dp values are truncated to int and then printed through Float.toString, so 360.7 dp
        // shows as "360.0dp".
        Log.d(TAG, "LogUtil.logDisplay: " + Float.toString((int) dpWidth) + "dp x " + Float.toString((int) dpHeight) + "dp");
    }

    public static void logMemory() {
        final Runtime runtime = Runtime.getRuntime();
        // Each byte count is integer-divided by 1024 to kilobytes, dropping the remainder, then
        // divided by 1024.0 as a double; 3145728 bytes gives 3072 and then 3.00MB.
        final String usedStr = String.format("Memory free: %4.2fMB total: %4.2fMB max: %4.2fMB", runtime.freeMemory() / 1024L / 1024.,
                runtime.totalMemory() / 1024L / 1024., runtime.maxMemory() / 1024L / 1024.);
        Log.e(TAG, "LogUtil.logMemory: left=" + usedStr);
    }

    public static void logAppStandbyBucket(final Context context) {
        // getAppStandbyBucket exists only from API 28, so older devices log just their API level.
        if (Build.VERSION.SDK_INT >= 28) {
            String bucketName = "unknown";
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            int appStandbyBucket = usageStatsManager.getAppStandbyBucket();
            // Any value that matches no case keeps the name "unknown".
            switch (appStandbyBucket) {
                case 50:
                    bucketName = "never";
                    break;
                case 40:
                    bucketName = "rare";
                    break;
                case 30:
                    bucketName = "frequent";
                    break;
                case 20:
                    bucketName = "working set";
                    break;
                case 10:
                    bucketName = "active";
                    break;
                case 0:
                    bucketName = "exempted";
                    break;
            }
            Log.d(TAG, "LogUtil.logAppStandbyBucket: " + context.getPackageName() + " is in " + bucketName + " bucket");
        } else {
            Log.d(TAG, "LogUtil.logAppStandbyBucket: no bucket cause API " + Build.VERSION.SDK_INT);
        }
    }

    /**
     * Compares the mode against the three MeasureSpec mode constants in turn; any other int yields
     * the fallback text.
     */
    public static String getMeasureSpecModeName(final int mode) {
        if (mode == View.MeasureSpec.EXACTLY) {
            return "MeasureSpec.EXACTLY";
        } else if (mode == View.MeasureSpec.AT_MOST) {
            return "MeasureSpec.AT_MOST";
        } else if (mode == View.MeasureSpec.UNSPECIFIED) {
            return "MeasureSpec.UNSPECIFIED";
        } else {
            return "unknown MeasureSpec mode";
        }
    }
}
