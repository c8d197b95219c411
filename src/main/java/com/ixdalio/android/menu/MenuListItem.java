/*
 * Abstract base for one row of the side menu. Each subclass gives its view type, builds its row
 * view and handles clicks and long clicks. MenuListAdapter calls these methods for the row's
 * position. The owning activity and its LayoutInflater are kept for building views.
 */
package com.ixdalio.android.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ixdalio.android.DoubleSideMenuActivity;

public abstract class MenuListItem {

    /**
     * Eleven distinct row-kind ids, numbered 0 to 10.
     */
    public static final int SEARCH_VIEW_TYPE = 0;
    public static final int RESULT_VIEW_TYPE = 1;
    public static final int MENU_VIEW_TYPE = 2;
    public static final int OPTIONS_VIEW_TYPE = 3;
    public static final int LANGUAGE_VIEW_TYPE = 4;
    public static final int ADS_VIEW_TYPE = 5;
    public static final int FAVORITE_VIEW_TYPE = 6;
    public static final int DISPLAY_VIEW_TYPE = 7;
    public static final int APP_VIEW_TYPE = 8;
    public static final int MOREAPPS_VIEW_TYPE = 9;
    public static final int MORERESULTS_VIEW_TYPE = 10;

    protected DoubleSideMenuActivity activity;

    private LayoutInflater inflater;

    public MenuListItem(DoubleSideMenuActivity activity) {
        this.activity = activity;
        // The inflater is read once here, so activity must not be null when the item is built.
        inflater = activity.getLayoutInflater();
    }
    
    public DoubleSideMenuActivity getActivity() {
        return activity;
    }
    
    protected abstract int getViewType(int position);

    /**
     * @see android.widget.Adapter#getItemId(int)
     */
    public long getId() {
        return 0;
    }

    /**
     * @see android.widget.Adapter#getItemId(int)
     */
    public int getItemId() {
        // MenuListAdapter.getItemId uses this value, so every row has id 0 unless a subclass
        // overrides it.
        return 0;
    }

    public LayoutInflater getLayoutInflater() {
        return inflater;
    }
        
    public abstract View getView(int position, View convertView, ViewGroup parent);

    public abstract void onItemClick(AdapterView<?> parent, View view, int position, long id);

    public abstract boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id);
    
}
