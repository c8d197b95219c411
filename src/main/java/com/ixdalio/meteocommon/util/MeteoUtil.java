/*
 * Static helpers shared by the weather screens: they map forecast symbol codes to drawables,
 * choose per-country features and languages, build signed query strings and proxy URLs, open HTTP
 * readers, and parse forecast JSON into PeriodForecast, DayForecast and Forecasts models. Most URL
 * builders follow one path: a command query is assembled, getChecksumAppVersionLangParams appends
 * the signature, app, version and language fields, and getMeteoURI wraps the query into the proxy
 * URI. User settings come from OptionDao on each call, so a changed unit or locale applies to the
 * next URL without any cached state. Parsing runs the other way: getForecasts calls
 * getPeriodForecast per array entry and groups the results into days.
 */
package com.ixdalio.meteocommon.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.social.Sharer;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.JSONUtil;
import com.ixdalio.android.util.MdUtil;
import com.ixdalio.android.util.NetworkUtil;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.DayForecast;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.PeriodForecast;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeteoUtil {
    private static final boolean LOG = false;

    public final static int CONNEC_TIMEOUT_MILLS = 60 * 1000; // 60 seconds

    private static Random random = null;

    /**
     * Returns the static field when it is set, otherwise a new Random for this call, so callers
     * must not count on getting the same generator twice.
     */
    public static Random getRandom() {
        if (random == null) {
            return new Random();
        }
        return random;
    }

    /**
     * Codes 1 to 56 map to the drawable with the same number and code 57 maps to sy90, which
     * matches getActualMeteoCode turning 90 into 57. Any other code, including 58, which
     * getActualMeteoCode produces for -99, leaves img at 0, so callers get no valid resource id
     * and must handle 0.
     */
    public static int getPictoImg(int code) {
        int img = 0;
        switch (code) {
            case 1:
                img = R.drawable.sy1;
                break;
            case 2:
                img = R.drawable.sy2;
                break;
            case 3:
                img = R.drawable.sy3;
                break;
            case 4:
                img = R.drawable.sy4;
                break;
            case 5:
                img = R.drawable.sy5;
                break;
            case 6:
                img = R.drawable.sy6;
                break;
            case 7:
                img = R.drawable.sy7;
                break;
            case 8:
                img = R.drawable.sy8;
                break;
            case 9:
                img = R.drawable.sy9;
                break;
            case 10:
                img = R.drawable.sy10;
                break;
            case 11:
                img = R.drawable.sy11;
                break;
            case 12:
                img = R.drawable.sy12;
                break;
            case 13:
                img = R.drawable.sy13;
                break;
            case 14:
                img = R.drawable.sy14;
                break;
            case 15:
                img = R.drawable.sy15;
                break;
            case 16:
                img = R.drawable.sy16;
                break;
            case 17:
                img = R.drawable.sy17;
                break;
            case 18:
                img = R.drawable.sy18;
                break;
            case 19:
                img = R.drawable.sy19;
                break;
            case 20:
                img = R.drawable.sy20;
                break;
            case 21:
                img = R.drawable.sy21;
                break;
            case 22:
                img = R.drawable.sy22;
                break;
            case 23:
                img = R.drawable.sy23;
                break;
            case 24:
                img = R.drawable.sy24;
                break;
            case 25:
                img = R.drawable.sy25;
                break;
            case 26:
                img = R.drawable.sy26;
                break;
            case 27:
                img = R.drawable.sy27;
                break;
            case 28:
                img = R.drawable.sy28;
                break;
            case 29:
                img = R.drawable.sy29;
                break;
            case 30:
                img = R.drawable.sy30;
                break;
            case 31:
                img = R.drawable.sy31;
                break;
            case 32:
                img = R.drawable.sy32;
                break;
            case 33:
                img = R.drawable.sy33;
                break;
            case 34:
                img = R.drawable.sy34;
                break;
            case 35:
                img = R.drawable.sy35;
                break;
            case 36:
                img = R.drawable.sy36;
                break;
            case 37:
                img = R.drawable.sy37;
                break;
            case 38:
                img = R.drawable.sy38;
                break;
            case 39:
                img = R.drawable.sy39;
                break;
            case 40:
                img = R.drawable.sy40;
                break;
            case 41:
                img = R.drawable.sy41;
                break;
            case 42:
                img = R.drawable.sy42;
                break;
            case 43:
                img = R.drawable.sy43;
                break;
            case 44:
                img = R.drawable.sy44;
                break;
            case 45:
                img = R.drawable.sy45;
                break;
            case 46:
                img = R.drawable.sy46;
                break;
            case 47:
                img = R.drawable.sy47;
                break;
            case 48:
                img = R.drawable.sy48;
                break;
            case 49:
                img = R.drawable.sy49;
                break;
            case 50:
                img = R.drawable.sy50;
                break;
            case 51:
                img = R.drawable.sy51;
                break;
            case 52:
                img = R.drawable.sy52;
                break;
            case 53:
                img = R.drawable.sy53;
                break;
            case 54:
                img = R.drawable.sy54;
                break;
            case 55:
                img = R.drawable.sy55;
                break;
            case 56:
                img = R.drawable.sy56;
                break;
            case 57:
                img = R.drawable.sy90;
                break;
        }
        return img;
    }

    /**
     * Night counterpart of getPictoImg with the same code range. Codes that have an "n" drawable
     * (for example 1 to 4, 7 to 12, 19 to 24, 31 to 36, 43 to 48, 55 and 57) use it, and the rest
     * reuse the day image. Unmatched codes return 0, as in getPictoImg.
     */
    public static int getPictoEveningImg(int code) {
        int img = 0;
        switch (code) {
            case 1:
                img = R.drawable.sy1n;
                break;
            case 2:
                img = R.drawable.sy2n;
                break;
            case 3:
                img = R.drawable.sy3n;
                break;
            case 4:
                img = R.drawable.sy4n;
                break;
            case 5:
                img = R.drawable.sy5;
                break;
            case 6:
                img = R.drawable.sy6;
                break;
            case 7:
                img = R.drawable.sy7n;
                break;
            case 8:
                img = R.drawable.sy8n;
                break;
            case 9:
                img = R.drawable.sy9n;
                break;
            case 10:
                img = R.drawable.sy10n;
                break;
            case 11:
                img = R.drawable.sy11n;
                break;
            case 12:
                img = R.drawable.sy12n;
                break;
            case 13:
                img = R.drawable.sy13;
                break;
            case 14:
                img = R.drawable.sy14;
                break;
            case 15:
                img = R.drawable.sy15;
                break;
            case 16:
                img = R.drawable.sy16;
                break;
            case 17:
                img = R.drawable.sy17;
                break;
            case 18:
                img = R.drawable.sy18;
                break;
            case 19:
                img = R.drawable.sy19n;
                break;
            case 20:
                img = R.drawable.sy20n;
                break;
            case 21:
                img = R.drawable.sy21n;
                break;
            case 22:
                img = R.drawable.sy22n;
                break;
            case 23:
                img = R.drawable.sy23n;
                break;
            case 24:
                img = R.drawable.sy24n;
                break;
            case 25:
                img = R.drawable.sy25;
                break;
            case 26:
                img = R.drawable.sy26;
                break;
            case 27:
                img = R.drawable.sy27;
                break;
            case 28:
                img = R.drawable.sy28;
                break;
            case 29:
                img = R.drawable.sy29;
                break;
            case 30:
                img = R.drawable.sy30;
                break;
            case 31:
                img = R.drawable.sy31n;
                break;
            case 32:
                img = R.drawable.sy32n;
                break;
            case 33:
                img = R.drawable.sy33n;
                break;
            case 34:
                img = R.drawable.sy34n;
                break;
            case 35:
                img = R.drawable.sy35n;
                break;
            case 36:
                img = R.drawable.sy36n;
                break;
            case 37:
                img = R.drawable.sy37;
                break;
            case 38:
                img = R.drawable.sy38;
                break;
            case 39:
                img = R.drawable.sy39;
                break;
            case 40:
                img = R.drawable.sy40;
                break;
            case 41:
                img = R.drawable.sy41;
                break;
            case 42:
                img = R.drawable.sy42;
                break;
            case 43:
                img = R.drawable.sy43n;
                break;
            case 44:
                img = R.drawable.sy44n;
                break;
            case 45:
                img = R.drawable.sy45n;
                break;
            case 46:
                img = R.drawable.sy46n;
                break;
            case 47:
                img = R.drawable.sy47n;
                break;
            case 48:
                img = R.drawable.sy48n;
                break;
            case 49:
                img = R.drawable.sy49;
                break;
            case 50:
                img = R.drawable.sy50;
                break;
            case 51:
                img = R.drawable.sy51;
                break;
            case 52:
                img = R.drawable.sy52;
                break;
            case 53:
                img = R.drawable.sy53;
                break;
            case 54:
                img = R.drawable.sy54;
                break;
            case 55:
                img = R.drawable.sy55n;
                break;
            case 56:
                img = R.drawable.sy56;
                break;
            case 57:
                img = R.drawable.sy90n;
                break;
        }
        return img;
    }

    /**
     * Builds a plain-text block for a bug report: the given label, a " PRO" marker when
     * isProVersion matches the package name, version name and code, device locale with the app
     * language, device and OS details, store name, then the given geonameid and last search. Null
     * arguments are appended as the text "null".
     */
    public static String getBugReportText(Context context, String geonameid, String search,
                                          String functionnal) {
        StringBuffer buf = new StringBuffer();

        buf.append("\n\n-----------------\n");
        buf.append(functionnal);
        if (isProVersion(context.getPackageName())) {
            buf.append(" PRO");
        }
        buf.append(" (").append(context.getPackageName()).append(")\n");
        buf.append("version: ");
        buf.append(AppUtil.getVersionName(context)).append(" (")
                .append(AppUtil.getVersionCode(context)).append(")\n");

        buf.append("locale: ");
        buf.append(context.getResources().getConfiguration().locale.toString());
        // getLanguage prefers the locale saved in OptionDao, so the value in brackets can differ
        // from the device locale printed just before it.
        buf.append(" (").append(getLanguage(context)).append(")\n");

        buf.append("MANUFACTURER: ");
        buf.append(Build.MANUFACTURER);

        buf.append("\nMODEL: ");
        buf.append(Build.MODEL);
        buf.append("\nOS: ");
        buf.append(Build.VERSION.RELEASE).append(" (").append(Build.VERSION.SDK_INT).append(")\n");
        buf.append("BUILD: ");
        buf.append(Build.DISPLAY);
        buf.append("\nSTORE: ");
        buf.append(AppUtil.getStoreName(0));

        buf.append("\n\nGeonameid: ");
        buf.append(geonameid);
        buf.append("\nLast search: ").append(search);

        buf.append("\n");

        return buf.toString();
    }

    /**
     * Builds the share message from a string resource formatted with the city. Every "#" in it is
     * replaced by the store name resource, and the store listing link built from the package name
     * is appended. Two package names select an alternative message resource. The Sharer call is
     * made first and the "share" analytics event is logged after it.
     */
    public static void share(Activity activity, String city) {
        String market = activity.getString(R.string.google_store);
        String link = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        int id = R.string.share_app;
        if (activity.getPackageName().equals("com.ixdalio.franceweather")
                || activity.getPackageName().equals("com.ixdalio.swissweather")) {
            id = R.string.share_app_android;
        }
        String text = activity.getString(id, city).replace("#", market) + " " + link;
        String facebookAppId = activity.getString(R.string.facebook_app_id);
        Sharer sharer = new Sharer();
        sharer.share(activity, null, link, text, city, facebookAppId);

        Analytics.getInstance(activity).onEvent("share");
    }

    /**
     * Chooses the language for video lists by country. Switzerland keeps "fr" or "de" and falls
     * back to "de", and Belgium keeps "nl" or "fr" and falls back to "fr". The other listed
     * countries have a fixed language, and unknown or null countries get "en". Example: ("CH",
     * "it") returns "de", and ("BE", "nl") returns "nl".
     */
    public static String getLanguageForFlash(String countryISO2, String language) {
        if (countryISO2 == null) {
            return "en";
        }
        if (countryISO2.equals("CH")) {
            if (language == null) {
                return "de";
            }
            if (language.equals("fr") || language.equals("de")) {
                return language;
            } else {
                return "de";
            }
        } else if (countryISO2.equals("AT")) {
            return "de";
        } else if (countryISO2.equals("FR")) {
            return "fr";
        } else if (countryISO2.equals("LI")) {
            return "de";
        } else if (countryISO2.equals("DE")) {
            return "de";
        } else if (countryISO2.equals("ES")) {
            return "es";
        } else if (countryISO2.equals("NL")) {
            return "nl";
        } else if (countryISO2.equals("GB")) {
            return "en";
        } else if (countryISO2.equals("BE")) {
            if (language == null) {
                return "fr";
            }
            if (language.equals("nl") || language.equals("fr")) {
                return language;
            } else {
                return "fr";
            }
        } else {
            return "en";
        }
    }

    /**
     * True for nine country codes, the same set getLanguageForFlash handles explicitly. Matching
     * is exact and case sensitive, so "ch" returns false, and null returns false.
     */
    public static boolean hasVideosForCountry(String countryISO2) {
        if (countryISO2 == null) {
            return false;
        }

        if (countryISO2.equals("CH")) {
            return true;
        } else if (countryISO2.equals("FR")) {
            return true;
        } else if (countryISO2.equals("LI")) {
            return true;
        } else if (countryISO2.equals("DE")) {
            return true;
        } else if (countryISO2.equals("ES")) {
            return true;
        } else if (countryISO2.equals("NL")) {
            return true;
        } else if (countryISO2.equals("GB")) {
            return true;
        } else if (countryISO2.equals("BE")) {
            return true;
        } else if (countryISO2.equals("AT")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only "CH" and "FR" return true, which gates the water and slope features served by
     * getProxyWatersUrl and getProxySlopesUrl.
     */
    public static boolean hasWatersOrSlopes(String countryISO2) {
        if (countryISO2 == null) {
            return false;
        }

        if (countryISO2.equals("CH")) {
            return true;
        } else if (countryISO2.equals("FR")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only "CH", "FR" and "BE" return true, matching the countries for which getProxyBulletinUrl
     * is meaningful.
     */
    public static boolean hasBulletinForCountry(String countryISO2) {
        if (countryISO2 == null) {
            return false;
        }

        if (countryISO2.equals("CH")) {
            return true;
        } else if (countryISO2.equals("FR")) {
            return true;
        } else if (countryISO2.equals("BE")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Charts are offered exactly where hourly forecasts are, so both checks change together.
     */
    public static boolean hasGraphics(String countryISO2) {
        return hasHourlyForecastForCountry(countryISO2);
    }

    /**
     * True only for "CH", "FR", "BE" and "LI", and false for null.
     */
    public static boolean hasHourlyForecastForCountry(String countryISO2) {
        if (countryISO2 == null) {
            return false;
        }

        if (countryISO2.equals("CH")) {
            return true;
        } else if (countryISO2.equals("FR")) {
            return true;
        } else if (countryISO2.equals("BE")) {
            return true;
        } else if (countryISO2.equals("LI")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The locale saved in options overrides the device locale, and only its first two characters
     * are kept, so "fr_CH" gives "fr". A locale string shorter than two characters would make
     * substring throw StringIndexOutOfBoundsException.
     */
    public static String getLanguage(Context context) {
        String locale = new OptionDao(context).getLocale();
        if (locale == null) {
            locale = context.getResources().getConfiguration().locale.toString();
        }
        return locale.substring(0, 2);
    }

    /**
     * Produces "rd=...&chk=...&d=...&m=...&y=..." where chk is the MD5 of a fixed prefix followed
     * by rd, day, month and year as unpadded decimal text. Day 5 and month 3 append as "53", not
     * "0503". The date fields are sent in the query as well, so the receiver can rebuild the same
     * input.
     */
    public static String getChecksumParams(Context context) {
        // Math.abs leaves Integer.MIN_VALUE negative, so in that single case rd carries a minus
        // sign. The same text goes into both the hash and the query, so they still agree.
        String rd = String.valueOf(Math.abs(getRandom().nextInt()));

        Calendar today = Calendar.getInstance();

        int year = today.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to send months as 1 to 12.
        int month = today.get(Calendar.MONTH) + 1;
        int day = today.get(Calendar.DAY_OF_MONTH);

        StringBuilder builder = new StringBuilder();
        builder.append("YOUR_CHECKSUM_SECRET").append(rd).append(day).append(month).append(year);
        String chk = MdUtil.md5(builder.toString());

        builder = new StringBuilder();
        builder.append("rd=").append(rd);
        builder.append("&chk=").append(chk);
        builder.append("&d=").append(day);
        builder.append("&m=").append(month);
        builder.append("&y=").append(year);

        return builder.toString();
    }

    /**
     * Appends app, version, language, store, device SDK level and a fixed API level to the
     * checksum fields. A null userLanguage falls back to getLanguage, so lang is included whenever
     * getLanguage returns normally. The order of the fields is fixed, and the checksum fields
     * always come first.
     */
    public static String getChecksumAppVersionLangParams(Context context, String userLanguage) {
        StringBuilder builder = new StringBuilder(getChecksumParams(context));
        builder.append("&app=").append(context.getPackageName());
        builder.append("&v=").append(AppUtil.getVersionName(context));
        String language = userLanguage;
        if (language == null) {
            language = getLanguage(context);
        }
        if (language != null) {
            builder.append("&lang=").append(language);
        }
        builder.append("&store=").append(AppUtil.getStoreName(0));
        builder.append("&api=").append(Build.VERSION.SDK_INT);
        // This sends the constant value of the LOLLIPOP version code, not a runtime value, so it
        // is the same on every device.
        builder.append("&aapi=").append(Build.VERSION_CODES.LOLLIPOP);
        builder.append("&zipped=false");

        return builder.toString();
    }

    /**
     * Socket factory that trusts the two certificate resources bundled in res/raw. It is built by
     * NetworkUtil and used only for trusted connections.
     */
    private static SSLSocketFactory getMeteoSocketFactory(Context context) throws CertificateException, KeyStoreException, NoSuchAlgorithmException, IOException, KeyManagementException {
        int[] certificatesId = new int[]{R.raw.meteo_crt, R.raw.zerossl_crt};
        return NetworkUtil.getSocketFactoryTrustingCerts(context, certificatesId);
    }

    /**
     * Opens the URL through NetworkUtil and decodes it with the platform default charset.
     */
    public static InputStreamReader getInputStreamReader(String url) throws IOException {
        return new InputStreamReader(NetworkUtil.getInputStreamForUrl(url));
    }

    /**
     * With via_proxy the request goes to the https proxy base URL, and the given url is passed to
     * NetworkUtil as its host argument with trust enabled. Otherwise url is used as the query of
     * the plain http meteo URI and sent without trust.
     */
    public static InputStreamReader getInputStreamReader(Context context, String url,
                                                         boolean via_proxy) throws IOException {

        if (via_proxy) {
            String proxyUrl = getProxyUrl();
            return getInputStreamReader(context, proxyUrl, url, true);
        } else {
            String meteoUrl = getMeteoURI(url).toASCIIString();
            return getInputStreamReader(context, meteoUrl, null, false);
        }
    }

    /**
     * With trust set, the connection uses the bundled certificates and the default host name check;
     * otherwise both stay null and NetworkUtil decides what to use.
     */
    private static InputStreamReader getInputStreamReader(Context context, String urlString, String host,
                                                          boolean trust) throws IOException {
        // Both stay null unless trust is set, so untrusted requests leave the TLS setup to
        // NetworkUtil.
        SSLSocketFactory sslSocketFactory = null;
        HostnameVerifier hostnameVerifier = null;

        if (trust) {
            // trusted connections use the default host name check and the bundled certificates
            hostnameVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // Every host must match the name in its certificate, checked by the
                    // platform's default verifier.
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            };

            // The checked certificate and key store exceptions are converted to IOException with
            // only the message kept, so callers handle a single exception type but lose the
            // original cause.
            try {
                sslSocketFactory = getMeteoSocketFactory(context);
            } catch (Exception e) {
                throw new IOException(e.getMessage());
            }
        }

        // InputStreamReader is created without a charset, so the body is decoded with the platform
        // default.
        InputStream inputStream = NetworkUtil.getInputStreamUsingURLConnection(urlString, host, trust, hostnameVerifier, sslSocketFactory);
        return new InputStreamReader(inputStream);
    }

    /**
     * The whole package name must end in "pro" for the regex to match, so "com.example.weatherpro"
     * is pro and "com.example.prolog" is not.
     */
    public static boolean isProVersion(String packageName) {
        return packageName.matches(".*pro$");
    }

    /**
     * Only a trailing "pro" is removed: "com.example.weatherpro" becomes "com.example.weather",
     * and names without it are returned unchanged.
     */
    public static String getFreePackageName(String packageName) {
        return packageName.replaceAll("pro$", "");
    }

    /**
     * The free name is computed first so the suffix is never doubled. Replacing the end-of-input
     * anchor "$" appends "pro", so "com.example.weather" and "com.example.weatherpro" both give
     * "com.example.weatherpro".
     */
    public static String getProPackageName(String packageName) {
        String pack = getFreePackageName(packageName);
        return pack.replaceAll("$", "pro");
    }

    /**
     * Reads one top-level JSON object and returns its "webtv" string. A non-null "status" other
     * than "ok" returns null at once, without consuming the rest of the object, and a webtv value
     * read before that status is discarded. Keys with null values and unknown keys are skipped. On
     * IOException the value read so far is returned, which may be null.
     */
    public static String getWebtvFromJsonReader(Context context, JsonReader reader) {
        String webtv = null;
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                boolean isNull = reader.peek() == JsonToken.NULL;

                if (name.equals("status") && !isNull) {
                    String status = reader.nextString();
                    if (!status.equals("ok")) {
                        return null;
                    }
                } else if (name.equals("webtv") && !isNull) {
                    webtv = reader.nextString();

                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            // keep whatever was read before the error
        }
        return webtv;
    }

    /**
     * Builds the chart URL with coordinates, country and the speed and temperature units converted
     * by UnitUtil from the OptionDao settings. period is sent as dayidx, and the checksum fields
     * come last. Only the city is URL-encoded. UTF-8 support is required on every Java platform,
     * so the IllegalStateException branch is not expected to run.
     */
    public static String getAppengineChartsUrl(Context context, MeteoAddress address,
                                               int period) {
        String city = address.getCity();

        try {
            float latitude = address.getLatitude();
            float longitude = address.getLongitude();

            OptionDao optionDao = new OptionDao(context);
            String speed = UnitUtil.getSpeedUnitForUrl(optionDao.getSpeedUnit());
            String temperature = UnitUtil.getTemperatureUnitForUrl(optionDao.getTemperatureUnit());

            String dayIndex = String.valueOf(period);

            StringBuilder buf = new StringBuilder();
            buf.append("http://charts.weatherservice.example/meteo_get_data_pro_new");
            buf.append("?country=").append(address.getCountryISO2());
            buf.append("&lat=").append(latitude);
            buf.append("&lon=").append(longitude);
            buf.append("&city=").append(URLEncoder.encode(city, "UTF-8"));
            buf.append("&temp=").append(temperature);
            buf.append("&speed=").append(speed);
            buf.append("&dayidx=").append(dayIndex);
            buf.append("&notitle=1");
            buf.append("&").append(getChecksumAppVersionLangParams(context, getLanguage(context)));
            return buf.toString();
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException("UnsupportedEncodingException encoding city=[" + city
                    + "]");
        }
    }

    /**
     * Base https URI of the proxy at path /meteo with no query, used by getProxyUrl. The syntax
     * error is logged and null returned.
     */
    public static URI getSecureMeteoURI() {
        try {
            return new URI("https", Config.METEO_HOSTNAME, "/meteo", null, null);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static URI getMeteoURI(String param) {
        try {
            if (Config.PROXY_PORT == 80) {
                return new URI("http", Config.METEO_HOSTNAME, "/meteo", param, null);
            } else {
                return new URI("http", "", Config.METEO_HOSTNAME, Config.PROXY_PORT, "/meteo",
                        param, null);
            }
        } catch (URISyntaxException e) {
            return null;
        }
    }

    /**
     * The cmd value is the caller's choice, so this one builder serves several forecast scales. It
     * returns the ASCII form of the proxy URI, or null if the URI cannot be built.
     */
    public static String getProxyScaleForecastsUrl(Context context, String geonameidString, String cmd) {
        String checkSum = getChecksumAppVersionLangParams(context, getLanguage(context));
        StringBuilder builder = new StringBuilder();
        builder.append("cmd=").append(cmd);
        builder.append("&geoid=").append(geonameidString);
        builder.append("&").append(checkSum);

        URI meteoURI = getMeteoURI(builder.toString());
        if (meteoURI == null) return null;
        return meteoURI.toASCIIString();
    }

    /**
     * Same layout as getProxyScaleForecastsUrl with cmd fixed to "water". It is meant for the
     * countries accepted by hasWatersOrSlopes.
     */
    public static String getProxyWatersUrl(Context context, String geonameidString) {
        String checkSum = getChecksumAppVersionLangParams(context, getLanguage(context));
        StringBuilder builder = new StringBuilder();
        builder.append("cmd=water");
        builder.append("&geoid=").append(geonameidString);
        builder.append("&").append(checkSum);

        URI meteoURI = getMeteoURI(builder.toString());
        if (meteoURI == null) return null;
        return meteoURI.toASCIIString();
    }

    /**
     * Slopes are addressed by their own id parameter instead of a geonameid, with cmd
     * "skiweather".
     */
    public static String getProxySlopesUrl(Context context, String slopeId) {
        String checkSum = getChecksumAppVersionLangParams(context, getLanguage(context));
        StringBuilder builder = new StringBuilder();
        builder.append("cmd=skiweather");
        builder.append("&id=").append(slopeId);
        builder.append("&").append(checkSum);

        URI meteoURI = getMeteoURI(builder.toString());
        if (meteoURI == null) return null;
        return meteoURI.toASCIIString();
    }

    /**
     * Charts reuse the forecast query unchanged, so a change to getForecastParams also changes
     * chart requests.
     */
    public static String getChartsParams(Context context, String geonameidString, int period) {
        return getForecastParams(context, geonameidString, period);
    }

    /**
     * Unlike the other proxy builders this returns only the https base URL with no query. It is
     * used as the target in getInputStreamReader when going through the proxy.
     */
    public static String getProxyUrl() {
        URI meteoURI = getSecureMeteoURI();
        if (meteoURI == null) return null;
        return meteoURI.toASCIIString();
    }

    /**
     * cumulHours is sent as "cumul", the grouping length of the returned forecasts. It should
     * match the period_duration used later in getForecasts.
     */
    public static String getProxyForecastOnlyUrl(Context context, String geonameidString, int cumulHours) {
        String checkSum = getChecksumAppVersionLangParams(context, getLanguage(context));
        StringBuilder builder = new StringBuilder();
        builder.append("cmd=forecastonly");
        builder.append("&geoid=").append(geonameidString);
        builder.append("&cumul=").append(cumulHours);
        builder.append("&").append(checkSum);

        URI meteoURI = getMeteoURI(builder.toString());
        if (meteoURI == null) return null;
        return meteoURI.toASCIIString();
    }

    /**
     * Defaults the video quality to "high".
     */
    public static String getProxyFlashListUrl(Context context, MeteoAddress address, String type) {
        return getProxyFlashListUrl(context, address, type, "high");
    }

    /**
     * The checksum block gets the language chosen by getLanguageForFlash, so lang follows the
     * country rules (a Swiss user with "it" sends "de") instead of the raw app language. The
     * quality parameter is left out when quality is null or empty, and the format is fixed to mp4.
     */
    public static String getProxyFlashListUrl(Context context, MeteoAddress address, String type, String quality) {
        String countryISO2 = address.getCountryISO2();
        String language = getLanguage(context);
        String language_flash = getLanguageForFlash(countryISO2, language);
        String checksum = getChecksumAppVersionLangParams(context, language_flash);

        StringBuilder cmdBuilder;
        cmdBuilder = new StringBuilder();
        cmdBuilder.append("cmd=flashlist");
        cmdBuilder.append("&geoid=").append(address.getGeonameid());
        cmdBuilder.append("&country=").append(address.getCountryISO2());
        if (quality != null && quality.length() > 0) {
            cmdBuilder.append("&quality=").append(quality);
        }
        cmdBuilder.append("&format=mp4");
        cmdBuilder.append("&type=").append(type);
        cmdBuilder.append("&").append(checksum);

        URI meteoURI = getMeteoURI(cmdBuilder.toString());
        if (meteoURI == null) return null;
        return meteoURI.toASCIIString();
    }

    /**
     * A null city is replaced by Config.COUNTRY_ISO2, and whichever value remains is sent as the
     * "country" parameter.
     */
    public static String getProxyWebtvUrl(Context context, String city) {
        String language = getLanguage(context);
        String checksum = getChecksumAppVersionLangParams(context, language);
        if (city == null) {
            city = Config.COUNTRY_ISO2;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("cmd=webtv");
        builder.append("&country=").append(city);
        builder.append("&format=mp4");
        builder.append("&").append(checksum);

        URI meteoURI = getMeteoURI(builder.toString());
        if (meteoURI == null) return null;
        return meteoURI.toASCIIString();
    }

    /**
     * Webcams are addressed by slope id and requested in mp4 format.
     */
    public static String getProxyWebcamsUrl(Context context, String slopeId) {
        String checkSum = getChecksumAppVersionLangParams(context, getLanguage(context));
        StringBuilder builder = new StringBuilder();
        builder.append("cmd=webcam");
        builder.append("&id=").append(slopeId);
        builder.append("&format=mp4");
        builder.append("&").append(checkSum);

        URI meteoURI = getMeteoURI(builder.toString());
        if (meteoURI == null) return null;
        return meteoURI.toASCIIString();
    }

    /**
     * Same layout as getProxyScaleForecastsUrl with cmd fixed to "live".
     */
    public static String getProxyLiveUrl(Context context, String geonameidString) {
        String checkSum = getChecksumAppVersionLangParams(context, getLanguage(context));
        StringBuilder builder = new StringBuilder();
        builder.append("cmd=live");
        builder.append("&geoid=").append(geonameidString);
        builder.append("&").append(checkSum);

        URI meteoURI = getMeteoURI(builder.toString());
        if (meteoURI == null) return null;
        return meteoURI.toASCIIString();
    }

    /**
     * The country code is passed where a language is expected, so it becomes the lang value of the
     * checksum block. A null country falls back to getLanguage.
     */
    public static String getProxyBulletinUrl(Context context, String geonameidString, String country_iso2) {
        String checkSum = getChecksumAppVersionLangParams(context, country_iso2);
        StringBuilder builder = new StringBuilder();
        builder.append("cmd=bulletin");
        builder.append("&geoid=").append(geonameidString);
        builder.append("&").append(checkSum);

        URI meteoURI = getMeteoURI(builder.toString());
        if (meteoURI == null) return null;
        return meteoURI.toASCIIString();
    }

    /**
     * Returns only a query string, not a URL, so the caller must attach it to a base URI. Latitude
     * and longitude are appended in Java float text form and the city as given, with no encoding
     * here. cumul is fixed at 6 hours and country is left out when null.
     */
    public static String getReversegeolocParams(Context context, String city, String country,
                                                float latitude, float longitude, int period) {
        String checksum = getChecksumAppVersionLangParams(context, getLanguage(context));

        StringBuilder builder = new StringBuilder();
        builder.append("cmd=reversegeoloc");
        builder.append("&lat=").append(latitude);
        builder.append("&lon=").append(longitude);
        builder.append("&city=").append(city);
        builder.append("&cumul=").append(6);
        builder.append("&night=1");
        if (country != null) {
            builder.append("&country=").append(country);
        }
        builder.append("&").append(checksum);

        return builder.toString();
    }

    /**
     * Passing null as the language makes getChecksumAppVersionLangParams use getLanguage.
     */
    public static String getProxyAstronomyUrl(Context context, String geonameidString) {
        String checkSum = getChecksumAppVersionLangParams(context, null);
        StringBuilder builder = new StringBuilder();
        builder.append("cmd=astronomy");
        builder.append("&geoid=").append(geonameidString);
        builder.append("&").append(checkSum);

        URI meteoURI = getMeteoURI(builder.toString());
        if (meteoURI == null) return null;
        return meteoURI.toASCIIString();
    }

    /**
     * Reads the three flags from the "radars" object and stores them under the longer names
     * "radar", "precipitation" and "satellite". A missing object, a missing key or a non-boolean
     * value logs the error and returns null instead of a partial map.
     */
    public static Map<String, Boolean> getRadarDisponibility(JSONObject jo) {
        try {
            Map<String, Boolean> map = new HashMap<String, Boolean>();
            JSONObject json_radars = jo.getJSONObject("radars");

            map.put("radar", json_radars.getBoolean("radar"));
            map.put("precipitation", json_radars.getBoolean("precip"));
            map.put("satellite", json_radars.getBoolean("sat"));

            return map;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when "reverse" is missing or MeteoAddress.fromJSONObject throws JSONException.
     */
    public static MeteoAddress getReverse(JSONObject jo) {
        MeteoAddress address = null;
        try {
            JSONObject reverse = jo.getJSONObject("reverse");
            address = MeteoAddress.fromJSONObject(reverse);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return address;
    }

    /**
     * Uses six-hour periods by default, the same length as the cumul value that
     * getReversegeolocParams requests.
     */
    public static PeriodForecast getPeriodForecast(JSONObject jo) throws ParseException,
            JSONException {
        return getPeriodForecast(jo, 6);
    }

    /**
     * A full "datetime" takes priority: the day becomes its midnight and the period index is hours
     * divided by period_duration, so 14:00 with 6-hour periods gives period 2. Without it, "date"
     * plus "period" rebuild the datetime. Numeric fields are read through JSONUtil.optInt.
     */
    public static PeriodForecast getPeriodForecast(JSONObject jo, int period_duration)
            throws ParseException, JSONException {
        PeriodForecast periodForecast = new PeriodForecast();

        Date datetime = null;
        Date date = null;
        int period = 0;
        datetime = JSONUtil.optMysqlDatetime(jo, "datetime");
        if (datetime == null || "".equals(datetime)) {
            date = JSONUtil.optMysqlDate(jo, "date");
            // parsePeriod returning -1 means the text form was not recognised, so the value is
            // read again as a plain integer.
            period = PeriodForecast.parsePeriod(jo.optString("period"));
            if (period == -1) {
                period = jo.optInt("period");
            }
            // Example: period 2 with duration 6 gives 2 * 6 * 3600000 = 43200000 ms, that is 12:00
            // on the given date. The product is computed in int before widening to long, so it
            // stays exact only while period times period_duration is at most 596 hours.
            long addPeriod = period * period_duration * 60 * 60 * 1000;
            // If neither datetime nor date is present, date is null here and getTime throws
            // NullPointerException, which the JSON catch blocks in getForecasts do not catch.
            datetime = new Date(date.getTime() + addPeriod);
        } else {
            // The deprecated Date constructor with year, month and day keeps only the calendar day
            // at local midnight, so periods from the same day produce equal dates that
            // getForecasts can group.
            date = new Date(datetime.getYear(), datetime.getMonth(), datetime.getDate());
            period = datetime.getHours() / period_duration;
        }

        periodForecast.setDate(date);
        periodForecast.setDatetime(datetime);
        periodForecast.setPeriod(period);

        periodForecast.setGustForce(JSONUtil.optInt(jo, "gust"));
        periodForecast.setSunProbability(JSONUtil.optInt(jo, "probSun"));
        periodForecast.setTempMax(JSONUtil.optInt(jo, "tempMax"));
        periodForecast.setTempAvg(JSONUtil.optInt(jo, "tempAvg"));
        periodForecast.setWindForce(JSONUtil.optInt(jo, "windForce"));
        periodForecast.setTempWind(JSONUtil.optInt(jo, "tempWind"));
        periodForecast.setAccuracy(JSONUtil.optInt(jo, "accur"));
        periodForecast.setZeroLimit(JSONUtil.optInt(jo, "zeroLimit"));
        periodForecast.setFogLimit(JSONUtil.optInt(jo, "fogLimit"));
        periodForecast.setSnowLimit(JSONUtil.optInt(jo, "snowLimit"));
        periodForecast.setSymbol(JSONUtil.optInt(jo, "symb"));
        periodForecast.setTempMin(JSONUtil.optInt(jo, "tempMin"));
        periodForecast.setWindDir(JSONUtil.optInt(jo, "windDir"));
        periodForecast.setRainProbability(JSONUtil.optInt(jo, "probRain"));
        periodForecast.setHumidity(JSONUtil.optInt(jo, "humidity"));
        periodForecast.setPressure(JSONUtil.optInt(jo, "pressure"));
        periodForecast.setPrecipitation(JSONUtil.optInt(jo, "precipitation"));
        periodForecast.setSunshine(JSONUtil.optInt(jo, "sunshine"));

        return periodForecast;
    }

    /**
     * Uses the default six-hour periods, matching getPeriodForecast(JSONObject).
     */
    public static Forecasts getForecasts(JSONObject jo) {
        return getForecasts(jo, 6);
    }

    /**
     * The forecast query asks for night periods and places the checksum block last. period is sent
     * as "cumul" hours, not as a day index.
     */
    public static String getForecastParams(Context context, String geonameidString, int period) {
        return "cmd=forecast&geoid=" + geonameidString + "&cumul=" + period + "&night=1&"
                + getChecksumAppVersionLangParams(context, getLanguage(context));
    }

    /**
     * Groups consecutive entries of "weatherforecasts" into one DayForecast per run of equal
     * dates, in array order. It does not sort, so the server must send entries ordered by day. An
     * empty array still yields one DayForecast with no periods. Malformed JSON or dates return
     * null rather than a partial result.
     */
    public static Forecasts getForecasts(JSONObject jo, int period_duration) {
        try {
            JSONArray weatherforecasts = jo.getJSONArray("weatherforecasts");
            Forecasts forecasts = new Forecasts();
            PeriodForecast periodForecast;
            List<PeriodForecast> periodForecasts = new ArrayList<PeriodForecast>();
            Date currentDate = null;

            // Example: entries dated D1, D1, D2 produce a first DayForecast with two periods when
            // D2 appears, and the final one with a single period is added after the loop.
            for (int i = 0; i < weatherforecasts.length(); i++) {
                JSONObject json = weatherforecasts.getJSONObject(i);
                periodForecast = getPeriodForecast(json, period_duration);

                Date date = periodForecast.getDate();
                // if we're on a new day, we add the previous days period
                // forecasts
                // and we create a new period forecats list
                if (!date.equals(currentDate) && currentDate != null) {
                    DayForecast dayForecast = new DayForecast(periodForecasts);
                    forecasts.addDayForecast(dayForecast);
                    periodForecasts = new ArrayList<PeriodForecast>();
                }
                periodForecasts.add(periodForecast);
                currentDate = date;
            }

            // The last group is never closed inside the loop, so it is added here.
            DayForecast dayForecast = new DayForecast(periodForecasts);
            forecasts.addDayForecast(dayForecast);
            return forecasts;
        } catch (JSONException e) {
            // malformed data: no forecasts
        } catch (ParseException e) {
            // malformed data: no forecasts
        }
        return null;
    }

    /**
     * Builds the web view parameters: id, coordinates, country, the checksum block and then unit
     * overrides. Temperature 1 adds "f", speed 1 to 4 map to mph, ms, kts and bft, and elevation 1
     * adds "f". Speed 0 or any other value adds nothing, so the server default applies.
     */
    public static String getWebParams(Context context, MeteoAddress address) {
        String checksum = getChecksumAppVersionLangParams(context, getLanguage(context));
        OptionDao optionDao = new OptionDao(context);

        StringBuilder builder = new StringBuilder();
        builder.append("id=").append(address.getGeonameid());
        builder.append("&latitude=").append(address.getLatitude());
        builder.append("&longitude=").append(address.getLongitude());
        builder.append("&country=").append(address.getCountryISO2());
        builder.append("&").append(checksum);
        if (optionDao.getTemperatureUnit() == 1) {
            builder.append("&temperature=f");
        }
        switch (optionDao.getSpeedUnit()) {
            case 1:
                builder.append("&speed=mph");
                break;
            case 2:
                builder.append("&speed=ms");
                break;
            case 3:
                builder.append("&speed=kts");
                break;
            case 4:
                builder.append("&speed=bft");
                break;
            default:
                break;
        }
        if (optionDao.getElevationUnit() == 1) {
            builder.append("&elevation=f");
        }

        return builder.toString();
    }

    /**
     * True only when the mode_country flag is set and the package is one of three specific names.
     * The non-short-circuit "|" evaluates all three comparisons, which has no side effects here.
     */
    public static boolean forceBlueTheme(Context context) {
        boolean blueTheme = context.getResources().getBoolean(R.bool.mode_country);
        boolean meteoXXL = context.getPackageName().equals("com.ixdalio.meteoxxl");
        boolean franceweather = context.getPackageName().equals("com.ixdalio.franceweather");
        boolean swissweather = context.getPackageName().equals("com.ixdalio.swissweather");

        return (swissweather | meteoXXL | franceweather) && blueTheme;
    }

    /**
     * Reads the same resource flag as forceBlueTheme but ignores the package name.
     */
    public static boolean isBlueTheme(Context context) {
        return context.getResources().getBoolean(R.bool.mode_country);
    }

    /**
     * maps code 90 to 57 and -99 to 58, other codes are returned unchanged
     *
     * @param code meteocode
     * @return meteocode
     */
    public static int getActualMeteoCode(int code) {
        // 57 is the case that getPictoImg and getPictoEveningImg map to the sy90 images. The 58
        // returned for -99 has no drawable case and yields 0 there.
        if (code == 90) {
            return 57;
        }
        if (code == -99) {
            return 58;
        }
        return code;
    }

    /**
     * codes 19 to 42 contain snow
     */
    public static boolean hasSnow(int code) {
        // Every code accepted by hasHardSnow lies in this range, so hasHardSnow true implies
        // hasSnow true.
        return code >= 19
                && code <= 42;
    }

    /**
     * codes 43 to 54 contain lightnings
     */
    public static boolean hasLightnings(int code) {
        // This range does not overlap the snow range, so a code is never counted as both snow and
        // lightning.
        return code >= 43
                && code <= 54;
    }

    /**
     * codes with heavy snow
     */
    public static boolean hasHardSnow(int code) {
        // The codes run from 21 to 42 in steps of three, one in each group of three snow codes.
        return code == 21
                || code == 24
                || code == 27
                || code == 30
                || code == 33
                || code == 36
                || code == 39
                || code == 42;
    }
}
