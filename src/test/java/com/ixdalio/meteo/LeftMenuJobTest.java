/*
 * Robolectric tests that open the left slide menu of MeteoActivity and act on its rows the way a
 * user would: units, language, ad purchase, share, store links, help, bug report, privacy, and the
 * tablet's search and favourites. menu() opens the menu with the MENU key when it is closed.
 * rows() builds every adapter row to collect its texts. tap() clicks the first row whose text
 * starts with a given string. choose() taps a row and then picks an item in the alert it opens.
 * Changes such as units, language or privacy consent are checked through what the forecast pages,
 * menu rows or started intents show afterwards.
 */
package com.ixdalio.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdalio.android.RatingDao;
import com.ixdalio.meteocommon.PrivacyActivity;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.menu.FavoriteItem;
import com.ixdalio.meteocommon.views.Pager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The left menu's rows, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LeftMenuJobTest {

    @Test
    public void unitChoicesRedrawTheForecastInTheNewUnits() throws Exception {
        // toMainScreen with false is the common entry, and its result is the screen every tap and
        // assertion acts on.
        MeteoActivity main = Screens.toMainScreen(false);
        Screens.shoot(menu(main), "left_menu_phone");
        // Reads the Celsius values from every day page before switching, so the Fahrenheit pages
        // can be checked value by value in the same order.
        List<Integer> celsius = degrees(main, "°C");
        // Item 1 of each choice list is Fahrenheit and miles per hour, as the next assertions
        // show.
        choose(main, "Temperature", 1);
        choose(main, "Speed", 1);
        Screens.shoot(main.findViewById(R.id.mainlayout), "left_menu_units");
        String shown = Screens.texts(main.findViewById(R.id.mainlayout)).toString();
        assertTrue(shown, shown.contains(" mph") && !shown.contains("°C"));
        // rounded, not truncated: some day shows a value whose Fahrenheit has a fraction of .5 or more
        List<Integer> fahrenheit = new ArrayList<>();
        // Becomes true when some value's rounding differs from truncation, so the check can tell
        // rounding apart from a plain int cast.
        boolean roundsUp = false;
        for (int c : celsius) {
            // For example, c = 1 gives 33.8: rounding gives 34 but truncation gives 33. c = -3
            // gives 26.6, which becomes 27 rather than 26.
            float f = 9f * c / 5f + 32f;
            fahrenheit.add(Math.round(f));
            roundsUp |= Math.round(f) != (int) f;
        }
        // Fails when the live data has no such value, because then the comparison below could not
        // tell rounding from truncation.
        assertTrue(celsius.toString(), roundsUp);
        assertEquals(fahrenheit, degrees(main, "°F"));
        assertEquals(1, new OptionDao(main).getSpeedUnit());
    }

    @Test
    public void languageChoiceSwitchesTheStrings() throws Exception {
        MeteoActivity main = Screens.toMainScreen(false);
        tap(main, "Language");
        Screens.shoot(menu(main), "left_menu_languages");
        tap(main, "Swedish");
        Screens.settle(400);
        String title = ((TextView) main.findViewById(R.id.title_textview)).getText().toString();
        // Swedish weekday names end in "dag", so the title must read as a Swedish weekday, a day
        // number and the city.
        assertTrue(title, title.matches(".*dag \\d+, Stockholm"));
        assertTrue(Screens.shoot(menu(main), "left_menu_swedish").contains("Inställningar"));
    }

    @Test
    public void removeAdsOffersTheStandinPricesAndTheUserStaysUnpaid() throws Exception {
        MeteoActivity main = Screens.toMainScreen(false);
        tap(main, "Remove ads");
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> shown = Screens.shoot(dialog.getWindow().getDecorView(), "left_menu_purchase");
        // Both price strings must appear among the texts the dialog shows.
        assertTrue(shown.toString(), shown.contains("€2.00 for one year") && shown.contains("€1.00 per year"));
        // Clicking the one-year option must not mark the user as paid, so ads and the Remove ads
        // row stay.
        dialog.findViewById(R.id.button_oneyear).performClick();
        Screens.settle(400);
        assertFalse(main.userPaid());
        assertTrue(((ViewGroup) main.findViewById(R.id.ad_layout)).getChildCount() > 0);
        assertTrue(rows(main).contains("Remove ads"));
    }

    @Test
    public void shareOffersTheSendTargets() throws Exception {
        MeteoActivity main = Screens.toMainScreen(false);
        // A fake send target, registered for ACTION_SEND with text/plain, so the share list has a
        // known entry labelled Mailer.
        ResolveInfo target = new ResolveInfo();
        target.nonLocalizedLabel = "Mailer";
        target.activityInfo = new ActivityInfo();
        target.activityInfo.name = "mail.example.Send";
        target.activityInfo.packageName = "mail.example";
        target.activityInfo.applicationInfo = new ApplicationInfo();
        target.activityInfo.applicationInfo.packageName = "mail.example";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), target);
        tap(main, "Share");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The share list is the first child of the dialog's content view.
        ListView list = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        Screens.settle(100);
        assertTrue(Screens.shoot(list, "left_menu_share").contains("Mailer"));
        // Clicking position 0 must start the target's activity, with share text that contains the
        // app's package name.
        list.performItemClick(null, 0, 0);
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals("mail.example.Send", sent.getComponent().getClassName());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(main.getPackageName()));
    }

    @Test
    public void moreAppRateHelpAndBugReportRows() throws Exception {
        MeteoActivity main = Screens.toMainScreen(false);
        ListView list = menu(main);
        // Scrolls to the last row so the bottom rows are laid out for the capture.
        list.setSelection(list.getCount() - 1);
        Screens.settle(60);
        Screens.shoot(list, "left_menu_phone_rows");
        tap(main, "Meteo Norway");
        assertEquals("market://details?id=com.ixdalio.norwaymeteo", shadowOf(main).getNextStartedActivity().getDataString());
        tap(main, "Rate this app");
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
        // The rating count must read 9 after the Rate row has been tapped.
        assertEquals(9, new RatingDao(main).getRatingCount());
        tap(main, "Help");
        assertTrue(Screens.shoot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "left_menu_help").toString(), ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        tap(main, "Report a bug");
        // The bug report's mail intent is wrapped in the started intent's EXTRA_INTENT, and its
        // text must not be empty.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).length() > 0);
        // Sending the bug report must also finish the activity.
        assertTrue(main.isFinishing());
    }

    /** Privacy row; a location refused there drops the location rows and the bug report's location text. */
    @Test
    public void privacyRowOpensThePrivacyScreenWhoseLocationChoiceGatesTheRows() throws Exception {
        MeteoActivity main = Screens.toMainScreen(false);
        assertTrue(rows(main).contains("Locate me at start"));
        tap(main, "Privacy policy");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), intent.getComponent().getClassName());
        // Builds the privacy screen from the intent that was actually started. The checkbox click
        // refuses location before Done is pressed with a null view.
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
        Screens.shoot(privacy.getWindow().getDecorView(), "left_menu_privacy");
        privacy.findViewById(R.id.location_checkbox).performClick();
        privacy.onClickOnDone(null);
        // A new main activity reads the refused consent. The wait needs the weather button to
        // exist and the load task to be done.
        final MeteoActivity next = Robolectric.buildActivity(MeteoActivity.class).setup().get();
        assertTrue(Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return next.findViewById(R.id.weather_button) != null && next.getCurrentTask() == null;
            }
        }, 15000));
        assertFalse(rows(next).contains("Locate me at start"));
        // The right menu must also lose its "Locate me" row once location is refused.
        assertFalse(rows(next.getRightMenuListView()).contains("Locate me"));
        tap(next, "Report a bug");
        Intent mail = shadowOf(next).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // With location refused, the bug report's text is empty.
        assertEquals("", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Tablet: search and favorites on the left; a Swiss city brings the phone row; edit mode reaches every favorite. */
    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp-xhdpi")
    public void tabletRowsFollowTheChosenCity() throws Exception {
        final MeteoActivity main = Screens.toMainScreen(false);
        final ListView list = menu(main);
        // Tapping Options first makes the tablet menu show its option rows, and the unit test
        // further down does the same.
        tap(main, "Options");
        Screens.shoot(list, "left_menu_tablet");
        // Row 0 is the search row. The query is typed into a freshly built row view and its button
        // is clicked.
        View search = list.getAdapter().getView(0, null, list);
        ((TextView) search.findViewById(R.id.search)).setText("Bern");
        search.findViewById(R.id.search_button).performClick();
        Screens.settle(1000);
        tap(main, "Search in all countries");
        // Waits until the second row is a Bern result whose label starts "Bern (", then taps it by
        // that prefix.
        assertTrue(Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list).get(1).startsWith("Bern (");
            }
        }, 10000));
        tap(main, "Bern (");
        assertTrue(Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) main.findViewById(R.id.title_textview)).getText().toString().endsWith("Bern");
            }
        }, 10000));
        // The Swiss phone row appears only once a Swiss city is current, and it must start a tel:
        // intent.
        tap(main, "Weather by phone (CH)");
        assertEquals("tel:+41100000000", shadowOf(main).getNextStartedActivity().getDataString());
        tap(main, "Favourites");
        ListView menu = menu(main);
        List<Integer> shown = new ArrayList<>();
        // Looks only at favourite rows. Every favourite icon must be visible, nine of them, so
        // edit mode can reach each one.
        for (int i = 0; i < menu.getCount(); i++) {
            if (menu.getAdapter().getItem(i) instanceof FavoriteItem) {
                shown.add(menu.getAdapter().getView(i, null, menu).findViewById(R.id.icon).getVisibility());
            }
        }
        Screens.shoot(menu, "left_menu_tablet_favorites");
        assertEquals(Collections.nCopies(9, View.VISIBLE), shown);
    }

    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp-xhdpi")
    public void tabletUnitChangeKeepsTheMenuRows() throws Exception {
        MeteoActivity main = Screens.toMainScreen(false);
        List<String> rows = rows(main);
        tap(main, "Options");
        choose(main, "Temperature", 1);
        // Changing the temperature unit on the tablet must leave the number of menu rows
        // unchanged.
        assertEquals(rows.size(), rows(main).size());
    }

    private static ListView menu(MeteoActivity main) throws Exception {
        // The MENU key is sent only while the left side is closed, so a menu that is already open
        // stays as it is.
        if (!main.getSlideHolder().isLeftOpened()) {
            main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
            Screens.settle(400);
        }
        return main.getLeftMenuListView();
    }

    private static List<String> rows(MeteoActivity main) throws Exception {
        return rows(menu(main));
    }

    static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        // getView with a null convertView builds each row fresh, so rows scrolled off screen are
        // counted too.
        for (int i = 0; i < list.getCount(); i++) {
            texts.addAll(Screens.texts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    /** Taps the left menu's row that shows the text. */
    static void tap(MeteoActivity main, String text) throws Exception {
        ListView list = menu(main);
        for (int i = 0; i < list.getCount(); i++) {
            // The text list prints as "[first, ...", so this matches rows whose first text starts
            // with the given string; "Bern (" matches any Bern result.
            if (Screens.texts(list.getAdapter().getView(i, null, list)).toString().startsWith("[" + text)) {
                // Scrolls the row into view so it exists as a child. The child index is the
                // adapter position minus the first visible position.
                list.setSelection(i);
                Screens.settle(60);
                View row = list.getChildAt(i - list.getFirstVisiblePosition());
                // Rows without their own click listener return false, and then the list's item
                // click is used instead.
                if (!row.performClick()) {
                    list.performItemClick(row, i, i);
                }
                Screens.idle();
                return;
            }
        }
        // When no row matches, every row's texts are listed in the error.
        throw new AssertionError("no row " + text + " in " + rows(main));
    }

    /** The temperatures on every day page, in order. */
    private static List<Integer> degrees(MeteoActivity main, String unit) throws Exception {
        Pager pager = Screens.pager(main);
        // Captures an optional minus sign and the digits just before the unit, so "-3°C" gives -3.
        Pattern degree = Pattern.compile("(-?\\d+)" + unit);
        List<Integer> degrees = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            Screens.settle(100);
            View page = pager.findViewWithTag(i);
            // A page the pager has not built gives an empty string and adds nothing.
            Matcher matcher = degree.matcher(page == null ? "" : Screens.texts(page).toString());
            while (matcher.find()) {
                degrees.add(Integer.parseInt(matcher.group(1)));
            }
        }
        // Goes back to the first page so later steps start from the same place.
        pager.setCurrentItem(0, false);
        return degrees;
    }

    static void choose(MeteoActivity main, String row, int item) throws Exception {
        tap(main, row);
        // The item index is a position in the latest alert's list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        Screens.settle(400);
    }
}
