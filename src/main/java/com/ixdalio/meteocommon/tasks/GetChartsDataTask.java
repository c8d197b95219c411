/*
 * Downloads forecast data for one place's geonameid, streams the JSON reply and rebuilds the
 * stored chart series in ChartDao, grouped by calendar day. doInBackground reads the top-level
 * object, and only a non-null "weatherforecasts" array changes the store. Reading that array to
 * its end is the only thing that sets success. Each array entry adds one hourly point to six
 * per-day charts, which are saved whenever the day changes and once more at the end. The outcome
 * goes back through publishProgress and onProgressUpdate on the UI thread, so the listener gets
 * onSucceed(null) or onFailed(0) even after a caught exception.
 */
package com.ixdalio.meteocommon.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixdalio.android.TaskListener;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.dao.ChartDao;
import com.ixdalio.meteocommon.model.Chart;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GetChartsDataTask extends AsyncTask<Object, Object, Object> {
	
	private final static boolean LOG = false;

	private Context context;
	private String geonameid;
	/**
	 * Written on the background thread and read later in onProgressUpdate; it stays false after
	 * any IOException or ParseException.
	 */
	private boolean success = false;
	private TaskListener listener;
	private ChartDao dao;

	
	public GetChartsDataTask(Context ctx, MeteoAddress address, TaskListener listener) {
		this.context = ctx;
		this.geonameid = address.getGeonameid();
		this.listener = listener;
		
		dao = new ChartDao(ctx);
	}
	
	private void saveChart(Chart chart) {
		// Every chart is stored under the geonameid taken from the address in the constructor.
		dao.saveChart(geonameid, chart);
		if (LOG) {
			Log.d("IDMOBILE", "GetChartDataTask.saveChart: " + chart.toString());
		}
	}
	
	private void deleteCharts() {
		dao.deleteCharts();
	}
	
	@Override
	protected Object doInBackground(Object... arg0) {
		// A task cancelled before it starts makes no request; the listener then hears about it
		// through onCancelled.
		if (isCancelled()) {
			return null;
		}
		
		String chartsUrl = MeteoUtil.getChartsParams(context, geonameid, 1);

		try {
			InputStreamReader inputStreamReader = MeteoUtil.getInputStreamReader(context, chartsUrl, Config.SECURE_REQUESTS);
			JsonReader reader = new JsonReader(inputStreamReader);

			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				// Null is peeked before each value so that nullable fields can be consumed with
				// nextNull; every branch must consume exactly one value or the reader falls out of
				// step with the JSON.
				boolean isNull = (reader.peek() == JsonToken.NULL);
				if (name.equals("success")) {
					// The server's own success flag is only logged; the task's outcome depends on
					// the weatherforecasts array alone.
					boolean calledSuccess = reader.nextBoolean();
					if (LOG) {
						Log.d("IDMOBILE", "GetChartDataTask.doInBackground: success=" + calledSuccess);
					}
				} else if (name.equals("status")) {
					String status = reader.nextString();
					if (LOG) {
						Log.d("IDMOBILE", "GetChartDataTask.doInBackground: status=" + status);
					}
				} else if (name.equals("error")) {
					if (!isNull) {
						String error = reader.nextString();
						Log.e("IDMOBILE", "GetChartDataTask.doInBackground: error=" + error);
					} else {
						reader.nextNull();
					}
				} else if (name.equals("weatherforecasts")) {
					if (!isNull) {
						reader.beginArray();

						if (LOG) {
							Log.d("IDMOBILE", "GetChartDataTask.doInBackground: weatherforecasts array");
						}
						// Parsing here uses the default time zone, as do getHours and getDate
						// below, so the hour and the day are both read in local time.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
						
						// delete existing charts
						deleteCharts();
						
						// hourOffset starts at -1 and previousDay at -2, which matches no day of
						// the month, so the first endDate always opens a new set of charts. The
						// old charts are deleted before any entry is read, so a failure midway
						// leaves only the days saved so far.
						int hourOffset = -1;
						int previousDay = -2;
						// All six charts are always created together, so testing tempMinChart
						// alone tells whether the others exist.
						Chart tempMinChart = null;
						Chart tempMaxChart = null;
						Chart windStrengthChart = null;
						Chart sunIntensityChart = null;
						Chart rainQuantityChart = null;
						Chart gustChart = null;
						while (reader.hasNext()) {
							reader.beginObject();
							// Values are collected per entry and applied only after the entry's
							// fields are read, so field order inside an entry does not matter.
							Integer tempMin = null;
							Integer tempMax = null;
							Integer windStrength = null;
							Integer sunIntensity = null;
							Integer gust = null;
							Integer rainQuantity = null;
							while (reader.hasNext()) {
								String nextName = reader.nextName();
								isNull = (reader.peek() == JsonToken.NULL);
								if (nextName.equals("endDate")) {
									if (LOG) {
										Log.d("IDMOBILE", "GetChartDataTask.doInBackground: endDate");
									}
									// date format: 2013-08-07 00:00:00
									String dateStr = reader.nextString();
									Date date = sdf.parse(dateStr);
									// Subtracting an hour files each point under the hour it
									// starts. An endDate of 00:00:00 becomes 23:00 of the previous
									// day, which gives hourOffset 23 on that day's charts.
									Date fixedDate = new Date(date.getTime() - (60*60*1000)); // subtract 1 hour
									
									// handle day change
									hourOffset = fixedDate.getHours();
									int day = fixedDate.getDate();
									// On a new day the finished set is saved and six fresh charts
									// start at this entry's date; Chart interprets the constructor
									// arguments that differ per series.
									if (day != previousDay) {
										// save current charts
										if (tempMinChart != null) {
											saveChart(tempMinChart);
										}
										if (tempMaxChart != null) {
											saveChart(tempMaxChart);
										}
										if (sunIntensityChart != null) {
											saveChart(sunIntensityChart);
										}
										if (rainQuantityChart != null) {
											saveChart(rainQuantityChart);
										}
										if (windStrengthChart != null) {
											saveChart(windStrengthChart);
										}
										if (gustChart != null) {
											saveChart(gustChart);
										}
										
										// create new charts
										tempMinChart = new Chart(0, fixedDate, 0);
										tempMaxChart = new Chart(0, fixedDate, 1);
										sunIntensityChart = new Chart(1, fixedDate, 2);
										rainQuantityChart = new Chart(2, fixedDate, 2);
										windStrengthChart = new Chart(4, fixedDate, 2);
										gustChart = new Chart(4, fixedDate, 1);
										
										// update previous day
										previousDay = day;
									}
								} else if (nextName.equals("tempMin")) {
									tempMin = reader.nextInt();
								} else if (nextName.equals("tempMax")) {
									tempMax = reader.nextInt();
								} else if (nextName.equals("windForce")) {
									windStrength = reader.nextInt();
								} else if (nextName.equals("sun")) {
									sunIntensity = reader.nextInt();
								} else if (nextName.equals("gust")) {
									gust = reader.nextInt();
								} else if (nextName.equals("rain")) {
									rainQuantity = reader.nextInt();
								} else {
									// Unknown entry fields are skipped so that their values do not
									// desynchronise the reader.
									reader.skipValue();
								}
							}
							// Entries that come before the first endDate are dropped. An entry
							// without its own endDate reuses the previous entry's hourOffset.
							if (tempMinChart != null) {
								if (tempMin != null) {
									tempMinChart.setValue(hourOffset, tempMin.intValue());
								}
								if (tempMax != null) {
									tempMaxChart.setValue(hourOffset, tempMax.intValue());
								}
								if (windStrength != null) {
									windStrengthChart.setValue(hourOffset, windStrength.intValue());
								}
								if (gust != null) {
									gustChart.setValue(hourOffset, gust.intValue());
								}
								if (sunIntensity != null) {
									sunIntensityChart.setValue(hourOffset, sunIntensity.intValue());
								}
								// Rain is the only series written for every entry: a missing value
								// is stored as 0, while other missing values leave that hour
								// untouched.
								if (rainQuantity == null) {
									rainQuantity = 0;
								}
								rainQuantityChart.setValue(hourOffset, rainQuantity.intValue());
							}
							reader.endObject();
						}
						
						// save last set of charts
						if (tempMinChart != null) {
							// Inside the loop charts are saved only when the day changes, so the
							// final day's set is saved here.
							saveChart(tempMinChart);
						}
						if (tempMaxChart != null) {
							saveChart(tempMaxChart);
						}
						if (sunIntensityChart != null) {
							saveChart(sunIntensityChart);
						}
						if (rainQuantityChart != null) {
							saveChart(rainQuantityChart);
						}
						if (windStrengthChart != null) {
							saveChart(windStrengthChart);
						}
						if (gustChart != null) {
							saveChart(gustChart);
						}
						
						reader.endArray();
						  
						// Set only once the whole array has been consumed; an exception thrown
						// earlier skips it.
						success = true;
					} else {
						reader.nextNull();
					}
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
			reader.close();
			
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("IDMOBILE", "GetChartDataTask.IOException", e);
		} catch (ParseException e) {
			e.printStackTrace();
			Log.e("IDMOBILE", "GetChartDataTask.ParseException", e);
		}
		
		// Called even after a caught exception, so the listener always hears an outcome unless the
		// task was cancelled.
		publishProgress();
		
		return null;
	}
	
	
	
	@Override
	protected void onCancelled() {
		listener.onCancelled();
	}



	@Override
	protected void onProgressUpdate(Object... values) {
		// A cancelled task reports through onCancelled instead, so nothing is sent here.
		if (!isCancelled()) {
	
			if (success) {
				listener.onSucceed(null);
			} else {
				listener.onFailed(0);
			}
		}
	}
}
