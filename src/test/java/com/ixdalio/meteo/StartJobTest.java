/*
 * Robolectric tests of the start sequence from the splash activity. On a first start, the privacy
 * screen leads to a location dialog and then a device dialog; their answers are stored in
 * PrivacyDao and decide what MeteoActivity does, and later starts skip them. Robolectric only
 * records activity starts, so waitForNext polls the splash for the recorded intent and the tests
 * build the next activity themselves. Other tests reach PrivacyActivity from the privacy link and
 * the left menu, make StandinServer offer an app version to raise the update dialog, and store an
 * ad cascade to get the start interstitial.
 */
package com.ixdalio.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.PrivacyDao;
import com.ixdalio.meteocommon.PrivacyActivity;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.AdDao;

import java.util.List;
import java.util.concurrent.Callable;

import standin.StandinServer;

/** The app's start (splash, consent, update dialog, privacy screen, start interstitial). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartJobTest {

    /**
     * Polls with peek, which leaves the recorded intent in place, for up to 8000. It then takes
     * the intent with getNextStartedActivity, which removes it. If nothing was started within the
     * limit, null is returned.
     */
    private static Intent waitForNext(final Activity splash) throws Exception {
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(splash).peekNextStartedActivity() != null;
            }
        }, 8000);
        return shadowOf(splash).getNextStartedActivity();
    }

    /** A first start, up to the privacy screen. */
    private static Activity privacyScreen() throws Exception {
        final Activity splash = Screens.launch().get();
        assertTrue(Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The privacy screen counts as shown once privacy_button_ok is in the view tree;
                // later starts must not have it.
                return splash.findViewById(R.id.privacy_button_ok) != null;
            }
        }, 8000));
        return splash;
    }

    /**
     * Idles first so a dialog opened by the last click is showing, then takes the most recent
     * dialog. The screenshot's texts must contain title, so a dialog raised out of order fails
     * here before any button is pressed.
     */
    private static AlertDialog dialog(String shot, String title) throws Exception {
        Screens.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Screens.shoot(dialog.getWindow().getDecorView(), shot).contains(title));
        return dialog;
    }

    @Test
    public void firstStartAsksPrivacyThenLaterStartsSkipIt() throws Exception {
        Activity splash = privacyScreen();
        Screens.shoot(splash.getWindow().getDecorView(), "start_privacy");
        // The privacy screen is locked to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, splash.getRequestedOrientation());
        WebView text = splash.findViewById(R.id.privacy_text);
        // data is the HTML handed to the WebView's loadData. It must name the full app name and
        // carry both app:privacy and app:legal links.
        String html = shadowOf(text).getLastLoadData().data;
        assertTrue(html.contains(splash.getString(R.string.app_name_complete)) && html.contains("app:privacy") && html.contains("app:legal"));

        splash.findViewById(R.id.privacy_button_ok).performClick();
        String app = splash.getString(com.ixdalio.meteo.R.string.app_name);
        // Location is answered yes and then device is answered no. The two dialogs come one after
        // the other, so each dialog() call must match the one now on top.
        dialog("start_location_dialog", splash.getString(R.string.privacy_location_title, app))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog("start_device_dialog", splash.getString(R.string.privacy_device_title, app))
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Both dialogs answered gives exactly this state: privacy accepted, location on,
        // identifiers off.
        Intent next = waitForNext(splash);
        assertEquals(MeteoActivity.class.getName(), next.getComponent().getClassName());
        PrivacyDao dao = new PrivacyDao(splash);
        assertTrue(dao.getAcceptPrivacy() && dao.getUseLocation());
        assertFalse(dao.getUseIdentifiers());
        // MeteoActivity keeps analytics off after the identifiers were refused
        Robolectric.buildActivity(MeteoActivity.class, next).setup();
        assertFalse((Boolean) ReflectionHelpers.getStaticField(Analytics.class, "ANALYTICS_COLLECTION_ENABLED"));

        // A second launch in the same test: the stored acceptance sends the splash straight to
        // MeteoActivity, with no privacy button.
        Activity again = Screens.launch().get();
        next = waitForNext(again);
        assertEquals(MeteoActivity.class.getName(), next.getComponent().getClassName());
        assertNull(again.findViewById(R.id.privacy_button_ok));
    }

    @Test
    public void noToLocationAtFirstStartShowsTheDefaultPlaceWithoutAskingPermission() throws Exception {
        Activity splash = privacyScreen();
        splash.findViewById(R.id.privacy_button_ok).performClick();
        String app = splash.getString(com.ixdalio.meteo.R.string.app_name);
        dialog("start_location_no", splash.getString(R.string.privacy_location_title, app))
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        dialog("start_device_yes", splash.getString(R.string.privacy_device_title, app))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The splash only records its start intent, so MeteoActivity is built from that intent
        // here; the wait allows up to 30000 for its main view.
        final MeteoActivity main = Robolectric.buildActivity(MeteoActivity.class, waitForNext(splash)).setup().get();
        assertTrue(Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.weather_button) != null;
            }
        }, 30000));
        Screens.idle();
        List<String> texts = Screens.shoot(main.getWindow().getDecorView(), "start_location_refused");
        // Refusing location means no permission request was ever made.
        assertNull(shadowOf(main).getLastRequestedPermission());
        // The screenshot's texts are the failure message. With location refused, the title must
        // end in the default place, Stockholm.
        assertTrue(texts.toString(), ((TextView) main.findViewById(R.id.title_textview)).getText().toString().endsWith(", Stockholm"));
    }

    @Test
    public void privacySettingsOpenFromLinkAndLeftMenu() throws Exception {
        Activity splash = Screens.launch().get();
        WebView text = splash.findViewById(R.id.privacy_text);
        // The WebViewClient must claim the app:privacy link, returning true, and start
        // PrivacyActivity in its place.
        assertTrue(shadowOf(text).getWebViewClient().shouldOverrideUrlLoading(text, "app:privacy"));
        assertEquals(PrivacyActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        MeteoActivity main = Screens.toMainScreen(false);
        ListView menu = main.getLeftMenuListView();
        for (int i = 0; i < menu.getCount(); i++) {
            // Each row is built afresh from the adapter with no view to reuse, and only a row
            // whose texts include privacy_policy gets the click.
            View row = menu.getAdapter().getView(i, null, menu);
            if (Screens.texts(row).contains(main.getString(com.ixdalio.android.R.string.privacy_policy))) {
                menu.performItemClick(row, i, i);
            }
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), intent.getComponent().getClassName());
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
        Screens.idle();
        Screens.shoot(privacy.getWindow().getDecorView(), "start_privacy_settings");
        CheckBox location = privacy.findViewById(R.id.location_checkbox);
        CheckBox device = privacy.findViewById(R.id.device_checkbox);
        // Both boxes start checked here. Each click unchecks one and is stored at once, since the
        // DAO is read with nothing else done in between.
        assertTrue(location.isChecked() && device.isChecked());
        location.performClick();
        device.performClick();
        PrivacyDao dao = new PrivacyDao(privacy);
        assertFalse(dao.getUseLocation() || dao.getUseIdentifiers());
        // The last child of the box holding device_text must finish the screen.
        ViewGroup box = (ViewGroup) privacy.findViewById(R.id.device_text).getParent();
        box.getChildAt(box.getChildCount() - 1).performClick();
        assertTrue(privacy.isFinishing());
    }

    /**
     * Sets the version StandinServer offers, launches, and waits up to 3000 for any dialog. With
     * no offer the wait simply runs out. The finally block clears the offer even when the launch
     * throws, so it never carries over into other tests.
     */
    private static Activity launchOffering(String version) throws Exception {
        StandinServer.setOfferedVersion(version);
        try {
            Activity splash = Screens.launch().get();
            Screens.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowDialog.getLatestDialog() != null;
                }
            }, 3000);
            return splash;
        } finally {
            StandinServer.setOfferedVersion(null);
        }
    }

    @Test
    public void updateDialogShowsForNewerVersion() throws Exception {
        Activity splash = launchOffering("3.14.0");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> texts = Screens.shoot(dialog.getWindow().getDecorView(), "start_update_dialog");
        assertTrue(texts.contains(splash.getString(com.ixdalio.android.R.string.update_title)) && texts.contains(splash.getString(com.ixdalio.android.R.string.update_gplay)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        // The positive button must open the Play Store entry of this app's package.
        assertEquals("market://details?id=" + splash.getPackageName(), shadowOf(splash).getNextStartedActivity().getDataString());
    }

    @Test
    public void noUpdateDialogForSameVersion() throws Exception {
        launchOffering(null);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void storedInterstitialCascadeShowsInterstitialThenMainScreen() throws Exception {
        // Runs the shared interstitial check with ad code 2.
        showsInterstitialThenMainScreen(2);
    }

    @Test
    public void storedDfpInterstitialCascadeShowsInterstitialThenMainScreen() throws Exception {
        // Runs the shared interstitial check with ad code 10.
        showsInterstitialThenMainScreen(10);
    }

    /**
     * Stores every consent so the splash skips the privacy screen, then stores a cascade holding
     * only adCode. The splash must go on to MeteoActivity while its content shows the compliant
     * screen background color.
     */
    private static void showsInterstitialThenMainScreen(int adCode) throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        PrivacyDao privacy = new PrivacyDao(c);
        privacy.saveAcceptPrivacy(true);
        privacy.setUseLocation(true);
        privacy.setUseIdentifiers(true);
        new AdDao(c).updateAdCascade(2, new int[]{adCode});
        Activity splash = Screens.launch().get();
        Intent next = waitForNext(splash);
        assertEquals(MeteoActivity.class.getName(), next.getComponent().getClassName());
        ViewGroup content = splash.findViewById(android.R.id.content);
        Screens.shoot(content, "start_interstitial_" + adCode);
        assertEquals(c.getResources().getColor(com.ixdalio.meteo.R.color.compliant_screen_background),
                ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
        // Read from the preferences named after the package, in private mode. The default is 0, so
        // any positive value means the popup time of item 1 was written.
        assertTrue(c.getSharedPreferences(c.getPackageName(), 0).getLong("popup_item_1_last_popup_time", 0) > 0);
    }

    /** Its own sandbox (legacy looper): nothing has loaded MeteoActivity before the app starts. */
    @Test
    @LooperMode(LooperMode.Mode.LEGACY)
    public void countrySettingsAreSetWhenTheAppStarts() {
        // No activity is built here, yet Robolectric still creates the application, so these
        // values must already be set by the time the application is created.
        assertEquals("SE", com.ixdalio.meteocommon.Config.COUNTRY_ISO2);
        assertEquals("meteo.example", com.ixdalio.meteocommon.Config.METEO_HOSTNAME);
    }
}
