/*
 * Searches addresses on the proxy for a query and passes the result to a SearchInterface. The
 * search callback stores the error flag and the list, then calls publishProgress so
 * onProgressUpdate can forward them.
 */
package com.ixdalio.meteocommon.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdalio.meteocommon.menu.SearchInterface;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.tools.AddressProvider;
import com.ixdalio.meteocommon.util.OnAddressesFoundListener;

import java.util.List;

public class SearchTask extends AsyncTask {

    // DEBUG
    private static final boolean LOG = false;

    private Context context;
    private SearchInterface.Search search;
    private SearchInterface searchInterface;

    /**
     * Both fields are written by the search callback and read in onProgressUpdate.
     */
    private boolean error = false;
    private List<MeteoAddress> addresses = null;

    public SearchTask(Context context, SearchInterface.Search search, SearchInterface searchInterface) {
        this.context = context;
        this.search = search;
        this.searchInterface = searchInterface;
    }

    @Override
    protected Object doInBackground(Object... params) {

        if (isCancelled()) {
            return null;
        }

        AddressProvider.searchAddressOnProxy(context, search, new OnAddressesFoundListener() {
            @Override
            public void onAddressesFound(List<MeteoAddress> addresses, boolean error) {
                SearchTask.this.error = error;
                SearchTask.this.addresses = addresses;
                publishProgress();
            }
        });

        return null;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        if (isCancelled()) {
            return;
        }

        // Forwards the list and flag unchanged, including a null list.
        searchInterface.onAddressesFound(addresses, error);
    }

    /**
     * Left empty, so a cancelled search sends nothing to searchInterface.
     */
    @Override
    protected void onCancelled() {
    }
}
