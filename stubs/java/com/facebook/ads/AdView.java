// Stand-in for Facebook Audience Network's AdView (com.facebook.ads): a placeholder marked "Ad"
// whose loads succeed, reported later on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout implements Ad {
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        TextView label = new TextView(context);
        label.setText("Ad");
        label.setGravity(Gravity.CENTER);
        label.setBackgroundColor(Color.LTGRAY);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (adSize.height * context.getResources().getDisplayMetrics().density)));
    }

    public LoadConfig<AdListener> buildLoadAdConfig() {
        return new LoadConfig<AdListener>();
    }

    public void loadAd(final LoadConfig<AdListener> config) {
        // Every load succeeds after a post to the main looper; the real AdView fetches an ad and
        // can call onError.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (!destroyed && config.listener != null) {
                    config.listener.onAdLoaded(AdView.this);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
