/*
 * Builds a page of four native graphs for the current city: temperature, sunshine, precipitation
 * and wind. All of the work happens in onCreateView, and the constructor and the other Page
 * callbacks do nothing. Each graph takes its series from ChartDao, keyed by the current city's
 * geonameid, the page id and a pair of numbers. Each series is converted to the user's unit from
 * OptionDao and labelled with the matching UnitUtil string. A missing series is reported to
 * Analytics and left out, so a graph may draw one series or none. A NegativeValueException from
 * one graph is printed and does not stop the later graphs.
 */
package com.ixdalio.meteocommon.pages;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.widget.GraphView;
import com.ixdalio.android.widget.GraphView.DataSet;
import com.ixdalio.android.widget.GraphView.NegativeValueException;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.dao.ChartDao;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.Chart;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.UnitUtil;
import com.ixdalio.meteocommon.views.Page;

import java.util.ArrayList;
import java.util.List;

public class NativeChartPage extends Page {

	/**
	 * Keeps none of its arguments; everything the page draws is read again from the DAOs each time
	 * onCreateView runs.
	 */
	public NativeChartPage(Context context, MeteoAddress currentAddress) {
	}

	/**
	 * Left empty, like the other lifecycle callbacks below, so refreshing, showing, hiding or
	 * animating the page does not touch the graphs; new data appears only when the view is created
	 * again.
	 */
	@Override
	public void refresh(View view, int position, int id) {
		
	}

	@Override
	public void setRefreshDone() {
		
	}

	@Override
	public void showPage(View view, int position, int id) {
		
	}

	@Override
	public void hidePage(View view, int position, int id) {
		
	}

	@Override
	public void stopAnimations(View view, int position, int id) {
		
	}

	@Override
	public void startAnimations(View view, int position, int id) {
		
	}

	@Override
	public void onDestroyView(View view, int position, int id) {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, int position, int id, boolean first) {
		
		// Inflated with attachToRoot false, so the caller attaches the returned group; the four
		// GraphViews are looked up inside it further down.
		ViewGroup charts = (ViewGroup) inflater.inflate(R.layout.fragment_charts, container, false);
		
		Context context = container.getContext();

		ChartDao chartsDao = new ChartDao(context);
		OptionDao optionDao = new OptionDao(context);
		AddressDao addressDao = new AddressDao(context);

		// The city comes from AddressDao's current city, not from the address passed to the
		// constructor, and its geonameid keys every chart lookup below.
		String geonameid = addressDao.getCurrentCity().getGeonameid();

		String temperatureUnit = UnitUtil.getTemperatureUnitString(optionDao.getTemperatureUnit(), optionDao.getTemperatureUnit());
		String precipitationUnit = UnitUtil.getPrecipitationUnitString(optionDao.getPrecipitationUnit());
		String windSpeedUnit = UnitUtil.getSpeedUnitString(context, optionDao.getSpeedUnit());

		// The three sizes are read once as pixel offsets and applied in the same way to every
		// graph.
		int titleSize = context.getResources().getDimensionPixelOffset(R.dimen.chart_title);
		int labelSize = context.getResources().getDimensionPixelOffset(R.dimen.chart_label);
		int scaleSize = context.getResources().getDimensionPixelOffset(R.dimen.chart_scale);

		// Temperature
		GraphView temperatureGraph = (GraphView) charts.findViewById(R.id.graph_temperature);
		// A fresh list is made for each graph, so series added for one graph never show up in the
		// next.
		List<DataSet> datasets = new ArrayList<DataSet>();

		// The key pair 0,0 is the series the error text calls minimum temperature; when it is null
		// the error is logged with city, position and id, and the graph is still drawn without
		// that series.
		Chart chart = chartsDao.getChart(geonameid, id, 0, 0);
		if (chart == null) {
			Analytics.getInstance(context).onError("NativeChartPage.onCreateView: min temperature chart is null, geonameid=" + geonameid + " pos=" + position + " id=" + id);
		} else {
			// Values are converted with the stored temperature unit option, and the legend takes
			// the unit string built from that same option; minimum is drawn blue and maximum red.
			DataSet dataset = new DataSet(chart.getDatasetIterator(optionDao.getTemperatureUnit()), context.getString(R.string.chart_legend_minimum), temperatureUnit, Color.BLUE);
			datasets.add(dataset);
		}

		chart = chartsDao.getChart(geonameid, id, 0, 1);

		if (chart == null) {
			Analytics.getInstance(context).onError("NativeChartPage.onCreateView: max temperature chart is null, geonameid=" + geonameid + " pos=" + position + " id=" + id);
		} else {
			DataSet dataset = new DataSet(chart.getDatasetIterator(optionDao.getTemperatureUnit()), context.getString(R.string.chart_legend_maximum), temperatureUnit, Color.RED);
			datasets.add(dataset);
		}

		// The label and scale sizes are set before setData, which gets an iterator over whatever
		// series survived, possibly none.
		try {
			temperatureGraph.setSizeTextLabels(labelSize);
			temperatureGraph.setSizeTextScale(scaleSize);
			temperatureGraph.setData(datasets.iterator(), R.string.chart_title_temperature, titleSize, R.drawable.ico_details_temp, false);
		} catch (NegativeValueException e) {
			// Caught per graph, so a rejected data set leaves only this graph unfilled while the
			// code goes on to build the others.
			e.printStackTrace();
		}

		// sunshine
		GraphView sunshineGraph = (GraphView) charts.findViewById(R.id.graph_sunshine);

		datasets = new ArrayList<DataSet>();
		chart = chartsDao.getChart(geonameid, id, 1, 2);
		if (chart == null) {
			Analytics.getInstance(context).onError("NativeChartPage.onCreateView: sunshine chart is null, geonameid=" + geonameid + " pos=" + position + " id=" + id);
		} else {
			// Sunshine is converted with unit option 0 and labelled with the fixed string "min"
			// rather than a user preference.
			DataSet dataset = new DataSet(chart.getDatasetIterator(0), context.getString(R.string.chart_title_sunshine), "min", Color.YELLOW);
			datasets.add(dataset);
		}

		try {
			sunshineGraph.setSizeTextLabels(labelSize);
			sunshineGraph.setSizeTextScale(scaleSize);
			sunshineGraph.setData(datasets.iterator(), R.string.chart_title_sunshine, titleSize, R.drawable.ico_details_sun);
		} catch (NegativeValueException e) {
			e.printStackTrace();
		}

		// Precipitation
		GraphView precipitationGraph = (GraphView) charts.findViewById(R.id.graph_precipitation);

		datasets = new ArrayList<DataSet>();
		chart = chartsDao.getChart(geonameid, id, 2, 2);
		if (chart == null) {
			Analytics.getInstance(context).onError("NativeChartPage.onCreateView: precipitation chart is null, geonameid=" + geonameid + " pos=" + position + " id=" + id);
		} else {
			// Precipitation uses the stored precipitation unit both to convert the values and to
			// label them.
			DataSet dataset = new DataSet(chart.getDatasetIterator(optionDao.getPrecipitationUnit()), context.getString(R.string.chart_title_precipitation), precipitationUnit, Color.BLUE);
			datasets.add(dataset);
		}

		try {
			precipitationGraph.setSizeTextLabels(labelSize);
			precipitationGraph.setSizeTextScale(scaleSize);
			precipitationGraph.setData(datasets.iterator(), R.string.chart_title_precipitation, titleSize, R.drawable.ico_details_hydro);
		} catch (NegativeValueException e) {
			e.printStackTrace();
		}

		// Wind
		GraphView windGraph = (GraphView) charts.findViewById(R.id.graph_wind);

		datasets = new ArrayList<DataSet>();
		// Wind combines two series on one graph: the pair 4,2, which the error text calls average
		// wind, drawn blue, and the pair 4,1, called max wind and legended as gust, drawn red;
		// both use the speed unit option.
		chart = chartsDao.getChart(geonameid, id, 4, 2);

		if (chart == null) {
			Analytics.getInstance(context).onError("NativeChartPage.onCreateView: avg wind chart is null, geonameid=" + geonameid + " pos=" + position + " id=" + id);
		} else {
			DataSet dataset = new DataSet(chart.getDatasetIterator(optionDao.getSpeedUnit()), context.getString(R.string.chart_legend_wind), windSpeedUnit, Color.BLUE);
			datasets.add(dataset);
		}

		chart = chartsDao.getChart(geonameid, id, 4, 1);

		if (chart == null) {
			Analytics.getInstance(context).onError("NativeChartPage.onCreateView: max wind chart is null, geonameid=" + geonameid + " pos=" + position + " id=" + id);
		} else {
			DataSet dataset = new DataSet(chart.getDatasetIterator(optionDao.getSpeedUnit()), context.getString(R.string.chart_legend_gust), windSpeedUnit, Color.RED);
			datasets.add(dataset);
		}
		try {
			windGraph.setSizeTextLabels(labelSize);
			windGraph.setSizeTextScale(scaleSize);
			windGraph.setData(datasets.iterator(), R.string.wind, titleSize, R.drawable.ico_details_wind, false);
		} catch (NegativeValueException e) {
			e.printStackTrace();
		}

		// Returned unattached so the caller can add it to its container.
		return charts;

	}

}
