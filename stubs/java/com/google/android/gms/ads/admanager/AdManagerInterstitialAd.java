// Stand-in for Google Mobile Ads' AdManagerInterstitialAd: loads like InterstitialAd.
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public class AdManagerInterstitialAd extends InterstitialAd {

    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
            AdManagerInterstitialAdLoadCallback callback) {
        // Always succeeds; the real load can fail.
        answer(callback, new AdManagerInterstitialAd());
    }
}
