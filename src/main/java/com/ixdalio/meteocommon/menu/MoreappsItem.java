/*
 * A menu row with an optional icon and a text. A tap or a long tap asks the activity to show the
 * page for the store value given at construction. Only the four-argument constructor sets the
 * activity, store, icon and text fields.
 */
package com.ixdalio.meteocommon.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.R;

public class MoreappsItem extends MenuListItem {

    /**
     * Kept as BaseActivity so showMoreappsOrDeveloperPage can be called without a cast.
     */
    private BaseActivity activity;

    /**
     * Integer so that a null icon can hide the image view.
     */
    private Integer iconDrawable, textResource;
    private int store;

    public MoreappsItem(BaseActivity activity) {
        super(activity);
    }

    public MoreappsItem(BaseActivity activity, int store, int iconDrawableResourceId, int textResource) {
        super(activity);
        this.activity = activity;
        this.store=store;
        iconDrawable = iconDrawableResourceId;
        this.textResource = textResource;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long id) {
        activity.showMoreappsOrDeveloperPage(store);
        // Returns true so a long press is consumed and acts the same as a tap.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        activity.showMoreappsOrDeveloperPage(store);
    }

    @Override
    protected int getViewType(int position) {
        return 9;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View menuItem = getLayoutInflater().inflate(R.layout.menuitem_moreapps, parent, false);
        ImageView icon = (ImageView) menuItem.findViewById(R.id.main_icon);

        if (iconDrawable == null) {
            // INVISIBLE rather than GONE keeps the icon's space, so the text stays aligned with
            // rows that have an icon.
            icon.setVisibility(View.INVISIBLE);
        } else {
            icon.setBackgroundResource(iconDrawable);
            icon.setVisibility(View.VISIBLE);
        }

        TextView text = (TextView) menuItem.findViewById(R.id.text);
        // textResource is unboxed to an int resource id.
        text.setText(textResource);
        return menuItem;
    }
}
