/*
 * Builds the side-menu lists of related apps for each app store and returns a new list on every
 * call. Each list holds AppItem entries (icon, title string, package name and a last int argument
 * that is constant within the list), followed by one UrlItem that opens the store's full developer
 * listing.
 */
package com.ixdalio.meteocommon;

import com.ixdalio.android.DoubleSideMenuActivity;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteocommon.menu.AppItem;
import com.ixdalio.meteocommon.menu.UrlItem;

import java.util.ArrayList;
import java.util.List;

public class DefaultMenuItemProvider {


    /**
     * Four app entries with last argument 0, then the all-apps link.
     */
    public static List<MenuListItem> getGoogleMenuItems(DoubleSideMenuActivity activity) {

        // A fresh ArrayList on each call, so callers may add, remove or reorder items without
        // affecting other callers.
        List<MenuListItem> list = new ArrayList<MenuListItem>();

        list.add(new AppItem(activity, R.drawable.ic_app_horo, com.ixdalio.android.R.string.horoscope, "com.ixdalio.horoscope", 0));
        list.add(new AppItem(activity, R.drawable.ic_app_ellehoroscope, com.ixdalio.android.R.string.ellehoroscope, "com.ixdalio.ellehoroscope", 0));
        list.add(new AppItem(activity, R.drawable.ic_app_dailyhoroscope, com.ixdalio.android.R.string.dailyhoroscope, "com.ixdalio.horoscopepremium", 0));
        list.add(new AppItem(activity, R.drawable.ic_app_weather_news_pro, com.ixdalio.android.R.string.weather_news_pro, "com.ixdalio.meteoxxl", 0));
        list.add(new UrlItem(activity, R.drawable.ic_app_ourapps, com.ixdalio.android.R.string.all_apps, "https://play.google.com/store/apps/developer?id=Sample+Developer"));

        return list;
    }

    /**
     * The same four apps as getGoogleMenuItems, with last argument 1 and this store's own all-apps
     * link.
     */
    public static List<MenuListItem> getAmazonMenuItems(DoubleSideMenuActivity activity) {

        List<MenuListItem> list = new ArrayList<MenuListItem>();

        list.add(new AppItem(activity, R.drawable.ic_app_horo, com.ixdalio.android.R.string.horoscope, "com.ixdalio.horoscope", 1));
        list.add(new AppItem(activity, R.drawable.ic_app_ellehoroscope, com.ixdalio.android.R.string.ellehoroscope, "com.ixdalio.ellehoroscope", 1));
        list.add(new AppItem(activity, R.drawable.ic_app_dailyhoroscope, com.ixdalio.android.R.string.dailyhoroscope, "com.ixdalio.horoscopepremium", 1));
        list.add(new AppItem(activity, R.drawable.ic_app_weather_news_pro, com.ixdalio.android.R.string.weather_news_pro, "com.ixdalio.meteoxxl", 1));
        list.add(new UrlItem(activity, R.drawable.ic_app_ourapps, com.ixdalio.android.R.string.all_apps, "http://www.amazon.com/s/ref=bl_sr_mobile-apps?_encoding=UTF8&field-brandtextbin=Sample%20Developer&node=2350149011"));

        return list;
    }


    /**
     * Adds a flashlight entry before the weather app, giving five apps with last argument 2, then
     * the store link.
     */
    public static List<MenuListItem> getSamsungMenuItems(DoubleSideMenuActivity activity) {

        List<MenuListItem> list = new ArrayList<MenuListItem>();

        list.add(new AppItem(activity, R.drawable.ic_app_horo, com.ixdalio.android.R.string.horoscope, "com.ixdalio.horoscope", 2));
        list.add(new AppItem(activity, R.drawable.ic_app_ellehoroscope, com.ixdalio.android.R.string.ellehoroscope, "com.ixdalio.ellehoroscope", 2));
        list.add(new AppItem(activity, R.drawable.ic_app_dailyhoroscope, com.ixdalio.android.R.string.dailyhoroscope, "com.ixdalio.horoscopepremium", 2));
        list.add(new AppItem(activity, R.drawable.ic_app_flashlite, com.ixdalio.android.R.string.flashlight, "com.ixdalio.flashlight", 2));
        list.add(new AppItem(activity, R.drawable.ic_app_weather_news_pro, com.ixdalio.android.R.string.weather_news_pro, "com.ixdalio.meteoxxl", 2));
        list.add(new UrlItem(activity, R.drawable.ic_app_ourapps, com.ixdalio.android.R.string.all_apps, "samsungapps://SellerDetail/sampleseller"));

        return list;
    }

    /**
     * The shortest list: two apps with last argument 4. Here the weather app takes its icon from
     * the library's drawables rather than this module's, and the closing link uses the idmobile
     * title.
     */
    public static List<MenuListItem> getHuaweiMenuItems(DoubleSideMenuActivity activity) {

        List<MenuListItem> list = new ArrayList<MenuListItem>();

        list.add(new AppItem(activity, R.drawable.ic_app_horo, com.ixdalio.android.R.string.horoscope, "com.ixdalio.horoscope", 4));
        list.add(new AppItem(activity, com.ixdalio.android.R.drawable.ic_app_weathernewspro, com.ixdalio.android.R.string.weather_news_pro, "com.ixdalio.meteoxxl", 4));
        list.add(new UrlItem(activity, R.drawable.ic_app_idmobile, com.ixdalio.android.R.string.idmobile, "http://developer.example"));

        return list;
    }

}
