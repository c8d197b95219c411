/*
 * A menu row that runs a Runnable when tapped. The constructor chosen decides how getView draws
 * it. The icon constructor leaves layoutResId null, so getView inflates menuitem_with_icon and
 * fills in the background colour, main icon, text and optional extra icon. The other two
 * constructors supply a layout, and getView then only fills that layout's text view.
 * setExtraIconBackgroundResource can change the extra icon after the row has been drawn.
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

/**
 * Classe pour les menus actions de recherche et options
 *
 */
public class ActionItem extends MenuListItem {

	/**
	 * This holds the extra icon of the last view built in the icon branch, so the setter can
	 * update it in place. It stays null until that branch runs.
	 */
	private ImageView extraIconView;
	/**
	 * Null selects the icon layout in getView, and any other value is inflated as is.
	 */
	private Integer layoutResId = null;
	private Integer iconDrawable;
	private Integer extraDrawable;
	private Integer textResource;
	private String text;
	private Runnable action;
	/**
	 * Only the icon constructor sets this colour, and only the icon branch of getView uses it.
	 */
	private int color_2;
	
	public ActionItem(DoubleSideMenuActivity activity, Integer iconDrawable, Integer textResource, Integer extraDrawable, Runnable action, int color_2) {
		super(activity);
		this.iconDrawable = iconDrawable;
		this.extraDrawable = extraDrawable;
		this.textResource = textResource;
		this.action = action;
		this.color_2 = color_2;
	}
	/**
	 * Neither text nor textResource is set here, so getView passes a null string to the layout's
	 * text view.
	 */
	public ActionItem(DoubleSideMenuActivity activity, Integer layoutResId, Runnable action) {
		super(activity);
		this.layoutResId = layoutResId;
		this.action = action;
	}
	public ActionItem(DoubleSideMenuActivity activity, String text, Runnable action) {
		super(activity);
		// The string constructor reuses the app-row layout and shows the given text in it.
		layoutResId = R.layout.menuitem_app;
		this.text = text;
		this.action = action;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (layoutResId == null) {
			view = getLayoutInflater().inflate(R.layout.menuitem_with_icon, parent, false);
			view.setBackgroundColor(color_2);
			ImageView imageView = (ImageView) view.findViewById(R.id.main_icon);
			if (iconDrawable == null) {
				imageView.setVisibility(View.INVISIBLE);
			} else {
				imageView.setBackgroundResource(iconDrawable);
				imageView.setVisibility(View.VISIBLE);
			}
			TextView textView = (TextView) view.findViewById(R.id.text);
			// A text resource wins over plain text. Only the icon constructor sets textResource.
			if (textResource == null) {
				textView.setText(text);
			} else if (textResource != null) {
				textView.setText(textResource);
			}
			extraIconView = (ImageView) view.findViewById(R.id.extra_icon);
			if (extraDrawable == null) {
				extraIconView.setVisibility(View.GONE);
			} else {
				// This goes through the setter, so the stored drawable, the icon and its
				// visibility are updated together.
				setExtraIconBackgroundResource(extraDrawable);
			}
		} else {
			view = getLayoutInflater().inflate(layoutResId, parent, false);
			TextView textView = (TextView) view.findViewById(R.id.text);
			if (textResource == null) {
				textView.setText(text);
			} else if (textResource != null) {
				textView.setText(textResource);
			}
		}
		return view;
	}

	/**
	 * When called before any view exists, only the value is stored, and the next getView applies
	 * it.
	 */
	public void setExtraIconBackgroundResource(int extraDrawable) {
		this.extraDrawable = extraDrawable;
		if (extraIconView != null) {
			extraIconView.setBackgroundResource(extraDrawable);
			extraIconView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (action != null) {
			action.run();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}

	@Override
	public String toString() {
		// With no text resource, the plain text is used, which may be null for the layout
		// constructor.
		if (textResource == null) {
			return "ActionItem=[" + text + "]";
		} else {
			return "ActionItem=[" + activity.getString(textResource) + "]";
		}
	}

	@Override
	protected int getViewType(int position) {
		// Each row class in these menus returns its own constant; this one returns 2.
		return 2;
	}
}
