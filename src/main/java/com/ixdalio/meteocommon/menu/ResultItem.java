/*
 * One search-result row showing the list text of a MeteoAddress. A tap hides the keyboard, turns
 * on the progress dialog, resets the search and closes the menu, and only then passes the address
 * to the listener. Long taps are not handled.
 */
package com.ixdalio.meteocommon.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.model.MeteoAddress;

public class ResultItem extends MenuListItem {

    /**
     * Receives the address of the row the user tapped.
     */
    public interface OnResultSelectedListener {
        public void onResultSelected(MeteoAddress mMeteoAddress);
    }

    private BaseActivity activity;
    private MeteoAddress address;

    private OnResultSelectedListener listener;

    public ResultItem(BaseActivity activity, MeteoAddress address, OnResultSelectedListener listener) {
        super(activity);
        this.activity = activity;
        this.address = address;
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View menuItem = getLayoutInflater().inflate(R.layout.menuitem_result, parent, false);
        // The address formats its own text, given the activity and Config.COUNTRY_ISO2.
        String resultText = address.getAddressForList(getActivity(), Config.COUNTRY_ISO2);
        TextView text = (TextView) menuItem.findViewById(R.id.text);
        text.setText(resultText);
        return menuItem;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long id) {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // The UI is cleaned up and the progress dialog turned on before the listener runs, so the
        // listener's work starts with the dialog already showing.
        activity.hideKeyboard();
        activity.setShowProgressDialog(true);
        activity.resetSearch();
        activity.close();
        listener.onResultSelected(address);
    }

    @Override
    protected int getViewType(int position) {
        // View type 1 is used only by result rows here.
        return 1;
    }

    /**
     * For example, "ResultItem: address=" followed by the address's own toString.
     */
    @Override
    public String toString() {
        StringBuilder s = new StringBuilder(getClass().getSimpleName());
        s.append(": address=");
        s.append(address);
        return s.toString();
    }

}
