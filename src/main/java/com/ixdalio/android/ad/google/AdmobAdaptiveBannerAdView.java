/*
 * Shows an adaptive banner from the Google Mobile Ads SDK in a single AdView child. The
 * constructor builds the AdView, fixes its ad size once and attaches a listener that records
 * analytics events and forwards load results to the shared listener. Nothing is requested until
 * load runs, which reads the stored privacy choice and sends a request. destroy removes and
 * releases the AdView and nulls it. From then on load, resume and pause do nothing, and a late
 * load callback is only recorded as "destroyed". onSizeChanged logs the new dp size and does not
 * change the ad size.
 */
package com.ixdalio.android.ad.google;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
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

public class AdmobAdaptiveBannerAdView extends BannerAdView {

	private AdView adView = null;
	private final String adUnitId;
	/**
	 * Chooses between the SDK's anchored and inline adaptive sizes in getAdSize.
	 */
	private final boolean anchored;

	public AdmobAdaptiveBannerAdView(final Context context, final String adUnitId, boolean anchored) {
		super(context);
		if (AdFactory.LOG) Log.i("IDMOBILE", this+".new: adUnitId=" + adUnitId + " anchored="+anchored);
		this.adUnitId = adUnitId;
		this.anchored = anchored;
		// init runs inside the constructor, before any layout pass, so the ad size is computed
		// here once and never updated.
		init();
	}

	private void init() {
		adView = new AdView(getContext());

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		adView.setLayoutParams(params);
		
		setGravity(Gravity.CENTER);
		addView(adView);
		adView.setAdUnitId(adUnitId);

		// The view has no width yet, so getAdWidth falls back to the display or window width.
		AdSize adSize = getAdSize();
		adView.setAdSize(adSize);
	    
		adView.setAdListener(new AdListener() {
	        @Override
	        public void onAdClicked() {
				if (AdFactory.LOG) Log.d("IDMOBILE", AdmobAdaptiveBannerAdView.this+".onAdClicked: adUnitId:"+ AdmobAdaptiveBannerAdView.this.adUnitId);

	            Analytics.getInstance(getContext()).onEvent("admob-adaptive-banner-clicked");

	            super.onAdClicked();
	          }
	        
	        @Override
	        public void onAdClosed() {
				if (AdFactory.LOG) Log.d("IDMOBILE", AdmobAdaptiveBannerAdView.this+".onAdClosed: adUnitId:"+ AdmobAdaptiveBannerAdView.this.adUnitId);
	            super.onAdClosed();
	          }
	        
	        @Override
	        public void onAdFailedToLoad(LoadAdError adError) {
	    		int errorCode = adError.getCode();
		        String errorMessage = Google.getAdmobErrorMessage(errorCode);

				if (AdFactory.LOG) Log.e("IDMOBILE", AdmobAdaptiveBannerAdView.this + ".onAdFailedToLoad: errorCode:" + errorCode + " message:"+errorMessage+" adUnitId:"+ AdmobAdaptiveBannerAdView.this.adUnitId);

	            // A message of "No Fill" would become the event
	            // "admob-adaptive-banner-failed-no_fill".
	            String key = errorMessage.toLowerCase().replace( " " , "_" );
	            Analytics.getInstance(getContext()).onEvent( "admob-adaptive-banner-failed-" + key );
	            
	        	if (listener!=null) {
	        		listener.onAdFailedToLoad(errorCode, errorMessage);
	        	}
	      	  
	            super.onAdFailedToLoad(adError);
	        }
	        
	        @Override
	        public void onAdImpression() {
				if (AdFactory.LOG) Log.d("IDMOBILE", AdmobAdaptiveBannerAdView.this+".onAdImpression: adUnitId:"+ AdmobAdaptiveBannerAdView.this.adUnitId);
	            super.onAdImpression();
	          }
	        
	        @Override
	        public void onAdLoaded() {
				if (AdFactory.LOG) Log.i("IDMOBILE", AdmobAdaptiveBannerAdView.this+".onAdLoaded: adUnitId:"+ AdmobAdaptiveBannerAdView.this.adUnitId);

	            // adView is null when destroy ran between the request and this callback. Only a
	            // "destroyed" event is recorded and the listener is not told.
	            if (adView == null) {
					Analytics.getInstance(getContext()).onEvent("admob-adaptive-banner-destroyed");
	            } else {
		            Analytics.getInstance(getContext()).onEvent("admob-adaptive-banner-loaded");

		            if (listener!=null) {
		      		  listener.onAdLoaded(AdmobAdaptiveBannerAdView.this);
		      	  	}
				}
	            super.onAdLoaded();
			}
	        
	        @Override
	        public void onAdOpened() {
				if (AdFactory.LOG) Log.i("IDMOBILE", AdmobAdaptiveBannerAdView.this+".onAdOpened: adUnitId:"+ AdmobAdaptiveBannerAdView.this.adUnitId);

	            super.onAdOpened();
	          }

			@Override
			public void onAdSwipeGestureClicked() {
				if (AdFactory.LOG) Log.i("IDMOBILE", AdmobAdaptiveBannerAdView.this+".onAdSwipeGestureClicked: adUnitId:"+ AdmobAdaptiveBannerAdView.this.adUnitId);

				super.onAdSwipeGestureClicked();
			}
        });
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (AdFactory.LOG) Log.i("IDMOBILE", "AdmobAdaptiveBannerAdView.onSizeChanged: w="+w+" h="+h + " oldw=" + oldw + " oldh=" + oldh + " adUnitId:"+adUnitId);
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Only logs the size in dp, rounded to nearest: 1081 px at density 2.625 gives 411.8,
		// logged as 412.
		if (h>0 && w>0) {
			double density = getResources().getDisplayMetrics().density;
			int widthDpi = (int) Math.round(w / density);
			int heightDpi = (int) Math.round(h / density);
			if (AdFactory.LOG) Log.d("IDMOBILE", "AdmobAdaptiveBannerAdView.onSizeChanged: dpi, width=" + widthDpi + " height=" + heightDpi);
		}
		
	}
	
	@Override
	public void load() {

		if (AdFactory.LOG) Log.i("IDMOBILE", this+".load: adView:" + adView + " adUnitId:"+ adUnitId);

		// Once destroy has run, load only logs.
		if (adView!=null) {
			// Get Consent
			PrivacyDao privacyDao =  new PrivacyDao(getContext());
			Boolean useLocation = privacyDao.getUseLocation();
			// An explicit stored choice wins. With none stored, location use follows the opt-out
			// flag, so an opted-out user gets false.
			if (useLocation==null) {
				// automatic
				useLocation = !privacyDao.getOptOut();
			}

			// No location is passed. The second argument is true exactly when location use is not
			// allowed.
			AdRequest adRequest = Google.getAdRequest(null, !useLocation);
			adView.loadAd(adRequest);

			Analytics.getInstance(getContext()).onEvent("admob-adaptive-banner-loading");
		} else {
			if (AdFactory.LOG) Log.i("IDMOBILE", this+".load: already destroyed");
		}
	}

	// Determine the screen width (less decorations) to use for the ad width.
	private int getAdWidth() {
		// Before layout this is 0, which sends the code to the display or window width.
		float adWidthPixels = this.getWidth();

		// If the ad hasn't been laid out, default to the full screen width.
		if (adWidthPixels == 0) {
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

			// Below API 30 the default display's metrics give the width; from API 30 the current
			// window bounds are used.
			if(Build.VERSION.SDK_INT < 30) {
				DisplayMetrics outMetrics = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(outMetrics);
				adWidthPixels = outMetrics.widthPixels;
			} else {
				Rect bounds = wm.getCurrentWindowMetrics().getBounds();
				if (AdFactory.LOG)
					Log.d("IDMOBILE", this+".getAdSize: adWidthPixels:" + adWidthPixels);
				if (adWidthPixels==0) {
					// this view still has no size, fall back to the window bounds
					adWidthPixels = bounds.width();
					if (AdFactory.LOG)
						Log.d("IDMOBILE", this+".getAdSize: this has no size, using bounds, adWidthPixels:" + adWidthPixels);
				}
			}
		}

		// the width is in pixels, but the AdSize works in dp
		float density = getResources().getDisplayMetrics().density;
		// The cast truncates: 1080 px at density 2.625 is 411.43, so the width is 411 dp.
		int adWidth = (int) (adWidthPixels / density);
		if (AdFactory.LOG) Log.d("IDMOBILE", this+".getAdWidth: adWidth:"+ adWidth);
		return adWidth;
	}

	private AdSize getAdSize() {
		// Determine the screen width (less decorations) to use for the ad width.
		int adWidth = getAdWidth();

		if (AdFactory.LOG) Log.d("IDMOBILE", this+".getAdSize: adWidth:"+ adWidth);

		// Get adaptive ad size and return for setting on the ad view.
		AdSize size;
		if (anchored) {
			size = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getContext(), adWidth);
		} else {
			size = AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(getContext(), adWidth);
		}

		if (AdFactory.LOG) Log.d("IDMOBILE", this+".getAdSize: size:"+ size);

		return size;
	}

	@Override
	public AdNetwork getAdNetwork() {
		return AdNetwork.ADMOB_ADAPTIVE;
	}

	@Override
	public void destroy() {
		if (adView!=null) {
	        // Children are detached before the AdView is destroyed. Nulling it turns load, resume
	        // and pause into no-ops and marks late load callbacks as destroyed.
	        removeAllViews();
	        adView.destroy();
	        adView = null;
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
	public String toString() {
		return getClass().getSimpleName()+"@" + Integer.toHexString(hashCode());
	}

	@Override
	public String getAdId() {
		// The ad id reported for this view is the ad unit id given at construction.
		return this.adUnitId;
	}
}
