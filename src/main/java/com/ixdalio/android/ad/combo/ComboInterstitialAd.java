/*
 * Presents a list of interstitial ad networks as one interstitial ad. load() asks the factory for
 * an inner ad on the first network, and one shared fallback listener moves to the next network
 * each time a load fails. It tells the outer listener of failure only when the list runs out. A
 * single state field, plus the doShow and paused flags, decides what show(), resume() and the load
 * callbacks do, so show() may be called before loading ends and resume() replays a show that a
 * pause interrupted. When showAlertBeforeAd is true, a countdown dialog run by a background thread
 * comes before the inner ad; otherwise the inner ad is shown directly.
 */
package com.ixdalio.android.ad.combo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.ixdalio.android.R;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.Ad;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.analytics.Analytics;

import java.util.List;

public class ComboInterstitialAd extends InterstitialAd {

    /**
     * Values of state. The code only tests them for equality, so the gap before STATE_DESTROYED
     * has no effect.
     */
    private static final int STATE_CREATED = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_FAILED = 2;
    private static final int STATE_LOADED = 3;
    private static final int STATE_SHOWING_ALERT = 4;
    private static final int STATE_SHOWN = 5;
    private static final int STATE_DESTROYED = 9;

    /**
     * Length of the countdown before the inner ad replaces the dialog; the button's first label
     * shows 4000 / 1000 = 4 seconds.
     */
    private static final long DELAY_MILLIS = 4000;

    /**
     * Tick of the countdown thread: every 300 ms it posts a label refresh, so the shown seconds
     * update about three times a second.
     */
    private static final long SLEEP_MILLIS = 300;

    /**
     * Countdown dialog that currently exists, or null. Every way of closing it sets this back to
     * null, and show() and resume() test for null before building another.
     */
    private AlertDialog alert = null;

    private Activity activity = null;

    private AdFactory factory = null;

    /**
     * Ad of the network being tried. Its callbacks go to fallbackListener, and once it exists
     * getAdNetwork() reports its network.
     */
    private InterstitialAd innerInterstitialAd = null;

    /**
     * Countdown thread; doShowAlert() builds a new one each time it runs.
     */
    private Thread timer = null;

    /**
     * Networks in the order the factory gives them, filtered by the restricted list passed to the
     * constructor; tried from front to back.
     */
    private List<AdNetwork> cascade = null;

    private Location location = null;

    private String language = null;

    /**
     * Starts at -1, so the first call to getNextAdNetwork() selects index 0.
     */
    private int currentCascadeIndex = -1;

    /**
     * Built once in load(); every inner ad the factory creates receives it, so all network
     * callbacks pass through it.
     */
    private AdListener fallbackListener = null;

    /**
     * Network of the inner ad; setInnerInterstitial() compares it with the existing inner ad's
     * network to decide whether to build a new one.
     */
    private AdNetwork currentNetwork = null;

    private int state = STATE_CREATED;

    /**
     * Set by show() to record that the caller wants the ad on screen. Cleared only on final
     * failure, in destroy() and when the countdown thread is interrupted. The load callback and
     * resume() read it to show the ad later.
     */
    private boolean doShow = false;

    /**
     * True from pause() until resume(); while true, neither the dialog nor the inner ad is
     * displayed.
     */
    private boolean paused = false;

    /**
     * Clock time in milliseconds when the countdown ends, set by doShowAlert().
     */
    private long timeToShow = 0;

    /**
     * Chooses between dialog-then-ad and showing the ad directly. show(), resume() and
     * doShowInterstitial() all branch on it.
     */
    private boolean showAlertBeforeAd = false;
    private AudioManager myAudioManager;

    /**
     * Music stream volume saved by _muteSound(), or -1 when the sound was not muted here.
     */
    private int savedVolume = -1;


    /**
     * Fetches the network list from the factory once, so the order stays fixed for the life of
     * this object. Location and language are passed unchanged to every inner ad.
     */
    public ComboInterstitialAd(Activity activity, AdFactory factory, List<AdNetwork> restrictedList,
                               Location location, String language) {
        super(activity);

        this.activity = activity;
        this.factory = factory;
        cascade = factory.getImplementedCascade(AdType.INTERSTITIAL, restrictedList);
        if (AdFactory.LOG) {
            Log.d("IDMOBILE", this + ".new: implemented cascade=" + cascade);
        }

        this.location = location;
        this.language = language;
    }

    /**
     * Moves currentCascadeIndex forward by one and returns that network, or null if the list is
     * null or empty. At the last index it stays put: with three networks, calls return the first,
     * second, third, then the third again.
     */
    private AdNetwork getNextAdNetwork() {
        if (cascade == null || cascade.size() == 0) {
            return null;
        }

        if (currentCascadeIndex < cascade.size() - 1) {
            currentCascadeIndex++;
        }

        if (AdFactory.LOG) {
            Log.d("IDMOBILE", this + ".getNextAdNetwork: currentNetwork=" + currentNetwork + ", returns "+ cascade.get(currentCascadeIndex));
        }
        return cascade.get(currentCascadeIndex);
    }

    /**
     * Returns COMBO until an inner ad exists; after that it returns the network actually serving.
     */
    @Override
    public AdNetwork getAdNetwork() {
        if (innerInterstitialAd == null) {
            return AdNetwork.COMBO;
        } else {
            return innerInterstitialAd.getAdNetwork();
        }
    }

    /**
     * Acts only in STATE_CREATED; any later call logs and returns, so a failed or shown instance
     * cannot be loaded again here. The listener is built first because setInnerInterstitial()
     * hands it to the factory.
     */
    @Override
    public void load() {
        if (AdFactory.LOG) {
            Log.d("IDMOBILE", this + ".load: state=" + state + " doShow=" + doShow + " paused=" + paused);
        }

        if (state == STATE_CREATED) {
            state = STATE_LOADING;

            fallbackListener = new AdListener() {

                @Override
                public void onAdSkipped(Ad skippedAd) {
                    if (AdFactory.LOG) {
                        Log.d("IDMOBILE", ComboInterstitialAd.this + ".onAdSkipped: state=" + state + " doShow=" + doShow + " paused=" + paused);
                    }
                    // Skips are passed to the outer listener, then the sound muted for an
                    // automatic show is restored.
                    ComboInterstitialAd.this.listener.onAdSkipped(skippedAd);
                    _unmuteSound();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if (AdFactory.LOG) {
                        Log.i("IDMOBILE", ComboInterstitialAd.this + ".onAdLoaded: state=" + state + " doShow=" + doShow + " paused=" + paused);
                    }

                    // A load callback that arrives when no inner ad exists is ignored, and state
                    // stays as it was.
                    if (innerInterstitialAd == null) {
                        if (AdFactory.LOG) {
                            Log.e("IDMOBILE", ComboInterstitialAd.this + ".onAdLoaded: innerInterstitialAd is null, cascade=" + cascade + " currentCascadeIndex=" + currentCascadeIndex);
                        }
                        return;
                    }

                    // State must be LOADED before show() is called below, because show() branches
                    // on state.
                    state = STATE_LOADED;

                    // A show() that arrived during loading only set doShow, and this replays it.
                    // Sound is muted only for this automatic show; onAdEnded or onAdSkipped
                    // restores it.
                    if (doShow && !paused) {
                        _muteSound();
                        show();
                    }

                    if (listener != null) {
                        if (AdFactory.LOG) {
                            Log.i("IDMOBILE", ComboInterstitialAd.this + ".onAdLoaded: triggering listener, state=" + state + " doShow=" + doShow + " paused=" + paused);
                        }
                        listener.onAdLoaded(ad);
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode, String errorMessage) {
                    if (AdFactory.LOG) {
                        Log.e("IDMOBILE", ComboInterstitialAd.this + ".onAdFailedToLoad: state=" + state + " doShow=" + doShow + " paused=" + paused);
                    }

                    // destroy() sets these to null, so a failure reported late by a destroyed
                    // inner ad stops here and tries no more networks.
                    if (cascade == null || activity == null) {
                        return;
                    }

                    // While networks remain, take the next one and load again without telling the
                    // outer listener. With networks [A, B], a failure on A (index 0 < 1) moves on
                    // to B; a failure on B (index 1, not < 1) ends the attempt. The outer listener
                    // then receives the last network's error code and message.
                    if (currentCascadeIndex < cascade.size() - 1) {

                        currentNetwork = getNextAdNetwork();

                        setInnerInterstitial();

                    } else {
                        state = STATE_FAILED;
                        doShow = false;
                        if (AdFactory.LOG) {
                            Log.e("IDMOBILE", ComboInterstitialAd.this + ".onAdFailedToLoad: no more network to try");
                        }

                        Analytics.getInstance(activity).onEvent("combo-interstitial-failed");
                        if (listener != null) {
                            listener.onAdFailedToLoad(errorCode, errorMessage);
                        }
                    }
                }

                @Override
                public void onAdEnded(Ad endedAd) {
                    if (AdFactory.LOG) {
                        Log.d("IDMOBILE", ComboInterstitialAd.this + ".onAdEnded: state=" + state + " doShow=" + doShow + " paused=" + paused);
                    }
                    listener.onAdEnded(endedAd);
                    _unmuteSound();

                }
            };

            // currentNetwork is null on the first load, so the first network in the list is taken
            // here.
            if (currentNetwork == null) {
                currentNetwork = getNextAdNetwork();
            }

            setInnerInterstitial();

        } else {
            if (AdFactory.LOG) {
                Log.e("IDMOBILE", this + ".load: doing nothing, state is not STATE_CREATED");
            }
        }
    }

    /**
     * Creates the inner ad for currentNetwork, destroying and replacing an existing one only when
     * its network differs; an inner ad already on the right network is kept and loaded again. If
     * the first creation returns null, the outer listener gets error code 0 and state stays
     * LOADING.
     */
    private void setInnerInterstitial() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", this + ".setInnerInterstitial: currentNetwork=" + currentNetwork + " state=" + state + " doShow=" + doShow + " paused=" + paused);
        }

        if (innerInterstitialAd == null) {
            innerInterstitialAd = factory.getNewInterstital(activity, currentNetwork, true, location, language, fallbackListener);
            if (innerInterstitialAd == null) {
                if (listener != null) {
                    listener.onAdFailedToLoad(0, "no interstitial");
                }
            }
        } else if (innerInterstitialAd.getAdNetwork() != currentNetwork) {
            innerInterstitialAd.destroy();
            innerInterstitialAd = factory.getNewInterstital(activity, currentNetwork, true, location, language, fallbackListener);
        }

        if (innerInterstitialAd != null) {
            innerInterstitialAd.load();
        }
    }

    @Override
    public void show() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", this + ".show: innerInterstitialAd=" + innerInterstitialAd + " state=" + state + " doShow=" + doShow + " paused=" + paused);
        }

        doShow = true;

        switch (state) {
            case STATE_CREATED:
                if (AdFactory.LOG) {
                    Log.v("IDMOBILE", this + ".show: STATE_CREATED, load has not been called (should have)");
                }
                break;
            case STATE_LOADING:
                // no-op, when loading is finished, this method is called by onAdLoaded()
                if (AdFactory.LOG) {
                    Log.v("IDMOBILE", this + ".show: STATE_LOADING, doing nothing (show will be triggered when loaded)");
                }
                break;
            case STATE_FAILED:
                // no-op
                if (AdFactory.LOG) {
                    Log.v("IDMOBILE", this + ".show: STATE_FAILED, doing nothing");
                }
                break;
            case STATE_LOADED:
                if (paused) {
                    if (AdFactory.LOG) {
                        Log.v("IDMOBILE", this + ".show: STATE_LOADED, not showing alert cause paused");
                    }
                } else if (showAlertBeforeAd) {
                    if (AdFactory.LOG) {
                        Log.v("IDMOBILE", this + ".show: STATE_LOADED, showing alert");
                    }
                    doShowAlert();
                } else {
                    if (AdFactory.LOG) {
                        Log.v("IDMOBILE", this + ".show: STATE_LOADED, showing interstitial directly");
                    }
                    doShowInterstitial();
                }
                break;
            case STATE_SHOWING_ALERT:
                // An existing dialog means its countdown thread will show the ad, and without an
                // activity or an inner ad nothing can be shown.
                if (alert != null || activity == null || innerInterstitialAd == null || paused) {

                    if (AdFactory.LOG) {
                        Log.v("IDMOBILE", this + ".show: STATE_SHOWING_ALERT, not showing alert cause paused, shown or not ready");
                    }
                    // no-op => shown by timer
                } else if (showAlertBeforeAd) {
                    // Before the deadline a new dialog is built. doShowAlert() resets timeToShow,
                    // so the countdown starts again at the full delay instead of continuing.
                    if (System.currentTimeMillis() < timeToShow) {
                        if (AdFactory.LOG) {
                            Log.v("IDMOBILE", this + ".show: STATE_SHOWING_ALERT, showing alert cause not currently shown");
                        }
                        doShowAlert();
                    } else {
                        if (AdFactory.LOG) {
                            Log.v("IDMOBILE", this + ".show: STATE_SHOWING_ALERT, showing interstitial cause time passed and alert not currently shown");
                        }
                        doShowInterstitial();
                    }

                } else {
                    if (AdFactory.LOG) {
                        Log.v("IDMOBILE", this + ".show: STATE_SHOWING_ALERT, showing interstitial directly");
                    }
                    doShowInterstitial();
                }
                break;
            case STATE_SHOWN:
                if (AdFactory.LOG) {
                    Log.e("IDMOBILE", this + ".show: STATE_SHOWN, not showing");
                }
                break;
            case STATE_DESTROYED:
                if (AdFactory.LOG) {
                    Log.e("IDMOBILE", this + ".show: STATE_DESTROYED, not showing");
                }
                break;
            default:
                break;
        }

    }

    /**
     * Switches to SHOWING_ALERT, sets the deadline and builds a dialog whose button counts down.
     * It then starts a thread that ends the countdown by showing the inner ad. Pressing the
     * button, cancelling or dismissing the dialog each set alert back to null, so later show() or
     * resume() calls can tell that no dialog is up.
     */
    private void doShowAlert() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", this + ".doShowAlert: state=" + state + " doShow=" + doShow + " paused=" + paused);
        }

        if (paused) {
            if (AdFactory.LOG) {
                Log.i("IDMOBILE", this + ".doShowAlert: doing nothing cause paused");
            }
            return;
        }

        // State changes before the dialog is built, so doShowInterstitial() later takes its
        // showAlertBeforeAd branch.
        state = STATE_SHOWING_ALERT;

        timeToShow = System.currentTimeMillis() + DELAY_MILLIS;

        AlertDialog.Builder adb = new AlertDialog.Builder(activity);

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View dialogView = layoutInflater.inflate(R.layout.dialog_interstitial, null, false);
        final Button button = (Button) dialogView.findViewById(R.id.button_positive);
        // The string's # is replaced by the delay in whole seconds, giving 4 for 4000 ms.
        button.setText(activity.getString(R.string.show_xs).replace("#", String.valueOf(DELAY_MILLIS / 1000)));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", ComboInterstitialAd.this + ".onClick: dismissing alert, state=" + state + " doShow=" + doShow + " paused=" + paused);
                }
                // Pressing the button skips the rest of the countdown: the dialog is closed and
                // forgotten, then the ad is shown at once if it is still wanted and not paused.
                if (alert != null) {
                    if (alert.isShowing()) {
                        alert.dismiss();
                    }
                    alert = null;
                }

                if (doShow && !paused) {
                    doShowInterstitial();
                }
            }
        });
        adb.setView(dialogView);


        // Cancelling the dialog, for example with the back key, acts like the button and shows the
        // ad at once.
        adb.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", ComboInterstitialAd.this + ".onCancel: dismissing alert, state=" + state + " doShow=" + doShow + " paused=" + paused);
                }
                if (alert != null) {
                    if (alert.isShowing()) {
                        alert.dismiss();
                    }
                    alert = null;
                }

                if (doShow && !paused) {
                    doShowInterstitial();
                }
            }
        });
        // Runs on every dismissal, including those made by pause(), destroy() and
        // doShowInterstitial(), so alert never points at a closed dialog.
        adb.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", ComboInterstitialAd.this + ".onDismiss: state=" + state + " doShow=" + doShow + " paused=" + paused);
                }
                alert = null;
            }
        });
        alert = adb.create();


        // The Handler belongs to the thread that calls doShowAlert(), so label updates and the
        // final show run there rather than on the timer thread.
        final Handler handler = new Handler();
        timer = new Thread(new Runnable() {

            @Override
            public void run() {
                // The loop ends when the deadline passes, show() is withdrawn by destroy(), or
                // pause() sets paused.
                while (doShow && !paused && System.currentTimeMillis() < timeToShow) {
                    try {
                        Thread.sleep(SLEEP_MILLIS);
                    } catch (InterruptedException e) {
                        if (AdFactory.LOG) {
                            Log.e("IDMOBILE", ComboInterstitialAd.this + ".doShowAlert: InterruptedException state=" + state + " doShow=" + doShow + " paused=" + paused, e);
                        }
                        // An interrupt cancels the pending show by clearing doShow, which also
                        // ends the loop.
                        doShow = false;
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            long remaining = timeToShow - System.currentTimeMillis();
                            // Rounds the remaining time up to whole seconds: 2500 ms gives 1 +
                            // floor(2500 / 1000) = 3, 300 ms gives 1, and zero or less gives 0.
                            int seconds = remaining > 0 ? (int) (1 + Math.floor(remaining / 1000)) : 0;

                            if (activity != null && button != null) {
                                if (AdFactory.LOG) {
                                    Log.e("IDMOBILE", ComboInterstitialAd.this + ".doShowAlert: setting text, seconds=" + seconds);
                                }
                                button.setText(activity.getString(R.string.show_xs).replace("#", String.valueOf(seconds)));
                            }
                        }
                    });
                }
                // The flags are checked again inside the posted task because pause() or destroy()
                // may run between posting and running.
                if (doShow && !paused) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (doShow && !paused) {
                                doShowInterstitial();
                            }
                        }
                    });
                }
            }
        });

        // The dialog is shown and the thread started only if nothing paused or withdrew the show
        // meanwhile.
        if (doShow && !paused) {
            if (AdFactory.LOG) {
                Log.v("IDMOBILE", this + ".doShowAlert: showing alert, state=" + state + " doShow=" + doShow + " paused=" + paused);
            }
            alert.show();
            timer.start();
        }
    }

    /**
     * Closes any dialog, then shows the inner ad when in SHOWING_ALERT with the dialog mode on, or
     * in LOADED with it off. It then sets SHOWN, so further calls in that state fall to the last
     * branch.
     */
    private void doShowInterstitial() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", this + ".doShowInterstitial: state=" + state + " doShow=" + doShow + " paused=" + paused);
        }

        if (paused) {
            if (AdFactory.LOG) {
                Log.i("IDMOBILE", this + ".doShowInterstitial: doing nothing cause paused");
            }
            return;
        }

        if (alert != null && alert.isShowing()) {
            if (AdFactory.LOG) {
                Log.i("IDMOBILE", this + ".doShowInterstitial: dismissing alert");
            }
            alert.dismiss();
        }
        alert = null;

        if (innerInterstitialAd == null) {
            if (AdFactory.LOG) {
                Log.i("IDMOBILE", this + ".doShowInterstitial: doing nothing cause innerInterstitialAd is null");
            }
            // shouldn't happen
        } else if (showAlertBeforeAd && state == STATE_SHOWING_ALERT) {
            if (AdFactory.LOG) {
                Log.i("IDMOBILE", this + ".doShowInterstitial: showing interstitial cause showAlertBeforeAd and STATE_SHOWING_ALERT");
            }
            innerInterstitialAd.show();
            state = STATE_SHOWN;
        } else if (!showAlertBeforeAd && state == STATE_LOADED) {
            if (AdFactory.LOG) {
                Log.i("IDMOBILE", this + ".doShowInterstitial: showing interstitial cause !showAlertBeforeAd and STATE_LOADED");
            }
            innerInterstitialAd.show();
            state = STATE_SHOWN;
        } else {
            if (AdFactory.LOG) {
                Log.i("IDMOBILE", this + ".doShowInterstitial: other, state=" + state);
            }
            // shouldn't happen
        }
    }

    @Override
    public void destroy() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", this + ".destroy: state=" + state + " doShow=" + doShow + " paused=" + paused);
        }

        doShow = false;
        state = STATE_DESTROYED;

        // dismiss system alert
        if (alert != null) {
            if (alert.isShowing()) {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", this + ".destroy: dismissing alert");
                }
                alert.dismiss();
            }
            alert = null;
        }

        if (innerInterstitialAd != null) {
            innerInterstitialAd.destroy();
            innerInterstitialAd = null;
        }

        activity = null;
        factory = null;
        cascade = null;
        location = null;
        language = null;
        currentCascadeIndex = -1;
        fallbackListener = null;
        currentNetwork = null;
    }

    @Override
    public void resume() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", this + ".resume: state=" + state + " doShow=" + doShow + " paused=" + paused);
        }

        paused = false;

        if (doShow) {

            switch (state) {
                case STATE_CREATED:
                    if (AdFactory.LOG) {
                        Log.v("IDMOBILE", this + ".resume: STATE_CREATED, loading");
                    }
                    load();
                    break;
                case STATE_LOADING:
                    // no-op, when loading done, this method is called by onAdLoaded()
                    if (AdFactory.LOG) {
                        Log.v("IDMOBILE", this + ".resume: STATE_LOADING, doing nothing (show will be triggered when loaded)");
                    }
                    break;
                case STATE_FAILED:
                    // no-op
                    break;
                case STATE_LOADED:
                    if (AdFactory.LOG) {
                        Log.v("IDMOBILE", this + ".resume: STATE_LOADED, showAlertBeforeAd=" + showAlertBeforeAd);
                    }
                    if (showAlertBeforeAd) {
                        doShowAlert();
                    } else {
                        doShowInterstitial();
                    }
                    break;
                case STATE_SHOWING_ALERT:
                    // pause() sets alert to null, so after a pause this branch usually rebuilds
                    // the dialog.
                    if (alert != null || activity == null || innerInterstitialAd == null) {

                        if (AdFactory.LOG) {
                            Log.v("IDMOBILE", this + ".resume: STATE_SHOWING_ALERT, not showing alert cause paused, shown or not ready");
                        }
                        // no-op => shown by timer
                    } else {
                        // If the deadline set before the pause has already passed, the ad is shown
                        // directly; otherwise doShowAlert() restarts the full countdown.
                        if (System.currentTimeMillis() < timeToShow) {
                            if (AdFactory.LOG) {
                                Log.v("IDMOBILE", this + ".resume: STATE_SHOWING_ALERT, showing alert cause not currently shown");
                            }
                            doShowAlert();
                        } else {
                            if (AdFactory.LOG) {
                                Log.v("IDMOBILE", this + ".resume: STATE_SHOWING_ALERT, showing interstitial cause time passed");
                            }
                            doShowInterstitial();
                        }

                    }
                    break;
                case STATE_SHOWN:
                    if (AdFactory.LOG) {
                        Log.e("IDMOBILE", this + ".resume: STATE_SHOWN => doing noting, innerInterstitialAd=" + innerInterstitialAd);
                    }
                    // already shown, just call resume
                    if (innerInterstitialAd != null) {
                        innerInterstitialAd.resume();
                    }
                    break;
                case STATE_DESTROYED:
                    if (AdFactory.LOG) {
                        Log.e("IDMOBILE", this + ".resume: STATE_DESTROYED, not showing");
                    }
                    break;
                default:
                    break;
            }
        } else {
            if (AdFactory.LOG) {
                Log.i("IDMOBILE", this + ".resume: doing nothing cause show not called");
            }
        }
    }

    @Override
    public void pause() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", this + ".pause: state=" + state + " doShow=" + doShow + " paused=" + paused);
        }

        paused = true;

        // dismiss system alert
        if (alert != null) {
            if (alert.isShowing()) {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", this + ".pause: dismissing alert");
                }
                alert.dismiss();
            }
            alert = null;
        }

        if (innerInterstitialAd != null) {
            innerInterstitialAd.pause();
        }
    }

    @Override
    public String toString() {
        // Class name plus the hash code in hex; used as the prefix of every log line so instances
        // can be told apart.
        return getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
    }

    /**
     * Clears the music stream's mute flag and restores the volume saved by _muteSound(). Does
     * nothing if the sound was not muted here. Called from onAdEnded() and onAdSkipped().
     */
    private void _unmuteSound() {
        // A negative savedVolume means _muteSound() has not run since the last restore, so a skip
        // or end after a plain show leaves the sound alone.
        if (savedVolume < 0) {
            return;
        }
        myAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        myAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        myAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
        savedVolume = -1;
        Log.d("IDMOBILE", "_unmuteSound");
    }

    /**
     * Saves the music stream's volume and sets its mute flag. Called just before an automatic
     * show on load.
     */
    private void _muteSound() {
        myAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The volume is read before muting so that the restore puts back the level that was set
        // before.
        savedVolume = myAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        myAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        Log.d("IDMOBILE", "muteSound");
    }

}
