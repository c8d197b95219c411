/*
 * Shows one chart page by loading, into a SimpleWebView, a URL built by MeteoUtil from the address
 * and the page tag. The progress view and its "already shown" flag are static, so all instances
 * share them and each new instance resets them. The other lifecycle callbacks do nothing.
 */
package com.ixdalio.meteocommon.pages;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdalio.android.widget.SimpleWebView;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.MeteoUtil;
import com.ixdalio.meteocommon.views.Page;

public class AppengineChartPage extends Page {
	
	private MeteoAddress address;
	/**
	 * Static and shared, so the view passed to the latest constructor call replaces any earlier
	 * one.
	 */
	private static Object progressView;
	/**
	 * Reset by every constructor and set once the progress view is attached, so recreating the tag
	 * 0 page does not attach it again.
	 */
	private static boolean progressAlreadyShown;
	
	public AppengineChartPage(Context context, MeteoAddress address, Object progressView) {
		super();
		
		this.address = address;
		AppengineChartPage.progressView = progressView;
		progressAlreadyShown = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, int tag, int position, boolean first) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.charts_fragment, container, false);
		
		SimpleWebView webView = (SimpleWebView) rootView.findViewById(R.id.webview);
		webView.setBackgroundColor(Color.WHITE);
		
		// Only a page with tag 0 gets the progress view, and only the first time one is created
		// after construction.
		if(tag == 0 && ! progressAlreadyShown){
			progressAlreadyShown = true;
			webView.setProgressView(progressView);
		}
		webView.setHorizontalScrollBarEnabled(false);
		webView.setHorizontalScrollbarOverlay(true);
		webView.clearView();
		webView.scrollTo(0,0);

		// The tag goes into the URL, so each pager tag loads a different chart for the same
		// address.
		webView.loadUrl(MeteoUtil.getAppengineChartsUrl(container.getContext(), address, tag));
		return rootView;
	}
	
	@Override
	public void startAnimations(View container, int tag, int position) {
		
	}

	@Override
	public void stopAnimations(View container, int tag, int position) {
		
	}

	@Override
	public void hidePage(View container, int tag, int position) {
		
	}
	
	@Override
	public void showPage(View container, int tag, int position) {
		
	}

	@Override
	public void refresh(View container, int tag, int position) {
		
	}

	@Override
	public void onDestroyView(View container, int tag, int position) {
		
	}

	@Override
	public void setRefreshDone() {
		
	}
}
