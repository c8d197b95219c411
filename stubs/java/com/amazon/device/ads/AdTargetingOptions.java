// Stand-in for Amazon Mobile Ads' AdTargetingOptions (com.amazon.device.ads).
package com.amazon.device.ads;

public class AdTargetingOptions {
    /**
     * Ignores enable in this stub, unlike Amazon's.
     */
    public AdTargetingOptions enableGeoLocation(boolean enable) {
        return this;
    }
}
