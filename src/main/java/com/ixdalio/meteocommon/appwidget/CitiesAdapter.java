/*
 * Adapter that shows each MeteoAddress in the given list as a row with its list text for
 * Config.COUNTRY_ISO2.
 */
package com.ixdalio.meteocommon.appwidget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.model.MeteoAddress;

import java.util.List;

public class CitiesAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<MeteoAddress> mAdr;

    public CitiesAdapter(Context c, List<MeteoAddress> adr) {
        mInflater = LayoutInflater.from(c);
        // Keeps the caller's list itself, not a copy.
        mAdr = adr;
    }

    public int getCount() {
        return mAdr.size();
    }

    public Object getItem(int position) {
        return mAdr.get(position);
    }

    public long getItemId(int position) {
        // Ids are just positions, so they change when the list order changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // A row handed back for reuse is refilled instead of inflating a new one.
            view = mInflater.inflate(R.layout.listitem_city, null);
        }
        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText(mAdr.get(position).getAddressForList(view.getContext(), Config.COUNTRY_ISO2));
        return view;
    }
}
