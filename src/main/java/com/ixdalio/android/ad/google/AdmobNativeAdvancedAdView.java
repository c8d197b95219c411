/*
 * Reuses the parent banner view unchanged and differs only in the network it reports, so callers
 * keyed on getAdNetwork can tell the two slots apart.
 */
package com.ixdalio.android.ad.google;

import android.content.Context;
import android.location.Location;

import com.ixdalio.android.ad.common.AdNetwork;

/**
 * Native slot of the ADMOB_ADVANCED network: an AdMob banner of the largest size that fits, as in
 * AdmobBannerNativeAdView.
 */
public class AdmobNativeAdvancedAdView extends AdmobBannerNativeAdView {

	public AdmobNativeAdvancedAdView(Context context, String adUnitId, Location location) {
		super(context, adUnitId, location);
	}

	@Override
	public AdNetwork getAdNetwork() {
		return AdNetwork.ADMOB_ADVANCED;
	}
}
