/*
 * Loads forecasts for an address through ForecastProvider and reports them to a TaskListener on
 * the UI thread. doInBackground starts the provider and passes this task as its
 * OnForecastLoadedListener. Whichever callback the provider calls stores the forecasts or the
 * error and calls publishProgress, and onProgressUpdate then picks onSucceed or onFailed. If the
 * provider calls neither callback, the listener hears nothing.
 */
package com.ixdalio.meteocommon.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.ixdalio.android.TaskListener;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.tools.ForecastProvider;
import com.ixdalio.meteocommon.util.LoadingError;
import com.ixdalio.meteocommon.util.OnForecastLoadedListener;

public class GetForecastTask extends AsyncTask<Object, Object, Object> implements OnForecastLoadedListener {
	
	private final static boolean LOG = false;

	private BaseActivity activity;
	private MeteoAddress address;
	private TaskListener listener;
	private Forecasts forecasts;
	private LoadingError error;

	
	public GetForecastTask(BaseActivity activity, MeteoAddress address, TaskListener listener) {
		this.activity = activity;
		this.address = address;
		this.listener = listener;
	}
	
	
	@Override
	protected Object doInBackground(Object... arg0) {
		if (isCancelled()) {
			return null;
		}
		
		// Clears any earlier result before the provider can call back.
		error = null;
		forecasts = null;
		ForecastProvider provider = new ForecastProvider();
		provider.loadForecasts(activity, address, this);
		
		return null;
	}

	@Override
	public void onForecastLoaded(Forecasts forecast) {
		this.forecasts = forecast;
		publishProgress();
	}


	@Override
	public void onForecastFailedToLoad(LoadingError error) {
		this.forecasts = null; 
		this.error = error;
		publishProgress();
	}
	
	@Override
	protected void onCancelled() {
		listener.onCancelled();
	}



	@Override
	protected void onProgressUpdate(Object... values) {
		if (!isCancelled()) {
			if (listener != null) {
				// A null forecasts counts as failure even without an error, and in that case
				// onFailed receives null.
				if (error != null || forecasts == null) {
					if (LOG) {
						Log.d("IDMOBILE", "GetForecastTask.onProgressUpdate failed");
					}
					listener.onFailed(error);
				} else {
					listener.onSucceed(forecasts);
				}
			}
		}
	}
}
