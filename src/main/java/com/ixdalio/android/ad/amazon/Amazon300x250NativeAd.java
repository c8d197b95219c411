/*
 * Shows one 300x250 Amazon ad inside a NativeAdView and starts requesting it as soon as the object
 * is built. The constructor stores the app key and runs init, which adds the AdLayout child,
 * checks the key, registers the app with AdRegistration, attaches an AdListener and calls loadAd.
 * Results reach the inherited listener through that AdListener, and each stage is also recorded as
 * an analytics event. Because the key check runs inside the constructor, a listener attached
 * afterwards never hears about a missing key.
 */
package com.ixdalio.android.ad.amazon;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.analytics.Analytics;

public class Amazon300x250NativeAd extends NativeAdView {

    /**
     * Set in init and cleared by destroy, so null here means the view has been destroyed.
     */
    private AdLayout adView;
    private String appKey;


    public Amazon300x250NativeAd(Activity activity, String appKey) {
        super(activity);
        if (AdFactory.LOG) {
            Log.i("ADKIT", "Amazon300x250NativeAd: new instance: appKey=" + appKey);
        }
        // The key must be stored before init runs, since init reads it to register and load.
        this.appKey = appKey;
        init();
    }

    private void init() {
        AdSize adSize = AdSize.SIZE_300x250;
        // The cast relies on the view's context being the Activity handed to the constructor.
        adView = new AdLayout((Activity) getContext(), adSize);
        adView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        this.setGravity(Gravity.CENTER);
        addView(adView);

        if (AdFactory.LOG) {
            Log.i("ADKIT", "Amazon300x250NativeAd.init: appKey=" + appKey + " listener=" + listener);
        }
        // This check comes after the layout is added, so an instance with no key still holds an
        // empty AdLayout child until destroy removes it.
        if (appKey == null || "".equals(appKey)) {
            if (listener != null) {
                // Code 1 marks this local missing-key case; SDK failures below are reported as -1.
                listener.onAdFailedToLoad(1, "Amazon Application Key must not be null or empty");
            }
            return;
        }

        // AdRegistration holds process-wide static settings, so each new instance overwrites the
        // app key and test flag for every other Amazon ad in the app.
        AdRegistration.setAppKey(appKey);
        AdRegistration.enableTesting(AdFactory.TEST_ADS);
        AdRegistration.enableLogging(false);
        AdRegistration.registerApp(getContext());

        AdTargetingOptions adOptions = new AdTargetingOptions().enableGeoLocation(true);
        // The listener is attached before loadAd so no result from the request can arrive
        // unhandled.
        adView.setListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad, AdProperties adProperties) {
                if (AdFactory.LOG) {
                    Log.d("ADKIT", "Amazon300x250NativeAd.onAdLoaded");
                }
                Analytics.getInstance(getContext()).onEvent("amazon-native-loaded");
                if (listener != null) {
                    listener.onAdLoaded(Amazon300x250NativeAd.this);
                }
            }

            @Override
            public void onAdFailedToLoad(Ad ad, AdError adError) {
                if (AdFactory.LOG) {
                    Log.e("ADKIT", "Amazon300x250NativeAd.onAdFailedToLoad: ad=" + ad + " error=" + adError);
                }

                String errorDescription;

                // The name is used only for logging and the analytics suffix: NO_FILL, for
                // example, produces the event amazon-native-failed-no_fill, and any code not
                // listed produces amazon-native-failed-unknown.
                switch (adError.getCode()) {
                case NETWORK_ERROR:
                    errorDescription = "NETWORK_ERROR";
                    break;
                case NETWORK_TIMEOUT:
                    errorDescription = "NETWORK_TIMEOUT";
                    break;
                case NO_FILL:
                    errorDescription = "NO_FILL";
                    break;
                case INTERNAL_ERROR:
                    errorDescription = "INTERNAL_ERROR";
                    break;
                case REQUEST_ERROR:
                    errorDescription = "REQUEST_ERROR";
                    break;
                default:
                    errorDescription = "unknown";
                    break;
                }
                if (AdFactory.LOG) {
                    Log.e("ADKIT", "Amazon300x250NativeAd.onAdFailedToLoad: " + errorDescription + ", " + adError.getMessage()
                                + " listener=" + listener);
                }
                Analytics.getInstance(getContext()).onEvent("amazon-native-failed-" + errorDescription.toLowerCase());

                if (listener != null) {
                    // The caller gets -1 and the SDK message, not the mapped name.
                    listener.onAdFailedToLoad(-1, adError.getMessage());
                }
            }

            // Expanded, dismissed and collapsed events are only logged and never reach the
            // listener.
            @Override
            public void onAdExpanded(Ad ad) {
                if (AdFactory.LOG) {
                    Log.i("ADKIT", "Amazon300x250NativeAd.onAdExpanded: ad=" + ad);
                }
            }

            @Override
            public void onAdDismissed(Ad ad) {
                if (AdFactory.LOG) {
                    Log.i("ADKIT", "Amazon300x250NativeAd.onAdDismissed: ad=" + ad);
                }
            }

            @Override
            public void onAdCollapsed(Ad ad) {
                if (AdFactory.LOG) {
                    Log.i("ADKIT", "Amazon300x250NativeAd.onAdCollapsed: ad=" + ad);
                }
            }
        });

        adView.loadAd(adOptions);

        Analytics.getInstance(getContext()).onEvent("amazon-native-loading");
    }

    @Override
    public void destroy() {
        if (AdFactory.LOG) {
            Log.i("ADKIT", "Amazon300x250NativeAd.destroy: adView=" + adView);
        }
        // The null check makes a second destroy skip the SDK call and only clear the key again.
        if (adView != null) {
            adView.destroy();
            adView = null;
            removeAllViews();
        }
        this.appKey = null;
    }

    /**
     * Empty: lifecycle changes are not passed on to the AdLayout.
     */
    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.AMAZON;
    }


    /**
     * Simple class name plus the hash code in hex, such as Amazon300x250NativeAd@1b6d3586.
     */
    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    }

}
