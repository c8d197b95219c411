/*
 * Application subclass that registers itself as the shared INSTANCE when constructed, and holds an
 * app-wide AdFactory and an optional override for the period of the day.
 */
package com.ixdalio.meteocommon;

import com.ixdalio.android.ad.AdFactory;

import java.util.Calendar;

public class CountryApplication extends MeteoCommonApplication {

    private Integer currentPeriod;

    private AdFactory adFactory;

    public CountryApplication() {
        INSTANCE = this;
    }

    public static CountryApplication getInstance() {
        return (CountryApplication) INSTANCE;
    }

    public void setCurrentPeriod(int period) {
        currentPeriod = period;
    }

    /**
     * With no period set, it derives one from the device's current hour: before 12 gives 1, 12 to
     * 17 gives 2, and 18 or later gives 3, so 15:00 gives 2. Once setCurrentPeriod is called, that
     * value is returned instead.
     */
    public int getCurrentPeriod() {
        if (currentPeriod == null) {
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (hour < 12) {
                return 1;
            }
            if (hour >= 12 && hour < 18) {
                return 2;
            }
            return 3;
        }
        return currentPeriod;
    }

    public AdFactory getAdFactory() {
        return adFactory;
    }

    public void setAdFactory(AdFactory adFactory) {
        this.adFactory = adFactory;
    }
}
