/*
 * Base adapter for a side-menu ListView, backed by a list of MenuListItem objects. Each item
 * builds its own row view and handles its own clicks; the adapter forwards position-based calls to
 * the item at that position. The insert and remove methods change the list, and subclasses fill it
 * with content. removeADS and setCountry are empty hooks for subclasses.
 */
package com.ixdalio.android.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.ixdalio.android.DoubleSlideHolder;
import com.ixdalio.android.analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

public abstract class MenuListAdapter extends BaseAdapter {
    
    private static final boolean LOG = false;
    
    protected DoubleSlideHolder slideHolder;

    protected List<MenuListItem> items = new ArrayList<MenuListItem>();

    protected MenuListAdapter(DoubleSlideHolder slideHolder) {
        this.slideHolder = slideHolder;
    }

    protected MenuListAdapter(DoubleSlideHolder slideHolder, boolean showMoreAppsAd) {
        this.slideHolder = slideHolder;
    }


    /**
     * The position must be within the list, otherwise getItem throws IndexOutOfBoundsException.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MenuListItem item = (MenuListItem) getItem(position);
        item.onItemClick(parent, view, position, id);
    }

    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        MenuListItem item = (MenuListItem) getItem(position);
        return item.onItemLongClick(parent, view, position, id);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return items.get(position).getView(position, convertView, parent);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return items.get(position).getItemId();
    }
        
    /**
     * Identical to the next overload, with the arguments in the other order.
     */
    public void insert(int position, MenuListItem item, boolean notify) {
        insert(item, position, notify);
    }

    public void insert(MenuListItem item, int position, boolean notify) {
        items.add(position, item);
        if (notify) notifyDataSetChanged();
    }

    public void insert(MenuListItem item, boolean notify) {
        items.add(item);
        if (notify) notifyDataSetChanged();
    }

    /**
     * Compares by identity (==), whereas remove(MenuListItem) uses indexOf and equals. The loop
     * stops at the first match and returns -1 if the item is absent.
     */
    protected int getPosition(MenuListItem item) {
        int index = -1;
        for (int i = 0; index == -1 && i < items.size(); i++) {
            if (items.get(i) == item) {
                index = i;
            }
        }
        return index;
    }

    /**
     * An item not in the list is reported to Analytics instead of throwing.
     */
    public void remove(MenuListItem item) {
        int itemIndex = items.indexOf(item);
        if (itemIndex >= 0) {
            remove(itemIndex);
        } else {
            Analytics.getInstance(slideHolder.getContext()).onError("MenuListAdapter.remove: object not in item list, object=" + item + " index=" + itemIndex);
        }
    }

    /**
     * A position at or past the end is ignored, but a negative one throws. notifyDataSetChanged
     * runs whether or not notify is true.
     */
    public void remove(int position, boolean notify) {
        if (position < items.size()) items.remove(position);

        notifyDataSetChanged();
    }

    public void remove(int position) {
        remove(position, false);
    }

    public void removeAll() {
        removeAll(false);
    }

    /**
     * Removes all items. The loop is capped by a constant so it cannot run forever.
     */
    public void removeAll(boolean notify) {
        // Removes from the front, one item at a time. With 1200 items, the loop stops after 1000
        // removals and 200 items remain.
        for (int i = 0; items.size() > 0 && i < 1000; i++) {
            remove(0, notify);
        }
    }
    
    public DoubleSlideHolder getSlideHolder() {
        return slideHolder;
    }

	public void removeADS() {
		//Do nothing by default
	}

	public void setCountry(String locale) {
		//Do nothing by default
	}
}
