// Stand-in for Google Mobile Ads' MobileAds: initialisation completes on the main looper, with no adapters.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.Map;

public class MobileAds {

    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete(new InitializationStatus() {
                    @Override
                    public Map<String, AdapterStatus> getAdapterStatusMap() {
                        // No adapter statuses in this stub; the real map lists each mediation
                        // adapter's state.
                        return Collections.emptyMap();
                    }
                });
            }
        });
    }

    public static void setAppMuted(boolean muted) {
    }
}
