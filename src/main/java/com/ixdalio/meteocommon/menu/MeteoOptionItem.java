/*
 * Builds one options-menu row whose widgets depend on which constructor ran. The spinner
 * constructors set spinnerItems and give a spinner row. The checkbox constructor sets checked and
 * gives a checkbox row. The flag constructor sets neither, which gives a language-flag row.
 * getView inflates a fresh view on every call and wires listeners that write the user's choice
 * back into selectedIndex or checked, so the next inflate shows that choice again. The
 * adapter-level click callbacks do nothing; the spinner row opens its dropdown from its own click
 * listeners.
 */
package com.ixdalio.meteocommon.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdalio.android.CustomSpinner;
import com.ixdalio.android.DoubleSideMenuActivity;
import com.ixdalio.android.OnSpinnerOptionSelectedListener;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteocommon.R;

import java.util.ArrayList;
import java.util.List;

public class MeteoOptionItem extends MenuListItem {

    private String name;
    /**
     * Set only by the flag constructor, which is also the only path that reaches the flag branch
     * of getView, where this is unboxed.
     */
    private Integer flagImageResourceId=null;
    /**
     * Stays null for checkbox and flag rows; getView tests it to choose the spinner branch.
     */
    private List<String> spinnerItems = null;
    private OnSpinnerOptionSelectedListener spinnerListener = null;
    /**
     * Overwritten by the spinner callback, so a re-inflated row reopens at the user's last choice
     * rather than the constructor's.
     */
    private int selectedIndex;
    /**
     * A Boolean so that null can mean "no checkbox"; the checkbox constructor always stores a
     * non-null value.
     */
    private Boolean checked=null;
    private View.OnClickListener onClickListener;
    /**
     * 0 means getView leaves the layout's own icon and text; only the icon-and-text spinner
     * constructor sets these two fields.
     */
    private int iconResourceId =0;
    private int textResourceId =0;
    private int itemLayoutResourceId;

    /**
     * onClickListener may be null; a toggle then only updates checked.
     */
    public MeteoOptionItem(DoubleSideMenuActivity activity, int itemLayout, View.OnClickListener onClickListener, boolean checked) {
        super(activity);
        this.itemLayoutResourceId =itemLayout;
        this.onClickListener=onClickListener;
        this.checked=checked;
    }

    /**
     * The listener here is attached to the whole row, not to a child view.
     */
    public MeteoOptionItem(DoubleSideMenuActivity activity, int itemLayout, View.OnClickListener onClickListener, int flagImageResourceId) {
        super(activity);
        this.itemLayoutResourceId =itemLayout;
        this.onClickListener=onClickListener;
        this.flagImageResourceId=flagImageResourceId;
    }

    /**
     * Spinner item using the menuitem_option_spinner layout.
     */
    public MeteoOptionItem(DoubleSideMenuActivity activity, int iconResourceId, int textResourceId, String[] items, int selectedIndex, OnSpinnerOptionSelectedListener listener) {
        super(activity);
        this.itemLayoutResourceId=R.layout.menuitem_option_spinner;
        spinnerListener = listener;
        this.selectedIndex = selectedIndex;
        spinnerItems = new ArrayList<String>();
        // Copies the array into this item's own list, which then backs the ArrayAdapter built in
        // getView.
        int length = items.length;
        for (int i = 0; i < length; i++) {
            spinnerItems.add(items[i]);
        }
        this.iconResourceId =iconResourceId;
        this.textResourceId=textResourceId;
    }

    /**
     * Uses the caller's layout and leaves the icon and text ids at 0, so getView skips those
     * steps; the layout still needs an R.id.spinner view.
     */
    public MeteoOptionItem(DoubleSideMenuActivity activity, int layoutResource, String[] items, int selectedIndex, OnSpinnerOptionSelectedListener listener) {
        super(activity);
        this.itemLayoutResourceId=layoutResource;
        spinnerListener = listener;
        this.selectedIndex = selectedIndex;
        spinnerItems = new ArrayList<String>();
        int length = items.length;
        for (int i = 0; i < length; i++) {
            spinnerItems.add(items[i]);
        }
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
        // Same view type as SpinnerOptionItem.
        return 3;
    }

    public MeteoOptionItem setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * For example, "MeteoOptionItem@1a2b3c=[Units]"; if setName was never called the brackets hold
     * "null".
     */
    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append(getClass().getSimpleName());
        s.append('@');
        s.append(Integer.toHexString(hashCode()));
        s.append("=[");
        s.append(name);
        s.append("]");
        return s.toString();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each call builds a new view with new listeners.
        View menuItem = getLayoutInflater().inflate(itemLayoutResourceId, parent, false);
        if (spinnerItems != null) {
            if (iconResourceId !=0) {
                menuItem.findViewById(R.id.main_icon).setBackgroundResource(iconResourceId);
            }
            if (textResourceId !=0) {
                ((TextView) menuItem.findViewById(R.id.text)).setText(textResourceId);
            }
            final CustomSpinner spinner = (CustomSpinner) menuItem.findViewById(R.id.spinner);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(menuItem
                    .getContext(), android.R.layout.simple_spinner_item,
                    spinnerItems);
            adapter.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            // Reports position and label to spinnerListener first, then records the index for
            // later inflates.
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
            // Runs after the listener is attached, so any selection event the spinner raises for
            // this restored index also goes to spinnerListener.
            spinner.setSelection(selectedIndex);
            // A tap anywhere on the row opens the dropdown, not only a tap on the spinner itself.
            menuItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    spinner.performClick();
                }
            });
            // Returning true consumes the long press, so it only opens the dropdown.
            menuItem.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    spinner.performClick();
                    return true;
                }
            });
        }
        if (checked!=null) {
            // The layout given to the checkbox constructor must contain R.id.autolocation.
            CheckBox checkBox=(CheckBox) menuItem.findViewById(R.id.autolocation);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the new state from the view and stores it before forwarding, so a
                    // re-inflated row shows the toggled state.
                    checked = ((CheckBox) v).isChecked();
                    if (onClickListener != null) {
                        onClickListener.onClick(v);
                    }
                }
            });
            // setChecked does not fire an OnClickListener, so restoring the state does not call
            // onClickListener.
            checkBox.setChecked(checked);
        }
        // Reached only by the flag constructor, because the checkbox constructor always sets
        // checked and the spinner constructors always set spinnerItems.
        if (checked==null && spinnerItems==null) {
            //Lang flag
            ((ImageView) menuItem.findViewById(R.id.language_flag)).setBackgroundResource(flagImageResourceId);
            menuItem.setOnClickListener(onClickListener);
        }
        return menuItem;
    }

}
