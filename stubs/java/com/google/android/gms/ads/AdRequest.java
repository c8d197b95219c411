// Stand-in for Google Mobile Ads' AdRequest: an empty request with the load error codes.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    protected AdRequest() {
    }

    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            // Extras are dropped in this stub; the real builder sends them to that adapter.
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
