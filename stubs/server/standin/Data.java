package standin;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The stand-in's data set (a few cities) and the answers computed from it and the request. */
final class Data {

    /**
     * Prefix of the radar and webcam image URLs; the path after it carries the pixel size, such as
     * 160x160.
     */
    static final String IMG = "http://meteo.example/img/";

    static final class City {
        /**
         * waters and slopes use the encodings noted above CITIES and are empty when a city has
         * none; utc is only passed on by address, and no time here is shifted by it.
         */
        final String id, name, state, cc, waters, slopes;
        final double lat, lon, utc;
        final int alt;

        City(String id, String name, String state, String cc, double lat, double lon, int alt, double utc,
             String waters, String slopes) {
            this.id = id; this.name = name; this.state = state; this.cc = cc; this.lat = lat; this.lon = lon;
            this.alt = alt; this.utc = utc; this.waters = waters; this.slopes = slopes;
        }
    }

    // waters: "name:type|…", slopes: "region|…"
    static final City[] CITIES = {
        new City("2673730", "Stockholm", "Stockholms län", "SE", 59.33, 18.06, 28, 1, "", ""),
        new City("2711537", "Göteborg", "Västra Götaland", "SE", 57.71, 11.97, 12, 1, "", ""),
        new City("2692969", "Malmö", "Skåne", "SE", 55.61, 13.0, 12, 1, "", ""),
        new City("2666199", "Uppsala", "Uppsala län", "SE", 59.86, 17.64, 22, 1, "", ""),
        new City("2657896", "Zürich", "ZH", "CH", 47.37, 8.55, 429, 1, "Zürichsee:lake|Limmat:river", "Flumserberg"),
        new City("2660646", "Genève", "GE", "CH", 46.2, 6.15, 400, 1, "Lac Léman:lake|Bains des Pâquis:bath", "Les Portes du Soleil"),
        new City("2661552", "Bern", "BE", "CH", 46.95, 7.45, 549, 1, "Aare:river", "Gantrisch"),
        new City("2658020", "Wengen", "BE", "CH", 46.61, 7.92, 1272, 1, "Thunersee:lake", "Jungfrau Region|Mürren-Schilthorn"),
        new City("2988507", "Paris", "75", "FR", 48.86, 2.35, 42, 1, "Seine:river", ""),
        new City("2996944", "Lyon", "69", "FR", 45.75, 4.85, 173, 1, "Rhône:river|Lac du Grand Large:lake", ""),
        new City("3027301", "Chamonix-Mont-Blanc", "74", "FR", 45.92, 6.87, 1060, 1, "Lac des Gaillands:lake", "Chamonix Mont-Blanc|Les Houches"),
        new City("2643743", "London", "ENG", "GB", 51.51, -0.13, 25, 0, "", ""),
        new City("1850147", "Tokyo", "13", "JP", 35.69, 139.69, 44, 9, "", ""),
        new City("5128581", "New York", "NY", "US", 40.71, -74.01, 10, -5, "", ""),
        new City("5368361", "Los Angeles", "CA", "US", 34.05, -118.24, 89, -8, "", ""),
        new City("3128760", "Barcelona", "B", "ES", 41.39, 2.16, 15, 1, "", ""),
    };

    /**
     * The city is looked up first, by geoid when that key exists and else by id. search and
     * flashlist return before it is checked, and reversegeoloc swaps in the city nearest to lat
     * and lon, so these three never answer unknown place. cumul defaults to 6; a non-integer value
     * throws NumberFormatException out of this method, and 0 reaches a division by zero in
     * forecast.
     */
    static String meteo(Map<String, String> p) {
        // String.valueOf turns a missing cmd into the text null, so the equals calls cannot throw;
        // such a request ends in unknown cmd null, or unknown place when no city matched.
        String cmd = String.valueOf(p.get("cmd"));
        City c = city(p.containsKey("geoid") ? p.get("geoid") : p.get("id"));
        if (cmd.equals("search")) return search(p.get("city"), p.get("country"));
        if (cmd.equals("reversegeoloc")) c = nearest(num(p.get("lat")), num(p.get("lon")));
        if (cmd.equals("flashlist")) return flashes(p.get("country"), p.get("type"));
        if (c == null) return error("unknown place");
        int cumul = p.containsKey("cumul") ? Integer.parseInt(p.get("cumul")) : 6;
        switch (cmd) {
            case "forecast": case "forecastonly": case "reversegeoloc":
                // cumul 1 switches to the hourly chart data; only forecastonly leaves out the
                // place and radar parts.
                return cumul == 1 ? charts(c) : forecast(c, cumul, !cmd.equals("forecastonly"));
            case "live": return live(c, p.get("lang"));
            case "water": return waters(c);
            case "skiweather": return slopes(c);
            // A country parameter overrides the city's code for the radar checks and the image
            // names.
            case "mapradar": return radar(c, p.get("type"), p.containsKey("country") ? p.get("country") : c.cc);
            case "webcam": return webcams(c);
            case "bulletin": return bulletin(c);
            default: return error("unknown cmd " + cmd);
        }
    }

    /**
     * An unknown or null id gives null.
     */
    static City city(String id) {
        for (City c : CITIES) if (c.id.equals(id)) return c;
        return null;
    }

    /**
     * Flat approximation: the longitude difference is shrunk by the cosine of the latitude, as a
     * degree of longitude covers less ground away from the equator, and squared distances are
     * compared, so no square root is needed. Never null while CITIES has entries; on a tie the
     * earlier city wins. For 46.9, 7.5 Bern scores about 0.004 and Zürich about 0.73.
     */
    static City nearest(double lat, double lon) {
        City best = null;
        double bestD = Double.MAX_VALUE;
        for (City c : CITIES) {
            double dx = (c.lon - lon) * Math.cos(Math.toRadians(lat)), dy = c.lat - lat, d = dx * dx + dy * dy;
            if (d < bestD) { best = c; bestD = d; }
        }
        return best;
    }

    static String error(String msg) {
        return json(m("success", false, "status", "error", "error", msg));
    }

    static Map<String, Object> address(City c) {
        return m("geonameid", c.id, "name", c.name, "state", c.state, "country", c.cc, "lat", c.lat, "lon", c.lon,
                "alt", c.alt, "utc", c.utc);
    }

    /**
     * Matches the accent-free lower-case query inside each accent-free name, so zur finds Zürich
     * and geneve finds Genève. An empty or null query matches every city; country must equal the
     * code exactly, case included.
     */
    static String search(String text, String country) {
        List<Object> found = new ArrayList<>();
        String q = norm(text);
        for (City c : CITIES) {
            if (norm(c.name).contains(q) && (country == null || country.equals(c.cc))) found.add(address(c));
        }
        return json(m("status", "ok", "geonameids", found));
    }

    /**
     * NFD splits an accented letter into base letter and combining mark, the pattern drops the
     * marks, and Locale.ROOT keeps lower-casing independent of the default locale: Göteborg
     * becomes goteborg, null becomes the empty string.
     */
    static String norm(String s) {
        return Normalizer.normalize(s == null ? "" : s.trim(), Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                .toLowerCase(Locale.ROOT);
    }

    // ---- the weather rule: values from the city and the time ----

    static final class W {
        /**
         * Minutes and the year are never read. Ranges: rain 0 to 99, wind 5 to 34, gust at least
         * wind plus 5, dir 0 to 359, sun 100 minus rain by day (06:00 to 19:59) and 0 at night,
         * symb 1 to 25, precip 0 up to rain 60 and then at most 7.
         */
        final int temp, rain, wind, gust, dir, sun, symb, precip;
        final boolean day;

        W(City c, Calendar t) {
            // seed gives each city an offset from 0 to 96, so places with the same latitude still
            // differ.
            int seed = Math.abs(c.id.hashCode()) % 97, doy = t.get(Calendar.DAY_OF_YEAR), h = t.get(Calendar.HOUR_OF_DAY);
            double season = Math.cos(2 * Math.PI * (doy - 200) / 365.0) * (c.lat < 0 ? -1 : 1);
            // Temperature is 14, minus half a degree per degree of latitude beyond 45, minus one
            // per 150 of altitude, plus up to 9 for the season (peaking on day 200, flipped south
            // of the equator) and 4 for the day (peaking at 15:00), plus a jitter of -2 to 2. Bern
            // on day 200 at 15:00: 14 - 0.98 - 3.66 + 9 + 4 = 22.4, rounded to 22, then 20 to 24.
            temp = (int) Math.round(14 - 0.5 * (Math.abs(c.lat) - 45) - c.alt / 150.0 + 9 * season
                    + 4 * Math.sin(2 * Math.PI * (h - 9) / 24)) + (seed + doy) % 5 - 2;
            rain = (seed * 13 + doy * 29 + h * 3) % 100;
            wind = 5 + (seed + doy * 5 + h) % 30;
            gust = wind + 5 + rain / 10;
            dir = (seed * 37 + doy * 45 + h * 5) % 360;
            day = h >= 6 && h < 20;
            sun = day ? 100 - rain : 0;
            symb = 1 + rain / 4;
            precip = rain > 60 ? (rain - 60) / 5 : 0;
        }
    }

    /**
     * A new Calendar each call, so callers may step it freely; the default time zone applies.
     */
    static Calendar today() {
        Calendar t = Calendar.getInstance();
        t.set(Calendar.HOUR_OF_DAY, 0);
        t.set(Calendar.MINUTE, 0);
        t.set(Calendar.SECOND, 0);
        t.set(Calendar.MILLISECOND, 0);
        return t;
    }

    /**
     * A new formatter per call, so no SimpleDateFormat instance is shared between threads.
     */
    static String fmt(Calendar t, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(t.getTime());
    }

    /**
     * Ten days from midnight cut into periods of cumul hours: 6 gives 40 periods, 24 gives 10, and
     * 7, which does not divide 240, gives 34 covering 238 hours. Weather is sampled mid-period,
     * cumul * 30 minutes after the start that datetime shows.
     */
    static String forecast(City c, int cumul, boolean full) {
        List<Object> periods = new ArrayList<>();
        Calendar t = today();
        for (int i = 0; i < 10 * 24 / cumul; i++, t.add(Calendar.HOUR_OF_DAY, cumul)) {
            Calendar mid = (Calendar) t.clone();
            mid.add(Calendar.MINUTE, cumul * 30);
            W w = new W(c, mid);
            // zeroLimit rises 150 per degree above freezing from the city's altitude, never below
            // 0; the snow limit sits 300 lower.
            int zero = Math.max(0, c.alt + w.temp * 150);
            // accur drops one step per 48 hours from 5 down to 1, so with cumul 6 period 8 gets 4;
            // sunshine is sun 70 over 6 hours giving 4.
            periods.add(m("datetime", fmt(t, "yyyy-MM-dd HH:mm:ss"), "symb", w.symb, "tempMin", w.temp - 2,
                    "tempMax", w.temp + 2, "tempAvg", w.temp, "tempWind", w.temp - w.wind / 10, "windForce", w.wind,
                    "windDir", w.dir, "gust", w.gust, "probSun", 100 - w.rain, "probRain", w.rain,
                    "precipitation", w.precip, "sunshine", w.sun * cumul / 100, "humidity", 45 + w.rain / 2,
                    "pressure", 1030 - w.rain / 4, "accur", 5 - Math.min(4, i * cumul / 48), "zeroLimit", zero,
                    "snowLimit", Math.max(0, zero - 300), "fogLimit", w.rain > 50 && !w.day ? 300 : 0));
        }
        Map<String, Object> r = m("success", true, "status", "ok", "weatherforecasts", periods, "extra",
                winter() ? "winter" : "summer");
        // The same list goes out again under forecast; the radar flags follow the rules radar
        // applies.
        if (full) {
            boolean radar = c.cc.equals("CH") || c.cc.equals("FR");
            r.put("forecast", periods);
            r.put("reverse", address(c));
            r.put("radars", m("radar", radar, "precip", radar, "sat", c.lon > -25 && c.lon < 45));
        }
        return json(r);
    }

    /** cumul=1: the hourly values (GetChartsDataTask), with the place as the forecast answer has it. */
    static String charts(City c) {
        List<Object> hours = new ArrayList<>();
        Calendar t = today();
        // t moves on before formatting, so endDate closes the hour whose start was sampled; sun *
        // 60 / 100 gives minutes, 30 for sun 50.
        for (int i = 0; i < 5 * 24; i++) {
            W w = new W(c, t);
            t.add(Calendar.HOUR_OF_DAY, 1);
            hours.add(m("endDate", fmt(t, "yyyy-MM-dd HH:mm:ss"), "tempMin", w.temp - 1, "tempMax", w.temp + 1,
                    "windForce", w.wind, "gust", w.gust, "sun", w.sun * 60 / 100, "rain", w.precip));
        }
        return json(m("success", true, "status", "ok", "error", null, "weatherforecasts", hours, "reverse", address(c)));
    }

    static String live(City c, String lang) {
        Calendar now = Calendar.getInstance();
        // Floors to ten minutes, 14:37 to 14:30; W ignores minutes, so only datetime changes.
        now.set(Calendar.MINUTE, now.get(Calendar.MINUTE) / 10 * 10);
        now.set(Calendar.SECOND, 0);
        W w = new W(c, now);
        // precipitation is half of precip as a decimal, 7 giving 3.5; lang is echoed, en when
        // absent.
        return json(m("success", true, "status", "ok", "error", null, "live", m(
                "location", m("mexsid", "S" + c.id, "distance", 2, "name", c.name + " Station", "elevation", c.alt,
                        "country", c.cc),
                "datetime", fmt(now, "yyyy-MM-dd HH:mm:ss"), "temp", w.temp, "symb", w.symb, "windForce", w.wind,
                "windDir", w.dir, "gust", w.gust, "humidity", 45 + w.rain / 2, "precipitation", w.precip / 2.0,
                "sun", w.sun, "radiation", w.sun * 8, "intensity", w.precip > 0 ? "moderate" : "none",
                "daynight", w.day ? "day" : "night", "lang", lang == null ? "en" : lang)));
    }

    /**
     * An empty waters string is skipped because splitting it yields one empty entry; each pair
     * needs its colon, as nt[1] is read unchecked. Readings are today's and yesterday's, 12 plus
     * half the air temperature plus the index, never below 4.
     */
    static String waters(City c) {
        List<Object> list = new ArrayList<>();
        int i = 0;
        for (String s : c.waters.isEmpty() ? new String[0] : c.waters.split("\\|")) {
            String[] nt = s.split(":");
            List<Object> ms = new ArrayList<>();
            Calendar t = today();
            for (int d = 0; d < 2; d++, t.add(Calendar.DAY_OF_YEAR, -1)) {
                ms.add(m("temperature", Math.max(4, 12 + new W(c, t).temp / 2 + i), "temperature_unit", "°C",
                        "source", "Stand-in", "datetime", fmt(t, "yyyy-MM-dd") + " 09:00:00", "type", "surface"));
            }
            // Arguments evaluate left to right, so the ids and distance use the index before i++
            // advances it: Zürichsee is W2657896_0 at 2 km, Limmat W2657896_1 at 5 km.
            list.add(m("water", "W" + c.id + "_" + i, "mexsid", "W" + c.id + "_" + i, "name", nt[0],
                    "description", nt[1] + " near " + c.name, "type", nt[1], "distance", 2 + 3 * i++,
                    "distance_unit", "km", "measurements", ms));
        }
        return json(m("success", true, "content", list));
    }

    static String slopes(City c) {
        List<Object> list = new ArrayList<>();
        Calendar now = Calendar.getInstance(), last = today();
        last.add(Calendar.DAY_OF_YEAR, -2);
        boolean winter = winter();
        int i = 0;
        for (String region : c.slopes.isEmpty() ? new String[0] : c.slopes.split("\\|")) {
            // Regions count from 1: the first gets a phone ending in 1, 21 installations and in
            // winter 13 open and 130 top snow depth.
            i++;
            list.add(m("region_name", region, "region_status", winter ? "open" : "closed", "info_source", "Stand-in",
                    "info_telefon", "+41 00 000 00 0" + i, "info_last_update", fmt(now, "yyyy-MM-dd HH:mm:ss"),
                    "info_last_snowfall", fmt(last, "yyyy-MM-dd"), "ski_installations_total", 20 + i,
                    "ski_installations_open", winter ? 12 + i : 0, "ski_run_condition", winter ? "good" : "closed",
                    "ski_snow_condition", "powder", "ski_snowdepth_top", winter ? 120 + 10 * i : 0,
                    "ski_snowdepth_valley", winter ? 40 : 0, "toboggan_runs_total", 3, "toboggan_runs_open", winter ? 1 : 0,
                    "toboggan_run_condition", winter ? "good" : "closed", "crosscountry_prepared_tracks", winter ? 25 : 0,
                    "crosscountry_snow_condition", winter ? "good" : "closed"));
        }
        return json(m("success", true, "status", "ok", "error", null, "content", list));
    }

    /** November to April, unless the system property standin.winter says otherwise (tests). */
    static boolean winter() {
        int month = Calendar.getInstance().get(Calendar.MONTH);
        String forced = System.getProperty("standin.winter");
        // A set property wins whatever the month; any value but true, in any case, reads as false.
        return forced != null ? Boolean.parseBoolean(forced) : month >= Calendar.NOVEMBER || month <= Calendar.APRIL;
    }

    static String radar(City c, String type, String cc) {
        // sat is allowed for any country when the city's longitude is between -25 and 45; radar
        // and precip need cc CH or FR. Any other type, null included, gets the error answer.
        boolean sat = "sat".equals(type) && c.lon > -25 && c.lon < 45;
        if (!sat && !(("radar".equals(type) || "precip".equals(type)) && (cc.equals("CH") || cc.equals("FR")))) {
            return json(m("status", "error", "error", "no " + type + " for " + cc));
        }
        String base = IMG + "160x160/" + type + "_" + cc + "_";
        // Six frames one step apart, ending at now floored to the step: radar at 14:47 runs 13:50
        // to 14:40, sat 12:00 to 14:30.
        int step = sat ? 30 : 10;
        Calendar t = Calendar.getInstance();
        t.set(Calendar.MINUTE, t.get(Calendar.MINUTE) / step * step);
        t.set(Calendar.SECOND, 0);
        t.add(Calendar.MINUTE, -5 * step);
        List<Object> frames = new ArrayList<>();
        for (int i = 0; i < 6; i++, t.add(Calendar.MINUTE, step)) {
            frames.add(m("utc", fmt(t, "yyyy-MM-dd HH:mm:ss"), "image", base + "frame_" + i + ".png"));
        }
        return json(m("status", "ok", "map-layers", Arrays.asList(m("map-layer", base + "bg.png", "zindex", 0),
                m("map-layer", base + "fg.png", "zindex", 1)), "map-content", frames));
    }

    static String flashes(String cc, String type) {
        List<Object> list = new ArrayList<>();
        // Only CH and FR have items; animation gets five names, any other type, null included, the
        // three others.
        String[] names = !"CH".equals(cc) && !"FR".equals(cc) ? new String[0] : "animation".equals(type)
                ? new String[]{"Radar", "Satellitenfilm", "Flow", "Warnung", "Biowetter"}
                : new String[]{"Flash", "Weekend", "Alps"};
        Calendar t = today();
        t.set(Calendar.HOUR_OF_DAY, 6);
        for (int i = 0; i < names.length; i++) {
            String video = "video=" + type + "_" + cc + "_" + i + ".mp4";
            list.add(m("title", names[i] + " " + cc, "name", names[i], "description", names[i] + " (" + type + ")",
                    "type", type, "thumbnail", "http://meteo.example/thumb?type=" + type + "&" + video,
                    "movie", "http://meteo.example/movie?" + video, "width", 640, "bitrate", 800,
                    "date", fmt(t, "yyyy-MM-dd HH:mm:ss")));
        }
        return json(m("success", true, "status", "ok", "error", null, "content", list));
    }

    /** Webcam items: title, preview (thumbnail URL), image (still URL), movie (URL or ""), type photo|video, date. */
    static String webcams(City c) {
        List<Object> list = new ArrayList<>();
        if (c.cc.equals("CH") || c.cc.equals("FR")) {
            String now = fmt(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss");
            for (int i = 0; i < 2; i++) {
                String n = "cam_" + c.id + "_" + i;
                list.add(m("id", n, "title", c.name + (i == 0 ? " Centre" : " Panorama"),
                        "preview", IMG + "96x54/" + n + "_preview.png", "image", IMG + "320x180/" + n + ".png",
                        "movie", i == 0 ? "" : "http://meteo.example/movie?video=" + n + ".mp4",
                        "type", i == 0 ? "photo" : "video", "date", now));
            }
        }
        return json(m("success", true, "status", "ok", "error", null, "webcams", list));
    }

    /** Bulletin items: type (the app keeps "forecast"), title, text, date, expires. */
    static String bulletin(City c) {
        List<Object> list = new ArrayList<>();
        if (c.cc.equals("CH") || c.cc.equals("FR")) {
            Calendar t = today();
            t.set(Calendar.HOUR_OF_DAY, 14);
            // W copies the hour when built, so resetting t afterwards keeps the 14:00 values; the
            // high is tempAvg plus 2, as forecast's tempMax.
            W w = new W(c, t);
            t.set(Calendar.HOUR_OF_DAY, 6);
            String date = fmt(t, "yyyy-MM-dd HH:mm:ss");
            t.add(Calendar.DAY_OF_YEAR, 1);
            list.add(m("type", "forecast", "title", "Weather for " + c.state + ", " + c.cc,
                    "text", "Today around " + c.name + ": up to " + (w.temp + 2) + "°C, wind " + w.wind
                            + " km/h, risk of rain " + w.rain + "%.",
                    "date", date, "expires", fmt(t, "yyyy-MM-dd HH:mm:ss")));
        }
        return json(m("success", true, "error", null, "content", list));
    }

    // ---- other hosts ----

    static String popups() {
        return json(m("success", true, "error", null, "content", m("popups", m("interstitial",
                m("count", 1, "unit", "start", "again_min_delay", 0, "temporisation", 0)))));
    }

    static String moreapps() {
        String img = "https://moreapps.example/img/";
        return json(m("success", true, "status", "ok", "error", null, "content", m("version", 1, "count", 2, "order", "tides,stars", "apps", m(
                "tides", m("id", "tides", "title", "Tides", "text", "Tide tables for the coast", "buttonTitle", "Install",
                        "url", "com.example.tides", "logo", img + "96x96/tides_logo_1.png",
                        "visual", img + "320x180/tides_visual_1.png"),
                "stars", m("id", "stars", "title", "Stars", "text", "The night sky tonight", "buttonTitle", "Open",
                        "url", "https://moreapps.example/stars", "logo", img + "96x96/starslogo.png",
                        "visual", img + "320x180/stars_visual_1.png")))));
    }

    static String geocode(Map<String, String> p) {
        // A missing latlng becomes the text null, and a missing or bad part reads as 0; nearest
        // never fails, so the status is always OK.
        String[] ll = String.valueOf(p.get("latlng")).split(",");
        City c = nearest(num(ll[0]), ll.length > 1 ? num(ll[1]) : 0);
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><GeocodeResponse><status>OK</status><result>"
                + component(c.name, c.name, "locality") + component(c.state, c.state, "administrative_area_level_1")
                + component(c.cc, c.cc, "country") + "<geometry><location><lat>" + c.lat + "</lat><lng>" + c.lon
                + "</lng></location></geometry></result></GeocodeResponse>";
    }

    static String component(String longName, String shortName, String type) {
        return "<address_component><long_name>" + longName + "</long_name><short_name>" + shortName
                + "</short_name><type>" + type + "</type><type>political</type></address_component>";
    }

    static String html(String path, Map<String, String> p) {
        // Any other path gets a chart page where an absent city or dayidx shows as null.
        if (path.startsWith("/webapps")) {
            return "<html><body style=\"margin:0;background:#ffd54f\"><a href=\"mogo:extlink:https://ads.example/\">"
                    + "Stand-in ad banner</a></body></html>";
        }
        return "<html><body><h3>" + p.get("city") + "</h3><p>Chart, day " + p.get("dayidx") + "</p></body></html>";
    }

    // ---- small JSON writer ----

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    /**
     * Covers the NumberFormatException for bad text and the NullPointerException parseDouble
     * throws for null, so both give 0.
     */
    static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String json(Object o) {
        StringBuilder b = new StringBuilder();
        write(b, o);
        return b.toString();
    }

    /**
     * Maps become objects and lists arrays, recursively. Strings escape only the quote, the
     * backslash and characters below 0x20, the latter as four-digit hex escapes, so ü is written
     * as is. Everything else goes through append: numbers and booleans as Java prints them, null
     * as null.
     */
    private static void write(StringBuilder b, Object o) {
        if (o instanceof Map) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                b.append(sep);
                write(b, e.getKey());
                b.append(':');
                write(b, e.getValue());
                sep = ",";
            }
            b.append('}');
        } else if (o instanceof List) {
            b.append('[');
            String sep = "";
            for (Object v : (List<?>) o) {
                b.append(sep);
                write(b, v);
                sep = ",";
            }
            b.append(']');
        } else if (o instanceof String) {
            b.append('"');
            for (char ch : ((String) o).toCharArray()) {
                if (ch == '"' || ch == '\\') b.append('\\').append(ch);
                else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
                else b.append(ch);
            }
            b.append('"');
        } else {
            b.append(o);
        }
    }
}
