/*
 * Compile-time switches and runtime defaults shared across the app: logging, ad and menu display
 * flags, in-app product ids for billing, forecast host and port, default units and language, and
 * ad place ids. Final primitive and String fields are constants that Java copies into the classes
 * using them, while the non-final statics can be reassigned at runtime.
 */
package com.ixdalio.meteocommon;

import com.ixdalio.android.ad.common.AdNetwork;

import java.util.Arrays;
import java.util.List;

public class Config {

    public static final boolean LOG = false;
    public static final String TAG = "IDMOBILE";

    public static final boolean ANIMATE_MENU = false;

    public static final int RATING_CYCLE_COUNT = 8;

    public static final boolean OPEN_MENU_AFTER_UPDATE = false;

    public static final String METEO_HOME = "/meteo";

    public static final boolean TEST_FORECAST = false;

    public static final boolean DISPLAY_ADS = true;
    public static final boolean DISPLAY_BANNER = true;
    public static final boolean DISPLAY_SWIPE_ADS = true;

    public static final boolean ASK_PRIVACY_CONSENT = true;


    public static boolean SHOW_HELP_ITEM = true;

    public static final String SKU_INAPP_YEARLY_FREE_AD = "otadsfree";
    public static final String SKU_SUB_YEARLY_FREE_AD = "subadsfree";

    /**
     * BaseActivity.setupBilling passes these lists to Billing.setup. Arrays.asList returns
     * fixed-size lists: elements can be replaced but not added or removed.
     */
    public static List<String> BILLING_INAPP = Arrays.asList(SKU_INAPP_YEARLY_FREE_AD);
    public static List<String> BILLING_SUBS = Arrays.asList(SKU_SUB_YEARLY_FREE_AD);

    public static String COUNTRY_ISO2 = null;

    public static boolean SECURE_REQUESTS = true;
    public static String METEO_HOSTNAME = "forecast-host.example";
    public static int PROXY_PORT = 80;

    public static String DEFAULT_LANGUAGE = "en_US";

    public static int DEFAULT_TEMPERATURE_UNIT = 0;
    public static int DEFAULT_SPEED_UNIT = 0;
    public static int DEFAULT_PRESSURE_UNIT = 0;

    // Automatic location if true. Manual if false.
    public static final boolean DEFAULT_AUTOGPS = false;

    public static final boolean DEFAULT_SECTION_OPENED = true;


    public static final int ADPLACE_BANNER = 1;
    public static final int ADPLACE_INTERSTITIAL = 2;
    public static final int ADPLACE_NATIVE = 3;


    public static final Boolean FORCE_PAID = null;
    /**
     * With LOG false this evaluates to 0; setting LOG to true makes it 1500.
     */
    public static final long MIN_LOAD_TIME = LOG ? 1500 : 0;
    public static final AdNetwork[] FORCE_CASCADE = null;
    public static final String FORCE_LANGUAGE = null;

    public static final String MOGOENGINE_SECRETKEY = "YOUR_MOGOENGINE_SECRET_KEY";

    public static final String SCHEMA = "http://schemas.android.com/apk/lib/com.ixdalio.meteocommon";

    public static final Integer NOTIFY_ACTION_DAY_INDEX = 3;

}
