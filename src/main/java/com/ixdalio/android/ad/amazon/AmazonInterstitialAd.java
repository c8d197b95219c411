/*
 * Wraps an Amazon interstitial behind the InterstitialAd base so it can be loaded and shown later.
 * The constructor registers the app with AdRegistration when a key is present; load builds a new
 * SDK interstitial, attaches an AdListener and starts the request; show displays it. Load results
 * go to the inherited listener, and every stage is recorded as an analytics event under the
 * amazon-interstitial prefix. Unlike the banner and native views, failures are reported with the
 * error code's enum ordinal and a message that includes the mapped name.
 */
package com.ixdalio.android.ad.amazon;

import android.app.Activity;
import android.util.Log;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.Ad;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.analytics.Analytics;

public class AmazonInterstitialAd extends InterstitialAd implements Ad {

    /**
     * Kept for creating the SDK interstitial and for analytics; null after destroy.
     */
    private Activity activity;
    private String appKey;

    /**
     * Replaced on every load and cleared by destroy, so a non-null value means load ran since
     * construction or the last destroy.
     */
    private com.amazon.device.ads.InterstitialAd interstitial;


    public AmazonInterstitialAd(Activity activity, String appKey) {
        super(activity);
        this.activity = activity;
        this.appKey = appKey;
        init();
    }


    private void init() {

        // Registration is skipped for a missing key; load then reports the failure instead.
        if (appKey != null && !"".equals(appKey)) {
            AdRegistration.setAppKey(appKey);
            AdRegistration.enableTesting(AdFactory.TEST_ADS);
            AdRegistration.enableLogging(false);
            // AdRegistration is static, so this changes the key and test flag for all Amazon ads
            // in the process.
            AdRegistration.registerApp(activity);
        }
    }

    @Override
    public void load() {
        // After destroy the key is null, so load stops here and reports the missing key rather
        // than using the cleared activity.
        if (appKey == null || "".equals(appKey)) {
            if (listener != null) {
                listener.onAdFailedToLoad(1,
                        "Amazon Application Key must not be null or empty");
            }
            return;
        }

        // A fresh SDK object per call means a second load drops the earlier interstitial and its
        // listener.
        interstitial = new com.amazon.device.ads.InterstitialAd(activity);

        AdTargetingOptions adOptions = new AdTargetingOptions().enableGeoLocation(true);
        interstitial.setListener(new AdListener() {
            @Override
            public void onAdLoaded(com.amazon.device.ads.Ad ad, AdProperties adProperties) {
                if (AdFactory.LOG) {
                    Log.i("ADKIT", "AmazonInterstitialAd.load.onAdLoaded: listener=" + listener);
                }
                Analytics.getInstance(activity).onEvent("amazon-interstitial-loaded");
                if (listener != null) {
                    listener.onAdLoaded(AmazonInterstitialAd.this);
                }
            }

            @Override
            public void onAdFailedToLoad(com.amazon.device.ads.Ad ad, AdError adError) {
                if (AdFactory.LOG) {
                    Log.e("ADKIT", "AmazonInterstitialAd.load.onAdFailedToLoad: ad=" + ad + " error=" + adError);
                }

                String errorDescription;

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
                    Log.e("ADKIT", "AmazonInterstitialAd.load.onAdFailedToLoad: " + errorDescription + ", " + adError.getMessage());
                }
                Analytics.getInstance(activity).onEvent("amazon-interstitial-failed-" + errorDescription.toLowerCase());

                if (listener != null) {
                    // The code is the error's position in the SDK enum, and the message joins the
                    // mapped name and SDK text, for example "NO_FILL, " followed by the SDK
                    // message; any code not listed is named unknown.
                    listener.onAdFailedToLoad(adError.getCode().ordinal(), errorDescription + ", " + adError.getMessage());
                }
            }

            // Expanded, dismissed and collapsed are only logged and never reach the listener.
            @Override
            public void onAdExpanded(com.amazon.device.ads.Ad ad) {
                if (AdFactory.LOG) {
                    Log.i("ADKIT", "AmazonInterstitialAd.load.onAdExpanded: ad=" + ad);
                }
            }

            @Override
            public void onAdDismissed(com.amazon.device.ads.Ad ad) {
                if (AdFactory.LOG) {
                    Log.i("ADKIT", "AmazonInterstitialAd.load.onAdDismissed: ad=" + ad);
                }
            }

            @Override
            public void onAdCollapsed(com.amazon.device.ads.Ad ad) {
                if (AdFactory.LOG) {
                    Log.i("ADKIT", "AmazonInterstitialAd.load.onAdCollapsed: ad=" + ad);
                }
            }
        });

        interstitial.loadAd(adOptions);

        Analytics.getInstance(activity).onEvent("amazon-interstitial-loading");
    }


    @Override
    public void show() {
        // The null check only shows that load has been called; it does not wait for onAdLoaded, so
        // the showing event is recorded whenever showAd is called.
        if (interstitial != null) {
            interstitial.showAd();
            Analytics.getInstance(activity).onEvent("amazon-interstitial-showing");
        }
    }

    @Override
    public void destroy() {
        // Only references are dropped; the SDK object gets no destroy call, and show does nothing
        // afterwards because interstitial is null.
        interstitial = null;
        activity = null;
        appKey = null;
    }

    /**
     * Empty: lifecycle changes are not passed on to the SDK interstitial.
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

}
