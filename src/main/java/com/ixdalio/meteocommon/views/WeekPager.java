/*
 * Shows a forecast as a horizontal pager in which each page covers five consecutive days, split
 * into morning and afternoon. The constructor stores the forecast and the user's temperature unit
 * in static fields. It then installs an adapter whose page count and page contents all come from
 * those fields. Each page is inflated from a layout and labelled with weekday names and
 * day-of-month numbers. Its five day columns are then filled through a fixed table of view ids.
 * The static helpers for names, dates and ids are public, so any view built from the same layout
 * ids can use them.
 */
package com.ixdalio.meteocommon.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixdalio.android.util.ViewUtil;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.DayForecast;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.util.MeteoTextUtil;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.util.Calendar;

public class WeekPager extends ViewPager {
	public static final boolean LOG = false;
	/**
	 * Static because the static nested adapter reads them; creating another pager replaces both
	 * values for every existing pager and its adapter.
	 */
	private static int TEMPERATURE_UNIT;
	private static Forecasts FORECAST;
	
	/********************************************************************************
	 * 
	 * Main methods
	 * 
	 *******************************************************************************/

	public WeekPager(Context context, Forecasts forecasts) {
		super(context);
		// These must be set before setAdapter runs, since the adapter's getCount reads the
		// forecast as soon as it is attached.
		FORECAST = forecasts;
		TEMPERATURE_UNIT = new OptionDao(context).getTemperatureUnit();

		// set ID
		setId(ViewUtil.generateViewId());

		// set color
		setBackgroundColor(getContext().getResources().getColor(R.color.black));

		// Size
		setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Disable overscroll
		setOverScrollMode();

		// Set adapter
		WeekPagerAdapter adapter = new WeekPagerAdapter(getContext());
		setAdapter(adapter);
	}

	private void setOverScrollMode() {
		setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	/********************************************************************************
	 * 
	 * Static methods for week views
	 * 
	 *******************************************************************************/

	/**
	 * Set the day names and dates of the week forecast
	 * 
	 * @param weekView
	 * @param start
	 */
	public static void setWeekNames(ViewGroup weekView, Calendar start) {
		final Context context = weekView.getContext();
		final String[] names = new String[5];
		// The start day picks five consecutive day-name strings, with day1 used for a Sunday start
		// and the sequence wrapping from day7 back to day1. A Thursday start, for example, gives
		// day5, day6, day7, day1, day2. If the day-of-week value matches none of the cases, all
		// five names stay null.
		switch (start.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.SUNDAY:
			names[0] = context.getString(R.string.day1);
			names[1] = context.getString(R.string.day2);
			names[2] = context.getString(R.string.day3);
			names[3] = context.getString(R.string.day4);
			names[4] = context.getString(R.string.day5);
			break;
		case Calendar.MONDAY:
			names[0] = context.getString(R.string.day2);
			names[1] = context.getString(R.string.day3);
			names[2] = context.getString(R.string.day4);
			names[3] = context.getString(R.string.day5);
			names[4] = context.getString(R.string.day6);
			break;
		case Calendar.TUESDAY:
			names[0] = context.getString(R.string.day3);
			names[1] = context.getString(R.string.day4);
			names[2] = context.getString(R.string.day5);
			names[3] = context.getString(R.string.day6);
			names[4] = context.getString(R.string.day7);
			break;
		case Calendar.WEDNESDAY:
			names[0] = context.getString(R.string.day4);
			names[1] = context.getString(R.string.day5);
			names[2] = context.getString(R.string.day6);
			names[3] = context.getString(R.string.day7);
			names[4] = context.getString(R.string.day1);
			break;
		case Calendar.THURSDAY:
			names[0] = context.getString(R.string.day5);
			names[1] = context.getString(R.string.day6);
			names[2] = context.getString(R.string.day7);
			names[3] = context.getString(R.string.day1);
			names[4] = context.getString(R.string.day2);
			break;
		case Calendar.FRIDAY:
			names[0] = context.getString(R.string.day6);
			names[1] = context.getString(R.string.day7);
			names[2] = context.getString(R.string.day1);
			names[3] = context.getString(R.string.day2);
			names[4] = context.getString(R.string.day3);
			break;
		case Calendar.SATURDAY:
			names[0] = context.getString(R.string.day7);
			names[1] = context.getString(R.string.day1);
			names[2] = context.getString(R.string.day2);
			names[3] = context.getString(R.string.day3);
			names[4] = context.getString(R.string.day4);
			break;
		}

		// Each label is the day name followed by a space and the day of the month, taking the date
		// at offsets 0 to 4 from start.
		TextView t1 = (TextView) weekView.findViewById(R.id.textd1);
		t1.setText(names[0] + getDayOfMonthString(start, 0));
		TextView t2 = (TextView) weekView.findViewById(R.id.textd2);
		t2.setText(names[1] + getDayOfMonthString(start, 1));
		TextView t3 = (TextView) weekView.findViewById(R.id.textd3);
		t3.setText(names[2] + getDayOfMonthString(start, 2));
		TextView t4 = (TextView) weekView.findViewById(R.id.textd4);
		t4.setText(names[3] + getDayOfMonthString(start, 3));
		TextView t5 = (TextView) weekView.findViewById(R.id.textd5);
		t5.setText(names[4] + getDayOfMonthString(start, 4));
	}

	private static String getDayOfMonthString(Calendar start, int offset) {
		// A fresh calendar is used so that start is never changed; Calendar.add rolls across month
		// ends, so 30 January with offset 3 gives " 2". The time of day comes from the current
		// time, not from start.
		Calendar cal = Calendar.getInstance();
		cal.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
		cal.add(Calendar.DAY_OF_MONTH, offset);
		return " " + String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
	}

	public static int[][] getWeekViewIds() {
		// Holds one row per day column. Its six entries are the morning temperature, morning
		// symbol text, afternoon temperature, afternoon symbol text, morning icon and afternoon
		// icon, the order the page-filling loop indexes them in.
		int[][] ids = new int[5][6];
		ids[0][0] = R.id.tmpd1_mat;
		ids[0][1] = R.id.textm_d1_mat;
		ids[0][2] = R.id.tmpd1_apr;
		ids[0][3] = R.id.textm_d1_apr;
		ids[0][4] = R.id.iv_mat_d1;
		ids[0][5] = R.id.iv_apr_d1;
		ids[1][0] = R.id.tmpd2_mat;
		ids[1][1] = R.id.textm_d2_mat;
		ids[1][2] = R.id.tmpd2_apr;
		ids[1][3] = R.id.textm_d2_apr;
		ids[1][4] = R.id.iv_mat_d2;
		ids[1][5] = R.id.iv_apr_d2;
		ids[2][0] = R.id.tmpd3_mat;
		ids[2][1] = R.id.textm_d3_mat;
		ids[2][2] = R.id.tmpd3_apr;
		ids[2][3] = R.id.textm_d3_apr;
		ids[2][4] = R.id.iv_mat_d3;
		ids[2][5] = R.id.iv_apr_d3;
		ids[3][0] = R.id.tmpd4_mat;
		ids[3][1] = R.id.textm_d4_mat;
		ids[3][2] = R.id.tmpd4_apr;
		ids[3][3] = R.id.textm_d4_apr;
		ids[3][4] = R.id.iv_mat_d4;
		ids[3][5] = R.id.iv_apr_d4;
		ids[4][0] = R.id.tmpd5_mat;
		ids[4][1] = R.id.textm_d5_mat;
		ids[4][2] = R.id.tmpd5_apr;
		ids[4][3] = R.id.textm_d5_apr;
		ids[4][4] = R.id.iv_mat_d5;
		ids[4][5] = R.id.iv_apr_d5;
		return ids;
	}

	/********************************************************************************
	 * 
	 * Adapter
	 * 
	 *******************************************************************************/

	/**
	 * Adapter to create weeks.
	 */
	private static class WeekPagerAdapter extends PagerAdapter {
		private Context context;

		public WeekPagerAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// Integer division keeps only complete weeks: 12 forecast days give 2 pages and the
			// last 2 days are never shown.
			return FORECAST.getDayCount() / 5;
		}

		@Override
		public Object instantiateItem(View v, int position) {
			// Without a container there is nothing to add the page to, so no page is created.
			if (v == null) {
				return null;
			}
			// Get view
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewGroup weekView = (ViewGroup) vi.inflate(R.layout.week_forecast, (ViewGroup) v, false);
			weekView.setTag(position); // Store position
			
			Calendar day1Cal = Calendar.getInstance();
			// A page's dates start from the morning period of its first day, day position * 5;
			// page 1 starts at day 5.
			day1Cal.setTime(FORECAST.getDayForecast(position * 5).getPeriodForecast(1).getDate());

			// Morning and afternoon texts
			TextView txtMorning = (TextView) weekView.findViewById(R.id.txtmorning);
			TextView txtAfternoon = (TextView) weekView.findViewById(R.id.txtafternoon);
			txtMorning.setText(R.string.morning);
			txtAfternoon.setText(R.string.afternoon);

			// On rotationne les textes Matin/Après-midi
			Animation rot = AnimationUtils.loadAnimation(context, R.anim.rot90);
			// Filling before and after keeps the labels shown in their rotated state for the whole
			// time, not just while the animation runs.
			rot.setFillAfter(true);
			rot.setFillBefore(true);
			txtMorning.startAnimation(rot);
			txtAfternoon.startAnimation(rot);

			final LinearLayout mainLayout = (LinearLayout) weekView.findViewById(R.id.LinearLayoutMain1);
			
			// On place la grille juste après les textes
			MarginLayoutParams mlp = (MarginLayoutParams) mainLayout.getLayoutParams();
			// The rotation is only drawn and does not change layout, so the unrotated label's
			// height equals the width it takes once turned; the grid's left margin is set to that
			// height so it starts right after the labels.
			txtMorning.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			mlp.setMargins(txtMorning.getMeasuredHeight(), 0, 0, 0);
			mainLayout.setLayoutParams(mlp);

			// Les jours de la semaine
			setWeekNames(mainLayout, day1Cal);

			int[][] weekViewIds = getWeekViewIds();

			for (int i = 0; i < 5; i++) {
				// On parcourt les prévisions de la semaine jusqu'à présent et on ajoute les infos suivnates:
				DayForecast dayForecast = FORECAST.getDayForecast(i + (position * 5));
				try {
					int symbolNumMorning = dayForecast.getPeriodForecast(1).getSymbol();
					int symbolNumAfternoon = dayForecast.getPeriodForecast(2).getSymbol();

					// Reccuperation des infos
					TextView matv = (TextView) mainLayout.findViewById(weekViewIds[i][0]); // minimal temp
					matv.setText(dayForecast.getPeriodForecast(1).getTempMinString(TEMPERATURE_UNIT));
					TextView matt = (TextView) mainLayout.findViewById(weekViewIds[i][1]); // symbol text
					String symbolTextMorning = MeteoTextUtil.getMeteoText(context, symbolNumMorning);
					matt.setText(symbolTextMorning);
					TextView aprv = (TextView) mainLayout.findViewById(weekViewIds[i][2]); // maximal tmp 
					aprv.setText(dayForecast.getPeriodForecast(2).getTempMaxString(TEMPERATURE_UNIT));
					TextView aprt = (TextView) mainLayout.findViewById(weekViewIds[i][3]); // symbol text
					String symbolTextAfternoon = MeteoTextUtil.getMeteoText(context, symbolNumAfternoon);
					aprt.setText(symbolTextAfternoon);

					// Update icone mat
					int meteoImgMorning = MeteoUtil.getPictoImg(symbolNumMorning);
					// A picture id of zero or less leaves the icon from the layout unchanged.
					if (meteoImgMorning > 0) {
						ImageView im = (ImageView) mainLayout.findViewById(weekViewIds[i][4]);
						im.setImageResource(meteoImgMorning);
					}

					// Update icone apr mid
					int meteoImgApMid = MeteoUtil.getPictoImg(symbolNumAfternoon);
					if (meteoImgApMid > 0) {
						ImageView im = (ImageView) mainLayout.findViewById(weekViewIds[i][5]);
						im.setImageResource(meteoImgApMid);
					}
				} catch(NullPointerException e) {
					// Any missing day or period forecast is rethrown with the day, page and column
					// so the failing entry can be identified.
					throw new IllegalStateException("NullPointerException: dayForecast=" + dayForecast + " position=" + position + " i=" + i, e);
				}
			}

			// Add week forecast
			ViewPager vp = (ViewPager) v;
			// The page is added to the pager before it is returned, as PagerAdapter expects of
			// instantiateItem.
			vp.addView(weekView);

			return weekView;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so reference equality
			// identifies each page.
			return view == object;
		}
	}
}
