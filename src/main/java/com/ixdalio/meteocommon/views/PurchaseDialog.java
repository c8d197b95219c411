/*
 * Untitled dialog offering two ad-free products, showing each price fetched from the activity by
 * product id; each button starts the activity's purchase flow for its product, closes the activity
 * and dismisses the dialog. cancel and dismiss are overridden so activity.close() runs before the
 * dialog goes away through either of them.
 */
package com.ixdalio.meteocommon.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.R;

public class PurchaseDialog extends Dialog {
    
    private BaseActivity activity;
    
    public PurchaseDialog(final BaseActivity activity) {
        super(activity);
        this.activity = activity;
        String oneYearCost = activity.getPrice("otadsfree");
        String subscriptionCost = activity.getPrice("subadsfree");
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because setContentView attaches it afterwards.
        View view = inflater.inflate(R.layout.dialog_purchase, null, false);
        TextView cost1TextView = (TextView) view.findViewById(R.id.cost1);
        cost1TextView.setText(activity.getString(R.string.purchase_price_s, oneYearCost));
        TextView cost2TextView = (TextView) view.findViewById(R.id.cost2);
        cost2TextView.setText(activity.getString(R.string.purchase_price_s_per_year, subscriptionCost));
        view.findViewById(R.id.button_oneyear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.launchPurchaseFlow("otadsfree");
                activity.close();
                PurchaseDialog.this.dismiss();
            }
        });
        view.findViewById(R.id.button_subscribe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.launchPurchaseFlow("subadsfree");
                activity.close();
                PurchaseDialog.this.dismiss();
            }
        });
        // requestWindowFeature has to run before setContentView; Android throws if a feature is
        // requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
    }
    
    @Override
    public void cancel() {
        // close runs before the superclass cancel, and Dialog.cancel itself ends in dismiss, which
        // is overridden below.
        activity.close();
        super.cancel();
    }
    
    @Override
    public void dismiss() {
        activity.close();
        super.dismiss();
    }

}
