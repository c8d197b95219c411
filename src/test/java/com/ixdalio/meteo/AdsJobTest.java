/*
 * Runs the banner cascade twice under the same stored order. Online, the first network's banner
 * shows its Ad text and no com.facebook.ads AdView exists. Offline, a new activity is started, and
 * the test waits up to 10 s for that AdView and then saves a screenshot named ads_cascade.
 */
package com.ixdalio.meteo;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.AdDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdsJobTest {

    /** AdMob first, Facebook next: offline, AdMob fails and the cascade moves on to Facebook. */
    @Test
    public void bannerCascadeMovesOnFromAFailingNetwork() throws Exception {
        // Stored before any activity starts, so both activities read this order.
        new AdDao(RuntimeEnvironment.getApplication()).updateAdCascade(1, new int[]{2, 5});
        MeteoActivity online = Screens.toMainScreen(false);
        final ViewGroup onlineBanner = online.findViewById(R.id.ad_layout);
        assertTrue(Screens.texts(onlineBanner).contains("Ad"));
        assertNull(Screens.find(onlineBanner, com.facebook.ads.AdView.class));

        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to the app from here on.
        shadowOf(manager).setActiveNetworkInfo(null);
        // A new activity, so the cascade is loaded again in the offline state.
        final MeteoActivity offline = Robolectric.buildActivity(MeteoActivity.class).setup().get();
        assertTrue(Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewGroup banner = offline.findViewById(R.id.ad_layout);
                return banner != null && Screens.find(banner, com.facebook.ads.AdView.class) != null;
            }
        }, 10000));
        Screens.shoot(offline.getWindow().getDecorView(), "ads_cascade");
    }
}
