/*
 * Tests the city menus against StandinServer: search results and the no-result case, row order
 * after a unit change, editing favorites, geolocation and, in a tablet configuration, the left
 * menu search and the favorites dialog opened from the title. The helpers are static and
 * package-visible. open goes through Screens.toMainScreen with location refused and taps one child
 * of the title bar. search reads the adapter count after acting and waits for it to grow, and tap
 * turns adapter positions into child views using the first visible position. AddressDao's list
 * serves as the ground truth for favorites, with index 0 the current city.
 */
package com.ixdalio.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.AddressDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The right menu (search, geolocate, favorites) and, on tablets, the left menu and the favorites dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RightMenuJobTest {

    /**
     * Smallest width 800dp in an 800 by 1280dp portrait window; the tablet test uses it in place
     * of the class's phone qualifiers.
     */
    static final String TABLET = "sw800dp-w800dp-h1280dp-xhdpi";

    /** The main screen with a menu opened by the title bar's child: 0 left button, 1 title, 2 right button. */
    static MeteoActivity open(int button) throws Exception {
        // Location is refused, so the start does not depend on a location fix.
        MeteoActivity main = Screens.toMainScreen(false);
        ((ViewGroup) title(main).getParent()).getChildAt(button).performClick();
        // Gives the menu 400 ms to open before the caller reads its list.
        Screens.settle(400);
        return main;
    }

    static View title(MeteoActivity main) {
        // The title text view's parent is the title; the title's own parent holds the left button,
        // the title and the right button.
        return (View) main.findViewById(R.id.title_textview).getParent();
    }

    /** Types the text (null: taps row 1 instead), searches and waits for the answer's rows 1 and 2. */
    static List<String> search(final ListView list, String text) throws Exception {
        if (text == null) {
            // Row 1 after a search is the extend_search row; the no-result test reaches
            // searchTextNoResult this way.
            tap(list, 1, false);
        } else {
            ((EditText) list.findViewById(R.id.search)).setText(text);
            list.findViewById(R.id.search_button).performClick();
        }
        // The count is read just after the click, before the answer arrives, so the wait ends when
        // the answer adds rows; if the count never grows, the wait gives up after 5 s and the rows
        // are read anyway.
        final int rows = list.getAdapter().getCount();
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > rows;
            }
        }, 5000);
        Screens.settle(100);
        return rows(list);
    }

    static List<String> rows(ListView list) {
        // Rows 1 and 2 are read by child index with the first text of each, so this assumes the
        // list is scrolled to the top.
        return Arrays.asList(Screens.texts(list.getChildAt(1)).get(0), Screens.texts(list.getChildAt(2)).get(0));
    }

    static void tap(ListView list, int row, boolean longPress) {
        // ListView children hold only the visible rows, so the child index is the adapter position
        // minus the first visible position.
        View view = list.getChildAt(row - list.getFirstVisiblePosition());
        if (longPress) {
            // Calls the long-click listener directly, with both the position and the id set to
            // row.
            list.getOnItemLongClickListener().onItemLongClick(list, view, row, row);
        } else {
            list.performItemClick(view, row, row);
        }
    }

    /** Waits until the title names the city. */
    static void shows(final MeteoActivity main, final String city) throws Exception {
        assertTrue(city, Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The title must end in a comma and the city, such as ", Malmö".
                return ((TextView) main.findViewById(R.id.title_textview)).getText().toString().endsWith(", " + city);
            }
        }, 10000));
    }

    static String city(MeteoActivity main, int i) {
        // Index 0 is the current city, and the later indexes are the stored favorites.
        return new AddressDao(main).getAddresses().get(i).getCity();
    }

    @Test
    public void searchedCityLoadsAndBecomesFavorite() throws Exception {
        MeteoActivity main = open(2);
        ListView list = main.getRightMenuListView();
        // "malm" gives a single result row for Malmö, followed by the extend_search row.
        assertEquals(Arrays.asList("Malmö (Skåne) 12 m", main.getString(R.string.extend_search)), search(list, "malm"));
        Screens.shoot(list, "menu_results");
        tap(list, 1, false);
        shows(main, "Malmö");
        assertEquals("Malmö", city(main, 0));
    }

    @Test
    public void eachSearchShowsOnlyItsOwnRows() throws Exception {
        MeteoActivity main = open(2);
        ListView list = main.getRightMenuListView();
        String more = main.getString(R.string.extend_search), locate = main.getString(R.string.option_geolocme);
        search(list, "malm");
        // After "zzz" no result row appears, so rows 1 and 2 are extend_search and geolocate;
        // extending that search then gives the no-result text.
        assertEquals(Arrays.asList(more, locate), search(list, "zzz"));
        assertEquals(Arrays.asList(main.getString(R.string.searchTextNoResult), locate), search(list, null));
        Screens.shoot(list, "menu_noresult");
        ((EditText) list.findViewById(R.id.search)).setText("");
        list.findViewById(R.id.search_button).performClick();
        Screens.settle(300);
        assertEquals(main.getString(R.string.searchTextNoResult), rows(list).get(0));
    }

    @Test
    public void searchAfterAUnitChangeKeepsTheMenuRows() throws Exception {
        MeteoActivity main = open(2);
        ListView list = main.getRightMenuListView();
        List<String> rows = LeftMenuJobTest.rows(list);
        search(list, "malm");
        ((ViewGroup) title(main).getParent()).getChildAt(2).performClick();
        Screens.settle(400);
        LeftMenuJobTest.choose(main, "Temperature", 1);
        ((ViewGroup) title(main).getParent()).getChildAt(2).performClick();
        Screens.settle(400);
        search(list, "malm");
        // the search row and two result rows come first, then every earlier row
        List<String> after = LeftMenuJobTest.rows(list);
        // The earlier rows now start three places further down, and there are three more rows in
        // all.
        assertEquals(rows.subList(0, 2), after.subList(3, 5));
        assertEquals(rows.size(), after.size() - 3);
    }

    @Test
    public void favoritesAreChosenAndDeleted() throws Exception {
        // Child 1 is the title itself, which here opens the menu listing the favorites.
        MeteoActivity main = open(1);
        ListView list = main.getRightMenuListView();
        String chamonix = city(main, 1), paris = city(main, 2);
        // Row 2 switches the list to the editing state shot as menu_favorites_edit.
        tap(list, 2, false);
        Screens.settle(100);
        Screens.shoot(list, "menu_favorites_edit");
        // Row 4's icon is clicked, then row 4 is long-pressed and item 1 of the dialog is chosen;
        // afterwards London comes right after the current city, and neither earlier favorite is
        // listed.
        list.getChildAt(4).findViewById(R.id.icon).performClick();
        tap(list, 4, true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 1, 1);
        Screens.settle(100);
        List<String> texts = Screens.texts(list);
        assertEquals("London", city(main, 1));
        assertFalse(texts.toString(), texts.toString().contains(chamonix) || texts.toString().contains(paris));
        tap(list, 4, false);
        shows(main, "London");
    }

    @Test
    public void geolocateLoadsThePlaceTheHostGives() throws Exception {
        MeteoActivity main = open(2);
        ListView list = main.getRightMenuListView();
        tap(list, 1, false);
        // The first answer is a refusal, which must show the unavailable_location toast.
        main.onRequestPermissionsResult(BaseActivity.PERMISSIONS_REQUEST_LOCATION,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        Screens.settle(100);
        assertEquals(main.getString(R.string.unavailable_location), ShadowToast.getTextOfLatestToast());
        // Granting the permission and enabling the network provider lets the second tap reach the
        // location manager.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        tap(list, 1, false);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(47.37);
        location.setLongitude(8.55);
        // The fix at 47.37, 8.55 matches Zürich's coordinates, and the title must switch to that
        // city.
        shadowOf(manager).simulateLocation(location);
        shows(main, "Zürich");
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletLeftMenuSearchesAndTitleOffersFavorites() throws Exception {
        // In the tablet layout, child 0 opens a left menu that carries the same search rows.
        MeteoActivity main = open(0);
        ListView list = main.getLeftMenuListView();
        search(list, "malm");
        assertEquals(Arrays.asList(main.getString(R.string.extend_search), main.getString(R.string.option_geolocme)),
                search(list, "zzz"));
        Screens.shoot(list, "tablet_menu");
        // The first title click is followed by 400 ms to settle; only after the second click is
        // the latest dialog the favorites list.
        title(main).performClick();
        Screens.settle(400);
        title(main).performClick();
        Screens.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Screens.shoot(dialog.getListView(), "tablet_favorites");
        // Dialog position 2 is Paris, the same index AddressDao gave it in the phone tests.
        dialog.getListView().performItemClick(null, 2, 2);
        shows(main, "Paris");
    }
}
