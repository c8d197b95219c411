package com.ixdalio.android.ad.common;

/**
 * Common listener interface for an Ad, shared by implementations for each provider 
 */
public interface AdListener {

	/**
	 * Event raised on ad successfully loaded.
	 */
	public void onAdLoaded(Ad ad);
	
	/**
	 * error is a provider-dependent code; the combo view passes 0 when no view could be built.
	 */
	public void onAdFailedToLoad(int error, String msg);

	public void onAdEnded(Ad ad);
	
	public void onAdSkipped(Ad ad);
	
}
