/*
 * Drives the ad stack by hand. At creation it parses a sample JSON, stores ad cascades from it
 * through AdDao, reads back the banner cascade for index 1 through AdUtil and shows a
 * ComboBannerAdView on a full-screen yellow layout. getNewBannerFactory collects banner ids and
 * size configurations per ad network into one AdFactory, which both the cascade lookup and the
 * view use. A separate path asks for coarse location permission and, once it is granted either at
 * once or in onRequestPermissionsResult, subscribes to network location updates that are only
 * logged.
 */
package com.ixdalio.meteo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.combo.ComboBannerAdView;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.meteocommon.dao.AdDao;
import com.ixdalio.meteocommon.util.AdUtil;
import com.ixdalio.meteocommon.util.MeteolibAdUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpikeActivity extends Activity {

    /**
     * Request code given to requestPermissions, so onRequestPermissionsResult can pick out the
     * answer to this request from any other.
     */
    public static final int PERMISSIONS_REQUEST_LOCATION = 29523;

    /**
     * Assigned only in setupLocation; onPermissionGranted dereferences it, so that method must run
     * after setupLocation.
     */
    private LocationManager mLocationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // setup declares only JSONException, from building or reading the JSON literal; it is
        // rethrown unchecked, so a bad literal crashes onCreate instead of being swallowed.
        try {
            setup();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private void setup() throws JSONException {

        // Static flag, so it switches on logging for all code that checks AdFactory.LOG, including
        // the location callbacks and permission handling below.
        AdFactory.LOG = true;

        AdDao dao = new AdDao(this);
        Log.d("METEOAPP", "1");
        // Sample advertisement configuration used to seed the stored ad cascades
        JSONObject obj = new JSONObject("{\"advertisements\":[{\"code\":2,\"cascade\":[32,33],\"place\":1,\"type\":\"banner\"},{\"code\":10,\"cascade\":[32,33],\"place\":2,\"type\":\"interstitial\"},{\"code\":10,\"cascade\":[32,33],\"place\":3,\"type\":\"native\"},{\"cascade\":[32,33],\"place\":4,\"type\":\"unknown\"}]}");
        Log.d("METEOAPP", "obj=" + obj);

        // Tries indexes 1 through 9; the DAO is updated only for indexes where AdUtil returns a
        // non-null cascade, and is not called for the rest.
        for (int i = 1; i < 10; i++) {
            int[] cascade = AdUtil.getAdCascadeCodes(obj, i);

            Log.d("METEOAPP", "SpikeActivity.setup: i=" + i + " cascade=" + getStringForArray(cascade));
            if (cascade != null) {
                dao.updateAdCascade(i,cascade);
                Log.d("METEOAPP", "SpikeActivity.setup: cascade updated");
            }
        }


        // Built before the cascade lookup because getAdCascade takes the factory as an argument;
        // the same factory is then handed to the view.
        AdFactory factory = getNewBannerFactory(this,0,false);

        List adCascade = AdUtil.getAdCascade(this, 1, AdType.BANNER, factory);

        Log.d("METEOAPP", "adCascade=" + adCascade);

        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new ViewGroup.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)));
        layout.setBackgroundColor(Color.YELLOW);

        ComboBannerAdView comboBannerAdView = new ComboBannerAdView(this);
        // The view gets the factory and cascade first, is added to the layout and shown, and load
        // is called last, so loading starts only once the view is on screen.
        comboBannerAdView.setup(this, factory, adCascade, "BANNER", null, "en");

        layout.addView(comboBannerAdView);

        setContentView(layout);

        comboBannerAdView.load();
    }

    /**
     * Builds "[" then the numbers joined by commas then "]": {32,33} gives "[32,33]" and an empty
     * array gives "[]". A comma is added only once str is longer than the lone "[", that is,
     * before every number after the first.
     */
    private String getStringForArray(int[] cascade) {
        if (cascade == null) {
            return "null";
        }
        String str = "[";
        for (int i = 0; i < cascade.length; i++) {
            if (str.length() > 1) {
                str += ",";
            }
            str += cascade[i];
        }
        str += "]";
        return str;
    }

    /**
     * Creates a new AdFactory and registers banner ids for each network, size lists for two
     * networks and global ids for two others; it returns the factory without loading anything. The
     * location and pro arguments are used only by the helper lookups for the placement id and the
     * list of ad unit ids.
     */
    public static AdFactory getNewBannerFactory(Activity activity, int location, boolean pro) {
        // parseInt throws NumberFormatException when the resource string is not a plain integer;
        // the parsed value is turned back into a string for two networks below.
        int mogoProductId = Integer.parseInt(activity.getString(com.ixdalio.meteocommon.R.string.mogoads_product_id));
        String facebookPlacementId = MeteolibAdUtil.getFacebookPlacementId(activity, location);
        List<String> dfpAdUnitIds = MeteolibAdUtil.getDfpAdUnitIds(activity, location, pro);

        AdFactory adFactory = new AdFactory();

         adFactory.addId(AdType.BANNER, AdNetwork.FACEBOOK,  facebookPlacementId);

         adFactory.addId(AdType.BANNER, AdNetwork.AMAZON,  activity.getString(com.ixdalio.meteocommon.R.string.amazon_app_key));

         adFactory.addId(AdType.BANNER, AdNetwork.INMOBI,  activity.getString(com.ixdalio.meteocommon.R.string.inmobi_banner_property_id));

         adFactory.addId(AdType.BANNER, AdNetwork.MOBFOX,  activity.getString(com.ixdalio.meteocommon.R.string.mobfox_publisher_id));

         adFactory.addId(AdType.BANNER, AdNetwork.MOGOADS,  String.valueOf(mogoProductId));

         adFactory.addId(AdType.BANNER, AdNetwork.LEADBOLT,  activity.getString(com.ixdalio.meteocommon.R.string.leadbolt_banner_section_id));
         // Width by height sizes 320x50, 468x60 and 728x90, each with its own section id string.
         List<AdViewConfiguration> leadboltConfigurations = new ArrayList<>();
        leadboltConfigurations.add(new AdViewConfiguration( activity.getString(com.ixdalio.meteocommon.R.string.leadbolt_banner_320x50_section_id),320,50));
        leadboltConfigurations.add(new AdViewConfiguration( activity.getString(com.ixdalio.meteocommon.R.string.leadbolt_banner_468x60_section_id),468,60));
        leadboltConfigurations.add(new AdViewConfiguration( activity.getString(com.ixdalio.meteocommon.R.string.leadbolt_banner_728x90_section_id),728,90));
         adFactory.addConfigurations(1, AdNetwork.LEADBOLT, leadboltConfigurations);

         // This network gets the same publisher id twice: as a global id, which also takes the
         // activity, and as its banner id.
         adFactory.addGlobalId(activity, AdNetwork.SMAATO, activity.getString(com.ixdalio.meteocommon.R.string.smaato_publisher_id));
         adFactory.addId(AdType.BANNER, AdNetwork.SMAATO,  activity.getString(com.ixdalio.meteocommon.R.string.smaato_publisher_id));
         List<AdViewConfiguration> smaatoConfigurations = new ArrayList<>();
        smaatoConfigurations.add(new AdViewConfiguration( activity.getString(com.ixdalio.meteocommon.R.string.smaato_banner_adspace_id),320,50));
        smaatoConfigurations.add(new AdViewConfiguration( activity.getString(com.ixdalio.meteocommon.R.string.smaato_leaderboard_adspace_id),728,90));
         adFactory.addConfigurations(1, AdNetwork.SMAATO, smaatoConfigurations);

         adFactory.addId(AdType.BANNER, AdNetwork.ADINCUBE,  activity.getString(com.ixdalio.meteocommon.R.string.adincube_app_key));

         adFactory.addId(AdType.BANNER, AdNetwork.ADMOB,  activity.getString(com.ixdalio.meteocommon.R.string.admob_banner_id));

         adFactory.addId(AdType.BANNER, AdNetwork.ADMOB_ADAPTIVE,  activity.getString(com.ixdalio.meteocommon.R.string.admob_banner_id));

        // Each unit id is added to both the plain and the adaptive network, and one more adaptive
        // id follows the loop. With two ids from the helper, the plain network gets two addId
        // calls and the adaptive one gets three.
        for (int i = 0; i < dfpAdUnitIds.size(); i++){
             adFactory.addId(AdType.BANNER, AdNetwork.DFP, dfpAdUnitIds.get(i));

             adFactory.addId(AdType.BANNER, AdNetwork.DFP_ADAPTIVE,  dfpAdUnitIds.get(i));
        }

         adFactory.addId(AdType.BANNER, AdNetwork.DFP_ADAPTIVE,  activity.getString(com.ixdalio.meteocommon.R.string.dfp_ad_unit_id));

         // Global app id first, then the banner id, in the same order used for the publisher-id
         // network above.
         adFactory.addGlobalId(activity, AdNetwork.HUAWEI, activity.getString(com.ixdalio.meteocommon.R.string.huawei_app_id));
         adFactory.addId(AdType.BANNER, AdNetwork.HUAWEI,  activity.getString(com.ixdalio.meteocommon.R.string.huawei_banner_id));

         adFactory.addId(AdType.BANNER, AdNetwork.INAPP,  String.valueOf(mogoProductId));

         // Layout resource used for the in-app banner, whose id reuses the product id parsed at
         // the top of this method.
         adFactory.setInappBannerLayoutResourceId(com.ixdalio.meteocommon.R.layout.inapp_banner);

         adFactory.setInappBannerLayoutRunnable(new Runnable() {
                @Override
                public void run() {
                }
        });

         adFactory.setKeywords(activity.getString(com.ixdalio.meteocommon.R.string.ad_keywords));

        return adFactory;
    }

    /**
     * Shows an empty full-screen layout after switching the static TEST_ADS flag on, which affects
     * every later AdFactory use in the process.
     */
    private void setupInlineAdaptiveBanner() {
        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new ViewGroup.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)));

        AdFactory.TEST_ADS = true;

        getString(R.string.admob_banner_id);

        setContentView(layout);
    }

    /**
     * Same as the inline variant but with a yellow background; it also reads the screen density.
     */
    private void setupAnchoredAdaptiveBanner() {
        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new ViewGroup.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)));
        layout.setBackgroundColor(Color.YELLOW);

        AdFactory.TEST_ADS = true;

        getString(R.string.admob_banner_id);

        float px = getResources().getDisplayMetrics().density;

        setContentView(layout);
    }

    /**
     * Gets the location service, then subscribes at once if coarse location is already granted, or
     * asks for it and leaves the follow-up to onRequestPermissionsResult.
     */
    private void setupLocation() {


        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        List<String> providers = new ArrayList<>();

        boolean coarseLocationGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        // NETWORK_PROVIDER goes into the providers list only when the permission is held and the
        // provider is enabled.
        if (coarseLocationGranted && mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            if (AdFactory.LOG) {
                Log.i("METEOAPP", "SpikeActivity.getEnabledLocationProviders: NETWORK_PROVIDER is enabled");
            }
            providers.add(LocationManager.NETWORK_PROVIDER);
        }

        if (AdFactory.LOG) {
            Log.i("METEOAPP", "SpikeActivity.requestLocationPermission: coarseLocationGranted=" + coarseLocationGranted);
        }

        if (coarseLocationGranted) {
            onPermissionGranted();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSIONS_REQUEST_LOCATION);
        }
    }

    private void onPermissionGranted() {

        // Asks for network provider updates at most every 1000 ms and after a move of at least 1
        // metre; every callback only logs, and only while AdFactory.LOG is on. Needs
        // mLocationManager from setupLocation and the coarse location permission.
        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (AdFactory.LOG) {
                    Log.i("METEOAPP", "SpikeActivity.onLocationChanged: location=" + location);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                if (AdFactory.LOG) {
                    Log.i("METEOAPP", "SpikeActivity.onStatusChanged");
                }
            }

            @Override
            public void onProviderEnabled(String provider) {
                if (AdFactory.LOG) {
                    Log.i("METEOAPP", "SpikeActivity.onProviderEnabled: provider=" + provider);
                }
            }

            @Override
            public void onProviderDisabled(String provider) {
                if (AdFactory.LOG) {
                    Log.i("METEOAPP", "SpikeActivity.onProviderDisabled: provider=" + provider);
                }
            }
        });

    }

    private void onPermissionNotGranted() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (AdFactory.LOG) {
            Log.i("METEOAPP", "BaseActivity.onRequestPermissionsResult: requestCode=" + requestCode);
        }

        // Answers for any other request code are ignored here.
        if (requestCode == PERMISSIONS_REQUEST_LOCATION) {
            // Granted as soon as any of the requested permissions was granted
            boolean granted = false;
            // An empty grantResults array leaves granted false, so that case goes to
            // onPermissionNotGranted.
            for (int i = 0; i < grantResults.length; i++) {
                granted |= (grantResults[i] == PackageManager.PERMISSION_GRANTED);
            }
            if (AdFactory.LOG) {
                Log.i("METEOAPP", "BaseActivity.onRequestPermissionsResult: granted=" + granted);
            }
            if (granted) {
                onPermissionGranted();
            } else {
                onPermissionNotGranted();
            }
        }
    }
}
