/*
 * Shows the privacy text and, when the optout_visibile resource flag is true, an opt-out checkbox
 * loaded from and saved to PrivacyDao. The OK button stores the opt-out choice, then privacy
 * acceptance, and closes the screen; Close and Quit only finish it. The privacy link opens the
 * privacy_url string through AppUtil and records an analytics event for success or failure.
 */
package com.ixdalio.android.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdalio.android.R;
import com.ixdalio.android.analytics.Analytics;

public class PrivacyActivity extends Activity {

	private static final boolean LOG = false;

	public static final int REQUEST_CODE_PRIVACY = 13380;

	private PrivacyDao dao;
	private CheckBox checkBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_privacy);

		// onClickOnOk reads this same flag again; checkBox is only assigned when it is true, so
		// both reads must agree.
		boolean optoutVisible = getResources().getBoolean(R.bool.optout_visibile);
		dao = new PrivacyDao(this);
		if (optoutVisible) {
			findViewById(R.id.quit_button).setVisibility(View.GONE);
			checkBox = (CheckBox) findViewById(R.id.checkbox_optout);
			// The box starts from the stored opt-out, which is false if never saved.
			checkBox.setChecked(dao.getOptOut());
		} else {
			ViewGroup optOutLayout = (ViewGroup) findViewById(R.id.optout_layout);
			// findViewById returns null when the layout has no optout_layout view, hence the
			// check.
			if (optOutLayout != null) {
				optOutLayout.setVisibility(View.GONE);
			}
		}

		TextView textView = (TextView) findViewById(R.id.text);
		textView.setText(Html.fromHtml(getString(R.string.privacy_html)));
	}

	public void onClickOnClose(View v) {
		finish();
	}

	public void onClickOnQuit(View v) {
		finish();
	}

	public void onClickOnOk(View v) {
		if (getResources().getBoolean(R.bool.optout_visibile)) {
			boolean optOut = checkBox.isChecked();
			dao.saveOptOut(optOut);
		} else {
			// With the opt-out hidden, the stored opt-out is always reset to false.
			dao.saveOptOut(false);
		}
		// Acceptance is stored after the opt-out, whatever the user chose.
		dao.saveAcceptPrivacy(true);
		finish();
	}

	public void onClickOnPrivacy(View v) {
		final String url = getString(R.string.privacy_url);
		Intent intent = AppUtil.getUrlIntent(url);
		try {
			startActivity(intent);
			// Only reached if startActivity did not throw, so the event marks a launched browser.
			Analytics.getInstance(this).onEvent("show-url", url);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, getString(R.string.nobrowser, url), Toast.LENGTH_LONG).show();
			Analytics.getInstance(this).onEvent("show-url-failed", url);
		}
	}

}
