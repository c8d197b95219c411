/*
 * Ad networks that views report and cascades hold, including COMBO for the combining view and NONE
 * for no network.
 */
package com.ixdalio.android.ad.common;

public enum AdNetwork {
	NONE, 
	COMBO,
	MOGOADS,
	ADMOB,
	ADMOB_ADVANCED,
	DFP,
	AMAZON,
	FACEBOOK,
	HUAWEI,
	@Deprecated LEADBOLT,
	@Deprecated SMAATO,
	@Deprecated TEADS,
	@Deprecated YEAHMOBI,
	@Deprecated TENCENT,
	@Deprecated INNERACTIVE,
	@Deprecated MOPUB,
	@Deprecated OGURY,
	@Deprecated ADINCUBE,
	@Deprecated ADX,
	@Deprecated INMOBI,
	@Deprecated MOBFOX,
	@Deprecated DFP_ADVANCED,
	INAPP,
	ADMOB_ADAPTIVE,
	DFP_ADAPTIVE
};
