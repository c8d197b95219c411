/*
 * Static helpers shared by the AdMob banner and interstitial wrappers. They start the Mobile Ads
 * SDK, choose or parse banner sizes, build ad requests that can ask for non-personalized ads,
 * check Google Play services and turn AdMob error codes into short text. GoogleBannerAdView and
 * GoogleInterstitialAd call parse, getAdRequest and getAdmobErrorMessage to build requests and to
 * name their analytics events. Every method is static, and no state is kept besides one constant.
 */
package com.ixdalio.android.ad.google;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.AppUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Google {

	/**
	 * Request code handed to the Play services error dialog, so the activity can recognize the
	 * result of the resolution the dialog starts.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Converts the default display's width from pixels to dp, then asks the SDK for an anchored
	 * adaptive banner of that width in the current orientation. For example, 1080 px at density
	 * 2.75 is 392.7, which the int cast truncates to 392 dp.
	 */
	private static AdSize getFullWidthAdaptiveSize(Context context) {
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float density = outMetrics.density;
		float adWidthPixels = outMetrics.widthPixels;
		int adWidth = (int) (adWidthPixels / density);
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
	}

	/**
	 * Lists, in this fixed order, every candidate size whose width and height both fit within w by
	 * h. The order matters because getBiggestSize keeps the earlier of two sizes with equal area.
	 * Zero, negative or very small bounds give an empty array.
	 */
	private static AdSize[] getAllSizes(int w, int h) {
		List<AdSize> list = new ArrayList<AdSize>();
		if ( w >= 768 && h >= 1024 ) {
			list.add(new AdSize(768,1024));
		}
		if ( w >= 1024 && h >= 768 ) {
			list.add(new AdSize(1024,768));
		}
		if ( w >= 1024 && h >= 90 ) {
			list.add(new AdSize(1024,90));
		}
		if ( w >= 250 && h >= 250 ) {
			list.add(new AdSize(250,250));
		}
		if ( w >= 300 && h >= 50 ) {
			list.add(new AdSize(300,50));
		}
		if ( w >= 300 && h >= 250 ) {
			list.add(new AdSize(300,250));
		}
		if ( w >= 300 && h >= 600 ) {
			list.add(new AdSize(300,600));
		}
		
		if ( w >= 480 && h >= 320 ) {
			list.add(new AdSize(480,320));
		}
		if ( w >= 320 && h >= 480 ) {
			list.add(new AdSize(320,480));
		}
		
		if ( w >= 320 && h >= 50 ) {
			list.add(new AdSize(320,50));
		}

		if ( w >= 336 && h >= 280 ) {
			list.add(new AdSize(336,280));
		}

		if ( w >= 480 && h >= 60 ) {
			list.add(new AdSize(480,60));
		}
		if ( w >= 728 && h >= 90 ) {
			list.add(new AdSize(728,90));
		}
		if ( w >= 768 && h >= 90 ) {
			list.add(new AdSize(768,90));
		}
		if ( w >= 970 && h >= 90 ) {
			list.add(new AdSize(970,90));
		}

		AdSize[] result = new AdSize[list.size()];
		return list.toArray(result);
	}
	
	/**
	 * Returns the biggest possible AdSize knowing that it will be created in a view with the width and the height passed in parameters. 
	 * @param w
	 * @param h
	 * @return AdSize or null if no possible size was found
	 */
	public static AdSize getBiggestSize(int w, int h) {
		if (AdFactory.LOG) Log.i("IDMOBILE", "Google.getBiggestSize: width=" + w + " height=" + h);
		AdSize[] sizes = getAllSizes(w, h);
		// Keeps the candidate with the largest area. The strict greater-than keeps the earlier one
		// on a tie, so with 1024 by 1024 available, 768x1024 wins over 1024x768. Example: w=400,
		// h=300 yields 250x250, 300x50, 300x250, 320x50 and 336x280, and 336x280 wins with an area
		// of 94080.
		int maxSurface = 0;
		int idx = -1;
		for ( int i = 0; i < sizes.length; i++ ) {
			int minWidth = sizes[i].getWidth();
			int minHeight = sizes[i].getHeight();
			if (AdFactory.LOG) Log.d("IDMOBILE", "Google.getBiggestSize: minWidth=" + minWidth + " minHeight=" + minHeight);
			
			if ( w >= minWidth && h >= minHeight ) {
				int surface = minWidth * minHeight;
				if ( surface > maxSurface ) {
					maxSurface = surface;
					idx = i;
				}
			}
		}
		
		// idx stays -1 when getAllSizes found no candidate, for example for 200 by 40, and that
		// case is the null return.
		if ( idx >= 0 ) {
			if (AdFactory.LOG) Log.d("IDMOBILE", "Google.getBiggestSize: returns #" + idx + " " + sizes[idx]);
			return sizes[idx];
		}
		else {
			if (AdFactory.LOG) Log.e("IDMOBILE", "Google.getBiggestSize: no size resolved for width=" + w + " height=" + h + ", returns null");
			return null;
		}
	}

	
	/**
	 * Initializes MobileAds, registering the test device ids when test ads are enabled.
	 * @param context
	 */
	public static void initialize(Context context) {
		if (AdFactory.LOG) Log.i("IDMOBILE", "Google.initialize");
		// The request configuration is set before MobileAds.initialize, so the listed devices get
		// test ads from the first request on.
		if (AdFactory.TEST_ADS) {
			List<String> testDeviceIds = Arrays.asList(AppUtil.getTestDeviceIds());
			RequestConfiguration configuration =
					new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
			MobileAds.setRequestConfiguration(configuration);
		}
		// The listener runs when the SDK and its mediation adapters have finished starting. It
		// mutes ad audio for the whole app and logs each adapter's description and latency.
		MobileAds.initialize(context, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(final InitializationStatus initializationStatus) {
				if (AdFactory.LOG) Log.i("IDMOBILE", "Google.onInitializationComplete");

				MobileAds.setAppMuted(true);

				Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
				for (String adapterClass : statusMap.keySet()) {
					AdapterStatus status = statusMap.get(adapterClass);
					Log.d("IDMOBILE", "Google.onInitializationComplete: " +
							String.format(
									"Adapter name: %s, Description: %s, Latency: %d",
									adapterClass, status.getDescription(), status.getLatency()));
				}
			}
		});
	}
	
	/**
	 * Deprecated, use initialize() instead; the application id is only logged.
	 * @param context
	 * @param applicationId
	 */
	@Deprecated
	public static void setAdMobAppId(Context context, String applicationId) {
		if (AdFactory.LOG) Log.w("IDMOBILE", "Google.setAdMobAppId: initializing MobileAds, id=" + applicationId);
		initialize(context);
	}
	
	/**
	 * Maps the three named sizes to SDK constants. Any other value, null included, falls back to
	 * BANNER after an error log, so callers always get a usable size.
	 */
	public static AdSize parse(String size) {
		if ( "BANNER".equals(size) ) {
			return AdSize.BANNER;
		}
		else if ( "FULL_BANNER".equals(size) ) {
			return AdSize.FULL_BANNER;
		}
		else if ( "LEADERBOARD".equals(size) ) {
			return AdSize.LEADERBOARD;
		}
		else {
			if (AdFactory.LOG) Log.e("IDMOBILE", "Google.parse: unsupported AdSize " + size + " ");
			return AdSize.BANNER;
		}
	}

	/**
	 * Deprecated, use getAdRequest(Location, boolean) instead
	 */
	@Deprecated
	public static AdRequest getAdRequest(Location location) {
		return getAdRequest(location, true);
	}

	/**
	 * When nonPersonalized is true, the AdMob network extra npa=1 asks for non-personalized ads.
	 * Otherwise the request carries no extras.
	 */
	public static AdRequest getAdRequest(Location location, boolean nonPersonalized) {
		AdRequest.Builder builder = new AdRequest.Builder();
		if (nonPersonalized) {
			Bundle extras = new Bundle();
			extras.putString("npa", "1");
			builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
		}
		return builder.build();
	}

	/**
	 * Adds the same npa extra as getAdRequest, but builds an Ad Manager request.
	 */
	public static AdManagerAdRequest getAdManagerAdRequest(Location location, boolean nonPersonalized) {
		AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
		if (nonPersonalized) {
			Bundle extras = new Bundle();
			extras.putString("npa", "1");
			builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
		}
		return builder.build();
	}

	/** Check the device to make sure it has the Google Play Services APK. If
	 * it does not, display a dialog that allows users to download the APK from
	 * the Google Play Store or enable it in the device's system settings.
	 */
	public static boolean checkPlayServices(Activity activity) {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);
		// Any result other than SUCCESS returns false. The dialog appears only for errors the user
		// can resolve, while the unavailable analytics event is sent in every failing case.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (apiAvailability.isUserResolvableError(resultCode)) {
				apiAvailability.getErrorDialog(activity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
						.show();
			}

			Analytics.getInstance(activity).onEvent("play-services-unavailable");
			return false;
		}
		Analytics.getInstance(activity).onEvent("play-services-available");
		return true;
	}

	/**
	 * Maps the four AdRequest error codes to short text that callers reuse in analytics event
	 * names. Any other code gives unknown error.
	 */
	public static String getAdmobErrorMessage(int errorCode) {
		switch(errorCode) {
			case AdRequest.ERROR_CODE_INVALID_REQUEST:
				return "invalid request";
			case AdRequest.ERROR_CODE_NETWORK_ERROR:
				return "network error";
			case AdRequest.ERROR_CODE_NO_FILL:
				return "no fill";
			case AdRequest.ERROR_CODE_INTERNAL_ERROR:
				return "internal error";
		}
		return "unknown error";
	}

}
