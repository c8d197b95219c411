/*
 * MeteoAddress models one place: city, administrative area, country code, coordinates, elevation,
 * UTC offset and a geonames id. It is built from one of three sources: a '#'-separated saved
 * string, an Android geocoder Address, or a JSON object keyed by the PARAMNAME constants. getJson
 * writes those same keys back, so its output can be read again by fromJSONObject.
 * getAddressForList builds the display label, reading Config.COUNTRY_ISO2 and, when a Context is
 * given, the elevation unit from OptionDao. equals matches on geonameid first and otherwise
 * compares fields.
 */
package com.ixdalio.meteocommon.model;

import android.content.Context;
import android.location.Address;

import com.ixdalio.android.util.JSONUtil;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.util.UnitUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MeteoAddress {
    
    /**
     * JSON keys shared by getJson and fromJSONObject; renaming one breaks reading JSON that was
     * written earlier.
     */
    public static final String PARAMNAME_GEONAMEID = "geonameid";
    public static final String PARAMNAME_LATITUDE = "lat";
    public static final String PARAMNAME_LONGITUDE = "lon";
    public static final String PARAMNAME_CITYNAME = "name";
    public static final String PARAMNAME_ADMINISTRATIVE = "state";
    public static final String PARAMNAME_COUNTRYISO2 = "country";
    public static final String PARAMNAME_ELEVATION = "alt";
    public static final String PARAMNAME_UTC_OFFSET = "utc";
    
    private String city;
    // String for the department
    private String administrativeAddress = "";
    /**
     * Stays null unless a factory or setter fills it; getAddressForList compares it against
     * Config.COUNTRY_ISO2.
     */
    private String countryISO2 = null;
    private Float latitude;
    private Float longitude;
    private Integer elevation;
    private Float utcOffset = null;
    
    private String geonameid;
    
    /**
     * Needs at least four '#'-separated parts (latitude, longitude, city, label); fewer throws
     * ArrayIndexOutOfBoundsException. Country, elevation, geonameid and UTC offset stay unset.
     */
    public static MeteoAddress fromSavedAddress(String addrString) {
        MeteoAddress objOut = new MeteoAddress();
        
        String[] parts = addrString.split("#");
        objOut.latitude = Float.parseFloat(parts[0]);
        objOut.longitude = Float.parseFloat(parts[1]);
        objOut.city = parts[2];
        
        // The admin area is the text between the first '(' and the last character, so the label
        // must end with ')'. For example, "Paris (Ile-de-France)" gives "Ile-de-France". With no
        // '(' the admin area stays "".
        int idx = parts[3].indexOf("(");
        if (idx > -1) {
            objOut.administrativeAddress = parts[3].substring(idx + 1, parts[3].length() - 1);
        }
        
        return objOut;
    }
    
    /**
     * Extracts the city name from an address line, dropping a leading postal code
     * and anything after the first comma.
     */
    public static String getCityNameFromAddressLine(String lineTown) {
        int separatorCodeCityIndex = lineTown.indexOf(" ");
        if (separatorCodeCityIndex != -1) {
            String codeCity = lineTown.substring(0, separatorCodeCityIndex);
            // Any digit anywhere in the first word counts as a postal code. For example, "75001
            // Paris, France" becomes "Paris, France", then "Paris" at the comma. A line with no
            // space skips this check.
            if (codeCity.matches(".*[0-9].*")) {
                // le code postal a été récupéré par erreur, on le supprime de la chaine
                lineTown = lineTown.substring(separatorCodeCityIndex + 1);
            }
        }
        
        int commaInTownIndex = lineTown.indexOf(",");
        if (commaInTownIndex != -1) {
            return lineTown.substring(0, commaInTownIndex);
        } else {
            return lineTown;
        }
    }
    
    public static MeteoAddress fromGeocoderAddress(Address addressGeocoded) {
        MeteoAddress objOut = new MeteoAddress();
        
        // A max index of 0 means a single address line, so the feature name is used. A geocoder
        // address with no lines at all (index -1) also uses the feature name.
        if (addressGeocoded.getMaxAddressLineIndex() <= 0) {
            // single line: use the feature name
            if (addressGeocoded.getFeatureName() == null) {
                // Null is a valid result here, so callers must handle a geocoder address that
                // yields no city.
                return null;
            }
            objOut.city = getCityNameFromAddressLine(addressGeocoded.getFeatureName());
        } else {
            // several lines: the city is on the line before the last one
            objOut.city = getCityNameFromAddressLine(addressGeocoded.getAddressLine(addressGeocoded.getMaxAddressLineIndex() - 1));
        }
        // Going through String.valueOf and parseFloat narrows the geocoder's double to the float
        // precision stored and compared in equals.
        objOut.latitude = Float.parseFloat(String.valueOf(addressGeocoded.getLatitude()));
        objOut.longitude = Float.parseFloat(String.valueOf(addressGeocoded.getLongitude()));

        if (addressGeocoded.getAdminArea() != null) {
            // keep the admin area only when it differs from the city
            if (!objOut.city.equals(addressGeocoded.getAdminArea())) {
                objOut.administrativeAddress = addressGeocoded.getAdminArea();
            }
        }
        // May be null; getAddressForList and equals both handle a null country.
        objOut.countryISO2 = addressGeocoded.getCountryCode();
        
        return objOut;
    }
    
    public static MeteoAddress fromJSONObject(JSONObject jsonObject) {
        MeteoAddress objOut = new MeteoAddress();
        
        // optString yields "" for a missing key, which is turned into null so equals falls back to
        // comparing fields.
        objOut.geonameid = jsonObject.optString(PARAMNAME_GEONAMEID);
        if ("".equals(objOut.geonameid)) {
            objOut.geonameid = null;
        }
        // optDouble yields NaN for a missing key, so absent coordinates become NaN rather than
        // null.
        objOut.latitude = (float) jsonObject.optDouble(PARAMNAME_LATITUDE);
        objOut.longitude = (float) jsonObject.optDouble(PARAMNAME_LONGITUDE);
        // Missing admin, city or country keys become "", never null.
        objOut.administrativeAddress = jsonObject.optString(PARAMNAME_ADMINISTRATIVE);
        objOut.city = jsonObject.optString(PARAMNAME_CITYNAME);
        objOut.countryISO2 = jsonObject.optString(PARAMNAME_COUNTRYISO2);
        objOut.elevation = JSONUtil.optInt(jsonObject, PARAMNAME_ELEVATION);
        
        objOut.utcOffset = JSONUtil.optFloat(jsonObject, PARAMNAME_UTC_OFFSET);
        
        return objOut;
    }
    
    @Deprecated
    public String getAddressForList(Context context, String unused) {
        return getAddressForList(context);
    }
    
    /**
     * Builds "city (admin/country) elevation". For example, with city "Lyon", admin "Rhône",
     * country "FR" and Config.COUNTRY_ISO2 "FR", it gives "Lyon (Rhône)". With no configured
     * country it gives "Lyon (Rhône/FR)". With an empty admin area and the country shown it gives
     * "Lyon (FR)".
     */
    public String getAddressForList(Context context) {
        // city must be non-null here, or the StringBuilder constructor throws
        // NullPointerException.
        StringBuilder addressStringBuilder = new StringBuilder(this.city);
        String adminString = null;
        if (this.administrativeAddress != null && !"".equals(this.administrativeAddress)) {
            adminString = this.administrativeAddress;
        }
        boolean showCountry;
        // With no configured country, the country is always shown.
        if (Config.COUNTRY_ISO2 != null) {
            showCountry = !Config.COUNTRY_ISO2.equals(this.countryISO2);
        } else {
            showCountry = true;
        }
        if (adminString != null || showCountry) {
            addressStringBuilder.append(" (");
            if (adminString != null) {
                addressStringBuilder.append(adminString);
                if (showCountry) {
                    addressStringBuilder.append("/");
                }
            }
            if (showCountry) {
                addressStringBuilder.append(this.countryISO2);
            }
            addressStringBuilder.append(")");
        }
        if (elevation != null) {
            String elevationString;
            // A null context, as toString passes, skips the stored preference and prints raw
            // meters.
            if (context == null) {
                elevationString = this.elevation + " m";
            } else {
                // 0: meters, 1: feet, 2: miles
                int unit = new OptionDao(context).getElevationUnit();
                switch (unit) {
                case 0:
                    elevationString = context.getString(R.string.unit_x_m, String.valueOf(this.elevation));
                    break;
                case 1:
                    elevationString = context.getString(R.string.unit_x_ft, String.valueOf(UnitUtil.mToFeet(this.elevation.intValue())));
                    break;
                case 2:
                    elevationString = context.getString(R.string.unit_x_mi, String.valueOf(UnitUtil.mToMiles(this.elevation.intValue())));
                    break;
                default:
                    elevationString = null;
                    break;
                }
            }
            // Elevation is added only when set, after a single space.
            addressStringBuilder.append(" ").append(elevationString);
        }
        return addressStringBuilder.toString();
    }
    
    @Override
    public String toString() {
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append(geonameid)
            .append(": ")
            .append(getAddressForList(null, null)).append(" / ")
            .append(countryISO2).append(" / ")
            .append(latitude).append("/").append(longitude);
        if (utcOffset != null) {
            if (utcOffset > 0) {
                sBuilder.append(" +");
            } else {
                sBuilder.append(" ");
            }
            sBuilder.append(utcOffset);
        }
        return sBuilder.toString();
    }
    
    @Override
    public boolean equals(Object o) {
        MeteoAddress other = (MeteoAddress) o;
        if (other == null) {
            return false;
        }
        // if we've the same id, the address is the same
        if (other.geonameid != null && this.geonameid != null) {
            if (other.geonameid.equals(this.geonameid)) {
                return true;
            }
        }
        // else, compare on all data
        
        // city and address have to be the same
        boolean isSame = other.city.equals(this.city);
        if (!other.administrativeAddress.equals(this.administrativeAddress)) {
            isSame = false;
        }
        if (!isSame) {
            return false;
        }
        // for some string, check if both are not null
        if (other.countryISO2 != null && this.countryISO2 != null) {
            isSame = other.countryISO2.equals(this.countryISO2);
            if (!isSame) {
                return false;
            }
        }
        if (other.latitude != null && this.latitude != null) {
            isSame = other.latitude.equals(this.latitude);
            if (!isSame) {
                return false;
            }
        }
        if (other.longitude != null && this.longitude != null) {
            isSame = other.longitude.equals(this.longitude);
            if (!isSame) {
                return false;
            }
        }
        if (other.utcOffset != null && this.utcOffset != null) {
            isSame = other.utcOffset.equals(this.utcOffset);
            if (!isSame) {
                return false;
            }
        }
        
        return isSame;
    }

    /**
     * Android's JSONObject.put removes the key when the value is null. Null fields are therefore
     * absent from the output, and fromJSONObject reads them back as "" or NaN.
     */
    public JSONObject getJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        
        jsonObject.put(PARAMNAME_GEONAMEID, geonameid);
        jsonObject.put(PARAMNAME_LATITUDE, latitude);
        jsonObject.put(PARAMNAME_LONGITUDE, longitude);
        jsonObject.put(PARAMNAME_ADMINISTRATIVE, administrativeAddress);
        jsonObject.put(PARAMNAME_CITYNAME, city);
        jsonObject.put(PARAMNAME_COUNTRYISO2, countryISO2);
        jsonObject.put(PARAMNAME_ELEVATION, elevation);
        jsonObject.put(PARAMNAME_UTC_OFFSET, utcOffset);
        
        return jsonObject;
    }
    
    /**
     * Ignores this instance's state and just delegates to the static factory.
     */
    public Object getObjectFromJson(JSONObject jsonObject) {
        return fromJSONObject(jsonObject);
    }
    
    public String getAdministrativeAddress() {
        return administrativeAddress;
    }
    
    public String getCity() {
        return city;
    }
    
    public String getCountryISO2() {
        return countryISO2;
    }
    
    public Integer getElevation() {
        return elevation;
    }
    
    public String getGeonameid() {
        return geonameid;
    }
    
    public Float getLatitude() {
        return latitude;
    }
    
    public Float getLongitude() {
        return longitude;
    }
    
    public Float getUtcOffset() {
        return utcOffset;
    }


    public void setAdministrativeAddress(String administrativeAddress) {
        this.administrativeAddress = administrativeAddress;
    }


    public void setCity(String city) {
        this.city = city;
    }
    
    
    /**
     * Same effect as setCountryISO2.
     */
    public void setCountry(String countryISO2) {
        this.countryISO2 = countryISO2;
    }

    public void setCountryISO2(String countryISO2) {
        this.countryISO2 = countryISO2;
    }


    /**
     * Expected in meters, since getAddressForList converts from meters for feet and miles.
     */
    public void setElevation(Integer elevation) {
        this.elevation = elevation;
    }


    public void setGeonameid(String geonameid) {
        this.geonameid = geonameid;
    }


    public void setLatitude(Float latitude) {
        this.latitude = latitude;
    }


    public void setLongitude(Float longitude) {
        this.longitude = longitude;
    }


    public void setUtcOffset(Float utcOffset) {
        this.utcOffset = utcOffset;
    }
    
}
