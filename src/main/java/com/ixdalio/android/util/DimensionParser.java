/*
 * Matches the trimmed text against each unit suffix in turn, converts the number before the first
 * matching suffix with TypedValue.applyDimension and rounds to the nearest pixel.
 */
package com.ixdalio.android.util;

import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Reads a dimension written as text, such as "8dp", "4px" or "10sp", into pixels. A number
 * without a unit counts as pixels.
 */
public class DimensionParser {

    private static final String[] UNITS = {"px", "dip", "dp", "sp", "pt", "in", "mm"};
    private static final int[] TYPES = {TypedValue.COMPLEX_UNIT_PX, TypedValue.COMPLEX_UNIT_DIP, TypedValue.COMPLEX_UNIT_DIP,
            TypedValue.COMPLEX_UNIT_SP, TypedValue.COMPLEX_UNIT_PT, TypedValue.COMPLEX_UNIT_IN, TypedValue.COMPLEX_UNIT_MM};

    /**
     * Example: "8dp" at density 2.0 gives 16, and "1.4" has no unit and rounds to 1. Matching is
     * case-sensitive, and text that does not parse, such as "8em", throws NumberFormatException.
     */
    public static int getDimensionPixelSize(String value, DisplayMetrics metrics) {
        value = value.trim();
        for (int i = 0; i < UNITS.length; i++) {
            if (value.endsWith(UNITS[i])) {
                float number = Float.parseFloat(value.substring(0, value.length() - UNITS[i].length()).trim());
                return Math.round(TypedValue.applyDimension(TYPES[i], number, metrics));
            }
        }
        return Math.round(Float.parseFloat(value));
    }

}
