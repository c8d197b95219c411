// Stand-in for Google Mobile Ads' AdManagerAdRequest: an Ad Manager request, which is an AdRequest.
package com.google.android.gms.ads.admanager;

import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;

public final class AdManagerAdRequest extends AdRequest {

    public static final class Builder {
        /**
         * Extras are dropped; the real builder attaches them.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest();
        }
    }
}
