package com.ixdalio.android.ad.common;

/**
 * Common interface for an Ad, shared by implementations for each provider 
 */
public interface Ad {

	/**
	 * Identifies which provider serves this ad.
	 */
	public AdNetwork getAdNetwork();
	
}
