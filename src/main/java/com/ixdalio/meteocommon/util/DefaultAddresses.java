/*
 * Supplies hard-coded preset locations as MeteoAddress objects. getAddresses picks a Swiss, French
 * or world list from a country code, and getDefaultAddress maps a two-letter country code to one
 * representative city. The Swiss and French lists call getDefaultAddress for some of their
 * entries, so those entries follow any change made there. No state is kept between calls: each
 * call builds new MeteoAddress objects and a new ArrayList, so callers can change what they
 * receive without affecting later calls. getIdmobileAddress returns one more fixed Swiss address
 * that none of the lists contains.
 */
package com.ixdalio.meteocommon.util;

import com.ixdalio.meteocommon.model.MeteoAddress;

import java.util.ArrayList;
import java.util.List;

public class DefaultAddresses {

    /**
     * Chooses the preset list by country code, compared case-insensitively. Null, the empty
     * string, WLD and WORLD all give the world list, CH gives the Swiss list and FR gives the
     * French list. Every other code also falls through to the world list, for example DE, even
     * though getDefaultAddress has a DE entry. Adding a new country list therefore means adding a
     * branch here.
     */
    public static List<MeteoAddress> getAddresses(String defaultCountry) {
        // The null check runs before any equals call, so a null code reaches the world list
        // instead of throwing.
        if (defaultCountry != null && !defaultCountry.equals("")
                && !defaultCountry.equalsIgnoreCase("WLD")
                && !defaultCountry.equalsIgnoreCase("WORLD")) {
            // Because this match ignores case, "ch" and "fr" select their lists here.
            // getDefaultAddress compares case-sensitively, so getDefaultAddress("fr") returns its
            // Bern fallback instead.
            if (defaultCountry.equalsIgnoreCase("CH")) {
                return getAddressesForSwitzerland();
            } else if (defaultCountry.equalsIgnoreCase("FR")) {
                return getAddressesForFrance();
            } else {
                // Default
                return getAddressesForWorld();
            }
        } else {
            return getAddressesForWorld();
        }
    }


    /**
     * Builds the French list of ten entries in display order. Chamonix-Mont-Blanc comes first,
     * Paris second via getDefaultAddress("FR"), then five more French cities, then the NL, BE and
     * GB defaults. The administrative address is a department code kept as a string, so a leading
     * zero such as 06 survives.
     */
    private static List<MeteoAddress> getAddressesForFrance() {
        List<MeteoAddress> list = new ArrayList<MeteoAddress>();
        // One variable is reused for every entry, but each block assigns a new object before
        // filling it, so no two entries share an instance.
        MeteoAddress meteoAddress;

        //------------------------------
        meteoAddress = new MeteoAddress();
        meteoAddress.setGeonameid("3027301");
        meteoAddress.setCity("Chamonix-Mont-Blanc");
        meteoAddress.setAdministrativeAddress("74");
        meteoAddress.setLatitude(45.920000f);
        meteoAddress.setLongitude(6.87f);
        meteoAddress.setElevation(1060);
        meteoAddress.setCountryISO2("FR");
        list.add(meteoAddress);

        //------------------------------
        meteoAddress = getDefaultAddress("FR");
        // Paris comes from getDefaultAddress, so changing the FR branch there also changes this
        // entry.
        list.add(meteoAddress);

        //------------------------------
        meteoAddress = new MeteoAddress();
        meteoAddress.setGeonameid("7284883");
        meteoAddress.setCity("Marseille 02");
        meteoAddress.setAdministrativeAddress("13");
        meteoAddress.setLatitude(43.300000f);
        meteoAddress.setLongitude(5.37f);
        meteoAddress.setElevation(6);
        meteoAddress.setCountryISO2("FR");
        list.add(meteoAddress);

        //------------------------------
        meteoAddress = new MeteoAddress();
        meteoAddress.setGeonameid("2996944");
        meteoAddress.setCity("Lyon");
        meteoAddress.setAdministrativeAddress("69");
        meteoAddress.setLatitude(45.750000f);
        meteoAddress.setLongitude(4.850000f);
        meteoAddress.setElevation(173);
        meteoAddress.setCountryISO2("FR");
        list.add(meteoAddress);

        //------------------------------
        meteoAddress = new MeteoAddress();
        meteoAddress.setGeonameid("2972315");
        meteoAddress.setCity("Toulouse");
        meteoAddress.setAdministrativeAddress("31");
        meteoAddress.setLatitude(43.600000f);
        meteoAddress.setLongitude(1.44f);
        meteoAddress.setElevation(150);
        meteoAddress.setCountryISO2("FR");
        list.add(meteoAddress);

        //------------------------------
        meteoAddress = new MeteoAddress();
        meteoAddress.setGeonameid("3030300");
        meteoAddress.setCity("Brest");
        meteoAddress.setAdministrativeAddress("29");
        meteoAddress.setLatitude(48.390000f);
        // West longitudes are negative decimal degrees, so Brest sits at -4.49.
        meteoAddress.setLongitude(-4.49f);
        meteoAddress.setElevation(49);
        meteoAddress.setCountryISO2("FR");
        list.add(meteoAddress);

        //------------------------------
        meteoAddress = new MeteoAddress();
        meteoAddress.setGeonameid("");
        meteoAddress.setCity("Nice");
        meteoAddress.setAdministrativeAddress("06");
        meteoAddress.setLatitude(43.700000f);
        meteoAddress.setLongitude(7.27f);
        meteoAddress.setElevation(25);
        meteoAddress.setCountryISO2("FR");
        list.add(meteoAddress);

        //------------------------------
        meteoAddress = getDefaultAddress("NL");
        // The last three entries are other countries' defaults, so code that filters this list by
        // country must expect NL, BE and GB items as well as FR.
        list.add(meteoAddress);

        //------------------------------
        meteoAddress = getDefaultAddress("BE");
        list.add(meteoAddress);

        //------------------------------
        meteoAddress = getDefaultAddress("GB");
        list.add(meteoAddress);

        return list;
    }

    /**
     * Builds the Swiss list of ten entries: Wengen first, the Bern default second, five more Swiss
     * cities, then the FR, DE and IT defaults from getDefaultAddress. The administrative address
     * here holds canton abbreviations such as BE or ZH. The string BE is also a country code in
     * getDefaultAddress, so the two fields must not be confused.
     */
    private static List<MeteoAddress> getAddressesForSwitzerland() {
        List<MeteoAddress> list = new ArrayList<MeteoAddress>();
        MeteoAddress meteoAddress;

        //------------------------------
        meteoAddress = new MeteoAddress();
        meteoAddress.setGeonameid("2658020");
        meteoAddress.setCity("Wengen");
        meteoAddress.setAdministrativeAddress("BE");
        meteoAddress.setLatitude(46.61f);
        meteoAddress.setLongitude(7.92f);
        meteoAddress.setElevation(1272);
        meteoAddress.setCountryISO2("CH");
        list.add(meteoAddress);

        //------------------------------
        meteoAddress = getDefaultAddress("CH");
        list.add(meteoAddress);

        //------------------------------
        meteoAddress = new MeteoAddress();
        meteoAddress.setGeonameid("2657896");
        // City names are stored with their accents (Zürich, Genève), so any comparison or lookup
        // on the city string must handle non-ASCII text.
        meteoAddress.setCity("Zürich");
        meteoAddress.setAdministrativeAddress("ZH");
        meteoAddress.setLatitude(47.37f);
        meteoAddress.setLongitude(8.55f);
        meteoAddress.setElevation(429);
        meteoAddress.setCountryISO2("CH");
        list.add(meteoAddress);

        //------------------------------
        meteoAddress = new MeteoAddress();
        meteoAddress.setGeonameid("2660646");
        meteoAddress.setCity("Genève");
        meteoAddress.setAdministrativeAddress("GE");
        meteoAddress.setLatitude(46.200000f);
        meteoAddress.setLongitude(6.150000f);
        meteoAddress.setElevation(400);
        meteoAddress.setCountryISO2("CH");
        list.add(meteoAddress);

        //------------------------------
        meteoAddress = new MeteoAddress();
        meteoAddress.setGeonameid("2661604");
        meteoAddress.setCity("Basel");
        meteoAddress.setAdministrativeAddress("BS");
        meteoAddress.setLatitude(47.560000f);
        meteoAddress.setLongitude(7.570000f);
        meteoAddress.setElevation(279);
        meteoAddress.setCountryISO2("CH");
        list.add(meteoAddress);

        //------------------------------
        meteoAddress = new MeteoAddress();
        meteoAddress.setGeonameid("2659994");
        meteoAddress.setCity("Lausanne");
        meteoAddress.setAdministrativeAddress("VD");
        meteoAddress.setLatitude(46.520000f);
        meteoAddress.setLongitude(6.630000f);
        meteoAddress.setElevation(453);
        meteoAddress.setCountryISO2("CH");
        list.add(meteoAddress);

        //------------------------------
        meteoAddress = new MeteoAddress();
        meteoAddress.setGeonameid("2657970");
        meteoAddress.setCity("Winterthur");
        meteoAddress.setAdministrativeAddress("ZH");
        meteoAddress.setLatitude(47.510000f);
        meteoAddress.setLongitude(8.720000f);
        meteoAddress.setElevation(441);
        meteoAddress.setCountryISO2("CH");
        list.add(meteoAddress);

        //------------------------------
        meteoAddress = getDefaultAddress("FR");
        // The list ends with three foreign defaults in this order: Paris, Berlin, Roma.
        list.add(meteoAddress);

        //------------------------------
        meteoAddress = getDefaultAddress("DE");
        list.add(meteoAddress);

        //------------------------------
        meteoAddress = getDefaultAddress("IT");
        list.add(meteoAddress);

        return list;
    }

    /**
     * Builds the world list of seven entries across France, Great Britain, Japan, the United
     * States and Spain. Paris and London are written out inline with the same values as the FR and
     * GB branches of getDefaultAddress. An edit to one of them does not reach the other.
     */
    private static List<MeteoAddress> getAddressesForWorld() {
        List<MeteoAddress> list = new ArrayList<MeteoAddress>();
        MeteoAddress meteoAddress;

        //------------------------------
        final int CHAMONIX_ELEVATION_TEST = 1060;
        meteoAddress = new MeteoAddress();
        meteoAddress.setGeonameid("3027301");
        meteoAddress.setCity("Chamonix-Mont-Blanc");
        meteoAddress.setAdministrativeAddress("74");
        meteoAddress.setLatitude(45.920000f);
        meteoAddress.setLongitude(6.87f);
        // This constant has the same value as the literal used for Chamonix in the French list.
        // They are separate, so both must be edited together to keep the two entries identical.
        meteoAddress.setElevation(CHAMONIX_ELEVATION_TEST);
        meteoAddress.setCountryISO2("FR");
        list.add(meteoAddress);

        //------------------------------
        meteoAddress = new MeteoAddress();
        meteoAddress.setGeonameid("2988507");
        meteoAddress.setCity("Paris");
        meteoAddress.setAdministrativeAddress("75");
        meteoAddress.setLatitude(48.856613f);
        meteoAddress.setLongitude(2.352222f);
        meteoAddress.setElevation(42);
        meteoAddress.setCountryISO2("FR");
        list.add(meteoAddress);

        //------------------------------
        meteoAddress = new MeteoAddress();
        meteoAddress.setGeonameid("2643743");
        // London and Tokyo set no administrative address, so that field keeps whatever default
        // MeteoAddress gives it. Consumers must cope with it being unset.
        meteoAddress.setCity("London");
        meteoAddress.setLatitude(51.50813f);
        meteoAddress.setLongitude(-0.128005f);
        meteoAddress.setElevation(25);
        meteoAddress.setCountryISO2("GB");
        list.add(meteoAddress);

        //------------------------------
        meteoAddress = new MeteoAddress();
        meteoAddress.setGeonameid("1850147");
        meteoAddress.setCity("Tokyo");
        meteoAddress.setLatitude(35.689500f);
        meteoAddress.setLongitude(139.69171f);
        meteoAddress.setElevation(44);
        meteoAddress.setCountryISO2("JP");
        list.add(meteoAddress);

        //------------------------------
        meteoAddress = new MeteoAddress();
        meteoAddress.setGeonameid("5128581");
        meteoAddress.setCity("New York");
        meteoAddress.setAdministrativeAddress("NY");
        meteoAddress.setLatitude(40.710000f);
        // New York and Los Angeles lie west of Greenwich and so carry negative longitudes, -74.01
        // and -118.24.
        meteoAddress.setLongitude(-74.010000f);
        meteoAddress.setElevation(10);
        meteoAddress.setCountryISO2("US");
        list.add(meteoAddress);

        //------------------------------
        meteoAddress = new MeteoAddress();
        meteoAddress.setGeonameid("5368361");
        meteoAddress.setCity("Los Angeles");
        meteoAddress.setAdministrativeAddress("CA");
        meteoAddress.setLatitude(34.050000f);
        meteoAddress.setLongitude(-118.240000f);
        meteoAddress.setElevation(89);
        meteoAddress.setCountryISO2("US");
        list.add(meteoAddress);

        //------------------------------
        meteoAddress = new MeteoAddress();
        meteoAddress.setGeonameid("3128760");
        meteoAddress.setCity("Barcelona");
        meteoAddress.setAdministrativeAddress("B");
        meteoAddress.setLatitude(41.390000f);
        meteoAddress.setLongitude(2.160000f);
        meteoAddress.setElevation(15);
        meteoAddress.setCountryISO2("ES");
        list.add(meteoAddress);

        return list;
    }

    /**
     * Maps a two-letter country code to one preset address by exact, case-sensitive comparison
     * against 23 distinct codes, so the branch order does not change the result. Any other input
     * falls to the final else and yields the Bern entry, including null, lower-case codes such as
     * "fr" and unknown codes.
     */
    public static MeteoAddress getDefaultAddress(String defaultCountry) {
        MeteoAddress meteoAddress = new MeteoAddress();

        // Putting the literal first makes each test null-safe: "CH".equals(null) is false instead
        // of throwing a NullPointerException.
        if ("CH".equals(defaultCountry)) {
            meteoAddress.setGeonameid("2661552");
            meteoAddress.setCity("Bern");
            meteoAddress.setAdministrativeAddress("BE");
            meteoAddress.setLatitude(46.94809f);
            meteoAddress.setLongitude(7.44744f);
            meteoAddress.setElevation(549);
            // The argument equals the matched literal at this point, so each branch stores the
            // code it was asked for.
            meteoAddress.setCountryISO2(defaultCountry);
        } else if ("FR".equals(defaultCountry)) {
            meteoAddress.setGeonameid("2988507");
            meteoAddress.setCity("Paris");
            meteoAddress.setAdministrativeAddress("75");
            meteoAddress.setLatitude(48.856613f);
            meteoAddress.setLongitude(2.352222f);
            meteoAddress.setElevation(42);
            meteoAddress.setCountryISO2(defaultCountry);
        } else if ("DE".equals(defaultCountry)) {
            meteoAddress.setGeonameid("2950159");
            meteoAddress.setCity("Berlin");
            // BE here is Berlin's administrative code and is unrelated to the BE country branch
            // further down, which uses BRU.
            meteoAddress.setAdministrativeAddress("BE");
            meteoAddress.setLatitude(52.519173f);
            meteoAddress.setLongitude(13.406091f);
            meteoAddress.setElevation(74);
            meteoAddress.setCountryISO2(defaultCountry);
        } else if ("IT".equals(defaultCountry)) {
            // Several branches, this one included, never set an administrative address, leaving
            // that field at MeteoAddress's default.
            meteoAddress.setGeonameid("3169070");
            meteoAddress.setCity("Roma");
            meteoAddress.setLatitude(41.890520f);
            meteoAddress.setLongitude(12.494248f);
            meteoAddress.setElevation(29);
            meteoAddress.setCountryISO2(defaultCountry);
        } else if ("ES".equals(defaultCountry)) {
            meteoAddress.setGeonameid("3117735");
            meteoAddress.setCity("Madrid");
            meteoAddress.setLatitude(40.41669f);
            meteoAddress.setLongitude(-3.7003455f);
            meteoAddress.setElevation(665);
            meteoAddress.setCountryISO2(defaultCountry);
        } else if ("GB".equals(defaultCountry)) {
            meteoAddress.setGeonameid("2643743");
            meteoAddress.setCity("London");
            meteoAddress.setLatitude(51.50813f);
            meteoAddress.setLongitude(-0.128005f);
            meteoAddress.setElevation(25);
            meteoAddress.setCountryISO2(defaultCountry);
        } else if ("US".equals(defaultCountry)) {
            meteoAddress.setGeonameid("4140963");
            meteoAddress.setCity("Washington D.C.");
            meteoAddress.setAdministrativeAddress("DC");
            meteoAddress.setLatitude(38.89511f);
            meteoAddress.setLongitude(-77.03637f);
            meteoAddress.setElevation(7);
            meteoAddress.setCountryISO2(defaultCountry);
        } else if ("PT".equals(defaultCountry)) {
            meteoAddress.setGeonameid("2267057");
            meteoAddress.setCity("Lisbona");
            meteoAddress.setLatitude(38.71667f);
            meteoAddress.setLongitude(-9.133330f);
            meteoAddress.setElevation(45);
            meteoAddress.setCountryISO2(defaultCountry);
        } else if ("BE".equals(defaultCountry)) {
            meteoAddress.setGeonameid("2800866");
            meteoAddress.setCity("Bruxelles");
            meteoAddress.setAdministrativeAddress("BRU");
            meteoAddress.setLatitude(50.850000f);
            meteoAddress.setLongitude(4.350000f);
            meteoAddress.setElevation(28);
            meteoAddress.setCountryISO2(defaultCountry);
        } else if ("NL".equals(defaultCountry)) {
            meteoAddress.setGeonameid("2759794");
            meteoAddress.setCity("Amsterdam");
            meteoAddress.setLatitude(52.374030f);
            meteoAddress.setLongitude(4.889690f);
            meteoAddress.setElevation(13);
            meteoAddress.setCountryISO2(defaultCountry);
        } else if ("AT".equals(defaultCountry)) {
            meteoAddress.setGeonameid("2761369");
            meteoAddress.setCity("Wien");
            meteoAddress.setAdministrativeAddress("W");
            meteoAddress.setLatitude(48.20849f);
            meteoAddress.setLongitude(16.372080f);
            meteoAddress.setElevation(171);
            meteoAddress.setCountryISO2(defaultCountry);
        } else if ("RU".equals(defaultCountry)) {
            meteoAddress.setGeonameid("524901");
            // Some city names are kept in their local script (Москва, Київ, 北京), so anything
            // comparing, sorting or encoding city names must handle non-Latin text.
            meteoAddress.setCity("Москва");
            meteoAddress.setLatitude(55.752220f);
            meteoAddress.setLongitude(37.615560f);
            meteoAddress.setElevation(144);
            meteoAddress.setCountryISO2(defaultCountry);
        } else if ("JP".equals(defaultCountry)) {
            meteoAddress.setGeonameid("1850147");
            meteoAddress.setCity("Tokyo");
            meteoAddress.setLatitude(35.6895f);
            meteoAddress.setLongitude(139.69171f);
            meteoAddress.setElevation(44);
            meteoAddress.setCountryISO2(defaultCountry);
        } else if ("BR".equals(defaultCountry)) {
            meteoAddress.setGeonameid("3451190");
            meteoAddress.setCity("Rio de Janeiro");
            // Southern-hemisphere entries such as Rio de Janeiro and Sydney have negative
            // latitudes.
            meteoAddress.setLatitude(-22.9f);
            meteoAddress.setLongitude(-43.21f);
            meteoAddress.setElevation(5);
            meteoAddress.setCountryISO2(defaultCountry);
        } else if ("SE".equals(defaultCountry)) {
            meteoAddress.setGeonameid("2673730");
            meteoAddress.setCity("Stockholm");
            meteoAddress.setLatitude(59.33f);
            meteoAddress.setLongitude(18.06f);
            meteoAddress.setElevation(28);
            meteoAddress.setCountryISO2(defaultCountry);
        } else if ("FI".equals(defaultCountry)) {
            meteoAddress.setGeonameid("658225");
            meteoAddress.setCity("Helsinki");
            meteoAddress.setLatitude(60.17f);
            meteoAddress.setLongitude(24.94f);
            meteoAddress.setElevation(26);
            meteoAddress.setCountryISO2(defaultCountry);
        } else if ("NO".equals(defaultCountry)) {
            meteoAddress.setGeonameid("3143244");
            meteoAddress.setCity("Oslo");
            meteoAddress.setLatitude(59.91f);
            meteoAddress.setLongitude(10.75f);
            meteoAddress.setElevation(26);
            meteoAddress.setCountryISO2(defaultCountry);
        } else if ("DK".equals(defaultCountry)) {
            meteoAddress.setGeonameid("2618425");
            meteoAddress.setCity("Copenhagen");
            meteoAddress.setLatitude(55.68f);
            meteoAddress.setLongitude(12.57f);
            meteoAddress.setElevation(14);
            meteoAddress.setCountryISO2(defaultCountry);
        } else if ("AU".equals(defaultCountry)) {
            meteoAddress.setGeonameid("2147714");
            meteoAddress.setCity("Sydney");
            meteoAddress.setLatitude(-33.87f);
            meteoAddress.setLongitude(151.21f);
            meteoAddress.setElevation(58);
            meteoAddress.setCountryISO2(defaultCountry);
        } else if ("UA".equals(defaultCountry)) {
            meteoAddress.setGeonameid("703448");
            meteoAddress.setCity("Київ");
            meteoAddress.setLatitude(50.45f);
            meteoAddress.setLongitude(30.52f);
            meteoAddress.setElevation(187);
            meteoAddress.setCountryISO2(defaultCountry);
        } else if ("TR".equals(defaultCountry)) {
            meteoAddress.setGeonameid("732543");
            meteoAddress.setCity("İstanbul");
            meteoAddress.setLatitude(41.04f);
            meteoAddress.setLongitude(28.98f);
            meteoAddress.setElevation(85);
            meteoAddress.setCountryISO2(defaultCountry);
        } else if ("CN".equals(defaultCountry)) {
            meteoAddress.setGeonameid("1816670");
            meteoAddress.setCity("北京");
            meteoAddress.setLatitude(39.91f);
            meteoAddress.setLongitude(116.4f);
            meteoAddress.setElevation(49);
            meteoAddress.setCountryISO2(defaultCountry);
        } else if ("CA".equals(defaultCountry)) {
            meteoAddress.setGeonameid("6094817");
            meteoAddress.setCity("Ottawa");
            meteoAddress.setLatitude(45.41f);
            meteoAddress.setLongitude(-75.7f);
            meteoAddress.setElevation(71);
            meteoAddress.setCountryISO2(defaultCountry);
        } else {
            // The fallback recurses with "CH", which matches the first branch, so it ends after
            // one extra call and the object created above is dropped. For example,
            // getDefaultAddress("XX") returns Bern with country code CH, not XX.
            meteoAddress = getDefaultAddress("CH");
        }

        return meteoAddress;
    }

    /**
     * Returns a new, fixed Swiss address on each call. It does not depend on getDefaultAddress or
     * on any preset list.
     */
    public static MeteoAddress getIdmobileAddress() {
        MeteoAddress meteoAddress = new MeteoAddress();

        meteoAddress.setGeonameid("7287030");
        meteoAddress.setCity("Saint-Légier-La Chiésaz");
        meteoAddress.setAdministrativeAddress("VD");
        meteoAddress.setLatitude(46.48f);
        meteoAddress.setLongitude(6.89f);
        meteoAddress.setElevation(1013);
        meteoAddress.setCountryISO2("CH");

        return meteoAddress;
    }
}
