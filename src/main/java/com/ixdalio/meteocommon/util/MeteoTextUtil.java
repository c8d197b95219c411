/*
 * Turns calendar fields and numeric weather codes into localized display strings from the app's
 * string resources. Day names come from a switch on the day of week, and month names come from
 * locale-aware formatting. Weather texts use a two-step lookup: the code picks a slot in the
 * shared mStringMapTxt table, and that slot picks one of 24 meteoTxt strings. The night variant
 * runs the same lookup, then replaces three of the slots with their meteoTxtN counterparts.
 */
package com.ixdalio.meteocommon.util;

import android.content.Context;
import android.content.res.Configuration;

import com.ixdalio.meteocommon.R;

import java.util.Calendar;

public class MeteoTextUtil {

    /**
     * The day strings follow Calendar's own order, which starts on Sunday: SUNDAY gives day1 and
     * SATURDAY gives day7, so a Monday calendar returns day2.
     */
    public static String getDayString(Context context, Calendar calendar) {
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                return context.getString(R.string.day2);
            case Calendar.TUESDAY:
                return context.getString(R.string.day3);
            case Calendar.WEDNESDAY:
                return context.getString(R.string.day4);
            case Calendar.THURSDAY:
                return context.getString(R.string.day5);
            case Calendar.FRIDAY:
                return context.getString(R.string.day6);
            case Calendar.SATURDAY:
                return context.getString(R.string.day7);
            case Calendar.SUNDAY:
                return context.getString(R.string.day1);
        }
        // Reached only when the field holds a value outside SUNDAY to SATURDAY.
        return "";
    }

    public static String getMonthString(Context context, Calendar calendar) {
        Configuration conf = context.getResources().getConfiguration();
        // %tB formats the calendar's month as its full name, in the locale taken from the
        // resources' configuration.
        return String.format(conf.locale, "%tB", calendar);
    }

    /**
     * Maps weather code pNum to a meteoTxt index, read at position pNum - 1. Its 58 entries cover
     * codes 1 to 58, and every value lies in 0 to 23, the range of the text arrays. Codes can
     * share a text: codes 5 and 6 both give 5, and code 58 gives 0.
     */
    public static int[] mStringMapTxt = { 1, 2, 3, 4, 5, 5, 6, 7, 8, 6, 7, 8, 9,
            10, 11, 12, 10, 11, 13, 13, 13, 14, 15, 15, 14, 16, 15, 14, 16, 17,
            18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 19, 19, 19, 19, 19,
            20, 19, 19, 21, 19, 19, 20, 22, 23, 22, 0 };

    /**
     * Codes of zero or below skip the table and return meteoTxt0. Codes above 58 run past the
     * table and throw ArrayIndexOutOfBoundsException.
     */
    public static String getMeteoText(Context context, int pNum) {
        if (pNum > 0) {
            // Array position equals the resource number, so a table value of n returns meteoTxt n.
            String[] meteoTxts = new String[] {
                    context.getString(R.string.meteoTxt0),
                    context.getString(R.string.meteoTxt1),
                    context.getString(R.string.meteoTxt2),
                    context.getString(R.string.meteoTxt3),
                    context.getString(R.string.meteoTxt4),
                    context.getString(R.string.meteoTxt5),
                    context.getString(R.string.meteoTxt6),
                    context.getString(R.string.meteoTxt7),
                    context.getString(R.string.meteoTxt8),
                    context.getString(R.string.meteoTxt9),
                    context.getString(R.string.meteoTxt10),
                    context.getString(R.string.meteoTxt11),
                    context.getString(R.string.meteoTxt12),
                    context.getString(R.string.meteoTxt13),
                    context.getString(R.string.meteoTxt14),
                    context.getString(R.string.meteoTxt15),
                    context.getString(R.string.meteoTxt16),
                    context.getString(R.string.meteoTxt17),
                    context.getString(R.string.meteoTxt18),
                    context.getString(R.string.meteoTxt19),
                    context.getString(R.string.meteoTxt20),
                    context.getString(R.string.meteoTxt21),
                    context.getString(R.string.meteoTxt22),
                    context.getString(R.string.meteoTxt23) };

            // Example: pNum 10 reads mStringMapTxt[9], which is 6, and returns meteoTxt6.
            return meteoTxts[mStringMapTxt[pNum - 1]];
        } else {
            return context.getString(R.string.meteoTxt0);
        }
    }

    /**
     * Same lookup and range rules as getMeteoText, except that table values 1, 3 and 22 return a
     * night string instead.
     */
    public static String getMoonlightMeteoText(Context context, int pNum) {
        if (pNum > 0) {
            String[] meteoTxts = new String[] { context.getString(R.string.meteoTxt0),
                    context.getString(R.string.meteoTxt1),
                    context.getString(R.string.meteoTxt2),
                    context.getString(R.string.meteoTxt3),
                    context.getString(R.string.meteoTxt4),
                    context.getString(R.string.meteoTxt5),
                    context.getString(R.string.meteoTxt6),
                    context.getString(R.string.meteoTxt7),
                    context.getString(R.string.meteoTxt8),
                    context.getString(R.string.meteoTxt9),
                    context.getString(R.string.meteoTxt10),
                    context.getString(R.string.meteoTxt11),
                    context.getString(R.string.meteoTxt12),
                    context.getString(R.string.meteoTxt13),
                    context.getString(R.string.meteoTxt14),
                    context.getString(R.string.meteoTxt15),
                    context.getString(R.string.meteoTxt16),
                    context.getString(R.string.meteoTxt17),
                    context.getString(R.string.meteoTxt18),
                    context.getString(R.string.meteoTxt19),
                    context.getString(R.string.meteoTxt20),
                    context.getString(R.string.meteoTxt21),
                    context.getString(R.string.meteoTxt22),
                    context.getString(R.string.meteoTxt23) };

            // Example: pNum 55 reads mStringMapTxt[54], which is 22, so meteoTxtN22 is returned.
            // pNum 56 reads 23 and falls through to meteoTxt23.
            int index = mStringMapTxt[pNum - 1];

            // Night variants for the texts that mention the sun
            switch (index) {
            case 1:
                return context.getString(R.string.meteoTxtN1);
            case 3:
                return context.getString(R.string.meteoTxtN3);
            case 22:
                return context.getString(R.string.meteoTxtN22);
            default:
                return meteoTxts[index];
            }

        } else {
            return context.getString(R.string.meteoTxt0);
        }

    }

}
