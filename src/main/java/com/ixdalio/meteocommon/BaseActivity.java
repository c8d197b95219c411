/*
 * Base for the app's activities, built on the side-menu activity. It adds ad-removal billing, a
 * location-permission flow and shared menu actions: more-apps, sharing, privacy and dialing.
 * Billing runs in order: setupBilling creates Billing once, onBillingSetup records whether any
 * product is owned and marks the activity ready for purchase, onPurchase marks it paid, and
 * onDestroy releases Billing only when the activity is finishing. A location request stores a
 * requester and answers it either at once or from onRequestPermissionsResult. Subclasses supply
 * banner control, unit and address callbacks, forecast display, ad configurations and search.
 */
package com.ixdalio.meteocommon;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixdalio.android.DoubleSideMenuActivity;
import com.ixdalio.android.TaskListener;
import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.android.billing.Billing;
import com.ixdalio.android.billing.BillingListener;
import com.ixdalio.android.moreapps.MoreappsManager;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.meteocommon.dao.AdDao;
import com.ixdalio.meteocommon.menu.SearchInterface;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.util.List;

public abstract class BaseActivity
    extends DoubleSideMenuActivity
        implements BillingListener {

    private static final boolean LOG = Config.LOG;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; other
     * codes go to the superclass.
     */
    public static final int PERMISSIONS_REQUEST_LOCATION = 29523;

    /**
     * Null until setupBilling creates it, and reset to null in onDestroy when the activity is
     * finishing.
     */
    protected Billing billing;

    /**
     * Only the latest requester is kept, so a second request made before the first result arrives
     * replaces it.
     */
    private LocationPermissionRequester requester;

    /**
     * Set only in onBillingSetup, once the owned products are known.
     */
    protected boolean readyForPurchase = false;


    /**
     * Callback for requestLocationPermission: for each answered request, exactly one of its two
     * methods is called.
     */
    public interface LocationPermissionRequester {

        void onPermissionGranted();

        void onPermissionNotGranted();

    }

    public abstract void hideBanner();

    public abstract void showBanner();

    public abstract void launchPurchaseFlow(String productsku);

    public abstract void onTemperatureChanged();

    public abstract void onSpeedChanged();

    public abstract void onPressureChanged();

    public abstract void onElevationChanged(int previousMode);

    public abstract void onAddressChanged(MeteoAddress previousCity);

    public abstract void displayForecasts(Forecasts forecasts);

    public abstract boolean userPaid();

    public abstract String getAppNameComplete();

    public abstract void onClickOnSearchButton(View view);

    /**
     * Store 0 loads the more-apps list behind a progress dialog. On success it shows that list; on
     * failure it falls back to the developer page URL; on cancel it only hides the dialog. Every
     * other store goes straight to the URL.
     */
    public void showMoreappsOrDeveloperPage(int store) {
        if (store == 0) {
            setShowProgressDialog(true);
            final MoreappsManager moreappsManager = new MoreappsManager(this, store);
            moreappsManager.load(
                    MeteoUtil.getLanguage(this),
                    new TaskListener() {
                        @Override public void onSucceed(Object result) {
                            setShowProgressDialog(false);
                            moreappsManager.showMoreapps();
                        }
                        @Override public void onFailed(Object result) {
                            setShowProgressDialog(false);
                            showUrl(AppUtil.getDeveloperPageUrl(store));
                        }
                        @Override public void onCancelled() {
                            setShowProgressDialog(false);
                        }
                    });
        } else {
            showUrl(AppUtil.getDeveloperPageUrl(store));
        }
    }

    /**
     * The null check makes repeated calls no-ops once Billing exists.
     */
    public void setupBilling() {
        // if no InApp billing available, don't setup the service
        if (billing == null && Billing.hasInappBilling(getApplicationContext(), 0)) {
            billing = new Billing(getApplicationContext());
            billing.setup(this, Config.BILLING_INAPP, Config.BILLING_SUBS, this);
        }
    }

    /**
     * Returns null before setupBilling has created Billing, or after onDestroy has released it.
     */
    public String getPrice(String productsku) {
        if (billing != null) {
            return billing.getPrice(productsku);
        }
        return null;
    }

    // owning any of the products removes the ads
    @Override
    public void onBillingSetup(
            List<String> skus) {
        // Owning any product removes ads; an empty list leaves them shown.
        if (skus.size() > 0) {
            removeADS();
        }

        // The paid flag is saved either way, so an empty list overwrites an earlier paid state
        // with false.
        new AdDao(getApplicationContext()).savePaid(skus.size() > 0);

        readyForPurchase = true;
    }

    @Override
    public void onPurchase(
            String sku) {
        new AdDao(getApplicationContext()).savePaid(true);
        removeADS();
    }

    @Override
    protected void onDestroy() {
        // On a destroy that is not finishing, such as a configuration change, Billing is kept.
        if (isFinishing()) {
            if (billing != null) {
                billing.destroy();
                billing = null;
            }
        }

        super.onDestroy();
    }

    public boolean isReadyForPurchase() {
        return readyForPurchase;
    }

    /**
     * If coarse location is already granted, the requester is called back synchronously within
     * this call; otherwise the system dialog answers later.
     */
    public void requestLocationPermission(LocationPermissionRequester requester) {
        this.requester = requester;

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    PERMISSIONS_REQUEST_LOCATION);
        } else {
            // call listener if already granted
            requester.onPermissionGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                boolean granted = false;
                // granted ends true if any result is granted: for example, [DENIED, GRANTED] gives
                // true. Empty arrays, as on cancel, leave it false and lead to
                // onPermissionNotGranted.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        granted = granted || true;
                    } else {
                        granted = granted || false;
                    }
                }
                if (requester != null) {
                    if (granted) {
                        requester.onPermissionGranted();
                    } else {
                        requester.onPermissionNotGranted();
                    }
                }
                // Returning here keeps this request code out of the default branch.
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Only two ISO codes, compared case-insensitively, map to a number; null or any other code
     * does nothing. On a match, ACTION_DIAL opens the dialer with the number filled in rather than
     * placing the call, and then close() runs.
     */
    public void callMeteonews(String isoCountry) {
        if (isoCountry != null) {
            String meteonewsNumber = null;
            if (isoCountry.equalsIgnoreCase("FR")) {
                meteonewsNumber = "+33100000000";
            } else if (isoCountry.equalsIgnoreCase("CH")) {
                meteonewsNumber = "+41100000000";
            }

            if (meteonewsNumber != null) {
                String uri = "tel:" + meteonewsNumber ;
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(uri));
                startActivity(intent);
                close();
            }
        }
    }

    public abstract void onLocaleChanged(String previousLocale);

    public void share() {
        // Shares with the full app name, then closes the slide menu.
        MeteoUtil.share(this, getAppNameComplete());
        getSlideHolder().close();
    }

    public abstract MeteoAddress getCurrentCity();

    public abstract List<AdViewConfiguration> getLeadboltExtraConfigurations();

    public abstract List<AdViewConfiguration> getAdmobExtraConfigurations();


    public abstract SearchInterface.Search getSearch();

    public abstract void resetSearch();

    /**
     * Opens the privacy screen with request code REQUEST_CODE_PRIVACY and closes the side menu.
     */
    public void showPrivacyPolicy() {
        Intent intent = new Intent(this, PrivacyActivity.class);
        startActivityForResult(intent, MeteoCommonApplication.REQUEST_CODE_PRIVACY);
        close();
    }

    /**
     * WebView.setWebContentsDebuggingEnabled applies to every WebView in the process. The log line
     * is written whatever Config.LOG is set to.
     */
    protected void setWebContentsDebuggingEnabled() {
        Log.d(Config.TAG, "BaseActivity.setWebContentsDebuggingEnabled");
        WebView.setWebContentsDebuggingEnabled(true);
    }
}
