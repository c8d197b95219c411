/*
 * Callback that receives either loaded Forecasts or a LoadingError when loading fails.
 */
package com.ixdalio.meteocommon.util;

import com.ixdalio.meteocommon.model.Forecasts;

public interface OnForecastLoadedListener {

    public void onForecastLoaded(Forecasts forecast);

    public void onForecastFailedToLoad(LoadingError error);
}
