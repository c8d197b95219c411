/*
 * Page that shows a native ad, with each ad kept by an AdViewManager under the pair separatorIndex
 * and cityIndex. onCreateView wraps that pair's cached ad view in a fresh full-size FrameLayout;
 * if no view is cached, it creates one and caches it. showPage resumes and hidePage pauses the ad
 * for the same pair. The other page callbacks do nothing.
 */
package com.ixdalio.meteocommon;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.meteocommon.views.Page;

public class NativeAdPage extends Page {

    private static final boolean LOG = false;

    private BaseActivity activity;

    private AdViewManager adViewManager;

    public NativeAdPage(BaseActivity activity, AdViewManager adViewManager) {
        this.activity = activity;
        this.adViewManager = adViewManager;
    }

    public NativeAdPage(BaseActivity activity, AdViewManager adViewManager, int viewType) {
        this.activity = activity;
        this.adViewManager = adViewManager;
    }

    public void setViewType(int viewType) {

    }

    @Override
    public void setRefreshDone() {

    }

    @Override
    public void showPage(View nativeAdFrame, int separatorIndex, int cityIndex) {
        // The manager may be null from the constructor, so show and hide are skipped then;
        // onCreateView has no such guard and needs a non-null manager.
        if (adViewManager != null) {
            adViewManager.resume(separatorIndex, cityIndex);
        }
    }

    @Override
    public void hidePage(View nativeAdFrame, int separatorIndex, int cityIndex) {
        if (adViewManager != null) {
            adViewManager.pause(separatorIndex, cityIndex);
        }
    }

    @Override
    public void startAnimations(View nativeAdFrame, int separatorIndex, int cityIndex) {

    }

    @Override
    public void stopAnimations(View nativeAdFrame, int separatorIndex, int cityIndex) {

    }

    @Override
    public void onDestroyView(View nativeAdFrame, int separatorIndex, int cityIndex) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, int separatorIndex, int cityIndex, boolean first) {
        FrameLayout nativeAdFrame = new FrameLayout(activity);
        nativeAdFrame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Reusing the cached view per pair keeps the same ad when the page is rebuilt.
        NativeAdView nativeAdView = adViewManager.getSwipeAdView(separatorIndex, cityIndex);
        if (nativeAdView == null) {
            nativeAdView = adViewManager.getNewNativeAdView(separatorIndex, cityIndex);
            adViewManager.setSwipeAdView(nativeAdView, separatorIndex, cityIndex);
        } else if (nativeAdView.getParent() != null) {
            ((ViewGroup)nativeAdView.getParent()).removeAllViews();
        }

        // The ad view has no parent here: a new view never had one, and a cached one was detached
        // above by clearing its old frame, since addView throws IllegalStateException for a view
        // that already has a parent.
        nativeAdFrame.addView(nativeAdView);

        return nativeAdFrame;
    }

    @Override
    public void refresh(View nativeAdFrame, int separatorIndex, int cityIndex) {

    }
}
