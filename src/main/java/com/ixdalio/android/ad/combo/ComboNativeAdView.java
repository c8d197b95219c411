/*
 * Shows one native ad by trying a cascade of networks in order, holding at most one inner
 * NativeAdView built by the factory for the current network. Construction filters the given list
 * down to the networks the factory implements for NATIVE, then init creates a listener and builds
 * the view for the first network. Each load failure reported to that listener moves the index one
 * step and rebuilds the inner view. A success goes on to the combo's own listener, and running off
 * the end of the cascade logs an analytics event and reports the failure. Lifecycle calls and
 * getAdNetwork are passed on to the inner view while one exists.
 */
package com.ixdalio.android.ad.combo;

import android.app.Activity;
import android.location.Location;
import android.util.Log;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.Ad;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.analytics.Analytics;

import java.util.List;

/**
 * Combo Native Advert container
 */
public class ComboNativeAdView extends NativeAdView {

	/**
	 * Colors stay null when the shorter constructor is used, and are then passed on to the factory
	 * as they are.
	 */
	private Integer backgroundColor = null;
	private Integer textColor = null;
	
	// the (eventual) classic native ad view
	private NativeAdView innerNative = null;
	
	// factory
	private Activity activity;
	private AdFactory factory;

	//  retained cascade list, implemented ones
	private List<AdNetwork> cascade = null;

	// location
	private Location location = null;
	private String language = null;
	// country ISO 2 code (ISO 3166-1 Alpha-2 code)
	private String countryIso2 = null;
	private String region = null;
	
	// the current rank in cascade
	private int currentCascadeIndex = -1;
	// listener when an inner network fails
	private AdListener fallbackListener = null;

	/**
	 * Network whose inner view should be shown; setInnerNative compares it by identity with the
	 * inner view's network to decide whether to rebuild.
	 */
	private AdNetwork currentNetwork = null;

	// our local copy of padding, logged by setInnerNative
	private int paddingLeft = 0;
	private int paddingTop = 0;
	private int paddingRight = 0;
	private int paddingBottom = 0;
	
	///////////////////////////////////////////////////////////////////////////
	// Build and init
	///////////////////////////////////////////////////////////////////////////
	
    
	public ComboNativeAdView(Activity activity, AdFactory factory, List<AdNetwork> cascade, Location location, String language, String countryIso2, String region, int backgroundColor, int textColor) {
		super(activity);
		this.activity = activity;
		this.factory = factory;
		// Only the filtered list is kept, so the cascade index counts positions in the implemented
		// list, not in the caller's list.
		this.cascade = factory.getImplementedCascade(AdType.NATIVE, cascade);
		if (AdFactory.LOG) Log.d("IDMOBILE", toString()+".new: cascade="+cascade+", implemented cascade="+this.cascade);
		this.location = location;
		this.language = language;
		this.countryIso2 = countryIso2;
		this.region = region;
		this.backgroundColor = backgroundColor;
		this.textColor = textColor;
		setGravity(Gravity.CENTER);
		// Must come last: init immediately asks the factory for the first inner view using the
		// fields set above.
		init();
	}
	public ComboNativeAdView(Activity activity, AdFactory factory, List<AdNetwork> scenario, Location location, String language, String countryIso2, String region) {
		super(activity);
		this.activity = activity;
		this.factory = factory;
		this.cascade = factory.getImplementedCascade(AdType.NATIVE, scenario);
		if (AdFactory.LOG) Log.d("IDMOBILE", toString()+".new: cascade="+scenario+", implemented cascade="+this.cascade);
		this.location = location;
		this.language = language;
		this.countryIso2 = countryIso2;
		this.region = region;
		setGravity(Gravity.CENTER);
		init();
	}

	/**
	 * Register a listener for inner networks (waiting for their new/loaded status)
	 */
	private void init() {
		// Each failure from the inner view advances the cascade by one step; the combo's own
		// listener is told of failure when the factory returns no view or the cascade is exhausted.
		fallbackListener = new AdListener() {
			@Override
			public void onAdLoaded(Ad ad) {
				// The loaded ad comes from the inner view, so the combo's listener receives the
				// inner ad rather than this container.
				if (AdFactory.LOG) Log.i("IDMOBILE", ComboNativeAdView.this+".onAdLoaded: ad="+ad+" listener="+listener+" cascade="+cascade);
				if (listener != null) {
					listener.onAdLoaded(ad);
				}
			}

			@Override
			public void onAdFailedToLoad(int error, String msg) {
				if (AdFactory.LOG) Log.i("IDMOBILE", ComboNativeAdView.this+".onAdFailedToLoad: cascade="+cascade);
				if (cascade != null) {
					// Stops once the last index is reached; with an empty list this is -1 < -1,
					// false, so the cascade is treated as exhausted.
					if (currentCascadeIndex < cascade.size()-1) {
						currentNetwork = getNextAdNetwork();
						if (AdFactory.LOG) Log.i("IDMOBILE", ComboNativeAdView.this+".onAdFailedToLoad: setting fallback network "+currentNetwork);
						// The network has just changed, so setInnerNative destroys the old view
						// and builds a new one. Example with [FACEBOOK, DFP]: a FACEBOOK failure
						// moves the index from 0 to 1 and builds DFP; a DFP failure finds 1 < 1
						// false, so the cascade is exhausted.
						setInnerNative();
					} else {
						if (AdFactory.LOG) Log.i("IDMOBILE", ComboNativeAdView.this+".onAdFailedToLoad: no more network to try listener="+listener);
						// no more network in cascade: log and notify
						Analytics.getInstance(activity).onEvent("combo-native-failed");
						if (listener != null) {
							listener.onAdFailedToLoad(error, msg);
						}
					}
				}
			}

			@Override
			public void onAdEnded(Ad ad) {
				// do nothing
			}

			@Override
			public void onAdSkipped(Ad ad) {
				// do nothing
			}
		};
		// On the first run the index goes from -1 to 0. With an empty or null cascade,
		// currentNetwork stays null and the factory is asked for a view for a null network.
		if (currentNetwork == null) {
			currentNetwork = getNextAdNetwork();
		}
		setInnerNative();
	}
	
	private AdNetwork getNextAdNetwork() {
		if (cascade == null || cascade.size() == 0) {
			return null;
		} else {
			// The index stops at the last element, so calling this again at the end returns the
			// last network again instead of going past the list.
			if (currentCascadeIndex < cascade.size()-1) {
				currentCascadeIndex++;
			}
			if (AdFactory.LOG) Log.d("IDMOBILE", this+".getNextAdNetwork: currentNetwork="+currentNetwork+", returns "+cascade.get(currentCascadeIndex));
			return cascade.get(currentCascadeIndex);
		}
	}

	/**
	 * Build the current inner NativeAdView for the current network
	 */
	private void setInnerNative() {
		if (AdFactory.LOG) Log.i("IDMOBILE", this+".setInnerNative: innerNative="+innerNative+" paddingLeft="+paddingLeft+" paddingTop="+paddingTop+" paddingRight="+paddingRight+" paddingBottom="+paddingBottom);
		// First build: if the factory returns null here, the combo's listener is told directly and
		// the cascade does not advance.
		if (innerNative == null) {
			if (AdFactory.LOG) Log.v("IDMOBILE", this+".setInnerNative: getting new innerNative");
			// build inner native
			innerNative = factory.getNewNativeAdView(activity, currentNetwork,
					true, language, location, countryIso2, region, backgroundColor, textColor, fallbackListener);
			if (innerNative == null) {
				if (listener != null) {
					listener.onAdFailedToLoad(0, "no native for network "+currentNetwork);
				}
			} else {
				// The inner view fills this container, which centers it by the gravity set in the
				// constructor.
				innerNative.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				addView(innerNative);
			}
		} else {
			// Rebuild only when the network changed. When the same network is requested again, the
			// existing inner view and its loaded state are kept.
			if (innerNative.getAdNetwork() != currentNetwork) {
				// The old view is destroyed before it is detached, so its provider resources are
				// released before it is replaced.
				innerNative.destroy();
				removeAllViews();
				innerNative = factory.getNewNativeAdView(activity, currentNetwork,
						true, language, location, countryIso2, region, backgroundColor, textColor, fallbackListener);
				if (innerNative == null) {
					// Reporting through fallbackListener advances the cascade, which may recurse
					// into this method for the next network; the return skips the invalidate of
					// this call.
					fallbackListener.onAdFailedToLoad(0, "no native for network "+currentNetwork);
					return;
				}
				innerNative.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				addView(innerNative);
			}
		}
		if (AdFactory.LOG) Log.v("IDMOBILE", this+".setInnerNative: calling postInvalidate");
		// postInvalidate queues a redraw and can be called from a thread other than the UI thread.
		postInvalidate();
	}

	
	///////////////////////////////////////////////////////////////////////////
	// AdView implementation
	///////////////////////////////////////////////////////////////////////////
	
	
	public AdNetwork getAdNetwork() {
		// Reports COMBO before any inner view exists and after destroy; otherwise it reports the
		// network actually shown.
		if (innerNative == null) {
			return AdNetwork.COMBO;
		} else {
			return innerNative.getAdNetwork();
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	// NativeAdView implementation
	///////////////////////////////////////////////////////////////////////////

	public void destroy() {
		if (AdFactory.LOG) Log.i("IDMOBILE", this+".destroy: innerNative="+innerNative);
		if (innerNative != null) {
			innerNative.destroy();
			removeAllViews();
		}
		// After destroy, the listener reference is cleared, so any late inner callbacks cannot
		// reach this object's cascade logic.
		innerNative = null;
		activity = null;
		factory = null;
		cascade = null;
		location = null;
		language = null;
		// Resetting the index to -1 matches the constructor state, where the first
		// getNextAdNetwork call yields position 0.
		currentCascadeIndex = -1;
		fallbackListener = null;
		currentNetwork = null;
	}

	public void resume() {
		if (AdFactory.LOG) Log.i("IDMOBILE", this+".resume: innerNative="+innerNative);
		if (innerNative != null) {
			innerNative.resume();
		}
	}

	public void pause() {
		if (AdFactory.LOG) Log.i("IDMOBILE", this+".pause: innerNative="+innerNative);
		if (innerNative != null) {
			innerNative.pause();
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	// View implementation
	///////////////////////////////////////////////////////////////////////////
	
	@Override
	public String toString() {
		// Used as the prefix of every log line here, giving a short class name and hash that
		// identifies each instance.
		return this.getClass().getSimpleName()+"@"+Integer.toHexString(hashCode());
	}
	
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	if (AdFactory.LOG) Log.i("IDMOBILE", this+".onSizeChanged: w="+w+" h="+h+" oldw="+oldw+" oldh="+oldh);
    	super.onSizeChanged(w, h, oldw, oldh);
    }	
    
    @Override
    protected void onAttachedToWindow() {
    	super.onAttachedToWindow();
    	if (AdFactory.LOG) Log.i("IDMOBILE", this+".onAttachedToWindow: width="+getWidth()+" height="+getHeight());
    }

}
