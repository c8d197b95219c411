/*
 * Menu row that locates the user and switches the app to the nearest place. A tap shows the
 * progress dialog and asks MeteoLocationProvider for a position. It passes that latitude and
 * longitude to AddressProvider to search for addresses, then hands the first address to the
 * activity. If no position is found, or the search returns nothing or runs in transparent mode, it
 * hides the dialog and shows the unavailable-location toast.
 */
package com.ixdalio.meteocommon.menu;

import android.location.Location;

import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.tools.AddressProvider;
import com.ixdalio.meteocommon.tools.MeteoLocationProvider;
import com.ixdalio.meteocommon.util.OnAddressesFoundListener;

import java.util.List;

public class LocalizeItem extends ActionItem {
	public LocalizeItem(final BaseActivity activity) {
		super(
				activity,
				R.drawable.bt_menu_geoloc,
				R.string.option_geolocme,
				null,
				new Runnable() {
					public void run() {
						activity.setShowProgressDialog(true);
						new MeteoLocationProvider(
								activity,
								new MeteoLocationProvider.OnLocationFoundListener() {
									@Override
									public void onLocationFound(Location location) {
										// A null location ends the flow here, with no address
										// search.
										if (location == null) {
											activity.setShowProgressDialog(false);
											activity.showToast(activity.getResources().getString(R.string.unavailable_location));
										}
										else {
											AddressProvider.searchAddresses(
													activity,
													location.getLatitude(),
													location.getLongitude(),
													new OnAddressesFoundListener() {
														@Override
														public void onAddressesFound(
																List<MeteoAddress> addresses,
																boolean isTransparentMode) {
															// A transparent-mode result is treated like an empty
															// one, even when it holds addresses.
															if (!isTransparentMode && addresses != null && addresses.size() > 0) {
										                		// Take the first town
										                		activity.onAddressChanged(addresses.get(0));
										                	}
										                	else {
										                		activity.setShowProgressDialog(false);
										                		activity.showToast(activity.getResources().getString(R.string.unavailable_location));
										                	}
														}
													});
										}
									}
								});
					}
				},
				activity.getResources().getColor(R.color.menu_item_background));
	}
}
