// Stand-in for Facebook Audience Network's AdSettings (com.facebook.ads): records nothing.
package com.facebook.ads;

public class AdSettings {
    /**
     * No-ops in this stub.
     */
    public static void setTestMode(boolean testMode) {
    }

    public static void addTestDevice(String deviceHash) {
    }
}
