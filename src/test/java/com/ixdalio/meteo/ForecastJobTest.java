/*
 * Robolectric tests that drive MeteoActivity through its forecast screen. They cover the first
 * start with help and ads, a failing back end and lost network, reuse of a stored forecast and the
 * rating prompt, the landscape week view, the tablet layout, and period animations with the player
 * release. Each test enters through mainScreen(), which waits until no load task runs and a dialog
 * is showing. restart() builds a new activity over the same preferences and stored forecast, so
 * later starts see what earlier ones saved. Expected strings come from the stored forecast, from a
 * direct fetch of the forecast endpoint, or from day(), and are compared with view text through
 * text() and alert().
 */
package com.ixdalio.meteo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdalio.android.RatingDao;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.MainActivity;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.dao.ForecastDao;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.menu.TabletLeftMenuAdapter;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.PeriodForecast;
import com.ixdalio.meteocommon.views.PeriodView;
import com.ixdalio.meteocommon.views.WeekPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * The class qualifiers give a 360x640dp portrait phone, and single tests replace them with
 * landscape or tablet qualifiers. Native graphics mode makes the views really draw for the
 * Screens.shoot captures.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ForecastJobTest {

    @Test
    public void firstStartShowsTodaysPeriodsHelpAndAds() throws Exception {
        // mainScreen only returns once a dialog exists, so on a first start the latest dialog is
        // the help dialog.
        MeteoActivity main = mainScreen();
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(help.findViewById(R.id.imageView1));
        Screens.shoot(help.getWindow().getDecorView(), "forecast_help");
        // Confirming the help must bring up a second, different dialog that is showing, which the
        // next two assertions check.
        help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertNotSame(help, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Reads the same forecast JSON the app loads; the Scanner with the "\A" delimiter returns
        // the whole stream as a single token.
        JSONArray periods = new JSONObject(new Scanner(new URL("http://meteo.example/meteo?cmd=forecast&geoid=2673730&cumul=6")
                .openStream(), "UTF-8").useDelimiter("\\A").next()).getJSONArray("weatherforecasts");
        // Entry 1 must already be dated today, because entries 1 to 3 are what today's morning,
        // afternoon and evening views show.
        assertTrue(periods.getJSONObject(1).getString("datetime").startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        View page = Screens.pager(main).findViewWithTag(0);
        // Morning and evening show the period's tempAvg, but afternoon shows tempMax, so these
        // three lines use different fields.
        assertEquals(periods.getJSONObject(1).getInt("tempAvg") + "°C", text(page.findViewById(R.id.morning), R.id.txtTemp));
        assertEquals(periods.getJSONObject(2).getInt("tempMax") + "°C", text(page.findViewById(R.id.afternoon), R.id.txtTemp));
        assertEquals(periods.getJSONObject(3).getInt("tempAvg") + "°C", text(page.findViewById(R.id.evening), R.id.txtTemp));
        // day(0) gives the English weekday name and day of month, which the title joins with the
        // city after a comma.
        assertEquals(day(0) + ", Stockholm", text(main.getWindow().getDecorView(), R.id.title_textview));
        assertEquals(View.GONE, main.findViewById(R.id.graphics_button_layout).getVisibility());
        assertTrue(((ViewGroup) main.findViewById(R.id.ad_layout)).getChildCount() > 0);
        Screens.shoot(main.getWindow().getDecorView(), "forecast_phone");
        // Jumps without a smooth scroll; settle then lets the page-change handling update the
        // title.
        Screens.pager(main).setCurrentItem(1, false);
        Screens.settle(300);
        assertEquals(day(1) + ", Stockholm", text(main.getWindow().getDecorView(), R.id.title_textview));
        // The title's parent holds a second child whose private activeIndex field, read by
        // reflection, must follow the pager to page 1.
        assertEquals(1, (int) ReflectionHelpers.getField(((ViewGroup) main.findViewById(R.id.title_textview).getParent()).getChildAt(1), "activeIndex"));
        Screens.pager(main).setCurrentItem(2, false);
        Screens.settle(300);
        // Page 2 is an ad page, so the title switches to the advertisement string instead of a
        // day.
        assertEquals(main.getString(com.ixdalio.android.R.string.advertisement), text(main.getWindow().getDecorView(), R.id.title_textview));
        assertTrue(Screens.shoot(main.getWindow().getDecorView(), "forecast_adpage").contains("Ad"));
        // Reporting the "otadsfree" purchase must drop the ad pages, leave 10 day pages and empty
        // the banner layout.
        com.android.billingclient.api.BillingClient.testReportPurchase("otadsfree");
        Screens.settle(300);
        assertEquals(10, Screens.pager(main).getAdapter().getCount());
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.ad_layout)).getChildCount());
    }

    @Test
    public void failingBackEndGivesTheAlerts() throws Exception {
        MeteoActivity main = mainScreen();
        // alert() waits for a dialog other than this one, so the dialog showing now is recorded
        // before each action that should raise a new one.
        Dialog last = ShadowDialog.getLatestDialog();
        String host = Config.METEO_HOSTNAME;
        // METEO_HOSTNAME is a static field shared by all tests, so the original value is kept and
        // restored in finally.
        Config.METEO_HOSTNAME = "down.example";
        try {
            // A failed load for another address must raise failed_page and keep the title on the
            // city shown before (Stockholm).
            main.onAddressChanged(new AddressDao(main).getAddresses().get(2));
            assertEquals(main.getString(R.string.failed_page), alert(last));
            assertEquals(day(0) + ", Stockholm", text(main.getWindow().getDecorView(), R.id.title_textview));
            ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network the same call must give not_connected rather than
            // failed_page.
            shadowOf(cm).setActiveNetworkInfo(null);
            last = ShadowDialog.getLatestDialog();
            main.onAddressChanged(new AddressDao(main).getAddresses().get(2));
            assertEquals(main.getString(com.ixdalio.android.R.string.not_connected), alert(last));
            Screens.connect(ConnectivityManager.TYPE_WIFI, "WIFI");
            // Auto location is turned off so the following restarts load the saved address rather
            // than locating.
            new OptionDao(main).saveAutoLocation(false);
            // With a 20-minute-old stored forecast and the host still down, the restarted screen
            // must still build page 0 from the stored data.
            loadedMinutesAgo(main, 20);
            MeteoActivity stale = restart();
            assertNotNull(Screens.pager(stale).findViewWithTag(0));
            // Once the stored "forecast" key is removed, nothing is left to fall back on, so a
            // restart shows failed_page over the loading text.
            main.getSharedPreferences(main.getPackageName(), 0).edit().remove("forecast").commit();
            last = ShadowDialog.getLatestDialog();
            MeteoActivity none = restart();
            assertEquals(main.getString(R.string.failed_page), alert(last));
            assertTrue(Screens.shoot(none.getWindow().getDecorView(), "forecast_loading").contains(main.getString(com.ixdalio.android.R.string.loading)));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Screens.idle();
            assertTrue(none.isFinishing());
            last = ShadowDialog.getLatestDialog();
            MeteoActivity backed = restart();
            assertEquals(main.getString(R.string.failed_page), alert(last));
            // Dismissing the failure dialog with back must also finish the activity.
            ShadowDialog.getLatestDialog().onBackPressed();
            Screens.idle();
            assertTrue(backed.isFinishing());
        } finally {
            Config.METEO_HOSTNAME = host;
        }
    }

    @Test
    public void freshStoredForecastIsReusedAndEighthStartAsksForRating() throws Exception {
        MeteoActivity main = mainScreen();
        new OptionDao(main).saveAutoLocation(false);
        // A five-minute-old forecast counts as fresh. The count of 7 makes the next start the
        // eighth.
        long loaded = loadedMinutesAgo(main, 5);
        new RatingDao(main).saveRatingCount(7);
        MeteoActivity second = restart();
        // Both sides are whole seconds, so an unchanged load time proves that the restart reused
        // the stored forecast instead of reloading it.
        assertEquals(loaded, new ForecastDao(main).getForecasts().getLoadDate().getTimeInMillis() / 1000);
        assertNotNull(Screens.pager(second).findViewWithTag(0));
        assertEquals(8, new RatingDao(main).getRatingCount());
        Dialog dialogBefore = ShadowDialog.getLatestDialog();
        // With the count now at 8, this further start must show a new dialog carrying rating_text.
        restart();
        AlertDialog rating = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(dialogBefore, rating);
        assertEquals(main.getString(com.ixdalio.android.R.string.rating_text), ((TextView) rating.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w640dp-h360dp-land-xhdpi")
    public void landscapeShowsTheWeekView() throws Exception {
        MeteoActivity main = mainScreen();
        // In landscape the content root's first child is a WeekPager, which holds 2 pages for the
        // stored forecast.
        WeekPager week = (WeekPager) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, week.getAdapter().getCount());
        Screens.settle(300);
        assertTrue(Screens.shoot(main.getWindow().getDecorView(), "forecast_week").contains(new SimpleDateFormat("EEEE d", Locale.ENGLISH).format(new Date())));
        JSONObject json = new ForecastDao(main).getForecasts().getJson();
        JSONArray days = json.getJSONArray("dayForecasts");
        // Appending the first five dayForecasts again makes the list five longer. The WeekPager
        // built from it must then accept page index 2.
        for (int i = 0; i < 5; i++) {
            days.put(days.get(i));
        }
        WeekPager three = new WeekPager(main, new Forecasts(json));
        main.setContentView(three);
        Screens.settle(200);
        three.setCurrentItem(2, false);
        Screens.settle(300);
        assertEquals(2, three.getCurrentItem());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "sw800dp-w800dp-h1280dp-xhdpi")
    public void tabletShowsFourPeriodsAndFavoritesFromTheTitle() throws Exception {
        MeteoActivity main = mainScreen();
        // The help dialog is dismissed first, so the dialog read after clicking the title is the
        // favourites list.
        ShadowDialog.getLatestDialog().dismiss();
        View page = Screens.pager(main).findViewWithTag(0);
        // The tablet page has a night view besides morning, afternoon and evening.
        assertNotNull(page.findViewById(R.id.night));
        assertNotNull(page.findViewById(R.id.evening));
        assertTrue(main.getLeftMenuAdapter() instanceof TabletLeftMenuAdapter);
        Screens.shoot(main.getWindow().getDecorView(), "forecast_tablet");
        ((View) main.findViewById(R.id.title_textview).getParent()).performClick();
        Screens.idle();
        AlertDialog favorites = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing list position 2 must make Paris the current city; the wait checks the stored
        // address rather than the view, which updates later.
        favorites.getListView().performItemClick(null, 2, 2);
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new AddressDao(RuntimeEnvironment.getApplication()).getCurrentCity().getCity().equals("Paris");
            }
        }, 10000);
        Screens.settle(300);
        assertEquals(day(0) + ", Paris", text(main.getWindow().getDecorView(), R.id.title_textview));
    }

    @Test
    public void stoppedLightningStaysOffPressureInMmHgAndBackReleasesThePlayer() throws Exception {
        MeteoActivity main = mainScreen();
        PeriodView view = (PeriodView) Screens.pager(main).findViewWithTag(0).findViewById(R.id.morning);
        PeriodForecast storm = new PeriodForecast(new JSONObject("{\"period\":1,\"symbol\":43,\"pressure\":1013}"));
        // Animations are stopped both before and after setData, so whatever setData or the settle
        // started is halted before the counts are taken.
        view.stopAnimations();
        view.setData(storm, false, true);
        Screens.settle(300);
        view.stopAnimations();
        ViewGroup drawings = (ViewGroup) view.findViewById(R.id.animations);
        // Holds each animation child's animation count, so that eight seconds of main-looper time
        // can be shown to start none.
        int[] started = new int[drawings.getChildCount()];
        for (int i = 0; i < started.length; i++) {
            started[i] = shadowOf(drawings.getChildAt(i)).getAnimations().size();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        for (int i = 0; i < started.length; i++) {
            assertEquals(started[i], shadowOf(drawings.getChildAt(i)).getAnimations().size());
        }
        // Pressure unit 1 shows 1013 as "760 MMHG": 1013 × 0.750 is about 759.8, rounded to 760.
        new OptionDao(main).savePressureUnit(1);
        assertEquals("760 MMHG", storm.getPressureString(main));
        MediaPlayer player = new MediaPlayer();
        main.setPlayer(player);
        // View mode and movie path are set by reflection, so the back key takes the video branch
        // that must release the player into END.
        ReflectionHelpers.setField(main, "currentViewMode", MainActivity.VIEW_VIDEOS);
        ReflectionHelpers.setField(main, "currentMoviePath", "movie");
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /** Dates the stored forecast back, returns its load time in seconds. */
    private static long loadedMinutesAgo(Context context, int minutes) {
        // Moves the stored load date back by the given minutes. For example, 20 sets the load time
        // to now minus 20 minutes before saving.
        ForecastDao dao = new ForecastDao(context);
        Forecasts stored = dao.getForecasts();
        Calendar loaded = Calendar.getInstance();
        loaded.add(Calendar.MINUTE, -minutes);
        stored.setLoadDate(loaded);
        dao.saveForecasts(stored);
        // Milliseconds are dropped, so callers compare at whole-second precision.
        return loaded.getTimeInMillis() / 1000;
    }

    private static MeteoActivity mainScreen() throws Exception {
        // Waits up to 20000 ms for no running task and at least one dialog, because every start
        // here ends with some dialog shown.
        final MeteoActivity main = Screens.toMainScreen(false);
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.getCurrentTask() == null && ShadowDialog.getLatestDialog() != null;
            }
        }, 20000);
        return main;
    }

    private static MeteoActivity restart() throws Exception {
        // setup() takes the new activity through create, start and resume. Preferences written
        // earlier in the same test are still there.
        final MeteoActivity main = Robolectric.buildActivity(MeteoActivity.class).setup().get();
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.getCurrentTask() == null;
            }
        }, 10000);
        // A short settle after the load task ends lets the pager build its pages before callers
        // look them up.
        Screens.settle(200);
        return main;
    }

    /** Waits for a dialog other than the latest one and returns its message. */
    private static String alert(final Dialog before) throws Exception {
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // Compares by identity with the earlier dialog, and also needs a non-empty message
                // view, so a dialog without a message text never matches.
                return d != before && d.isShowing() && d.findViewById(android.R.id.message) != null
                        && ((TextView) d.findViewById(android.R.id.message)).length() > 0;
            }
        }, 10000);
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
    }

    private static String text(View root, int id) {
        // Throws if the id is missing or is not a TextView, which fails the calling test.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String day(int offset) {
        // Calendar carries the offset across month ends, and the English "EEEE d" format matches
        // the title's date part.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("EEEE d", Locale.ENGLISH).format(day.getTime());
    }
}
