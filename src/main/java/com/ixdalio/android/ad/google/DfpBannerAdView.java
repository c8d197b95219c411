/*
 * Shows a fixed-size Ad Manager banner and works through a list of ad unit ids in order, moving to
 * the next one whenever a load fails. The index field points at the current id.
 * setupAdManagerAdView replaces any existing child with a new banner view for that id, and every
 * such view shares the one AdListener built in init. load sends a request to the current view. On
 * failure the listener either advances index, rebuilds the view and loads again, or, at the last
 * id, reports the failure to the inherited listener. Event names carry "#index" only when more
 * than one id was given.
 */
package com.ixdalio.android.ad.google;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.view.ViewGroup;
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
import com.ixdalio.android.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class DfpBannerAdView extends BannerAdView {

    private static final boolean LOG = AdFactory.LOG;

    private AdManagerAdView adView = null;
    private List<String> adUnitIds = null;
    /**
     * Position of the current id in adUnitIds; it only grows, so the fallback chain runs at most
     * once per instance.
     */
    private int index = 0;
    /**
     * Passed to every request; may be null.
     */
    private Location location = null;
    /**
     * One listener shared by every banner view this instance creates, so it reads index at the
     * moment each event arrives.
     */
    private AdListener adListener;
    private AdSize adSize;

    public DfpBannerAdView(Context context, String adUnitId, String adSize, Location location) {
        super(context);
        if (LOG) {
            Log.i("IDMOBILE", "DfpBannerAdView: new instance: adUnitId=" + adUnitId);
        }
        // Wraps the single id in a one-element list so the same code runs, with no fallback left
        // after the first failure.
        adUnitIds = new ArrayList<>();
        adUnitIds.add(adUnitId);
        this.location = location;
        init(adSize);
    }

    public DfpBannerAdView(Context context, List<String> adUnitIds, String adSize, Location location) {
        super(context);
        if (LOG) {
            Log.i("IDMOBILE", "DfpBannerAdView: new instance: adUnitIds=" + adUnitIds);
        }
        // The list must hold at least one id, because init reads the entry at index 0 straight
        // away.
        this.adUnitIds = adUnitIds;
        this.location = location;
        init(adSize);
    }

    @Override
    public String getAdId() {
        // The id currently in use, or null when the list is null or empty.
        return adUnitIds != null && adUnitIds.size() != 0 ? adUnitIds.get(index) : null;
    }

    private void setupAdManagerAdView() {
        if (LOG) {
            Log.d("IDMOBILE", "DfpBannerAdView.setupAdManagerAdView: adSize=" + adSize);
        }
        // The only child is expected to be a banner view made here; it is destroyed before removal
        // so the old view stops before the new one takes its place.
        if (getChildCount() > 0) {
            if (LOG) {
                Log.d("IDMOBILE", "DfpBannerAdView.setupAdManagerAdView: destroying and removing existing AdManagerAdView");
            }
            ((AdManagerAdView) getChildAt(0)).destroy();
            removeAllViews();
        }
        adView = new AdManagerAdView(getContext());
        adView.setId(ViewUtil.generateViewId());
        adView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adView.setAdSizes(adSize);

        if (LOG) {
            Log.d("IDMOBILE", "DfpBannerAdView.setupAdManagerAdView: index=" + index + " adUnitId=" + adUnitIds.get(index));
        }
        adView.setAdUnitId(adUnitIds.get(index));
        adView.setAdListener(adListener);

        addView(adView);
    }

    private void init(String adSizeString) {

        // Parsed once; every replacement view reuses this size.
        adSize = Google.parse(adSizeString);
        if (LOG) {
            Log.d("IDMOBILE", "DfpBannerAdView.init: adSize=" + adSize);
        }
        adListener = new AdListener() {

            @Override
            public void onAdLoaded() {
                if (LOG) {
                    Log.i("IDMOBILE", "DfpBannerAdView.onAdLoaded: index=" + index + " adUnitId=" + adUnitIds.get(index));
                }
                if (LOG) {
                    Log.i("IDMOBILE", "DfpBannerAdView.onAdLoaded: width=" + getWidth() + " height=" + getHeight());
                }
                // For example, with three ids and the second one loading, the event is
                // "dfp-banner-loaded-#1".
                String eventName = adUnitIds.size() > 1 ? "dfp-banner-loaded-#" + index : "dfp-banner-loaded";
                Analytics.getInstance(getContext()).onEvent(eventName);
                if (listener != null) {
                    listener.onAdLoaded(DfpBannerAdView.this);
                }
            }

            @Override
            public void onAdOpened() {
                if (LOG) {
                    Log.i("IDMOBILE", "DfpBannerAdView.onAdOpened");
                }
            }

            @Override
            public void onAdClosed() {
                if (LOG) {
                    Log.i("IDMOBILE", "DfpBannerAdView.onAdClosed");
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                if (LOG) {
                    Log.e("IDMOBILE", "DfpBannerAdView.onAdFailedToLoad: error=" + error);
                }
                int errorCode = error.getCode();
                String message = Google.getAdmobErrorMessage(errorCode);
                if (LOG) {
                    Log.e("IDMOBILE", "DfpBannerAdView.onAdFailedToLoad: index=" + index + " errorCode=" + errorCode + " message=" + message);
                }
                String eventPrefix = adUnitIds.size() > 1 ? "dfp-banner-failed-#" + index : "dfp-banner-failed";
                // This suffix uses hyphens; a failure at index 0 of two ids with a message such as
                // "No Fill" gives "dfp-banner-failed-#0-no-fill".
                String eventSuffix = Google.getAdmobErrorMessage(errorCode).toLowerCase().replace(" ", "-");
                Analytics.getInstance(getContext()).onEvent(eventPrefix + "-" + eventSuffix);

                // With ids [A, B], a failure on A moves to B, rebuilds and loads again; a failure
                // on B passes B's error code and message to the listener.
                if (index == adUnitIds.size() - 1) {
                    if (LOG) {
                        Log.e("IDMOBILE", "DfpBannerAdView.onAdFailedToLoad: last index reached, listener=" + listener);
                    }
                    if (listener != null) {
                        listener.onAdFailedToLoad(errorCode, message);
                    }
                } else {
                    index++;
                    // The unit id is only set when a view is created, so the view must be rebuilt
                    // before the next load can use the new index.
                    setupAdManagerAdView();
                    load();
                }
            }
        };
        setupAdManagerAdView();
    }

    @Override
    public void destroy() {
        if (adView != null) {
            adView.destroy();
            adView = null;
            removeAllViews();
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
        if (LOG) {
            Log.d("IDMOBILE", "DfpBannerAdView.load: " + adUnitIds.size() + " ids");
        }

        PrivacyDao privacyDao = new PrivacyDao(getContext());
        Boolean useLocation = privacyDao.getUseLocation();
        if (useLocation == null) {
            useLocation = !privacyDao.getOptOut();
        }

        // Unlike the adaptive banners, this passes the location given to the constructor; the
        // second argument is the negation of the resolved flag.
        AdManagerAdRequest adRequest = Google.getAdManagerAdRequest(location, !useLocation);
        adView.loadAd(adRequest);
        String eventName = adUnitIds.size() > 1 ? "dfp-banner-loading-#" + index : "dfp-banner-loading";
        Analytics.getInstance(getContext()).onEvent(eventName);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (LOG) {
            Log.i("IDMOBILE", "DfpBannerAdView.onSizeChanged: w=" + w + " h=" + h + " oldw=" + oldw + " oldh=" + oldh);
        }
        super.onSizeChanged(w, h, oldw, oldh);

        // Converts to dp with rounding to the nearest value; the results are only written to the
        // log.
        if (w > 0 && h > 0) {

            // Compute ad size
            double density = getResources().getDisplayMetrics().density;
            int dpWidth = (int) Math.round(w / density);
            int dpHeight = (int) Math.round(h / density);
            if (LOG) {
                Log.d("IDMOBILE", "DfpBannerAdView.onSizeChanged: dpi, width=" + dpWidth + " height=" + dpHeight);
            }
        }
    }


    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.DFP;
    }
}
