/*
 * Callback that delivers a list of found addresses with a closestCity flag.
 */
package com.ixdalio.meteocommon.util;

import com.ixdalio.meteocommon.model.MeteoAddress;

import java.util.List;

public interface OnAddressesFoundListener {

    public void onAddressesFound(List<MeteoAddress> addresses, boolean closestCity);

}
