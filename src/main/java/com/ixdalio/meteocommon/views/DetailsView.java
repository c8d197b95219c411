/*
 * Shows the details of one PeriodForecast: init inflates the details_view layout into this
 * RelativeLayout, and setData fills that layout's TextViews with the period label, the
 * temperatures in the user's chosen unit, and the forecast's other formatted values. setData can
 * be called again for another forecast, since it only overwrites the text.
 */
package com.ixdalio.meteocommon.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.PeriodForecast;

public class DetailsView extends RelativeLayout{

	public DetailsView(Context context) {
		// Each constructor hands the application context to the superclass, so getContext() in
		// this view, used by init and setData, returns that context rather than the one passed in.
		super(context.getApplicationContext());
		init();
	}

	public DetailsView(Context context, AttributeSet attrs) {
		super(context.getApplicationContext(), attrs);
		init();
	}

	public DetailsView(Context context, AttributeSet attrs, int defStyle) {
		super(context.getApplicationContext(), attrs, defStyle);
		init();
	}
	
	private void init() {
        this.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root and attachToRoot true puts the layout's children directly
		// under this view, which is what lets setData find them with findViewById.
		inflater.inflate(R.layout.details_view, this, true);
	}
	
	public void setData(PeriodForecast forecast) {
		// Yields text of the form "period (limits)", both parts read from string resources whose
		// ids the forecast supplies.
		String text = getResources().getString(forecast.getPeriodText()) + " (" + getResources().getString(forecast.getPeriodLimitsText()) + ")";
 		((TextView)this.findViewById(R.id.period)).setText(text);
 		
 		// The unit is read from the options on each call, and the same value goes to the average,
 		// minimum and maximum formatters, so the three always agree.
 		int temperatureUnit = new OptionDao(getContext()).getTemperatureUnit();
 		((TextView)this.findViewById(R.id.temperature_avg_value)).setText(forecast.getTempAvgString(temperatureUnit));
 		((TextView)this.findViewById(R.id.temperature_min_value)).setText(forecast.getTempMinString(temperatureUnit));
 		((TextView)this.findViewById(R.id.temperature_max_value)).setText(forecast.getTempMaxString(temperatureUnit));
 		
 		((TextView)this.findViewById(R.id.precipitation_value)).setText(forecast.getRainProbabilityString());
 		((TextView)this.findViewById(R.id.relative_value)).setText(forecast.getHumidityString());
 		((TextView)this.findViewById(R.id.pressure_value)).setText(forecast.getPressureString(getContext()));
 		((TextView)this.findViewById(R.id.direction_value)).setText(forecast.getWindDirectionString(getContext()));
 		((TextView)this.findViewById(R.id.force_value)).setText(forecast.getWindForceString(getContext()));
 		((TextView)this.findViewById(R.id.gust_value)).setText(forecast.getGustForceString(getContext()));
 		((TextView)this.findViewById(R.id.zero_value)).setText(forecast.getZeroLimitString(getContext()));
 		((TextView)this.findViewById(R.id.fog_value)).setText(forecast.getFogLimitString(getContext()));
 		((TextView)this.findViewById(R.id.snow_value)).setText(forecast.getSnowLimitString(getContext()));
 		((TextView)this.findViewById(R.id.sunshine_value)).setText(forecast.getSunProbabilityString());
 		((TextView)this.findViewById(R.id.accuracy_value)).setText(forecast.getAccuracyString());
 	}

}
