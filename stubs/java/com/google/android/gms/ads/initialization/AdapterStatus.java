// Stand-in for Google Mobile Ads' AdapterStatus: one mediation adapter's status.
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
    String getDescription();

    int getLatency();
}
