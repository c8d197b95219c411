/*
 * Shows the cached app listings as swipeable pages. onCreate takes the store, language, analytics
 * ID and package name from the launching Intent on first creation, or from the state bundle when
 * the activity is recreated. It builds a MoreappsManager from these values and loads the Moreapps
 * data through loadFromPreferences. It then hands that data to a MoreappsPagerAdapter, which also
 * listens to page scrolls. onSaveInstanceState writes the same four values back, so a recreated
 * activity does not read the Intent again.
 */
package com.ixdalio.android.moreapps;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.ixdalio.android.R;
import com.ixdalio.android.analytics.Analytics;

/**
 * Moreapps activity.
 */
public class MoreappsActivity extends FragmentActivity {
	
	/**
	 * Manager.
	 */
	private MoreappsManager manager;
	
	/**
	 * View pager.
	 */
	private ViewPager mPager;
	
	/**
	 * Page adapter.
	 */
	private MoreappsPagerAdapter mPagerAdapter;
	
	/**
	 * Data.
	 */
	private Moreapps moreapps;
	
	/**
	 * Store.
	 */
	private int store;
	
	/**
	 * Language.
	 */
	private String language;
	
	/**
	 * Analytics ID.
	 */
	private String analyticsId;

	/**
	 * Package name of app.
	 */
	private String app;
	
	/**
	 * Create activity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(MoreappsManager.LOG_MOREAPPS) {
			Log.e("IDMOBILE", "MoreappsActivity.onCreate");
		}
		super.onCreate(savedInstanceState);
		
		// a dirty trick for smartphones and 7" tablets: force portrait only
		String valuesFolder = getString(R.string.values_folder);
		if(MoreappsManager.LOG_MOREAPPS) {
			Log.v("IDMOBILE", "MoreappsActivity.onCreate: valuesFolder="+valuesFolder);
		}
		
		// values_folder is read from whichever resource folder Android picked for the current
		// screen, so matching one of these four names means a phone or 7" tablet; any other folder
		// leaves orientation unrestricted.
		if(valuesFolder.equals("values") 
				|| valuesFolder.equals("values-sw360dp") 
				|| valuesFolder.equals("values-sw400dp") 
				|| valuesFolder.equals("values-sw600dp")) {
			// forcing portrait for small and 7" tablets
			if(MoreappsManager.LOG_MOREAPPS) {
				Log.w("IDMOBILE", "MoreappsActivity.onCreate: forcing portrait orientation");
			}
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Intent extras are read only on first creation; afterwards the bundle from
		// onSaveInstanceState is used, so a store missing from the Intent becomes 0 once and is
		// then kept.
		if(savedInstanceState == null) {
			Intent intent = getIntent();
			store = intent.getIntExtra("store", 0);
			language = intent.getStringExtra("language");
			analyticsId = intent.getStringExtra("analyticsId");
			app = intent.getStringExtra("app");
			
		} else {
			store = savedInstanceState.getInt("store");
			language = savedInstanceState.getString("language");
			analyticsId = savedInstanceState.getString("analyticsId");
			app = savedInstanceState.getString("app");
		}
		if(MoreappsManager.LOG_MOREAPPS) {
			Log.d("IDMOBILE", "MoreappsActivity.onCreate: store="+store+" language="+language+" analyticsId="+analyticsId+" app="+app);
		}
		
		setContentView(R.layout.moreapps_main);
		
		manager = new MoreappsManager(this, store, analyticsId);
		if(app != null) {
			manager.setApp(app);
		}
		// Falls back to the first two characters of the device locale, e.g. en_US gives en; the
		// resolved value is what onSaveInstanceState stores, so recreation keeps it.
		if(language == null) {
			if(MoreappsManager.LOG_MOREAPPS) {
				Log.w("IDMOBILE","MoreappsActivity.onCreate: language is not given in Intent, using locale from device configuration");
			}
			language = getResources().getConfiguration().locale.toString().toLowerCase().substring(0,2);
		}
		
		// language must be resolved before this call because the data is loaded for that language.
		moreapps = manager.loadFromPreferences(language);
		
		mPager = (ViewPager)findViewById(R.id.pager);
		mPagerAdapter = new MoreappsPagerAdapter(mPager, getSupportFragmentManager(), moreapps);
		mPager.setAdapter(mPagerAdapter);
		// The adapter itself receives scroll callbacks, which drive its fading of neighbouring
		// pages.
		mPager.setOnPageChangeListener(mPagerAdapter);
		mPager.setCurrentItem(0);
		// The adapter fades pages up to two positions away, so those pages must stay created for
		// their views to be found by tag.
		mPager.setOffscreenPageLimit(3); // keeps 3 pages on each side loaded
		
		// sets spacing between pages
		mPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.viewpager_margin));
		
        Analytics.getInstance(this).onPageView("moreapps");
	}
	
	/**
	 * Saves state.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("store", store);
		outState.putString("language", language);
		outState.putString("analyticsId", analyticsId);
		outState.putString("app", app);
		
		super.onSaveInstanceState(outState);
	}
		
	@Override
	protected void onDestroy() {
		// Cancels only when the activity is really going away, not when it is rebuilt for a
		// configuration change.
		if(isFinishing() && manager!=null) {
			manager.cancel();
		}
		
		super.onDestroy();
	}	
}
