/*
 * Kinds of ad placement; NATIVE selects the implemented cascade for combo native views.
 */
package com.ixdalio.android.ad.common;

public enum AdType {
	BANNER,
	INTERSTITIAL,
	NATIVE
}
