/*
 * A list row labelled with the extend_search string. Tapping it clears the country field of the
 * Search it holds, then calls the activity's search-button handler with the tapped view.
 */
package com.ixdalio.meteocommon.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.R;

public class MoreResultsItem extends MenuListItem {

    private SearchInterface.Search search;

    public MoreResultsItem(BaseActivity activity, SearchInterface.Search search) {
        super(activity);
        this.search = search;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View menuItem = getLayoutInflater().inflate(R.layout.menuitem_result, parent, false);
        TextView text = (TextView) menuItem.findViewById(R.id.text);
        text.setText(R.string.extend_search);
        return menuItem;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // Cleared before the search starts, so the search that follows sees no country on this
        // Search object.
        search.country = null;
        ((BaseActivity) getActivity()).onClickOnSearchButton(view);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long id) {
        return false;
    }

    @Override
    protected int getViewType(int position) {
        // View type 10 is unique among the menu items shown here.
        return 10;
    }

}
