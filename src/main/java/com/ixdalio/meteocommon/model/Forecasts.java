/*
 * Holds a forecast spanning several days, made of DayForecast entries, plus its load time,
 * address, cumulation value, a winter flag and two per-radar maps keyed by "satellite",
 * "precipitation" and "radar". Instances come from three paths: the JSONObject constructor reads
 * the stored form that getJson writes, getCumulationForecastFromJson groups a flat "forecast"
 * array of periods into days, and the no-argument constructor plus setters. isOutOfDate judges
 * freshness from loadDate and the first day's period count. loadDate must be set before
 * isOutOfDate, getJson or toString is called, and address must be set before getJson.
 */
package com.ixdalio.meteocommon.model;

import com.ixdalio.meteocommon.util.MeteoUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Forecasts {

    private static final boolean LOG = false;
    /**
     * Age limit used by isOutOfDate, which multiplies it by 1000 to compare with milliseconds, so
     * 600 means ten minutes.
     */
    public static final long VALIDITY_TIME = 600; // in seconds
    public static final String SATELLITE_RADAR = "satellite";
    public static final String RADAR_RADAR = "radar";
    public static final String PRECIPITATION_RADAR = "precipitation";
    /**
     * Type codes accepted by isRadarDisponible(int) and returned by getFirstFrameRadarDisponible;
     * each maps to the matching string key above.
     */
    public static final int TYPE_SATELLITE = 1;
    public static final int TYPE_RADAR = 0;
    public static final int TYPE_PRECIPITATION = 2;

    private boolean isWinter = false;
    private int cumulation = 6;
    private List<DayForecast> dayForecasts = new ArrayList<>();
    private MeteoAddress address;
    private Calendar loadDate;

    /**
     * Both maps stay null unless the JSON has the matching object or a setter fills them; getJson
     * writes each one only when it is non-null.
     */
    private Map<String, Boolean> radarDisponibility = null;
    private Map<String, String> radarMapNames= null;

    public Forecasts() {

    }

    public Forecasts(JSONObject json) throws JSONException {

        // Only the exact string "winter" sets the flag; getJson writes "summer" otherwise, which
        // reads back as false. Cumulation falls back to 6 when the key is absent.
        isWinter = "winter".equals(json.optString("extra"));
        cumulation = json.optInt("cumulation", 6);

        // parse loadDate
        String loadDateString = json.optString("loadDate");
        if(loadDateString != null) {
            // Same pattern and Locale.US as getJson, so a written loadDate parses back; an
            // unparseable string is rethrown as JSONException and the whole load fails.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            loadDate = Calendar.getInstance();
            try {
                loadDate.setTime(sdf.parse(loadDateString));
            } catch(ParseException pe) {
                throw new JSONException("loadDate cannot be parsed [" + loadDateString +"]");
            }
        }

        // The dayForecasts array is required and a missing one throws, unlike the address, radars
        // and maps below, whose failures are swallowed and leave those fields null or partly
        // filled.
        JSONArray dayForecastsArray = json.getJSONArray("dayForecasts");
        for(int i=0; i<dayForecastsArray.length(); i++) {
            JSONObject dayForecastJson = dayForecastsArray.getJSONObject(i);
            dayForecasts.add(new DayForecast(dayForecastJson));
        }

        try {
            address = MeteoAddress.fromJSONObject(json.getJSONObject("address"));
        } catch(JSONException e) {

        }
        try {
            JSONObject radarJson = json.getJSONObject("radars");
            // The map is created before the three reads, so if "satellite" is present but "radar"
            // is missing, a partly filled map stays set. isRadarDisponible then reports the missing
            // key as unavailable.
            radarDisponibility = new HashMap<>();
            radarDisponibility.put(SATELLITE_RADAR, radarJson.getBoolean(SATELLITE_RADAR));
            radarDisponibility.put(PRECIPITATION_RADAR, radarJson.getBoolean(PRECIPITATION_RADAR));
            radarDisponibility.put(RADAR_RADAR, radarJson.getBoolean(RADAR_RADAR));
        }  catch(JSONException e) {

        }
        try {
            JSONObject mapsJson = json.getJSONObject("maps");
            // As with the radars, a missing key after this line leaves a partly filled map set.
            radarMapNames = new HashMap<>();
            radarMapNames.put(SATELLITE_RADAR,mapsJson.getString(SATELLITE_RADAR));
            radarMapNames.put(PRECIPITATION_RADAR, mapsJson.getString(PRECIPITATION_RADAR));
            radarMapNames.put(RADAR_RADAR, mapsJson.getString(RADAR_RADAR));

        } catch(JSONException e) {

        }
    }

    /**
     * Builds a Forecasts from a flat "forecast" array by merging consecutive periods with equal
     * dates into one DayForecast; a date that reappears after a different one starts a new day.
     * Returns null on any JSON or date parse failure. loadDate, address and the radar maps are
     * left unset.
     */
    public static Forecasts getCumulationForecastFromJson(JSONObject json, int cumulation, boolean isWinter) {

        try{
            JSONArray periodForecastsArray = json.getJSONArray("forecast");
            Forecasts ret = new Forecasts();
            ret.setCumulation(cumulation);

            List<PeriodForecast> currentDayForecasts = new ArrayList<>();
            Date currentDate = null;
            for(int i=0; i<periodForecastsArray.length(); i++) {

                JSONObject periodForecastJson = periodForecastsArray.getJSONObject(i);

                PeriodForecast periodForecast = MeteoUtil.getPeriodForecast(periodForecastJson, cumulation);
                Date periodDate = periodForecast.getDate();
                // currentDate is null only for the first period, which opens the first group.
                // Example: dates D1, D1, D2 put the first two periods in one list; when D2 arrives
                // that list becomes a day and a new list starts with the third period.
                if(periodDate.equals(currentDate) || currentDate==null) {
                    currentDayForecasts.add(periodForecast);
                } else {
                    DayForecast day = new DayForecast(currentDayForecasts);
                    ret.addDayForecast(day);
                    currentDayForecasts = new ArrayList<>();
                    currentDayForecasts.add(periodForecast);
                }
                currentDate = periodDate;

            }
            // Closes the group still open after the loop; with an empty array this adds one
            // DayForecast built from an empty list.
            DayForecast lastDay = new DayForecast(currentDayForecasts);
            ret.addDayForecast(lastDay);
            ret.setIsWinter(isWinter);
            return ret;
        } catch(JSONException | ParseException e) {
            return null;
        }
    }

    public boolean isOutOfDate() {

        // check days number
        if(dayForecasts != null && dayForecasts.size()>0) {
            // A first day whose period count is not 4, 8 or 24 marks the data as stale whatever
            // its age.
            int nbPeriods = dayForecasts.get(0).getPeriodCount();
            if(dayForecasts.get(0) == null) {
                return true;
            }
            if(nbPeriods != 4 && nbPeriods != 8 && nbPeriods != 24) {
                return true;
            }
        }

        // check date
        long loadedAt = loadDate.getTimeInMillis();
        // Example: loaded 11 minutes ago gives 660000 ms, above 600 * 1000 = 600000, so the
        // forecast is out of date.
        long now = new Date().getTime();
        if(now-loadedAt > VALIDITY_TIME*1000) {
            return true;
        }
        return false;
    }

    /**
     * True when at least one of the three radar types is available, checked in the same order as
     * getFirstFrameRadarDisponible.
     */
    public boolean isRadarDisponible() {
        if (isRadarDisponible(Forecasts.TYPE_RADAR))
            return true;
        if (isRadarDisponible(Forecasts.TYPE_PRECIPITATION))
            return true;
        if (isRadarDisponible(Forecasts.TYPE_SATELLITE))
            return true;
        return false;
    }

    /**
     * Unknown types return false. A known type returns false if the availability map was never set
     * or lacks its key.
     */
    public boolean isRadarDisponible(int type) {
        String radar = null;
        switch (type) {
            case Forecasts.TYPE_RADAR:
                radar = Forecasts.RADAR_RADAR;
                break;
            case Forecasts.TYPE_PRECIPITATION:
                radar = Forecasts.PRECIPITATION_RADAR;
                break;
            case Forecasts.TYPE_SATELLITE:
                radar = Forecasts.SATELLITE_RADAR;
                break;
        }
        if (radar == null)
            return false;
        return radarDisponibility != null && Boolean.TRUE.equals(radarDisponibility.get(radar));
    }

    /**
     * Returns the first available type in the order radar, precipitation, satellite. TYPE_RADAR is
     * 0, so a result of 0 is valid and only -1 means none is available.
     */
    public int getFirstFrameRadarDisponible() {
        if (isRadarDisponible(Forecasts.TYPE_RADAR))
            return Forecasts.TYPE_RADAR;
        if (isRadarDisponible(Forecasts.TYPE_PRECIPITATION))
            return Forecasts.TYPE_PRECIPITATION;
        if (isRadarDisponible(Forecasts.TYPE_SATELLITE))
            return Forecasts.TYPE_SATELLITE;
        return -1;
    }

    public void addDayForecast(DayForecast df) {
        dayForecasts.add(df);
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getDayCount() - 1.
     */
    public DayForecast getDayForecast(int position){
        return dayForecasts.get(position);
    }

    public int getDayCount() {
        return dayForecasts.size();
    }

    /**
     * Writes the form that the JSONObject constructor reads back.
     */
    public JSONObject getJson() throws JSONException {

        JSONObject ret = new JSONObject();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        ret.put("extra", isWinter ? "winter" : "summer");
        ret.put("loadDate", sdf.format(loadDate.getTime()));
        ret.put("address", address.getJson());
        ret.put("cumulation", cumulation);

        JSONArray dayForecastsArray = new JSONArray();
        for(int i=0; i<dayForecasts.size(); i++) {
            dayForecastsArray.put(dayForecasts.get(i).getJson());
        }
        ret.put("dayForecasts", dayForecastsArray);

        if (radarDisponibility != null) {
            JSONObject dispo = new JSONObject();
            // A key absent from the map yields null, and org.json drops a key put with a null
            // value, so that key is missing from the output.
            dispo.put(RADAR_RADAR, radarDisponibility.get(RADAR_RADAR));
            dispo.put(PRECIPITATION_RADAR, radarDisponibility.get(PRECIPITATION_RADAR));
            dispo.put(SATELLITE_RADAR, radarDisponibility.get(SATELLITE_RADAR));
            ret.put("radars", dispo);
        }
        if (radarMapNames != null) {
            JSONObject mapsNames = new JSONObject();
            mapsNames.put(RADAR_RADAR, radarMapNames.get(RADAR_RADAR));
            mapsNames.put(PRECIPITATION_RADAR, radarMapNames.get(PRECIPITATION_RADAR));
            mapsNames.put(SATELLITE_RADAR, radarMapNames.get(SATELLITE_RADAR));
            ret.put("maps", mapsNames);
        }


        return ret;
    }

    /**
     * Builds a new instance from json rather than filling this one; prints the stack trace and
     * returns null when a required field fails.
     */
    public Object getObjectFromJson(JSONObject json) {
        try {
            return new Forecasts(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the current time on each call, not loadDate.
     */
    public Calendar getStartCalendar() {
        return Calendar.getInstance();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Forecasts [cumulation=");
        builder.append(cumulation);
        if (dayForecasts != null) {
            builder.append(", ");
            builder.append(dayForecasts.size());
            builder.append(" dayForecasts");
        }
        builder.append(", isWinter=");
        builder.append(isWinter);
        builder.append(", loadDate=");
        // Uses the default locale, unlike the Locale.US formats used for JSON, so month names
        // follow the default locale.
        builder.append(new SimpleDateFormat("MMM-dd HH:mm").format(loadDate.getTime()));
        builder.append("]");
        return builder.toString();
    }

    public MeteoAddress getAddress() {
        return address;
    }

    public int getCumulation() {
        return cumulation;
    }

    public Calendar getLoadDate() {
        return loadDate;
    }

    public Map<String, Boolean> getRadarDisponibility() {
        return radarDisponibility;
    }

    public Map<String, String> getRadarMapNames() {
        return radarMapNames;
    }

    public boolean isWinter() {
        return isWinter;
    }

    public void setAddress(MeteoAddress address) {
        this.address = address;
    }

    public void setCumulation(int cumulation) {
        this.cumulation = cumulation;
    }

    public void setIsWinter(boolean isWinter) {
        this.isWinter = isWinter;
    }

    public void setLoadDate(Calendar loadDate) {
        this.loadDate = loadDate;
    }

    public void setRadarDisponibility(Map<String, Boolean> radarDisponibility) {
        this.radarDisponibility = radarDisponibility;
    }

    public void setRadarMapNames(Map<String, String> radarMapNames) {
        this.radarMapNames = radarMapNames;
    }
}
