/*
 * Reads typed values from an org.json JSONObject by key without throwing on absent or malformed
 * entries. The opt helpers log and return null, and getMysqlDate turns optMysqlDate's null into a
 * JSONException. Numbers already boxed in the wanted type pass straight through, other values are
 * parsed from their text, and dates use fixed patterns in the US locale.
 */
package com.ixdalio.android.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

    private static final String TAG = "IDMOBILE";

    /**
     * A Float is returned as is; any other value, such as a Double or the string "2.5", is parsed
     * from its String.valueOf text. A missing key, or text such as "abc", yields null.
     */
    public static Float optFloat(final JSONObject json, final String name) {
        Object opt = json.opt(name);
        if (opt != null) {
            if (opt.getClass() == float.class || opt.getClass() == Float.class) {
                return (Float) opt;
            } else {
                try {
                    return Float.parseFloat(String.valueOf(opt));
                } catch (NumberFormatException e) {
                    Log.e(TAG, "JSONUtil.optFloat: NumberFormatException parsing " + name, e); //$NON-NLS-1$
                }
            }
        }
        return null;
    }

    /**
     * Only an Integer passes straight through; "42" parses to 42, but a Double 3.0 becomes "3.0",
     * which Integer.parseInt rejects, so it logs and returns null.
     */
    public static Integer optInt(final JSONObject json, final String name) {
        Object opt = json.opt(name);
        if (opt != null) {
            if (opt.getClass() == int.class || opt.getClass() == Integer.class) {
                return (Integer) opt;
            } else {
                try {
                    return Integer.parseInt(String.valueOf(opt));
                } catch (NumberFormatException e) {
                    Log.e(TAG, "JSONUtil.optInt: NumberFormatException parsing " + name, e); //$NON-NLS-1$
                }
            }
        }
        return null;
    }

    public static void logJson(final JSONObject json) {
        final Iterator<String> iter = json.keys();
        while (iter.hasNext()) {
            Log.v("JSONUtil", "name=" + iter.next());
        }
    }

    /**
     * Throws for a missing, empty or unparsable value alike, since optMysqlDate reports all three
     * as null.
     */
    public static Date getMysqlDate(final JSONObject json, final String name) throws JSONException {
        final Date optMysqlDate = optMysqlDate(json, name);
        if (optMysqlDate != null) {
            return optMysqlDate;
        } else {
            throw new JSONException("Cannot parse date, name=" + name);
        }
    }

    public static Date optMysqlDate(final JSONObject json, final String name) {
        String dateString = json.optString(name);
        if (dateString == null || "".equals(dateString)) {
            return null;
        }
        try {
            // A new formatter is built on each call, and the day-only pattern yields midnight in
            // the default time zone. parse reads from the start of the text, so characters after
            // the date are not rejected.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            return sdf.parse(dateString);
        } catch (ParseException e) {
            Log.e(TAG, "JSONUtil.optMysqlDate: ParseException parsing date, optDate=" + dateString);
        }
        return null;
    }

    public static Date optMysqlDatetime(final JSONObject json, final String name) {
        String dateString = json.optString(name);
        if (dateString == null || "".equals(dateString)) {
            return null;
        }
        try {
            // Follows the same steps as optMysqlDate, using a date pattern with 24-hour time.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            return sdf.parse(dateString);
        } catch (ParseException e) {
            Log.e(TAG, "Periodforecast.optMysqlDatetime: ParseException parsing date, optDate=" + dateString);
        }
        return null;
    }

}
