/*
 * Hosts one Google Mobile Ads AdView inside this container and requests a single inline adaptive
 * banner when the container is first laid out with a positive size, not when a caller asks for it.
 * The constructor wires the AdView's listener, which records analytics events and forwards load
 * success or failure to the inherited listener. onSizeChanged converts the measured pixel width to
 * dp, lets the SDK pick the banner size for that width and starts the request. The adRequest field
 * doubles as a "request already sent" flag. destroy, pause and resume are passed on to the AdView
 * while it still exists.
 */
package com.ixdalio.android.ad.google;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.PrivacyDao;

public class AdmobInlineAdaptiveBannerNativeAdView extends NativeAdView {

    private final String adUnitId;
    private AdView adView;
    /**
     * Stays null until the first request is sent; onSizeChanged checks it so later size changes do
     * not start another load.
     */
    private AdRequest adRequest = null;

    public AdmobInlineAdaptiveBannerNativeAdView(Context context, String adUnitId) {
        super(context);
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", this + ".new: adUnitId=" + adUnitId);
        }

        this.adUnitId = adUnitId;
        adView = new AdView(getContext());
        // The SDK calls these methods; only load success and failure reach the caller, while
        // clicks only feed analytics and the other events only log.
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                if (AdFactory.LOG) {
                    Log.d("IDMOBILE", AdmobInlineAdaptiveBannerNativeAdView.this + ".onAdLoaded: adUnitId:" + adUnitId);
                }
                Analytics.getInstance(getContext()).onEvent("admob-inline-adaptive-banner-native-loaded");
                if (listener != null) {
                    listener.onAdLoaded(AdmobInlineAdaptiveBannerNativeAdView.this);
                }
            }

            @Override
            public void onAdClosed() {
                if (AdFactory.LOG) {
                    Log.d("IDMOBILE", AdmobInlineAdaptiveBannerNativeAdView.this + ".onAdClosed: adUnitId:" + adUnitId);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                int errorCode = error.getCode();
                String message = Google.getAdmobErrorMessage(errorCode);
                if (AdFactory.LOG) {
                    Log.e("IDMOBILE", AdmobInlineAdaptiveBannerNativeAdView.this + ".onAdFailedToLoad: errorCode=" + errorCode + " message="
                            + message + " adUnitId:" + adUnitId);
                }
                // Lowercases the readable error text and swaps spaces for underscores so it fits
                // in an event name; a message such as "Network Error" becomes "network_error".
                String eventSuffix = message.toLowerCase().replace(" ", "_");
                Analytics.getInstance(getContext()).onEvent("admob-inline-adaptive-banner-native-failed-" + eventSuffix);

                if (listener != null) {
                    listener.onAdFailedToLoad(errorCode, message);
                }
            }

            @Override
            public void onAdOpened() {
                if (AdFactory.LOG) {
                    Log.d("IDMOBILE", AdmobInlineAdaptiveBannerNativeAdView.this + ".onAdOpened: adUnitId:" + adUnitId);
                }
            }

            @Override
            public void onAdClicked() {
                if (AdFactory.LOG) {
                    Log.d("IDMOBILE", AdmobInlineAdaptiveBannerNativeAdView.this + ".onAdClicked: adUnitId:" + adUnitId);
                }
                Analytics.getInstance(getContext()).onEvent("admob-inline-adaptive-banner-native-clicked");
            }

            @Override
            public void onAdImpression() {
                if (AdFactory.LOG) {
                    Log.d("IDMOBILE", AdmobInlineAdaptiveBannerNativeAdView.this + ".onAdImpression: adUnitId:" + adUnitId);
                }
            }

        });
        adView.setAdUnitId(adUnitId);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER);
        addView(adView);

        // Reserves 250 dp of height, converted to pixels, so the container has room before an ad
        // arrives; at density 3.0 this is 750 px.
        final int minHeight = (int) Math.round(getResources().getDisplayMetrics().density * 250.0);
        setMinimumHeight(minHeight);

        if (AdFactory.LOG) {
            Log.v("IDMOBILE", AdmobInlineAdaptiveBannerNativeAdView.this + ".init: width=" + getWidth() + " height=" + getHeight()
                    + " adUnitId:" + adUnitId);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", this + ".onSizeChanged: w=" + w + " h=" + h + " oldw=" + oldw + " oldh=" + oldh + " adUnitId:" + adUnitId);
        }
        super.onSizeChanged(w, h, oldw, oldh);

        // The request is sent only for a positive size, only once per instance, and only before
        // destroy has cleared adView.
        if (w > 0 && h > 0 && adRequest == null && adView != null) {

            // Compute ad size
            double density = getResources().getDisplayMetrics().density;
            // Pixels to dp, rounded down so the banner never asks for more width than the view
            // has; 1080 px at density 2.75 gives 392.7, so 392 dp.
            int dpWidth = (int) Math.floor(w / density);
            int dpHeight = (int) Math.floor(h / density);
            if (AdFactory.LOG) {
                Log.d("IDMOBILE", this + ".onSizeChanged: dpi, width=" + dpWidth + " height=" + dpHeight);
            }

            // For an inline adaptive size the SDK chooses the height for this width in the current
            // orientation.
            final AdSize adSize = AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(getContext(), dpWidth);
            if (AdFactory.LOG) {
                Log.d("IDMOBILE", this + ".onSizeChanged: adSize=" + adSize);
            }

            // setup ad view and request
            AdManagerAdView adManagerAdView = new AdManagerAdView(getContext());
            adManagerAdView.setAdUnitId(adUnitId);
            adView.setAdSize(adSize);

            PrivacyDao privacyDao = new PrivacyDao(getContext());
            // A stored location preference wins; when none is stored (null), location use follows
            // the general setting and is on unless the user opted out.
            Boolean useLocation = privacyDao.getUseLocation();
            if (useLocation == null) {
                useLocation = !privacyDao.getOptOut();
            }

            // Sends no explicit location and passes the negation of the resolved flag. Storing the
            // request in the field keeps this block from running again.
            adRequest = Google.getAdManagerAdRequest(null, !useLocation);
            adView.loadAd(adRequest);
            Analytics.getInstance(getContext()).onEvent("admob-inline-adaptive-banner-native-loading");

        }
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.ADMOB_ADAPTIVE;
    }


    @Override
    public void destroy() {
        // Once adView is null, onSizeChanged, resume and pause all skip their work.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        if (adRequest != null) {
            adRequest = null;
        }
    }


    @Override
    public void resume() {
        if (adView != null) {
            adView.resume();
        }
    }


    @Override
    public void pause() {
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public String toString() {
        // Class name plus identity hash; this is the prefix of every log line above.
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    }
}
