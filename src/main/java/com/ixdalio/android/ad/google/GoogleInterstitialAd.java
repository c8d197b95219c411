/*
 * Wraps an AdMob interstitial as an InterstitialAd. load() requests an ad using the same
 * privacy-based personalization as the banner and keeps the loaded ad in interstitial, and show()
 * presents it. Load, show and dismissal outcomes go to analytics and to the inherited listener.
 * Dismissal is reported as onAdSkipped, and a failure to show is reported through
 * onAdFailedToLoad. The field is cleared after dismissal, on either failure and on destroy(), so
 * show() does nothing but log until the next successful load.
 */
package com.ixdalio.android.ad.google;

import android.app.Activity;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.PrivacyDao;

import java.util.Locale;

public class GoogleInterstitialAd extends InterstitialAd {
	
	private String adUnitId;
	private Location location;
	/**
	 * Non-null only from a successful load until dismissal, a failed show or destroy(); show()
	 * checks it before presenting.
	 */
	private com.google.android.gms.ads.interstitial.InterstitialAd interstitial = null;

	public GoogleInterstitialAd(Activity context, String adUnitId, Location location) {
		super(context);
		if (AdFactory.LOG) Log.i("IDMOBILE", "GoogleInterstitialAd.new: adUnitId=" + adUnitId);
		this.adUnitId = adUnitId;
		this.location = location;
	}

	@Override
	public void load() {

		PrivacyDao privacyDao = new PrivacyDao(context);

		// The stored location choice comes first; otherwise consent is the inverse of opt-out.
		// False consent yields a non-personalized request.
		Boolean consent = privacyDao.getUseLocation();
		if (consent == null) {
			consent = !privacyDao.getOptOut();
		}

		AdRequest request = Google.getAdRequest(location, !consent);
		com.google.android.gms.ads.interstitial.InterstitialAd.load(
						context,
						adUnitId,
						request,
						new InterstitialAdLoadCallback() {
							@Override
							public void onAdLoaded(final com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
								// Stored before the listener is told, so a listener that calls
								// show() from onAdLoaded finds the ad ready.
								interstitial = interstitialAd;
								if (AdFactory.LOG) Log.i("IDMOBILE", "GoogleInterstitialAd.load.onAdLoaded: listener=" + GoogleInterstitialAd.this.listener);
								Analytics.getInstance(context).onEvent("admob-interstitial-loaded");
								// The full-screen callback is attached before the listener is
								// told the ad is loaded, so show() may run from onAdLoaded.
								interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
									@Override
									public void onAdDismissedFullScreenContent() {
										if (AdFactory.LOG) Log.i("IDMOBILE", "GoogleInterstitialAd.onAdDismissedFullScreenContent");

										// After dismissal a new load() is needed before show()
										// works again.
										interstitial = null;

										if (listener != null) {
											listener.onAdSkipped(GoogleInterstitialAd.this);
										}
									}

									@Override
									public void onAdFailedToShowFullScreenContent(AdError adError) {
										if (AdFactory.LOG) Log.e("IDMOBILE", "GoogleInterstitialAd.onAdFailedToShowFullScreenContent: adError=" + adError);
										interstitial = null;
										int errorCode = adError.getCode();
										String errorMessage = Google.getAdmobErrorMessage(errorCode);
										// Hyphenated text, so internal error becomes
										// admob-interstitial-failed-internal-error. The listener
										// receives this hyphenated form, not the plain message.
										String msg = errorMessage.toLowerCase().replace(" ", "-");
										if (AdFactory.LOG) Log.d("IDMOBILE", "GoogleInterstitialAd.onAdFailedToShowFullScreenContent: cause=" + msg);
										Analytics.getInstance(
												context).onEvent("admob-interstitial-failed-" + msg);

										if (listener != null) {
											listener.onAdFailedToLoad(errorCode, msg);
										}
									}

									@Override
									public void onAdShowedFullScreenContent() {
										if (AdFactory.LOG) Log.i("IDMOBILE", "GoogleInterstitialAd.onAdShowedFullScreenContent");
										Analytics.getInstance(context).onEvent("admob-interstitial-shown");
									}

									@Override
									public void onAdImpression() {
										if (AdFactory.LOG) Log.i("IDMOBILE", "GoogleInterstitialAd.onAdImpression");
									}

									@Override
									public void onAdClicked() {
										if (AdFactory.LOG) Log.i("IDMOBILE", "GoogleInterstitialAd.onAdClicked");
										Analytics.getInstance(context).onEvent("admob-interstitial-clicked");
									}
								});

								if (listener != null) {
									listener.onAdLoaded(GoogleInterstitialAd.this);
								}
							}

							@Override
							public void onAdFailedToLoad(LoadAdError loadAdError) {
								if (AdFactory.LOG) Log.e("IDMOBILE", "GoogleInterstitialAd.onAdFailedToLoad: loadAdError=" + loadAdError);
								interstitial = null;
								// The full domain, code and message go only to the debug log.
								// Analytics and the listener get the mapped short text.
								String error = String.format(Locale.ENGLISH,
										"domain: %s, code: %d, message: %s",
										loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
								if (AdFactory.LOG) Log.d("IDMOBILE", "GoogleInterstitialAd.onAdFailedToLoad: error=" + error);
								int errorCode = loadAdError.getCode();
								String errorMessage = Google.getAdmobErrorMessage(errorCode);
								String msg = errorMessage.toLowerCase().replace(" ", "-");
								if (AdFactory.LOG) Log.d("IDMOBILE", "GoogleInterstitialAd.onAdFailedToLoad: cause=" + msg);
								Analytics.getInstance(
										context).
										onEvent("admob-interstitial-failed-" + msg);

								if (listener != null) {
									listener.onAdFailedToLoad(errorCode, msg);
								}
							}
						});

		// Sent when the asynchronous load is started, not when it completes.
		Analytics.getInstance(context).onEvent("admob-interstitial-loading");
	}

	@Override
	public void show() {
		if (AdFactory.LOG) Log.i("IDMOBILE", "GoogleInterstitialAd.show");
		if (interstitial != null) {
			// context is cast because the SDK shows the ad on an Activity, and the constructor
			// accepts only an Activity.
			interstitial.show((Activity) context);
			Analytics.getInstance(context).onEvent("admob-interstitial-showing");
		}
		else {
			if (AdFactory.LOG) Log.e("IDMOBILE", "GoogleInterstitialAd.show: not ready");
		}
	}

	@Override
	public void pause() {}

	@Override
	public void resume() {}

	@Override
	public void destroy() {
		// Drops the loaded ad so that show() does nothing afterwards. A load already under way can
		// still set the field again through onAdLoaded.
		interstitial = null;
	}

	@Override
	public AdNetwork getAdNetwork() {
		return AdNetwork.ADMOB;
	}

}
