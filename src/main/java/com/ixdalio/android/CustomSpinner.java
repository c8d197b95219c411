/*
 * Acts as a spinner built on a text view: it shows the selected label as its own text and, on
 * click or long click, opens an alert dialog listing the labels. setAdapter copies the adapter's
 * items into a string array and installs the click handlers, so it has to run before setSelection
 * or the dialog can work. Picking an entry sets the text and reports the index to the
 * item-selected listener, while cancelling reports that nothing was selected.
 */
package com.ixdalio.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

public class CustomSpinner extends TextView {
	
	private String[] strings;
	private AdapterView.OnItemSelectedListener listener;
	private String dialogTitle;
	
	
	public CustomSpinner(Context context) {
		super(context);		
	}

	public CustomSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void openSpinnerDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(getContext());
		// The title is set only when it is non-blank after trimming.
		if (dialogTitle != null && !"".equals(dialogTitle.trim())) {
			b.setTitle(dialogTitle);
		}
		b.setItems(strings, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				CustomSpinner.this.setSelection(which);
				// The listener gets null for the parent and view, and the chosen index as both
				// position and id.
				listener.onItemSelected(null, null, which, which);
			}
		});
		b.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onNothingSelected(null);
			}
		});
		b.create().show();		
    }

	public void setAdapter(SpinnerAdapter adapter) {
		int count  = adapter.getCount();
		strings = new String[count];
		for (int i = 0; i<count; i++) {
			// Each adapter item is cast to String, so the adapter has to hold strings; the labels
			// are a snapshot, and later adapter changes are not picked up.
			strings[i] = (String) adapter.getItem(i);
		}
		setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				openSpinnerDialog();
			}
		});
		setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				openSpinnerDialog();
				return true;
			}
		});
    }

	public void setDropDownViewResource(int resource) {
		// Drop-down layouts have no effect here; only a warning is logged.
		Log.w("IDMOBILE", "CustomSpinner.setDropDownViewResource: callback ignored");
	}
	
	public void setSelection(int position) {
		setText(strings[position]);
	}

	public void setDialogTitle(String dialogTitle) {
		this.dialogTitle = dialogTitle;
	}
	
	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
		this.listener = listener;
	}
}
