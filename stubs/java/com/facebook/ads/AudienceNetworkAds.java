// Stand-in for Facebook Audience Network's AudienceNetworkAds (com.facebook.ads): nothing to set up.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    /**
     * Does nothing in this stub.
     */
    public static void initialize(Context context) {
    }
}
