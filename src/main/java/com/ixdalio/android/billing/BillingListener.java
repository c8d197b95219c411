/*
 * Callbacks through which Billing reports purchases and setup results.
 */
package com.ixdalio.android.billing;

import java.util.List;

public interface BillingListener {
	
	public void onPurchase(String sku);
	
	public void onBillingSetup(List<String> skus);

}
