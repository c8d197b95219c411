/*
 * Loads slopes and then waters for an address, one after the other, and reports both lists
 * together. The slopes callback always goes on to getWaters, passing null if slopes failed. The
 * waters callback sets the shared success flag and publishes both lists, and onProgressUpdate
 * forwards them as a two-element array or reports onFailed(0).
 */
package com.ixdalio.meteocommon.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdalio.android.TaskListener;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.Slope;
import com.ixdalio.meteocommon.tools.SlopesProvider;
import com.ixdalio.meteocommon.tools.WatersProvider;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.util.List;

/**
 * Loads slopes and waters data in background
 *
 */
public class GetSlopesAndWatersTask extends AsyncTask {

    // DEBUG
    private static final boolean LOG = false;

    private Context context;
    private MeteoAddress address;
    private TaskListener listener;

    /**
     * Set by a waters callback before publishProgress and read in onProgressUpdate.
     */
    private boolean success = false;

    public GetSlopesAndWatersTask(Context context, MeteoAddress address, String geoloc, TaskListener listener) {
        this.context = context;
        this.address = address;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object... params) {
        if (isCancelled()) {
            return null;
        }

        SlopesProvider slopesProvider = new SlopesProvider();
        slopesProvider.getSlopesAsync(context, address, new TaskListener() {
            @Override
            public void onSucceed(Object object) {
                if (isCancelled()) {
                    return;
                }

                // Waters are only requested after the slopes reply, so the two loads never
                // overlap.
                getWaters((List<Slope>) object);
            }

            @Override
            public void onFailed(Object e) {
                if (isCancelled()) {
                    return;
                }

                // A slopes failure still leads on to the waters load, with null slopes, so overall
                // success then depends only on the waters load.
                getWaters(null);
            }

            @Override
            public void onCancelled() {
                listener.onCancelled();
            }
        });

        return null;
    }

    private void getWaters(final List<Slope> slopes) {
        WatersProvider watersProvider = new WatersProvider();
        String language = MeteoUtil.getLanguage(context);
        watersProvider.getWatersAsync(context, address, language, new TaskListener() {
            @Override
            public void onSucceed(Object object) {
                success = true;
                publishProgress(slopes, (List) object);
            }

            @Override
            public void onFailed(Object e) {
                // A waters failure still counts as success when slopes loaded. For example, slopes
                // present and waters failed gives success true with result {slopes, null}.
                success = slopes != null;
                publishProgress(slopes, null);
            }

            @Override
            public void onCancelled() {
                listener.onCancelled();
            }
        });
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        if (isCancelled()) {
            return;
        }

        if (success) {
            // Element 0 holds the slopes list, element 1 the waters list, and either may be null.
            Object[] result = {values[0], values[1]};
            listener.onSucceed(result);
        } else {
            listener.onFailed(0);
        }
    }

    @Override
    protected void onCancelled() {
        listener.onCancelled();
    }
}
