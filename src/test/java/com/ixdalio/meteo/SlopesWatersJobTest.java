/*
 * Drives the outdoor webapp screen under Robolectric in winter and in summer. outdoors() sets the
 * standin.winter system property, opens the stored Zürich forecast through VideosJobTest.zurich(),
 * and clicks the bottom bar's webapp button, optionally after stopping StandinServer. shown()
 * waits for the ScrollView under the main layout, screenshots it and returns its texts, which each
 * test compares to the expected rows. restore() clears the property and restarts the server after
 * every test, because outdoors() changes both for the whole JVM.
 */
package com.ixdalio.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ScrollView;

import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.model.Water;
import com.ixdalio.meteocommon.views.SlopesView;
import com.ixdalio.meteocommon.views.WatersView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandinServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SlopesWatersJobTest {

    @After
    public void restore() {
        // Runs after each test, pass or fail, so that neither a winter setting nor a stopped
        // server from outdoors() carries into the next test in this JVM.
        System.clearProperty("standin.winter");
        StandinServer.start();
    }

    /** Zürich's forecast in the given season, then the bottom bar's webapp button. */
    static MeteoActivity outdoors(boolean winter, boolean serverDown) throws Exception {
        // Set before the screen is opened, so the season is in place for every request made during
        // the start.
        System.setProperty("standin.winter", String.valueOf(winter));
        MeteoActivity main = VideosJobTest.zurich();
        // Stopping only after the forecast has loaded lets the main screen appear normally, while
        // the webapp screen's own request fails, as aFailedRequestStillShowsTheScreen expects.
        if (serverDown) StandinServer.stop();
        main.findViewById(R.id.webapp_button_layout).performClick();
        return main;
    }

    static List<String> shown(final MeteoActivity main, String shot) throws Exception {
        // A one-element array lets the anonymous Callable hand the found view back out, since
        // locals it captures must be final.
        final ScrollView[] view = new ScrollView[1];
        assertTrue(Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The assignment inside the condition keeps the latest lookup, and the wait ends
                // as soon as any ScrollView sits under mainlayout.
                return (view[0] = Screens.find(main.findViewById(R.id.mainlayout), ScrollView.class)) != null;
            }
        }, 10000));
        // Settles for 600 before capturing, so the screenshot and the texts reflect the finished
        // layout rather than one mid-change.
        Screens.settle(600);
        Screens.shoot(view[0], shot);
        return Screens.texts(view[0]);
    }

    @Test
    public void winterShowsTheSlopesAndASectionStaysClosed() throws Exception {
        MeteoActivity main = outdoors(true, false);
        // Winter gives the Slopes header, three Flumserberg name/value pairs and the partner
        // footer, which makes eight texts in all.
        assertEquals(Arrays.asList("Slopes", "Flumserberg", "13/21", "Flumserberg", "1/3", "Flumserberg", "25 km",
                "Slope data from our partner"), shown(main, "slopes"));
        // Clicking the header collapses the section and leaves only its title.
        main.findViewById(R.id.header).performClick();
        assertEquals(Arrays.asList("Slopes"), shown(main, "slopes_closed"));
        ((View) main.findViewById(R.id.weather_button).getParent()).performClick();
        // After a trip to the weather tab and back, the collapsed state must still hold, so the
        // same single text is expected.
        main.findViewById(R.id.webapp_button_layout).performClick();
        assertEquals(Arrays.asList("Slopes"), shown(main, "slopes_closed"));
        main.findViewById(R.id.header).performClick();
        // the opening section is measured at its parent's width
        View section = main.findViewById(R.id.expandable_layout);
        assertEquals(((View) section.getParent()).getWidth(), section.getMeasuredWidth());
        // Reopened, the section again yields all eight texts of the first check.
        assertEquals(8, shown(main, "slopes").size());
    }

    @Test
    public void summerShowsTheWaters() throws Exception {
        List<String> texts = shown(outdoors(false, false), "waters");
        // Indexes 3 and 6 are the two temperatures and are skipped here. They vary, so they are
        // checked only by pattern below.
        assertEquals(Arrays.asList("Waters", "Zürichsee", "2 km", "Limmat", "5 km"),
                Arrays.asList(texts.get(0), texts.get(1), texts.get(2), texts.get(4), texts.get(5)));
        // The two temperatures joined must read like 12°C8°C. The joined string also serves as the
        // failure message.
        assertTrue(texts.get(3) + texts.get(6), (texts.get(3) + texts.get(6)).matches("\\d+°C\\d+°C"));
    }

    @Test
    public void aFailedRequestStillShowsTheScreen() throws Exception {
        // With StandinServer stopped, the screen still opens with its title and one fallback text.
        assertEquals(Arrays.asList("Waters", "Not available"), shown(outdoors(false, true), "waters_failed"));
    }

    @Test
    public void badMeasurementsAreDroppedAndSectionsDestroyed() throws Exception {
        // The first measurement lacks a unit, type and datetime. The test expects it to be
        // dropped, which leaves the second one, at 7, as the main measurement.
        Water water = Water.fromJSON(new JSONObject("{name:'X',measurements:[{temperature:5},"
                + "{temperature:7,temperature_unit:'°C',type:'s',datetime:'2025-01-10 09:00:00'}]}"));
        assertEquals(7, water.getMainMeasurement().getTemperature());
        SlopesView slopes = new SlopesView(RuntimeEnvironment.getApplication(), null);
        WatersView waters = new WatersView(RuntimeEnvironment.getApplication(), null);
        // destroy() on views that never loaded any data must not throw and must leave no children
        // behind.
        slopes.destroy();
        waters.destroy();
        assertEquals(0, slopes.getChildCount() + waters.getChildCount());
    }
}
