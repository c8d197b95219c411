/*
 * Full-screen ad backed by the SDK interstitial. Each load clears the ready flag, creates a fresh
 * SDK ad with a new listener and requests it. The listener sets ready when an ad arrives, records
 * analytics events, and forwards load, failure and dismissal to the common listener, with
 * dismissal reported as onAdSkipped. show displays the ad only once it is ready and otherwise
 * records the request in doShow. destroy releases the SDK ad and clears the context and listener,
 * after which the callbacks skip analytics and notifications.
 */
package com.ixdalio.android.ad.facebook;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.analytics.Analytics;

public class FacebookInterstitialAd extends InterstitialAd {

	private String placementId;
	private com.facebook.ads.InterstitialAd interstitialAd;
	private com.facebook.ads.InterstitialAdListener adListener;

	/**
	 * True only between onAdLoaded and the next load or destroy.
	 */
	private boolean ready = false;
	/**
	 * Set when show is called before an ad is ready, and cleared when an ad is shown.
	 */
	private boolean doShow = false;

	public FacebookInterstitialAd(Context context, String placementId) {
		super(context);
		this.placementId = placementId;

		Facebook.initialize(context);

		if (AdFactory.TEST_ADS) {
			Facebook.registerFacebookTestDevices();
		}
	}

	@Override
	public void load() {
		// Reset so show cannot display an earlier ad while the new request is pending.
		ready = false;
		interstitialAd = new com.facebook.ads.InterstitialAd(context, placementId);

		adListener = new com.facebook.ads.InterstitialAdListener() {

			@Override
			public void onError(Ad ad, AdError adError) {
				if (AdFactory.LOG) {
					Log.e("IDMOBILE",
							"FacebookInterstitialAd.onError: errorCode="
									+ adError.getErrorCode()
									+ " errorMessage="
									+ adError.getErrorMessage());
				}

				String errorKey = adError.getErrorMessage().toLowerCase().replace(" ", "_");
				// Context is null after destroy, so a late callback skips analytics instead of
				// passing null to it.
				if (context != null) {
					Analytics.getInstance(context).onEvent("facebook-interstitial-failed-" + errorKey);
				}

				if (listener != null) {
					listener.onAdFailedToLoad(
							adError.getErrorCode(),
							adError.getErrorMessage());
				}
			}

			@Override
			public void onAdLoaded(Ad ad) {
				if (AdFactory.LOG) {
					Log.e("IDMOBILE",
							"FacebookInterstitialAd.onAdLoaded: ad="
									+ ad);
				}
				ready = true;

				if (context != null) {
					Analytics.getInstance(context).onEvent("facebook-interstitial-loaded");
				}

				if (listener != null) {
					if (AdFactory.LOG) {
						Log.e("IDMOBILE",
								"FacebookInterstitialAd.onAdLoaded: triggering listener");
					}
					listener.onAdLoaded(FacebookInterstitialAd.this);
				}
			}

			@Override
			public void onAdClicked(Ad ad) {
				if (context != null) {
					Analytics.getInstance(context).onEvent("facebook-interstitial-clicked");
				}
			}

			@Override
			public void onLoggingImpression(Ad ad) {
			}

			@Override
			public void onInterstitialDisplayed(Ad ad) {
			}

			@Override
			public void onInterstitialDismissed(Ad ad) {
				// Closing the ad is reported to the common listener as a skip.
				if (listener != null) {
					listener.onAdSkipped(FacebookInterstitialAd.this);
				}
			}
		};

		if (interstitialAd != null) { interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(adListener).build()); }

		if (context != null) {
			Analytics.getInstance(context).onEvent("facebook-interstitial-loading");
		}
	}

	@Override
	public void show() {
		if (AdFactory.LOG) {
			Log.d("IDMOBILE",
					"FacebookInterstitialAd.show: ready="+ready+" doShow="+doShow);
		}
		// All three checks are needed: ready comes from onAdLoaded, while the ad and the context
		// are cleared by destroy.
		if (ready && interstitialAd != null && context != null) {
			doShow = false;
			interstitialAd.show();

			Analytics.getInstance(context).onEvent("facebook-interstitial-shown");
		} else {
			doShow = true;
		}
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void destroy() {
		if (AdFactory.LOG) {
			Log.d("IDMOBILE",
					"FacebookInterstitialAd.destroy");
		}
		if (interstitialAd != null) {
			interstitialAd.destroy();
		}
		interstitialAd = null;

		// Clearing context and listener keeps callbacks that arrive after destroy from reaching
		// analytics or the caller.
		context = null;
		ready = false;
		listener = null;
	}

	@Override
	public AdNetwork getAdNetwork() {
		return AdNetwork.FACEBOOK;
	}

}
