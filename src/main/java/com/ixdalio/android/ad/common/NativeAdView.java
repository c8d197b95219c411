/*
 * Base layout for native ads, a RelativeLayout that keeps the listener subclasses report to; the
 * layout constants run from small (-1) to tall (1), and lifecycle calls are left to each network.
 */
package com.ixdalio.android.ad.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class NativeAdView extends RelativeLayout implements Ad {

	public static final int LAYOUT_SMALL = -1;
	public static final int LAYOUT_NORMAL = 0;
	public static final int LAYOUT_TALL = 1;

	protected AdListener listener;

	public NativeAdView(Context context) {
		super(context);
	}

	public NativeAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * defStyleAttr and defStyleRes are accepted, but only context and attrs reach the superclass.
	 */
	public NativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs);
	}

	public NativeAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs);
	}

	public void setTextColor(int textColor) {
		// default implementation does nothing
	}

	public abstract void pause();

	public abstract void resume();

	public abstract void destroy();

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}
}
