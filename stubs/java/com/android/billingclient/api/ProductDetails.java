// Stand-in for Play Billing's ProductDetails (com.android.billingclient.api): a product with one
// price, as a one-time offer (INAPP) or one subscription offer (SUBS).
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class ProductDetails {
    public static class OneTimePurchaseOfferDetails {
        private final String price;

        OneTimePurchaseOfferDetails(String price) {
            this.price = price;
        }

        public String getFormattedPrice() {
            return price;
        }
    }

    public static class PricingPhase extends OneTimePurchaseOfferDetails {
        PricingPhase(String price) {
            super(price);
        }
    }

    public static class PricingPhases {
        private final List<PricingPhase> list;

        PricingPhases(String price) {
            list = Collections.singletonList(new PricingPhase(price));
        }

        public List<PricingPhase> getPricingPhaseList() {
            return list;
        }
    }

    public static class SubscriptionOfferDetails {
        private final PricingPhases phases;

        SubscriptionOfferDetails(String price) {
            phases = new PricingPhases(price);
        }

        public PricingPhases getPricingPhases() {
            return phases;
        }

        public String getOfferToken() {
            // Fixed token in this stub; Play Billing gives each offer its own token.
            return "offer";
        }
    }

    private final String productId;
    private final boolean subscription;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.subscription = BillingClient.SkuType.SUBS.equals(productType);
    }

    public String getProductId() {
        return productId;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        // Prices are fixed here (subscriptions €1.00, one-time products €2.00); Play Billing
        // reports each product's own price.
        return subscription ? Collections.singletonList(new SubscriptionOfferDetails("€1.00")) : null;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return subscription ? null : new OneTimePurchaseOfferDetails("€2.00");
    }
}
