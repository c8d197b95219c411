/*
 * Shows a titled list dialog of favorite addresses and, when one is tapped, passes that
 * MeteoAddress to the activity's onAddressChanged; show() displays the dialog built in the
 * constructor.
 */
package com.ixdalio.meteocommon.views;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.model.MeteoAddress;

import java.util.List;

public class FavoritesDialog {
    
    private AlertDialog alertDialog;

    public FavoritesDialog(final BaseActivity activity, final List<MeteoAddress> favorites) {

        String[] addresses = new String[favorites.size()];

        // Labels are filled in list order, so the item index the click listener receives maps
        // straight back to favorites.get(item); an empty list gives a dialog with no items.
        int i = 0;
        for (MeteoAddress address : favorites) {
            addresses[i] = address.getAddressForList(activity, Config.COUNTRY_ISO2);
            i++;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.favoris);
        builder.setItems(addresses, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                activity.onAddressChanged(favorites.get(item));
            }
        });

        alertDialog = builder.create();
    }
    
    public void show() {
        alertDialog.show();
    }
    
}
