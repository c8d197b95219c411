/*
 * A menu row that only shows a fixed string, such as a search result message. Taps do nothing and
 * long presses are not consumed. The row reports view type 7.
 */
package com.ixdalio.meteocommon.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixdalio.android.DoubleSideMenuActivity;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteocommon.R;

/**
 * Classe pour l'affichage de résultats de recherche
 *
 */
public class DisplayItem extends MenuListItem {

	private String text;

	public DisplayItem(DoubleSideMenuActivity activity, String text) {
		super(activity);
		this.text = text;
	}

	/**
	 * The resource is turned into a string once, here, so the row keeps the text of the language
	 * active at construction.
	 */
	public DisplayItem(DoubleSideMenuActivity activity, int textResId) {
		this(activity, activity.getResources().getString(textResId));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = getLayoutInflater().inflate(R.layout.menuitem_result, parent, false);
		TextView textView = (TextView) view.findViewById(R.id.text);
		textView.setText(text);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}

	@Override
	public String toString() {
		return "DisplayItem: text=" + text;
	}

	@Override
	protected int getViewType(int position) {
		return 7;
	}
}
