/*
 * Base for full-screen ads that keeps the context and the listener subclasses report to, leaving
 * loading, showing and lifecycle calls to each ad network.
 */
package com.ixdalio.android.ad.common;

import android.content.Context;

public abstract class InterstitialAd implements Ad {

	protected AdListener listener;
	protected Context context;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public abstract void load();

	public abstract void show();

	public abstract void pause();

	public abstract void resume();

	public abstract void destroy();

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

}
