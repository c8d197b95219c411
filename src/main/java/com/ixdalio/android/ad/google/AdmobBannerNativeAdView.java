/*
 * Fills a native ad slot with a Google banner AdView. The constructor creates the AdView and its
 * listener, sets the unit id and a 250 dp minimum height, but requests nothing. The first
 * onSizeChanged with a positive width and height converts the size to dp, asks
 * Google.getBiggestSize for the largest size that fits, and then either reports failure or loads
 * with a request that follows the stored privacy choice. The saved adRequest keeps later size
 * changes from loading again. Analytics events mark loading, loaded, clicked and failed states,
 * and load results also go to the shared listener.
 */
package com.ixdalio.android.ad.google;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.PrivacyDao;

public class AdmobBannerNativeAdView extends NativeAdView {

	private AdView adView = null;
	private String adUnitId = null;
	/**
	 * Besides holding the request, a non-null value marks that loading has already started.
	 */
	private AdRequest adRequest = null;
	private AdSize adSize = null;
	/**
	 * Passed as is into the ad request.
	 */
	private Location location;

	public AdmobBannerNativeAdView(Context context, String adUnitId, Location location) {
		super(context);
		if (AdFactory.LOG) Log.i("IDMOBILE", "AdmobBannerNativeAdView: new instance: adUnitId="+adUnitId);
		this.adUnitId = adUnitId;
		this.location = location;
		adView = new AdView(getContext());

		adView.setAdListener(new AdListener()	{
			@Override
			public void onAdClicked() {
				if (AdFactory.LOG) Log.d("IDMOBILE", "AdmobBannerNativeAdView.onAdClicked");
				Analytics.getInstance(getContext()).onEvent("admob-native-clicked");
			}

			@Override
			public void onAdClosed() {
				if (AdFactory.LOG) Log.d("IDMOBILE", "AdmobBannerNativeAdView.onAdClosed");
			}

			@Override
			public void onAdFailedToLoad(LoadAdError adError) {
				int errorCode = adError.getCode();
				String errorMessage = Google.getAdmobErrorMessage(errorCode);

				if (AdFactory.LOG) Log.e("IDMOBILE", "AdmobBannerNativeAdView.onAdFailedToLoad: errorCode=" + errorCode+" message="+errorMessage);

				String key = errorMessage.toLowerCase().replace( " " , "_" );
				Analytics.getInstance(getContext()).onEvent( "admob-native-failed-" + key );

				if (listener!=null) {
					listener.onAdFailedToLoad(errorCode, errorMessage);
				}
			}

			@Override
			public void onAdImpression() {
				if (AdFactory.LOG) Log.d("IDMOBILE", "AdmobBannerNativeAdView.onAdImpression");
			}

			@Override
			public void onAdLoaded() {
				if (AdFactory.LOG) Log.d("IDMOBILE", "AdmobBannerNativeAdView.onAdLoaded");
				Analytics.getInstance(getContext()).onEvent( "admob-native-loaded");

				if (listener!=null) {
					listener.onAdLoaded(AdmobBannerNativeAdView.this);
				}
			}

			@Override
			public void onAdOpened() {
				if (AdFactory.LOG) Log.d("IDMOBILE", "AdmobBannerNativeAdView.onAdOpened");
			}
		});

		adView.setAdUnitId(adUnitId);

		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		setGravity(Gravity.CENTER);
		addView(adView);
		
		// 250 dp in pixels, rounded: at density 2.0 this is 500 px.
		setMinimumHeight((int) Math.round(getResources().getDisplayMetrics().density * 250.0));

		if (AdFactory.LOG) Log.v("IDMOBILE", "AdmobBannerNativeAdView.init: width="+getWidth()+" height="+getHeight());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (AdFactory.LOG) Log.i("IDMOBILE", "AdmobBannerNativeAdView.onSizeChanged: w="+w+" h="+h + " oldw=" + oldw + " oldh=" + oldh);
		super.onSizeChanged(w, h, oldw, oldh);

		// Only the first positive size starts a load; any later resize is ignored.
		if (h>0 && w>0 && adRequest==null) {
			double density = getResources().getDisplayMetrics().density;
			// Floor keeps the dp size from overstating the space: 656 px at density 2.625 is
			// 249.9, so 249 dp.
			int widthDpi = (int) Math.floor(w / density);
			int heightDpi = (int) Math.floor(h / density);
			if (AdFactory.LOG) Log.d("IDMOBILE", "AdmobBannerNativeAdView.onSizeChanged: dpi, width=" + widthDpi + " height=" + heightDpi);

			adSize = Google.getBiggestSize(widthDpi, heightDpi);
			if (AdFactory.LOG) Log.d("IDMOBILE", "AdmobBannerNativeAdView.onSizeChanged: adSize=" + adSize);

			// When no size fits, failure is reported with code 0 and the size in the message, such
			// as "no size resolved for 300x40".
			if (adSize==null) {
				Analytics.getInstance(getContext()).onEvent( "admob-native-failed-toosmall");
				if (listener!=null) {
					listener.onAdFailedToLoad(0, "no size resolved for " + widthDpi + "x" + heightDpi);
				}
			} else {
				adView.setAdSize(adSize);

				// Get Consent
				PrivacyDao privacyDao =  new PrivacyDao(getContext());
				Boolean useLocation = privacyDao.getUseLocation();
				// Same rule as elsewhere: with no stored choice, an opted-out user gets false.
				if (useLocation==null) {
					// automatic
					useLocation = !privacyDao.getOptOut();
				}
				adRequest = Google.getAdRequest(location, !useLocation);
				adView.loadAd(adRequest);

				Analytics.getInstance(getContext()).onEvent( "admob-native-loading");
			}
		}
	}

	@Override
	public void destroy() {
		if (adView!=null) {
	        adView.destroy();
		}
		// Clearing the request also clears the marker that a load has started.
		if (adRequest!=null) {
			adRequest = null;
		}
	}

	@Override
	public void resume() {
		if (adView!=null) {
			adView.resume();
		}
	}

	@Override
	public void pause() {
		if (adView!=null) {
			adView.pause();
		}
	}

	@Override
	public AdNetwork getAdNetwork() {
		return AdNetwork.ADMOB;
	}
	
	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}
}
