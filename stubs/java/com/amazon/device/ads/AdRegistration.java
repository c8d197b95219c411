// Stand-in for Amazon Mobile Ads' AdRegistration (com.amazon.device.ads): records nothing.
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {
    /**
     * All no-ops in this stub; Amazon's calls record the settings.
     */
    public static void setAppKey(String appKey) {
    }

    public static void enableTesting(boolean enable) {
    }

    public static void enableLogging(boolean enable) {
    }

    public static void registerApp(Context context) {
    }
}
