/*
 * Exercises the video tab of the main screen. zurich() stores a Swiss city as the current one and
 * opens its forecast, and the tests switch between the flash and webcam grids and tap items. What
 * the application's shared player is playing is checked through Robolectric's ShadowMediaPlayer.
 * media() must register a URL before it is tapped, and addException makes a URL fail instead.
 * turn() rebuilds MeteoActivity from its saved state under new qualifiers, to check fullscreen in
 * landscape and the return to portrait. The helpers are package-level statics, so
 * SlopesWatersJobTest reuses zurich().
 */
package com.ixdalio.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixdalio.meteocommon.MeteoCommonApplication;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.model.MeteoAddress;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandinServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VideosJobTest {

    /** The forecast screen of a stored Swiss city (the start reads AddressDao's current city). */
    static MeteoActivity zurich() throws Exception {
        // Saved before toMainScreen so that the start finds this city.
        new AddressDao(RuntimeEnvironment.getApplication()).saveCurrentCity(MeteoAddress.fromJSONObject(new JSONObject(
                "{geonameid:'2657896',name:'Zürich',state:'ZH',country:'CH',lat:47.37,lon:8.55,alt:429,utc:1}")));
        return Screens.toMainScreen(false);
    }

    static void media(String... urls) {
        for (String url : urls) {
            // Each source gets a MediaInfo with a duration of 60000 and a preparation delay of 0,
            // so it prepares at once and plays long enough for the checks.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    /**
     * Waits until the GridView under mainlayout has exactly the given number of children. This way
     * a leftover grid from the other tab, which has a different count (3 flash against 2 webcams),
     * is never returned.
     */
    static GridView grid(final Activity main, final int items) throws Exception {
        final GridView[] grid = new GridView[1];
        assertTrue(Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                grid[0] = Screens.find(main.findViewById(R.id.mainlayout), GridView.class);
                return grid[0] != null && grid[0].getChildCount() == items;
            }
        }, 10000));
        return grid[0];
    }

    static DataSource playing(MeteoActivity main) throws Exception {
        final MeteoCommonApplication app = (MeteoCommonApplication) main.getApplication();
        assertTrue(Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The player is held by the application. That is why playing(turned) after turn()
                // sees the same source, and why back() leaves getPlayer() null.
                return app.getPlayer() != null && app.getPlayer().isPlaying();
            }
        }, 5000));
        assertNotNull(main.findViewById(R.id.surface_view));
        // Returns the source the shadow player was given, to compare with DataSource.toDataSource
        // of the expected URL.
        return shadowOf(app.getPlayer()).getDataSource();
    }

    static void back(Activity main) {
        // A full back press is a down event followed by an up event. Screens.idle then lets the
        // resulting work run.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Screens.idle();
    }

    /** The phone turned: the activity is made again from its saved state. */
    static MeteoActivity turn(MeteoActivity main, String orientation) {
        Bundle state = new Bundle();
        // onSaveInstanceState is protected, so it is called by reflection into a fresh Bundle, as
        // the system does before a configuration change.
        ReflectionHelpers.callInstanceMethod(main, "onSaveInstanceState", ReflectionHelpers.ClassParameter.from(Bundle.class, state));
        // +land or +port changes only the orientation and keeps the class's size and density
        // qualifiers.
        RuntimeEnvironment.setQualifiers(orientation);
        // The new activity reuses the old Intent and is restored from the Bundle. This helper does
        // not destroy the old instance.
        MeteoActivity turned = Robolectric.buildActivity(MeteoActivity.class, main.getIntent()).setup(state).get();
        Screens.idle();
        return turned;
    }

    static void tap(GridView grid, int i) {
        // performItemClick needs the child view and its position, and the position is passed as
        // the id as well.
        grid.performItemClick(grid.getChildAt(i), i, i);
        Screens.idle();
    }

    @Test
    public void flashTabListsVideosAndPlaysOne() throws Exception {
        // The high-quality URL for the first flash video and the low-quality one for the second,
        // matching the two taps below.
        media("http://meteo.example/movie?video=flash_CH_0.mp4&quality=high",
                "http://meteo.example/movie?video=flash_CH_1.mp4&quality=low");
        MeteoActivity main = zurich();
        main.findViewById(R.id.video_button_layout).performClick();
        GridView grid = grid(main, 3);
        List<String> texts = Screens.shoot(grid, "videos_flash");
        // containsAll rather than equality, so other texts in the grid do not matter.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Flash CH", "Weekend CH", "Alps CH")));
        assertNotNull(((ImageView) grid.getChildAt(0).findViewById(R.id.thumbnail)).getDrawable());
        tap(grid, 0);
        assertEquals(DataSource.toDataSource("http://meteo.example/movie?video=flash_CH_0.mp4&quality=high"), playing(main));
        main.findViewById(R.id.surface_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 9, 9, 0));
        Screens.settle(300);
        Screens.shoot(main.findViewById(R.id.surface_view), "videos_player");
        MeteoActivity turned = turn(main, "+land");
        // In landscape the bottom bar's weather button is gone, and the same source keeps playing
        // across the rebuild.
        assertNull(turned.findViewById(R.id.weather_button));
        assertEquals(DataSource.toDataSource("http://meteo.example/movie?video=flash_CH_0.mp4&quality=high"), playing(turned));
        Screens.shoot(turned.findViewById(R.id.surface_view), "videos_player_fullscreen");
        back(turned);
        // Back from fullscreen releases the shared player and leaves the activity requesting
        // portrait.
        assertNull(((MeteoCommonApplication) main.getApplication()).getPlayer());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, turned.getRequestedOrientation());
        main = turn(turned, "+port");
        grid = grid(main, 3);
        // off Wi-Fi the movie is asked in low quality
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // Screens.connect makes the mobile network the active one. The second tap is then compared
        // to the low-quality URL registered at the start.
        Screens.connect(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        tap(grid, 1);
        assertEquals(DataSource.toDataSource("http://meteo.example/movie?video=flash_CH_1.mp4&quality=low"), playing(main));
    }

    @Test
    public void unreadableVideoLeavesThePlayerStopped() throws Exception {
        // An IOException registered for this URL is thrown when the player is given it. The tap
        // must then leave the player stopped rather than crash the test.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://meteo.example/movie?video=flash_CH_0.mp4&quality=high"), new IOException("unreadable"));
        MeteoActivity main = zurich();
        main.findViewById(R.id.video_button_layout).performClick();
        tap(grid(main, 3), 0);
        Screens.settle(1000);
        assertFalse(main.getPlayer().isPlaying());
    }

    @Test
    public void webcamTabListsWebcamsAndOpensAPhoto() throws Exception {
        // Only the second webcam's movie is registered, because the first webcam opens a photo.
        media("http://meteo.example/movie?video=cam_2657896_1.mp4");
        MeteoActivity main = zurich();
        main.findViewById(R.id.video_button_layout).performClick();
        grid(main, 3);
        main.findViewById(R.id.webcam_button).performClick();
        // Switching to webcams replaces the grid, and waiting for exactly two items keeps the
        // three-item flash grid from being picked up.
        GridView grid = grid(main, 2);
        List<String> texts = Screens.shoot(grid, "videos_webcams");
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Zürich Centre", "Zürich Panorama")));
        tap(grid, 0);
        final MeteoActivity m = main;
        assertTrue(Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return m.findViewById(R.id.image) != null;
            }
        }, 5000));
        // The cast requires a BitmapDrawable, and its bitmap must be present.
        assertNotNull(((BitmapDrawable) ((ImageView) main.findViewById(R.id.image)).getDrawable()).getBitmap());
        Screens.settle(300);
        Screens.shoot(main.findViewById(R.id.image), "videos_image");
        MeteoActivity turned = turn(main, "+land");
        // The photo also goes fullscreen in landscape.
        assertNull(turned.findViewById(R.id.weather_button));
        assertNotNull(((ImageView) turned.findViewById(R.id.image)).getDrawable());
        Screens.shoot(turned.findViewById(R.id.image), "videos_image_fullscreen");
        back(turned);
        main = turn(turned, "+port");
        grid = grid(main, 2);
        tap(grid, 1);
        // The second webcam plays a movie whose URL carries the same geonameid that zurich()
        // stored.
        assertEquals(DataSource.toDataSource("http://meteo.example/movie?video=cam_2657896_1.mp4"), playing(main));
    }

    @Test
    public void secondVisitWithinTheHourMakesNoRequest() throws Exception {
        MeteoActivity main = zurich();
        main.findViewById(R.id.video_button_layout).performClick();
        grid(main, 3);
        main.findViewById(R.id.webcam_button).performClick();
        grid(main, 2);
        main.findViewById(R.id.flash_button).performClick();
        grid(main, 3);
        // Both lists have been loaded once. With the server stopped, the grid waits below would
        // run out if either list needed a new request.
        StandinServer.stop();
        try {
            ((View) main.findViewById(R.id.weather_button).getParent()).performClick();
            Screens.idle();
            main.findViewById(R.id.video_button_layout).performClick();
            grid(main, 3);
            main.findViewById(R.id.webcam_button).performClick();
            grid(main, 2);
        } finally {
            // Restarted in finally, so a failed wait does not leave the server down for the tests
            // that follow.
            StandinServer.start();
        }
    }
}
