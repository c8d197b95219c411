// Stand-in for Amazon Mobile Ads' InterstitialAd (com.amazon.device.ads): loads succeed and showAd()
// reports dismissal, both later on the main looper.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd(AdTargetingOptions options) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded(InterstitialAd.this, new AdProperties());
                }
            }
        });
        return true;
    }

    public boolean showAd() {
        // Nothing is shown: this stub only posts onAdDismissed, whereas the real showAd opens a
        // full-screen ad first.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onAdDismissed(InterstitialAd.this);
                }
            }
        });
        return true;
    }
}
