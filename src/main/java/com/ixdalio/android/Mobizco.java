/*
 * Offers a static init taking an Application and a scope string; its body is empty.
 */
package com.ixdalio.android;

import android.app.Application;

public class Mobizco {

	private static final boolean LOG = false;

	public static void init(Application application, String scope) {
	}

}
