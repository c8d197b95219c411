/*
 * Maps provider identifiers to AdNetwork values, from two sources: a numeric server code and a
 * short string name. getInstance(int) and getInstance(String) turn either form into a constant,
 * falling back to UNKNOWN. getAdNetwork then maps the constant's numeric code to a network,
 * returning null for codes it does not list. Cascade builds its list through getInstance(int) and
 * converts it with getAdNetwork, so an unknown code turns into a null entry in the network list.
 */
package com.ixdalio.android.ad.common;

import android.util.Log;

/**
 * One single {@link AdNetwork} class and its dedicated code provider like they are defined on server.<br>
 * Must match the server number when exist.
 */
public enum AdvertProvider {
	
	/**
	 * Declaration order does not follow the codes, so ordinal() is not the server code; every
	 * lookup uses the explicit switches below.
	 */
	DFP("dfp", 10),
	FACEBOOK("facebook", 5),
	/**
	 * UNKNOWN is the fallback of both getInstance methods, and its -1 code makes getAdNetwork
	 * return null.
	 */
	UNKNOWN("unknown", -1),
	NONE("none", 0),
	AMAZON("amazon", 9),
	MOGOADS("mogoads", 1),
	OGURY("ogury", 15),
	INNERACTIVE("inneractive", 21),
	ADINCUBE("adincube", 22),
	ADMOB("admob", 2),
	DFP_ADVANCED("dfpadv", 23),
	ADMOB_ADVANCED("admobadv", 17),
	MOPUB("mopub", 24),
	HUAWEI("huawei", 25),
	INAPP("inapp", 26),
	ADMOB_ADAPTIVE("admobadapt", 27),
	DFP_ADAPTIVE("dfpadapt", 28)
	;

	/** Id coming from server (in scenario config). */
	public int codeProvider;
	/** Id coming from mv config ("pseudo" provider). */
	public String pseudoProvider;

	private AdvertProvider(String pseudoProvider, int codeProvider) {
		this.codeProvider = codeProvider;
		this.pseudoProvider = pseudoProvider;
	}
	
	/**
	 * Switches on the numeric code rather than on the constant. Example: DFP_ADVANCED has code 23
	 * and maps to AdNetwork.DFP_ADVANCED.
	 */
	public AdNetwork getAdNetwork() {
		switch (codeProvider) {
			case 0: return AdNetwork.NONE;
			case 1: return AdNetwork.MOGOADS;
			case 2: return AdNetwork.ADMOB;
			case 5: return AdNetwork.FACEBOOK;
			case 9: return AdNetwork.AMAZON;
			case 10: return AdNetwork.DFP;
			case 15: return AdNetwork.OGURY;
			case 17: return AdNetwork.ADMOB_ADVANCED;
			case 21: return AdNetwork.INNERACTIVE;
			case 22: return AdNetwork.ADINCUBE;
			case 23: return AdNetwork.DFP_ADVANCED;
			case 24: return AdNetwork.MOPUB;
			case 25: return AdNetwork.HUAWEI;
			case 26: return AdNetwork.INAPP;
			case 27: return AdNetwork.ADMOB_ADAPTIVE;
			case 28: return AdNetwork.DFP_ADAPTIVE;
			// The -1 of UNKNOWN, 88 and any unlisted code all reach default, which logs an error
			// and returns null.
			case -1:
			case 88:
			default:
				Log.e("IDMOBILE", "AdvertProvider.getAdNetwork: unknown codeProvider "+codeProvider);
				return null;
		}
	}
	
	/**
	 * Codes 3, 4 and other values missing from the table give UNKNOWN rather than an exception.
	 */
	public static AdvertProvider getInstance(int code) {
		switch (code) {
			case 0: return NONE;
			case 1: return MOGOADS;
			case 2: return ADMOB;
			case 5: return FACEBOOK;
			case 9: return AMAZON;
			case 10: return DFP;
			case 15: return OGURY;
			case 17: return ADMOB_ADVANCED;
			case 21: return INNERACTIVE;
			case 22: return ADINCUBE;
			case 23: return DFP_ADVANCED;
			case 24: return MOPUB;
			case 25: return HUAWEI;
			case 26: return INAPP;
			case 27: return ADMOB_ADAPTIVE;
			case 28: return DFP_ADAPTIVE;
			default: return UNKNOWN;
		}
	}

	/**
	 * A null code gives UNKNOWN before the switch, since a switch on a null String throws. The
	 * match is exact and case-sensitive, so "DFP" gives UNKNOWN.
	 */
	public static AdvertProvider getInstance(String code) {
		if (code == null) {
			return UNKNOWN;
		} else {
			switch (code) {
				case "admob": return ADMOB;
				case "adincube": return ADINCUBE;
				case "inneractive": return INNERACTIVE;
				case "dfp": return DFP;
				case "amazon": return AMAZON;
				case "mopub": return MOPUB;
				case "ogury": return OGURY;
				case "mogoads": return MOGOADS;
				case "facebook": return FACEBOOK;
				case "none": return NONE;
				case "dfpadv": return DFP_ADVANCED;
				case "admobadv": return ADMOB_ADVANCED;
				case "inapp": return INAPP;
				case "admobadapt": return ADMOB_ADAPTIVE;
				case "dfpadapt": return DFP_ADAPTIVE;
				case "huawei": return HUAWEI;
				default: return UNKNOWN;
			}
		}
	}
	
}
