/*
 * Wraps the Play Billing client for one app. setup connects the client, then caches product
 * details and formatted prices for the given SKUs and reads both purchase histories. Purchases are
 * recorded in SharedPreferences as "billing-v3_<sku>" mapped to a time in milliseconds. Once both
 * history queries have answered, the listener receives the paid SKUs on the main thread. hasPaid
 * treats a stored time as valid for one year after it. purchase works only for SKUs whose product
 * details query has already returned, and destroy ends the connection so a later setup builds a
 * new client.
 */
package com.ixdalio.android.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.ixdalio.android.analytics.Analytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class Billing {

    private static final String BILLING_OLD_PREFIX = "billing_";
    /**
     * Prefix for purchase-time keys, e.g. SKU "remove_ads" is stored under
     * "billing-v3_remove_ads".
     */
    private static final String BILLING_PREFIX = "billing-v3_";
    /**
     * ISO-8601 period read by getExpiration; "P1Y" gives one year.
     */
    private static final String DEFAULT_PERIOD_ISO8601 = "P1Y";

    public static final String TAG = "IDMOBILE";

    public static boolean LOG = false;

    private BillingClient billingClient;

    private Context context;

    private SharedPreferences preferences;

    private List<String> inappSkus;
    private List<String> subsSkus;
    /**
     * Union of in-app and subscription names used to build the product detail queries; setup
     * appends to it on each call.
     */
    private List<String> skuList = new ArrayList();

    /**
     * Null until the matching history callback runs; a non-null value tells triggerListenerIfReady
     * that this half has finished.
     */
    List<String> paidOtSkus = null;
    List<String> paidSubsSkus = null;

    List<PurchaseHistoryRecord> otPurchases;
    List<PurchaseHistoryRecord> subsPurchases;

    /**
     * Formatted prices by product id, filled asynchronously, so getPrice returns null until the
     * details query answers or for unknown ids.
     */
    private HashMap<String, String> price = new HashMap<>();
    /**
     * Details kept for purchase(), which needs them to build the billing flow.
     */
    private HashMap<String, ProductDetails> productDetailsHashMap = new HashMap<>();

    private BillingListener billingListener;

    /**
     * The context set here is replaced by the Activity passed to setup.
     */
    public Billing(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Must run before purchase or getPrice return anything useful; the SKU lists are stored before
     * connecting because the connection callback reads them.
     */
    public void setup(final Activity context, List<String> inappSkus, List<String> subsSkus,
                      final BillingListener billingListener) {
        if (LOG) Log.i(TAG, "Billing.setup: inapp=" + inappSkus + " subs=" + subsSkus);

        this.inappSkus = inappSkus;
        this.subsSkus = subsSkus;

        skuList.addAll(inappSkus);
        skuList.addAll(subsSkus);

        this.billingListener = billingListener;
        this.context = context;

        // Only the first call, or the first after destroy, creates and connects a client; later
        // calls just replace the SKU lists and listener field.
        if (billingClient == null) {
            // This callback uses the billingListener parameter of the call that built the client,
            // not the field.
            billingClient = BillingClient.newBuilder(context).setListener(new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                    Log.i(TAG, "Billing.onPurchasesUpdated reponsecode -> " + billingResult.getResponseCode() +
                                " list -> " + list );
                    // 0 is the OK response code; other results, such as a cancelled purchase,
                    // write nothing.
                    if (billingResult.getResponseCode() == 0 ) {
                        // Bound to the looper of the thread running this callback, so onPurchase
                        // is delivered on that same thread.
                        final Handler handler = new Handler();
                        for (final Purchase purchase : list) {
                            // Pending and other non-purchased states get no timestamp and no
                            // onPurchase.
                            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                                Log.i(TAG, "Billing.onPurchasesUpdated.purchase: state " +
                                        purchase.getPurchaseState() + " for " + purchase.getProducts());
                                continue;
                            }
                            Log.i(TAG, "Billing.onPurchasesUpdated.purchase: BUY " + BILLING_PREFIX +
                                purchase.getProducts().get(0));

                            // Only the first product of a purchase is recorded; commit writes
                            // synchronously, so hasPaid sees the purchase before onPurchase runs.
                            preferences.edit().putLong(BILLING_PREFIX +
                                    purchase.getProducts().get(0),
                                    System.currentTimeMillis()).commit();

                            handler.post(new Runnable() {
                                public void run() {
                                    billingListener.onPurchase(purchase.getProducts().get(0));
                                }
                            });

                        }
                    }
                }
            }).enablePendingPurchases().build();
            // The queries below run only after the connection reports setup finished.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    Log.d(TAG, "Billing.onBillingSetupFinished: result -> " + billingResult);
                    for( String sku : Billing.this.inappSkus) {
                        // Seeds a 0 entry under the bare SKU name, without the prefix, for any SKU
                        // not already stored.
                        if (!preferences.contains(sku)) {
                            preferences.edit().putLong(sku, 0).commit();
                        }
                    }

                    for( String sku : Billing.this.subsSkus) {
                        if (!preferences.contains(sku)) {
                            preferences.edit().putLong(sku, 0).commit();
                        }
                    }

                    List<QueryProductDetailsParams.Product> inapps = new ArrayList<>();
                    List<QueryProductDetailsParams.Product> subs = new ArrayList<>();
                    for( String skuName :  skuList){
                        Log.d(TAG, "Billing.onBillingSetupFinished.Product: Sku Name -> " + skuName +
                                " ProductType -> " +  (skuName.contains("sub") ?
                                BillingClient.SkuType.SUBS :
                                BillingClient.SkuType.INAPP));
                        // The product type comes from the name alone and the check is
                        // case-sensitive: "premium_sub_year" is queried as SUBS and "remove_ads"
                        // as INAPP.
                        if( skuName.contains("sub") ){
                            subs.add(QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(skuName)
                                    .setProductType(BillingClient.SkuType.SUBS)
                                    .build());
                        } else {
                            inapps.add(QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(skuName)
                                    .setProductType(BillingClient.SkuType.INAPP)
                                    .build());
                        }
                    }


                    //SUBSCRIPTIONS PRICES
                    final QueryProductDetailsParams subparams = QueryProductDetailsParams.newBuilder()
                            .setProductList(subs)
                            .build();

                    //INAPPS PRICES
                    final QueryProductDetailsParams inappParams = QueryProductDetailsParams.newBuilder()
                            .setProductList(inapps)
                            .build();

                    //SUBSCRIPTIONS SKUS TREATMENT
                    billingClient.queryProductDetailsAsync(subparams, new ProductDetailsResponseListener() {
                        // Both detail callbacks fill the same two maps, keyed by product id.
                        @Override
                        public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                            Log.d( TAG, "Billing.subs.onProductDetailsResponse: responseCode: " + billingResult);
                            for (ProductDetails sku : list){
                                final String sku_string = sku.getProductId();
                                Log.d(TAG, "Billing.subs.onProductDetailsResponse: SKU " + sku_string);
                                productDetailsHashMap.put(sku_string, sku);
                                // For subscriptions the price shown is the first pricing phase of
                                // the first offer; otherwise it is the one-time purchase price.
                                price.put(sku_string, sku_string.contains("sub") ?
                                        ((ProductDetails.SubscriptionOfferDetails)sku.getSubscriptionOfferDetails().get(0)).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice() :
                                        sku.getOneTimePurchaseOfferDetails().getFormattedPrice());
                            }
                        }
                    });

                    //INAPP SKUS TREATMENT
                    billingClient.queryProductDetailsAsync(inappParams, new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                            Log.d( TAG, "Billing.inapp.onProductDetailsResponse: responseCode: " + billingResult);
                            for (ProductDetails sku : list){
                                final String sku_string = sku.getProductId();
                                Log.d(TAG, "Billing.inapp.onProductDetailsResponse: SKU " + sku_string);
                                productDetailsHashMap.put(sku_string, sku);
                                price.put(sku_string, sku_string.contains("sub") ?
                                        ((ProductDetails.SubscriptionOfferDetails)sku.getSubscriptionOfferDetails().get(0)).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice() :
                                        sku.getOneTimePurchaseOfferDetails().getFormattedPrice());
                            }
                        }
                    });

                    // Each history callback sets its list, then calls triggerListenerIfReady, so
                    // whichever of the two finishes second fires the listener.
                    getPurchasesObject(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
                                @Override
                                public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                                    // The list is created before the response is checked, so a
                                    // failed query still counts as finished, with no paid SKUs.
                                    paidOtSkus = new ArrayList<>();
                                    otPurchases = list;
                                    if (billingResult.getResponseCode()==0) {
                                        // only purchases made recently enough are counted as paid
                                        for (final PurchaseHistoryRecord purchase : list) {
                                            // Only records whose age in milliseconds is below this
                                            // fixed threshold are stored and counted; hasPaid then
                                            // applies its own one-year expiry to the stored time.
                                            if( System.currentTimeMillis() - purchase.getPurchaseTime() < 1471228928L ) {
                                                preferences.edit().putLong(BILLING_PREFIX + purchase.getProducts().get(0), purchase.getPurchaseTime()).commit();
                                                paidOtSkus.add(purchase.getProducts().get(0));
                                            }
                                        }
                                    }
                                    triggerListenerIfReady();
                                }
                            }
                    );

                    getPurchasesObject(BillingClient.SkuType.SUBS, new PurchaseHistoryResponseListener() {
                                @Override
                                public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                                    // Same steps as the in-app history, but for subscriptions.
                                    paidSubsSkus = new ArrayList<>();
                                    subsPurchases = list;
                                    if (billingResult.getResponseCode()==0) {
                                        // only purchases made recently enough are counted as paid
                                        for (final PurchaseHistoryRecord purchase : list) {
                                            if( System.currentTimeMillis() - purchase.getPurchaseTime() < 1471228928L ) {
                                                preferences.edit().putLong(BILLING_PREFIX + purchase.getProducts().get(0), purchase.getPurchaseTime()).commit();
                                                paidSubsSkus.add(purchase.getProducts().get(0));
                                            }
                                        }
                                    }
                                    triggerListenerIfReady();

                                }
                            }
                    );
                }

                @Override
                public void onBillingServiceDisconnected() {

                }
            });
        }
    }

    /**
     * Combines one-time and subscription SKUs once both lists are set; if only one is set, it does
     * nothing.
     */
    private void triggerListenerIfReady() {
        Log.d(TAG, "Billing.triggerListenerIfReady, validOtSkus!=null -> " + (paidOtSkus!=null) +
                " || validSubsSkus!=null -> " + (paidSubsSkus != null));
        if( paidOtSkus!=null && paidSubsSkus != null ) {
            // billingListener must be non-null here, since its class is read for logging.
            Log.d(TAG, "Billing.triggerListenerIfReady: billingListener: " + billingListener.getClass().getPackage().getName());
            final List<String> paidSkus = new ArrayList<>();
            Log.d(TAG, "Billing.triggerListenerIfReady crea array list paidSku");
            paidSkus.addAll(paidOtSkus);
            Log.d(TAG, "Billing.triggerListenerIfReady: addAll(paidOtSkus)");
            paidSkus.addAll(paidSubsSkus);
            Log.d(TAG, "Billing.triggerListenerIfReady: addAll(paidSubsSkus)");

            // Posting to the main looper makes onBillingSetup run on the UI thread whichever
            // thread delivered the history response.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Billing.triggerListenerIfReady: Handler(Looper.getMainLooper()).post(runnable): ");
                    billingListener.onBillingSetup(paidSkus);
                }
            });
        }
    }

    /**
     * Builds a history query for one product type and hands the answer to the given listener.
     */
    private void getPurchasesObject(String productType, PurchaseHistoryResponseListener purchaseHistoryResponseListener) {
        QueryPurchaseHistoryParams queryPurchaseHistoryParams =
                QueryPurchaseHistoryParams.newBuilder()
                        .setProductType(productType)
                        .build();

        billingClient.queryPurchaseHistoryAsync(queryPurchaseHistoryParams, purchaseHistoryResponseListener);
    }

    public void migrate() {
    }

    /**
     * Returns true when subsSkus holds at least one entry and false when it is empty; when it is
     * null it reports an analytics error and returns false.
     */
    public boolean areSubscriptionsSupported() {
        boolean supported = false;

        if(subsSkus == null){
            Analytics.getInstance(context).onError("billing-skudetailsmap-null");
        } else {
            for (String sku : subsSkus){
                if(subsSkus.contains(sku)){
                    supported = true;
                    break;
                }
            }
        }

        return supported;
    }

    /**
     * Reads one digit after the leading "P" and a unit letter after it. For "P1Y", quantity is 1
     * and type is "Y", which takes the default branch and adds one year. "P2W" adds two weeks and
     * "P3M" three months. Any unit other than W or M adds exactly one year, whatever the quantity.
     */
    private long getExpiration(long time, String duration) {
        int quantity = Integer.parseInt(duration.substring(1, 2));
        String type = duration.substring(2);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        if( type.equals("W") ) {
            cal.add(Calendar.WEEK_OF_YEAR, quantity);
        }
        else if( type.equals("M") ) {
            cal.add(Calendar.MONTH, quantity);
        }
        else {
            cal.add(Calendar.YEAR, 1);
        }
        return cal.getTimeInMillis();
    }

    /**
     * A SKU counts as paid when its stored time plus one year is still in the future. For example,
     * a purchase recorded at time T reads as paid until T plus one calendar year; a missing key
     * reads as 0 and gives false.
     */
    public boolean hasPaid(String sku){
        boolean paid = false;
        String key = BILLING_PREFIX + sku;

        // This loop only logs the stored purchase keys; it does not affect the result.
        for( String s : preferences.getAll().keySet() ){
            if( s.startsWith(BILLING_PREFIX) ) Log.d(Billing.TAG, "Billing.hasPaid: prefix buy object "+s );
        }

        Log.d(Billing.TAG, "Billing.hasPaid: key: "+key );
        long paidAt = preferences.getLong(key, 0);
        if( paidAt > 0 ){
            long expires = getExpiration(paidAt, DEFAULT_PERIOD_ISO8601);
            paid = expires>System.currentTimeMillis();
            if( LOG ) Log.d(Billing.TAG, "Billing.hasPaid: sku="+sku+" paid="+paid);
        } else {
            if( LOG ) Log.d(Billing.TAG, "Billing.hasPaid: sku="+sku+" paid=false");
        }
        return paid;
    }

    /**
     * The returned entries are full preference keys, prefix included, e.g.
     * "billing-v3_remove_ads", and no expiry is checked.
     */
    public List<String> getPaidSkus() {
        List<String> paidSkus = new ArrayList<String>();
        for( String s : preferences.getAll().keySet() ){
            if( s.startsWith(BILLING_PREFIX) ) paidSkus.add(s);
        }
        return paidSkus;
    }

    /**
     * Uses the same key format and current-time value as the purchase callback.
     */
    private void savePaidSku(String sku) {
        if (LOG) Log.i(Billing.TAG, "Billing.savePaidSku: sku=" + sku);
        preferences.edit().putLong(BILLING_PREFIX + sku, System.currentTimeMillis()).commit();
    }

    /**
     * Setting the client to null lets a later setup build and connect a new one.
     */
    public void destroy() {
        if (billingClient != null) {
            if (LOG) Log.i(Billing.TAG, "Billing.destroy: ending billingClient connection");
            billingClient.endConnection();
            billingClient = null;
        }
    }

    public String getPrice(String sku) {
        return price.get(sku);
    }

    /**
     * Returns false when no details were cached for the SKU. True only means the billing flow
     * launched; the outcome arrives later through the purchase callback.
     */
    public boolean purchase(Activity activity, String sku) {
        // Lower-cases before checking for "sub", unlike setup's case-sensitive check.
        String skuType = sku.toLowerCase().contains("sub") ?
                BillingClient.SkuType.SUBS :
                BillingClient.SkuType.INAPP;
        Log.d(TAG, "Billing.purchase: productDetailsHashMap contains SKU " + productDetailsHashMap.containsKey(sku) +
                " value=" + productDetailsHashMap.get(sku) + " with sku |" + sku + "|");
        final ProductDetails productDetails = productDetailsHashMap.get(sku);
        Log.d(TAG,"Billing.purchase: productDetails="+productDetails);
        if (productDetails==null) return false;
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                new ArrayList<>();
        // Subscriptions need an offer token; the first offer is used, the same one whose price
        // getPrice shows.
        if( skuType.equals(BillingClient.SkuType.SUBS)) {
            productDetailsParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
                            .build()
            );
        } else {
            productDetailsParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build()
            );
        }
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(
                        productDetailsParamsList
                )
                .build();
        int responseCode = billingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode();
        return responseCode == BillingClient.BillingResponseCode.OK;
    }

    /**
     * True only for store code 0.
     */
    public static boolean hasInappBilling(Context context, int store) {
        return store == 0;
    }

}
