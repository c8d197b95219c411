/*
 * Builds the overview page of one forecast day in a pager, filling PeriodView cells with period
 * forecasts and driving their animations. The start, stop and hide calls act only on direct
 * children of the page root whose class is exactly PeriodView. onCreateView picks the forecast for
 * each cell from the cells the inflated layout contains and, for a two-cell layout on the first
 * page, the UTC time of day. Unexpected period data is reported through Analytics.
 */
package com.ixdalio.meteocommon.pages;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.model.DayForecast;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.PeriodForecast;
import com.ixdalio.meteocommon.views.Page;
import com.ixdalio.meteocommon.views.PeriodView;

public class ForecastPage extends Page {
	private static final boolean LOG = false;
	private Forecasts forecast;

	public ForecastPage(Forecasts forecast) {
		super();
		this.forecast = forecast;
	}

	@Override
	public void startAnimations(View container, int tag, int position) {
		// A null container is only logged; nothing else happens.
		if (container == null) {
			Log.e("IDMOBILE", "ForecastPage.startAnimations: no view with tag "
					+ tag);
		} else {
			ViewGroup parent = (ViewGroup) container;
			for (int i = 0; i < parent.getChildCount(); i++) {
				// The exact class is compared, so PeriodView subclasses and nested views are
				// skipped.
				if (parent.getChildAt(i).getClass() == PeriodView.class) {
					PeriodView periodView = (PeriodView) parent.getChildAt(i);
					periodView.startAnimations();
				}
			}
		}
	}

	@Override
	public void stopAnimations(View container, int tag, int position) {
		if (container == null) {
			Log.e("IDMOBILE",
					"ForecastPage.stopAnimations: view with tag " + tag
							+ " not found");

		} else {
			ViewGroup parent = (ViewGroup) container;
			for (int i = 0; i < parent.getChildCount(); i++) {
				if (parent.getChildAt(i).getClass() == PeriodView.class) {
					PeriodView periodView = (PeriodView) parent.getChildAt(i);
					periodView.stopAnimations();
				}
			}
		}
	}

	@Override
	public void hidePage(View container, int tag, int position) {
		if (container == null) {
			Log.e("IDMOBILE", "ForecastPage.hidePage: view is null");
		} else {
			ViewGroup parent = (ViewGroup) container;
			for (int i = 0; i < parent.getChildCount(); i++) {
				if (parent.getChildAt(i).getClass() == PeriodView.class) {
					PeriodView periodView = (PeriodView) parent.getChildAt(i);
					// Animations are stopped before the drawings are hidden.
					periodView.stopAnimations();
					periodView.hideDrawings();
				}
			}
		}
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, int tag, int position, boolean first) {
	    // The position selects the day, and all four period indexes are read whatever the period
	    // count is.
	    DayForecast dayForecast = forecast.getDayForecast(position);
        boolean isWinter = forecast.isWinter();

        int periodCount = dayForecast.getPeriodCount();
        PeriodForecast night = dayForecast.getPeriodForecast(0);
        PeriodForecast morning = dayForecast.getPeriodForecast(1);
        PeriodForecast afternoon = dayForecast.getPeriodForecast(2);
        PeriodForecast evening = dayForecast.getPeriodForecast(3);

        LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.day_fragment, container, false);

        // A count other than four is reported, but rendering still goes ahead.
        if (periodCount != 4) {
            Analytics.getInstance(container.getContext()).onError(
                    "forecastpage-oncreateview-" + periodCount + "periods");
        }
        // A null afternoon or evening is reported, only the first one found, and no cell is
        // filled.
        if (afternoon == null) {
            Analytics.getInstance(container.getContext()).onError(
                    "forecastpage-oncreateview-nullafternoonforecast");
        } else if (evening == null) {
            Analytics.getInstance(container.getContext()).onError(
                    "forecastpage-oncreateview-nulleveningforecast");
        } else {
            PeriodView nightView = (PeriodView) rootView.findViewById(R.id.night);
            PeriodView morningView = (PeriodView) rootView.findViewById(R.id.morning);
            PeriodView afternoonView = (PeriodView) rootView.findViewById(R.id.afternoon);
            PeriodView eveningView = (PeriodView) rootView.findViewById(R.id.evening);

            boolean firstPage = tag == 0;
            // Milliseconds since UTC midnight are the current time modulo 86,400,000. At 13:00 UTC
            // that gives 46,800,000, which is at least 43,200,000, so the value is true.
            boolean pastNoonUtc = System.currentTimeMillis() % (1000 * 3600 * 24) >= (1000 * 3600 * 12);

            // The four-cell layout is used when the night view exists and night data is present.
            // The reversed flag alternates from cell to cell.
            if (nightView != null && night != null) {
                nightView.setReversed(false);
                nightView.setData(night, isWinter, first);
                morningView.setReversed(true);
                morningView.setData(morning, isWinter, first);
                afternoonView.setReversed(false);
                afternoonView.setData(afternoon, isWinter, first);
                eveningView.setReversed(true);
                eveningView.setData(evening, isWinter, first);
            } else if (eveningView == null) {
                if (firstPage && (pastNoonUtc)) {
                    morningView.setReversed(true);
                    morningView.setData(afternoon, isWinter, first);
                    afternoonView.setReversed(false);
                    afternoonView.setData(evening, isWinter, first);
                } else {
                    morningView.setReversed(true);
                    morningView.setData(morning, isWinter, first);
                    afternoonView.setReversed(false);
                    afternoonView.setData(afternoon, isWinter, first);
                }
            } else {
                morningView.setReversed(true);
                morningView.setData(morning, isWinter, first);
                afternoonView.setReversed(false);
                afternoonView.setData(afternoon, isWinter, first);
                eveningView.setReversed(true);
                eveningView.setData(evening, isWinter, first);
            }
        }
        return rootView;
    }

	@Override
	public void showPage(View container, int tag, int position) {
	}

	@Override
	public void refresh(View container, int tag, int position) {
		// Nothing to refresh
	}

	@Override
	public void onDestroyView(View container, int tag, int position) {
	}

	@Override
	public void setRefreshDone() {
	}
}
