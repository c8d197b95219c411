/*
 * Robolectric tests, run in Swedish on a tablet, for the more-apps screen opened by the right
 * title button and for the in-app banner. open() clears the queue of started activities, clicks
 * the private rightMenuButton and waits for the intent that button starts. click() presses
 * touchable text views by label and returns the data of the activity this starts. The first test
 * checks the language extra, the listed apps, the cached files and links, and that a stored fetch
 * time half an hour old is left alone when the screen opens again. The second test sets the ad
 * cascade before starting and taps the banner's button through real touch events.
 */
package com.ixdalio.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixdalio.android.moreapps.MoreappsActivity;
import com.ixdalio.android.moreapps.MoreappsManager;
import com.ixdalio.meteocommon.dao.AdDao;
import com.ixdalio.meteocommon.views.PurchaseDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** More apps (the tablet's right title button: the stand-in's apps, their buttons, the hour's cache) and the in-app banner. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "sv-rSE-sw800dp-w800dp-h1280dp-xhdpi")
public class MoreappsJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent open(MeteoActivity main) throws Exception {
        // Drains every intent started earlier, so the wait below only sees what the button starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // only what the button starts
        }
        ((View) ReflectionHelpers.getField(main, "rightMenuButton")).performClick();
        // The anonymous Callable cannot assign a local variable, so it stores the found intent in
        // this one-element array.
        final Intent[] started = new Intent[1];
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(app).getNextStartedActivity();
                return started[0] != null;
            }
        }, 10000);
        return started[0];
    }

    private String click(MoreappsActivity screen, String button) {
        for (View v : screen.getWindow().getDecorView().getTouchables()) {
            // Labels are compared without case, so "Install" also matches a button shown in
            // capitals. Every match is clicked.
            if (v instanceof TextView && ((TextView) v).getText().toString().equalsIgnoreCase(button)) {
                v.performClick();
            }
        }
        return shadowOf(app).getNextStartedActivity().getDataString();
    }

    @Test
    public void showsTheStandinsAppsAndOpensTheirUrlsThenUsesTheCache() throws Exception {
        MeteoActivity main = Screens.toMainScreen(false);
        Intent intent = open(main);
        // The sv language extra follows from the sv-rSE qualifier on the class.
        assertEquals("sv", intent.getStringExtra("language"));
        MoreappsActivity screen = Robolectric.buildActivity(MoreappsActivity.class, intent).setup().get();
        Screens.idle();
        assertEquals(Arrays.asList("Tides", "Tide tables for the coast", "Install", "Stars", "The night sky tonight", "Open"),
                Screens.shoot(screen.getWindow().getDecorView(), "moreapps"));
        // After the screen opens, the moreapps cache directory must hold four files.
        assertEquals(4, new File(app.getCacheDir(), "moreapps").list().length);
        assertTrue(click(screen, "Install").endsWith("com.example.tides"));
        ((ViewPager) screen.findViewById(com.ixdalio.android.R.id.pager)).setCurrentItem(1);
        Screens.settle(500);
        Screens.shoot(screen.getWindow().getDecorView(), "moreapps_stars");
        assertEquals("https://moreapps.example/stars", click(screen, "Open"));

        SharedPreferences preferences = app.getSharedPreferences(app.getPackageName(), 0);
        // 1800000 ms is 30 minutes. A fetch time this recent must be kept unchanged when the
        // screen opens again, which means no new fetch replaced it.
        long halfAnHourAgo = System.currentTimeMillis() - 1800000;
        preferences.edit().putLong("moreapps_time_sv", halfAnHourAgo).commit();
        assertEquals(MoreappsActivity.class.getName(), open(main).getComponent().getClassName());
        assertEquals(halfAnHourAgo, preferences.getLong("moreapps_time_sv", 0));

        // A MoreappsManager made directly must also start the screen with the sv language.
        new MoreappsManager(app, 0).showMoreapps();
        assertEquals("sv", shadowOf(app).getNextStartedActivity().getStringExtra("language"));
    }

    @Test
    public void tapOnTheInappBannersButtonOpensThePurchaseDialog() throws Exception {
        // The ad cascade is written before the activity starts, so the banner is built from it.
        new AdDao(app).updateAdCascade(1, new int[]{26});
        MeteoActivity main = Screens.toMainScreen(false);
        View button = main.findViewById(com.ixdalio.meteocommon.R.id.ad_layout).findViewById(com.ixdalio.meteocommon.R.id.banner_button);
        int[] xy = new int[2];
        button.getLocationInWindow(xy);
        long now = SystemClock.uptimeMillis();
        // A down and an up event at the same point, 10 px inside the button, pass through the real
        // touch dispatch rather than performClick.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, xy[0] + 10, xy[1] + 10, 0));
        }
        Screens.idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PurchaseDialog);
        Screens.shoot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "inapp_purchase");
    }
}
