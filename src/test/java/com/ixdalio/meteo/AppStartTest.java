/*
 * Waits up to 10 s for the privacy screen's OK button as the sign that the start finished. It then
 * lets the screen settle for 500 ms and prints each text the screenshot helper returns.
 */
package com.ixdalio.meteo;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

/**
 * The start command (README): launches the manifest's launcher activity against the back-end
 * stand-in, lets the start run, writes the screen to target/screens/start.png and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherReachesItsFirstScreen() throws Exception {
        final Activity activity = Screens.launch().get();
        assertTrue(Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A first screen without this button makes the assertion fail once the wait ends.
                return activity.findViewById(com.ixdalio.meteocommon.R.id.privacy_button_ok) != null;
            }
        }, 10000));
        Screens.settle(500);
        for (String text : Screens.shoot(activity.getWindow().getDecorView(), "start")) {
            System.out.println(text);
        }
    }
}
