/*
 * Wraps an Ad Manager banner in a centered container view and waits to request an ad until the
 * view first gets a positive size, so the banner size can be picked to fit the space.
 * onSizeChanged converts the pixel size to dp and asks Google.getBiggestSize for a size. It then
 * builds a request from the stored location and the saved privacy choice and loads it. A non-null
 * adRequest marks that a load has started. The AdListener set up in init reports load results to
 * the inherited listener and records analytics events. pause, resume and destroy are passed on to
 * the wrapped view.
 */
package com.ixdalio.android.ad.google;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.PrivacyDao;

public class DfpBannerNativeAdView extends NativeAdView {

	/**
	 * Assigned only in init; every lifecycle call is passed on to it.
	 */
	private AdManagerAdView adView = null;
	private String adUnitId;
	private Location location;
	private AdSize adSize;

	/**
	 * Stays null until a request is built in onSizeChanged; once set, later size changes issue no
	 * further request.
	 */
	private AdManagerAdRequest adRequest = null;

	/**
	 * Creates a DfpBannerNativeAdView from provided context and ad unit id
	 *
	 * @param context Application's context
	 * @param pAdUnitId Google DFP Ad Unit ID (format is like
	 *            ca-app-pub-xxxxxxxxxxxxxxxx/yyyyyyyyyy)
	 * @param pLocation location passed with the ad request
	 */
	public DfpBannerNativeAdView(final Context context, final String pAdUnitId, final Location pLocation) {
		super(context);
		if (AdFactory.LOG) {
			Log.d("IDMOBILE", "DfpBannerNativeAdView.new: adUnitId=" + pAdUnitId);
		}

		adUnitId = pAdUnitId;
		location = pLocation;
		init();
	}

	/**
	 * Builds the ad view, its listener and its layout, and adds it as the only child; no request
	 * is made here because the view's size is not yet known.
	 */
	private void init() {
		adView = new AdManagerAdView(getContext());

		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// The pixel size is converted to dp for the log only, e.g. 1080 px at density 3.0
				// gives 360.
				double density = getResources().getDisplayMetrics().density;

				int width = (int) Math.round(adView.getWidth() / density);
				int height = (int) Math.round(adView.getHeight() / density);

				if (AdFactory.LOG) {
					Log.d("IDMOBILE", "DfpBannerNativeAdView.onAdLoaded: width=" + width + " height=" + height);
				}

				Analytics.getInstance(getContext()).onEvent("dfp-native-loaded");

				if (listener != null) {
					listener.onAdLoaded(DfpBannerNativeAdView.this);
				}
			}

			@Override
			public void onAdFailedToLoad(LoadAdError errorCode) {
				int code = errorCode.getCode();
				// The error message becomes an event suffix by lowercasing it and turning spaces
				// into hyphens, so a message "Ab Cd" gives "ab-cd"; the listener receives this
				// same form.
				String cause = Google.getAdmobErrorMessage(code).toLowerCase().replace(" ", "-");

				if (AdFactory.LOG) {
					Log.e("IDMOBILE", "DfpBannerNativeAdView.onAdFailedToLoad: errorCode=" + code + " cause=" + cause);
				}

				Analytics.getInstance(getContext()).onEvent("dfp-native-failed-" + cause);

				if (listener != null) {
					listener.onAdFailedToLoad(code, cause);
				}
			}

			@Override
			public void onAdClicked() {
				if (AdFactory.LOG) {
					Log.d("IDMOBILE", "DfpBannerNativeAdView.onAdClicked");
				}

				Analytics.getInstance(getContext()).onEvent("dfp-native-clicked");
			}

			@Override
			public void onAdImpression() {
				if (AdFactory.LOG) {
					Log.d("IDMOBILE", "DfpBannerNativeAdView.onAdImpression");
				}

				Analytics.getInstance(getContext()).onEvent("dfp-native-shown");
			}

			@Override
			public void onAdOpened() {
				if (AdFactory.LOG) {
					Log.d("IDMOBILE", "DfpBannerNativeAdView.onAdOpened");
				}
			}

			@Override
			public void onAdClosed() {
				if (AdFactory.LOG) {
					Log.d("IDMOBILE", "DfpBannerNativeAdView.onAdClosed");
				}
			}
		});

		// this view is centered and takes the whole parent
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		adView.setLayoutParams(params);
		ViewGroup.LayoutParams selfParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setLayoutParams(selfParams);
		setGravity(Gravity.CENTER);
		addView(adView);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.view.View#onSizeChanged(int, int, int, int)
	 */
	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		if (AdFactory.LOG) {
			Log.i("IDMOBILE", "DfpBannerNativeAdView.onSizeChanged: w=" + w + " h=" + h + " oldw=" + oldw + " oldh=" + oldh);
		}

		super.onSizeChanged(w, h, oldw, oldh);

		// Layout can report a zero size before the view is measured; such calls are skipped so no
		// size is chosen from nothing.
		if (h <= 0 || w <= 0) {
			return;
		}

		// Only one request is made per view, so a later resize, such as a rotation, keeps the
		// first ad.
		if (adRequest != null) {
			return;
		}

		double density = getResources().getDisplayMetrics().density;

		// Rounds to the nearest dp: 1081 px at density 2.625 is 411.8, giving 412.
		int width = (int) Math.round(w / density);
		int height = (int) Math.round(h / density);

		if (AdFactory.LOG) {
			Log.d("IDMOBILE", "DfpBannerNativeAdView.onSizeChanged: dpi, width=" + width + " height=" + height);
		}

		adSize = Google.getBiggestSize(width, height);

		if (AdFactory.LOG) {
			Log.d("IDMOBILE", "DfpBannerNativeAdView.onSizeChanged: adSize=" + adSize);
		}

		final Context context = getContext();
		// When no size fits, failure is reported with code 0 and adRequest stays null, so a later,
		// larger resize tries again.
		if (adSize == null) {
			Analytics.getInstance(context).onEvent("dfp-native-failed-toosmall");

			if (listener != null) {
				listener.onAdFailedToLoad(0, "no size resolved for " + width + "x" + height);
			}

			return;
		}

		// An IllegalStateException from these calls is reported as a load failure with code 0;
		// adRequest then stays null.
		try {
			adView.setAdUnitId(adUnitId);
			adView.setAdSizes(adSize);

			PrivacyDao privacyDao = new PrivacyDao(getContext());
			// A saved location choice takes precedence; when none is stored, location is allowed
			// unless the user opted out. The negation passes true to getAdManagerAdRequest when
			// location may not be used.
			Boolean useLocation = privacyDao.getUseLocation();
			if (useLocation == null) {
				useLocation = !privacyDao.getOptOut();
			}

			adRequest = Google.getAdManagerAdRequest(location, !useLocation);
			adView.loadAd(adRequest);

			Analytics.getInstance(context).onEvent("dfp-native-loading");
		} catch (IllegalStateException e) {
			if (AdFactory.LOG) {
				Log.d("IDMOBILE", "DfpBannerNativeAdView.onSizeChanged: IllegalStateException setting adUnitId", e);
			}

			Analytics.getInstance(context).onEvent("dfp-native-failed-exception");

			if (listener != null) {
				listener.onAdFailedToLoad(0, "IllegalStateException setting adUnitId, adUnitId=" + adUnitId);
			}
		}
	}

	@Override
	public AdNetwork getAdNetwork() {
		return AdNetwork.DFP;
	}

	@Override
	public void destroy() {
		if (AdFactory.LOG) {
			Log.i("IDMOBILE", "DfpBannerNativeAdView.destroy");
		}

		if (adView != null) {
			adView.destroy();
		}

		if (adRequest != null) {
			adRequest = null;
		}
	}

	@Override
	public void resume() {
		if (AdFactory.LOG) {
			Log.i("IDMOBILE", "DfpBannerNativeAdView.resume");
		}

		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public void pause() {
		if (AdFactory.LOG) {
			Log.i("IDMOBILE", "DfpBannerNativeAdView.pause");
		}

		if (adView != null) {
			adView.pause();
		}
	}
}
