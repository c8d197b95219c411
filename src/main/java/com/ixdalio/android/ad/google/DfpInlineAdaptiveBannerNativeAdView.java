/*
 * Wraps an Ad Manager banner that requests an inline adaptive size matching the view's width, and
 * keeps the container at least 250 dp tall. The constructor creates the ad view, sets its unit id
 * and listener, and adds it centered. The request waits for onSizeChanged, which converts the size
 * to dp and offers both the adaptive size and the size from Google.getBiggestSize. It then loads
 * once without a location. destroy releases and nulls the ad view, which also blocks any later
 * request. Listener callbacks report loads and failures to the inherited listener and record
 * analytics events.
 */
package com.ixdalio.android.ad.google;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;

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

public class DfpInlineAdaptiveBannerNativeAdView extends NativeAdView {

	private AdManagerAdView adView = null;
	private String adUnitId = null;
	/**
	 * Set once a request is issued; onSizeChanged checks it to avoid loading again.
	 */
	private AdManagerAdRequest adRequest = null;

	/**
	 * Creates a DfpInlineAdaptiveBannerNativeAdView from provided context and ad unit id
	 *
	 * @param context Application's context
	 * @param pAdUnitId Google DFP Ad Unit ID (format is like
	 *            ca-app-pub-xxxxxxxxxxxxxxxx/yyyyyyyyyy)
	 */
	public DfpInlineAdaptiveBannerNativeAdView(final Context context, final String pAdUnitId) {
		super(context);
		if (AdFactory.LOG) {
			Log.i("IDMOBILE", this + ".new: adUnitId=" + pAdUnitId);
		}

		adUnitId = pAdUnitId;

		adView = new AdManagerAdView(getContext());

		adView.setAdListener(new AdListener() {

			@Override
			public void onAdClicked() {
				if (AdFactory.LOG) {
					Log.d("IDMOBILE", DfpInlineAdaptiveBannerNativeAdView.this + ".onAdClicked");
				}

				Analytics.getInstance(getContext()).onEvent("admob-inline-adaptive-banner-native-clicked");
			}

			@Override
			public void onAdClosed() {
				if (AdFactory.LOG) {
					Log.d("IDMOBILE", DfpInlineAdaptiveBannerNativeAdView.this + ".onAdClosed");
				}
			}

			@Override
			public void onAdFailedToLoad(LoadAdError errorCode) {
				int code = errorCode.getCode();
				// The listener gets the message unchanged; the analytics event uses it lowercased
				// with spaces turned into underscores, e.g. "Ab Cd" becomes "ab_cd".
				String message = Google.getAdmobErrorMessage(code);

				if (AdFactory.LOG) {
					Log.e("IDMOBILE", DfpInlineAdaptiveBannerNativeAdView.this + ".onAdFailedToLoad: errorCode=" + code + " message=" + message);
				}

				Analytics.getInstance(getContext()).onEvent("admob-inline-adaptive-banner-native-failed-" + message.toLowerCase().replace(" ", "_"));

				if (listener != null) {
					listener.onAdFailedToLoad(code, message);
				}
			}

			@Override
			public void onAdImpression() {
				if (AdFactory.LOG) {
					Log.d("IDMOBILE", DfpInlineAdaptiveBannerNativeAdView.this + ".onAdImpression");
				}
			}

			@Override
			public void onAdLoaded() {
				if (AdFactory.LOG) {
					Log.d("IDMOBILE", DfpInlineAdaptiveBannerNativeAdView.this + ".onAdLoaded");
				}

				Analytics.getInstance(getContext()).onEvent("admob-inline-adaptive-banner-native-loaded");

				if (listener != null) {
					listener.onAdLoaded(DfpInlineAdaptiveBannerNativeAdView.this);
				}
			}

			@Override
			public void onAdOpened() {
				if (AdFactory.LOG) {
					Log.d("IDMOBILE", DfpInlineAdaptiveBannerNativeAdView.this + ".onAdOpened");
				}
			}
		});

		// The unit id is set once, in the constructor; only the sizes and the request wait for
		// layout.
		adView.setAdUnitId(adUnitId);

		// native ad has same size as its parent
		ViewGroup.LayoutParams selfParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setLayoutParams(selfParams);
		setGravity(Gravity.CENTER);
		addView(adView);

		// keep at least 250 dp of height
		setMinimumHeight((int) Math.round(getResources().getDisplayMetrics().density * 250.0));

		if (AdFactory.LOG) {
			Log.v("IDMOBILE", this + ".init: width=" + getWidth() + " height=" + getHeight());
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.view.View#onSizeChanged(int, int, int, int)
	 */
	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		if (AdFactory.LOG) {
			Log.i("IDMOBILE", this + ".onSizeChanged: w=" + w + " h=" + h + " oldw=" + oldw + " oldh=" + oldh);
		}

		super.onSizeChanged(w, h, oldw, oldh);

		if (h <= 0 || w <= 0) {
			return;
		}

		// Only one request is made per view. Later resizes are ignored while adRequest is set, and
		// after destroy.
		if (adRequest != null || adView == null) {
			return;
		}

		double density = getResources().getDisplayMetrics().density;

		// Floors to whole dp so the requested width never exceeds the view: 1081 px at density
		// 2.625 is 411.8, giving 411.
		int width = (int) Math.floor(w / density);
		int height = (int) Math.floor(h / density);

		if (AdFactory.LOG) {
			Log.d("IDMOBILE", this + ".onSizeChanged: dpi, width=" + width + " height=" + height);
		}

		// The adaptive size depends on the width and the current orientation only; the height is
		// used only for the second size and the failure message.
		AdSize inlineAdaptiveBannerAd = AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(getContext(), width);

		if (AdFactory.LOG) {
			Log.d("IDMOBILE", this + ".onSizeChanged: adSize=" + inlineAdaptiveBannerAd);
		}

		// A null size leaves adRequest unset, so the next positive resize tries again.
		if (inlineAdaptiveBannerAd == null) {
			Analytics.getInstance(getContext()).onEvent("admob-inline-adaptive-banner-native-failed-toosmall");

			if (listener != null) {
				listener.onAdFailedToLoad(0, "no size resolved for " + width + "x" + height);
			}

			return;
		}

		AdSize biggestSize = Google.getBiggestSize(width, height);
		adView.setAdSizes(inlineAdaptiveBannerAd, biggestSize);

		PrivacyDao privacyDao = new PrivacyDao(getContext());
		Boolean useLocation = privacyDao.getUseLocation();
		// A saved location choice takes precedence; otherwise location is allowed unless the user
		// opted out.
		if (useLocation == null) {
			useLocation = !privacyDao.getOptOut();
		}

		// no location provided
		adRequest = Google.getAdManagerAdRequest(null, !useLocation);

		adView.loadAd(adRequest);

		Analytics.getInstance(getContext()).onEvent("admob-inline-adaptive-banner-native-loading");
	}

	@Override
	public AdNetwork getAdNetwork() {
		return AdNetwork.DFP_ADAPTIVE;
	}

	@Override
	public void destroy() {
		// Nulling the view after destroy turns later onSizeChanged, pause and resume calls into
		// no-ops.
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
		// Gives log lines a short class-and-hash tag, so separate instances can be told apart.
		return getClass().getSimpleName() + '@' + Integer.toHexString(hashCode());
	}
}
