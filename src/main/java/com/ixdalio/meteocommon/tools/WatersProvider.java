/*
 * Loads the water measurements for a place on a background AsyncTask, serving them from the
 * WaterDao cache unless nothing is cached or the cached copy is over an hour old; in that case it
 * downloads JSON from the proxy URL and writes the result back to the cache. getWatersAsync runs
 * at most one task at a time. The fields address, waters, error and task are shared between the UI
 * thread and that task. The listener hears the outcome only in onPostExecute, which reads waters
 * and error as the task left them.
 */
package com.ixdalio.meteocommon.tools;

import android.content.Context;
import android.os.AsyncTask;
import android.text.format.DateUtils;

import com.ixdalio.android.TaskListener;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.WaterDao;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.Water;
import com.ixdalio.meteocommon.util.LoadingError;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WatersProvider {

    private static final boolean LOG = false;

    private MeteoAddress address;
    private List<Water> waters;
    private LoadingError error;
    private AsyncTask<Integer, Integer, Integer> task;

    /**
     * Reads the whole body into one string, with line breaks dropped because readLine strips them,
     * then keeps only entries that parse and have a main measurement. JSON, I/O and
     * IllegalStateException failures set waters to null but leave error null, so the listener then
     * gets onFailed(null).
     */
    private void fetchWaters(Context context) {
        try {
            String url = MeteoUtil.getProxyWatersUrl(context, address.getGeonameid());
            BufferedReader br = new BufferedReader(MeteoUtil.getInputStreamReader(url));
            StringWriter sw = new StringWriter();
            String s;
            while ((s = br.readLine()) != null) {
                sw.write(s);
            }
            Object jsonObject = new JSONTokener(sw.toString()).nextValue();
            // A body that is not a JSON object or array, such as a markup page, comes back from
            // the tokenizer as a plain String.
            if (jsonObject.getClass() == String.class) {
                String jsonString = (String) jsonObject;
                if (jsonString.toLowerCase(Locale.US).startsWith("<html") || jsonString.toLowerCase(Locale.US).startsWith("<?xml") || jsonString.toLowerCase(Locale.US).startsWith("<!doctype")) {
                    // An HTML or XML page instead of JSON usually means a captive portal
                    error = new LoadingError(LoadingError.ErrorType.CAPTIVE_PORTAL, context.getString(R.string.error_captive_portal));
                    return;
                } else {
                    // The message holds at most the first 400 characters of the body; the catch
                    // block below turns this into a failure with no error set.
                    throw new IllegalStateException("String instead of JSONObject. url=" + url + " str(400)=[" + sw.toString().substring(0, Math.min(400, sw.toString().length())) + "]");
                }
            }
            // Any other top-level value, such as an array, fails this cast with a
            // ClassCastException, which none of the catch blocks handles.
            JSONObject observation = (JSONObject) jsonObject;
            sw.close();
            br.close();

            // A missing "success" key counts as false and is reported as an INTERNAL error.
            boolean success = observation.optBoolean("success", false);
            if (success) {
                JSONArray jsonArray = observation.optJSONArray("content");
                // With success true but no "content" array, waters keeps whatever the cache
                // returned in doInBackground.
                if (jsonArray != null) {
                    waters = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonFc = (JSONObject) jsonArray.get(i);
                        Water water = Water.fromJSON(jsonFc);
                        if (water != null && water.getMainMeasurement() != null) {
                            waters.add(water);
                        }
                    }
                }
            } else {
                waters = null;
                error = new LoadingError(LoadingError.ErrorType.INTERNAL, context.getString(R.string.error));
            }

        } catch (JSONException e) {
            waters = null;
        } catch (IOException e) {
            waters = null;
        } catch (IllegalStateException e) {
            waters = null;
        }
    }

    public void getWatersAsync(final Context context, final MeteoAddress address, final String language, final TaskListener listener) {
        // The address check compares references, so an equal but distinct MeteoAddress object
        // still cancels the running task. A repeat call with the same object while a task runs
        // starts nothing, and only the first caller's listener is notified.
        if (task != null && this.address != address) {
            task.cancel(true);
            task = null;
        }
        if (task == null) {
            this.address = address;
            waters = null;
            error = null;
            task = new AsyncTask<Integer, Integer, Integer>() {

                @Override
                protected Integer doInBackground(Integer... nothingToDo) {
                    WaterDao wdao = new WaterDao(context);
                    waters = null;
                    error = null;

                    Date lastFetching = null;
                    if (!isCancelled()) {
                        waters = wdao.getWaters(address, language);
                        lastFetching = wdao.getWatersDate(address, language);
                    }

                    // Refreshes when the cache is empty, has no date, or is stale. For example,
                    // data fetched at 10:00 is reused at 10:30 but downloaded again at 11:05.
                    if (!isCancelled() && (waters == null || lastFetching == null || lastFetching.getTime() + DateUtils.HOUR_IN_MILLIS < System.currentTimeMillis())) {
                        fetchWaters(context);
                        // Saves whatever the fetch left behind, including null after a failure,
                        // unless a newer request cancelled this task.
                        if (!isCancelled()) {
                            wdao.saveWaters(waters, address, language);
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Integer state) {
                    // Clears the field only if it still points to this task, because a newer
                    // request may already have stored its own task there.
                    if (task == this) {
                        task = null;
                    }
                    if (isCancelled()) {
                        listener.onCancelled();
                        return;
                    }
                    // A failed fetch can leave error null, in which case onFailed receives null.
                    if (error != null || waters == null) {
                        listener.onFailed(error);
                    } else {
                        listener.onSucceed(waters);
                    }
                }
            }.execute();
        }
    }

    public void abort() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

}
