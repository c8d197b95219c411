/*
 * Sets up the shared meteo main screen for country code SE. A static block fills the shared Config
 * fields when the class loads, before any instance runs. The MainActivity hook overrides then
 * return the full app name, the menu entries for other apps and the extra ad-view size
 * configurations. Each list method builds a new list on every call, so a caller may keep or change
 * what it gets.
 */
package com.ixdalio.meteo;

import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.MainActivity;
import com.ixdalio.meteocommon.menu.AppItem;
import com.ixdalio.meteocommon.menu.UrlItem;
import com.ixdalio.meteocommon.util.AdUtil;

import java.util.ArrayList;
import java.util.List;

public class MeteoActivity extends MainActivity {

    static {
        // Runs once when the class is initialised, which happens before any constructor of this
        // activity, so MainActivity code in an instance sees these Config values already set.
        Config.METEO_HOSTNAME = "meteo.example";
        Config.COUNTRY_ISO2 = "SE";
        Config.DEFAULT_LANGUAGE = "sv_SE";
    }

    @Override
    public String getAppNameComplete() {
        return getString(R.string.app_name_complete);
    }

    @Override
    public List<MenuListItem> getGoogleMenuItems() {
        List<MenuListItem> list = new ArrayList<>();
        // Six AppItem entries point at other apps by package name, and one UrlItem for a store
        // page comes last; the menu gets them in the order they are added here.
        list.add(new AppItem(this, com.ixdalio.meteocommon.R.drawable.ic_app_horo, com.ixdalio.android.R.string.horoscope, "com.ixdalio.horoscope", 0));
        list.add(new AppItem(this, com.ixdalio.meteocommon.R.drawable.ic_app_ellehoroscope, com.ixdalio.android.R.string.ellehoroscope, "com.ixdalio.ellehoroscope", 0));
        list.add(new AppItem(this, com.ixdalio.meteocommon.R.drawable.ic_app_dailyhoroscope, com.ixdalio.android.R.string.dailyhoroscope, "com.ixdalio.horoscopepremium", 0));
        list.add(new AppItem(this, com.ixdalio.android.R.drawable.ic_app_meteo_no, com.ixdalio.android.R.string.norway_meteo, "com.ixdalio.norwaymeteo", 0));
        list.add(new AppItem(this, com.ixdalio.android.R.drawable.ic_app_meteo_da, com.ixdalio.android.R.string.denmark_meteo, "com.ixdalio.denmarkmeteo", 0));
        list.add(new AppItem(this, com.ixdalio.android.R.drawable.ic_app_meteo_de, com.ixdalio.android.R.string.deutschland_meteo, "com.ixdalio.deutschlandmeteo", 0));
        list.add(new UrlItem(this, com.ixdalio.meteocommon.R.drawable.ic_app_ourapps, com.ixdalio.android.R.string.all_apps, "https://play.google.com/store/apps/developer?id=Example+Developer"));
        return list;
    }

    @Override
    public List<AdViewConfiguration> getAdmobExtraConfigurations() {
        List<AdViewConfiguration> list = new ArrayList<>();
        // Each entry pairs an ad unit id with a width and a height, e.g. 1280 by 560 for the
        // first, and the three are returned in this order.
        list.add(new AdViewConfiguration("ca-app-pub-0000000000000000/0000000001", 1280, 560));
        list.add(new AdViewConfiguration("ca-app-pub-0000000000000000/0000000002", 260, 380));
        list.add(new AdViewConfiguration("ca-app-pub-0000000000000000/0000000003", 600, 836));
        return list;
    }

    @Override
    public List<AdViewConfiguration> getLeadboltExtraConfigurations() {
        // Hands the helper the application context rather than this activity.
        return AdUtil.getLeadboltConfigurations(getApplicationContext());
    }

}
