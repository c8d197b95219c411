/*
 * A menu row that promotes another app. It shows an icon and a text resource in the menuitem_app
 * layout with the extra icon hidden. A tap asks the activity to show the given package in the
 * given store, and a long press does nothing. The row reports view type 8.
 */
package com.ixdalio.meteocommon.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdalio.android.DoubleSideMenuActivity;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteocommon.R;

public class AppItem extends MenuListItem {

	private Integer iconDrawable;
	private Integer textResource;
	private String appPackage;
	private int store;
	/**
	 * Typed as DoubleSideMenuActivity so that showApp can be called without a cast.
	 */
	private DoubleSideMenuActivity activity;
	
	public AppItem(DoubleSideMenuActivity activity, Integer iconDrawable, Integer textResource, String appPackage, int store) {
		super(activity);
		this.activity = activity;
		this.iconDrawable = iconDrawable;
		this.textResource = textResource;
		this.appPackage = appPackage;
		this.store = store;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		view = getLayoutInflater().inflate(R.layout.menuitem_app, parent, false);
		
		ImageView imageView = (ImageView) view.findViewById(R.id.main_icon);
		// A missing icon keeps its space with INVISIBLE, so the text stays aligned with rows that
		// do have icons.
		if (iconDrawable == null) {
			imageView.setVisibility(View.INVISIBLE);
		} else {
			imageView.setBackgroundResource(iconDrawable);
			imageView.setVisibility(View.VISIBLE);
		}
		TextView textView = (TextView) view.findViewById(R.id.text);
		// textResource is unboxed here and in toString, so it must not be null, unlike the icon.
		textView.setText(textResource);
		ImageView extraIconView = (ImageView) view.findViewById(R.id.extra_icon);
		extraIconView.setVisibility(View.GONE);

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The store code and package are passed through unchanged. Their meaning is defined by
		// showApp.
		activity.showApp(store, appPackage);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}

	@Override
	public String toString() {
		return "AppItem=[" + activity.getString(textResource) + "]";
	}

	@Override
	protected int getViewType(int position) {
		return 8;
	}
}
