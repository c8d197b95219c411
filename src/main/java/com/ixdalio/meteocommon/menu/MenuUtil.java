package com.ixdalio.meteocommon.menu;

import android.content.Intent;

import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.android.util.PrivacyDao;
import com.ixdalio.meteocommon.util.MeteoUtil;

public class MenuUtil {

	/**
	 * Opens a mail chooser with a bug report, then closes the menu and finishes the activity.
	 */
	public static void bugReport(final BaseActivity activity) {

		String city = null;
		String message = "";
		// If the user refused location, the body is left empty and city stays null, so no location
		// data is put into the mail or sent to analytics.
		if (!Boolean.FALSE.equals(new PrivacyDao(activity).getUseLocation())) {
			AddressDao addDao = new AddressDao(activity);
			// getCurrentCity is called again for the id. The null check is done on the first
			// call's result.
			if (addDao.getCurrentCity() != null) {
				city = addDao.getCurrentCity().getGeonameid();
			}
			message = MeteoUtil.getBugReportText(activity, city, addDao.getLastSearch(), activity.getAppNameComplete());
		}
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("plain/text");
		i.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@app-feedback.example" });
		i.putExtra(Intent.EXTRA_SUBJECT, "bug report: " + activity.getAppNameComplete());
		i.putExtra(Intent.EXTRA_TEXT, message);
		activity.startActivity(Intent.createChooser(i, "Mail"));
		Analytics.getInstance(activity).onEvent("bugreport", city);
		activity.getSlideHolder().close();
		// The activity finishes right after starting the chooser, so the user returns to whatever
		// was behind it, not to this screen.
		activity.finish();
	}


}
