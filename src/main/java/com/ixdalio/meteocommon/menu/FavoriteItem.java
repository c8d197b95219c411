/*
 * A menu row for a saved address. A tap switches the activity to that address. A long press opens
 * a dialog offering view or delete. In edition mode the row also shows an icon that deletes it.
 * Deletion is handed to the SearchInterface, which receives this item and can read the address
 * back through getAddress.
 */
package com.ixdalio.meteocommon.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.model.MeteoAddress;

/**
 * Classe pour les adresses favorites
 *
 */
public class FavoriteItem extends MenuListItem {

	private MeteoAddress address;
	private SearchInterface searchInterface;
	/**
	 * Read only in getView, so a change made with setEditionMode shows once the list redraws its
	 * rows.
	 */
	private boolean editionMode = false;

	public FavoriteItem(BaseActivity activity, MeteoAddress address, SearchInterface searchInterface) {
		super(activity);
		this.address = address;
		this.searchInterface = searchInterface;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = getLayoutInflater().inflate(R.layout.menuitem_favorite, parent, false);
		// The text is built with the configured country code, so the row can adapt the address to
		// that country.
		String text = address.getAddressForList(getActivity(), Config.COUNTRY_ISO2);
		TextView textView = (TextView) view.findViewById(R.id.text);
		textView.setText(text);
		View iconView = view.findViewById(R.id.icon);
		if (editionMode) {
			iconView.setVisibility(View.VISIBLE);
			// A new listener is attached on every render, because a fresh view is inflated each
			// time.
			iconView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					delete();
				}
			});
		} else {
			iconView.setVisibility(View.GONE);
		}
		return view;
	}

	private void view() {
		// The constructor only accepts a BaseActivity, so this cast holds.
		BaseActivity activity = (BaseActivity) this.activity;
		activity.onAddressChanged(address);
	}
	
	private void delete() {
		searchInterface.deleteFavorite(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		view();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(address.getCity());
		// The item order sets the meaning of "which": 0 is view and 1 is delete.
		builder.setItems(new String[]{activity.getString(R.string.view), activity.getString(R.string.delete)}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					view();
				} else if (which == 1) {
					delete();
				}
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		// The long press is reported as handled once the dialog is shown.
		return true;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode()) + "[" + address + "/" + editionMode + "]";
	}

	public MeteoAddress getAddress() {
		return address;
	}

	@Override
	protected int getViewType(int position) {
		return 6;
	}

	public void setEditionMode(boolean editionMode) {
		this.editionMode = editionMode;
	}

}
