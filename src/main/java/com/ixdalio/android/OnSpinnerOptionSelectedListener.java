/*
 * Callback that receives a spinner's id and the title of the option picked in it.
 */
package com.ixdalio.android;

public interface OnSpinnerOptionSelectedListener {

	public void onSpinnerOptionSelected(int spinnerId, String optionTitle);
}
