/*
 * Shows a spinner on a transparent, untitled window that the user cannot dismiss directly. The
 * back key asks the owning activity through onCancelProgressDialog and cancels only when that
 * returns true.
 */
package com.ixdalio.android;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

public class ProgressBarDialog
	extends Dialog {

	private DoubleSideMenuActivity activity;

	public ProgressBarDialog(DoubleSideMenuActivity activity) {
		super(activity);
		this.activity = activity;
		setCancelable(false);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleInverse);
		progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(progressBar);
	}
	
	@Override
	public void onBackPressed() {
		 if (activity.onCancelProgressDialog()) {
			 cancel();
		 }
	}
}
