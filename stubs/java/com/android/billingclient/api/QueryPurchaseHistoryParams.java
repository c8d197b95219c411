// Stand-in for Play Billing's QueryPurchaseHistoryParams (com.android.billingclient.api); it is
// its own builder.
package com.android.billingclient.api;

public class QueryPurchaseHistoryParams {
    public static QueryPurchaseHistoryParams newBuilder() {
        return new QueryPurchaseHistoryParams();
    }

    public QueryPurchaseHistoryParams setProductType(String productType) {
        // Ignored in this stub; Play Billing queries only that type.
        return this;
    }

    public QueryPurchaseHistoryParams build() {
        return this;
    }
}
