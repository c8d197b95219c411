/*
 * Custom share picker that lists every activity PackageManager resolves for an ACTION_SEND of
 * text/plain. When one is tapped, it sends the title and text from the launching intent straight
 * to that component. Picking an entry whose class name contains com.facebook. sends nothing and
 * finishes with RESULT_OK. Any other pick starts the share and finishes with RESULT_CANCELED.
 * AppAdapter draws each entry as a row with its label and icon.
 */
package com.ixdalio.meteocommon;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdalio.android.util.AppUtil;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.util.List;

public class ShareTextActivity extends ListActivity {

    private String mTitle = "";
    private String mText = "";

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        AppUtil.setLocale(this, MeteoUtil.getLanguage(this));
        setContentView(R.layout.list_launcher);
        setTitle(R.string.send);

        // getStringExtra gives null for a missing extra, so both fields can be null after this
        // despite their empty defaults; only the title is checked before use.
        mTitle = getIntent().getStringExtra("title");
        mText = getIntent().getStringExtra("text");

        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.setType("text/plain");

        PackageManager pm = getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);

        // The field is assigned here because onListItemClick reads entries back from it.
        setListAdapter(adapter = new AppAdapter(pm, activities));

    }

    AppAdapter adapter = null;

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        ResolveInfo launchable = adapter.getItem(position);
        ActivityInfo activity = launchable.activityInfo;

        // A plain substring test on the activity's class name; a match leaves before any intent is
        // built.
        if (launchable.activityInfo.name.indexOf("com.facebook.") != -1) {
            setResult(RESULT_OK);
            finish();
            return;
        }

        // An explicit component sends the intent to the chosen activity only, with no system
        // chooser.
        ComponentName name = new ComponentName(
                activity.applicationInfo.packageName, activity.name);

        Intent i = new Intent(Intent.ACTION_SEND, null);

        i.setType("text/plain");

        if (mTitle != null) {
            i.putExtra(Intent.EXTRA_SUBJECT, mTitle);
        }

        i.putExtra(Intent.EXTRA_TEXT, mText);

        i.setComponent(name);

        startActivity(i);

        setResult(RESULT_CANCELED);
        finish();
    }

    class AppAdapter extends ArrayAdapter<ResolveInfo> {
        private PackageManager pm = null;

        AppAdapter(PackageManager pm, List<ResolveInfo> apps) {
            super(ShareTextActivity.this, R.layout.row, apps);
            this.pm = pm;
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            // Rows are recycled when the list passes one back; only a null convertView is
            // inflated.
            if (convertView == null) {
                convertView = newView(parent);
            }

            bindView(position, convertView);

            return (convertView);
        }

        private View newView(ViewGroup parent) {
            return (getLayoutInflater().inflate(R.layout.row, parent, false));
        }

        private void bindView(int position, View row) {
            TextView label = (TextView) row.findViewById(R.id.label);

            label.setText(getItem(position).loadLabel(pm));

            ImageView icon = (ImageView) row.findViewById(R.id.icon);

            icon.setImageDrawable(getItem(position).loadIcon(pm));
        }
    }

}
