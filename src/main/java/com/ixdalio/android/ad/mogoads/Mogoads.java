/*
 * Integer codes for three ad placements: banner, interstitial and native, each holding a distinct
 * value.
 */
package com.ixdalio.android.ad.mogoads;

public class Mogoads {

	// ************************************************************************
	// constants
	// ************************************************************************
	
	public static final int ADPLACE_BANNER = 1; 
	public static final int ADPLACE_INTERSTITIAL = 2; 
	public static final int ADPLACE_NATIVE = 3;

}
