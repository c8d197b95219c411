/*
 * Callback that receives a Radar once it has been loaded.
 */
package com.ixdalio.meteocommon.util;

import com.ixdalio.meteocommon.model.Radar;

public interface OnRadarLoadedListener {

    public void onRadarLoaded(Radar radar);

}
