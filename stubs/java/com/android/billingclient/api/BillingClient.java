// Stand-in for Play Billing's BillingClient (com.android.billingclient.api): connects, gives a price
// for every product asked about, owns nothing, has no history and answers every purchase flow
// USER_CANCELED. Only a test's call of testReportPurchase reports a purchase. Answers come later on
// the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    private static BillingClient connected;

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** Test hook, for tests only: reports a purchase of productId to the connected client. */
    public static void testReportPurchase(String productId) {
        if (connected != null) {
            connected.update(BillingResponseCode.OK, Collections.singletonList(new Purchase(productId)));
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private void update(final int code, final List<Purchase> purchases) {
        post(new Runnable() {
            public void run() {
                listener.onPurchasesUpdated(new BillingResult(code), purchases);
            }
        });
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        // Setup always reports OK here, unlike Play Billing, where binding the service can fail or
        // later disconnect.
        connected = this;
        post(new Runnable() {
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        if (connected == this) {
            connected = null;
        }
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
            final ProductDetailsResponseListener responseListener) {
        final List<ProductDetails> details = new ArrayList<>();
        // Every requested product gets details in this stub, whereas Play Billing omits unknown
        // products.
        for (QueryProductDetailsParams.Product product : params.products) {
            details.add(new ProductDetails(product.productId, product.productType));
        }
        post(new Runnable() {
            public void run() {
                responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
            }
        });
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params,
            final PurchaseHistoryResponseListener responseListener) {
        // History is always empty in this stub; Play Billing returns past purchases.
        post(new Runnable() {
            public void run() {
                responseListener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK),
                        new ArrayList<PurchaseHistoryRecord>());
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No purchase screen opens: this stub posts USER_CANCELED with null purchases, while Play
        // Billing shows the flow.
        update(BillingResponseCode.USER_CANCELED, null);
        return new BillingResult(BillingResponseCode.OK);
    }
}
