/*
 * Holds one period of a day's weather forecast and turns its raw numbers into display strings,
 * reading the user's unit choices from OptionDao on each call. Values come in through the JSON
 * constructor or the setters and go back out through getJson, using the same keys and the same
 * date patterns. Speeds are taken to be km/h, elevations meters, pressure hPa and temperatures
 * Celsius, and are converted only when text is built. The period index and the date and datetime
 * fields describe the same moment, and normalize derives one from the other.
 */
package com.ixdalio.meteocommon.model;

import android.content.Context;
import android.util.Log;

import com.ixdalio.android.util.JSONUtil;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.util.MeteoUtil;
import com.ixdalio.meteocommon.util.UnitUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PeriodForecast {

    private static final boolean LOG = false;

    /**
     * Period indexes stored in period, counted from midnight; normalize treats them as consecutive
     * blocks of equal length.
     */
    public static final int NIGHT = 0;
    public static final int MORNING = 1;
    public static final int AFTERNOON = 2;
    public static final int EVENING = 3;

    /**
     * Multiplied by 20 to give the percentage shown by getAccuracyString.
     */
    private Integer accuracy;
    private Date date;
    private Date datetime;
    private Integer symbol;
    /**
     * Compared against compass sectors in degrees by the two wind string methods.
     */
    private Integer windDir;
    private Integer windForce;
    private Integer gustForce;
    private Integer tempAvg;
    private Integer tempMin;
    private Integer tempMax;
    private Integer tempWind;
    private Integer sunProbability;
    private Integer rainProbability;
    private Integer zeroLimit;
    private Integer snowLimit;
    private Integer fogLimit;
    /**
     * Index NIGHT to EVENING; getPeriodText and getPeriodLimitsText throw for any other value.
     */
    private Integer period;
    private Integer humidity;
    /**
     * Kept in hPa; getPressureString shows it as is or converts it to MMHG.
     */
    private Integer pressure;
    private Integer sunshine;
    private Integer precipitation;

    public PeriodForecast() {
    }

    /**
     * org.json optInt yields 0 for a missing or non-numeric key, so after this constructor every
     * Integer field is non-null and absent values read as 0. symbol is stored as given here,
     * without the MeteoUtil mapping that setSymbol applies.
     */
    public PeriodForecast(JSONObject json) {
        accuracy = json.optInt("accuracy");
        date = JSONUtil.optMysqlDate(json, "date");
        datetime = JSONUtil.optMysqlDatetime(json, "datetime");
        symbol = json.optInt("symbol");
        windDir = json.optInt("windDir");
        windForce = json.optInt("windForce");
        gustForce = json.optInt("gustForce");
        tempAvg = json.optInt("tempAvg");
        tempMin = json.optInt("tempMin");
        tempMax = json.optInt("tempMax");
        tempWind = json.optInt("tempWind");
        sunProbability = json.optInt("sunProbability");
        rainProbability = json.optInt("rainProbability");
        zeroLimit = json.optInt("zeroLimit");
        snowLimit = json.optInt("snowLimit");
        fogLimit = json.optInt("fogLimit");
        period = json.optInt("period");
        humidity = json.optInt("humidity");
        pressure = json.optInt("pressure");
        sunshine = json.optInt("sunshine");
        precipitation = json.optInt("precipitation");
    }


    public String getHumidityString(){
        // Zero counts as no data, matching what the JSON constructor stores for a missing key.
        if (humidity == null || humidity == 0) {
            return "-";
        }
        else {
            return getPercent(humidity);
        }
    }

    public String getPressureString(Context context){
        String pressureText;
        if (pressure == null || pressure == 0){
            return "-";
        } else if (new OptionDao(context).getPressureUnit() == 0){
            pressureText = pressure + " hPa";
        } else {
            // hPa times 100 gives pascals for the converter, and the result is rounded to a whole
            // number.
            pressureText = Math.round(UnitUtil.pascalToMMHG(pressure * 100f)) + " MMHG";
        }

        return pressureText;
    }

    public String getAccuracyString() {
        return getPercentForAccuracy(this.accuracy);
    }

    /**
     * Parses a date-only string such as "2020-01-31" in US locale; the time of day is midnight in
     * the default time zone.
     */
    public void setDate(String dateMysql) throws ParseException {
        this.date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(dateMysql);
    }

    public void setDatetime(Date datetime) {
        this.datetime = datetime;
        // Formatting to text and parsing back only the "yyyy-MM-dd" prefix drops the time, so date
        // becomes midnight of the same local day as datetime. Because of the exception handler, a
        // parse failure is only logged and leaves date as it was.
        final String dateMysql = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(datetime);
        try {
            this.date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(dateMysql);
        } catch (ParseException e) {
            Log.e("IDMOBILE", "PeriodForecast.setDatetime: ParseException parsing date, dateMysql=" + dateMysql);
        }
    }

    public void setDatetime(String datetimeMysql) throws ParseException {
        this.datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(datetimeMysql);
    }

    public void setSymbol(Integer symbol) {
        // Stores the code after MeteoUtil.getActualMeteoCode maps it, not the raw argument.
        this.symbol = MeteoUtil.getActualMeteoCode(symbol);
    }

    /**
     * Maps degrees to one of eight short labels in 45-degree sectors. Values above 337 or at most
     * 22.5, including negatives, fall to the else branch and give north; e.g. 45 gives nordest,
     * 200 gives sud, 340 and 10 give nord. Null gives "-".
     */
    public String getWindCardinalString(Context context) {
        String wind = "-";
        if (windDir == null) {
            return "-";
        } else if (windDir <= 337 && !(windDir <= 22.5)) {
            if ( ( windDir > 22.5 ) && (windDir <= 67.5 ) ) {
                wind=context.getString(R.string.nordest);
            } else if (( windDir > 67.5 ) && (windDir <= 112.5 ) ) {
                wind=context.getString(R.string.est);
            } else if (( windDir > 112.5 ) && (windDir <= 157.5 ) ) {
                wind=context.getString(R.string.sudest);
            } else if (( windDir > 157.5 ) && (windDir <= 202.5 ) ) {
                wind=context.getString(R.string.sud);
            } else if (( windDir > 202.5 ) && (windDir <= 247.5 ) ) {
                wind=context.getString(R.string.sudouest);
            } else if (( windDir > 247.5 ) && (windDir <= 292.5 ) ) {
                wind=context.getString(R.string.ouest);
            } else if (( windDir > 292.5 ) && (windDir <= 337 ) ) {
                wind=context.getString(R.string.nordouest);
            }
        } else {
            wind=context.getString(R.string.nord);
        }
        return wind;
    }

    /**
     * Uses the same sector limits as getWindCardinalString but returns the longer _text label for
     * each direction.
     */
    public String getWindDirectionString(Context context) {
        String wind = "-";
        if (windDir == null) {
            return "-";
        } else if (windDir <= 337 && !(windDir <= 22.5)) {
            if ( windDir > 22.5 && windDir <= 67.5) {
                wind=context.getString(R.string.nordest_text);
            } else if (windDir > 67.5 && windDir <= 112.5) {
                wind=context.getString(R.string.est_text);
            } else if (windDir >112.5 && windDir <= 157.5) {
                wind=context.getString(R.string.sudest_text);
            } else if (windDir > 157.5 && windDir <= 202.5) {
                wind=context.getString(R.string.sud_text);
            } else if (windDir > 202.5 && windDir <= 247.5) {
                wind=context.getString(R.string.sudouest_text);
            } else if (windDir > 247.5 && windDir <= 292.5) {
                wind=context.getString(R.string.ouest_text);
            } else if (windDir > 292.5 && windDir <= 337) {
                wind=context.getString(R.string.nordouest_text);
            }
        } else {
            wind=context.getString(R.string.nord_text);
        }
        return wind;
    }

    /**
     * The speed unit is read fresh from OptionDao each call. The Integer is turned into text with
     * String.valueOf before getSpeedWithUnits converts it.
     */
    public String getGustForceString(Context context){
        OptionDao mOptionDao = new OptionDao(context);
        int speedUnit = mOptionDao.getSpeedUnit();

        String gustForceString = String.valueOf(this.gustForce);
        return getSpeedWithUnits(context, gustForceString, speedUnit);
    }

    public String getWindForceString(Context context){
        OptionDao mOptionDao = new OptionDao(context);
        int speedUnit = mOptionDao.getSpeedUnit();

        String windForceString = String.valueOf(this.windForce);
        return getSpeedWithUnits(context, windForceString, speedUnit);
    }

    /**
     * Converts a km/h speed string into the given unit, without the unit label.
     * Returns "-" unchanged.
     */
    public String getSpeedWithoutUnits(Context context, String speed, int speedUnit){
        if (speed.equals("-")) {
            return speed;
        }

        // Unit codes: 0 km/h, 1 mph, 2 m/s, 3 knots, 4 Beaufort. Code 0 returns the km/h text
        // unchanged; an unknown code yields "-".
        switch (speedUnit) {
            //kmh
            case 0 :
                break;

            //mph
            case 1 :
                speed = UnitUtil.kmhToMph(speed);
                break;

            //ms
            case 2 :
                speed = UnitUtil.kmhToMs(speed);
                break;

            //kts
            case 3 :
                speed = UnitUtil.kmhToKts(speed);
                break;

            //bft
            case 4 :
                speed = UnitUtil.kmhToBft(speed);
                break;

            default: //should not get here
                return "-";
        }

        return speed;
    }

    /**
     * Same unit codes and conversions as getSpeedWithoutUnits, then appends a space and the
     * localized unit abbreviation, e.g. "20" with unit 0 becomes "20 km/h" in its localized form.
     */
    public String getSpeedWithUnits(Context context, String speed, int speedUnit){
        if (speed.equals("-")) {
            return speed;
        }

        switch (speedUnit) {
            //km/h
            case 0 :
                speed += " " + context.getString(R.string.unit_abbreviation_kmh);
                break;

            //mph
            case 1 :
                speed = UnitUtil.kmhToMph(speed) + " " + context.getString(R.string.unit_abbreviation_mph);
                break;

            //m/s
            case 2 :
                speed = UnitUtil.kmhToMs(speed) + " " + context.getString(R.string.unit_abbreviation_ms);
                break;

            //kt
            case 3 :
                speed = UnitUtil.kmhToKts(speed) + " " + context.getString(R.string.unit_abbreviation_kts);
                break;

            //b
            case 4 :
                speed = UnitUtil.kmhToBft(speed) + " " + context.getString(R.string.unit_abbreviation_bft);
                break;

            default: //should not get here
                return "-";
        }

        return speed;
    }

    /**
     * Shown as tenths, so a stored 75 becomes "7/10".
     */
    public String getSunProbabilityString() {
        if (this.sunProbability == null) {
            return "-";
        }

        return getFraction(sunProbability);
    }

    public String getRainProbabilityString() {
        return getPercent(this.rainProbability);
    }

    /**
     * Multiplies by 20 before formatting, so an accuracy of 4 becomes "80 %".
     */
    private String getPercentForAccuracy(int _accuracy) {
        return getPercent(_accuracy * 20);
    }

    private String getPercent(int prob) {
        return String.valueOf(prob) + " %";
    }

    private String getFraction(int prob) {
        // Integer division drops the remainder: 75 gives "7/10" and 9 gives "0/10".
        return String.valueOf(prob / 10) + "/10";
    }

    /**
     * Returns a string resource id for the period name, not the text itself; callers resolve it
     * with a Context.
     */
    public Integer getPeriodText() {
        switch (period) {
            case NIGHT:
                return R.string.night;
            case MORNING:
                return R.string.morning;
            case AFTERNOON:
                return R.string.afternoon;
            case EVENING:
                return R.string.evening;
            default:
                throw new IllegalStateException("Unknown period " + period);
        }
    }

    /**
     * Like getPeriodText, but returns the resource id for the period's time range.
     */
    public Integer getPeriodLimitsText() {
        switch (period) {
            case NIGHT:
                return R.string.period_night;
            case MORNING:
                return R.string.period_morning;
            case AFTERNOON:
                return R.string.period_afternoon;
            case EVENING:
                return R.string.period_evening;
            default:
                throw new IllegalStateException("Unknown period " + period);
        }
    }

    /**
     * Matches only the exact lowercase names; null, empty or any other text returns -1.
     */
    public static int parsePeriod(String period) {
        int ret = -1;
        if (period != null && !"".equals(period)) {
            if ("night".equals(period)) {
                ret = NIGHT;
            }
            else if ("morning".equals(period)) {
                ret = MORNING;
            }
            else if ("afternoon".equals(period)) {
                ret = AFTERNOON;
            }
            else if ("evening".equals(period)) {
                ret = EVENING;
            }
        }
        return ret;
    }

    /**
     * Unknown names leave period unchanged because parsePeriod returns -1 and the guard skips the
     * setter.
     */
    public void setPeriod(String _period) throws ParseException {
        int period = parsePeriod(_period);
        if (period >= 0) {
            setPeriod(period);
        }
    }

    /**
     * Keys and date patterns mirror the constructor, so the output can be read back by new
     * PeriodForecast(json). date and datetime are formatted directly, so both must be set first.
     * Android's JSONObject.put drops the key when given null, so unset Integer fields are left
     * out.
     */
    public JSONObject getJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("accuracy", this.accuracy);
        json.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(this.date));
        json.put("datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US) .format(this.datetime));
        json.put("period", this.period);
        json.put("symbol", this.symbol);
        json.put("windDir", this.windDir);
        json.put("windForce", this.windForce);
        json.put("gustForce", this.gustForce);
        json.put("tempAvg", this.tempAvg);
        json.put("tempMin", this.tempMin);
        json.put("tempMax", this.tempMax);
        json.put("tempWind", this.tempWind);
        json.put("sunProbability", this.sunProbability);
        json.put("rainProbability", this.rainProbability);
        json.put("zeroLimit", this.zeroLimit);
        json.put("snowLimit", this.snowLimit);
        json.put("fogLimit", this.fogLimit);
        json.put("humidity",this.humidity);
        json.put("pressure",this.pressure);
        json.put("sunshine", this.sunshine);
        json.put("precipitation", this.precipitation);
        return json;
    }

    /**
     * Builds a new instance from the argument; nothing on this instance is read or changed.
     */
    public Object getObjectFromJson(JSONObject json) {
        return new PeriodForecast(json);
    }

    /**
     * Unit 0 shows the stored Celsius value; any other unit code converts it through
     * UnitUtil.celciusToFahrenheit. Either way the suffix comes from
     * UnitUtil.getTemperatureUnitString.
     */
    public static String getTemperatureString(Integer temperature, int temperatureUnit){
        if (temperature == null){
            return "-";
        }

        if (temperatureUnit == 0) {
            return (temperature
                    + UnitUtil.getTemperatureUnitString(temperatureUnit, 0));
        } else {
            return (UnitUtil.celciusToFahrenheit(String.valueOf(temperature))
                    + UnitUtil.getTemperatureUnitString(temperatureUnit, 0));
        }
    }

    public String getPrecipitationString(Context context) {
        String rainfall = "-";
        if (this.precipitation == null) {
            return rainfall;
        }
        // Shown in millimeters with no unit conversion.
        return this.precipitation + " mm";
    }

    /**
     * Converts the elevation value into string with units.
     */
    public String getElevationString(Context context, Integer elevation){
        // Zero and negative elevations count as no data.
        if (elevation == null || elevation <= 0) {
            return "-";
        }

        OptionDao mOptionDao = new OptionDao(context);
        int elevationUnit = mOptionDao.getElevationUnit();
        // Unit codes: 0 meters, 1 feet, 2 miles, each shown through its own formatted string
        // resource; an unknown code yields "-".
        switch (elevationUnit) {
            //meters
            case 0:
                return context.getString(R.string.unit_x_m, elevation);
            //feet
            case 1:
                return context.getString(R.string.unit_x_ft, UnitUtil.mToFeet(elevation));
            //miles
            case 2:
                return context.getString(R.string.unit_x_mi, UnitUtil.mToMiles(elevation));
            default:
                return "-";
        }
    }

    public String getTempWindString(int temperatureUnit) {
        return getTemperatureString(getTempWind(), temperatureUnit);
    }

    public String getTempMinString(int temperatureUnit) {
        return getTemperatureString(getTempMin(), temperatureUnit);
    }

    public String getTempAvgString(int temperatureUnit) {
        return getTemperatureString(getTempAvg(), temperatureUnit);
    }

    public String getTempMaxString(int temperatureUnit) {
        return getTemperatureString(getTempMax(), temperatureUnit);
    }

    /**
     * Zero limit, snow limit and fog limit all go through getElevationString and share its unit
     * handling and its "-" for values at or below zero.
     */
    public String getZeroLimitString(Context context) {
        Integer zeroLimit = getZeroLimit();
        return getElevationString(context, zeroLimit);
    }
    public String getSnowLimitString(Context context) {
        // When rain probability is 0 the snow limit is hidden even if it holds a value.
        if (rainProbability == 0) {
            return "-";
        }
        Integer snowLimit = getSnowLimit();
        return getElevationString(context, snowLimit);
    }
    public String getFogLimitString(Context context) {
        Integer fogLimit = getFogLimit();
        return getElevationString(context, fogLimit);
    }

    /**
     * The argument is the length of one period in hours. Without datetime, it is built as date
     * plus period index times that length; e.g. AFTERNOON (2) with 6-hour periods gives date plus
     * 12 hours. With datetime, date becomes its local midnight and the index is the hour divided
     * by the length, so 14:00 with 6 gives 2.
     */
    public void normalize(int period) {
        if (datetime == null || "".equals(datetime)) {
            datetime = new Date(date.getTime() + this.period * period * 3600000);
        } else {
            // The deprecated Date fields work in the default time zone, so the day boundary is
            // local.
            date = new Date(datetime.getYear(), datetime.getMonth(), datetime.getDate(), 0, 0);
            // Integer division puts each hour into a block; with 6-hour periods, hours 0 to 5 give
            // NIGHT and 18 to 23 give EVENING.
            this.period = datetime.getHours() / period;
        }
    }

    @Override
    public String toString() {
        // Includes only symbol, datetime and period, and only those that are non-null.
        StringBuilder builder = new StringBuilder("PeriodForecast [");
        if (symbol != null) {
            builder.append("symbol=");
            builder.append(symbol);
            builder.append(", ");
        }
        if (datetime != null) {
            builder.append("datetime=");
            builder.append(datetime);
            builder.append(", ");
        }
        if (period != null) {
            builder.append("period=");
            builder.append(period);
        }
        builder.append("]");
        return builder.toString();
    }

    public Integer getAccuracy() {
        return accuracy;
    }

    public Date getDate() {
        return date;
    }

    public Date getDatetime() {
        return datetime;
    }

    public Integer getFogLimit() {
        return fogLimit;
    }

    public Integer getGustForce() {
        return gustForce;
    }

    public Integer getPeriod() {
        return period;
    }

    public Integer getPrecipitation() {
        return precipitation;
    }

    public Integer getRainProbability() {
        return rainProbability;
    }

    public Integer getSnowLimit() {
        return snowLimit;
    }

    public Integer getSunProbability() {
        return sunProbability;
    }

    public Integer getSunshine() {
        return sunshine;
    }

    public Integer getSymbol() {
        return symbol;
    }

    public Integer getTempAvg() {
        return tempAvg;
    }

    public Integer getTempMax() {
        return tempMax;
    }

    public Integer getTempMin() {
        return tempMin;
    }

    public Integer getTempWind() {
        return tempWind;
    }

    public Integer getWindDir() {
        return windDir;
    }

    public Integer getWindForce() {
        return windForce;
    }

    public Integer getZeroLimit() {
        return zeroLimit;
    }

    public void setAccuracy(Integer accuracy) {
        this.accuracy = accuracy;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setFogLimit(Integer fogLimit) {
        this.fogLimit = fogLimit;
    }

    public void setGustForce(Integer gustForce) {
        this.gustForce = gustForce;
    }

    public void setHumidity(Integer humidity) {
        this.humidity = humidity;
    }

    /**
     * Stores the index as given, with no range check; a value outside NIGHT to EVENING only shows
     * up as an exception from getPeriodText or getPeriodLimitsText.
     */
    public void setPeriod(Integer period) {
        this.period = period;
    }

    public void setPrecipitation(Integer precipitation) {
        this.precipitation = precipitation;
    }

    public void setPressure(Integer pressure) {
        this.pressure = pressure;
    }

    public void setRainProbability(Integer rainProbability) {
        this.rainProbability = rainProbability;
    }

    public void setSnowLimit(Integer snowLimit) {
        this.snowLimit = snowLimit;
    }

    public void setSunProbability(Integer sunProbability) {
        this.sunProbability = sunProbability;
    }

    public void setSunshine(Integer sunshine) {
        this.sunshine = sunshine;
    }

    public void setTempAvg(Integer tempAvg) {
        this.tempAvg = tempAvg;
    }

    public void setTempMax(Integer tempMax) {
        this.tempMax = tempMax;
    }

    public void setTempMin(Integer tempMin) {
        this.tempMin = tempMin;
    }

    public void setTempWind(Integer tempWind) {
        this.tempWind = tempWind;
    }

    public void setWindDir(Integer windDir) {
        this.windDir = windDir;
    }

    public void setWindForce(Integer windForce) {
        this.windForce = windForce;
    }

    public void setZeroLimit(Integer zeroLimit) {
        this.zeroLimit = zeroLimit;
    }
}
