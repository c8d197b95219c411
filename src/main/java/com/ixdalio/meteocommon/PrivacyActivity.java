/*
 * Privacy settings screen shown fullscreen in the app's chosen language, with two checkboxes
 * stored through PrivacyDao: use of location and use of device identifiers. Each box starts from
 * the stored choice when one exists and writes back on every change. The identifier choice also
 * switches analytics collection on or off at once. The texts are filled with the full app name;
 * Done and the up arrow simply finish, and another button opens the privacy policy URL.
 */
package com.ixdalio.meteocommon;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.PrivacyDao;
import com.ixdalio.meteocommon.util.MeteoUtil;

public class PrivacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // OR-ing keeps the window flags already set while adding fullscreen.
        params.flags = params.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
        getWindow().setWindowAnimations(0);

        // The locale is applied before setContentView so the inflated layout and the getString
        // calls below resolve in that language.
        AppUtil.setLocale(this, MeteoUtil.getLanguage(this));
        setContentView(R.layout.activity_meteo_privacy);

        setTitle(com.ixdalio.android.R.string.privacy_policy);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final PrivacyDao privacyDao = new PrivacyDao(this);

        final CheckBox locationCheckbox = (CheckBox) findViewById(R.id.location_checkbox);
        // A null value means no choice was stored yet, so the box keeps its layout default;
        // restoring happens before the listener is attached, so it neither writes back nor toggles
        // analytics.
        if (privacyDao.getUseLocation() != null) {
            locationCheckbox.setChecked(privacyDao.getUseLocation());
        }
        locationCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                privacyDao.setUseLocation(isChecked);
            }
        });

        final CheckBox deviceCheckbox = (CheckBox) findViewById(R.id.device_checkbox);
        if (privacyDao.getUseIdentifiers() != null) {
            deviceCheckbox.setChecked(privacyDao.getUseIdentifiers());
        }
        deviceCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                privacyDao.setUseIdentifiers(isChecked);
                Analytics.setAnalyticsCollectionEnabled(isChecked);
            }
        });

        // Each of the four texts below takes the app name as its format argument.
        String appName = getString(R.string.app_name_complete);

        ((TextView) findViewById(R.id.intro)).setText(getString(R.string.privacy_config_intro, appName));
        ((TextView) findViewById(R.id.location_title)).setText(getString(R.string.privacy_config_location_title, appName));
        ((TextView) findViewById(R.id.location_text)).setText(getString(R.string.privacy_config_location_text, appName));
        ((TextView) findViewById(R.id.device_text)).setText(getString(R.string.privacy_config_device_text, appName));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onClickOnDone(View v) {
        // Choices are already saved on each change, so leaving needs no extra step.
        finish();
    }

    public void onClickOnViewPrivacy(View v) {
        String url = getString(com.ixdalio.android.R.string.privacy_url);
        startActivity(AppUtil.getUrlIntent(url));
    }
}
