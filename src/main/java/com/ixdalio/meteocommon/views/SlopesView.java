/*
 * Shows a section listing, per region, the state of ski lifts, toboggan runs and cross-country
 * tracks. The outer view hands the slope list to a freshly built SlopeListView. That view turns
 * each Slope into up to three Item rows and binds each one through SlopeAdapter into an inflated
 * row. It stacks the rows vertically with one-pixel white splitters and ends the stack with a
 * source label. A null or empty list shows the inherited empty view instead.
 */
package com.ixdalio.meteocommon.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.model.Slope;

import java.util.ArrayList;
import java.util.List;

public class SlopesView extends SectionView {

	public static final int SECTION_ID = 2;

	private static final boolean LOG = false;

	private static class SlopeListView extends LinearLayout {

		private List<Slope> slopes;

		public SlopeListView(final Context context) {

			super(context);
			slopes = null;
			init();
		}

		private void init() {

			setOrientation(LinearLayout.VERTICAL);
		}

		/**
		 * Yields zero to three items in a fixed order: ski, toboggan, then cross-country, each
		 * only when its total is non-null and above zero. For ski and toboggan a null open count
		 * becomes 0. With a total of 12, an open count of 0 gives CLOSED, 12 gives OPEN and 5
		 * gives PARTIAL.
		 */
		private List<Item> getItemsForSlope(final Slope slope) {

			List<Item> items = new ArrayList<Item>();
			Item item;
			if (slope.getSkiInstallationsTotal() != null && slope.getSkiInstallationsTotal() > 0) {
				item = new Item();
				item.type = Item.Type.SKI;
				item.name = slope.getRegionName();
				item.total = slope.getSkiInstallationsTotal();
				item.open = slope.getSkiInstallationsOpen() == null ? 0 : slope.getSkiInstallationsOpen();
				if (item.total ==0 || item.open == 0) {
					item.condition = Item.Condition.CLOSED;
				} else if(item.total == item.open) {
					item.condition = Item.Condition.OPEN;
				} else {
					item.condition = Item.Condition.PARTIAL;
				}
				items.add(item);
			}
			if (slope.getTobogganRunsTotal() != null && slope.getTobogganRunsTotal() > 0) {
				item = new Item();
				item.type = Item.Type.TOBOGGAN;
				item.name = slope.getRegionName();
				item.total = slope.getTobogganRunsTotal();
				item.open = slope.getTobogganRunsOpen() == null ? 0 : slope.getTobogganRunsOpen();
				if (item.total ==0 || item.open == 0) {
					item.condition = Item.Condition.CLOSED;
				} else if(item.total == item.open) {
					item.condition = Item.Condition.OPEN;
				} else {
					item.condition = Item.Condition.PARTIAL;
				}
				items.add(item);
			}
			// Cross-country rows carry kilometres of prepared track in total and leave open at 0.
			// Their condition comes from the slope's closed flag first, then its good flag, and
			// falls back to PARTIAL.
			if (slope.getCrosscountryPreparedTracks() != null && slope.getCrosscountryPreparedTracks() > 0) {
				item = new Item();
				item.type = Item.Type.CROSSCOUNTRY;
				item.name = slope.getRegionName();
				item.total = slope.getCrosscountryPreparedTracks();
				if (slope.isCrossCountryClosed()) {
					item.condition = Item.Condition.CLOSED;
				} else if (slope.isCrossCountryGood()) {
					item.condition = Item.Condition.OPEN;
				} else {
					item.condition = Item.Condition.PARTIAL;
				}
				items.add(item);
			}
			return items;
		}

		/**
		 * Rebuilds every child from the list. The items of all slopes are gathered first, then
		 * rows are added with a splitter before each row except the first. For example, 3 items
		 * give 3 rows, 2 splitters and the label, so 6 children. The source label is added even
		 * when the list is null.
		 */
		public void setSlopes(final List<Slope> slopes) {

			if (this.slopes != slopes) {
				removeAllViews();
				if (slopes != null) {
					List<Item> items = new ArrayList<Item>();
					for (int i = 0; i < slopes.size(); i++) {
						items.addAll(getItemsForSlope(slopes.get(i)));
					}
					// The adapter only creates each row once and is not attached to any
					// AdapterView, so passing null as convertView always inflates a new row.
					SlopeAdapter adapter = new SlopeAdapter(items);
					for (int i = 0; i < adapter.getCount(); i++) {
						if (i > 0) {
							View splitter = new View(getContext());
							LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
							splitter.setLayoutParams(params);
							splitter.setBackgroundColor(0xFFFFFFFF);
							addView(splitter);
						}
						View itemView = adapter.getView(i, null, this);
						addView(itemView);
					}
				}
				addView(getPoweredByView());
				requestLayout();
			}
		}

		private View getPoweredByView() {
			
			TextView label = new TextView(getContext());
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			label.setLayoutParams(params);
			label.setText(getContext().getString(R.string.powered_by_myswitzerland));
			// The dimension is already converted to pixels, so the size is applied in px units
			// rather than being scaled again.
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.slopes_source_text));
			label.setTextColor(0xFFFFFFFF);
			int padding = getContext().getResources().getDimensionPixelSize(R.dimen.slopes_myswitzerland_padding);
			// Padding is applied only on the right and bottom, matching the right-aligned text.
			label.setPadding(0, 0, padding, padding);
			label.setGravity(Gravity.RIGHT);
			return label;
		}
		
		public void destroy() {

			slopes = null;
		}

		private static class SlopeAdapter extends BaseAdapter {

			private List<Item> items;

			public SlopeAdapter(final List<Item> items) {

				this.items = items;
			}

			@Override
			public int getCount() {

				return items.size();
			}

			@Override
			public Object getItem(final int position) {

				return items.get(position);
			}

			@Override
			public long getItemId(final int position) {

				return position;
			}

			@Override
			public View getView(final int position, final View convertView, final ViewGroup parent) {

				View view = convertView;
				if (view == null) {
					LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = inflater.inflate(R.layout.listitem_slope, parent, false);
				}
				Item item = items.get(position);
				int iconId = 0;
				String count = "";
				// Ski and toboggan rows show "open/total", for example "5/12"; cross-country rows
				// show the track length, for example "25 km".
				switch (item.type) {
				case SKI:
					iconId = R.drawable.ic_ski;
					count = item.open + "/" + item.total;
					break;
				case TOBOGGAN:
					iconId = R.drawable.ic_sledge;
					count = item.open + "/" + item.total;
					break;
				case CROSSCOUNTRY:
					iconId = R.drawable.ic_crosscountryski;
					count = item.total + " km";
					break;
				}
				((ImageView) view.findViewById(R.id.slope_icon)).setBackgroundResource(iconId);
				((TextView) view.findViewById(R.id.slope_name)).setText(item.name);
				((TextView) view.findViewById(R.id.slope_count)).setText(count);

				int iconConditionId = 0;
				// The status dot follows the condition: red for CLOSED, orange for PARTIAL, green
				// for OPEN.
				switch (item.condition) {
				case CLOSED:
					iconConditionId = R.drawable.circle_red;
					break;
				case PARTIAL:
					iconConditionId = R.drawable.circle_orange;
					break;
				case OPEN:
					iconConditionId = R.drawable.circle_green;
					break;
				}
				((ImageView) view.findViewById(R.id.slope_status)).setBackgroundResource(iconConditionId);
				return view;
			}
		}

	}

	/**
	 * Plain row model filled by getItemsForSlope. total is a count for SKI and TOBOGGAN but
	 * kilometres for CROSSCOUNTRY, where open stays 0.
	 */
	public static class Item {

		public enum Type {
			SKI,
			TOBOGGAN,
			CROSSCOUNTRY
		}

		public enum Condition {
			CLOSED,
			PARTIAL,
			OPEN
		}

		public String name;
		public Type type;
		public Condition condition;
		public int total;
		public int open;
	}

	private SlopeListView slopeListView;

	/**
	 * Leaves the content unset until setSlopes is called.
	 */
	public SlopesView(final Context context) {

		super(context, SECTION_ID);
		setTitle(R.string.slopes);
	}

	public SlopesView(final Context context, final List<Slope> slopes) {

		super(context, SECTION_ID);
		setTitle(R.string.slopes);
		setSlopes(slopes);
	}

	/**
	 * Each non-empty call builds a new SlopeListView and replaces the content. Only the latest
	 * list view is kept in slopeListView for destroy.
	 */
	public void setSlopes(final List<Slope> slopes) {
		if (slopes == null || slopes.size() == 0) {
			setContentView(getEmptyView(null));
		} else {
			slopeListView = new SlopeListView(getContext());
		    slopeListView.setSlopes(slopes);
		    setContentView(slopeListView);
		}
	}

	/**
	 * Lets the list view drop its state before the inherited teardown runs.
	 */
	@Override
	public void destroy() {
		if (slopeListView != null) {
			slopeListView.destroy();
		}
		super.destroy();
	}

}
