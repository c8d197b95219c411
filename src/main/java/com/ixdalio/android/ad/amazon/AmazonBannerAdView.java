/*
 * Shows an Amazon banner of a chosen size inside a BannerAdView and requests it on demand. The
 * constructor only parses the size and adds the AdLayout child; registration with AdRegistration,
 * the AdListener and the ad request all happen in load, so a listener can be attached between
 * construction and load. Load results are forwarded to the inherited listener and each stage is
 * recorded as an analytics event. After destroy the key is null, which turns any later load into a
 * missing-key failure rather than a call on the released layout.
 */
package com.ixdalio.android.ad.amazon;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.Ad;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.analytics.Analytics;

public class AmazonBannerAdView extends BannerAdView
        implements Ad {

    /**
     * Created in init from the parsed size and set to null by destroy.
     */
    private AdLayout adView;
    /**
     * Also returned as the ad id; null after destroy.
     */
    private String appKey;


    public AmazonBannerAdView(Activity activity,
                              String appKey,
                              String size) {
        super(activity);
        if (AdFactory.LOG) {
            Log.i("ADKIT", "AmazonBannerAdView: new instance: appKey="
                    + appKey);
        }
        this.appKey = appKey;
        // An unsupported size name makes parseAmazon throw, so construction fails instead of
        // producing a view with no layout.
        init(size);
    }


    /**
     * Returns the Amazon app key rather than a per-placement id, so every banner built with the
     * same key reports the same id.
     */
    @Override
    public String getAdId() {
        return this.appKey;
    }


    private void init(String size) {
        AdSize adSize = Amazon.parseAmazon(size);
        adView = new AdLayout((Activity) getContext(), adSize);
        // The banner fills the parent's width, unlike the 300x250 view, which wraps its content.
        adView.setLayoutParams(
                new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));
        this.setGravity(Gravity.CENTER);
        addView(adView);
    }

    @Override
    public void destroy() {
        if (AdFactory.LOG) {
            Log.i("ADKIT", "AmazonBannerAdView.destroy: adView=" + adView);
        }
        if (adView != null) {
            adView.destroy();
            adView = null;
            removeAllViews();
        }
        this.appKey = null;
    }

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
     * Each call registers the app again, replaces the layout's listener and issues a new request,
     * so calling load twice replaces the listener and requests a second ad.
     */
    @Override
    public void load() {
        if (AdFactory.LOG) {
            Log.i("ADKIT", "AmazonBannerAdView.init: appKey=" + appKey
                    + " listener=" + listener);
        }
        // This check also protects the destroyed state: destroy nulls both the key and adView, so
        // returning here keeps the null adView from being used.
        if (appKey == null || "".equals(appKey)) {
            if (listener != null) {
                // Code 1 marks the local missing-key case; SDK failures are reported as -1 below.
                listener.onAdFailedToLoad(
                        1,
                        "Amazon Application Key must not be null or empty");
            }
            return;
        }

        // AdRegistration is static, process-wide state, so this overwrites the key and test flag
        // used by every other Amazon ad in the app.
        AdRegistration.setAppKey(appKey);
        AdRegistration.enableTesting(AdFactory.TEST_ADS);
        AdRegistration.enableLogging(false);
        AdRegistration.registerApp(getContext());

        AdTargetingOptions adOptions = new AdTargetingOptions()
                .enableGeoLocation(true);
        // Attached before loadAd so the result of this request always reaches this listener.
        adView.setListener(new AdListener() {
            @Override
            public void onAdLoaded(com.amazon.device.ads.Ad ad, AdProperties adProperties) {
                if (AdFactory.LOG) {
                    Log.d("ADKIT", "AmazonBannerAdView.onAdLoaded");
                }
                Analytics.getInstance(getContext()).onEvent(
                        "amazon-banner-loaded");
                if (listener != null) {
                    listener.onAdLoaded(AmazonBannerAdView.this);
                }
            }

            @Override
            public void onAdFailedToLoad(com.amazon.device.ads.Ad ad, AdError adError) {
                if (AdFactory.LOG) {
                    Log.e("ADKIT",
                            "AmazonBannerAdView.onAdFailedToLoad: ad=" + ad
                                    + " error=" + adError);
                }

                String errorDescription;

                // The name feeds only the log and the analytics suffix; REQUEST_ERROR, for
                // example, gives amazon-banner-failed-request_error, and any code not listed gives
                // amazon-banner-failed-unknown.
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
                    Log.e("ADKIT",
                            "AmazonBannerAdView.onAdFailedToLoad: "
                                    + errorDescription + ", "
                                    + adError.getMessage() + " listener="
                                    + listener);
                }
                Analytics.getInstance(getContext()).onEvent(
                        "amazon-banner-failed-"
                                + errorDescription.toLowerCase());

                if (listener != null) {
                    // The listener receives -1 with the raw SDK message, not the mapped name.
                    listener.onAdFailedToLoad(-1, adError.getMessage());
                }
            }

            // Expanded, dismissed and collapsed are only logged and are not passed to the
            // listener.
            @Override
            public void onAdExpanded(com.amazon.device.ads.Ad ad) {
                if (AdFactory.LOG) {
                    Log.i("ADKIT",
                            "AmazonBannerAdView.onAdExpanded: ad=" + ad);
                }
            }

            @Override
            public void onAdDismissed(com.amazon.device.ads.Ad ad) {
                if (AdFactory.LOG) {
                    Log.i("ADKIT",
                            "AmazonBannerAdView.onAdDismissed: ad=" + ad);
                }
            }

            @Override
            public void onAdCollapsed(com.amazon.device.ads.Ad ad) {
                if (AdFactory.LOG) {
                    Log.i("ADKIT",
                            "AmazonBannerAdView.onAdCollapsed: ad=" + ad);
                }
            }
        });

        adView.loadAd(adOptions);

        // Recorded once the request has been handed to the SDK; the loaded or failed event follows
        // from the callback.
        Analytics.getInstance(getContext()).onEvent("amazon-banner-loading");
    }
}
