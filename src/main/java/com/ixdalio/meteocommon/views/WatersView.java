/*
 * Shows a titled section listing bodies of water, or an empty placeholder when there are none. The
 * outer section view owns one vertical list view, reuses it across updates and hands each new list
 * down to it. The list view rebuilds its children only when it receives a different list object or
 * a forced refresh. It builds one row per distinct water through a private adapter, with a
 * one-pixel white divider between rows. Each row shows a type icon, the name, a distance in the
 * user's chosen unit and, when known, the temperature.
 */
package com.ixdalio.meteocommon.views;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.Water;
import com.ixdalio.meteocommon.util.UnitUtil;

import java.util.ArrayList;
import java.util.List;

public class WatersView extends SectionView {

	private static final boolean LOG = false;
	public static final int SECTION_ID = 1;
	
	private WaterListView waterListView;
	
	public WatersView(Context context) {
		// Both constructors create the list view up front so every later setWaters call reuses the
		// same instance; the second one also fills it at once.
		super(context, 1);
		setTitle(R.string.waters);
		
		waterListView = new WaterListView(getContext());
	}
	
	public WatersView(Context context, List<Water> waters) {
		super(context, 1);
		setTitle(R.string.waters);
		
		waterListView = new WaterListView(getContext());
		setWaters(waters);
	}
	
	public void setWaters(List<Water> waters) {
		setWaters(waters, false);
	}
	
	public void setWaters(List<Water> waters, boolean forceRefresh) {
		// A null or empty list swaps in the empty placeholder without clearing the list view, so
		// it still holds the previous rows until it gets a non-empty list.
		if (waters == null || waters.size() == 0) {
			setContentView(getEmptyView(null));
		} else {
			waterListView.setWaters(waters, forceRefresh);
			setContentView(waterListView);
		}
	}
	
	@Override
	public void destroy() {
		if (waterListView != null) {
			waterListView.destroy();
		}
		super.destroy();
	}
	
	public static class WaterListView extends LinearLayout {
		
		private List<Water> waters = null;
		
		public WaterListView(Context context) {
			super(context);
			
			init();
		}

		private void init() {
			setOrientation(LinearLayout.VERTICAL);
		}

		public void setWaters(List<Water> waters) {
			setWaters(waters, false);
		}
		
		public void setWaters(List<Water> waters, boolean forceRefresh) {
			
			// Compares by reference, so a list changed in place is not redrawn unless forceRefresh
			// is true.
			if (this.waters == waters && !forceRefresh) {
				return;
			}
			
			this.waters = waters;
			removeAllViews();
			
			if (waters != null) {
				// The adapter serves only as a row factory and duplicate filter: every row is
				// built eagerly with no recycled views, and the temperature unit option is read
				// once per rebuild.
				WaterAdapter adapter = new WaterAdapter(waters, new OptionDao(getContext()).getTemperatureUnit());
				for (int i = 0; i < adapter.getCount(); i++) {
					// Dividers go only between rows, so three waters give three rows and two
					// dividers.
					if (i > 0) {
						// add divider
						View divider = new View(getContext());
						divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
						divider.setBackgroundColor(Color.WHITE);
						addView(divider);
					}
					View listItem = adapter.getView(i, null, this);
					addView(listItem);					
				}
			}
			
			requestLayout();
		}
		
		/**
		 * Drops the list reference as well as the rows, so the next setWaters call always
		 * rebuilds, even with the same list.
		 */
		public void destroy() {
			waters = null;
			removeAllViews();
		}
			
		private static class WaterAdapter extends BaseAdapter {
	
			private List<Water> waters;
			private int temperatureUnit;
			
			public WaterAdapter(List<Water> list, int temperatureUnit) {
				this.temperatureUnit = temperatureUnit;
				
				// remove duplicates
				waters = new ArrayList<Water>();
				// Keeps the first of each group of equal items in input order, comparing each item
				// with all items kept so far. Names are compared only when distances match, and
				// types only when names match, so those items need non-null names and types.
				for (int i = 0; i < list.size(); i++) {
					boolean found = false;
					for (int j = 0; !found && j < waters.size(); j++) {
						boolean distanceOk = list.get(i).getDistance() == waters.get(j).getDistance();
						boolean nameOk = distanceOk && list.get(i).getName().equals(waters.get(j).getName());
						boolean typeOk = nameOk && list.get(i).getType().equals(waters.get(j).getType());
						// Two items with no main measurement count as equal on temperature; when
						// exactly one has a measurement they differ, so both are kept.
						boolean measureNullOk = list.get(i).getMainMeasurement() == null && waters.get(j).getMainMeasurement() == null;
						boolean temperatureOk = measureNullOk;
						if (list.get(i).getMainMeasurement() != null && waters.get(j).getMainMeasurement() != null) {
							temperatureOk = list.get(i).getMainMeasurement().getTemperature() == waters.get(j).getMainMeasurement().getTemperature();
						}
						found = distanceOk & nameOk & typeOk & temperatureOk;
					}
					if (!found) {
						waters.add(list.get(i));
					}
				}
			}
			
			@Override
			public int getCount() {
				return waters.size();
			}
	
			@Override
			public Object getItem(int position) {
				return waters.get(position);
			}
	
			@Override
			public long getItemId(int position) {
				return position;
			}
	
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				// reuse or create view
				View v = convertView;
				if (v == null) {
					LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.listitem_water, parent, false);
				}
	
				// get water
				Water water = waters.get(position);
				
				// get icon
				int waterIcon = R.drawable.ico_water_swim_pool;
				// Any type other than lake, sea or river, including null, keeps the swimming-pool
				// icon; sea uses the same icon as lake.
				if ("lake".equals(water.getType())) {
					waterIcon = R.drawable.ico_water_lake;
				} else if ("sea".equals(water.getType())) {
					waterIcon = R.drawable.ico_water_lake;
				} else if ("river".equals(water.getType())) {
					waterIcon = R.drawable.ico_water_river;
				}
				ImageView waterIconImageView = (ImageView) v.findViewById(R.id.water_icon);
				waterIconImageView.setImageResource(waterIcon);
				
				// set name
				TextView nameLabel = (TextView) v.findViewById(R.id.water_name);
				nameLabel.setText(water.getName());
				
				// set distance
				TextView distLabel = (TextView) v.findViewById(R.id.water_distance);
				String distText = water.getDistance() + " " + water.getDistanceUnit();
				// Only kilometre distances are formatted through resources; with distance option 2
				// they are converted to miles. Any other unit is shown raw, so a distance of 300
				// with unit "m" reads "300 m".
				if ("km".equalsIgnoreCase(water.getDistanceUnit())) {
					OptionDao optionDao = new OptionDao(parent.getContext());
					if (optionDao.getDistanceUnit() == 2) {
						distText = parent.getContext().getString(R.string.unit_x_mi, UnitUtil.kmToMiles(water.getDistance()));
					} else {
						distText = parent.getContext().getString(R.string.unit_x_km, water.getDistance());
					}
				}
				distLabel.setText(distText);
				
				// set temperature
				if (water.getMainMeasurement() != null) {
					// The temperature label is filled only when a main measurement exists, in the
					// unit read when the adapter was built.
					String temp = water.getMainMeasurement().getTemperatureWithUnit(temperatureUnit);
					TextView tempLabel = (TextView) v.findViewById(R.id.water_temperature);
					tempLabel.setText(temp);
				}
				
				return v;
			}
		}
	}
}
