/*
 * Launch screen that decides how the app reaches its main weather screen. onCreate shows the
 * splash layout and starts an update check, then runs a consent check for non-paying users whose
 * callbacks lead either to the privacy screen or to showPrivacyScreenOrStartMainActivity. Once
 * privacy is accepted, paying users go straight on, while others may get an interstitial chosen by
 * the popup manager, raced against a five-second fallback timer. The fields waitTimer,
 * interstitialCanceled and waitTimerPaused are shared by the timer thread, the ad callbacks and
 * the lifecycle methods so the timer can be cancelled, paused and rescheduled. Every path ends in
 * startMeteoActivity, which opens MeteoActivity and finishes this one.
 */
package com.ixdalio.meteo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixdalio.android.TaskListener;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.Ad;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.popup.Popup;
import com.ixdalio.android.popup.PopupManager;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.ConsentHelper;
import com.ixdalio.android.util.PrivacyDao;
import com.ixdalio.android.util.UpdateManager;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.MeteoCommonApplication;
import com.ixdalio.meteocommon.PrivacyActivity;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.AdDao;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.util.AdUtil;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SplashscreenActivity extends Activity {

    /**
     * Stored privacy answers, read and written by the privacy screen, both dialogs and
     * startMeteoActivity.
     */
    private PrivacyDao privacyDao;

    /**
     * Set only when the popup manager picks an interstitial popup and null otherwise, so each
     * lifecycle method checks it before resume, pause or destroy.
     */
    private InterstitialAd interstitialAd;
    /**
     * Once created it blocks a second popup load and a second fallback timer if
     * setupInterstitialOrStartMainActivity runs again.
     */
    private PopupManager popupManager;
    /**
     * Fallback that opens the main screen after 5000 ms; a new Timer is built on each start
     * because a cancelled Timer cannot schedule again.
     */
    private Timer waitTimer;
    /**
     * When true, the consent check and the interstitial are both skipped.
     */
    private boolean hasPaid = false;
    /**
     * Becomes true once the fallback fires, the activity pauses or the main screen starts;
     * onAdLoaded cancels the timer only while it is false. It is written from both the timer
     * thread and the UI thread.
     */
    private boolean interstitialCanceled = false;
    /**
     * Set in onPause when the timer was still pending, so that onResume schedules a fresh 5000 ms
     * wait.
     */
    private boolean waitTimerPaused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Test ads are used only on an emulator, while the extra logging is also enabled by the
        // device check.
        AdFactory.TEST_ADS = AppUtil.isEmulator(this);
        if (AppUtil.isIdmobileDevice(this) || AppUtil.isEmulator(this)) {
            AdFactory.LOG = true;
            UpdateManager.LOG = true;
        }

        // full screen
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // OR-ing adds the full-screen flag while keeping the window's other flags.
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        getWindow().setWindowAnimations(0);

        // The locale is applied before setupSplashscreen so that the layout inflates in the app's
        // chosen language.
        AppUtil.setLocale(this, MeteoUtil.getLanguage(this));
        setupSplashscreen();

        UpdateManager.LOG = true;
        ((MeteoCommonApplication) getApplication()).checkForUpdates(this);
        // Created before the branch below because both showPrivacyScreenOrStartMainActivity and
        // setupPrivacyScreen read it.
        privacyDao = new PrivacyDao(this);

        // check ads
        hasPaid = Config.FORCE_PAID == null ? new AdDao(this).getPaid() : Config.FORCE_PAID;

        // A non-null Config.FORCE_PAID overrides the stored paid flag. Only non-paying users go
        // through ConsentHelper, whose two callbacks either show the privacy screen or continue
        // with the normal privacy check.
        if (!hasPaid) {
            Runnable showPrivacy = new Runnable() {
                @Override
                public void run() {
                    setupPrivacyScreen();
                }
            };
            Runnable onContinue = new Runnable() {
                @Override
                public void run() {
                    showPrivacyScreenOrStartMainActivity();
                }
            };
            (new ConsentHelper(this, showPrivacy, onContinue)).checkConsent();
        } else {
            showPrivacyScreenOrStartMainActivity();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ((MeteoCommonApplication) getApplication()).handleUpdateManagerOnActivityResult(requestCode, resultCode, data);
        // The update manager sees every result before the default handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (interstitialAd != null) {
            interstitialAd.resume();
        }
        // Example: the user leaves two seconds after start, so onPause cancels the timer and sets
        // this flag; on return a new full 5000 ms wait begins. interstitialCanceled is reset so
        // that onAdLoaded can still cancel the new timer.
        if (waitTimerPaused) {
            waitTimerPaused = false;
            interstitialCanceled = false;
            startWaitTimer();
        }
    }

    /**
     * TimerTask runs on the Timer's own thread, so runOnUiThread moves startMeteoActivity onto the
     * main thread, where its other callers run.
     */
    private void startWaitTimer() {
        waitTimer = new Timer();
        waitTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Set before posting, so an onAdLoaded arriving in between sees the timer as
                // already fired and leaves it alone.
                interstitialCanceled = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startMeteoActivity();
                    }
                });
            }
        }, 5000);
    }

    @Override
    protected void onPause() {
        // A Timer cannot be rescheduled after cancel(), so onResume schedules a new fallback
        // timer when this one was still pending.
        waitTimerPaused = waitTimer != null && !interstitialCanceled;
        // Cancelling stops any pending fallback while the activity is not visible.
        if (waitTimer != null) {
            waitTimer.cancel();
        }
        // Leaving the activity cancels the fallback timer and marks the interstitial canceled, so
        // onAdLoaded does not cancel it again before onResume schedules a new one.
        interstitialCanceled = true;
        if (interstitialAd != null) {
            interstitialAd.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The popup manager and interstitial exist only on the non-paid ad path, hence the null
        // checks; the update manager started in onCreate is always released.
        if (popupManager != null) {
            popupManager.abort();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        ((MeteoCommonApplication) getApplication()).destroyUpdateManager();
        super.onDestroy();
    }

    private void showPrivacyScreenOrStartMainActivity() {
        if (privacyDao.getAcceptPrivacy()) {
            // When no identifier choice is stored yet, both the identifier and location choices
            // are filled from the opt-out flag; for example, optOut false stores true for both, so
            // later reads in the privacy screen find values.
            if (privacyDao.getUseIdentifiers() == null) {
                boolean optOut = privacyDao.getOptOut();
                privacyDao.setUseIdentifiers(!optOut);
                privacyDao.setUseLocation(!optOut);
            }

            // Paying users skip the interstitial step entirely.
            if (hasPaid) {
                startMeteoActivity();
            } else {
                setupInterstitialOrStartMainActivity();
            }
        } else {
            setupPrivacyScreen();
        }
    }

    private void setupSplashscreen() {
        // Phones are locked to portrait, while tablets keep free rotation.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.splashscreen);
    }

    private void setupInterstitialOrStartMainActivity() {
        if (hasPaid) {
            startMeteoActivity();
        } else {
            List<AdNetwork> list = (new AdDao(this.getApplicationContext())).getAdCascade(2);
            // An interstitial is attempted only when the cascade is non-empty and its first entry
            // is a network other than NONE; otherwise the main screen opens at once.
            if (list != null && list.size() != 0 && list.get(0) != null && list.get(0) != AdNetwork.NONE) {
                // The fallback timer starts before loading, so a slow popup load or ad still ends
                // on the main screen after five seconds.
                if (popupManager == null) {
                    // fall back to the main screen if no interstitial shows up in time
                    startWaitTimer();

                    String language = MeteoUtil.getLanguage(this.getApplicationContext());
                    AdDao adDao = new AdDao(this.getApplicationContext());
                    // The ad location comes from the current city stored in AddressDao.
                    final Location location = adDao.getLocationForAd(new AddressDao(this.getApplicationContext()).getCurrentCity());

                    popupManager = new PopupManager(this, 0, language, false);
                    boolean startLoading = popupManager.load(false, new TaskListener() {
                        @Override
                        public void onSucceed(Object result) {
                            // Counts this start and asks for the start popup; only a type 1 popup
                            // that shouldPopupAtStart approves leads to an interstitial, and every
                            // other outcome opens the main screen.
                            int time = popupManager.incrementPopupCount(1);
                            Popup popup = popupManager.getStartPopup(time);
                            boolean shouldPopup = popupManager.shouldPopupAtStart(popup, time);
                            if (popup != null && popup.getType() == 1 && shouldPopup) {
                                interstitialAd = AdUtil.getInterstitialAndLoad(SplashscreenActivity.this, location, new AdListener() {
                                    @Override
                                    public void onAdSkipped(Ad ad) {
                                        startMeteoActivity();
                                    }

                                    @Override
                                    public void onAdLoaded(Ad ad) {
                                        // Records the popup time and shows the ad, then cancels
                                        // the fallback only while it is still pending so the timer
                                        // does not cut the ad short.
                                        popupManager.updateLastPopupTime(1);
                                        interstitialAd.show();
                                        if (!interstitialCanceled && waitTimer != null) {
                                            waitTimer.cancel();
                                            // Clearing the field makes a later onPause store
                                            // waitTimerPaused as false, so onResume does not
                                            // restart the timer while the ad is on screen.
                                            waitTimer = null;
                                        }
                                        // Replaces the splash layout behind the ad with a plain
                                        // screen.
                                        setupCompliantScreen();
                                    }

                                    @Override
                                    public void onAdFailedToLoad(int errorCode, String errorMessage) {
                                        startMeteoActivity();
                                    }

                                    @Override
                                    public void onAdEnded(Ad ad) {
                                        startMeteoActivity();
                                    }
                                });
                            } else {
                                startMeteoActivity();
                            }
                        }

                        @Override
                        public void onFailed(Object result) {
                            startMeteoActivity();
                        }

                        @Override
                        public void onCancelled() {
                            startMeteoActivity();
                        }
                    });

                    if (!startLoading) {
                        startMeteoActivity();
                    }
                }
            } else {
                startMeteoActivity();
            }
        }
    }

    private void setupCompliantScreen() {
        int backgroundColor = getResources().getColor(com.ixdalio.meteo.R.color.compliant_screen_background);
        FrameLayout layout = new FrameLayout(this);
        // -1 is MATCH_PARENT, so the frame fills the window in both directions.
        layout.setLayoutParams(new WindowManager.LayoutParams(-1, -1));
        layout.setBackgroundColor(backgroundColor);
        setContentView(layout);
    }

    private void setupPrivacyScreen() {
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.privacy);
        View privacyLayout = findViewById(R.id.privacy_root);

        try {
            // The icon is decoded from an asset file rather than a drawable resource.
            InputStream is = getAssets().open("icon_512.png");
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            ImageView icon = (ImageView) findViewById(R.id.privacy_icon);
            icon.setImageBitmap(bitmap);
            is.close();
        } catch (IOException e) {
        }

        Button buttonOk = (Button) privacyLayout.findViewById(R.id.privacy_button_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves acceptance, then asks only questions whose stored answer is missing or
                // false. The location dialog comes first and chains into the device dialog. For
                // example, location true with identifiers null shows only the device dialog.
                privacyDao.saveAcceptPrivacy(true);
                Boolean useLocation = privacyDao.getUseLocation();
                Boolean useIdentifiers = privacyDao.getUseIdentifiers();
                if (useLocation == null || !useLocation) {
                    showPrivacyLocationDialog();
                } else if (useIdentifiers == null || !useIdentifiers) {
                    showPrivacyDeviceDialog();
                } else {
                    startMeteoActivity();
                }
            }
        });

        WebView tv = (WebView) privacyLayout.findViewById(R.id.privacy_text);
        // A zero color is fully transparent, so the layout's background shows behind the text.
        tv.setBackgroundColor(0);
        // app:privacy opens PrivacyActivity, app:legal opens the privacy_url string, and any other
        // link opens through AppUtil.getUrlIntent. Returning true stops the WebView from
        // navigating by itself.
        tv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent;
                if (url.equals("app:privacy")) {
                    intent = new Intent(SplashscreenActivity.this, PrivacyActivity.class);
                } else if (url.equals("app:legal")) {
                    intent = AppUtil.getUrlIntent(SplashscreenActivity.this.getString(com.ixdalio.android.R.string.privacy_url));
                } else {
                    intent = AppUtil.getUrlIntent(url);
                }
                startActivity(intent);
                return true;
            }
        });
        // The pixel dimension is divided by density because setDefaultFontSize takes a
        // density-independent size; for example, 42 px at density 3.0 gives 14.
        float density = getResources().getDisplayMetrics().density;
        int textSizePx = getResources().getDimensionPixelSize(R.dimen.privacy_text);
        int textSizeSp = Math.round(textSizePx / density);
        tv.getSettings().setDefaultFontSize(textSizeSp);
        // The full app name is substituted into the privacy HTML before it is loaded.
        String privacyText = getString(R.string.privacy_html, getString(com.ixdalio.meteo.R.string.app_name_complete));
        tv.loadData(privacyText, "text/html; charset=UTF-8", null);
    }

    private void showPrivacyLocationDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light_DarkActionBar));
        String appName = getString(com.ixdalio.meteo.R.string.app_name);
        alertDialog.setTitle(getString(R.string.privacy_location_title, appName));
        alertDialog.setMessage(getString(R.string.privacy_location_text, appName));
        // Either answer stores the location choice and then shows the device dialog, so the two
        // questions always come in that order.
        alertDialog.setNegativeButton(R.string.privacy_no, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                privacyDao.setUseLocation(false);
                showPrivacyDeviceDialog();
            }
        });
        alertDialog.setPositiveButton(R.string.privacy_yes, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                privacyDao.setUseLocation(true);
                showPrivacyDeviceDialog();
            }
        });
        alertDialog.show();
    }

    private void showPrivacyDeviceDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light_DarkActionBar));
        String appName = getString(com.ixdalio.meteo.R.string.app_name);
        alertDialog.setTitle(getString(R.string.privacy_device_title, appName));
        alertDialog.setMessage(getString(R.string.privacy_device_text, appName));
        // Either answer stores the identifier choice and then leaves for the main screen.
        alertDialog.setNegativeButton(R.string.privacy_no, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                privacyDao.setUseIdentifiers(false);
                startMeteoActivity();
            }
        });
        alertDialog.setPositiveButton(R.string.privacy_yes, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                privacyDao.setUseIdentifiers(true);
                startMeteoActivity();
            }
        });
        alertDialog.show();
    }

    private void startMeteoActivity() {
        // Cancelling the timer and setting the flag keep a pending fallback or a later onAdLoaded
        // from acting after the switch.
        if (waitTimer != null) {
            waitTimer.cancel();
        }
        interstitialCanceled = true;

        // Analytics collection follows the stored identifier choice.
        Analytics.setAnalyticsCollectionEnabled(privacyDao.getUseIdentifiers());
        startActivity(new Intent(SplashscreenActivity.this, MeteoActivity.class));

        // Finishing removes the splash screen, so Back from the main screen does not return here.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // ignore back on the splash screen
            return true;
        }
        // Keys other than Back keep their default handling.
        return super.onKeyDown(keyCode, event);
    }

}
