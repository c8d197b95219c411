package com.ixdalio.android.ad.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Abstract superclass for each provider's implementation of banner ad view.
 */
abstract public class BannerAdView extends RelativeLayout implements Ad {

	/**
	 * Registered listener
	 */
	protected AdListener listener; 

	///////////////////////////////////////////////////////////////////////////
	// Constructors
	///////////////////////////////////////////////////////////////////////////
	
	public BannerAdView(Context context) {
		super(context);
	}
	/**
	 * defStyleAttr and defStyleRes are ignored; only attrs reach the superclass.
	 */
	public BannerAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs);
	}
	public BannerAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
	}
	public BannerAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Public methods
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Tells at the builder that it must recreate a new ad view when this one is removed
	 */
	public boolean mustRecreateWhenRemoved() {
		// The default is true; subclasses override it to keep the view alive when it is removed.
		return true;
	}
	
	/**
	 * Load the ad. Setup of the listeners must be done before.
	 */
	public abstract void load();
	
	public abstract String getAdId();
	
	public abstract void resume();

	public abstract void pause();

	public abstract void destroy();
	
	public void setAdListener(AdListener l) {
		listener = l;
	}
	
}
