/*
 * Tests the home-screen widget, with Robolectric's ShadowAppWidgetManager acting as the host.
 * addWidget() reads the initial layout and the configure activity from the widgetinfo XML, creates
 * a widget and runs the configure activity to pick a city row. It then waits until the host's view
 * shows five texts. look() lays the widget out at a fixed 720 by 220 and returns its texts.
 * MeteoWidgetProvider keeps a dao and three maps in static fields, so freshProcess() clears them
 * before every test. The tests read the stored city and live data back through LiveDao.
 */
package com.ixdalio.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.appwidget.MeteoWidgetProvider;
import com.ixdalio.meteocommon.dao.LiveDao;
import com.ixdalio.meteocommon.model.Live;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.MeteoTextUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.StandinServer;

/** The home-screen widget: added and configured from the host's widget manager, updated, tapped. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WidgetJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of the application's AppWidgetManager, used to create widgets and read back the
     * views they render.
     */
    private final ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));

    /** The widget's statics last as long as its process; each test is a fresh process. */
    @Before
    public void freshProcess() {
        // The field names are plain strings, so renaming them in MeteoWidgetProvider breaks this
        // only at run time.
        ReflectionHelpers.setStaticField(MeteoWidgetProvider.class, "dao", null);
        // Each map is cleared in place rather than replaced, so the provider keeps its own
        // instances. Each field must hold a Map or the cast fails.
        for (String cache : new String[]{"mNames", "mLives", "mLiveProviders"}) {
            ((Map<?, ?>) ReflectionHelpers.getStaticField(MeteoWidgetProvider.class, cache)).clear();
        }
    }

    /** As the host does: a widget of widgetinfo's initial layout, then its configure screen; picks a row. */
    private int addWidget(String name, int row) throws Exception {
        XmlResourceParser info = app.getResources().getXml(R.xml.widgetinfo);
        // The two next() calls place the parser on the element whose attributes are read below.
        info.next();
        info.next();
        String ns = "http://schemas.android.com/apk/res/android";
        // initialLayout is read as a resource id, with 0 if it is absent, and configure is read as
        // the activity's class name.
        final int id = host.createWidget(MeteoWidgetProvider.class, info.getAttributeResourceValue(ns, "initialLayout", 0));
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClassName(app, info.getAttributeValue(ns, "configure")).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // The configure activity's class comes from the XML, so it is loaded by name and must be
        // an Activity subclass.
        Activity screen = Robolectric.buildActivity(Class.forName(configure.getComponent().getClassName()).asSubclass(Activity.class), configure).setup().get();
        Screens.idle();
        ListView list = screen.findViewById(R.id.listViewCities);
        Screens.shoot(list, name);
        // Picking a row must set RESULT_OK and then update the host's view until it shows five
        // texts.
        list.performItemClick(list.getChildAt(row), row, row);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Screens.texts(host.getViewFor(id)).size() == 5;
            }
        }, 5000));
        return id;
    }

    private List<String> look(int id, String name) throws Exception {
        View widget = host.getViewFor(id);
        // Exact specs of 720 by 220 pixels give every widget the same size, so the screenshots and
        // the text order do not depend on the host.
        widget.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(220, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, 720, 220);
        return Screens.shoot(widget, name);
    }

    @Test
    public void chosenCityShowsItsLiveAndTapOpensItsForecast() throws Exception {
        // The main screen is opened first. The configure list's row 1 must then be
        // Chamonix-Mont-Blanc.
        Screens.toMainScreen(false);
        int id = addWidget("widget_configure", 1);
        MeteoAddress city = new LiveDao(app).getAppwidgetAddress(id);
        Live live = new LiveDao(app).getLive(city);
        assertEquals("Chamonix-Mont-Blanc", city.getCity());
        // The first four texts are the city, the text for the live symbol, the station line and
        // the temperature. They are joined with ", " so one assertion compares them all.
        assertEquals(String.format("%s, %s, Station Chamonix-Mont-Blanc Station, %d°C", city.getCity(),
                MeteoTextUtil.getMeteoText(app, live.getSymbol()), live.getTemperature()),
                String.join(", ", look(id, "widget").subList(0, 4)));

        host.getViewFor(id).performClick();
        Intent tap = shadowOf(app).getNextStartedActivity();
        // The tap's Intent carries a URI built from the package name and the widget id, and
        // MeteoActivity opened from it must show that widget's city.
        assertEquals(app.getPackageName() + "://widget/id/" + id, tap.getDataString());
        final MeteoActivity main = Robolectric.buildActivity(MeteoActivity.class, tap).setup().get();
        assertTrue(Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView title = main.findViewById(R.id.title_textview);
                return title != null && title.getText().toString().contains("Chamonix-Mont-Blanc");
            }
        }, 15000));
        Screens.shoot(main.getWindow().getDecorView(), "widget_tap");
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast the app sent must be a widget update.
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void widgetTextFollowsTheCodeAndUnknownCodeLeavesPictoEmpty() throws Exception {
        // Makes sure the server is running before the configure list loads.
        StandinServer.start();
        LiveDao dao = new LiveDao(app);
        MeteoAddress city = dao.getAppwidgetAddress(addWidget("widget_configure_first", 0));
        Live live = dao.getLive(city);
        live.setAddress(city);
        // The branch below expects a picto for codes above 0 and none for the others. Each code
        // gets a widget of its own.
        for (int code : new int[]{42, -99}) {
            live.setSymbol(code);
            // The changed symbol is saved before updateWidgetState, so the update can show it only
            // by reading the stored data.
            dao.saveLive(live);
            // Created directly with appwidget_layout, which skips the configure screen.
            // saveAppwidgetAddress then links the widget to the city before the update.
            int id = host.createWidget(MeteoWidgetProvider.class, R.layout.appwidget_layout);
            dao.saveAppwidgetAddress(id, city);
            MeteoWidgetProvider.updateWidgetState(app, id);
            List<String> texts = look(id, "widget_" + code);
            assertEquals(city.getCity(), texts.get(0));
            // The second text must match MeteoTextUtil's text for whichever code is set, known or
            // not.
            assertEquals(MeteoTextUtil.getMeteoText(app, live.getSymbol()), texts.get(1));
            ImageView picto = host.getViewFor(id).findViewById(R.id.image);
            if (code > 0) assertNotNull(picto.getDrawable());
            else assertNull(picto.getDrawable());
        }
    }
}
