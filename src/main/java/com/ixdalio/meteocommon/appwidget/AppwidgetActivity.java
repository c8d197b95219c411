/*
 * Widget configuration screen that takes the widget id from the launching intent and lists the
 * saved addresses. When one is tapped, it draws the widget for that address through
 * MeteoWidgetProvider and returns RESULT_OK carrying the id. Leaving any other way keeps the
 * RESULT_CANCELED set at the start.
 */
package com.ixdalio.meteocommon.appwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.DefaultAddresses;

import java.util.ArrayList;
import java.util.List;

public class AppwidgetActivity extends Activity {

    private static final boolean LOG = false;

    private CitiesAdapter mAdapter;
    private int mAppWidgetId;
    private Handler mHandler;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Set before anything else so a back press or an early finish reports the configuration as
        // cancelled.
        setResult(RESULT_CANCELED);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras the field keeps its default 0, which equals INVALID_APPWIDGET_ID, so
            // the check below finishes the activity.
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        // Read the addresses

        List<MeteoAddress> adr = new AddressDao(this).getAddresses();
        // A missing or empty list is replaced by a one-entry list holding the default address for
        // Config.COUNTRY_ISO2, so there is always something to pick.
        if (adr == null || adr.size() == 0) {
            adr = new ArrayList<>();
            adr.add(DefaultAddresses.getDefaultAddress(Config.COUNTRY_ISO2));
        }

        // Initialize the adapter, handler, layout and list view

        setTitle(R.string.cityselect);

        mHandler = new Handler();
        setContentView(R.layout.citysearch);

        final ListView listView = (ListView) findViewById(R.id.listViewCities);
        mAdapter = new CitiesAdapter(this, adr);

        // The Handler belongs to the main thread, so the adapter is attached on a later pass of
        // its message loop, after onCreate returns.
        mHandler.post(new Runnable() {
            public void run() {
                listView.setAdapter(mAdapter);
            }
        });

        // Setup list click listener

        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MeteoAddress addr = (MeteoAddress) mAdapter.getItem(position);

                // Update the widget with the current Address (for immediate response)

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(AppwidgetActivity.this);
                MeteoWidgetProvider.updateAppWidget(AppwidgetActivity.this, appWidgetManager, mAppWidgetId, addr);

                // Make us successful

                Intent resultValue = new Intent();
                // The result carries the same widget id the host passed in.
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                setResult(RESULT_OK, resultValue);
                finish();
            }
        };

        listView.setOnItemClickListener(listener);

    }

}
