/*
 * Wraps an AdMob AdView as a BannerAdView. The constructor builds the view with a size parsed by
 * Google.parse. load() builds a request from the stored privacy choices. The AdView's listener
 * turns SDK events into analytics events and into calls on the inherited listener. destroy()
 * clears adView, and the listener checks that field to tell a load that arrives late from one that
 * is still live.
 */
package com.ixdalio.android.ad.google;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.PrivacyDao;

public class GoogleBannerAdView extends BannerAdView {
	
	private String adUnitId;
	private AdView adView;
	private Location location;

	/**
	 * adUnitId and location must be assigned before init runs, because init hands adUnitId to the
	 * AdView.
	 */
	public GoogleBannerAdView(Context context, String adUnitId, String sizeName, Location location) {
		super(context);
		if (AdFactory.LOG) Log.i("IDMOBILE", this + ".new: adUnitId=" + adUnitId);
		this.adUnitId = adUnitId;

		this.location = location;

		init(sizeName);
	}
	
	private void init(final String sizeName) {
		if (AdFactory.LOG) Log.i("IDMOBILE", this + ".init: size=" + sizeName);

		// Centers the wrap-content AdView horizontally.
		setGravity(Gravity.CENTER_HORIZONTAL);

		adView = new AdView(getContext());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		adView.setLayoutParams(layoutParams);
		final AdSize adSize = Google.parse(sizeName);
		if (AdFactory.LOG) Log.i("IDMOBILE", this + ".init: adSize=" + adSize);
		adView.setAdSize(adSize);
		adView.setAdUnitId(adUnitId);
		addView(adView);

		if (AdFactory.LOG) Log.d("IDMOBILE", this + ".init: size=" + adSize + " adId=" + adUnitId);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdClicked() {
				if (AdFactory.LOG) Log.d("IDMOBILE", GoogleBannerAdView.this + ".onAdClicked");
				Analytics.getInstance(getContext()).
					onEvent("admob-banner-clicked");
			}

			@Override
			public void onAdClosed() {
				if (AdFactory.LOG) Log.d("IDMOBILE", GoogleBannerAdView.this + ".onAdClosed");
			}

			@Override
			public void onAdFailedToLoad(LoadAdError adError) {
				int errorCode = adError.getCode();
				String errorMessage = Google.getAdmobErrorMessage(errorCode);
				if (AdFactory.LOG) Log.e("IDMOBILE", GoogleBannerAdView.this + ".onAdFailedToLoad: errorCode=" + errorCode);
				// Builds the event suffix from the mapped text, so no fill becomes
				// admob-banner-failed-no_fill. This class uses underscores here, while the
				// interstitial uses hyphens.
				String msg = errorMessage.toLowerCase().replace(" ", "_");
				Analytics.getInstance(
						getContext()).onEvent("admob-banner-failed-" + msg);
				if (listener != null) {
					listener.onAdFailedToLoad(errorCode, errorMessage);
				}
			}

			@Override
			public void onAdImpression() {
				if (AdFactory.LOG) Log.d("IDMOBILE", GoogleBannerAdView.this + ".onAdImpression");
			}

			@Override
			public void onAdLoaded() {
				if (AdFactory.LOG) Log.i("IDMOBILE", GoogleBannerAdView.this + ".onAdLoaded");
				// adView is null only after destroy(). A load that completes late is therefore
				// recorded as destroyed and is not reported to the listener.
				if (adView == null) {
					Analytics.getInstance(getContext()).onEvent(
							"admob-banner-destroyed");
				}
				else {
					Analytics.getInstance(getContext()).onEvent(
							"admob-banner-loaded");
					if (listener != null) {
						listener.onAdLoaded(GoogleBannerAdView.this);
					}
				}
			}

			@Override
			public void onAdOpened() {
				if (AdFactory.LOG) Log.i("IDMOBILE", GoogleBannerAdView.this + ".onAdOpened");
			}
		});
	}

	@Override
	public void destroy() {
		if (AdFactory.LOG) Log.i("IDMOBILE", this + ".destroy: adView=" + adView);
		// The null check makes repeated destroy() calls harmless. The view is detached before the
		// SDK view is destroyed.
		if (adView != null) {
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
	public AdNetwork getAdNetwork() {
		return AdNetwork.ADMOB;
	}

	@Override
	public void load() {
		PrivacyDao privacyDao = new PrivacyDao(getContext());

		// A stored location choice wins. When none is stored, consent is the inverse of the
		// opt-out flag. A non-personalized request follows when consent is false; for example, no
		// stored choice and opt-out true gives npa=1.
		Boolean consent = privacyDao.getUseLocation();
		if (consent == null) {
			consent = !privacyDao.getOptOut();
		}
		com.google.android.gms.ads.AdRequest adRequest = Google.getAdRequest(location, !consent);

		// Requires adView, so load() belongs before destroy().
		adView.loadAd(adRequest);

		Analytics.getInstance(getContext()).onEvent("admob-banner-loading");
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
	}

	@Override
    public String getAdId() {
        return adUnitId;
    }

}
