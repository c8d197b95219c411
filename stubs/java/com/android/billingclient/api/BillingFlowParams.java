// Stand-in for Play Billing's BillingFlowParams (com.android.billingclient.api); it and its
// ProductDetailsParams are their own builders.
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams {
    public static class ProductDetailsParams {
        public static ProductDetailsParams newBuilder() {
            return new ProductDetailsParams();
        }

        public ProductDetailsParams setProductDetails(ProductDetails productDetails) {
            return this;
        }

        public ProductDetailsParams setOfferToken(String offerToken) {
            return this;
        }

        public ProductDetailsParams build() {
            return this;
        }
    }

    public static BillingFlowParams newBuilder() {
        return new BillingFlowParams();
    }

    /**
     * Ignores the list in this stub, unlike Play Billing, whose flow buys the product it names.
     */
    public BillingFlowParams setProductDetailsParamsList(List<ProductDetailsParams> list) {
        return this;
    }

    public BillingFlowParams build() {
        return this;
    }
}
