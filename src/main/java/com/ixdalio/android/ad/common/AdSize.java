package com.ixdalio.android.ad.common;

/**
 * Fixed or "pixel" (non dynamic) ad size, loosely based on Google one.
 */
public class AdSize {

	/** Returns standard ad height, in dip 
	 * @throws IllegalArgumentException for unsupported AdSize*/
	public static int getHeight(String adSize) {
		// Throws NullPointerException when adSize is null.
		if (adSize.equals("BANNER")) {
			return 50; // 320x50
		} else if (adSize.equals("FULL_BANNER")) {
			return 60; // 468x60
		} else if (adSize.equals("LEADERBOARD")) {
			return 90; // 728x90
		} else {
			throw new IllegalArgumentException("unsupported AdSize "+adSize);
		}
	}
	
}
