/*
 * Builds the ad setup for the interstitial slot and turns server-supplied ad settings into ordered
 * lists of networks. getInterstitialAndLoad ties the parts together. It fills a factory with each
 * network's ids from string resources, asks getAdCascade for the network order of carousel 2, then
 * wraps both in a combo interstitial and starts loading it. getAdCascade uses a cascade forced in
 * Config if there is one. Otherwise it takes the cascade stored by AdDao, narrowed by the factory
 * to networks it implements, or a fallback list. getAdCodes and getAdCascadeCodes read the
 * "advertisements" JSON array, and getAdNetworkForAdCode maps its numeric codes to networks.
 */
package com.ixdalio.meteocommon.util;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.combo.ComboInterstitialAd;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.AdDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdUtil {

	private static final boolean LOG = false;

	/**
	 * Every id comes from a string resource. The networks set up through addGlobalId are also
	 * registered once at the global level with the context, in addition to their per-type id. The
	 * extra SMAATO view configurations are stored under 2, the same number getInterstitialAndLoad
	 * passes as the carousel number.
	 */
	public static AdFactory getNewInterstitialFactory(Context context) {
		AdFactory factory = new AdFactory();

        factory.addId(AdType.INTERSTITIAL, AdNetwork.FACEBOOK, context.getString(R.string.facebook_interstitial_placement_id));

        factory.addId(AdType.INTERSTITIAL, AdNetwork.AMAZON, context.getString(R.string.amazon_app_key));

		factory.addId(AdType.INTERSTITIAL, AdNetwork.INMOBI, context.getString(R.string.inmobi_interstitial_property_id));
		factory.addId(AdType.INTERSTITIAL, AdNetwork.MOBFOX, context.getString(R.string.mobfox_publisher_id));
		factory.addId(AdType.INTERSTITIAL, AdNetwork.LEADBOLT, context.getString(R.string.leadbolt_interstitial_section_id));
		factory.addId(AdType.INTERSTITIAL, AdNetwork.DFP, context.getString(R.string.dfp_ad_unit_id));
		factory.addId(AdType.INTERSTITIAL, AdNetwork.ADMOB, context.getString(R.string.admob_interstitial_id));
		factory.addId(AdType.INTERSTITIAL, AdNetwork.OGURY, context.getString(R.string.ogury_app_key));

        factory.addGlobalId(context, AdNetwork.SMAATO, context.getString(R.string.smaato_publisher_id));
        factory.addId(AdType.INTERSTITIAL, AdNetwork.SMAATO, context.getString(R.string.smaato_publisher_id));
        List<AdViewConfiguration> smaatoInterstialConfigs = new ArrayList<AdViewConfiguration>();
        // Each ad space id is added in portrait and landscape, for example 320x480 and 480x320 for
        // phones.
        smaatoInterstialConfigs.add(new AdViewConfiguration(context.getString(R.string.smaato_interstitial_phone_adspace_id), 320, 480));
        smaatoInterstialConfigs.add(new AdViewConfiguration(context.getString(R.string.smaato_interstitial_phone_adspace_id), 480, 320));
        smaatoInterstialConfigs.add(new AdViewConfiguration(context.getString(R.string.smaato_interstitial_tablet_adspace_id), 768, 1024));
        smaatoInterstialConfigs.add(new AdViewConfiguration(context.getString(R.string.smaato_interstitial_tablet_adspace_id), 1024, 768));
        factory.addConfigurations(2, AdNetwork.SMAATO, smaatoInterstialConfigs);

		factory.addId(AdType.INTERSTITIAL, AdNetwork.ADINCUBE, context.getString(R.string.adincube_app_key));
		
		factory.addGlobalId(context, AdNetwork.HUAWEI, context.getString(R.string.huawei_app_id));
		factory.addId(AdType.INTERSTITIAL, AdNetwork.HUAWEI, context.getString(R.string.huawei_interstitial_id));
		
		factory.setKeywords(context.getString(R.string.ad_keywords));
		return factory;
	}

    public static InterstitialAd getInterstitialAndLoad(
            Activity activity,
            Location lastLocation,
            AdListener adListener) {
        // The language, factory and cascade are all prepared before the combo ad is built, because
        // its constructor takes all three.
        String language = MeteoUtil.getLanguage(activity);
        AdFactory factory = getNewInterstitialFactory(activity);
        List<AdNetwork> cascade = getAdCascade(activity, 2, AdType.INTERSTITIAL, factory);
        InterstitialAd interstitialAd = new ComboInterstitialAd(activity, factory, cascade, lastLocation, language);
        interstitialAd.setAdListener(adListener);
        interstitialAd.load();
        return interstitialAd;
    }
	
	/**
	 * Place values 1 to 3 go to indexes 0 to 2. Places with no entry stay 0, which
	 * getAdNetworkForAdCode maps to NONE, and a repeated place keeps its last code. For example,
	 * [{code:2,place:1},{code:18,place:3}] gives {2,0,18}. A place outside 1 to 3 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int[] getAdCodes(JSONObject json) throws JSONException {
		int adCodes[] = { 0, 0, 0 };
		JSONArray adArray = json.getJSONArray("advertisements");
		for (int i=0; i < adArray.length(); i++) {
			JSONObject jsonObject = adArray.getJSONObject(i);
			int adCode = jsonObject.getInt("code");
			int adPlace = jsonObject.getInt("place");
			adCodes[adPlace-1] = adCode;
		}
		return adCodes;
	}
	
	/**
	 * Returns the cascade of the first entry whose place matches, or null if no entry matches. A
	 * matching entry without a "cascade" array throws JSONException.
	 */
	public static int[] getAdCascadeCodes(JSONObject json, int place) throws JSONException {
		JSONArray adArray = json.getJSONArray("advertisements");
		for (int i=0; i < adArray.length(); i++) {
			JSONObject jsonObject = adArray.getJSONObject(i);
			int adPlace = jsonObject.getInt("place");
			if (place == adPlace) {
				JSONArray jsonCascade = jsonObject.getJSONArray("cascade");
				int cascadeCodes[] = new int[jsonCascade.length()];
				for (int j=0; j < jsonCascade.length(); j++) {
					cascadeCodes[j] = jsonCascade.getInt(j);
				}
				return cascadeCodes;
			}
		}
		return null;
	}
	
	/**
	 * Listed codes map to the same network on every platform; for example, both 10 and 11 give
	 * DFP. Only codes that are not listed, such as 6 or 16, depend on platformCode.
	 */
	public static AdNetwork getAdNetworkForAdCode(int platformCode, int adCode) {
		switch (adCode) {
			case 0 : return AdNetwork.NONE;
				
			case 1 : return AdNetwork.MOGOADS;
			case 2 : return AdNetwork.ADMOB;
			case 3 : return AdNetwork.INMOBI;
			case 4 : return AdNetwork.MOBFOX;
			case 5 : return AdNetwork.FACEBOOK;
			case 8 : return AdNetwork.TEADS;
			case 9 : return AdNetwork.AMAZON;
			case 10 :
			case 11 :
				return AdNetwork.DFP;
			case 12 : return AdNetwork.LEADBOLT;
			case 13 : return AdNetwork.YEAHMOBI;
			case 14 : return AdNetwork.TENCENT;
			case 15 : return AdNetwork.OGURY;
			case 17 : return AdNetwork.ADMOB_ADVANCED;
			case 18 : return AdNetwork.SMAATO;
			case 21 : return AdNetwork.INNERACTIVE;
			case 22 : return AdNetwork.ADINCUBE;
            case 26 : return AdNetwork.INAPP;
			case 27 :
				return AdNetwork.ADMOB_ADAPTIVE;
			case 28 :
				return AdNetwork.DFP_ADAPTIVE;
			default :
				// unknown codes: HUAWEI on platform 4, DFP otherwise
				if (platformCode == 4) {
					return AdNetwork.HUAWEI;
				} else {
					return AdNetwork.DFP;
				}
		}
	}
	
	/**
	 * Both arguments are ignored; the result is DFP whatever they are.
	 */
	public static AdNetwork getGoogleFalbackNetwork(AdType adType, String country) {
		return AdNetwork.DFP;
	}
	
	/**
	 * Banners get three networks to try in order, while any other ad type gets the single DFP
	 * entry.
	 */
	public static List<AdNetwork> getFallbackCascade(AdType adType, String country) {
		List<AdNetwork> cascade = new ArrayList<AdNetwork>();
		if (adType == AdType.BANNER) {
			cascade.add(getGoogleFalbackNetwork(adType, Config.COUNTRY_ISO2));
			cascade.add(AdNetwork.MOGOADS);
			cascade.add(AdNetwork.INAPP);
		} else {
			cascade.add(getGoogleFalbackNetwork(adType, Config.COUNTRY_ISO2));
		}
		return cascade;
	}
	
	public static List<AdNetwork> getAdCascade(Activity activity, int carouselNumber, AdType adType, AdFactory factory) {
		if (Config.FORCE_CASCADE != null) {
			// The forced list is returned exactly as configured, without being narrowed to
			// implemented networks.
			factory.getImplementedCascade(adType, Arrays.asList(Config.FORCE_CASCADE));
			return Arrays.asList(Config.FORCE_CASCADE);
		}
		
		AdDao aDao = new AdDao(activity);
		List<AdNetwork> cascade = aDao.getAdCascade(carouselNumber);
			
		// security: if no ad, return a list with NONE
		if (cascade != null && cascade.size() == 1 && cascade.get(0) == AdNetwork.NONE) {
            return cascade;
		}
		
		if (cascade != null && cascade.size() > 0) {
			// The factory narrows the list to networks it implements. If none are left, the
			// fallback applies: for example, a stored list of networks that are all unknown to the
			// factory ends up as [DFP] for an interstitial.
			cascade = factory.getImplementedCascade(adType, cascade);
		}
		
		// security: if unrecognized cascade (new ad networks for instance), return standard cascade
		if (cascade == null || cascade.size() == 0) {
			cascade = getFallbackCascade(adType, Config.COUNTRY_ISO2);
		}
		
		return cascade;
	}
	
	/**
	 * Builds seven section ids, each paired with a fixed width and height, including portrait and
	 * landscape forms of the phone, tablet and 320x568 sizes.
	 */
	public static List<AdViewConfiguration> getLeadboltConfigurations(Context context) {
		List<AdViewConfiguration> leadboltConfiguations = new ArrayList<AdViewConfiguration>();
		
		leadboltConfiguations.add(new AdViewConfiguration(context.getString(R.string.leadbolt_swipe_300x250_section_id), 300, 250));
		leadboltConfiguations.add(new AdViewConfiguration(context.getString(R.string.leadbolt_swipe_320x480_section_id), 320, 480));
		leadboltConfiguations.add(new AdViewConfiguration(context.getString(R.string.leadbolt_swipe_768x1024_section_id), 768, 1024));
		leadboltConfiguations.add(new AdViewConfiguration(context.getString(R.string.leadbolt_swipe_480x320_section_id), 480, 320));
		leadboltConfiguations.add(new AdViewConfiguration(context.getString(R.string.leadbolt_swipe_1024x768_section_id), 1024, 768));
		leadboltConfiguations.add(new AdViewConfiguration(context.getString(R.string.leadbolt_swipe_320x568_section_id), 320, 568));
		leadboltConfiguations.add(new AdViewConfiguration(context.getString(R.string.leadbolt_swipe_568x320_section_id), 568, 320));

		return leadboltConfiguations;
	}

}
