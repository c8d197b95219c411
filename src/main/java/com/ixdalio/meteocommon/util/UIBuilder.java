/*
 * Fills in two parts of the main screen: the banner ad area and a forecast-period detail view.
 * setComboBanner decides first whether ads are shown at all. If they are, it builds a combo banner
 * from a factory and an ordered network cascade, swaps it into the layout's ad slot in place of
 * any previous banner, registers it on the activity and only then starts loading. setPeriodDetails
 * reads one period of one day from a Forecasts object and writes its formatted values into
 * TextViews looked up by id inside the given view.
 */
package com.ixdalio.meteocommon.util;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.combo.ComboBannerAdView;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.MainActivity;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.AdDao;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.PeriodForecast;

import java.util.List;

public class UIBuilder {

    private static final boolean LOG = false;

    /**
     * Each early exit clears the activity's banner reference but leaves the container's visibility
     * unchanged.
     */
    public static void setComboBanner(MainActivity activity, ViewGroup adContainer,
                int providerId, boolean hasSize) {

        boolean isPro = MeteoUtil.isProVersion(activity.getPackageName());
        // Only the first entry of Config.FORCE_CASCADE is checked. A forced cascade that starts
        // with NONE turns ads off, whatever follows it.
        boolean isDefaultCascade = Config.FORCE_CASCADE != null && Config.FORCE_CASCADE.length > 0 &&
                    Config.FORCE_CASCADE[0] == AdNetwork.NONE;
        boolean isPremium = activity.userPaid();

        if(isPro || isDefaultCascade || isPremium) {

            activity.setBannerAdView(null);
            return;
        }

        AdFactory bannerFactory = MeteolibAdUtil.getNewBannerFactory(activity, providerId, hasSize);

        List<AdNetwork> cascade = MeteolibAdUtil.getBannerCascade(activity, providerId, hasSize,
                    activity.getAdmobExtraConfigurations(), 
                    MeteolibAdUtil.getLeadboltConfigurations(activity));

        if(AdFactory.LOG) Log.d("IDMOBILE", "UIBuilder.setComboBanner: cascade=" + cascade);

        // A cascade made of a single NONE or null entry counts as empty. Longer cascades pass even
        // if they contain NONE.
        if(cascade == null || cascade.size() == 0 || (cascade.size() == 1 && (cascade.get(0) == AdNetwork.NONE || cascade.get(0)==null))) {

            activity.setBannerAdView(null);
            return;
        }

        adContainer.setVisibility(View.VISIBLE);

        ViewGroup adLayout = (ViewGroup) adContainer.findViewById(R.id.ad_layout);
        adLayout.setVisibility(View.VISIBLE);

        String language = MeteoUtil.getLanguage(activity);

        // The ad location comes from AdDao for the current city stored by AddressDao, not from a
        // live device fix.
        Location location = new AdDao(activity).getLocationForAd(new AddressDao(activity).getCurrentCity());

        String adSize = activity.getString(R.string.adSize);


        ComboBannerAdView bannerAdView = new ComboBannerAdView(activity);
        bannerAdView.setAdFactory(bannerFactory);
        bannerAdView.setCascade(cascade);
        bannerAdView.setAdSize(adSize);
        bannerAdView.setLocation(location);
        bannerAdView.setLanguage(language);
        bannerAdView.setAnchored(true);

        if(AdFactory.LOG) Log.i("IDMOBILE", "UIBuilder.setComboBanner: bannerAdView=" + bannerAdView);

        // Any existing child is assumed to be a BannerAdView. It is detached before destroy() so
        // the layout never holds a destroyed view.
        View oldAdView = adLayout.getChildAt(0);

        if(oldAdView != null) {

            adLayout.removeAllViews();

            if(AdFactory.LOG) Log.i("IDMOBILE", "UIBuilder.setComboBanner: destroying BannerAdView, child=" + oldAdView);
            ((BannerAdView)oldAdView).destroy();
        }

        adLayout.setVisibility(View.VISIBLE);
        adLayout.addView(bannerAdView);

        // The new banner is registered and attached before load() is called, so loading starts
        // only once the view is fully configured and on screen.
        activity.setBannerAdView(bannerAdView);
        bannerAdView.load();
    }

    /**
     * item indexes the day and period indexes the period within that day. The view must contain
     * every id looked up below, or findViewById returns null and setText fails.
     */
    public static void setPeriodDetails(Forecasts myWeather, int item, int period, View view) {

        PeriodForecast pf = myWeather.getDayForecast(item).getPeriodForecast(period);

        OptionDao optionDao = new OptionDao(view.getContext());

        // The temperature unit is read from the stored options on each call. The wind and limit
        // strings instead take the context and format themselves.
        int temperatureUnit = optionDao.getTemperatureUnit();

        Context context = view.getContext();

        TextView valTempWind = (TextView) view.findViewById(R.id.val_temp_wind);
        valTempWind.setText(pf.getTempWindString(temperatureUnit));

        TextView valTempMin = (TextView) view.findViewById(R.id.val_temp_min);
        valTempMin.setText(pf.getTempMinString(temperatureUnit));

        TextView valTempMax = (TextView) view.findViewById(R.id.val_temp_max);
        valTempMax.setText(pf.getTempMaxString(temperatureUnit));

        TextView valForceWind = (TextView) view.findViewById(R.id.val_force_wind);
        valForceWind.setText(pf.getWindForceString(context));

        TextView valDirWind = (TextView) view.findViewById(R.id.val_dir_wind);
        valDirWind.setText(pf.getWindDirectionString(context));

        TextView valGust = (TextView) view.findViewById(R.id.val_gust);
        valGust.setText(pf.getGustForceString(context));

        TextView val = (TextView) view.findViewById(R.id.val_prob_rain_summary);
        val.setText(pf.getRainProbabilityString());

        val = (TextView) view.findViewById(R.id.val_zeroDegree);
        val.setText(pf.getZeroLimitString(context));

        val = (TextView) view.findViewById(R.id.val_snow);
        val.setText(pf.getSnowLimitString(context));

        val = (TextView) view.findViewById(R.id.val_fog);
        val.setText(pf.getFogLimitString(context));

        val = (TextView) view.findViewById(R.id.val_accuracy);
        val.setText(pf.getAccuracyString());

        val = (TextView) view.findViewById(R.id.val_humidity);
        val.setText(pf.getHumidityString());

        val = (TextView) view.findViewById(R.id.val_pressure);
        val.setText(pf.getPressureString(context));

    }

}
