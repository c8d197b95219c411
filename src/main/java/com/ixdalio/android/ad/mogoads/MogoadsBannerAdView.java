/*
 * Shows a banner that is served as a web page inside a WebView. init builds a fixed-height
 * container holding the WebView and a client that reports load success or failure to the listener
 * and to analytics. load builds the request URL from the product id, place id, app version and
 * language, and clears the failure flag before loading. Links carrying a special prefix open in an
 * outside app, while every other navigation is dropped. destroy releases the WebView and clears
 * the stored ids.
 */
package com.ixdalio.android.ad.mogoads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.AppUtil;

public class MogoadsBannerAdView extends BannerAdView {

	private int productId;
	/**
	 * Sent as the sub_prod query parameter.
	 */
	private int placeId;
	private String language;
	private WebView wv;
	/**
	 * Set by onReceivedError and cleared by load, so onPageFinished after a failed load does not
	 * report success.
	 */
	private boolean loadFailed;

	// ************************************************************************
	// constructor
	// ************************************************************************

	public MogoadsBannerAdView(Activity activity, int productId, int placeId, String language) {
		super(activity);
		this.productId = productId;
		this.placeId = placeId;
		this.language = language;
		if(AdFactory.LOG) Log.i("IDMOBILE", "MogoadsBannerAdView: new instance: productId="+productId+" placeId="+placeId);
		init();
	}

	// ************************************************************************
	// init
	// ************************************************************************

	private void init() {
		if (AdFactory.LOG) {
			Log.i("IDMOBILE", "MogoadsBannerAdView.init");
		}
		// set layout params
		int heightPx = (int) Math.round(getResources().getDisplayMetrics().density * 50.0);
		setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightPx));
		// layout
		LinearLayout ll = new LinearLayout(getContext());
		ll.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		ll.setOrientation(LinearLayout.VERTICAL);
		// webview
		wv = new WebView(getContext());
		wv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		wv.setBackgroundColor(Color.TRANSPARENT);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (AdFactory.LOG) {
					Log.i("IDMOBILE", "MogoadsBannerAdView.shouldOverrideUrlLoading: view="+view+" url="+url);
				}
				// The prefix is 13 characters long, so substring(13) keeps only what follows it.
				// For example, "mogo:extlink:" followed by a target URL leaves just that target.
				if (url.startsWith("mogo:extlink:")) {
					String nurl = url.substring(13);
					if (AdFactory.LOG) {
						Log.d("IDMOBILE", "MogoadsBannerAdView.shouldOverrideUrlLoading: nurl="+nurl);
					}
					// Clearing component and selector makes the intent resolve only by action,
					// category and data. NEW_TASK lets startActivity work even when the context is
					// not an Activity.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					intent.setSelector(null);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setData(Uri.parse(nurl));
					try {
						getContext().startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// no installed app handles this link, so it is not opened
					}
				}
				// Returning true for every URL stops the WebView from navigating on its own.
				// Prefixed links open externally and all other links are ignored.
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				if (AdFactory.LOG) {
					Log.i("IDMOBILE", "MogoadsBannerAdView.onPageFinished: view="+view+" url="+url);
				}
				if (AdFactory.LOG) {
					Log.d("IDMOBILE", "MogoadsBannerAdView.onPageFinished: width="+MogoadsBannerAdView.this.getWidth()+" height="+MogoadsBannerAdView.this.getHeight());
				}
				if (loadFailed) {
					return;
				}
				Analytics.getInstance(getContext()).onEvent("mogoads-banner-loaded");
				// The WebView is made visible only after a load that reported no error.
				wv.setVisibility(VISIBLE);
				if (listener != null) {
					listener.onAdLoaded(MogoadsBannerAdView.this);
				}
			}
			@SuppressLint("NewApi")
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (AdFactory.LOG) {
					Log.e("IDMOBILE", "MogoadsBannerAdView.onReceivedError: errorCode="+errorCode+" description="+description+" failingUrl="+failingUrl);
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Marking the failure here suppresses the success path in onPageFinished for this
				// load.
				loadFailed = true;
				Analytics.getInstance(getContext()).onEvent("mogoads-banner-failed");
				if (listener != null) {
					// The failing URL is appended to the description so that the listener sees
					// both.
					listener.onAdFailedToLoad(errorCode, description+" | failingUrl="+failingUrl);
				}
			}
		});
		ll.addView(wv);
		addView(ll);
	}

	// ************************************************************************
	// overrides View
	// ************************************************************************

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (AdFactory.LOG) {
			Log.i("IDMOBILE", "MogoadsBannerAdView.onSizeChanged: w="+w+" h="+h+" oldw="+oldw+" oldh="+oldh);
		}
		super.onSizeChanged(w, h, oldw, oldh);
		// log the new size in dp
		if (h > 0 && w > 0) {
			double density = getResources().getDisplayMetrics().density;
			int widthDp = (int) Math.floor(w / density);
			int heightDp = (int) Math.floor(h / density);
			if (AdFactory.LOG) {
				Log.d("IDMOBILE", "MogoadsBannerAdView.onSizeChanged: dpi, width="+widthDp+" height="+heightDp);
			}
		}
	}

	// ************************************************************************
	// implements BannerAdView
	// ************************************************************************

	@Override
	public void destroy() {
		if (AdFactory.LOG) {
			Log.i("IDMOBILE", "MogoadsBannerAdView.destroy: wv="+wv);
		}
		if (wv != null) {
			// Releases the WebView's resources; nulling the reference makes a second destroy skip
			// this block.
			wv.destroy();
			removeAllViews();
			wv = null;
		}
		language = null;
		// -1 marks the ids as cleared.
		productId = -1;
		placeId = -1;
	}

	@Override
	public void pause() {
		// nothing to do
	}

	@Override
	public void resume() {
		// nothing to do
	}
	
	@Override
	public AdNetwork getAdNetwork() {
		return AdNetwork.MOGOADS;
	}

	@Override
	public String getAdId() {
		return "mogoads";
	}

	@Override
	public void load() {
		// Parameters are appended without encoding. For example, productId 5, placeId 1 and
		// language "en" yield "prod_id=5&sub_prod=1&plateform=2&version=<name>&lang=en" after the
		// fixed endpoint.
		StringBuilder sb = new StringBuilder();
		// build the url
		sb.append("https://ads.example/webapps/webapps_ads.php?");
		sb.append("prod_id=");
		sb.append(productId);
		sb.append("&sub_prod=");
		sb.append(placeId);
		sb.append("&plateform=2");
		sb.append("&version=");
		sb.append(AppUtil.getVersionName(getContext()));
		sb.append("&lang=");
		sb.append(language);
		String url = sb.toString();
		if (AdFactory.LOG) {
			Log.d("IDMOBILE", "MogoadsBannerAdView.load: url="+url);
		}
		// Cleared before loadUrl so that only errors from this load can block the loaded callback.
		loadFailed = false;
		wv.loadUrl(url);
		Analytics.getInstance(getContext()).onEvent("mogoads-banner-loading");
	}
}
