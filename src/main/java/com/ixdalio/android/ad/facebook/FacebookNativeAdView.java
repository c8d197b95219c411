/*
 * Displays a native ad from the Facebook ads SDK inside a NativeAdLayout that fills this view. The
 * constructor initializes the SDK, builds the layout and starts loading at once. When a load
 * callback matches the current NativeAd, the listener is told and inflateAd builds the ad views
 * from a layout resource, fills their texts, adds the ad options view and registers the title and
 * call-to-action for clicks. Background and text colors are kept in fields, so a color set before
 * the ad arrives is applied at inflation and one set afterwards is applied at once. destroy
 * releases the ad, and any later load callback is then ignored.
 */
package com.ixdalio.android.ad.facebook;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.ixdalio.android.R;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

public class FacebookNativeAdView extends NativeAdView {

	private NativeAd nativeAd;
	private String placementId;
	private NativeAdLayout nativeAdLayout;
	private LinearLayout adView;
	/**
	 * Read only when inflateAd runs, so setLayoutResourceId must be called before the load
	 * callback arrives. The layout needs a LinearLayout root and every id looked up in inflateAd
	 * and setAdViewTextColor, including ad_choices_container.
	 */
	private int layoutResId = R.layout.layout_facebook_native_ad; // default
	private Integer backgroundColor = Color.WHITE; // default
	/**
	 * null leaves the layout's own text colors untouched.
	 */
	private Integer textColor = null; // default

	public FacebookNativeAdView(Context context, String placementId) {
		super(context);

		Facebook.initialize(getContext());

		// With test ads enabled, the given id is replaced before it is stored and used for
		// loading.
		if (AdFactory.TEST_ADS) {
			placementId = "YOUR_PLACEMENT_ID";
		}

		if (AdFactory.LOG) {
			Log.i("IDMOBILE", this + ".new: placementId=" +  placementId);
		}

		this.placementId = placementId;

		// The inflated ad view and the options view are both attached under this layout.
		nativeAdLayout = new NativeAdLayout(context);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		nativeAdLayout.setLayoutParams(params);
		addView(nativeAdLayout);

		loadNativeAd();
	}

	// background
	@Override
	public void setBackgroundColor(int color) {

		if (AdFactory.LOG) {
			Log.i("IDMOBILE", this + ".setBackgroundColor: color=" +  color + " adView=" + adView);
		}

		super.setBackgroundColor(color);

		// Kept so that an ad inflated later still gets this color; adView stays null until an ad
		// has loaded.
		backgroundColor = color;

		if (adView!=null) {
			adView.setBackgroundColor(color);
		}
	}

	// text color
	@Override
	public void setTextColor(int color) {

		if (AdFactory.LOG) {
			Log.i("IDMOBILE", this + ".setTextColor: textColor=" +  color);
		}

		// Kept for the same reason as the background color; it is applied at inflation if no ad is
		// shown yet.
		this.textColor = color;

		if (adView!=null) {
			setAdViewTextColor();
		}
	}

	/**
	 * Runs from setTextColor and again at the end of inflateAd, after the texts are set, so adView
	 * must already be inflated.
	 */
	private void setAdViewTextColor() {

		if (AdFactory.LOG) {
			Log.i("IDMOBILE", this + ".setAdViewTextColor");
		}

		if (this.textColor!=null) {
			((TextView)adView.findViewById(R.id.native_ad_title)).setTextColor(this.textColor);
			((TextView)adView.findViewById(R.id.native_ad_body)).setTextColor(this.textColor);
			((TextView)adView.findViewById(R.id.native_ad_social_context)).setTextColor(this.textColor);
			((TextView)adView.findViewById(R.id.native_ad_sponsored_label)).setTextColor(this.textColor);
		}
	}

	private void loadNativeAd() {

		if (AdFactory.LOG) {
			Log.i("IDMOBILE", this + ".loadNativeAd");
		}

		// Instantiate a NativeAd object.
		nativeAd = new NativeAd(getContext(), this.placementId);

		// Set a listener to get notified on changes or when the user interact
		// with the ad.
		NativeAdListener nativeAdListener = new NativeAdListener() {
			@Override
			public void onMediaDownloaded(Ad ad) {
				// Native ad finished downloading all assets
				if (AdFactory.LOG) {
					Log.i("IDMOBILE", this + ".onMediaDownloaded");
				}
			}

			@Override
			public void onError(Ad ad, AdError adError) {
				// Native ad failed to load
				if (AdFactory.LOG) {
					Log.e("IDMOBILE", this + ".onError: " + adError.getErrorMessage());
				}

				//notify listener
				String key = adError.getErrorMessage().toLowerCase().replace( " " , "_" );
				Analytics.getInstance(getContext()).onEvent( "facebook-native-failed-" + key );

				if (listener!=null) {
					listener.onAdFailedToLoad(adError.getErrorCode(), adError.getErrorMessage());
				}
			}

			@Override
			public void onAdLoaded(Ad ad) {

				if (AdFactory.LOG) {
					Log.i("IDMOBILE", this + ".onAdLoaded");
				}

				// Ignore a callback for an ad that is no longer the current one
				if (nativeAd == null || nativeAd != ad) {
					return;
				}

				Analytics.getInstance(getContext()).onEvent( "facebook-native-loaded" );

				// The listener is told before the ad views exist; they are inflated and filled
				// right after.
				if (listener!=null) {
					listener.onAdLoaded(FacebookNativeAdView.this);
				}

				// Inflate Native Ad into Container
				inflateAd(nativeAd);
			}

			@Override
			public void onAdClicked(Ad ad) {
				// Native ad clicked
				if (AdFactory.LOG) {
					Log.i("IDMOBILE", this + ".onAdClicked");
				}
				Analytics.getInstance(getContext()).onEvent( "facebook-native-clicked" );
			}

			@Override
			public void onLoggingImpression(Ad ad) {
				// Native ad impression
				if (AdFactory.LOG) {
					Log.i("IDMOBILE", this + ".onLoggingImpression");
				}
				Analytics.getInstance(getContext()).onEvent( "facebook-native-shown" );
			}
		};

		// Request an ad
		nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());

		Analytics.getInstance(getContext()).onEvent( "facebook-native-loading" );
	}

	private void inflateAd(NativeAd nativeAd) {

		if (AdFactory.LOG) {
			Log.i("IDMOBILE", this + ".inflateAd");
		}

		// Clears any views registered earlier for this ad before the new ones are registered at
		// the end.
		nativeAd.unregisterView();

		// Inflate view
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// The parent is passed only so layout params resolve; attachToRoot is false and the view
		// is added explicitly next. Each call adds one more adView to nativeAdLayout.
		adView = (LinearLayout) inflater.inflate(this.layoutResId, nativeAdLayout, false);
		adView.setBackgroundColor(this.backgroundColor);
		nativeAdLayout.addView(adView);

		// Add the AdOptionsView
		LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
		AdOptionsView adOptionsView = new AdOptionsView(getContext(), nativeAd, nativeAdLayout);
		adChoicesContainer.removeAllViews();
		adChoicesContainer.addView(adOptionsView, 0);

		// Create native UI using the ad metadata.
		MediaView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
		TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
		MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
		TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
		TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
		TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
		Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

		// Set the Text.
		nativeAdTitle.setText(nativeAd.getAdvertiserName());
		nativeAdBody.setText(nativeAd.getAdBodyText());
		nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
		// INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
		// an ad has no call to action.
		nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
		nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
		sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

		setAdViewTextColor();

		// Only the title and call-to-action take clicks; the media and icon views go to the SDK as
		// separate arguments.
		List<View> clickableViews = new ArrayList<>();
		clickableViews.add(nativeAdTitle);
		clickableViews.add(nativeAdCallToAction);

		// Register the Title and CTA button to listen for clicks.
		nativeAd.registerViewForInteraction(
				adView,
				nativeAdMedia,
				nativeAdIcon,
				clickableViews);
	}

	/**
	 * Nothing is paused or resumed for this ad type.
	 */
	@Override
	public void resume() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void destroy() {

		if (AdFactory.LOG) {
			Log.i("IDMOBILE", this + ".destroy");
		}

		// Setting nativeAd to null is what makes a late load callback return early.
		if (nativeAd!=null) {
			nativeAd.unregisterView();
			nativeAd.destroy();
			nativeAd = null;
		}
		if (nativeAdLayout!=null) {
			nativeAdLayout = null;
		}
	}
	
	@Override
	public AdNetwork getAdNetwork() {
		return AdNetwork.FACEBOOK;
	}

	public void setLayoutResourceId(int layoutResId) {
		this.layoutResId = layoutResId;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName()+"@" + Integer.toHexString(hashCode());
	}
}
