/*
 * Shows an HTML string full screen with no title bar, in a transparent WebView centered in a
 * RelativeLayout. On first creation the HTML, refresh and scale strings come from intent extras,
 * and on re-creation they come from the saved Bundle. onSaveInstanceState writes all three back
 * under the same keys, so the three places must agree on the key names. The WebView is paused and
 * resumed with the activity.
 */
package com.ixdalio.android.ad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public class HtmlInterstitialActivity extends Activity {

	private String htmlString = null;
	private String refresh = null;	
	private String scale = null;
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before setContentView, which comes at the end of onCreate;
		// calling it later throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);

		// A null Bundle means a fresh start, so the intent extras are read. Otherwise the saved
		// values are used instead of the intent.
		if (savedInstanceState == null) {
			if ( AdFactory.LOG ) {
				Log.e(AdFactory.TAG, "HtmlInterstitialActivity.onCreate: new instance");
			}
			Intent intent = getIntent();
			if (intent != null) {
				htmlString = intent.getStringExtra("htmlstring");
				refresh = intent.getStringExtra("refresh");
				scale = intent.getStringExtra("scale");
			}
		} else {
			if ( AdFactory.LOG ) {
				Log.e(AdFactory.TAG, "HtmlInterstitialActivity.onCreate: re-creation");
			}
			htmlString = savedInstanceState.getString("htmlstring");
			refresh = savedInstanceState.getString("refresh");
			scale = savedInstanceState.getString("scale");
		}

		RelativeLayout mainContainer = new RelativeLayout(this);
		RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mainContainer.setLayoutParams(mainParams);
		// WRAP_CONTENT with CENTER_IN_PARENT sizes the WebView to its content and centers it, and
		// the transparent background lets the container show around it.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);

		if ( AdFactory.LOG ) {
			Log.d( AdFactory.TAG, "HtmlInterstitialActivity.onCreate: htmlString=" + htmlString );
		}
		webview = new WebView(this);
		webview.setLayoutParams(params);
		webview.setBackgroundColor(Color.TRANSPARENT);
		// A null htmlString shows an empty page.
		webview.loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", null);
		mainContainer.addView(webview);

		setContentView(mainContainer);
	}

	@Override
	protected void onPause() {
		if (webview != null) {
			webview.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (webview != null) {
			webview.onResume();
		}
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed only when the activity is finishing, not when it is destroyed
		// for re-creation.
		if ( isFinishing() ) {
			if (webview != null) {
				webview.destroy();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		if ( AdFactory.LOG ) {
			Log.d( AdFactory.TAG, "HtmlInterstitialActivity.onSaveInstanceState: htmlString=" + htmlString );
		}

		// Keys match those read in onCreate and onRestoreInstanceState; a null field is stored as
		// null and read back as null.
		savedInstanceState.putString("htmlstring", htmlString);
		savedInstanceState.putString("refresh", refresh);
		savedInstanceState.putString("scale", scale);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// This runs after onCreate, so reassigning the fields here does not reload the WebView; it
		// only sets the same saved values again.
		htmlString = savedInstanceState.getString("htmlstring");
		refresh = savedInstanceState.getString("refresh");
		scale = savedInstanceState.getString("scale");

		if ( AdFactory.LOG ) {
			Log.d( AdFactory.TAG, "HtmlInterstitialActivity.onRestoreInstanceState: htmlString=" + htmlString );
		}
	}

}
