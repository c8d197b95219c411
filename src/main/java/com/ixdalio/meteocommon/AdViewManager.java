/*
 * Manages the native ad views for two ad slots in a swiping pager, and maps a pager position and
 * pixel offset to slot 0 or 1 through getAdIndex. getNewNativeAdView builds a fresh
 * ComboNativeAdView for a slot. It assembles an AdFactory with network ids (per-slot ids from
 * setNativeIds, otherwise string resources), asks AdUtil for the network cascade of that slot's ad
 * place, and passes in location, language and the address's country and region. The returned view
 * is not stored: callers hand it back through setSwipeAdView, and after that pause, resume and
 * destroy act on it. setNativeIds and setAddress affect only views built after they are called.
 */
package com.ixdalio.meteocommon;

import android.content.Context;
import android.location.Location;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.combo.ComboNativeAdView;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.meteocommon.dao.AdDao;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.AdUtil;
import com.ixdalio.meteocommon.util.MeteoUtil;
import com.ixdalio.meteocommon.views.Pager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdViewManager {

    private static final boolean LOG = Config.LOG;

    /**
     * Serves as the Context for DAOs, resources and ad factories, and supplies the extra ad
     * configurations.
     */
    private BaseActivity activity;

    /**
     * One stored view per slot: index 0 goes to swipeAdView1 and index 1 to swipeAdView2. Each
     * stays null until set, and destroy resets both to null.
     */
    private NativeAdView swipeAdView1;
    private NativeAdView swipeAdView2;

    /**
     * Ad place ids passed to AdUtil.getAdCascade; adPlace2 is used only when getAdIndex returns 1.
     */
    private int adPlace1;
    private int adPlace2;

    /**
     * Null until setAddress is called; while it is null, new views get a null country and region.
     */
    private MeteoAddress address;

    /**
     * Created lazily by setNativeIds. It maps a network to a two-element array of slot ids, which
     * getNewNativeFactoryForSwipe reads by slot index.
     */
    private Map<AdNetwork, String[]> ids;

    public AdViewManager(BaseActivity activity, int adPlace1, int adPlace2) {
        this.activity = activity;
        this.adPlace1 = adPlace1;
        this.adPlace2 = adPlace2;
    }

    /**
     * Stores the view in the slot chosen by getAdIndex and replaces any earlier reference in that
     * slot; this method does not pause or destroy the earlier view.
     */
    public void setSwipeAdView(NativeAdView swipeAdView, int positionOffset, int positionOffsetPpx) {
        if (getAdIndex(positionOffset, positionOffsetPpx) == 0) {
            this.swipeAdView1 = swipeAdView;
        } else {
            swipeAdView2 = swipeAdView;
        }
    }

    public NativeAdView getSwipeAdView(int positionOffset, int positionOffsetPpx) {
        if (getAdIndex(positionOffset, positionOffsetPpx) == 0) {
            return swipeAdView1;
        }
        return swipeAdView2;
    }


    /**
     * Both calls to getSwipeAdView resolve to the same slot, so the null check guards the very
     * view that is then paused; resume works the same way.
     */
    public void pause(int positionOffset, int positionOffsetPpx) {
        if (getSwipeAdView(positionOffset, positionOffsetPpx) != null) {
            getSwipeAdView(positionOffset, positionOffsetPpx).pause();
        }
    }

    public void resume(int positionOffset, int positionOffsetPpx) {
        if (getSwipeAdView(positionOffset, positionOffsetPpx) != null) {
            getSwipeAdView(positionOffset, positionOffsetPpx).resume();
        }
    }

    /**
     * Unlike the positional overloads, this and resume act on both slots.
     */
    public void pause() {
        if (swipeAdView1 != null) {
            swipeAdView1.pause();
        }
        if (swipeAdView2 != null) {
            swipeAdView2.pause();
        }
    }

    public void resume() {
        if (swipeAdView1 != null) {
            swipeAdView1.resume();
        }
        if (swipeAdView2 != null) {
            swipeAdView2.resume();
        }
    }

    /**
     * Clearing the fields after destroy means later pause, resume and getSwipeAdView calls see
     * null and skip the destroyed views.
     */
    public void destroy() {
        if (swipeAdView1 != null) {
            swipeAdView1.destroy();
            swipeAdView1 = null;
        }
        if (swipeAdView2 != null) {
            swipeAdView2.destroy();
            swipeAdView2 = null;
        }
    }

    /**
     * Example: when getAdIndex returns 1, the cascade comes from adPlace2 and the per-slot ids at
     * array index 1. Any other result uses adPlace1 and index 0.
     */
    public NativeAdView getNewNativeAdView(int positionOffset, int positionOffsetPpx) {
        int index = getAdIndex(positionOffset, positionOffsetPpx);
        int adPlace = index == 1 ? adPlace2 : adPlace1;

        AdDao adDao = new AdDao(activity);
        AddressDao meteoAddressDao = new AddressDao(activity);
        // The ad location is looked up for the city AddressDao reports as current, not from the
        // address field.
        Location location = adDao.getLocationForAd(meteoAddressDao.getCurrentCity());

        int bgColor = activity.getResources().getColor(R.color.native_ad_background);

        AdFactory nativeFactory = getNewNativeFactoryForSwipe(activity, activity.getAdmobExtraConfigurations(),
                activity.getLeadboltExtraConfigurations(), index);

        List<AdNetwork> cascade = AdUtil.getAdCascade(activity, adPlace, AdType.NATIVE, nativeFactory);
        String language = MeteoUtil.getLanguage(activity);
        String isoCountry = null;
        String region = null;
        if (address != null) {
            isoCountry = address.getCountryISO2();
            region = address.getAdministrativeAddress();
        }

        // Set on the factory before the view is constructed, so the view is created with this
        // centered layout.
        nativeFactory.setFacebookNativeLayoutResourceId(R.layout.layout_facebook_native_ad_centered);
        ComboNativeAdView nativeAdView = new ComboNativeAdView(activity, nativeFactory, cascade, location, language, isoCountry, region);
        nativeAdView.setBackgroundColor(bgColor);

        return  nativeAdView;
    }

    /**
     * Returns 1 only when the pixel offset is negative and the position equals
     * Pager.NATIVE_AD2_POSITION. Every other case returns 0, including a negative offset at
     * NATIVE_AD_POSITION and any zero or positive offset. Example: NATIVE_AD2_POSITION with offset
     * -5 gives 1; with offset 0 it gives 0.
     */
    private int getAdIndex(int positionOffset, int positionOffsetPpx) {
        if (positionOffsetPpx < 0) {
            if (positionOffset == Pager.NATIVE_AD_POSITION) {
                return 0;
            } else if (positionOffset == Pager.NATIVE_AD2_POSITION) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * A second call for the same network replaces its pair; swipeId1 serves slot 0 and swipeId2
     * serves slot 1.
     */
    public void setNativeIds(AdNetwork network, String swipeId1, String swipeId2) {
        if (ids == null) {
            ids = new HashMap<>();
        }
        ids.put(network, new String[] {swipeId1, swipeId2});
    }


    private AdFactory getNewNativeFactoryForSwipe(Context context, List<AdViewConfiguration> admobConfigurations,
                                                  List<AdViewConfiguration> leadboltConfigurations, int index) {
        // Starts from the shared base ids, then adds the ids that depend on the slot.
        AdFactory factory = getNewBaseNativeFactory(context, admobConfigurations, leadboltConfigurations);
        // For FACEBOOK and ADMOB_ADVANCED, a pair registered through setNativeIds wins. Without
        // one, both slots share the id from string resources.
        if (ids != null && ids.containsKey(AdNetwork.FACEBOOK)) {
            factory.addId(AdType.NATIVE, AdNetwork.FACEBOOK, ids.get(AdNetwork.FACEBOOK)[index]);
        } else {
            factory.addId(AdType.NATIVE, AdNetwork.FACEBOOK, context.getString(R.string.facebook_native_swipe_placement_id));
        }
        if (ids != null && ids.containsKey(AdNetwork.ADMOB_ADVANCED)) {
            factory.addId(AdType.NATIVE, AdNetwork.ADMOB_ADVANCED, ids.get(AdNetwork.ADMOB_ADVANCED)[index]);
        } else {
            factory.addId(AdType.NATIVE, AdNetwork.ADMOB_ADVANCED, context.getString(R.string.admob_native_advanced_id));
        }
        factory.setAdmobAdvancedLayoutResourceIds(com.ixdalio.android.R.layout.view_admob_app_install_tall, com.ixdalio.android.R.layout.view_admob_content);
        // The DFP and DFP_ADAPTIVE ids always come from resources and are the same for both slots.
        factory.addId(AdType.NATIVE, AdNetwork.DFP, context.getString(R.string.dfp_swipe_ad_unit_id));
        factory.addId(AdType.NATIVE, AdNetwork.DFP_ADAPTIVE, context.getString(R.string.dfp_ad_unit_id));
        return factory;
    }

    /**
     * Public and static, so a native factory with the common network ids can be built without an
     * AdViewManager. Every id here is read from the string resources of the given context.
     */
    public static AdFactory getNewBaseNativeFactory(Context context, List<AdViewConfiguration> admobConfigurations,
                                                    List<AdViewConfiguration> leadboltConfigurations) {
        AdFactory factory = new AdFactory();
        factory.addId(AdType.NATIVE, AdNetwork.AMAZON, context.getString(R.string.amazon_app_key));
        factory.addId(AdType.NATIVE, AdNetwork.MOBFOX, context.getString(R.string.mobfox_publisher_id));
        factory.addId(AdType.NATIVE, AdNetwork.INMOBI, context.getString(R.string.inmobi_native_property_id));
        factory.addId(AdType.NATIVE, AdNetwork.LEADBOLT, context.getString(R.string.leadbolt_api_key));
        factory.addConfigurations(3, AdNetwork.LEADBOLT, leadboltConfigurations);
        // SMAATO and ADMOB_ADVANCED also get a global id registered with the context, in addition
        // to their native ids.
        factory.addGlobalId(context, AdNetwork.SMAATO, context.getString(R.string.smaato_publisher_id));
        factory.addId(AdType.NATIVE, AdNetwork.SMAATO, context.getString(R.string.smaato_native_adspace_id));
        factory.addId(AdType.NATIVE, AdNetwork.ADINCUBE, context.getString(R.string.adincube_app_key));
        factory.addGlobalId(context, AdNetwork.ADMOB_ADVANCED, context.getString(R.string.admob_app_id));
        // ADMOB and ADMOB_ADAPTIVE use the same banner id resource.
        factory.addId(AdType.NATIVE, AdNetwork.ADMOB, context.getString(R.string.admob_banner_id));
        factory.addId(AdType.NATIVE, AdNetwork.ADMOB_ADAPTIVE, context.getString(R.string.admob_banner_id));
        factory.addId(AdType.NATIVE, AdNetwork.TEADS, context.getString(R.string.teads_placement_id));
        return factory;
    }


    /**
     * Call this before getNewNativeAdView; views already built keep the country and region they
     * were created with.
     */
    public void setAddress(MeteoAddress address) {
        this.address = address;
    }
}
