/*
 * Starts three screens directly under Robolectric, each with an explicit Intent, and checks what
 * each one shows and does. Before the share screen starts, the test registers one hand-built
 * plain-text send target with the shadow package manager, so the list has a single row to tap. The
 * spike test reads back through AdDao the cascades the activity wrote. The HTML test digs the
 * WebView out of the content frame and reads the data last loaded into it. Screens.shoot both
 * saves a picture and returns the visible texts that the assertions compare.
 */
package com.ixdalio.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.ixdalio.android.ad.HtmlInterstitialActivity;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.meteocommon.ShareTextActivity;
import com.ixdalio.meteocommon.dao.AdDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/** The app's screens that nothing in it starts: the share list, the ad spike, the HTML interstitial. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OtherScreensTest {

    /**
     * The Robolectric application of the running test, used for intents, the package manager
     * shadow and AdDao.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void shareListsTheSendTargetsAndSendsTheTextToTheChosenOne() throws Exception {
        // Built by hand as the package manager would report it: the class name becomes the
        // component the share sends to, and nonLocalizedLabel becomes the row's label.
        ResolveInfo notes = new ResolveInfo();
        notes.activityInfo = new ActivityInfo();
        notes.activityInfo.name = "com.example.notes.Share";
        notes.activityInfo.applicationInfo = new ApplicationInfo();
        // Both package names are set to the same value, so the activity and its application agree.
        notes.activityInfo.packageName = notes.activityInfo.applicationInfo.packageName = "com.example.notes";
        notes.nonLocalizedLabel = "Notes";
        // Registered for ACTION_SEND with type text/plain, so a query for plain-text send targets
        // returns exactly this one entry.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), notes);
        Activity share = Robolectric.buildActivity(ShareTextActivity.class, new Intent(app, ShareTextActivity.class)
                .putExtra("title", "Weather").putExtra("text", "Sunny in Stockholm")).setup().get();
        // Flushes posted work, so the list is filled before the shot.
        Screens.idle();
        // Only the one target's label and "Send" are visible; a second registered target would add
        // its label here.
        assertEquals(Arrays.asList("Notes", "Send"), Screens.shoot(share.getWindow().getDecorView(), "share"));
        ListView list = share.findViewById(android.R.id.list);
        // Position 0 is the Notes row.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Pops the intent the app started, so the asserts see the send rather than an older start.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.notes.Share", sent.getComponent().getClassName());
        // The "title" extra arrives as EXTRA_SUBJECT and the "text" extra as EXTRA_TEXT.
        assertEquals("Weather", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Sunny in Stockholm", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(share.isFinishing());
    }

    @Test
    public void spikeStoresTheCascadesItSeedsAndShowsOneBanner() throws Exception {
        Activity spike = Robolectric.buildActivity(SpikeActivity.class).setup().get();
        // Gives the banner 300 ms of looper and background time to appear.
        Screens.settle(300);
        assertEquals(Arrays.asList("Ad"), Screens.shoot(spike.getWindow().getDecorView(), "spike"));
        AdDao dao = new AdDao(app);
        // Places 1 to 4 each hold a cascade of DFP alone, and place 5 has none, so exactly four
        // places are seeded.
        for (int place = 1; place <= 4; place++) {
            assertEquals(Arrays.asList(AdNetwork.DFP), dao.getAdCascade(place));
        }
        assertNull(dao.getAdCascade(5));
    }

    @Test
    public void htmlInterstitialShowsItsHtml() throws Exception {
        Activity html = Robolectric.buildActivity(HtmlInterstitialActivity.class, new Intent(app, HtmlInterstitialActivity.class)
                .putExtra("htmlstring", "<p>Offer</p>")).setup().get();
        Screens.shoot(html.getWindow().getDecorView(), "html_interstitial");
        ViewGroup content = html.findViewById(android.R.id.content);
        // The content frame's first child is a ViewGroup whose first child is the WebView; a
        // change in that layout breaks these casts. The "htmlstring" extra must come back
        // unchanged as the data of the last loadDataWithBaseURL.
        assertEquals("<p>Offer</p>", shadowOf((WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getLastLoadDataWithBaseURL().data);
    }
}
