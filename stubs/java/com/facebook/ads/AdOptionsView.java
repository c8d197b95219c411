// Stand-in for Facebook Audience Network's AdOptionsView (com.facebook.ads): an empty view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdOptionsView extends View {
    public AdOptionsView(Context context, NativeAd nativeAd, NativeAdLayout nativeAdLayout) {
        // Empty here; the real view shows the AdChoices icon.
        super(context);
    }
}
