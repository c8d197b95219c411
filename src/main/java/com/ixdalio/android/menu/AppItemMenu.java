/*
 * Holds one menu entry: the text shown, its icon and the Intent to launch when the entry is
 * chosen. Only this package or a subclass can create one, through the protected constructor.
 */
package com.ixdalio.android.menu;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class AppItemMenu {

	String titleItem;
	Drawable iconeItem;
	Intent intentItem;

	protected AppItemMenu(String ti, Drawable id, Intent intent) {
		this.titleItem = ti;
		this.iconeItem = id;
		this.intentItem = intent;
	}

	public Drawable getIconeItem() {
		return iconeItem;
	}

	public Intent getIntentItem() {
		return intentItem;
	}

	public String getTitleItem() {
		return titleItem;
	}

}
