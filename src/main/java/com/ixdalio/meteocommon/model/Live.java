/*
 * Holds one current weather observation for a station: readings such as temperature, humidity,
 * wind, sun and precipitation, plus station details and an observation time. It is built either
 * from a flat JSONObject, the form getJson writes, or by streaming a JsonReader whose keys differ
 * and whose station details sit in a nested "location" object. isExpired compares the observation
 * time with the clock, so date must be set first. The address field is set only through setAddress
 * and is not written by getJson.
 */
package com.ixdalio.meteocommon.model;

import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Live {

    /**
     * 10 * 60 * 1000 = 600000 ms; isExpired compares the observation's age against it.
     */
    private static final long LIVE_EXPIRATION = 10*60*1000; // 10 minutes
    /**
     * Shared by both constructors and getJson, so a date string written by getJson parses back
     * with the same pattern.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    private Integer elevation;
    private Integer distance;
    private Integer temperature;
    private Integer humidity;
    private Integer gust;
    private Integer windForce;
    private Integer sun;
    private Integer radiation;
    private Float precipitation;
    private Integer windDirection;
    private Integer symbol;
    private Date date;
    private String country;
    private String language;
    private String name;
    private String mexsid;
    private String intensity;
    private String dayNight;

    private MeteoAddress address;

    /**
     * Reads the flat form written by getJson. Every key but name is required, and a missing one
     * throws JSONException; name defaults to an empty string through optString. The symbol is
     * taken as stored, without getActualMeteoCode.
     */
    public Live(JSONObject json) throws JSONException, ParseException {
        mexsid = json.getString("mexsid");
        name = json.optString("name");
        country = json.getString("country");
        elevation = json.getInt("elevation");
        distance = json.getInt("distance");
        language = json.getString("language");
        date = sdf.parse(json.getString("date"));
        symbol = json.getInt("symbol");
        intensity = json.getString("intensity");
        gust = json.getInt("gust");
        radiation = json.getInt("radiation");
        dayNight = json.getString("daynight");
        sun = json.getInt("sun");
        windForce = json.getInt("wind_force");
        humidity = json.getInt("humidity");

        // Precipitation is read as a double and narrowed to float.
        precipitation = (float) json.getDouble("precipitation");

        temperature = json.getInt("temperature");
        windDirection = json.getInt("wind_direction");
    }

    /**
     * Consumes exactly one JSON object from the reader, which must be positioned at its start;
     * afterwards the reader sits just past that object's end. Fields whose keys never appear stay
     * null, and unknown keys are logged and skipped so the stream stays aligned.
     */
    public Live(JsonReader reader) throws IOException, ParseException {
        reader.beginObject();
        while(reader.hasNext()){
            // This local name hides the field, hence this.name below for the station name.
            String name = reader.nextName();

            // Station details come nested; the inner object is opened and closed here before the
            // outer loop reads the next key.
            if(name.equals("location")){
                reader.beginObject();
                while(reader.hasNext()){
                    String nextName = reader.nextName();
                    if (nextName.equals("mexsid")) {
                        mexsid = reader.nextString();
                    }
                    else if (nextName.equals("distance")) {
                        distance = reader.nextInt();
                    }
                    else if (nextName.equals("name")) {
                        this.name = reader.nextString();
                    }
                    else if (nextName.equals("elevation")) {
                        elevation = reader.nextInt();
                    }
                    else if (nextName.equals("country")) {
                        country = reader.nextString();
                    }
                    else {
                        Log.e("IDMOBILE", "Live.new: location object, unhandled json property " + nextName);
                        reader.skipValue();
                    }
                }
                reader.endObject();
            }
            else if(name.equals("gust")){
                gust = reader.nextInt();
            }
            else if(name.equals("radiation")){
                radiation = reader.nextInt();
            }
            else if(name.equals("intensity")){
                intensity = reader.nextString();
            }
            else if(name.equals("daynight")){
                dayNight = reader.nextString();
            }
            else if(name.equals("windForce")){
                windForce = reader.nextInt();
            }
            else if(name.equals("lang")){
                language = reader.nextString();
            }
            else if(name.equals("sun")){
                sun = reader.nextInt();
            }
            else if(name.equals("humidity")){
                humidity = reader.nextInt();
            }
            else if(name.equals("precipitation")){
                precipitation = (float) reader.nextDouble();
            }
            else if(name.equals("temp")){
                temperature = reader.nextInt();
            }
            else if(name.equals("symb")){
                // Raw stream codes go through MeteoUtil.getActualMeteoCode, as in setSymbol.
                symbol = MeteoUtil.getActualMeteoCode(reader.nextInt());
            }
            else if(name.equals("datetime")){
                date = sdf.parse(reader.nextString());
            }
            else if(name.equals("windDir")){
                windDirection = reader.nextInt();
            }
            else {
                Log.e("IDMOBILE", "Live.new: unhandled json property " + name);
                reader.skipValue();
            }
        }
        reader.endObject();

    }

    public void setSymbol(Integer symbol) {
        this.symbol = MeteoUtil.getActualMeteoCode(symbol);
    }

    /**
     * True when more than 600000 ms have passed since date; a date in the future counts as fresh.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() - date.getTime() > LIVE_EXPIRATION;
    }

    /**
     * Keys follow the JSONObject constructor, not the stream: temp becomes temperature, symb
     * becomes symbol, windDir becomes wind_direction, windForce becomes wind_force, datetime
     * becomes date and lang becomes language.
     */
    public JSONObject getJson() throws JSONException {
        JSONObject ret = new JSONObject();

        ret.put("mexsid", mexsid);
        ret.put("name", name);
        ret.put("country", country);
        ret.put("elevation", elevation);
        ret.put("distance", distance);
        ret.put("language", language);
        ret.put("date", sdf.format(date));
        ret.put("daynight", dayNight);
        ret.put("symbol", symbol);
        ret.put("intensity", intensity);
        ret.put("temperature", temperature);
        ret.put("sun", sun);
        ret.put("radiation", radiation);
        ret.put("precipitation", precipitation);
        ret.put("humidity", humidity);
        ret.put("gust", gust);
        ret.put("wind_force", windForce);
        ret.put("wind_direction", windDirection);

        return ret;
    }

    @Override
    public String toString() {
        try {
            // Falls back to Object's default string if building the JSON throws.
            return getJson().toString();
        } catch(JSONException e) {
            return super.toString();
        }
    }

    public MeteoAddress getAddress() {
        return address;
    }
    public String getCountry() {
        return country;
    }
    public Date getDate() {
        return date;
    }
    public String getDayNight() {
        return dayNight;
    }
    public Integer getDistance() {
        return distance;
    }
    public Integer getElevation() {
        return elevation;
    }
    public Integer getGust() {
        return gust;
    }
    public Integer getHumidity() {
        return humidity;
    }
    public String getIntensity() {
        return intensity;
    }
    public String getLanguage() {
        return language;
    }
    public String getMexsid() {
        return mexsid;
    }
    public String getName() {
        return name;
    }
    public Float getPrecipitation() {
        return precipitation;
    }
    public Integer getRadiation() {
        return radiation;
    }
    public Integer getSun() {
        return sun;
    }
    public Integer getSymbol() {
        return symbol;
    }
    public Integer getTemperature() {
        return temperature;
    }
    public Integer getWindDirection() {
        return windDirection;
    }
    public Integer getWindForce() {
        return windForce;
    }

    public void setAddress(MeteoAddress address) {
        this.address = address;
    }
    public void setCountry(String country) {
        this.country = country;
    }
    public void setDate(Date date) {
        this.date = date;
    }
    public void setDayNight(String dayNight) {
        this.dayNight = dayNight;
    }
    public void setDistance(Integer distance) {
        this.distance = distance;
    }
    public void setElevation(Integer elevation) {
        this.elevation = elevation;
    }
    public void setGust(Integer gust) {
        this.gust = gust;
    }
    public void setHumidity(Integer humidity) {
        this.humidity = humidity;
    }
    public void setIntensity(String intensity) {
        this.intensity = intensity;
    }
    public void setLanguage(String language) {
        this.language = language;
    }
    public void setMexsid(String mexsid) {
        this.mexsid = mexsid;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setPrecipitation(Float precipitation) {
        this.precipitation = precipitation;
    }
    public void setRadiation(Integer radiation) {
        this.radiation = radiation;
    }
    public void setSun(Integer sun) {
        this.sun = sun;
    }
    public void setTemperature(Integer temperature) {
        this.temperature = temperature;
    }
    public void setWindDirection(Integer windDirection) {
        this.windDirection = windDirection;
    }
    public void setWindForce(Integer windForce) {
        this.windForce = windForce;
    }

}
