/*
 * A stand-alone spinner option row on the fixed menuitem_option_spinner layout. It copies its
 * choices into a list, shows them through an ArrayAdapter and reports each selection to the
 * listener. It records the chosen index so a rebuilt row restores it. Taps and long taps on the
 * row open the dropdown; the adapter-level click callbacks do nothing.
 */
package com.ixdalio.meteocommon.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixdalio.android.CustomSpinner;
import com.ixdalio.android.DoubleSideMenuActivity;
import com.ixdalio.android.OnSpinnerOptionSelectedListener;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteocommon.R;

import java.util.ArrayList;
import java.util.List;

public class SpinnerOptionItem extends MenuListItem {

    /**
     * Built once in the constructor from the array and never changed afterwards.
     */
    private List<String> spinnerItems = null;
    private OnSpinnerOptionSelectedListener spinnerListener;
    /**
     * Written by the selection callback and read by each getView, so it survives re-inflation.
     */
    private int selectedIndex;
    /**
     * 0 means getView leaves the layout's default icon and text in place.
     */
    private int iconResourceId =0;
    private int textResourceId =0;

    public SpinnerOptionItem(DoubleSideMenuActivity activity, int iconResourceId, int textResourceId, String[] items, int selectedIndex, OnSpinnerOptionSelectedListener listener) {
        super(activity);
        spinnerListener = listener;
        this.selectedIndex = selectedIndex;
        spinnerItems = new ArrayList<String>();
        int length = items.length;
        for (int i = 0; i < length; i++) {
            spinnerItems.add(items[i]);
        }
        this.iconResourceId =iconResourceId;
        this.textResourceId=textResourceId;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long id) {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

    }

    @Override
    protected int getViewType(int position) {
        // Same view type as the spinner form of MeteoOptionItem.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call creates a new view with new listeners.
        View menuItem = getLayoutInflater().inflate(R.layout.menuitem_option_spinner, parent, false);

        if (iconResourceId != 0) {
            menuItem.findViewById(R.id.main_icon).setBackgroundResource(iconResourceId);
        }

        if (textResourceId != 0) {
            ((TextView) menuItem.findViewById(R.id.text)).setText(textResourceId);
        }

        // The layout must provide a CustomSpinner with id R.id.spinner.
        final CustomSpinner spinner = (CustomSpinner) menuItem.findViewById(R.id.spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(menuItem
                .getContext(), android.R.layout.simple_spinner_item,
                spinnerItems);
        // Closed and dropdown states use different standard layouts.
        adapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // The listener is told first, then the index is stored.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                spinnerListener.onSpinnerOptionSelected(position,
                        spinnerItems.get(position));
                selectedIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Set after the listener is attached, so any selection event raised for this restored
        // index is also reported to spinnerListener.
        spinner.setSelection(selectedIndex);
        // A tap anywhere on the row opens the dropdown.
        menuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinner.performClick();
            }
        });
        menuItem.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                spinner.performClick();
                // Returning true consumes the long press, so it only opens the dropdown.
                return true;
            }
        });

        return menuItem;
    }

}
