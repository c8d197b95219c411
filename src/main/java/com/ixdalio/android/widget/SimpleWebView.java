/*
 * Displays web pages with JavaScript and zoom enabled, and drives an optional progress indicator
 * while they load. Links whose scheme is not http or https go to another app through an
 * ACTION_VIEW intent; http and https links load in this view. The WebViewClient keeps the loading
 * flag and shows or dismisses the indicator, and the chrome client forwards load progress to it.
 * The indicator, chosen with setProgressView, may be an Activity's window progress, a ProgressBar
 * or a Dialog. Cancelling the dialog stops loading and marks the load as interrupted.
 */
package com.ixdalio.android.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AndroidRuntimeException;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class SimpleWebView extends WebView {

	private static final boolean LOG = false;

	private int maxProgress = 100;
	/**
	 * Set when a page starts or a link is followed; onPageFinished clears it unless a redirect was
	 * noted.
	 */
	boolean loading = false;
	/**
	 * True after stopLoading until the next page starts.
	 */
	private boolean interrupted = false;
	/**
	 * Held as Object because three unrelated types are accepted; each method below branches on the
	 * runtime type.
	 */
	private Object progressView;

	public SimpleWebView(Context context) {
		super(context);
		init();
	}

	public SimpleWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SimpleWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init(){
		getSettings().setJavaScriptEnabled(true);
		getSettings().setBuiltInZoomControls(true);
		setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		getSettings().setSupportZoom(true);
		/* Activate built-in zoom controls */
		getSettings().setBuiltInZoomControls(true);

		setWebChromeClient(new SimpleChromeClient() );
		setWebViewClient(new WebViewClient() {
			// Set when a link is followed while a page is still loading, so the next
			// onPageFinished keeps the indicator up for the page that follows.
			boolean redirect = false;

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String protocol = Uri.parse(url).getScheme(); 
				if (!protocol.equalsIgnoreCase("http") && !protocol.equalsIgnoreCase("https")){
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						getContext().startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// no installed app handles this link, so it is not opened
					}
				} else {
					if (loading){
						redirect = true;
					}
					loading = true;
					if (!isProgressShowing()){
						showProgress();
					}
					view.loadUrl(url);
				}
				// Always true, because this client handles every URL itself, either with an intent
				// or with loadUrl.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loading = true;
				interrupted = false;
				if (!isProgressShowing()){
					showProgress();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// With no redirect, loading drops and the indicator is dismissed. After a
				// redirect, loading stays true and this call only resets redirect, so the
				// indicator closes on the next finish.
				if (!redirect){
					loading = false;
				}
				if (loading || redirect){
					redirect = false;
					return;
				}
				if (isProgressShowing()){
					dismissProgress();
				}
			}
		});
	}

	@Override
	public void stopLoading() {
		// Marked before stopping so that isInterrupted reports true; onPageStarted clears it
		// again.
		interrupted = true;
		super.stopLoading();
	}

	public void showProgress(){
		// Activity progress is a window feature shown through setProgress, so there is nothing to
		// show here; any Activity matches but only the exact class ProgressBar does, its subclasses
		// fall to the Dialog branch or the exception.
		if (progressView == null || progressView instanceof Activity){ 
			// nothing to do
			return;
		} else if (progressView.getClass() == ProgressBar.class){
			((ProgressBar)progressView).setVisibility(View.VISIBLE);
		} else if (progressView instanceof Dialog){
			((Dialog)progressView).show();
		} else {
			throw new IllegalStateException("Unsupported class for progressView: " + progressView.getClass().getName());
		}
	}

	/**
	 * An Activity always counts as showing, so progress updates always reach its window. A
	 * ProgressBar counts as showing only while it and its ancestors are visible.
	 */
	public boolean isProgressShowing(){
		if (progressView == null){ 
			return false;
		} else if (progressView instanceof Activity){
			return true;
		} else if (progressView.getClass() == ProgressBar.class){
			return ((ProgressBar)progressView).isShown();
		} else if (progressView instanceof Dialog){
			return ((Dialog)progressView).isShowing();
		} else {
			throw new IllegalStateException("Unsupported class for progressView: " + progressView.getClass().getName());
		}
	}

	/**
	 * @param progressView Class supported are: {@link Activity}, {@link ProgressBar}, 
	 *        and {@link android.app.Dialog Dialog}. A dialog will be cancelled if the back
	 *        key is pressed.
	 */
	public void setProgressView(Object progressView){
		// Stored before the type check, so after an unsupported type, the later show, check and
		// dismiss calls throw as well.
		this.progressView = progressView;
		// setting the properties of a progress dialog
		if (progressView == null || progressView instanceof Activity){ 
			return;
		} else if (progressView.getClass() == ProgressBar.class){
			return;
		} else if (progressView instanceof Dialog){
			((Dialog)progressView).setCancelable(true);
			((Dialog)progressView).setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					stopLoading();
				}
			});
		} else {
			throw new IllegalStateException("Unsupported class for progressView: " + progressView.getClass().getName());
		}
	}

	/**
	 * newProgress runs from 0 to 100. For an Activity it is multiplied by maxProgress, so with the
	 * default of 100 a finished page gives 10000, the window's full scale. For a ProgressBar or an
	 * exact ProgressDialog it is scaled to maxProgress: 42 with maxProgress 1000 gives 420. Other
	 * dialogs get no value.
	 */
	private void setProgress(int newProgress) {
		if (progressView == null ){
			return;
		} else if (progressView instanceof Activity){
			((Activity)progressView).setProgress(newProgress * maxProgress);
			try {
				((Activity)progressView).getWindow().requestFeature(Window.FEATURE_PROGRESS);
			} catch (AndroidRuntimeException e) {
				// content is already set, so the feature has to be requested by the activity itself
			}
			((Activity)progressView).getWindow().setFeatureInt(Window.FEATURE_PROGRESS, 
					Window.PROGRESS_VISIBILITY_ON);
		} else if (progressView.getClass() == ProgressBar.class){
			((ProgressBar)progressView).setProgress(newProgress * maxProgress / 100);
		} else if (progressView.getClass() == ProgressDialog.class){
			((ProgressDialog)progressView).setProgress(newProgress * maxProgress / 100);
		}
	}

	/**
	 * Reached only from onPageFinished, once no load or redirect is pending.
	 */
	private void dismissProgress(){
		if (progressView == null){
			return;
		} else if (progressView instanceof Activity){ 
			((Activity)progressView).getWindow().setFeatureInt(Window.FEATURE_PROGRESS, 
					Window.PROGRESS_VISIBILITY_OFF);
		} else if (progressView.getClass() == ProgressBar.class){
			((ProgressBar)progressView).setVisibility(View.GONE);
		} else if (progressView instanceof Dialog){
			((Dialog)progressView).dismiss();
		} else {
			throw new IllegalStateException("Unsupported class for progressView: " + progressView.getClass().getName());
		}
	}

	/**
	 * For a ProgressBar or ProgressDialog, the value that a finished page maps to; the Activity
	 * branch multiplies by it instead.
	 */
	public void setMaxProgress(int maxProgress){
		this.maxProgress = maxProgress;
	}

	public boolean isInterrupted() {
		return interrupted;
	}

	public boolean isLoading() {
		return loading;
	}

	private class SimpleChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Updates are dropped while the indicator is hidden, so a ProgressBar keeps its last
			// value until it is shown again.
			if (isProgressShowing()){
				setProgress(newProgress);
			}
		}

	}

}
