/*
 * Wraps one Ad Manager banner view whose adaptive size, anchored or inline, is fixed in the
 * constructor from this view's width or, before layout, from the window width. The constructor
 * creates and attaches the child view, sets its unit id and size, and installs a listener. That
 * listener logs, records analytics events, reports load success or failure to the inherited
 * listener and then calls through to the base AdListener. Nothing is requested until load() is
 * called. destroy removes and destroys the child and nulls the field, after which load, pause and
 * resume do nothing.
 */
package com.ixdalio.android.ad.google;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.PrivacyDao;

public class DfpAdaptiveBannerAdView extends BannerAdView {

    /**
     * Read only by getAdSize to choose between anchored and inline adaptive sizing.
     */
    private final boolean anchored;
    private final String adUnitId;
    private AdManagerAdView adView;

    public DfpAdaptiveBannerAdView(Context context, String adUnitId, boolean anchored) {
        super(context);
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", this + ".new: adUnitId=" + adUnitId);
        }
        this.adUnitId = adUnitId;
        this.anchored = anchored;

        adView = new AdManagerAdView(context);
        // Full width with wrap-content height, so the child takes the height of the banner it
        // loads; the container's gravity centers it.
        adView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER);
        addView(adView);
        
        adView.setAdUnitId(adUnitId);
        // The size is computed during construction, when getWidth is normally still 0, so
        // getAdWidth usually falls back to the window width.
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", DfpAdaptiveBannerAdView.this + ".onAdLoaded");
                }

                // A load can finish after destroy has nulled adView; then only a "destroyed" event
                // is recorded and the caller is not told about the load.
                if (adView == null) {
                    Analytics.getInstance(getContext()).onEvent("dfp-adaptive-banner-destroyed");
                } else {
                    Analytics.getInstance(getContext()).onEvent("dfp-adaptive-banner-loaded");
                    if (listener != null) {
                        listener.onAdLoaded(DfpAdaptiveBannerAdView.this);
                    }
                }

                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", DfpAdaptiveBannerAdView.this + ".onAdOpened");
                }
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                if (AdFactory.LOG) {
                    Log.d("IDMOBILE", DfpAdaptiveBannerAdView.this + ".onAdClosed");
                }
                super.onAdClosed();
            }

            @Override
            public void onAdSwipeGestureClicked() {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", DfpAdaptiveBannerAdView.this + ".onAdOpened");
                }
                super.onAdSwipeGestureClicked();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                int errorCode = error.getCode();
                String message = Google.getAdmobErrorMessage(errorCode);
                if (AdFactory.LOG) {
                    Log.e("IDMOBILE", DfpAdaptiveBannerAdView.this + ".onAdFailedToLoad: errorCode:" + errorCode + " message:" + message);
                }

                // Lowercases the error text and turns spaces into underscores; a message such as
                // "Internal Error" gives the event "dfp-adaptive-banner-failed-internal_error".
                String eventSuffix = message.toLowerCase().replace(" ", "_");
                Analytics.getInstance(getContext()).onEvent("dfp-adaptive-banner-failed-" + eventSuffix);

                if (listener != null) {
                    listener.onAdFailedToLoad(errorCode, message);
                }

                super.onAdFailedToLoad(error);
            }

            @Override
            public void onAdClicked() {
                if (AdFactory.LOG) {
                    Log.d("IDMOBILE", DfpAdaptiveBannerAdView.this + ".onAdClicked");
                }
                Analytics.getInstance(getContext()).onEvent("dfp-adaptive-banner-clicked");
                super.onAdClicked();
            }

            @Override
            public void onAdImpression() {
                if (AdFactory.LOG) {
                    Log.d("IDMOBILE", DfpAdaptiveBannerAdView.this + ".onAdImpression");
                }
                super.onAdImpression();
            }
        });
    }

    @Override
    public void destroy() {
        if (adView != null) {
            // Detaches the child before destroying it; nulling the field marks this instance as
            // destroyed for load, pause and resume.
            removeAllViews();
            adView.destroy();
            adView = null;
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
    public void load() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", this + ".load: adView:" + adView);
        }
        if (adView != null) {

            // A stored location preference wins; when it is null, location use is on unless the
            // user opted out.
            PrivacyDao privacyDao = new PrivacyDao(getContext());
            Boolean useLocation = privacyDao.getUseLocation();
            if (useLocation == null) {
                useLocation = !privacyDao.getOptOut();
            }
            // Sends no explicit location and passes the negation of the resolved flag. Each call
            // builds a fresh request, so calling load again asks for a new ad on the same view.
            AdManagerAdRequest adRequest = Google.getAdManagerAdRequest(null, !useLocation);
            adView.loadAd(adRequest);
            Analytics.getInstance(getContext()).onEvent("dfp-adaptive-banner-loading");
        } else {
            if (AdFactory.LOG) {
                Log.i("IDMOBILE", this + ".load: already destroyed");
            }
        }
    }


    /**
     * Retrieve the width of the banner, falling back to the screen width when this view has no size yet
     *
     * @return Ad width in dp
     */
    private int getAdWidth() {

        // Pixel width of this view, which is 0 until it has been laid out.
        float adWidthPixels = getWidth();
        if (adWidthPixels == 0) {
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            // Below API 30 (R) the width comes from the default display's metrics; from API 30 it
            // comes from the bounds of the current window.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {

                DisplayMetrics displayMetrics = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                adWidthPixels = displayMetrics.widthPixels;
            } else {
                WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();
                Rect bounds = windowMetrics.getBounds();

                if (AdFactory.LOG) {
                    Log.d("IDMOBILE", this + ".getAdSize: adWidthPixels:" + adWidthPixels);
                }

                // If the ad hasn't been laid out, default to the full screen width.
                if (adWidthPixels == 0) {
                    adWidthPixels = bounds.width();
                    if (AdFactory.LOG) {
                        Log.d("IDMOBILE", this + ".getAdSize: this has no size, using bounds, adWidthPixels:" + adWidthPixels);
                    }
                }
            }
        }

        // Pixels to dp with truncation; 1080 px at density 2.625 gives 411.4, so 411 dp.
        int adWidth = (int) (adWidthPixels / getResources().getDisplayMetrics().density);
        if (AdFactory.LOG) {
            Log.d("IDMOBILE", this + ".getAdWidth: adWidth:" + adWidth);
        }
        return adWidth;
    }


    private AdSize getAdSize() {
        int adWidth = getAdWidth();
        if (AdFactory.LOG) {
            Log.d("IDMOBILE", this + ".getAdSize: adWidth:" + adWidth);
        }

        AdSize adSize;
        // In both cases the SDK picks the height for this width in the current orientation; the
        // anchored size is meant for a banner fixed at a screen edge, the inline size for one
        // placed within content.
        if (anchored) {
            adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getContext(), adWidth);
        } else {
            adSize = AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(getContext(), adWidth);
        }

        if (AdFactory.LOG) {
            Log.d("IDMOBILE", this + ".getAdSize: size:" + adSize);
        }
        return adSize;
    }


    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.DFP_ADAPTIVE;
    }


    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    }


    @Override
    public String getAdId() {
        // The single unit id given at construction; it never changes.
        return adUnitId;
    }
}
