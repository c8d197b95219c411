/*
 * Runs one AsyncTask at a time. The task reads the cache through SlopeDao, fetches when needed and
 * leaves its outcome in the slopes and error fields. onPostExecute then reads those fields on the
 * UI thread and answers the listener with onSucceed or onFailed. The fields are shared by every
 * task of this provider, so a new task resets them first.
 */
package com.ixdalio.meteocommon.tools;

import android.content.Context;
import android.os.AsyncTask;
import android.text.format.DateUtils;

import com.ixdalio.android.TaskListener;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.SlopeDao;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.Slope;
import com.ixdalio.meteocommon.util.LoadingError;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Loads the slope list of one address, serving the cached copy when it is under an hour old and
 * otherwise refetching it (cmd=skiweather). The twin of WatersProvider.
 */
public class SlopesProvider {

    private MeteoAddress address;
    private List<Slope> slopes;
    private LoadingError error;
    /**
     * Non-null while a load runs; cleared when it answers or when a call for another address
     * replaces it.
     */
    private AsyncTask<Integer, Integer, Integer> task;

    /**
     * Fills slopes and error. A JSON or IO failure leaves slopes null and error unset.
     */
    private void fetchSlopes(Context context) {
        try {
            String url = MeteoUtil.getProxySlopesUrl(context, address.getGeonameid());
            BufferedReader br = new BufferedReader(MeteoUtil.getInputStreamReader(url));
            StringWriter sw = new StringWriter();
            String s;
            // readLine drops line breaks; JSON text stays valid without them.
            while ((s = br.readLine()) != null) {
                sw.write(s);
            }
            br.close();
            Object jsonObject = new JSONTokener(sw.toString()).nextValue();
            if (!(jsonObject instanceof JSONObject)) {
                // An HTML or XML page instead of JSON usually means a captive portal
                error = new LoadingError(LoadingError.ErrorType.CAPTIVE_PORTAL, context.getString(R.string.error_captive_portal));
                return;
            }
            JSONObject observation = (JSONObject) jsonObject;
            // A missing success flag counts as false and yields an INTERNAL error.
            if (observation.optBoolean("success", false)) {
                JSONArray jsonArray = observation.optJSONArray("content");
                // With success but no content array, slopes and error both stay null, so onFailed
                // receives null.
                if (jsonArray != null) {
                    slopes = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Slope slope = Slope.fromJSON(jsonArray.getJSONObject(i));
                        // Entries that fromJSON rejects are dropped, so the list can be shorter
                        // than the array, or empty.
                        if (slope != null) {
                            slopes.add(slope);
                        }
                    }
                }
            } else {
                slopes = null;
                error = new LoadingError(LoadingError.ErrorType.INTERNAL, context.getString(R.string.error));
            }
        } catch (JSONException e) {
            slopes = null;
        } catch (IOException e) {
            slopes = null;
        }
    }

    public void getSlopesAsync(final Context context, final MeteoAddress address, final TaskListener listener) {
        // Addresses are compared by reference. A call for the same address object while a task
        // runs starts nothing, so only the running task's listener is answered.
        if (task != null && this.address != address) {
            task.cancel(true);
            task = null;
        }
        if (task == null) {
            this.address = address;
            slopes = null;
            error = null;
            task = new AsyncTask<Integer, Integer, Integer>() {

                @Override
                protected Integer doInBackground(Integer... nothingToDo) {
                    // Locking the provider keeps a cancelled task that is still working from
                    // interleaving its field writes with those of the task that replaced it.
                    synchronized (SlopesProvider.this) {
                        SlopesProvider.this.address = address;
                        slopes = null;
                        error = null;
                        SlopeDao dao = new SlopeDao(context);
                        Date lastFetching = null;
                        if (!isCancelled()) {
                            slopes = dao.getSlopes(address);
                            lastFetching = dao.getDate(address);
                        }
                        // Example: slopes cached at 10:00 are served at 10:59 and refetched at
                        // 11:01; a missing list or a missing date also leads to a refetch.
                        if (!isCancelled() && (slopes == null || lastFetching == null || lastFetching.getTime() + DateUtils.HOUR_IN_MILLIS < System.currentTimeMillis())) {
                            fetchSlopes(context);
                            if (!isCancelled()) {
                                // A task cancelled during the fetch stores nothing.
                                dao.saveSlopes(slopes, address);
                            }
                        }
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(Integer state) {
                    if (isCancelled()) {
                        listener.onCancelled();
                        return;
                    }
                    // Cleared before answering, so the listener can start a new load at once.
                    task = null;
                    // error can be null here, as on the success path without content.
                    if (error != null || slopes == null) {
                        listener.onFailed(error);
                    } else {
                        listener.onSucceed(slopes);
                    }
                }
            }.execute();
        }
    }

}
