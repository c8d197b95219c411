/*
 * Static helpers with no instance state: app version and device identity lookups, intent builders
 * for store and web links keyed by an int store type, locale switching, emulator and test-device
 * checks, share and permission queries, and a minimum-SDK reader that parses the packaged
 * manifest. The store type constants drive four parallel switches (name, link prefix, developer
 * page, string resource), so a new type needs a case in each or it reaches each default. Both
 * getAppIntent overloads build on getRateUrl. The only shared field is a date format with a fixed
 * US locale.
 */
package com.ixdalio.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;

import com.ixdalio.android.R;
import com.ixdalio.android.analytics.Analytics;

import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppUtil {

    /**
     * A single shared instance; the fixed US locale keeps the digits and field layout of formatted
     * timestamps the same whatever the device language.
     */
    public static final SimpleDateFormat DATE_HOUR_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * Reads the per-device Android ID from secure settings; Settings.Secure.getString returns null
     * when the setting is absent.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Hashes the Android ID with MdUtil.md5 and upper-cases it with a fixed locale. This gives the
     * form compared against getTestDeviceIds and passed to the consent SDK as a hashed test device
     * id.
     */
    public static String getAndroidDeviceIdFromAndroidId(Context context) {
        return MdUtil.md5(getAndroidId(context)).toUpperCase(Locale.US);
    }

    /**
     * Returns the version code as a decimal string. It gives an empty string when the package
     * lookup throws and a dash when the lookup returns no info, so callers can tell the two cases
     * apart.
     */
    public static final String getVersionCode(Context context) {
        String version = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            if (pi != null) {
                version = String.valueOf(pi.versionCode);
            } else {
                version = "-";
            }
        } catch (NameNotFoundException e) {
        }
        return version;
    }

    /**
     * Returns versionName from the package info. If the app's own package is not found, it prints
     * the stack trace and yields an empty string.
     */
    public static final String getVersionName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Builds a browsable VIEW intent for any URI string; FLAG_ACTIVITY_NEW_TASK lets it be started
     * from a non-activity context.
     */
    public static Intent getUrlIntent(String url) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.addCategory(Intent.CATEGORY_BROWSABLE);
        i.setData(Uri.parse(url));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    /**
     * Appends the app id to the prefix from getRateUrl, so type GOOGLE_STORE with id com.a.b gives
     * that prefix followed by com.a.b. SAMSUNG_STORE gets a plain VIEW intent with no browsable
     * category that also clears the task top. Every other type goes through getUrlIntent.
     */
    public static Intent getAppIntent(int type, String appId) {
        String url = AppUtil.getRateUrl(type) + appId;
        if (type == SAMSUNG_STORE) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setData(Uri.parse(url));
            return intent;
        } else {
            return getUrlIntent(url);
        }
    }

    /**
     * Store type codes used as switch keys below. IDMOBILE_STORE is 9, not the next number, so the
     * values cannot serve as a dense array index.
     */
    public final static int GOOGLE_STORE = 0;
    public final static int AMAZON_STORE = 1;
    public final static int SAMSUNG_STORE = 2;
    public final static int XIAOMI_STORE = 3;
    public final static int HUAWEI_STORE = 4;
    public final static int IDMOBILE_STORE = 9;

    /**
     * Maps a store type to its keyword constant; an unknown type yields the literal undefined
     * rather than null.
     */
    public static String getStoreName(int type) {
        switch (type) {
            case GOOGLE_STORE:
                return GOOGLE_STORE_KEYWORD;
            case AMAZON_STORE:
                return AMAZON_STORE_KEYWORD;
            case SAMSUNG_STORE:
                return SAMSUNG_STORE_KEYWORD;
            case XIAOMI_STORE:
                return XIAOMI_STORE_KEYWORD;
            case HUAWEI_STORE:
                return HUAWEI_STORE_KEYWORD;
            case IDMOBILE_STORE:
                return IDMOBILE_STORE_KEYWORD;
            default:
                return "undefined";
        }
    }
    public static final String GOOGLE_STORE_KEYWORD = "google";
    public static final String AMAZON_STORE_KEYWORD = "amazon";
    public static final String SAMSUNG_STORE_KEYWORD = "samsung";
    public static final String XIAOMI_STORE_KEYWORD = "amazon";
    public static final String HUAWEI_STORE_KEYWORD = "huawei";
    public static final String IDMOBILE_STORE_KEYWORD = "idmobile";

    /**
     * Gives the link prefix that ends just before the app id, and every prefix already opens a
     * query string, so callers can append the id and further parameters. An unknown type is logged
     * as an error and falls back to the same web prefix as IDMOBILE_STORE, so the result is never
     * null.
     */
    public static String getRateUrl(int type) {
        switch (type) {
            case GOOGLE_STORE:
                return "market://details?id=";
            case AMAZON_STORE:
                return "amzn://apps/android?p=";
            case SAMSUNG_STORE:
                return "http://www.samsungapps.com/appquery/appDetail.as?appId=";
            case XIAOMI_STORE:
                return "xiaomi://details?id=";
            case HUAWEI_STORE:
                return "appmarket://details?id=";
            case IDMOBILE_STORE:
                return "https://play.google.com/store/apps/details?id=";
            default:
                Log.e("IDMOBILE", "AppUtil.getRateUrl: unknown store " + type);
                return "https://play.google.com/store/apps/details?id=";
        }
    }

    /**
     * Returns the developer listing link or null. Null comes back for HUAWEI_STORE, for
     * XIAOMI_STORE (which has no case and reaches default) and for unknown types, so callers must
     * null-check before parsing it.
     */
    public static String getDeveloperPageUrl(int type) {
        switch (type) {
            case GOOGLE_STORE:
                return "https://play.google.com/store/apps/developer?id=Example+Developer";
            case AMAZON_STORE:
                return "http://www.amazon.com/s/ref=bl_sr_mobile-apps?_encoding=UTF8&field-brandtextbin=Example%20Developer&node=2350149011";
            case SAMSUNG_STORE:
                return "samsungapps://SellerDetail/SELLER_ID";
            case HUAWEI_STORE:
                return null;
            case IDMOBILE_STORE:
                return "http://developer.example/";
            default:
                Log.e("IDMOBILE", "AppUtil.getDevelopperPageUrl: unknown store " + type);
                return null;
        }
    }

    /**
     * checkCallingOrSelfPermission also counts a permission held by the calling process during an
     * IPC call, so the result is true when either side holds it.
     */
    public static boolean hasPermission(Context context, String permission) {
        int res = context.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Applies the language to the application context first, then to the given one, so resources
     * fetched through either context see it. The recursion ends once a context is its own
     * application context. Locale.setDefault also changes the JVM-wide default used by formatting.
     */
    public static void setLocale(Context context, String language) {
        if (context.getApplicationContext() != null && context.getApplicationContext() != context) {
            setLocale(context.getApplicationContext(), language);
        }
        // Copies the current configuration so only the locale changes. The locale is built from
        // the language string alone, so a value like fr carries no country.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    /**
     * Reads the ro.serialno system property by calling the hidden SystemProperties.get through
     * reflection; invoke ignores its receiver for this static method. Any failure is logged and
     * leaves the result null.
     */
    public static String getSerial() {
        String serial = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method getMethod = c.getMethod("get", new Class[]{String.class});
            serial = (String) getMethod.invoke(c, new Object[]{"ro.serialno"});

        } catch (Exception e) {
            Log.e("IDMOBILE", "AppUtil.getSerial: ClassNotFoundException reading serial", e);
        }
        return serial;
    }

    /**
     * Returns a fresh array on each call, in the upper-case hash form produced by
     * getAndroidDeviceIdFromAndroidId, for membership checks in isIdmobileDevice.
     */
    public static String[] getTestDeviceIds() {
        return new String[]{
                "87E5039A9FE6C817D7EC798F1172DE9D",
                "AB413EC15D3B5D34A14B6E10A986FEE3",
                "A10216D93B033C23A41E3D5792771860",
                "D2EC12370316B2F954443651B74435A9",
                "B302AC492381CFAEC1D8C1255A96CB5D",
                "F04EF20272BB2893D4B058E36276AEE5",
                "1049B17A6D8F60E73E2429D970538D2E",
                "C7AC1D8555E417346332FBA44DFD8280",
                "6E741685E004C73FF57C7BEB3684D88F",
                "EC576E2D598330CA6D8971AED2C36489",
                "A3B88BE8B5B1463A73CBE2B76E964588",
                "33F735C34DEE39721F43934045DB26AE",
                "71EBA24F83BB1C233B5DE10982B6543C",
                "AB7C4BE5CD6772E33636FA6ECEBBA988",
                "44AFFEC48A8E67C202C513F1F98C12CF",
                "6935ADEBE4786C22A8D8BF8B1E3AFA5E",
                "3F1E35456A3DCCE8754AA361F6680678",
                "204EB57C5160DE6887ADFC40A76E610C",
                "2D8825A3237233292B69F94FF71E8041",
                "0C99F8A3BE8F4B34DBA339AD0BED9F36",
                "3C80A0361A93D4B8185521E992034A27",
                "40CEB117BFF6BA1F926594EE59169106",
                "CBBA267E16BCD75770D46FE3E40AF398",
                "397DF32244BF05BFAAD3558C0C1E0525",
                "CEED9A2F08399AEE3A0CD3E56D28CF57",
                "EBED52E0DC60B6417301AB866439DD5D",
                "B2AC660953C7F0E28D32D93D491BD24F",
                "B65EC77BF3C64E3B14E0BA811AE29BC6",
                "700979B2F3B934B7F5D216059077D279",
                "7064E1EC4A96EF390E00F7A6DC6B0FD6",
                "2B53E015226967FBE055FAC4F043D10F",
                "C8F0E775AD946600A672581163FB84D1",
                "C163CE0194A2FA68284D25B9A58724A8",
        };
    }

    /**
     * Hashes this device's Android ID and tests it against each listed entry by exact,
     * case-sensitive equality. On a miss it logs the computed id at verbose level before returning
     * false.
     */
    public static boolean isIdmobileDevice(Context context) {
        String deviceId = getAndroidDeviceIdFromAndroidId(context);
        String[] testDeviceIds = AppUtil.getTestDeviceIds();
        for (int i = 0; i < testDeviceIds.length; i++) {
            if (testDeviceIds[i].equals(deviceId)) {
                return true;
            }
        }
        Log.v("IDMOBILE", "AppUtil.isIdmobileDevice: deviceId=" + deviceId);
        return false;
    }

    /**
     * Logs the build properties and GL strings for diagnosis, then decides from build fields
     * alone; the GL output only goes to the log and does not affect the result.
     */
    public static boolean isEmulator(Context context) {
        StringBuilder builder = new StringBuilder();
        builder.append("Build.PRODUCT: ").append(android.os.Build.PRODUCT).append("\n");
        builder.append("Build.MANUFACTURER: ").append(android.os.Build.MANUFACTURER).append("\n");
        builder.append("Build.BRAND: ").append(android.os.Build.BRAND).append("\n");
        builder.append("Build.DEVICE: ").append(android.os.Build.DEVICE).append("\n");
        builder.append("Build.MODEL: ").append(android.os.Build.MODEL).append("\n");
        builder.append("Build.HARDWARE: ").append(android.os.Build.HARDWARE).append("\n");
        builder.append("Build.FINGERPRINT: ").append(android.os.Build.FINGERPRINT).append("\n");
        builder.append("Build.TAGS: ").append(android.os.Build.TAGS).append("\n");

        builder.append("GL_RENDERER: ").append(GLES20.glGetString(GL10.GL_RENDERER)).append("\n");
        builder.append("GL_VENDOR: ").append(GLES20.glGetString(GL10.GL_VENDOR)).append("\n");
        builder.append("GL_VERSION: ").append(GLES20.glGetString(GL10.GL_VERSION)).append("\n");
        builder.append("GL_EXTENSIONS: ").append(GLES20.glGetString(GL10.GL_EXTENSIONS)).append("\n");
        Log.v("IDMOBILE", "AppUtil.isDebugDevice: " + builder.toString());

        // The checks run in order and the first hit wins: PRODUCT containing sdk (case-sensitive),
        // DEVICE equal to emu64a, lower-cased MODEL containing sdk, then HARDWARE found exactly in
        // this list. For example, a MODEL of SDK Phone lower-cases to sdk phone and matches at the
        // third check.
        String[] known_emulator_hardwares = {"ranchu"};
        String PRODUCT = android.os.Build.PRODUCT;
        if (PRODUCT.contains("sdk")) {
            return true;
        }
        if (android.os.Build.DEVICE.equals("emu64a")) {
            return true;
        }
        String MODEL = android.os.Build.MODEL.toLowerCase(Locale.US);
        if (MODEL.contains("sdk")) {
            return true;
        }
        if (Arrays.asList(known_emulator_hardwares).contains(android.os.Build.HARDWARE)) {
            return true;
        }
        return false;
    }

    /** Run a runnable on the UI thread from any thread. */
    public static void runOnUiThread(final Runnable runnable) {
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                // Calling publishProgress from the background thread makes AsyncTask call
                // onProgressUpdate on the UI thread, which is where the runnable runs; the
                // background step does nothing else.
                publishProgress();
                return null;
            }
            @Override
            protected void onProgressUpdate(Object... values) {
                runnable.run();
            }
        }.execute();
    }

    /**
     * getApplicationInfo throws NameNotFoundException for a package that is not on the device, so
     * the empty catch is the not-installed path.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            if (context.getPackageManager().getApplicationInfo(packageName, 0) != null) {
                return true;
            }
        } catch (NameNotFoundException e) {
        }
        return false;
    }

    /**
     * Each pass queries one of the mimes. An activity that handles several of them is listed once
     * for each, and an empty array yields an empty list.
     */
    public static List<ResolveInfo> queryIntentActivities(Context context, String action, String[] mimes) {
        List<ResolveInfo> activities = new ArrayList<ResolveInfo>();
        for (int i = 0; i < mimes.length; i++) {
            Intent shareIntent = new Intent(action);
            shareIntent.setType(mimes[i]);
            List<ResolveInfo> another = context.getPackageManager().queryIntentActivities(shareIntent, 0);
            if (!another.isEmpty()) {
                for (ResolveInfo info : another) {
                    activities.add(info);
                }
            }
        }
        return activities;
    }

    /**
     * Offers a chooser limited to plain-text send targets whose activityInfo.name appears in
     * packages, so the list must hold activity class names, not package names. Each match gets an
     * explicit intent carrying contentExtra as EXTRA_TEXT. With no match nothing starts, and the
     * result returns to the activity under code.
     */
    public static void shareWithActivities(Activity activity, List<String> packages, String dialogTitle, String contentExtra, int code) {

        Log.d("IDMOBILE", "AppUtil.shareWithActivities: dialogTitle=" + dialogTitle + " contentExtra=" + contentExtra
        + " packages=" + packages + " code=" + code);
        final List<Intent> targetedShareIntents = new ArrayList<Intent>();
        final List<ResolveInfo> resolveInfos = activity.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), 0);
        if (!resolveInfos.isEmpty()) {
            for (ResolveInfo info : resolveInfos) {
                Log.d("IDMOBILE", "AppUtil.shareWithActivities: info.activityInfo.name=" + info.activityInfo.name);
                if (packages.contains(info.activityInfo.name)) {
                    Log.d("IDMOBILE", "AppUtil.shareWithActivities: found in packages");
                    Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    targetedShareIntent.setType("text/plain");
                    targetedShareIntent.putExtra(android.content.Intent.EXTRA_TEXT, contentExtra);

                    targetedShareIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    targetedShareIntents.add(targetedShareIntent);
                }
            }
            Log.d("IDMOBILE", "AppUtil.shareWithActivities: targetedShareIntents.size()=" + targetedShareIntents.size());
            if (targetedShareIntents.size() > 0) {
                // remove(0) takes the first intent out as the chooser's main target, so it is not
                // listed again when the remainder becomes EXTRA_INITIAL_INTENTS.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), dialogTitle);
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                activity.startActivityForResult(chooserIntent, code);
            }
        }
    }

    /**
     * Checks the permissions the app requests in its manifest, not whether they are granted at run
     * time. Any exception is logged and treated as not found.
     */
    public static boolean hasManifestPermission(Context context, String p) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (pInfo.requestedPermissions != null) {
                for (String aRequestedPermissions : pInfo.requestedPermissions) {
                    if (Analytics.LOG) {
                        Log.d("IDMOBILE", "p=" + aRequestedPermissions);
                    }
                    if (aRequestedPermissions.equals(p)) {
                        if (Analytics.LOG) {
                            Log.d("IDMOBILE", p + " in manifest");
                        }
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("IDMOBILE", "" + e, e);
        }
        if (Analytics.LOG) {
            Log.d("IDMOBILE", p + " not in manifest");
        }
        return false;
    }

    /**
     * Walks the packaged AndroidManifest.xml with the asset manager's XML parser and returns
     * minSdkVersion from the first uses-sdk tag that has it. A codename such as Tiramisu gives 13,
     * and any other value goes through Integer.parseInt, so 21 gives 21. If no such attribute is
     * found or the parser throws, it returns 0.
     */
    public static final int getMinSdkVersion(Context oContext) {
        try {
            AssetManager mAssetManager = oContext.getAssets();
            XmlResourceParser xmlResourceParser = mAssetManager.openXmlResourceParser("AndroidManifest.xml");
            int eventType = xmlResourceParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && "uses-sdk".equals(xmlResourceParser.getName())) {
                    for (int index = 0; index < xmlResourceParser.getAttributeCount(); index++) {

                        if (xmlResourceParser.getAttributeName(index).equals("minSdkVersion")) {

                            String attributeValue = xmlResourceParser.getAttributeValue(index);

                            // codenames map to the Android release number
                            switch (attributeValue) {
                                case "Marshmallow":
                                    return 6;
                                case "Lollipop":
                                    return 5;
                                case "Nougat":
                                    return 7;
                                case "Oreo":
                                    return 8;
                                case "Pie":
                                    return 9;
                                case "QuinceTart":
                                    return 10;
                                case "RedVelvetCake":
                                    return 11;
                                case "SnowCone":
                                    return 12;
                                case "Tiramisu":
                                    return 13;
                                case "UpsideDownCake":
                                    return 14;
                                default:
                                    return Integer.parseInt(xmlResourceParser.getAttributeValue(index));
                            }
                        }
                    }
                }
                // nextToken also yields comment and whitespace tokens, but only START_TAG events
                // are examined, so those tokens simply pass.
                eventType = xmlResourceParser.nextToken();
            }
        } catch (XmlPullParserException xmlPullParserException) {
            xmlPullParserException.printStackTrace();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns the store's display string resource, or 0 for an unknown type. 0 is not a valid
     * resource id, so callers must check before loading it.
     */
    public static int getStoreStringResId(int type) {
        switch (type) {
            case AppUtil.GOOGLE_STORE:
                return R.string.google_store;
            case AppUtil.AMAZON_STORE:
                return R.string.amazon_store;
            case AppUtil.SAMSUNG_STORE:
                return R.string.samsung_store;
            case AppUtil.XIAOMI_STORE:
                return R.string.xiaomi_store;
            case AppUtil.HUAWEI_STORE:
                return R.string.huawei_store;
            case AppUtil.IDMOBILE_STORE:
                return R.string.idmobile_store;
        }
        return 0;
    }

    /**
     * Works like the two-argument getAppIntent but tags the link with a utm_source parameter.
     * Every getRateUrl prefix already opens a query string, so the ampersand adds a second
     * parameter: id x and source menu give the prefix followed by x&utm_source=menu.
     */
    public static Intent getAppIntent(int type, String appId, String source) {
        String url = AppUtil.getRateUrl(type) + appId + "&utm_source=" + source;
        if (type == SAMSUNG_STORE) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setData(Uri.parse(url));
            return intent;
        } else {
            return getUrlIntent(url);
        }
    }

    /**
     * Check if the device is made by Huawei
     * @return true if the phone is made by Huawei and false if no
     */
    public static boolean isDeviceHuaweiManufacturer() {
        // Uses a substring match on the lower-cased manufacturer, so any name containing the
        // keyword counts; this toLowerCase call uses the default locale.
        return Build.MANUFACTURER.toLowerCase().contains(HUAWEI_STORE_KEYWORD);
    }

}
