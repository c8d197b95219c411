/*
 * Robolectric tests that drive the radar page of MeteoActivity. open() stores a place as the
 * current city, opens the main screen and clicks the radar button; after that, button() reaches
 * the page's buttons by index and waitFor polls the view tree for a view class. The tests cover
 * the frame loop and its pause, and that going back to the radar starts no new task. They also
 * cover video playback through Robolectric's shadow MediaPlayer, a failing movie source and a
 * landscape recreate, the alert for a place without radar, and how Radar reads map layers. The
 * main field is shared by all helpers and is set only by open(), so open() must run first.
 */
package com.ixdalio.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.stream.JsonReader;
import com.ixdalio.android.widget.ButtonBar;
import com.ixdalio.meteocommon.CountryApplication;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.Radar;
import com.ixdalio.meteocommon.views.RadarView;
import com.ixdalio.meteocommon.views.VideoView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import standin.StandinServer;

/** The radar page: frame radars and animation videos of a Swiss city. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RadarJobTest {

    /**
     * Single-quoted JSON, which org.json's JSONObject accepts, for a place in CH; open() turns it
     * into a MeteoAddress.
     */
    private static final String ZURICH = "{geonameid:'2657896',name:'Zürich',state:'ZH',country:'CH',lat:47.37,lon:8.55,alt:429,utc:1}";

    /**
     * Points at the activity open() reached; recreate() does not update it, so a recreated
     * activity must be found another way.
     */
    private MeteoActivity main;

    /**
     * Polls main's decor view with a limit of 10000. With shown false, a view of class c that
     * merely exists passes; with shown true it must also be visible, so an added but hidden view
     * keeps the wait going.
     */
    private boolean waitFor(final Class<? extends View> c, final boolean shown) throws Exception {
        return Screens.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View v = Screens.find(main.getWindow().getDecorView(), c);
                return v != null && (!shown || v.isShown());
            }
        }, 10000);
    }

    /** The city is the stored current city at the start; then the bottom bar's radar button. */
    private void open(String city) throws Exception {
        // The city is stored before the main screen is built so that the screen opens on it.
        new AddressDao(RuntimeEnvironment.getApplication()).saveCurrentCity(MeteoAddress.fromJSONObject(new JSONObject(city)));
        main = Screens.toMainScreen(false);
        ((View) main.findViewById(R.id.radar_button).getParent()).performClick();
        // Only waits for the ButtonBar to exist; callers then wait for the radar or video view
        // themselves.
        assertTrue(waitFor(ButtonBar.class, false));
    }

    /**
     * Index type picks a child of the ButtonBar's first child. The tests use 0 for the radar, 1
     * for the satellite and 3 for the clouds animation, and the no-radar test reads indices 0 to
     * 6.
     */
    private View button(int type) {
        return ((ViewGroup) Screens.find(main.getWindow().getDecorView(), ButtonBar.class).getChildAt(0)).getChildAt(type);
    }

    /** Six frames in a loop, paused by play_pause; back on the radar after the satellite: no new request. */
    @Test
    public void swissRadarPlaysTheFramesAndReusesTheStoredOne() throws Exception {
        open(ZURICH);
        assertTrue(waitFor(RadarView.class, false));
        RadarView radar = Screens.find(main.getWindow().getDecorView(), RadarView.class);
        TextView time = (TextView) radar.findViewById(R.id.progresstext);
        Set<String> times = new HashSet<>();
        // Forty samples, with a settle of 100 between them, span about 4000 of animation; the
        // settle sits in the update, so the first sample is taken at once. The set keeps one entry
        // per distinct time label, so six entries means six frames were shown.
        for (int i = 0; i < 40; i++, Screens.settle(100)) {
            times.add(time.getText().toString());
        }
        assertEquals(6, times.size());
        System.out.println(Screens.shoot(radar, "radar_frames"));
        // After the pause, the first 200 lets a frame change already under way land; the label
        // must then stay the same over a further 1200.
        radar.findViewById(R.id.play_pause).performClick();
        Screens.settle(200);
        String paused = time.getText().toString();
        Screens.settle(1200);
        assertEquals(paused, time.getText().toString());

        // Showing the satellite starts a task on the application; the wait ends once it has
        // finished and the current task is null again.
        button(1).performClick();
        Screens.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return CountryApplication.getInstance().getCurrentTask() == null;
            }
        }, 10000);
        // Checked right after the click, with no settling: going back to the radar must start no
        // task.
        button(0).performClick();
        assertNull(CountryApplication.getInstance().getCurrentTask());
    }

    /** The shared player plays the movie, the seek bar's secondary progress in ms; landscape: full screen. */
    @Test
    public void animationButtonPlaysItsMovie() throws Exception {
        String movie = "http://meteo.example/movie?video=animation_CH_1.mp4&quality=high";
        // Registers the URL with the shadow MediaPlayer as a 20000 ms movie with no preparation
        // delay, so the player can prepare it once the app sets that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(movie), new ShadowMediaPlayer.MediaInfo(20000, 0));
        playZurichClouds();
        // Passes once a seek bar shows more than 100 of secondary progress, that is over 100 ms of
        // the 20000.
        assertTrue(Screens.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                SeekBar seekBar = Screens.find(main.getWindow().getDecorView(), SeekBar.class);
                return seekBar != null && seekBar.getSecondaryProgress() > 100;
            }
        }, 10000));
        assertTrue(main.getPlayer().isPlaying());
        // The shadow records the source the app set, so this proves the clouds button asked for
        // exactly this URL.
        assertEquals(DataSource.toDataSource(movie), shadowOf(main.getPlayer()).getDataSource());
        System.out.println(Screens.shoot(main.getWindow().getDecorView(), "radar_animation"));

        // recreate() builds a new MeteoActivity. The lifecycle callback writes each created
        // activity into this one-slot array so the test can reach the new instance.
        final Activity[] next = new Activity[1];
        main.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { next[0] = a; }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
        // Adds the landscape qualifier to the current ones; it takes effect at the next recreate.
        RuntimeEnvironment.setQualifiers("+land");
        main.recreate();
        Screens.settle(500);
        View surface = next[0].findViewById(R.id.surface_view);
        // A single ACTION_DOWN at (10, 10) on the new activity's surface; after settling, that
        // activity's player must be playing.
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Screens.settle(1500);
        assertTrue(((MeteoActivity) next[0]).getPlayer().isPlaying());
        System.out.println(Screens.shoot(surface, "radar_animation_land"));
    }

    /** Opens Zürich's radar, taps the clouds animation and waits for the video view. */
    private void playZurichClouds() throws Exception {
        open(ZURICH);
        assertTrue(waitFor(RadarView.class, false));
        final View clouds = button(3);
        Screens.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return clouds.isShown();
            }
        }, 10000);
        clouds.performClick();
        assertTrue(waitFor(VideoView.class, true));
    }

    @Test
    public void unreadableAnimationLeavesThePlayerStopped() throws Exception {
        String movie = "http://meteo.example/movie?video=animation_CH_1.mp4&quality=high";
        // The shadow player throws this IOException when the app sets the movie as its source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(movie), new IOException("unreadable"));
        playZurichClouds();
        Screens.settle(1000);
        assertFalse(main.getPlayer().isPlaying());
    }

    /** A place where the back end has no radar at all. */
    @Test
    public void placeWithoutRadarsShowsRadarUnavailable() throws Exception {
        open("{geonameid:'1850147',name:'Tokyo',state:'13',country:'JP',lat:35.69,lon:139.69,alt:44,utc:9}");
        assertTrue(Screens.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
                // Passes only when the latest alert's message is the radar_unavailable text; an
                // alert with any other message keeps the wait going.
                return alert != null && main.getString(R.string.radar_unavailable).equals(shadowOf(alert).getMessage());
            }
        }, 10000));
        // Each of the seven indices must be hidden, so the page offers no radar choice at all.
        for (int i = 0; i < 7; i++) {
            assertFalse(button(i).isShown());
        }
    }

    /** A layer key the parser doesn't know is skipped; a layer without zindex is a background. */
    @Test
    public void layersWithOtherKeysOrWithoutZindexAreRead() throws Exception {
        // Started before parsing; the layer and frame entries below are image URLs on
        // meteo.example.
        StandinServer.start();
        String img = "\"http://meteo.example/img/8x8/";
        // The first layer has only map-layer and no zindex, and must give the background. The
        // second adds the key name and zindex 1, and must still give the foreground bitmap.
        // map-content holds one frame.
        Radar radar = Radar.getRadarFromJsonReader(RuntimeEnvironment.getApplication(), new JsonReader(new StringReader(
                "{\"status\":\"ok\",\"map-layers\":[{\"map-layer\":" + img + "bg.png\"},{\"name\":\"x\",\"zindex\":1,"
                + "\"map-layer\":" + img + "fg.png\"}],\"map-content\":[{\"utc\":\"2025-01-10 12:00:00\",\"image\":" + img + "frame_0.png\"}]}")),
                "radar");
        assertNotNull(radar.getBackground());
        assertNotNull(radar.getForegroundBitmap());
    }
}
