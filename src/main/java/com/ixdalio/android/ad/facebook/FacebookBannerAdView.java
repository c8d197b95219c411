/*
 * Banner view wrapping an SDK AdView. The constructor initializes the SDK, builds the AdView at
 * the parsed size together with a listener, and adds it as the only child. load then requests an
 * ad with that listener. The listener records analytics events and forwards load success or
 * failure to the common listener. destroy releases the AdView and sets it to null, so load must
 * not be called after it.
 */
package com.ixdalio.android.ad.facebook;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.ixdalio.android.R;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.analytics.Analytics;

public class FacebookBannerAdView extends BannerAdView {

	private String placementId;

	private AdView adView;
	private com.facebook.ads.AdListener adListener;

	public FacebookBannerAdView(Context context, String placementId, String size) {
		super(context);
		if (AdFactory.LOG) {
			Log.i("IDMOBILE", "FacebookBannerAdView: new instance: placementId="
					+ placementId);
		}
		this.placementId = placementId;
		init(size);

		setBackgroundResource(R.drawable.adview_background);
	}

	private void init(String size) {
		Facebook.initialize(getContext());
		if (AdFactory.TEST_ADS) {
			Facebook.registerFacebookTestDevices();
		}
		com.facebook.ads.AdSize adSize = Facebook.parseFacebook(size);
		adView = new AdView(getContext(), placementId, adSize);
		adListener = new com.facebook.ads.AdListener() {

			@Override
			public void onError(Ad ad, AdError adError) {
				if (AdFactory.LOG) {
					Log.e("IDMOBILE",
							"FacebookBannerAdView.onError: errorCode="
									+ adError.getErrorCode()
									+ " errorMessage="
									+ adError.getErrorMessage());
				}

				// Turns the error message into an event key, for example "Network Error" becomes
				// network_error.
				String errorKey = adError.getErrorMessage().toLowerCase().replace(" ", "_");
				Analytics.getInstance(getContext()).onEvent("facebook-banner-failed-" + errorKey);

				// The listener is read when the callback fires, so one set after load is still
				// notified.
				if (listener != null) {
					listener.onAdFailedToLoad(
							adError.getErrorCode(),
							adError.getErrorMessage());
				}
			}

			@Override
			public void onAdLoaded(Ad ad) {
				if (AdFactory.LOG) {
					Log.i("IDMOBILE", "FacebookBannerAdView.onAdLoaded: ad="
							+ ad + " listener=" + listener);
				}

				Analytics.getInstance(getContext()).onEvent("facebook-banner-loaded");

				if (listener != null) {
					listener.onAdLoaded(FacebookBannerAdView.this);
				}
			}

			@Override
			public void onAdClicked(Ad ad) {
				if (AdFactory.LOG) {
					Log.i("IDMOBILE", "FacebookBannerAdView.onAdClicked: ad="
							+ ad);
				}

				Analytics.getInstance(getContext()).onEvent("facebook-banner-clicked");
			}

			@Override
			public void onLoggingImpression(Ad ad) {
			}
		};
		addView(adView);
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void destroy() {
		// The null check makes a second destroy do nothing.
		if (adView != null) {
			adView.destroy();
			adView = null;
			removeAllViews();
		}
	}

	@Override
	public AdNetwork getAdNetwork() {
		return AdNetwork.FACEBOOK;
	}

	@Override
	public void load() {
		// The listener is attached to each request through the load config, not to the view
		// itself.
		adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build());

		Analytics.getInstance(getContext()).onEvent("facebook-banner-loading");
	}

	@Override
	public String getAdId() {
		return placementId;
	}
}
