/*
 * Each test stores the CH default address as the current city and opens a page from the main
 * screen. It then compares what day 0 shows with values that standin fetches from the same server
 * the app reads, so the expectations follow the served data rather than fixed numbers. Screenshots
 * are written under names such as details_0 and charts. The last test calls BulletinProvider
 * directly, with no activity.
 */
package com.ixdalio.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.model.Bulletin;
import com.ixdalio.meteocommon.pages.DetailsPage;
import com.ixdalio.meteocommon.tools.BulletinProvider;
import com.ixdalio.meteocommon.util.DefaultAddresses;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import standin.StandinServer;

/** Details page (period tabs, bulletin) and charts page, for Bern (CH) stored as the current city. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DetailsChartsJobTest {

    /**
     * Query fragment appended to every request the tests make for this city.
     */
    private static final String BERN = "geoid=2661552";

    /** DetailsPage keeps its tablet flag from its first view in the JVM. */
    @Before
    public void freshDetailsTexts() {
        // Setting TEXTS to null before each test makes DetailsPage rebuild it, so each test gets
        // the layout of its own qualifiers.
        ReflectionHelpers.setStaticField(DetailsPage.class, "TEXTS", null);
    }

    private static MeteoActivity inBern() throws Exception {
        new AddressDao(RuntimeEnvironment.getApplication()).saveCurrentCity(DefaultAddresses.getDefaultAddress("CH"));
        return Screens.toMainScreen(false);
    }

    private static JSONObject standin(String query) throws Exception {
        // The \A delimiter matches only at the start of input, so next returns the whole body; the
        // scanner closes the stream.
        try (Scanner s = new Scanner(new URL("http://meteo.example/meteo?cmd=" + query).openStream(), "UTF-8")) {
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }

    /** The pager's page of day 0 (adapter position 0). */
    private static View dayZero(MeteoActivity a) {
        // findViewWithTag(0) searches the first child of mainlayout for the view tagged with the
        // Integer 0.
        return ((ViewGroup) a.findViewById(R.id.mainlayout)).getChildAt(0).findViewWithTag(0);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the button's parent view, then idles so that whatever the click posted runs.
     */
    private static void click(MeteoActivity a, int button) {
        ((View) a.findViewById(button).getParent()).performClick();
        Screens.idle();
    }

    @Test
    public void detailsShowEachPeriodAndTheBulletin() throws Exception {
        MeteoActivity a = inBern();
        click(a, R.id.details_button);
        final View page = dayZero(a);
        assertTrue(Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.findViewById(R.id.bulletin_layout).getVisibility() == View.VISIBLE;
            }
        }, 5000));
        JSONObject b = standin("bulletin&" + BERN).getJSONArray("content").getJSONObject(0);
        // The bulletin text view shows the title, a blank line and the text.
        assertEquals(b.getString("title") + "\n\n" + b.getString("text"), text(page, R.id.bulletin_text));
        JSONArray periods = standin("forecast&cumul=6&" + BERN).getJSONArray("weatherforecasts");
        ViewGroup tabs = (ViewGroup) ((ViewGroup) page.findViewById(R.id.tabbar)).getChildAt(0);
        // Going from 3 down to 0 makes every click switch away from the previously clicked period.
        for (int i = 3; i >= 0; i--) {
            tabs.getChildAt(i).performClick();
            Screens.idle();
            JSONObject p = periods.getJSONObject(i);
            // Expected formats: whole degrees followed by °C, and humidity followed by a space and
            // %.
            assertEquals(p.getInt("tempMin") + "°C", text(page, R.id.val_temp_min));
            assertEquals(p.getInt("tempMax") + "°C", text(page, R.id.val_temp_max));
            assertEquals(p.getInt("humidity") + " %", text(page, R.id.val_humidity));
            Screens.shoot(page, "details_" + i);
        }
    }

    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp-xhdpi")
    public void tabletDetailsShowFourPeriods() throws Exception {
        MeteoActivity a = inBern();
        click(a, R.id.details_button);
        Screens.settle(300);
        JSONArray periods = standin("forecast&cumul=6&" + BERN).getJSONArray("weatherforecasts");
        // On the sw800dp layout the four periods show side by side, and index i of the forecast
        // answer maps to the ith view here.
        int[] views = {R.id.night, R.id.morning, R.id.afternoon, R.id.evening};
        for (int i = 0; i < 4; i++) {
            View details = dayZero(a).findViewById(views[i]);
            assertEquals(periods.getJSONObject(i).getInt("tempMax") + "°C", text(details, R.id.temperature_max_value));
        }
        Screens.shoot(dayZero(a), "details_tablet");
    }

    @Test
    public void chartsShowTheHourlyValuesAndAreKeptAnHour() throws Exception {
        final MeteoActivity a = inBern();
        click(a, R.id.graphics_button);
        assertTrue(Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The charts are ready once no task is current and day 0 has its wind graph.
                return a.getCurrentTask() == null && dayZero(a) != null && dayZero(a).findViewById(R.id.graph_wind) != null;
            }
        }, 10000));
        JSONArray hours = standin("forecast&cumul=1&" + BERN).getJSONArray("weatherforecasts");
        View graph = dayZero(a).findViewById(R.id.graph_temperature);
        // Reflection reads the chart's data sets; set 1 must hold the max temperatures, compared
        // with the first 24 entries of the cumul=1 answer.
        List<?> sets = ReflectionHelpers.getField(graph, "dataSets");
        List<Float> max = ReflectionHelpers.getField(sets.get(1), "points");
        List<Float> expected = new ArrayList<>();
        for (int h = 0; h < 24; h++) {
            expected.add((float) hours.getJSONObject(h).getInt("tempMax"));
        }
        assertEquals(expected, max.subList(0, 24));
        View page = dayZero(a);
        // An offscreen canvas sized like the page lets draw run without a window.
        Canvas canvas = new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 24; i++) {
            page.draw(canvas); // each frame draws one more hour
        }
        Screens.shoot(page, "charts");

        // Back to the weather page, then the charts again without idling, so the assertion sees
        // the state right after the click: no current task means the charts loaded earlier are
        // reused.
        click(a, R.id.weather_button);
        ((View) a.findViewById(R.id.graphics_button).getParent()).performClick();
        assertNull(a.getCurrentTask());
        Screens.idle();
        assertTrue(dayZero(a).findViewById(R.id.graph_temperature) != null);
    }

    @Test
    public void bulletinProviderFollowsANewLanguage() throws Exception {
        StandinServer.start();
        final List<String> loaded = new ArrayList<>();
        BulletinProvider provider = new BulletinProvider();
        // Both loads go through one provider, de first and then fr, without waiting in between.
        for (final String lang : new String[]{"de", "fr"}) {
            provider.loadAsync(RuntimeEnvironment.getApplication(), DefaultAddresses.getDefaultAddress("CH"), lang,
                    new BulletinProvider.OnBulletinLoadedListener() {
                        @Override
                        public void onBulletinLoaded(Bulletin bulletin) {
                            loaded.add(lang);
                        }
                    });
        }
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !loaded.isEmpty();
            }
        }, 5000);
        // The extra 200 ms gives a late de answer time to arrive before the assertion that only fr
        // was delivered.
        Screens.settle(200);
        assertEquals("[fr]", loaded.toString());
    }
}
