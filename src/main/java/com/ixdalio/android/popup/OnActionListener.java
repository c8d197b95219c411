/*
 * Callback with one method that takes no arguments and returns nothing, invoked to react to an
 * action.
 */
package com.ixdalio.android.popup;

public interface OnActionListener {
	public void onAction();
}
