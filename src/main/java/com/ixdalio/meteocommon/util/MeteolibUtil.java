/*
 * Provides lookups keyed by number or package name. A weather picto code becomes a drawable
 * resource id, and a package name is tested against a fixed set through a generic array search
 * that also handles a null value.
 */
package com.ixdalio.meteocommon.util;

import com.ixdalio.meteocommon.R;

public class MeteolibUtil {

    /**
     * Codes 1 to 56 map to the drawable with the same number, so 12 returns s12. Code 57 is the
     * exception and returns s90. The cases are listed in descending order, but since each one
     * returns, the order has no effect.
     */
    public static int getPictoRealisticImg(int pictoType) {
        switch (pictoType) {
        case 57:
            return R.drawable.s90;
        case 56:
            return R.drawable.s56;
        case 55:
            return R.drawable.s55;
        case 54:
            return R.drawable.s54;
        case 53:
            return R.drawable.s53;
        case 52:
            return R.drawable.s52;
        case 51:
            return R.drawable.s51;
        case 50:
            return R.drawable.s50;
        case 49:
            return R.drawable.s49;
        case 48:
            return R.drawable.s48;
        case 47:
            return R.drawable.s47;
        case 46:
            return R.drawable.s46;
        case 45:
            return R.drawable.s45;
        case 44:
            return R.drawable.s44;
        case 43:
            return R.drawable.s43;
        case 42:
            return R.drawable.s42;
        case 41:
            return R.drawable.s41;
        case 40:
            return R.drawable.s40;
        case 39:
            return R.drawable.s39;
        case 38:
            return R.drawable.s38;
        case 37:
            return R.drawable.s37;
        case 36:
            return R.drawable.s36;
        case 35:
            return R.drawable.s35;
        case 34:
            return R.drawable.s34;
        case 33:
            return R.drawable.s33;
        case 32:
            return R.drawable.s32;
        case 31:
            return R.drawable.s31;
        case 30:
            return R.drawable.s30;
        case 29:
            return R.drawable.s29;
        case 28:
            return R.drawable.s28;
        case 27:
            return R.drawable.s27;
        case 26:
            return R.drawable.s26;
        case 25:
            return R.drawable.s25;
        case 24:
            return R.drawable.s24;
        case 23:
            return R.drawable.s23;
        case 22:
            return R.drawable.s22;
        case 21:
            return R.drawable.s21;
        case 20:
            return R.drawable.s20;
        case 19:
            return R.drawable.s19;
        case 18:
            return R.drawable.s18;
        case 17:
            return R.drawable.s17;
        case 16:
            return R.drawable.s16;
        case 15:
            return R.drawable.s15;
        case 14:
            return R.drawable.s14;
        case 13:
            return R.drawable.s13;
        case 12:
            return R.drawable.s12;
        case 11:
            return R.drawable.s11;
        case 10:
            return R.drawable.s10;
        case 9:
            return R.drawable.s9;
        case 8:
            return R.drawable.s8;
        case 7:
            return R.drawable.s7;
        case 6:
            return R.drawable.s6;
        case 5:
            return R.drawable.s5;
        case 4:
            return R.drawable.s4;
        case 3:
            return R.drawable.s3;
        case 2:
            return R.drawable.s2;
        case 1:
            return R.drawable.s1;
        default:
            // Codes outside 1 to 57 return 0, which clears the image.
            return 0;
        }
    }

    /**
     * Returns true only for an exact match with one of the three listed package names. A null name
     * returns false because no listed entry is null.
     */
    private static boolean hasHourForecastForPackage(String packageName) {
        return contains(new String[] { "com.ixdalio.belgiummeteo", "com.ixdalio.swissmeteo",
                "com.ixdalio.francemeteo" }, packageName);
    }

    /**
     * Linear search that stops at the first match. A null value matches only a null element, and
     * any other value matches by reference or by equals. A null array throws NullPointerException
     * at the loop.
     */
    private static <T> boolean contains(T[] array, T value) {
        if (value == null) {
            for (T element : array) {
                if (element == null) {
                    return true;
                }
            }
        } else {
            for (T element : array) {
                // equals is called on the non-null value, never on the element, so null elements
                // are just skipped. The == test settles the same-instance case before equals runs.
                if (element == value || value.equals(element)) {
                    return true;
                }
            }
        }
        return false;
    }

}
