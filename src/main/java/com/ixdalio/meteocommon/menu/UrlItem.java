/*
 * A menu row with an optional icon and a label, given either as literal text or as a string
 * resource, that asks the activity to show its URL when tapped. The same layout is inflated again
 * on every getView call.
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

public class UrlItem extends MenuListItem {

	private Integer iconDrawable ;
	private Integer textResource ;
	private String text;
	private String url ;

	public UrlItem(DoubleSideMenuActivity activity, Integer iconDrawable, String text, String url) {
		super(activity);
		this.iconDrawable = iconDrawable;
		this.text = text;
		this.url = url ;
	}

	public UrlItem(DoubleSideMenuActivity activity, Integer iconDrawable, Integer textResource, String url) {
		super(activity);
		this.iconDrawable = iconDrawable;
		this.textResource = textResource;
		this.url = url ;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = getLayoutInflater().inflate(R.layout.menuitem_app, parent, false);
		ImageView mainIcon = (ImageView) result.findViewById(R.id.main_icon);
		if ( iconDrawable == null ) {
			// INVISIBLE still keeps the icon's space, so labels line up with rows that have icons.
			mainIcon.setVisibility(View.INVISIBLE);
		} else {
			mainIcon.setBackgroundResource(iconDrawable);
			mainIcon.setVisibility(View.VISIBLE);
		}
		TextView text = (TextView) result.findViewById(R.id.text);
		// The string constructor leaves textResource null, so the literal text is shown. Otherwise
		// the resource is used.
		if ( this.textResource == null ) {
			text.setText(this.text);
		} else {
			text.setText(this.textResource);
		}
		ImageView extraIcon = (ImageView) result.findViewById(R.id.extra_icon);
		extraIcon.setVisibility(View.GONE);
		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.showUrl(url);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning false leaves long presses unhandled by this row.
		return false;
	}

	@Override
	public String toString() {
		if ( this.textResource == null ) {
			return "UrlItem=[" + text + "]";
		} else {
			// The resource is resolved so the log shows readable text.
			return "UrlItem=[" + activity.getString(textResource) + "]";
		}
	}

	@Override
	protected int getViewType(int position) {
		return 8;
	}
}
