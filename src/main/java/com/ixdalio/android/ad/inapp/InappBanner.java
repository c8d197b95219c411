/*
 * Shows an in-app banner that invites the user to buy ad removal instead of showing network ads.
 * The constructor stores the billing object and two product ids, then init inflates either the
 * default banner layout, which selectBannerLayout styles from the ad unit id, or a layout the
 * caller supplies. Every click on the banner reaches one listener. That listener either runs a
 * Runnable the caller has set or opens InappBannerDialog with the same billing object and product
 * ids. Nothing is fetched, so load only logs and pause, resume and destroy do no work.
 */
package com.ixdalio.android.ad.inapp;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixdalio.android.R;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.billing.Billing;

public class InappBanner extends BannerAdView {

	private final String adUnitId;
	private final Billing billing;
	/**
	 * inapp_noads and subs_noads are passed unchanged to the dialog. The dialog buys the first
	 * from its one-year button and the second from its subscribe button.
	 */
	private final String inapp_noads;
	private final String subs_noads;
	/**
	 * Null selects the built-in banner layout; any other value is a layout resource inflated in
	 * its place.
	 */
	private final Integer layoutResId;

	private ViewGroup adView;
	private LinearLayout bannerInnerLayout;
	/**
	 * Optional click action. While it is null, clicks open the purchase dialog instead.
	 */
	private Runnable runnable;

    public InappBanner(Activity activity,
                       String adUnitId,
                       Billing billing,
                       String inapp_noads,
                       String subs_noads) {
        // Passes a null layout, so the default banner and its adUnitId-based styling are used.
        this(activity, adUnitId, billing, inapp_noads, subs_noads, null);
    }

    public InappBanner(Activity activity,
                       String adUnitId,
                       Billing billing,
                       String inapp_noads,
                       String subs_noads,
                       Integer layoutResId) {
		super(activity);
		this.adUnitId = adUnitId;
		this.billing = billing;
		this.inapp_noads = inapp_noads;
		this.subs_noads = subs_noads;
        this.layoutResId = layoutResId;
		if (AdFactory.LOG) {
			Log.d("IDMOBILE", "InappBanner: new instance, id: " + adUnitId + " billing=" + billing+" skus: " +inapp_noads+" "+subs_noads);
		}
		// init runs last because it reads layoutResId and adUnitId, and both must already be
		// assigned.
		init(activity);
	}

	// ************************************************************************
	// init
	// ************************************************************************

	private void init(Context context) {
		if (AdFactory.LOG) {
			Log.d("IDMOBILE", "InappBanner.init context: "+context);
		}
		// One listener is shared by the container and, in the default layout, by its content and
		// button views, so a tap on any of them behaves the same. The runnable field is read at
		// click time, so setting it after construction still takes effect.
		View.OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AdFactory.LOG) {
					Log.d("IDMOBILE", "InappBanner clicked: billing: "+billing+" skus: "+inapp_noads+" "+subs_noads+" runnable="+runnable);
				}
				if(runnable == null) {
					// getContext() is cast to Activity because the dialog needs an Activity to
					// start purchases.
					new InappBannerDialog((Activity) getContext(), billing, inapp_noads, subs_noads).show();
				} else {
					runnable.run();
				}
			}
		};
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutResId == null) {
            // The layout is inflated with this view as parent but not attached, so it gets layout
            // params from this container, and then it is added explicitly.
            adView = (ViewGroup) inflater.inflate(R.layout.inapp_banner, this, false);
            adView.findViewById(R.id.banner_content).setOnClickListener(onClickListener);
            adView.findViewById(R.id.banner_button).setOnClickListener(onClickListener);
            addView(adView);
            // Styling has to come after inflation because it changes adView. It applies only to
            // the default layout, whose view ids it looks up.
            selectBannerLayout(adUnitId);
        } else {
            // A custom layout gets no child listeners; its clicks are handled only by the listener
            // set on the container below.
            adView = (ViewGroup) inflater.inflate(layoutResId, this, false);
            addView(adView);
        }
		setOnClickListener(onClickListener);
	}

	// ************************************************************************
	// implements BannerAdView
	// ************************************************************************

	@Override
	public AdNetwork getAdNetwork() {
		return AdNetwork.INAPP;
	}

	@Override
	public String getAdId() {
		return this.adUnitId;
	}

	@Override
	public void load() {
		if (AdFactory.LOG) {
			Log.d("IDMOBILE", "InappBanner.load ");
		}
	}

	@Override
	public void destroy() {
		// nothing to do
	}

	@Override
	public void resume() {
		// nothing to do	
	}

	@Override
	public void pause() {
		// nothing to do
	}

	// ************************************************************************
	// private methods
	// ************************************************************************

	private void selectBannerLayout(String adUnitId){
		// Picks a background by exact, case-sensitive match of the id. Any other id takes the
		// default branch, which also makes the inner layout visible.
		switch (adUnitId) {
			case "women-horoscope":
				adView.setBackgroundResource(R.drawable.womenhoroscope_inapp_banner);
				if (AdFactory.LOG) {
					Log.d("IDMOBILE", "InappBanner.selectBannerLayout: case women-horoscope, adUnitId: " + adUnitId);
				}
				break;

			case "my-horoscope":
				adView.setBackgroundResource(R.drawable.myhoroscope_inapp_banner);
				if (AdFactory.LOG) {
					Log.d("IDMOBILE", "InappBanner.selectBannerLayout: case my-horoscope, adUnitId: " + adUnitId);
				}
				break;
			default:
				bannerInnerLayout = (LinearLayout) adView.findViewById(R.id.banner_inner_layout);
				adView.setBackgroundResource(R.drawable.purple_horoscope_inapp_banner_background);
				bannerInnerLayout.setVisibility(VISIBLE);
				if (AdFactory.LOG) {
					Log.d("IDMOBILE", "InappBanner.selectBannerLayout: default case, layout file , adUnitId: " + adUnitId);
				}
		}
	}

	/**
	 * Replaces the default dialog action on click; passing null restores the dialog.
	 */
	public void setOnClickListenerRunnable(Runnable runnable) {
		this.runnable = runnable;
	}
}
