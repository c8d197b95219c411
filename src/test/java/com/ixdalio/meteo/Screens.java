/*
 * Helpers that every UI test builds on. launch starts StandinServer, fakes a Wi-Fi connection and
 * starts the launcher activity named in the manifest, and toMainScreen walks the first start from
 * there to a ready MeteoActivity. Time moves only through idle, waitFor and settle, which run the
 * paused main looper while sleeping in real time so that background threads can post their
 * results. find and texts walk the view tree depth-first, and shoot renders a window to a PNG and
 * returns its texts for the asserts.
 */
package com.ixdalio.meteo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.views.Pager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandinServer;

/** Test support: the app started as the host starts it, against the back-end stand-in. */
public final class Screens {

    private Screens() {
    }

    /** Starts the activity that the manifest names as launcher, as the launcher would. */
    public static ActivityController<? extends Activity> launch() throws Exception {
        // Started before any activity, so the first requests find it.
        StandinServer.start();
        connect(ConnectivityManager.TYPE_WIFI, "WIFI");
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class comes from the resolved launch intent, so the tests follow whatever the
        // manifest declares.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    /**
     * From the launcher to the forecast screen of a first start: privacy OK, yes to both privacy
     * dialogs, then MeteoActivity, whose location request is answered (refused: null location).
     */
    public static MeteoActivity toMainScreen(boolean grantLocation) throws Exception {
        final Activity splash = launch().get();
        // Waits up to 30 s for the privacy layout to appear.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return splash.findViewById(com.ixdalio.meteocommon.R.id.privacy_button_ok) != null;
            }
        }, 30000);
        splash.findViewById(com.ixdalio.meteocommon.R.id.privacy_button_ok).performClick();
        // Idle first, so each dialog is shown before getLatestDialog picks the newest one; each of
        // the two dialogs gets the positive button.
        for (int i = 0; i < 2; i++) {
            idle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        idle();
        // Robolectric records started activities but does not create them, so MeteoActivity is
        // built here from the intent the splash sent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        final MeteoActivity main = Robolectric.buildActivity(MeteoActivity.class, next).setup().get();
        idle();
        // The grant is set on the shadow application before the answer, so a later permission
        // check agrees with it.
        if (grantLocation) {
            shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        // Answered only when the activity asked; the result is granted or denied to match the
        // argument.
        if (shadowOf(main).getLastRequestedPermission() != null) {
            main.onRequestPermissionsResult(BaseActivity.PERMISSIONS_REQUEST_LOCATION,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    new int[]{grantLocation ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        }
        // The weather button marks the forecast screen as ready, after up to 30 s.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(com.ixdalio.meteocommon.R.id.weather_button) != null;
            }
        }, 30000);
        idle();
        return main;
    }

    /** The forecast screen's day pager. */
    public static Pager pager(MeteoActivity main) {
        // The pager is the first child of mainlayout.
        return (Pager) ((ViewGroup) main.findViewById(com.ixdalio.meteocommon.R.id.mainlayout)).getChildAt(0);
    }

    public static void idle() {
        // Runs every task already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Gives the host an active network as a device has one (Robolectric's default has no type name). */
    public static void connect(int type, String typeName) {
        // Connected, with the given type, subtype 0 and marked available.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        // Set by reflection because NetworkInfo has no public setter for the type name.
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the active-network lookup and the per-type lookup return the same info.
        shadowOf(manager).setActiveNetworkInfo(info);
        shadowOf(manager).setNetworkInfo(type, info);
    }

    /** Runs the main looper, with the background work it waits for, until the condition holds. */
    public static boolean waitFor(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        // The deadline is in wall-clock time, not looper time.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // Idling before the check lets the condition see posted work at least once, even with
            // a zero timeout.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            // The condition is checked before the deadline, so a condition that holds at the last
            // round still returns true.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // The real sleep lets background threads finish, and idleFor then moves the looper
            // clock 20 ms so delayed posts such as animation frames run; settle(300) thus moves
            // that clock by at most about 300 ms.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }

    /** Lets the main looper and background work run for a while. */
    public static void settle(long millis) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Never true, so the wait always runs to its timeout and its result is ignored.
                return false;
            }
        }, millis);
    }

    /** Writes the view's window to target/screens/NAME.png and returns the texts shown in it. */
    public static List<String> shoot(View view, String name) throws Exception {
        View root = view.getRootView();
        // At least 1 by 1, because createBitmap rejects a zero width or height when the root has
        // not been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; an existing directory is left as it is.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            // Quality 100 has no effect on PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return texts(root);
    }

    /** The first view of the type in the tree under the view, or null. */
    public static <T> T find(View view, Class<T> type) {
        // Preorder: the view itself is tested before its children, which are tested in child
        // order.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the visible TextViews under the view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE hides its whole subtree, including visible children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so the list holds only non-empty strings.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
