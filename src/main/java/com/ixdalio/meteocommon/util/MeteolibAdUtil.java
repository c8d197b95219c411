/*
 * Builds the banner ad setup for an activity. The result is an AdFactory holding ids for many ad
 * networks, size-specific configurations for Leadbolt and Smaato, an in-app purchase banner when
 * purchases are ready, and ad keywords. The banner type, 0 to 5, selects which Facebook placement
 * and DFP ad unit strings are used, and type 5 is further split by the meteoski flag.
 * getBannerCascade builds a fresh factory and hands it to AdUtil to get a network list.
 * resolveBannerAdId answers single-id lookups per network from the same resources.
 */
package com.ixdalio.meteocommon.util;

import android.content.Context;
import android.util.Log;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.views.PurchaseDialog;

import java.util.ArrayList;
import java.util.List;

public class MeteolibAdUtil {

    /**
     * Each call reads every id from resources again and returns a new factory, so nothing is
     * shared between calls.
     */
    public static AdFactory getNewBannerFactory(final BaseActivity activity, int bannerType,
            boolean meteoski) {

        // The MogoAds product id is parsed as an integer, so a non-numeric resource throws
        // NumberFormatException here. The same value is reused below as the in-app banner id.
        int mogoAdsProductId = Integer.parseInt(activity.getString(R.string.mogoads_product_id));

        String facebookPlacementId = getFacebookPlacementId(activity, bannerType);

        List<String> dfpAdUnitIds = getDfpAdUnitIds(activity, bannerType, meteoski);

        AdFactory factory = new AdFactory();

        factory.addId(AdType.BANNER, AdNetwork.FACEBOOK, facebookPlacementId);

        factory.addId(AdType.BANNER, AdNetwork.AMAZON, activity.getString(R.string.amazon_app_key));

        factory.addId(AdType.BANNER, AdNetwork.INMOBI,
                activity.getString(R.string.inmobi_banner_property_id));

        factory.addId(AdType.BANNER, AdNetwork.MOBFOX, activity.getString(R.string.mobfox_publisher_id));

        factory.addId(AdType.BANNER, AdNetwork.MOGOADS, String.valueOf(mogoAdsProductId));

        factory.addId(AdType.BANNER, AdNetwork.LEADBOLT,
                activity.getString(R.string.leadbolt_banner_section_id));
        // Leadbolt gets a general section id plus one configuration per banner size: 320x50,
        // 468x60 and 728x90.
        List<AdViewConfiguration> leadboltConfigs = new ArrayList<>();
        leadboltConfigs.add(new AdViewConfiguration(
                activity.getString(R.string.leadbolt_banner_320x50_section_id), 320, 50));
        leadboltConfigs.add(new AdViewConfiguration(
                activity.getString(R.string.leadbolt_banner_468x60_section_id), 468, 60));
        leadboltConfigs.add(new AdViewConfiguration(
                activity.getString(R.string.leadbolt_banner_728x90_section_id), 728, 90));
        factory.addConfigurations(1, AdNetwork.LEADBOLT, leadboltConfigs);

        // Smaato is registered twice with the same publisher id: once as an app-wide id through
        // the activity, and once as a banner id.
        factory.addGlobalId(activity, AdNetwork.SMAATO, activity.getString(R.string.smaato_publisher_id));
        factory.addId(AdType.BANNER, AdNetwork.SMAATO, activity.getString(R.string.smaato_publisher_id));

        List<AdViewConfiguration> smaatoConfigs = new ArrayList<>();
        smaatoConfigs.add(new AdViewConfiguration(activity.getString(R.string.smaato_banner_adspace_id), 320,
                50));
        smaatoConfigs.add(new AdViewConfiguration(activity.getString(R.string.smaato_leaderboard_adspace_id),
                728, 90));
        factory.addConfigurations(1, AdNetwork.SMAATO, smaatoConfigs);

        factory.addId(AdType.BANNER, AdNetwork.ADINCUBE, activity.getString(R.string.adincube_app_key));

        factory.addId(AdType.BANNER, AdNetwork.ADMOB, activity.getString(R.string.admob_banner_id));

        factory.addId(AdType.BANNER, AdNetwork.ADMOB_ADAPTIVE, activity.getString(R.string.admob_banner_id));

        // Each DFP unit id goes to both the DFP and DFP_ADAPTIVE networks. Type 0 therefore gives
        // each network three ids, and other types give one.
        for (int i = 0; i < dfpAdUnitIds.size(); i++) {
            factory.addId(AdType.BANNER, AdNetwork.DFP, dfpAdUnitIds.get(i));
            factory.addId(AdType.BANNER, AdNetwork.DFP_ADAPTIVE, dfpAdUnitIds.get(i));
        }
        // Whatever the banner type, DFP_ADAPTIVE also receives the default dfp_ad_unit_id after
        // the type-specific ids.
        factory.addId(AdType.BANNER, AdNetwork.DFP_ADAPTIVE, activity.getString(R.string.dfp_ad_unit_id));

        // Huawei follows the Smaato pattern: an app-wide id registered through the activity, then
        // a banner id.
        factory.addGlobalId(activity, AdNetwork.HUAWEI, activity.getString(R.string.huawei_app_id));
        factory.addId(AdType.BANNER, AdNetwork.HUAWEI, activity.getString(R.string.huawei_banner_id));

        // When the activity is not ready for purchase, only a warning is logged and the factory
        // gets no INAPP entry, layout or runnable.
        if (activity.isReadyForPurchase()) {
            factory.addId(AdType.BANNER, AdNetwork.INAPP, String.valueOf(mogoAdsProductId));
            factory.setInappBannerLayoutResourceId(R.layout.inapp_banner);
            // The factory keeps this runnable, and running it opens a PurchaseDialog on this
            // activity; the anonymous class needs the activity parameter to be final.
            factory.setInappBannerLayoutRunnable(new Runnable() {
                @Override
                public void run() {
                    new PurchaseDialog(activity).show();
                }
            });
        } else {
            Log.w("IDMOBILE", "activity is not ready for purchase");
        }

        factory.setKeywords(activity.getString(R.string.ad_keywords));

        return factory;
    }

    /**
     * Returns seven Leadbolt swipe configurations, each pairing a section id with its width and
     * height. They are 300x250 plus the portrait and landscape forms of 320x480, 768x1024 and
     * 320x568. A new list is built on every call.
     */
    public static List<AdViewConfiguration> getLeadboltConfigurations(Context context) {
        List<AdViewConfiguration> configs = new ArrayList<>();
        configs.add(new AdViewConfiguration(context.getString(R.string.leadbolt_swipe_300x250_section_id),
                300, 250));
        configs.add(new AdViewConfiguration(context.getString(R.string.leadbolt_swipe_320x480_section_id),
                320, 480));
        configs.add(new AdViewConfiguration(context.getString(R.string.leadbolt_swipe_768x1024_section_id),
                768, 1024));
        configs.add(new AdViewConfiguration(context.getString(R.string.leadbolt_swipe_480x320_section_id),
                480, 320));
        configs.add(new AdViewConfiguration(context.getString(R.string.leadbolt_swipe_1024x768_section_id),
                1024, 768));
        configs.add(new AdViewConfiguration(context.getString(R.string.leadbolt_swipe_320x568_section_id),
                320, 568));
        configs.add(new AdViewConfiguration(context.getString(R.string.leadbolt_swipe_568x320_section_id),
                568, 320));

        return configs;
    }

    public static List<AdNetwork> getBannerCascade(BaseActivity activity, int bannerType,
            boolean meteoski, List<AdViewConfiguration> leadboltConfigs,
            List<AdViewConfiguration> smaatoConfigs) {
        // Builds a fresh banner factory for the type, then returns the networks that
        // AdUtil.getAdCascade derives from it for the banner ad type.
        AdFactory factory = getNewBannerFactory(activity, bannerType, meteoski);
        return AdUtil.getAdCascade(activity, 1, AdType.BANNER, factory);
    }

    public static String getFacebookPlacementId(Context context, int bannerType) {

        // Types 0 to 5 pick a placement string. Any other type leaves resId at 0, for which
        // getString throws Resources.NotFoundException, so callers keep to that range.
        int resId = 0;
        switch (bannerType) {
        case 0:
            resId = R.string.facebook_banner_placement_id;
            break;

        case 1:
            resId = R.string.facebook_banner_details_placement_id;
            break;

        case 2:
            resId = R.string.facebook_banner_radars_placement_id;
            break;

        case 3:
            resId = R.string.facebook_banner_graphs_placement_id;
            break;

        case 4:
            resId = R.string.facebook_banner_video_placement_id;
            break;

        case 5:
            resId = R.string.facebook_banner_webapp_placement_id;
            break;

        default:
            break;
        }

        return context.getString(resId);
    }

    /**
     * The type-specific unit id always comes first. Type 0 adds two more units for a list of
     * three, and every other type yields a single-entry list.
     */
    public static List<String> getDfpAdUnitIds(Context context, int bannerType, boolean meteoski) {
        List<String> adUnitIds = new ArrayList<>();
        adUnitIds.add(getDfpAdUnitId(context, bannerType, meteoski));

        if (bannerType == 0) {
            adUnitIds.add(context.getString(R.string.dfp_ad_unit_id_2));
            adUnitIds.add(context.getString(R.string.dfp_ad_unit_id_3));
        }

        return adUnitIds;
    }

    /**
     * Uses the same 0 to 5 range as getFacebookPlacementId. Only type 5 reads the meteoski flag,
     * choosing between the meteoski and meteofun units.
     */
    public static String getDfpAdUnitId(Context context, int bannerType, boolean meteoski) {
        int resId = 0;
        switch (bannerType) {
        case 0:
            resId = R.string.dfp_ad_unit_id;
            break;

        case 1:
            resId = R.string.dfp_details_ad_unit_id;
            break;

        case 2:
            resId = R.string.dfp_radars_ad_unit_id;
            break;

        case 3:
            resId = R.string.dfp_graphs_ad_unit_id;
            break;

        case 4:
            resId = R.string.dfp_webtv_ad_unit_id;
            break;

        case 5:
            resId = meteoski ? R.string.dfp_meteoski_ad_unit_id : R.string.dfp_meteofun_ad_unit_id;
            break;

        default:
            break;
        }

        return context.getString(resId);
    }

    /**
     * Networks not listed return null. LEADBOLT returns
     * the API key, not a section id.
     */
    public static String resolveBannerAdId(Context context, AdNetwork adNetwork, int bannerType,
            boolean meteoski) {
        // For DFP, only the first, type-specific unit id is returned, never the extra type 0
        // units. A null adNetwork throws NullPointerException at this enum switch.
        switch (adNetwork) {
        case MOGOADS:
            return context.getString(R.string.mogoads_product_id);
        case AMAZON:
            return context.getString(R.string.amazon_app_key);
        case LEADBOLT:
            return context.getString(R.string.leadbolt_api_key);
        case DFP:
            return getDfpAdUnitId(context, bannerType, meteoski);
        case INMOBI:
            return context.getString(R.string.inmobi_banner_property_id);
        case MOBFOX:
            return context.getString(R.string.mobfox_publisher_id);
        case FACEBOOK:
            return getFacebookPlacementId(context, bannerType);
        default:
            return null;
        }
    }
}
