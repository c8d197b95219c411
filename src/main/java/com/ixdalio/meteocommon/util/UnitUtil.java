/*
 * Converts between measurement units and maps unit codes to display labels, URL parameter values
 * and wind-direction string resources. Unit codes are plain ints that are unique only within their
 * own group, so 0 means Celsius, meter, millimeter, km/h or pascal depending on which method
 * receives it. The numeric converters round to int where whole numbers are shown, and the String
 * overloads parse with Float.parseFloat, which throws on null or non-numeric input. Most label
 * methods fall back to a default unit for unknown codes, while getSpeedUnitString throws.
 */
package com.ixdalio.meteocommon.util;

import android.content.Context;

import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.R;

public class UnitUtil {

    public static final int CELSIUS_UNIT = 0;
    public static final int FARENTHEIT_UNIT = 1;

    public static final int METER_UNIT = 0;
    public static final int FEET_UNIT = 1;

    public static final int MILLIMETER_UNIT = 0;
    public static final int INCHES_UNIT = 1;

    public static final int KMH_UNIT = 0;
    public static final int MPH_UNIT = 1;
    public static final int MS_UNIT = 2;
    public static final int KTS_UNIT = 3;
    public static final int BFT_UNIT = 4;

    public static final int PASCAL_UNIT = 0;
    public static final int MMHG_UNIT = 1;

    /**
     * These share values with the elevation group: getElevationUnitString treats 2 as miles.
     */
    public static final int MILES_UNIT = 2;
    public static final int KILOMETER_UNIT = 3;

    public static final int DEFAULT_TEMPERATURE_UNIT = UnitUtil.CELSIUS_UNIT;

    /**
     * Uses 45-degree sectors centred on the compass points, upper bound inclusive. For example, 22
     * gives north, 23 gives north-east, 67 gives north-east and 68 gives east. Any int above 337
     * or below 23, including negative values, gives north.
     */
    public static int degreesToCardinalsStringResourceId(int degrees) {

        if(degrees > 337 || degrees <=22.5)     return R.string.nord;
        if(degrees > 22.5 && degrees <= 67.5)   return R.string.nordest;
        if(degrees > 67.5 && degrees <= 112.5)  return R.string.est;
        if(degrees > 112.5 && degrees <= 157.5) return R.string.sudest;
        if(degrees > 157.5 && degrees <= 202.5) return R.string.sud;
        if(degrees > 202.5 && degrees <= 247.5) return R.string.sudouest;
        if(degrees > 247.5 && degrees <= 292.5) return R.string.ouest;
        if(degrees > 292.5 && degrees <= 337)   return R.string.nordouest;

        return 0;
    }

    public static String kmhToMph(String kmhString) {

        return String.valueOf(kmhToMph(Float.parseFloat(kmhString)));
    }

    public static int kmhToMph(float kmh) {

        // Divides by the km-per-mile factor; for example, 100 km/h gives 62.14 and rounds to 62.
        return Math.round(kmh / (float)1.609344);
    }

    public static String kmhToMs(String kmhString) {

        return String.valueOf(kmhToMs(Float.parseFloat(kmhString)));
    }

    public static int kmhToMs(float kmh) {

        // 100 km/h gives 27.78 and rounds to 28.
        return Math.round(kmh / 3.6f);
    }

    public static String kmhToKts(String kmhString) {

        return String.valueOf(kmhToKts(Float.parseFloat(kmhString)));
    }

    public static int kmhToKts(float kmh) {

        // 100 km/h gives 53.9957 and rounds to 54.
        return Math.round(kmh * 0.539957f);
    }

    public static String kmhToBft(String kmhString) {

        return String.valueOf(kmhToBft(Float.parseFloat(kmhString)));
    }

    /**
     * The thresholds are strict upper bounds, so a value on a boundary goes to the higher level:
     * 19.9 gives 3 but 20 gives 4. Negative speeds give 0, and anything from 118 up gives 12.
     */
    public static int kmhToBft(float kmh) {

        if(kmh < 2) return 0;
        if(kmh < 6) return 1;
        if(kmh < 12) return 2;
        if(kmh < 20) return 3;
        if(kmh < 29) return 4;
        if(kmh < 39) return 5;
        if(kmh < 50) return 6;
        if(kmh < 62) return 7;
        if(kmh < 75) return 8;
        if(kmh < 89) return 9;
        if(kmh < 103) return 10;
        if(kmh < 118) return 11;

        return 12;
    }

    /**
     * Covers all five speed codes and throws IllegalStateException for any other, unlike the URL
     * and label helpers below, which fall back to a default.
     */
    public static String getSpeedUnitString(Context context, int speedUnit) {

        switch(speedUnit) {

            case KMH_UNIT:
                return context.getString(R.string.unit_abbreviation_kmh);

            case MPH_UNIT:
                return context.getString(R.string.unit_abbreviation_mph);

            case MS_UNIT:
                return context.getString(R.string.unit_abbreviation_ms);

            case KTS_UNIT:
                return context.getString(R.string.unit_abbreviation_kts);

            case BFT_UNIT:
                return context.getString(R.string.unit_abbreviation_bft);

            default:
                throw new IllegalStateException("unknown speed unit: " + speedUnit);
        }

    }

    public static float celciusToFahrenheit(float celcius) {

        // For example, 20 gives 68.0 and -3 gives 26.6.
        return 9.0f*celcius/5.0f + 32.0f;
    }

    public static String celciusToFahrenheit(String celsiusString) {

        // Rounds the converted value, so "-3" becomes 26.6 and then "27".
        return String.valueOf(Math.round(celciusToFahrenheit(Float.parseFloat(celsiusString))));
    }

    public static int mToFeet(float meters) {

        // 1000 m gives 3280.84, which rounds to 3281.
        return Math.round(meters * 3.28084f);
    }

    public static float mToMiles(float meters) {

        // No rounding here: 1000 m gives about 0.621.
        return meters * 0.000621371f;
    }

    public static float mmToInches(float mm) {

        return mm * 0.0393701f;
    }

    /**
     * 10 km gives 6.21, which rounds to 6.
     */
    public static int kmToMiles(int kilometers) {

        return Math.round(kilometers * 0.621371f);
    }

    /**
     * Any string that is not a plain integer, such as null, "none" or "22.5", leaves degrees at 0
     * and so maps to north.
     */
    public static int degreesToCardinals(String degreesString) {

        int degrees = 0;

        try {
            degrees = Integer.parseInt(degreesString);
        } catch (Exception e) {}

        return degreesToCardinalsStringResourceId(degrees);
    }

    public static float pascalToMMHG(float pascal) {

        // 101325 Pa gives about 760.0.
        return pascal * 0.00750062f;
    }

    /**
     * Unknown codes are resolved by calling again with the default as both arguments. The default
     * must therefore be CELSIUS_UNIT or FARENTHEIT_UNIT, otherwise the call repeats itself with
     * the same arguments and never returns.
     */
    public static String getTemperatureUnitString(int temperatureUnit, int defaultDemperatureUnit) {

        String unitString = "°C";

        switch(temperatureUnit) {
            case CELSIUS_UNIT:
                unitString = "°C";
                break;

            case FARENTHEIT_UNIT:
                unitString = "°F";
                break;

            default:
                unitString = getTemperatureUnitString(defaultDemperatureUnit, defaultDemperatureUnit);
        }

        return unitString;

    }

    public static String getTemperatureUnitForUrl(int temperatureUnit) {

        // Uses Config.DEFAULT_TEMPERATURE_UNIT, not this class's own DEFAULT_TEMPERATURE_UNIT.
        return getTemperatureUnitForUrl(temperatureUnit, Config.DEFAULT_TEMPERATURE_UNIT);

    }

    /**
     * This follows the same fallback rule as getTemperatureUnitString: the default must be 0 or 1.
     */
    public static String getTemperatureUnitForUrl(int temperatureUnit, int defaultDemperatureUnit) {

        String unitString = "c";

        switch(temperatureUnit) {
            case CELSIUS_UNIT:
                unitString = "c";
                break;

            case FARENTHEIT_UNIT:
                unitString = "f";
                break;

            default:
                unitString = getTemperatureUnitForUrl(defaultDemperatureUnit, defaultDemperatureUnit);
        }

        return unitString;

    }

    /**
     * Unknown codes give "m" directly, with no recursion. KILOMETER_UNIT (3) also falls through to
     * "m".
     */
    public static String getElevationUnitString(int elevationUnit) {

        String unitString = "m";

        switch(elevationUnit) {
            case METER_UNIT:
                unitString = "m";
                break;

            case MILES_UNIT:
                unitString = "mi";
                break;

            case FEET_UNIT:
                unitString = "ft";
                break;

            default:
                unitString = "m";
        }

        return unitString;

    }

    public static String getPrecipitationUnitString(int precipitationUnit) {

        String unitString = "mm";

        switch(precipitationUnit) {
            case MILLIMETER_UNIT:
                unitString = "mm";
                break;

            // Code 2 is also treated as inches.
            case INCHES_UNIT:
            case 2:
                unitString = "in";
                break;

            default:
                unitString = "mm";
        }

        return unitString;

    }

    public static String getSpeedUnitForUrl(int speedUnit) {

        return getSpeedUnitForUrl(speedUnit, Config.DEFAULT_SPEED_UNIT);

    }

    /**
     * Only km/h, mph and m/s have URL values. KTS_UNIT and BFT_UNIT fall through to the default,
     * which must itself be 0, 1 or 2, or the fallback call never returns.
     */
    public static String getSpeedUnitForUrl(int speedUnit, int defaultSpeedUnit) {

        String unitString = "kmh";

        switch(speedUnit) {
            case KMH_UNIT:
                unitString = "kmh";
                break;

            case MPH_UNIT:
                unitString = "mph";
                break;

            case MS_UNIT:
                unitString = "ms";
                break;

            default:
                unitString = getSpeedUnitForUrl(defaultSpeedUnit, defaultSpeedUnit);
        }

        return unitString;

    }
}
