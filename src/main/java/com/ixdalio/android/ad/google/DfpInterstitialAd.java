/*
 * Loads an Ad Manager interstitial on request and shows it later over the context's Activity. load
 * builds a request from the stored location and the saved privacy choice. On success it keeps the
 * returned ad, attaches a full-screen callback and then tells the listener, which may call show.
 * The callback clears the kept ad when it is dismissed or fails to show, reporting dismissal as
 * onAdSkipped and a show failure as onAdFailedToLoad. pause and resume do nothing.
 */
package com.ixdalio.android.ad.google;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.PrivacyDao;

public class DfpInterstitialAd extends InterstitialAd {

	private String adUnitId;
	private Location location;

	/**
	 * Holds the loaded ad between the load callback and show; null means not loaded, dismissed,
	 * failed to load or show, or destroyed.
	 */
	private AdManagerInterstitialAd interstitial = null;

	public DfpInterstitialAd(final Context pContext, final String pAdUnitId, final Location pLocation) {
		super(pContext);
		if (AdFactory.LOG) {
			Log.i("IDMOBILE", "DfpInterstitialAd.new: adUnitId=" + pAdUnitId);
		}

		adUnitId = pAdUnitId;
		location = pLocation;
	}

	@Override
	public void load() {
		if (AdFactory.LOG) {
			Log.i("IDMOBILE", "DfpInterstitialAd.load");
		}

		// A saved location choice takes precedence; when none is stored, location is allowed
		// unless the user opted out.
		PrivacyDao privacyDao = new PrivacyDao(context);
		Boolean useLocation = privacyDao.getUseLocation();
		if (useLocation == null) {
			useLocation = !privacyDao.getOptOut();
		}

		AdManagerAdRequest adRequest = Google.getAdManagerAdRequest(location, !useLocation);

		AdManagerInterstitialAd.load(context, adUnitId, adRequest, new AdManagerInterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(AdManagerInterstitialAd pInterstitialAd) {
				interstitial = pInterstitialAd;

				if (AdFactory.LOG) {
					Log.i("IDMOBILE", "DfpInterstitialAd.load.onAdLoaded: listener=" + listener);
				}

				Analytics.getInstance(context).onEvent("dfp-interstitial-loaded");

				// The full-screen callback is attached before the listener is told, so it is in place
				// when the listener shows the ad.
				interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {

					@Override
					public void onAdClicked() {
						if (AdFactory.LOG) {
							Log.i("IDMOBILE", "DfpInterstitialAd.load.onAdClicked");
						}

						Analytics.getInstance(context).onEvent("dfp-interstitial-clicked");
					}

					@Override
					public void onAdDismissedFullScreenContent() {
						if (AdFactory.LOG) {
							Log.i("IDMOBILE", "DfpInterstitialAd.onAdDismissedFullScreenContent");
						}

						// Clearing after dismissal makes a later show log "not ready" until load
						// succeeds again.
						interstitial = null;

						if (listener != null) {
							listener.onAdSkipped(DfpInterstitialAd.this);
						}
					}

					@Override
					public void onAdFailedToShowFullScreenContent(AdError adError) {
						if (AdFactory.LOG) {
							Log.e("IDMOBILE", "DfpInterstitialAd.onAdFailedToShowFullScreenContent: adError=" + adError);
						}

						interstitial = null;

						int code = adError.getCode();
						// A show failure goes to the listener's onAdFailedToLoad with this
						// hyphenated cause, e.g. "Ab Cd" becomes "ab-cd".
						String cause = Google.getAdmobErrorMessage(code).toLowerCase().replace(" ", "-");

						if (AdFactory.LOG) {
							Log.d("IDMOBILE", "DfpInterstitialAd.onAdFailedToShowFullScreenContent: cause=" + cause);
						}

						Analytics.getInstance(context).onEvent("dfp-interstitial-failed-" + cause);

						if (listener != null) {
							listener.onAdFailedToLoad(code, cause);
						}
					}

					@Override
					public void onAdImpression() {
						if (AdFactory.LOG) {
							Log.i("IDMOBILE", "DfpInterstitialAd.onAdImpression");
						}
					}

					@Override
					public void onAdShowedFullScreenContent() {
						if (AdFactory.LOG) {
							Log.i("IDMOBILE", "DfpInterstitialAd.onAdShowedFullScreenContent");
						}

						Analytics.getInstance(context).onEvent("dfp-interstitial-shown");
					}
				});

				if (listener != null) {
					listener.onAdLoaded(DfpInterstitialAd.this);
				}
			}

			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				Log.d("IDMOBILE", loadAdError.toString());
				interstitial = null;
				if (listener != null) {
					// Unlike a show failure, the listener here gets the unchanged message and no
					// analytics event is recorded.
					listener.onAdFailedToLoad(loadAdError.getCode(), Google.getAdmobErrorMessage(loadAdError.getCode()));
				}
			}
		});
	}

	@Override
	public void show() {
		if (AdFactory.LOG) {
			Log.i("IDMOBILE", "GoogleInterstitialAd.show: interstitial=" + interstitial);
		}

		if (interstitial != null) {
			// show requires the context to be an Activity; any other Context makes this cast throw
			// ClassCastException.
			interstitial.show((Activity) context);
			Analytics.getInstance(context).onEvent("dfp-interstitial-showing");
		} else {
			if (AdFactory.LOG) {
				Log.e("IDMOBILE", "GoogleInterstitialAd.show: not ready");
			}
		}
	}

	@Override
	public void destroy() {
		if (AdFactory.LOG) {
			Log.i("IDMOBILE", "DfpInterstitialAd.destroy");
		}

		// Only drops the reference, so a later show logs "not ready".
		interstitial = null;
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public AdNetwork getAdNetwork() {
		return AdNetwork.DFP;
	}

}
