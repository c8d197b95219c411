// Stand-in for Play Billing's PurchaseHistoryRecord (com.android.billingclient.api); the stand-in
// client has no history, so none is ever made.
package com.android.billingclient.api;

import java.util.List;

public abstract class PurchaseHistoryRecord {
    public abstract long getPurchaseTime();

    public abstract List<String> getProducts();
}
