/*
 * Builds interstitial, banner and native ad objects from ad-unit ids that callers register per ad
 * type and network. addId fills a map from type to network to ids, and for each type records a
 * fallback network. isNetworkImplemented and resolveAdNetwork turn a requested network into one
 * that can be served, and the getNew methods build the network-specific object from the first
 * stored id. addGlobalId starts the Google or Facebook SDK at most once per process, and the
 * billing and inapp setters feed values into INAPP banners at creation time.
 */
package com.ixdalio.android.ad;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import com.ixdalio.android.R;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.ad.facebook.Facebook;
import com.ixdalio.android.ad.facebook.FacebookBannerAdView;
import com.ixdalio.android.ad.facebook.FacebookInterstitialAd;
import com.ixdalio.android.ad.facebook.FacebookNativeAdView;
import com.ixdalio.android.ad.google.AdmobAdaptiveBannerAdView;
import com.ixdalio.android.ad.google.AdmobBannerNativeAdView;
import com.ixdalio.android.ad.google.AdmobInlineAdaptiveBannerNativeAdView;
import com.ixdalio.android.ad.google.AdmobNativeAdvancedAdView;
import com.ixdalio.android.ad.google.DfpAdaptiveBannerAdView;
import com.ixdalio.android.ad.google.DfpBannerAdView;
import com.ixdalio.android.ad.google.DfpBannerNativeAdView;
import com.ixdalio.android.ad.google.DfpInlineAdaptiveBannerNativeAdView;
import com.ixdalio.android.ad.google.DfpInterstitialAd;
import com.ixdalio.android.ad.google.Google;
import com.ixdalio.android.ad.google.GoogleBannerAdView;
import com.ixdalio.android.ad.google.GoogleInterstitialAd;
import com.ixdalio.android.ad.inapp.InappBanner;
import com.ixdalio.android.ad.mogoads.MogoadsBannerAdView;
import com.ixdalio.android.billing.Billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdFactory {

	/**
	 * Off by default. While it is off, getNewInterstital and getNewNativeAdView discard the
	 * caller's Location before any ad sees it. It is static, so it covers every factory.
	 */
	private static boolean SENSITIVE_DATA_ENABLED = false;

	/**
	 * When true, this class and HtmlInterstitialActivity write logs under TAG, including ad ids
	 * and the HTML being shown.
	 */
	public static boolean LOG;
	public static boolean TEST_ADS;

	public static final int MIN_API = 21;
    public static final String TAG = "IDMOBILE";

	/**
	 * These three arrays list the networks isNetworkImplemented accepts for native, banner and
	 * interstitial ads; only membership is checked, never order.
	 */
	private static final AdNetwork[] NATIVES = {
			AdNetwork.ADMOB_ADVANCED, AdNetwork.ADMOB, AdNetwork.DFP, AdNetwork.FACEBOOK,
			AdNetwork.ADMOB_ADAPTIVE, AdNetwork.DFP_ADAPTIVE
	};
	private static final AdNetwork[] BANNERS = { AdNetwork.ADMOB, AdNetwork.DFP, AdNetwork.MOGOADS, AdNetwork.FACEBOOK,
			AdNetwork.ADMOB_ADAPTIVE, AdNetwork.DFP_ADAPTIVE, AdNetwork.INAPP };
	private static final AdNetwork[] INTERSTITIALS = { AdNetwork.ADMOB, AdNetwork.DFP, AdNetwork.FACEBOOK };

	/**
	 * Maps ad type to network to ids. Lists never hold null, empty or duplicate ids, because addId
	 * filters those out. The getNew methods use index 0, except DFP banners, which receive the
	 * whole list.
	 */
	private final Map<AdType, Map<AdNetwork, List<String>>> maps = new HashMap<AdType, Map<AdNetwork, List<String>>>();
	/**
	 * For each ad type, holds the network that resolveAdNetwork returns when the requested one
	 * cannot be served. A type with no entry yields null.
	 */
	private final Map<AdType, AdNetwork> fallbacks = new HashMap<AdType, AdNetwork>();

	/**
	 * Static, so SDK initialization happens at most once per process across all AdFactory
	 * instances.
	 */
	private static boolean googleInitialized = false;
	private static boolean facebookInitialized = false;

	/**
	 * Layout resource given to each Facebook native view; setFacebookNativeLayoutResourceId
	 * replaces it.
	 */
	private int facebookLayoutResId = R.layout.layout_facebook_native_ad;

	public AdFactory() {
	}

	/**
	 * Billing handle and the two product ids handed to each INAPP banner; all are null until
	 * setBillingInfos is called.
	 */
	private Billing billing;
	private String inapp_noads;
	private String subs_noads;

	/**
	 * Stays 0 until setInappBannerLayoutResourceId is called, and is passed to InappBanner as is.
	 */
	private int inappBannerLayoutResId = 0;
	private Runnable inappBannerLayoutRunnable;

	public void setBillingInfos(Billing billing, String inappNoAds, String subsNoAds ) {
		if ( LOG ) {
			Log.d( TAG, "AdFactory.setBillingInfos: billing=" + billing + " skus: " + inappNoAds + " " + subsNoAds );
		}
		this.billing = billing;
		this.inapp_noads = inappNoAds;
		this.subs_noads = subsNoAds;
	}

	/**
	 * Keeps the cascade's order and duplicates, and drops each network that isNetworkImplemented
	 * rejects for the type. Example: for INTERSTITIAL with only an ADMOB id registered, [MOGOADS,
	 * ADMOB, NONE] becomes [ADMOB, NONE], because MOGOADS is not an interstitial network and NONE
	 * always passes.
	 */
	public List<AdNetwork> getImplementedCascade(AdType type, List<AdNetwork> cascade) {
		List<AdNetwork> implementedCascade = new ArrayList<AdNetwork>();
		for (int i = 0; i < cascade.size(); i++) {
			AdNetwork adNetwork = cascade.get(i);
			if (isNetworkImplemented(type, adNetwork)) {
				implementedCascade.add(adNetwork);
			}
		}
		return implementedCascade;
	}

	/**
	 * Starts the SDK the first time any Google network (ADMOB, ADMOB_ADVANCED, ADMOB_ADAPTIVE,
	 * DFP, DFP_ADVANCED, DFP_ADAPTIVE) or FACEBOOK is passed. The id is not stored; it only has to
	 * be non-empty for initialization to run. Other networks are ignored.
	 */
	public void addGlobalId(Context ctx, AdNetwork network, String id) {
		if (network == null || id == null || "".equals(id)) {
			return;
		}

		switch (network) {
		case ADMOB_ADVANCED:
		case ADMOB:
		case ADMOB_ADAPTIVE:
		case DFP:
		case DFP_ADVANCED:
		case DFP_ADAPTIVE:
			if ( AdFactory.googleInitialized ) {
				break;
			}
			AdFactory.googleInitialized = true;
			Google.initialize(ctx);
			break;
		case FACEBOOK:
			if ( AdFactory.facebookInitialized ) {
				break;
			}
			AdFactory.facebookInitialized = true;
			Facebook.initialize(ctx);
			break;
		default:
			break;
		}
	}

	public void setKeywords(String keywords) {
	}

	public void setAdmobAdvancedLayoutResourceIds(int admobAdvancedLayoutResId, int admobInstallLayoutResId) {
	}

	/**
	 * Null or empty arguments are dropped silently. Example: adding BANNER/ADMOB and then
	 * BANNER/FACEBOOK makes FACEBOOK the banner fallback. Adding INTERSTITIAL/MOGOADS stores the
	 * id but keeps the interstitial fallback, since MOGOADS is not in INTERSTITIALS. NONE always
	 * counts as implemented, so an id registered for NONE makes NONE the fallback.
	 */
	public void addId(AdType type, AdNetwork network, String id) {
		if (type == null || network == null || id == null || "".equals(id)) {
			return;
		}
		Map<AdNetwork, List<String>> map = maps.get(type);
		if (map == null) {
			map = new HashMap<AdNetwork, List<String>>();
			maps.put(type, map);
		}
		List<String> ids = map.get(network);
		if (ids == null) {
			ids = new ArrayList<String>();
			map.put(network, ids);
		}
		// Duplicates are ignored, so the first id added for a network stays at index 0 and remains
		// the one used.
		if (!ids.contains(id)) {
			ids.add(id);
		}
		if (isNetworkImplemented(type, network)) {
			// the last implemented ad network added becomes the fallback
			fallbacks.put(type, network);
		}
	}

	public void addConfigurations(int stationId, AdNetwork network, List<AdViewConfiguration> configurations) {
	}

	/**
	 * Returns null when no implemented network was ever added for the type.
	 */
	public AdNetwork getFallbackAdNetwork(AdType type) {
		return fallbacks.get(type);
	}

	/**
	 * Returns true if the given ad network is implemented in the SDK for the
	 * ad type and has an ID set in the factory. NONE is always considered implemented.
	 * 
	 * @param type
	 * @param network
	 * @return true if the given network is implemented in the SDK for the
	 *         requested ad type and has an ID.
	 */
	public boolean isNetworkImplemented(AdType type, AdNetwork network) {
		// A type outside the three handled ones throws IllegalArgumentException before NONE is
		// even considered; a null type throws NullPointerException at the switch.
		AdNetwork[] implementedNetworks;
		switch (type) {
		case INTERSTITIAL:
			implementedNetworks = INTERSTITIALS;
			break;
		case NATIVE:
			implementedNetworks = NATIVES;
			break;
		case BANNER:
			implementedNetworks = BANNERS;
			break;
		default:
			throw new IllegalArgumentException("unsupported AdType " + type);
		}
		if (network == AdNetwork.NONE) {
			return true;
		}

		// A network counts only if it is listed for the type and its first registered id is
		// non-null and non-empty. A listed network without ids, or a network with ids but not
		// listed, both give false.
		for (int i = 0; i < implementedNetworks.length; i++) {
			if (implementedNetworks[i] == network) {
				List<String> ids = null;
				Map<AdNetwork, List<String>> map = maps.get(type);
				if (map == null) {
					if (LOG) {
						Log.v(TAG, "AdFactory.isNetworkImplemented: returns false cause no map for type=" + type);
					}
					return false;
				}
				ids = maps.get(type).get(network);
				if (LOG) {
					Log.v(TAG, "AdFactory.isNetworkImplemented: network=" + network + " ids=" + ids + ", returns "
							+ (ids != null && ids.size() > 0 && ids.get(0) != null && !ids.get(0).equals("")));
				}
				return ids != null && ids.size() > 0 && ids.get(0) != null && !ids.get(0).equals("");
			}
		}
		if (LOG) {
			Log.d(TAG, "AdFactory.isNetworkImplemented: false for network=" + network + " type=" + type);
		}
		return false;
	}

	/**
	 * Returns NONE as is, then the requested network when it can be served, and otherwise the
	 * type's fallback, which may be null. Example: for NATIVE with ids added for ADMOB and then
	 * DFP, a request for FACEBOOK with no id returns DFP.
	 */
	public AdNetwork resolveAdNetwork(AdType type, AdNetwork network) {
		if (network == AdNetwork.NONE) {
			return AdNetwork.NONE;
		}
		if (isNetworkImplemented(type, network)) {
			return network;
		}
		if (LOG) {
			Log.i(TAG, "AdFactory.resolveAdNetwork: type=" + type + " network=" + network + " is not implemented, returns " +
					fallbacks.get(type) );
		}
		return fallbacks.get(type);
	}

	public InterstitialAd getNewInterstital(Activity activity, AdNetwork network, boolean alreadyResolved, Location location,
			String keywords, AdListener listener) {
		return getNewInterstital(activity, network, alreadyResolved, location, keywords, null, listener);
	}

	public InterstitialAd getNewInterstital(Activity activity, AdNetwork network, boolean alreadyResolved, Location location,
											String keywords, String contentUrl, AdListener listener) {

		if (!AdFactory.SENSITIVE_DATA_ENABLED) {
			location = null;
		}
		InterstitialAd interstitial = null;

		AdNetwork resolvedNetwork;
		// With alreadyResolved set, the network is used as given, so networks outside
		// INTERSTITIALS, such as ADX, ADINCUBE or AMAZON, can reach the switch. Resolution yields
		// only NONE, an INTERSTITIALS network with an id, or the fallback.
		if ( !alreadyResolved ) {
			resolvedNetwork = resolveAdNetwork(AdType.INTERSTITIAL, network);
		} else {
			resolvedNetwork = network;
		}

		if ( resolvedNetwork==null ) {
			if ( LOG ) { Log.w( TAG, "AdFactory.getNewInterstital: no network resolved" ); }
			return null;
		}

		// A network with no stored interstitial id returns null before anything is built; NONE
		// returns null either here or in the switch.
		Map<AdNetwork, List<String>> m = maps.get(AdType.INTERSTITIAL);
		List<String> ids = m == null ? null : m.get(resolvedNetwork);
		if ( ids == null || ids.isEmpty() ) {
			return null;
		}
		String id = ids.get(0);
		if (LOG) {
			Log.i(TAG, "AdFactory.getNewInterstital: network=" + network + " resolved=" + resolvedNetwork + " id=" + id);
		}
		// Each branch attaches the listener right after construction. ADX and ADINCUBE use the
		// Google interstitial class and AMAZON uses the DFP one, each with the first stored id for
		// that network.
		switch (resolvedNetwork) {
		case ADMOB:
			interstitial = new GoogleInterstitialAd(activity, id, location);
			interstitial.setAdListener(listener);
			break;
		case DFP:
			interstitial = new DfpInterstitialAd(activity, id, location);
			interstitial.setAdListener(listener);
			break;
		case ADX:
			interstitial = new GoogleInterstitialAd(activity, id, location);
			interstitial.setAdListener(listener);
			break;
		case FACEBOOK:
			interstitial = new FacebookInterstitialAd(activity, id);
			interstitial.setAdListener(listener);
			break;
		case ADINCUBE:
			interstitial = new GoogleInterstitialAd(activity, id, location);
			interstitial.setAdListener(listener);
			break;
		case AMAZON:
			interstitial = new DfpInterstitialAd(activity, id, location);
			interstitial.setAdListener(listener);
			break;
		case NONE:
		case MOGOADS:
		case ADMOB_ADAPTIVE:
		case ADMOB_ADVANCED:
		case DFP_ADAPTIVE:
		case DFP_ADVANCED:
		case INAPP:
		default:
			return null;
		}
		return interstitial;
	}

	@Deprecated
	public BannerAdView getNewBannerAdView(Activity activity, AdNetwork network, boolean adaptive,
	                                       String keywords, Location location, String lpp, AdListener listener) {
		return getNewBannerAdView(activity, network, keywords, false, lpp, listener);
	}

	public BannerAdView getNewBannerAdView(Activity activity, AdNetwork network, String keywords,
	                                       boolean adaptive,
	                                       String lpp, AdListener listener) {

		if ( network == null ) {
			if (LOG) {
				Log.e(AdFactory.TAG, "AdFactory.getNewBannerAdView: no network");
			}
			return null;
		}

		// Returns null if no banner id was ever added; the network is not resolved or checked
		// against BANNERS.
		Map<AdNetwork, List<String>> m = maps.get(AdType.BANNER);
		List<String> ids = m == null ? null : m.get(network);
		if ( ids == null || ids.size()==0 ) {
			return null;
		}
		String id = ids.get(0);

		if ( LOG ) {
			Log.i( TAG, "AdFactory.getNewBannerAdView: network=" + network
					+ " id=" + id );
		}
		BannerAdView bannerAdView = null;

		// Networks with no case here, such as NONE, ADINCUBE, ADMOB_ADVANCED or DFP_ADVANCED,
		// leave bannerAdView null, so null is returned even when an id is stored.
		switch( network ) {
			case ADMOB:
			case ADX:
				bannerAdView = new GoogleBannerAdView(activity, id, keywords, null);
				bannerAdView.setAdListener(listener);
				break;
			case DFP:
				// DFP is the only banner that receives the whole id list rather than its first
				// entry.
				bannerAdView = new DfpBannerAdView(activity, ids, keywords, null);
				bannerAdView.setAdListener(listener);
				break;
			case FACEBOOK:
				bannerAdView = new FacebookBannerAdView(activity, id, keywords);
				bannerAdView.setAdListener(listener);
				break;
			case ADMOB_ADAPTIVE:
				bannerAdView = new AdmobAdaptiveBannerAdView(activity, id, adaptive);
				bannerAdView.setAdListener(listener);
				break;
			case DFP_ADAPTIVE:
				bannerAdView = new DfpAdaptiveBannerAdView(activity, id, adaptive);
				bannerAdView.setAdListener(listener);
				break;
			case MOGOADS:
				// The MOGOADS id must be a decimal integer string; otherwise Integer.parseInt
				// throws NumberFormatException.
				bannerAdView = new MogoadsBannerAdView(activity, Integer.parseInt(id),
						1, lpp);
				bannerAdView.setAdListener(listener);
				break;
			case INAPP:
				// Billing, product ids, layout id and click runnable are read from the factory at
				// this moment. setBillingInfos and the inapp setters must run before the banner is
				// created to affect it.
				bannerAdView = new InappBanner(activity, id, billing, inapp_noads, subs_noads, inappBannerLayoutResId);
				((InappBanner)bannerAdView).setOnClickListenerRunnable(inappBannerLayoutRunnable);
				bannerAdView.setAdListener(listener);
				break;
			case AMAZON:
				bannerAdView = new DfpAdaptiveBannerAdView(activity, id, adaptive);
				bannerAdView.setAdListener(listener);
				break;
		}

		return bannerAdView;
	}
	
	/**
	 * @param activity
	 * @param chosenNetwork
	 * @param alreadyResolved: set to true if you are sure that the given chosenNetwork is implemented.
	 * @param keywords
	 * @param location
	 * @param contentUrl
	 * @param id
	 * @param backgroundColor
	 * @param textColor
	 * @param listener
	 * @return the native ad view, or null if none could be created
	 */
	public NativeAdView getNewNativeAdView(Activity activity, AdNetwork chosenNetwork, boolean alreadyResolved,
			String keywords, Location location, String contentUrl, String id,
			Integer backgroundColor, Integer textColor,
			AdListener listener) {
		// Each color is applied only when a view was created and that color is non-null; passing
		// null leaves that color untouched.
		NativeAdView nativeAdView = getNewNativeAdView(activity, chosenNetwork, alreadyResolved, keywords, location,
				contentUrl, id, listener);
		if ( nativeAdView != null && backgroundColor != null ) {
			nativeAdView.setBackgroundColor(backgroundColor.intValue());
		}
		if ( nativeAdView != null && textColor != null ) {
			nativeAdView.setTextColor(textColor.intValue());
		}
		return nativeAdView;
	}
	
	/**
	 * @param activity
	 * @param chosenNetwork
	 * @param alreadyResolved: set to true if you are sure that the given chosenNetwork is implemented.
	 * @param keywords
	 * @param location
	 * @param contentUrl
	 * @param id
	 * @param listener
	 * @return the native ad view, or null if none could be created
	 */
	public NativeAdView getNewNativeAdView(Activity activity, AdNetwork chosenNetwork, boolean alreadyResolved,
			String keywords, Location location, String contentUrl, String id,
			AdListener listener){

		if ( LOG ) {
			Log.i( TAG, "AdFactory.getNewNativeAdView: network=" + chosenNetwork + " Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT );
		}

		if (!AdFactory.SENSITIVE_DATA_ENABLED) {
			location = null;
		}
		NativeAdView nativeAdView = null;

		AdNetwork resolvedNetwork;
		// As with interstitials, setting alreadyResolved skips resolution. That is the only way a
		// network outside NATIVES reaches the switch below.
		if ( !alreadyResolved ) {
			resolvedNetwork = resolveAdNetwork(AdType.NATIVE, chosenNetwork);
		} else {
			resolvedNetwork = chosenNetwork;
		}
		if ( resolvedNetwork==null ) {
			if ( LOG ) { Log.w( TAG, "AdFactory.getNewNativeAdView: no network resolved" ); }
			return null;
		}

		// A missing native map or a null list here returns null.
		Map<AdNetwork, List<String>> m = maps.get(AdType.NATIVE);
		List<String> ids = m == null ? null : m.get(resolvedNetwork);
		if ( ids == null || ids.size()==0 ) {
			return null;
		}
		// The id parameter is overwritten by the first stored native id for the resolved network,
		// so the caller's value never reaches the view.
		id = ids.get(0);

		if ( LOG ) {
			Log.i( TAG, "AdFactory.getNewNativeAdView: network=" + chosenNetwork + " resolved=" + resolvedNetwork
					+ " id=" + id );
		}
		
		switch( resolvedNetwork ) {
		case ADMOB:
			nativeAdView = new AdmobBannerNativeAdView(activity, id, location);
			nativeAdView.setAdListener(listener);
			break;
		case DFP:
			nativeAdView = new DfpBannerNativeAdView(activity, id, location);
			nativeAdView.setAdListener(listener);
			break;
		case FACEBOOK:
			nativeAdView = new FacebookNativeAdView(activity, id);
			((FacebookNativeAdView) nativeAdView).setLayoutResourceId(facebookLayoutResId);
			nativeAdView.setAdListener(listener);
			break;
		case AMAZON:
			nativeAdView = new DfpBannerNativeAdView(activity, id, location);
			nativeAdView.setAdListener(listener);
			break;
		case ADMOB_ADVANCED:
			nativeAdView = new AdmobNativeAdvancedAdView(activity, id, location);
			nativeAdView.setAdListener(listener);
			break;
		case ADMOB_ADAPTIVE:
			nativeAdView = new AdmobInlineAdaptiveBannerNativeAdView(activity, id);
			nativeAdView.setAdListener(listener);
			break;
		case DFP_ADAPTIVE:
			nativeAdView = new DfpInlineAdaptiveBannerNativeAdView(activity, id);
			nativeAdView.setAdListener(listener);
			break;
		// NONE with a stored id returns null. Any network without a case, for example MOGOADS or
		// INAPP passed with alreadyResolved and a stored id, throws IllegalStateException.
		case NONE:
			break;
		default:
			throw new IllegalStateException("unsupported native resolved network " + resolvedNetwork);
		}

		return nativeAdView;
	}

	/**
	 * Static, so it applies to every factory, for ads requested after the call.
	 */
	public static void setSensitiveDataEnabled(boolean enabled) {
		AdFactory.SENSITIVE_DATA_ENABLED = enabled;
	}
	

	/**
	 * Both values are read only when an INAPP banner is built, so banners that already exist keep
	 * the old ones.
	 */
	public void setInappBannerLayoutResourceId(int inappBannerLayoutResId) {
		this.inappBannerLayoutResId = inappBannerLayoutResId;
	}
	public void setInappBannerLayoutRunnable(Runnable inappBannerLayoutRunnable) {
		this.inappBannerLayoutRunnable = inappBannerLayoutRunnable;
	}

	/** call this one during application initialization to override the
	 *  default layout used for native facebook ads.
	 * @param resId
	 */
	public void setFacebookNativeLayoutResourceId(int resId) {
		if ( LOG ) {
			Log.i( TAG, "AdFactory.setFacebookNativeLayoutResourceId: layoutResId=" + resId
					+ " default=" + R.layout.layout_facebook_native_ad );
		}
		this.facebookLayoutResId = resId;
	}

}
