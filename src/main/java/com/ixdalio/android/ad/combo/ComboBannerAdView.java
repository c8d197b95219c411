/*
 * Shows one banner ad at a time, trying ad networks in a set order and moving to the next one when
 * the current network fails to fill. The factory, the filtered cascade and the activity must be
 * given (through setup, or through setAdFactory, then setCascade and setActivity) before load is
 * called. load creates a fallback listener that each child banner reports to: a success goes to
 * the inherited listener, while a failure swaps in a child for the next network, and only the last
 * network's failure reaches the inherited listener. pause, resume and destroy are passed on to the
 * current child.
 */
package com.ixdalio.android.ad.combo;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.Ad;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.analytics.Analytics;

import java.util.List;

public class ComboBannerAdView extends BannerAdView {

	private AdFactory factory = null;
	private List<AdNetwork> cascade = null;
	private Activity activity = null;
	private BannerAdView innerBanner = null;

	private AdNetwork currentNetwork = null;
	/**
	 * Holds -1 until a network is picked; getNextAdNetwork increments it before reading, so the
	 * first pick is index 0.
	 */
	private int currentCascadeIndex = -1;

	private Location location = null;
	private String language = null;
	private String adSize = null;
	private boolean anchored;

	private AdListener fallbackListener = null;



	public ComboBannerAdView(Context context) {
		super(context);
		if (AdFactory.LOG) Log.i("IDMOBILE", "ComboBannerAdView.new: context="+context);
		init(context);
	}
	public ComboBannerAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (AdFactory.LOG) Log.i("IDMOBILE", "ComboBannerAdView.new: context="+context+" attrs="+attrs);
		init(context);
	}
	public ComboBannerAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		if (AdFactory.LOG) Log.i("IDMOBILE", "ComboBannerAdView.new: context="+context+" attrs="+attrs+" defStyleAttr="+defStyle);
		init(context);
	}
	public ComboBannerAdView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs);
		if (AdFactory.LOG) Log.i("IDMOBILE", "ComboBannerAdView.new: context="+context+" attrs="+attrs+" defStyleAttr="+defStyleAttr+" defStyleRes="+defStyleRes);
		init(context);
	}


	/**
	 * Centers the child banner horizontally; when the context is an Activity it is stored here, so
	 * setActivity is only needed for other contexts.
	 */
	private void init(final Context context) {
		setGravity(Gravity.CENTER_HORIZONTAL);

		if (context instanceof Activity) {
			setActivity((Activity) context);
		}
	}
	
	public void setCascade(final List<AdNetwork> cascade) {
		// The cascade is filtered by the factory to the networks it can serve as banners, so the
		// factory has to be set first.
		if (factory == null) {
			throw new IllegalStateException("Do set AdFactory before Cascade");
		}
		this.cascade = factory.getImplementedCascade(AdType.BANNER, cascade);
		if (AdFactory.LOG)
			Log.d("IDMOBILE", "ComboBannerAdView.setCascade: implemented cascade=" + this.cascade);
	}
	public void setAdSize(final String adSize) {
		if (AdFactory.LOG)
			Log.d("IDMOBILE", "ComboBannerAdView.setAdSize: adSize="+adSize);
		this.adSize = adSize;
	}

	public void setup(Activity activity, AdFactory factory,
			List<AdNetwork> cascade, String adSize, Location location,
			String language) {
		this.activity = activity;
		this.factory = factory;
		// Uses factory straight away, so a null factory fails here; the cascade position and the
		// current network are not reset.
		this.cascade = factory.getImplementedCascade(AdType.BANNER, cascade);
		if (AdFactory.LOG)
			Log.d("IDMOBILE", "ComboBannerAdView.setup: implemented cascade=" + this.cascade);
		this.location = location;
		this.language = language;
		this.adSize = adSize;
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public ComboBannerAdView(Activity activity, AdFactory factory,
			List<AdNetwork> cascade, String adSize, Location location,
			String language) {
		super(activity);
		setup(activity, factory, cascade, adSize, location, language);
	}

	/**
	 * Returns null for a null or empty cascade. Otherwise the index stops at the last entry, so
	 * with three networks repeated calls give indexes 0, 1, 2, 2.
	 */
	private AdNetwork getNextAdNetwork() {
		if (cascade == null || cascade.size() == 0) {
			return null;
		}
		if (currentCascadeIndex < cascade.size() - 1) {
			currentCascadeIndex++;
		}
		if (AdFactory.LOG) Log.d("IDMOBILE", "ComboBannerAdView.getNextAdNetwork: currentNetwork="+currentNetwork+", returns "+cascade.get(currentCascadeIndex));
		return cascade.get(currentCascadeIndex);
	}

	public void load() {
		if (AdFactory.LOG) Log.d("IDMOBILE", "ComboBannerAdView.load ");
		// A new listener is built on each load and handed to every child banner created after
		// this, so the cascade logic always sees the current fields.
		fallbackListener = new AdListener() {
			public void onAdLoaded(Ad ad) {
				if (listener != null) {
					listener.onAdLoaded(ad);
				}
			}
			public void onAdEnded(Ad ad) {}
			public void onAdSkipped(Ad ad) {}
			public void onAdFailedToLoad(int error, String message) {
				if (AdFactory.LOG) Log.i("IDMOBILE", "ComboBannerAdView.onAdFailedToLoad: code="+error+" message="+message);
				
				if (AdFactory.LOG) Log.d("IDMOBILE", "ComboBannerAdView.onAdFailedToLoad: cascade="+cascade+" currentCascadeIndex="+currentCascadeIndex);
				if (cascade != null) {
					// Only advances while a later network exists; after the last one fails, a
					// single analytics event is sent, the listener is told and nothing more is loaded.
					if (currentCascadeIndex < cascade.size() - 1) {
						// Load next native
						currentNetwork = getNextAdNetwork();
						setNewInnerBanner();
					} else {
						// Finished
						Analytics.getInstance(getContext()).onEvent("combo-banner-failed");
						if (listener != null) {
							listener.onAdFailedToLoad(error, message);
						}
					}
				}
			}
		};

		// A network is only picked when none is set, so a second load stays on the network the
		// last failover reached; after switching from index 0 to 1, a reload tries index 1 again.
		if (currentNetwork == null) {
			currentNetwork = getNextAdNetwork();
		}
		setNewInnerBanner();
	}

	/**
	 * Keeps the current child when it already belongs to currentNetwork; otherwise destroys it,
	 * clears the view and builds a child for the new network.
	 */
	private void setNewInnerBanner() {
		if (AdFactory.LOG) Log.i("IDMOBILE", "ComboBannerAdView.setNewInnerBanner: innerBanner="+innerBanner+" factory="+factory+" currentNetwork="+currentNetwork+" anchored="+anchored);
		if (innerBanner == null) {
			innerBanner = factory.getNewBannerAdView(activity, currentNetwork, adSize, anchored, language ,fallbackListener);
			// Here the inherited listener is told directly, so the cascade does not move on when
			// the first child cannot be created.
			if (innerBanner == null) {
				// Should not happen
				if (listener != null) {
					listener.onAdFailedToLoad(0, "no native for network "+currentNetwork);
				}
			} else {
				addView(innerBanner);
				innerBanner.load();
			}
		} else {
			// Already a nativeBanner;
			if (AdFactory.LOG) Log.i("IDMOBILE", "ComboBannerAdView.setNewInnerBanner: currentNetwork="+currentNetwork+" innerBanner.getAdNetwork="+innerBanner.getAdNetwork());
			// Compares by reference, so a child is only reused when its network is the very same
			// value as currentNetwork.
			if (innerBanner.getAdNetwork() == currentNetwork) {
				// Same network, just load
				if (AdFactory.LOG) Log.i("IDMOBILE", "ComboBannerAdView.setNewInnerBanner: just loading");
				innerBanner.load();
			} else {
				// Not same network : change
				if (AdFactory.LOG) Log.i("IDMOBILE", "ComboBannerAdView.setNewInnerBanner: destroying");
				innerBanner.destroy();
				if (AdFactory.LOG) Log.i("IDMOBILE", "ComboBannerAdView.setNewInnerBanner: removeAllViews");
				removeAllViews();
				
				innerBanner = factory.getNewBannerAdView(activity, currentNetwork, adSize, anchored, language ,fallbackListener);
				if (innerBanner == null) {
					// Going through the fallback listener moves the cascade on or ends it; each
					// pass raises the index, so the calls stop by the last network.
					fallbackListener.onAdFailedToLoad(0, "no banner for network "+currentNetwork);
					return;
				}
				if (AdFactory.LOG) Log.i("IDMOBILE", "ComboBannerAdView.setNewInnerBanner: innerBanner="+innerBanner);
				addView(innerBanner);
				innerBanner.load();
			}
		}
	}
	
	@Override
	public AdNetwork getAdNetwork() {
		// Reports COMBO until a child exists, then the network of the child on display.
		if (innerBanner == null) {
			return AdNetwork.COMBO;
		} else {
			return innerBanner.getAdNetwork();
		}
	}

	@Override
	public void destroy() {
		if (innerBanner != null) {
			innerBanner.destroy();
			removeAllViews();
		}
		// After this the index is back at -1 and the factory and cascade are gone, so setup must
		// run again before another load.
		factory = null;
		cascade = null;
		activity = null;
		innerBanner = null;
		currentNetwork = null;
		currentCascadeIndex = -1;
		location = null;
		fallbackListener = null;
	}

	@Override
	public void resume() {
		if (innerBanner != null) {
			innerBanner.resume();
		}
	}

	@Override
	public void pause() {
		if (innerBanner != null) {
			innerBanner.pause();
		}
	}

	@Override
	public String getAdId() {
		// The same fixed id is returned whichever network is on display.
		return "combo";
	}
	/**
	 * Needed
	 * 
	 * @param activity
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Needed
	 * 
	 * @param factory
	 */
	public void setAdFactory(AdFactory factory) {
		this.factory = factory;
	}

	/**
	 * Optional
	 * 
	 * @param anchored
	 */
	public void setAnchored(boolean anchored) {
		// Read only when a child banner is created, so a change applies from the next child
		// onward.
		this.anchored = anchored;
	}
	/**
	 * Optional
	 * 
	 * @param language
	 */
	public void setLanguage(String language) {
		// Like the ad size, the language is passed to the factory for each new child banner.
		this.language = language;
	}
	/**
	 * Optional
	 * 
	 * @param location
	 */
	public void setLocation(Location location) {
		this.location = location;
	}
}
